/*
 * Holds the app's environment-dependent settings as mutable static fields that updateEvn fills in:
 * the service URL, upload and payment-notify URLs, the push alias prefix, the chat account
 * prefixes and the DEBUG flag. Other code reads these fields directly, so updateEvn must run
 * before any request is built. Until then the strings are empty and DEBUG is true.
 */
package com.elvifen.engineer.util;

import android.util.Log;

public class PackageUtil {
  
    /**
     * * environment
     * 
     *   0  production
     *   1, 2, 3  test environments
     */
	public static int ENV = 0;

	public static String BASE_URL = "";

	public static boolean DEBUG = true;

	public static String JPUSH_ALIAS_PREFIX = "";
	
	public static String HX_USER_PREFIX = "";
	
	public static String HX_ENGINEER_PREFIX = "";
	
	public static String ALIPAY_NOTIFY_URL = "";

	public static String UPLOAD_IMAGE_URL = "";

	/**
	 * An env number outside 0–3 still sets ENV but leaves every other field as it was.
	 */
	public static void updateEvn(int evn) {
		ENV = evn;
		Log.e("PackageUtil", "---ENV = " + ENV);
		switch (evn) {
			case 0: {
				// Only environment 0 turns DEBUG off.
				DEBUG = false;
				BASE_URL = "http://service-prod.example/edw-v3/EngineerServer";
				JPUSH_ALIAS_PREFIX="v3_android_";
				HX_USER_PREFIX="user_";
				HX_ENGINEER_PREFIX="eng_";
				ALIPAY_NOTIFY_URL = "http://service-prod.example/edw-v3/alipay_notify.jsp";
				UPLOAD_IMAGE_URL = "http://service-prod.example/edw-v3/FileUpload";
				break;
			}
			case 1: {
				DEBUG = true;
				BASE_URL = "http://service-test.example/edw-v3/EngineerServer";
				JPUSH_ALIAS_PREFIX="v3_android_test_";
				HX_USER_PREFIX="t_user_";
				HX_ENGINEER_PREFIX="t_eng_";
				ALIPAY_NOTIFY_URL = "http://notify-test.example/edw/notify_test.jsp";
				UPLOAD_IMAGE_URL = "http://service-test.example/edw-v3/FileUpload";
				break;
			}
			case 2: {
				DEBUG = true;
				BASE_URL = "http://10.9.8.85:8080/edw-v3/EngineerServer";
				JPUSH_ALIAS_PREFIX="v3_android_test_";
				HX_USER_PREFIX="t_user_";
				HX_ENGINEER_PREFIX="t_eng_";
				ALIPAY_NOTIFY_URL = "http://notify-test.example/edw/notify_test.jsp";
				UPLOAD_IMAGE_URL = "http://10.9.8.85:8080/edw-v3/FileUpload";
				break;
			}
			case 3: {
				DEBUG = true;
				BASE_URL = "http://10.9.8.71:8080/edw-v3/EngineerServer";
				JPUSH_ALIAS_PREFIX="v3_android_test_";
				HX_USER_PREFIX="t_user_";
				HX_ENGINEER_PREFIX="t_eng_";
				ALIPAY_NOTIFY_URL = "http://notify-test.example/edw/notify_test.jsp";
				UPLOAD_IMAGE_URL = "http://10.9.8.71:8080/edw-v3/FileUpload";
				break;
			}
			default:
				break;
		}
		// The system property engineer.server (e.g. http://127.0.0.1:8088) points every env at that server.
		String server = System.getProperty("engineer.server");
		if (server != null) {
			BASE_URL = BASE_URL.replaceFirst("^\\w+://[^/]+", server);
			UPLOAD_IMAGE_URL = UPLOAD_IMAGE_URL.replaceFirst("^\\w+://[^/]+", server);
			ALIPAY_NOTIFY_URL = ALIPAY_NOTIFY_URL.replaceFirst("^\\w+://[^/]+", server);
		}
	}

}

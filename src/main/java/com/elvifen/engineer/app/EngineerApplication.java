/*
 * Starts the app-wide services once per process and in a fixed order. Server addresses are set
 * from the saved env first, then the request queue, image loader, push and chat helper start, so
 * everything started later sees the right addresses. The static instance is assigned before those
 * calls.
 */
package com.elvifen.engineer.app;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.easemob.chatuidemo.DemoHXSDKHelper;
import com.elvifen.engineer.local.LoginProfile;
import com.elvifen.engineer.util.EImageLoader;
import com.elvifen.engineer.util.PackageUtil;
import com.elvifen.engineer.util.RequestManager;

public class EngineerApplication extends Application {
	/**
	 * Set in onCreate and null before the Application is created.
	 */
	private static EngineerApplication instance;

	/** The chat nickname; MainTabActivity trims it after the chat login. */
	public static String currentUserNick = "";

	/** The chat account, kept after a chat login or registration. */
	private String userName;
	private String password;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The addresses follow the env the last login saved (MainTabActivity compares the two).
		PackageUtil.updateEvn(LoginProfile.getLoginInfo(this).getEnv());
		RequestManager.init(this);
		EImageLoader.initImageLoder(this);
		JPushInterface.init(this);
		// The chat helper; HXSDKHelper.getInstance() answers with it.
		new DemoHXSDKHelper();
	}

	public static EngineerApplication getInstance() {
		return instance;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}

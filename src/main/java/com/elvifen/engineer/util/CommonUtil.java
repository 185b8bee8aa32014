package com.elvifen.engineer.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.elvifen.engineer.local.LoginProfile;

import java.math.BigDecimal;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds static helpers that keep no state apart from compiled patterns, which are built once and
 * reused by every check. The helpers write request parameters as JSON, read the device id and
 * session state, check phone, SMS code, password and email input, format fen as yuan, and read the
 * screen size.
 */
public class CommonUtil {

	/**
	 * A 1, then a digit from 3 to 9, then nine more digits; a number starting 12 fails on its
	 * second digit, and a 10-digit one fails on length.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern VCODE = Pattern.compile("^\\d{4,6}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * @return the request parameters as the JSON text of the map (the form field "params"), or ""
	 *         when they can not be written.
	 */
	public static String getRequestParam(Map<String, String> map) {
		try {
			return new JSONObject(map).toString();
		} catch (Exception e) {
			LogUtil.e("CommonUtil", "getRequestParam: " + e.getMessage());
			return "";
		}
	}

	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null, so an empty string is returned instead, and callers never get
		// null.
		return id == null ? "" : id;
	}

	/**
	 * A session is alive while the login has left a token.
	 */
	public static boolean isSessionAlive(Context context) {
		// TextUtils.isEmpty treats null and "" alike, so both count as no session.
		return !TextUtils.isEmpty(LoginProfile.getLoginInfo(context).getToken());
	}

	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkPhoneNum(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	/** An SMS code: 4 to 6 digits. */
	public static boolean checkVcode(String vcode) {
		return vcode != null && VCODE.matcher(vcode).matches();
	}

	/**
	 * @return "" when the password is acceptable, otherwise what is wrong with it (callers put
	 *         "新", "原有" or "确认" in front).
	 */
	public static String checkPassword(String pwd) {
		// Length is checked first, so a 3-character password gets the length message even if it
		// also holds spaces.
		if (pwd == null || pwd.length() < 6 || pwd.length() > 16) {
			return "密码长度应为6-16位";
		}
		for (int i = 0; i < pwd.length(); i++) {
			char c = pwd.charAt(i);
			// Only printable ASCII from ! to ~ is allowed; a space, a control character or a
			// Chinese character stops the check with the second message.
			if (c <= ' ' || c > '~') {
				return "密码只能由字母、数字和符号组成";
			}
		}
		return "";
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * @param money an amount in fen
	 * @return the amount in yuan with two decimals, such as "-12.05"
	 */
	public static String getFormatMoney(long money) {
		// valueOf with scale 2 moves the decimal point two places: 5 gives "0.05", 0 gives "0.00"
		// and 120000 gives "1200.00".
		return BigDecimal.valueOf(money, 2).toPlainString();
	}

	/**
	 * @return {width, height} of the screen in pixels
	 */
	public static int[] getScreenWH(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}
}

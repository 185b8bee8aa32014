/*
 * Keeps login state in the private SharedPreferences file "login_info" through three static
 * methods. getLoginInfo reads the file into a new LoginInfo, setLoginInfo overwrites all six keys,
 * and logout removes four of them. Because logout keeps user_phone and version_code, a later
 * getLoginInfo still returns the saved phone and version code. Token, password, alias flag and
 * environment fall back to their defaults.
 */
package com.elvifen.engineer.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvifen.engineer.util.LogUtil;

public class LoginProfile {

	private static final String TAG = "LoginProfile";

	/**
	 * Get login information from shared preference
	 */
	public static LoginInfo getLoginInfo(Context context) {
		// Defaults apply key by key: empty strings, false, -1 for version_code and 0 for app_env.
		// A LoginInfo is returned even if nothing was ever saved.
		LoginInfo loginInfo = new LoginInfo();
		SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		if (sp != null) {
			loginInfo.setToken(sp.getString("token", ""));
			loginInfo.setPhone(sp.getString("user_phone", ""));
			loginInfo.setPassword(sp.getString("user_pwd", ""));
			loginInfo.setSetAlias(sp.getBoolean("set_alias", false));
			loginInfo.setVersionCode(sp.getInt("version_code", -1));
			loginInfo.setEnv(sp.getInt("app_env", 0));
		}
		return loginInfo;
	}

	/**
	 * Write login information into shared preference
	 */
	public static void setLoginInfo(Context context, LoginInfo loginInfo) {
		SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		if (sp == null) {
			LogUtil.e(TAG, "Can not get shared preference by name 'user'");
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("user_phone", loginInfo.getPhone());
			editor.putString("token", loginInfo.getToken());
			editor.putString("user_pwd", loginInfo.getPassword());
			editor.putBoolean("set_alias", loginInfo.isSetAlias());
			editor.putInt("version_code", loginInfo.getVersionCode());
			editor.putInt("app_env", loginInfo.getEnv());
			// commit writes synchronously and returns success, but the result is only logged and
			// never reaches the caller.
			boolean ret = editor.commit();
			LogUtil.d(TAG, "Write user into preference return " + ret
					+ ". " + loginInfo.toString());
		}
	}

	/**
	 * 登出
	 * @param context
	 */
	public static void logout(Context context) {
		SharedPreferences sp = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
		if (sp == null) {
			LogUtil.e(TAG, "Can not get shared preference by name 'user'");
		} else {
			SharedPreferences.Editor editor = sp.edit();
			editor.remove("user_pwd");
			editor.remove("token");
			editor.remove("set_alias");
			editor.remove("app_env");
			editor.commit();
		}
	}
}

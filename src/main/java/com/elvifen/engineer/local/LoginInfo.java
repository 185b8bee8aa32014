/*
 * Holds the login state as plain fields: phone, password and token, the version code, env, and
 * whether the alias was set. CommonUtil.isSessionAlive counts a null or empty token as logged out.
 */
package com.elvifen.engineer.local;

/**
 * The login state that LoginProfile keeps.
 */
public class LoginInfo {

	private String phone;
	private String password;
	private String token;
	private int versionCode;
	private int env;
	/**
	 * Its accessors are isSetAlias and setSetAlias, following bean naming for a boolean field
	 * called setAlias.
	 */
	private boolean setAlias;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getEnv() {
		return env;
	}

	public void setEnv(int env) {
		this.env = env;
	}

	public boolean isSetAlias() {
		return setAlias;
	}

	public void setSetAlias(boolean setAlias) {
		this.setAlias = setAlias;
	}
}

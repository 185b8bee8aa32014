/*
 * One selectable server environment: env identifies it, and url is the address that EnvAdapter
 * shows under the label.
 */
package com.elvifen.engineer.bean;

/**
 * A server environment; userName holds the environment's label.
 */
public class EnvBean {

	private int env;
	private String url;
	private String userName;

	public int getEnv() {
		return env;
	}

	public void setEnv(int env) {
		this.env = env;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

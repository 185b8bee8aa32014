/*
 * An answer carrying the token of a login beside ResponseBase's fields.
 */
package com.elvifen.engineer.response;

public class LoginResponse extends ResponseBase {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}

/*
 * An answer carrying a userId beside ResponseBase's result, code and msg.
 */
package com.elvifen.engineer.response;

public class PraiseUserResponse extends ResponseBase {

	private String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

/*
 * An answer to adding a skill certificate, adding an authId to ResponseBase's fields.
 */
package com.elvifen.engineer.response;

public class GetAddSkillAuthRes extends ResponseBase {

	private String authId;

	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}
}

/*
 * An answer carrying a projectId beside ResponseBase's result, code and msg.
 */
package com.elvifen.engineer.response;

public class PraiseResponse extends ResponseBase {

	private String projectId;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}

/*
 * An answer to a project submission, adding a projectId to ResponseBase's fields.
 */
package com.elvifen.engineer.response;

public class GetAddProjectSubmitRes extends ResponseBase {

	private String projectId;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
}

/*
 * An answer carrying the fileUrl of an uploaded image beside ResponseBase's fields.
 */
package com.elvifen.engineer.response;

public class UploadImgRes extends ResponseBase {

	private String fileUrl;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}

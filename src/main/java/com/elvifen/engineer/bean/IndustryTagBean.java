/*
 * Holds one tag's id and name; the id can be set, but only the name can be read back here.
 */
package com.elvifen.engineer.bean;

public class IndustryTagBean {

	private String tagId;
	private String tagName;

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}

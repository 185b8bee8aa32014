/*
 * Holds one category with its id, name, the tags under it and two int flags, with plain accessors
 * only.
 */
package com.elvifen.engineer.bean;

import java.util.List;

/**
 * A category; status and pushStatus 1 mean followed and push on.
 */
public class IndustryBean {

	private String typeId;
	private String typeName;
	private List<IndustryTagBean> tagList;
	private int status;
	private int pushStatus;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Returns the stored reference itself, so changes a caller makes to the list show through the
	 * bean; it is null until setTagList is called.
	 */
	public List<IndustryTagBean> getTagList() {
		return tagList;
	}

	public void setTagList(List<IndustryTagBean> tagList) {
		this.tagList = tagList;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPushStatus() {
		return pushStatus;
	}

	public void setPushStatus(int pushStatus) {
		this.pushStatus = pushStatus;
	}
}

/*
 * Holds one private letter for display as five strings: its id, creation time, the nickname and
 * head image shown with it, and its text, with plain accessors.
 */
package com.elvifen.engineer.bean;

public class PrivateLetterBean {

	/**
	 * Kept as text and never parsed here, so comparing or sorting by time needs parsing elsewhere.
	 */
	private String createTime;
	private String id;
	private String nickname;
	private String headImage;
	private String content;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

/*
 * Holds one message or notice for a list: its time, title, text, an int type and the link that a
 * type-1 notice opens.
 */
package com.elvifen.engineer.bean;

/**
 * A message or notice; a notice of type 1 opens noticeUrl.
 */
public class MessageBean {

	private String createTime;
	private String title;
	private String content;
	private int type;
	/**
	 * Nothing here ties noticeUrl to type, so a type-1 notice can still carry a null link.
	 */
	private String noticeUrl;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNoticeUrl() {
		return noticeUrl;
	}

	public void setNoticeUrl(String noticeUrl) {
		this.noticeUrl = noticeUrl;
	}
}

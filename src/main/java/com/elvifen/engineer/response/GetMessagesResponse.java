/*
 * Server reply bundling three lists, messages and notices as MessageBean and private letters as
 * PrivateLetterBean. It also carries isNewMsg and isNewLetter flags and one dataSize count.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.MessageBean;
import com.elvifen.engineer.bean.PrivateLetterBean;

import java.util.List;

public class GetMessagesResponse extends ResponseBase {

	/**
	 * Both new-item flags are ints, not booleans, and are 0 when not set.
	 */
	private int isNewMsg;
	private int isNewLetter;
	/**
	 * A single dataSize sits beside all three lists, so it is not tied to any one list's size.
	 */
	private int dataSize;
	private List<MessageBean> messageList;
	private List<PrivateLetterBean> privateLetterList;
	/**
	 * noticeList reuses MessageBean, so notices and messages share one shape.
	 */
	private List<MessageBean> noticeList;
	
	public int getIsNewMsg() {
		return isNewMsg;
	}
	public void setIsNewMsg(int isNewMsg) {
		this.isNewMsg = isNewMsg;
	}
	
	public int getIsNewLetter() {
		return isNewLetter;
	}
	public void setIsNewLetter(int isNewLetter) {
		this.isNewLetter = isNewLetter;
	}
	public int getDataSize() {
		return dataSize;
	}
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
	public List<MessageBean> getMessageList() {
		return messageList;
	}
	public void setMessageList(List<MessageBean> messageList) {
		this.messageList = messageList;
	}
	public List<PrivateLetterBean> getPrivateLetterList() {
		return privateLetterList;
	}
	public void setPrivateLetterList(List<PrivateLetterBean> privateLetterList) {
		this.privateLetterList = privateLetterList;
	}
	public List<MessageBean> getNoticeList() {
		return noticeList;
	}
	public void setNoticeList(List<MessageBean> noticeList) {
		this.noticeList = noticeList;
	}
}

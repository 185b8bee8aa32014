/*
 * Server reply describing a user: nickname, head image, counts named praise, general and poor, a
 * deal count, and a list of DealRecordBean deals with a dataSize count.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.DealRecordBean;

import java.util.List;

public class GetUserDetailRes extends ResponseBase {
	private int dataSize;
	private String nickname;
	private String headImage;
	/**
	 * praise, general and poor are separate ints; nothing here sums them or checks them against
	 * dealNum.
	 */
	private int praise;
	private int general;
	private int poor;
	/**
	 * dealNum and dataSize are both counts stored independently of dealList, so neither is
	 * guaranteed to equal its size.
	 */
	private int dealNum;
	private List<DealRecordBean> dealList;
	public int getDataSize() {
		return dataSize;
	}
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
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
	public int getPraise() {
		return praise;
	}
	public void setPraise(int praise) {
		this.praise = praise;
	}
	public int getGeneral() {
		return general;
	}
	public void setGeneral(int general) {
		this.general = general;
	}
	public int getPoor() {
		return poor;
	}
	public void setPoor(int poor) {
		this.poor = poor;
	}
	public int getDealNum() {
		return dealNum;
	}
	public void setDealNum(int dealNum) {
		this.dealNum = dealNum;
	}
	public List<DealRecordBean> getDealList() {
		return dealList;
	}
	public void setDealList(List<DealRecordBean> dealList) {
		this.dealList = dealList;
	}
	
	
}

/*
 * Server reply describing one bargain. It holds the other user's id, nickname, head image and
 * counts of opinions and deals, plus bid and queue counters, price figures, a countdown and a
 * status. All fields are plain values with matching getters and setters and no checks between
 * them.
 */
package com.elvifen.engineer.response;

public class GetBargainInfoRes extends ResponseBase {

	private String userId;
	/**
	 * countdown is the only long field; any field never set stays 0.
	 */
	private long countdown;
	private String nickname;
	private String headImage;
	private int opinionNum;
	private int dealNum;
	private String description;
	/**
	 * bidMaxNum and bidNum sit side by side, but nothing in this class keeps bidNum at or below
	 * bidMaxNum.
	 */
	private int bidMaxNum;
	private int bidNum;
	private int queuesTotal;
	/**
	 * price, agencyCostRate and currentOffer are ints, so no fractional amount fits.
	 */
	private int price;
	private int agencyCostRate;
	/**
	 * queuePosition and queuesTotal are likewise independent; setting one never adjusts the other.
	 */
	private int queuePosition;
	private int currentOffer;
	/**
	 * status has no named constants here; its values come from the sender.
	 */
	private int status;
	
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public long getCountdown() {
		return countdown;
	}
	public void setCountdown(long countdown) {
		this.countdown = countdown;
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
	public int getOpinionNum() {
		return opinionNum;
	}
	public void setOpinionNum(int opinionNum) {
		this.opinionNum = opinionNum;
	}
	public int getDealNum() {
		return dealNum;
	}
	public void setDealNum(int dealNum) {
		this.dealNum = dealNum;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public int getBidMaxNum() {
		return bidMaxNum;
	}
	public void setBidMaxNum(int bidMaxNum) {
		this.bidMaxNum = bidMaxNum;
	}
	public int getBidNum() {
		return bidNum;
	}
	public void setBidNum(int bidNum) {
		this.bidNum = bidNum;
	}
	public int getQueuesTotal() {
		return queuesTotal;
	}
	public void setQueuesTotal(int queuesTotal) {
		this.queuesTotal = queuesTotal;
	}
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public int getAgencyCostRate() {
		return agencyCostRate;
	}
	public void setAgencyCostRate(int agencyCostRate) {
		this.agencyCostRate = agencyCostRate;
	}
	public int getQueuePosition() {
		return queuePosition;
	}
	public void setQueuePosition(int queuePosition) {
		this.queuePosition = queuePosition;
	}
	public int getCurrentOffer() {
		return currentOffer;
	}
	public void setCurrentOffer(int currentOffer) {
		this.currentOffer = currentOffer;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
}

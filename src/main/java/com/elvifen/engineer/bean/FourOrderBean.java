/*
 * Carries one of the engineer's orders as plain fields with a getter and setter each, and no
 * logic: nothing here checks, converts or links the values, so a caller reads back exactly what
 * was set. Times such as orderTime, checkTime and checkFinishTime stay strings as given and are
 * never parsed here. Numbers not yet set read as 0 and text as null, so a caller can not tell a
 * missing number from a real zero.
 */
package com.elvifen.engineer.bean;

/**
 * An order of the engineer; the countdowns are in milliseconds.
 */
public class FourOrderBean {

	private String orderId;
	private String orderTime;
	/**
	 * The order's state as a bare int; this class defines no constants for its values.
	 */
	private int status;
	private String description;
	private int price;
	private String nickname;
	private String headImage;
	/**
	 * A snapshot taken when the bean was filled; nothing in this class counts it down, so a screen
	 * showing it has to track the time that has passed itself.
	 */
	private long countdown;
	/**
	 * Nothing here relates bidNum to bidMaxNum, or queuePosition to queuesTotal; any limit between
	 * them is kept by whoever sets them.
	 */
	private int bidMaxNum;
	private int bidNum;
	private int queuesTotal;
	private int queuePosition;
	/**
	 * Kept apart from price, so the two can differ; setting one never changes the other.
	 */
	private int confirmPrice;
	/**
	 * Like countdown and waitCheckCountdown this is a long, so a span beyond the int range of
	 * milliseconds (2,147,483,647 ms, about 24.8 days) still fits.
	 */
	private long payCountdown;
	/**
	 * payFinishTime, isEvaluation and evaluationTime have setters but no getters, so values given
	 * to them can not be read back through this class.
	 */
	private String payFinishTime;
	private String checkFinishTime;
	private int agencyCostRate;
	private String userPhone;
	private long waitCheckCountdown;
	private int guerdon;
	private String checkTime;
	private int isEvaluation;
	private String evaluationTime;
	private String refundReason;
	private int userEvaluation;
	private String userComment;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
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

	public long getCountdown() {
		return countdown;
	}

	public void setCountdown(long countdown) {
		this.countdown = countdown;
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

	public int getQueuePosition() {
		return queuePosition;
	}

	public void setQueuePosition(int queuePosition) {
		this.queuePosition = queuePosition;
	}

	public int getConfirmPrice() {
		return confirmPrice;
	}

	public void setConfirmPrice(int confirmPrice) {
		this.confirmPrice = confirmPrice;
	}

	public long getPayCountdown() {
		return payCountdown;
	}

	public void setPayCountdown(long payCountdown) {
		this.payCountdown = payCountdown;
	}

	public void setPayFinishTime(String payFinishTime) {
		this.payFinishTime = payFinishTime;
	}

	public String getCheckFinishTime() {
		return checkFinishTime;
	}

	public void setCheckFinishTime(String checkFinishTime) {
		this.checkFinishTime = checkFinishTime;
	}

	public int getAgencyCostRate() {
		return agencyCostRate;
	}

	public void setAgencyCostRate(int agencyCostRate) {
		this.agencyCostRate = agencyCostRate;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}

	public long getWaitCheckCountdown() {
		return waitCheckCountdown;
	}

	public void setWaitCheckCountdown(long waitCheckCountdown) {
		this.waitCheckCountdown = waitCheckCountdown;
	}

	public int getGuerdon() {
		return guerdon;
	}

	public void setGuerdon(int guerdon) {
		this.guerdon = guerdon;
	}

	public String getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}

	public void setIsEvaluation(int isEvaluation) {
		this.isEvaluation = isEvaluation;
	}

	public void setEvaluationTime(String evaluationTime) {
		this.evaluationTime = evaluationTime;
	}

	public String getRefundReason() {
		return refundReason;
	}

	public void setRefundReason(String refundReason) {
		this.refundReason = refundReason;
	}

	public int getUserEvaluation() {
		return userEvaluation;
	}

	public void setUserEvaluation(int userEvaluation) {
		this.userEvaluation = userEvaluation;
	}

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}
}

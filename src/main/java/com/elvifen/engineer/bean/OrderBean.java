/*
 * Holds one open customer order as plain fields: the customer, place, price, a countdown, tags, up
 * to four images and praise counts. Being Serializable, a whole order can be put into an Intent or
 * Bundle as a Serializable extra; every field is a String, int, long or boolean, so all of them
 * serialize. There is no logic beyond the accessors.
 */
package com.elvifen.engineer.bean;

import java.io.Serializable;

/**
 * An open customer order; countdown is in milliseconds, bidding is set once the engineer has bid.
 */
public class OrderBean implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable while the fields stay compatible; changing it
	 * makes earlier serialized forms fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String orderId;
	private String userId;
	private String userPhone;
	private String nickname;
	private String headImage;
	private int opinionNum;
	private int dealNum;
	private String province;
	private String city;
	private String area;
	private String address;
	private int price;
	private long countdown;
	/**
	 * One string, not a list; it is never split into separate tags here.
	 */
	private String tags;
	private String description;
	/**
	 * The four images are separate fields rather than a list; any of them may be null, so a caller
	 * has to check each one to know how many there are.
	 */
	private String image1;
	private String image2;
	private String image3;
	private String image4;
	/**
	 * isPraise and praiseNum are set independently; changing one never updates the other, so after
	 * a praise toggle both have to be set.
	 */
	private int isPraise;
	private int praiseNum;
	private int numberLimit;
	/**
	 * Defaults to false until setBidding(true) is called.
	 */
	private boolean bidding;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserPhone() {
		return userPhone;
	}

	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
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

	/**
	 * province, address and numberLimit can be set but have no getter here, so they are kept but
	 * can not be read back through this class.
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public long getCountdown() {
		return countdown;
	}

	public void setCountdown(long countdown) {
		this.countdown = countdown;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getImage2() {
		return image2;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public String getImage3() {
		return image3;
	}

	public void setImage3(String image3) {
		this.image3 = image3;
	}

	public String getImage4() {
		return image4;
	}

	public void setImage4(String image4) {
		this.image4 = image4;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public int getPraiseNum() {
		return praiseNum;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public void setNumberLimit(int numberLimit) {
		this.numberLimit = numberLimit;
	}

	public boolean isBidding() {
		return bidding;
	}

	public void setBidding(boolean bidding) {
		this.bidding = bidding;
	}
}

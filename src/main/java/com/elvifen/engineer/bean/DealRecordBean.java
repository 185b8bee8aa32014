/*
 * Plain holder for one finished deal as the user detail screen lists it, and UserDetailActivity
 * hands the list of these to UserRecordAdapter. It has only getters and setters and is not
 * Serializable, unlike AccountRecordInfo, so it cannot be put into an Intent extra as it is.
 */
package com.elvifen.engineer.bean;

/**
 * A finished deal. evaluation: 1 good, 2 average, 3 bad.
 */
public class DealRecordBean {

	private String createTime;
	private int evaluation;
	private String description;
	/**
	 * Tags are kept as one string, not a list.
	 */
	private String tags;
	private int price;
	private String finishTime;
	private String userName;
	private String userComment;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getEvaluation() {
		return evaluation;
	}

	public void setEvaluation(int evaluation) {
		this.evaluation = evaluation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserComment() {
		return userComment;
	}

	public void setUserComment(String userComment) {
		this.userComment = userComment;
	}
}

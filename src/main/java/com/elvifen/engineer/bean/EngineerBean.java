/*
 * Holds what an engineer profile shows: nickname, picture, introduction, three separate
 * certification flags, volume and three rating counts. It has only getters and setters and no
 * logic, and it is not Serializable, so it cannot be passed in an Intent extra as it is.
 */
package com.elvifen.engineer.bean;

/**
 * An engineer's public profile; an auth value other than 0 means certified.
 */
public class EngineerBean {

	private String nickname;
	private String headImage;
	private String introduction;
	/**
	 * Each flag is read on its own, so one certification says nothing about the others.
	 */
	private int nameAuth;
	private int skillAuth;
	private int moneyAuth;
	private int volume;
	/**
	 * Rating counts in the same good, average and bad order that the user detail header shows.
	 */
	private int praise;
	private int general;
	private int poor;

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

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public int getNameAuth() {
		return nameAuth;
	}

	public void setNameAuth(int nameAuth) {
		this.nameAuth = nameAuth;
	}

	public int getSkillAuth() {
		return skillAuth;
	}

	public void setSkillAuth(int skillAuth) {
		this.skillAuth = skillAuth;
	}

	public int getMoneyAuth() {
		return moneyAuth;
	}

	public void setMoneyAuth(int moneyAuth) {
		this.moneyAuth = moneyAuth;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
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
}

/*
 * One card of the find page. It joins the engineer's profile fields (name, picture, certification
 * flags and counts) with one project's id, title, tags, description, up to four image addresses
 * and its list of fans. Apart from pos, every field is plain data with a getter and a setter. pos
 * is view state carried with the data, so the card's image page can be restored when the row is
 * shown again.
 */
package com.elvifen.engineer.bean;

import java.util.List;

/**
 * A showcase project on the find page; pos is the image page last shown.
 */
public class FindIndexBean {

	private String engineerId;
	private String nickname;
	private String headImage;
	private int nameAuth;
	private int skillAuth;
	private int moneyAuth;
	private int volume;
	private int amount;
	private int praise;
	private int general;
	private int poor;
	private String projectId;
	private String title;
	private String tags;
	private String description;
	/**
	 * Images come in four fixed fields rather than a list, so code that shows them has to read
	 * each field on its own.
	 */
	private String image1;
	private String image2;
	private String image3;
	private String image4;
	/**
	 * Stays null until setVermicelliList is called.
	 */
	private List<FansBean> vermicelliList;
	private int praiseTotal;
	private int isPraise;
	/**
	 * Defaults to 0, the first image page.
	 */
	private int pos;

	public String getEngineerId() {
		return engineerId;
	}

	public void setEngineerId(String engineerId) {
		this.engineerId = engineerId;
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

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getPraise() {
		return praise;
	}

	public void setPraise(int praise) {
		this.praise = praise;
	}

	public void setGeneral(int general) {
		this.general = general;
	}

	public void setPoor(int poor) {
		this.poor = poor;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public List<FansBean> getVermicelliList() {
		return vermicelliList;
	}

	public void setVermicelliList(List<FansBean> vermicelliList) {
		this.vermicelliList = vermicelliList;
	}

	public int getPraiseTotal() {
		return praiseTotal;
	}

	public void setPraiseTotal(int praiseTotal) {
		this.praiseTotal = praiseTotal;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}
}

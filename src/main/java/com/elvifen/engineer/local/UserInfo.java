/*
 * Mutable holder for an engineer's profile: identity strings, a new-message flag, account balance,
 * work and review counts, and three verification states. Each field has a plain getter and setter
 * with no checks or derived values. Until a setter runs, strings read as null and numbers as 0.
 */
package com.elvifen.engineer.local;

public class UserInfo {

	private String phone;
	private String engineerId;
	private String invitationCode;
	/**
	 * An int rather than a boolean, so callers must compare it numerically. A new instance reads
	 * 0.
	 */
	private int isNewMsg;//是否有新消息

	/**
	 * The only long field. setMoney stores the value exactly as given, with no unit conversion or
	 * sign check.
	 */
	private long money;//账户余额
	private int amount;//工作总单量	
	private int volume;//工作总量
	/**
	 * The three review counts are kept separately, and no total or rating is computed from them
	 * here.
	 */
	private int poor;//差评		
	private int general;//中评
	private int praise;//好评
	/**
	 * These status fields are plain ints with no range check, and a fresh object reports 0 for
	 * each.
	 */
	private int moneyAuth;//提款状态
	private int skillAuth;//技能认证状态
	private int nameAuth;//名称认证状态
	private String headImage;
	private String nickname;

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

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}


	public int getIsNewMsg() {
		return isNewMsg;
	}

	public void setIsNewMsg(int isNewMsg) {
		this.isNewMsg = isNewMsg;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public void setInvitationCode(String invitationCode) {
		this.invitationCode = invitationCode;
	}

	public String getEngineerId() {
		return engineerId;
	}

	public void setEngineerId(String engineerId) {
		this.engineerId = engineerId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}


}

/*
 * A fan shown on a showcase project, kept in FindIndexBean's vermicelliList: the engineer's id,
 * nickname and head picture.
 */
package com.elvifen.engineer.bean;

public class FansBean {

	private String engineerId;
	private String nickname;
	private String headImage;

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
}

/*
 * Server reply with three integer states, for name, skill and money authorization, each stored and
 * returned as is.
 */
package com.elvifen.engineer.response;

public class GetAuthIndexRes extends ResponseBase {
	/**
	 * The states are plain ints with no range check; a field never set stays 0.
	 */
	private int  nameAuthState;
	private int skillAuthState;
	private int moneyAuthState;
	public int getNameAuthState() {
		return nameAuthState;
	}
	public void setNameAuthState(int nameAuthState) {
		this.nameAuthState = nameAuthState;
	}
	public int getSkillAuthState() {
		return skillAuthState;
	}
	public void setSkillAuthState(int skillAuthState) {
		this.skillAuthState = skillAuthState;
	}
	public int getMoneyAuthState() {
		return moneyAuthState;
	}
	public void setMoneyAuthState(int moneyAuthState) {
		this.moneyAuthState = moneyAuthState;
	}

	
}

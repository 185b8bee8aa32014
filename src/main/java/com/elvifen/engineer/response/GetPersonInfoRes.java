/*
 * An answer carrying profile fields beside ResponseBase's: introduction, sex and jobType as ints,
 * the place and address, email, and bank details, each with a plain getter and setter.
 */
package com.elvifen.engineer.response;

public class GetPersonInfoRes extends ResponseBase {

	private String introduction;
	/**
	 * sex and jobType are bare ints with no constants here; unset, they read 0.
	 */
	private int sex;
	private int jobType;
	/**
	 * province, city and area are separate strings, never parsed or checked against each other
	 * here.
	 */
	private String province;
	private String city;
	private String area;
	private String address;
	private String email;
	/**
	 * bankName, bank and bankAccount match WithdrawalsRes's bank fields in name and type, so the
	 * values can be copied across one for one.
	 */
	private String bankName;
	private String bank;
	/**
	 * Kept as text, so BankCard.checkBankCard can test it directly and leading zeros survive.
	 */
	private String bankAccount;

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public int getJobType() {
		return jobType;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}

	public String getProvince() {
		return province;
	}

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBank() {
		return bank;
	}

	public void setBank(String bank) {
		this.bank = bank;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}
}

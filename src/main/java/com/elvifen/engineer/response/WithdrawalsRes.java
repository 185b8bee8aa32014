/*
 * An answer carrying a money amount and the bank name, bank and account beside ResponseBase's
 * fields.
 */
package com.elvifen.engineer.response;

/**
 * money is in fen.
 */
public class WithdrawalsRes extends ResponseBase {

	/**
	 * A long of fen; CommonUtil.getFormatMoney(120000) gives "1200.00".
	 */
	private long money;
	private String bankName;
	private String bank;
	private String bankAccount;

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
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

/*
 * A wallet record that is Serializable, so it can travel in an Intent extra or a Bundle.
 */
package com.elvifen.engineer.bean;

import java.io.Serializable;

/**
 * One wallet record. type: 0 income, 1 withdrawal in progress, 2 withdrawal transferred;
 * money and poundage are in fen.
 */
public class AccountRecordInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized records readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int type;
	private String createTime;
	private long createTimeLong;
	/**
	 * Whole fen, so 1234 is 12.34 yuan. A long leaves room for large totals.
	 */
	private long money;
	private long poundage;
	private String info;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public long getCreateTimeLong() {
		return createTimeLong;
	}

	public void setCreateTimeLong(long createTimeLong) {
		this.createTimeLong = createTimeLong;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public long getPoundage() {
		return poundage;
	}

	public void setPoundage(long poundage) {
		this.poundage = poundage;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}

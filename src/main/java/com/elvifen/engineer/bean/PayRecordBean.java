/*
 * Holds one settlement's time and amount; with only getters and no constructor, its fields can be
 * filled only through reflection.
 */
package com.elvifen.engineer.bean;

/**
 * A settlement; settlementTime in milliseconds.
 */
public class PayRecordBean {

	private long settlementTime;
	private String settlementMoney;

	public long getSettlementTime() {
		return settlementTime;
	}

	public String getSettlementMoney() {
		return settlementMoney;
	}
}

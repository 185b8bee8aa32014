/*
 * One row of the pay record list, either a title or a record that carries a PayRecordBean; getters
 * only, so reflection fills it.
 */
package com.elvifen.engineer.bean;

/**
 * A row of the pay record list: type 0 is a title, 1 a record.
 */
public class PayRecordType {

	private int type;
	private int id;
	private String title;
	private PayRecordBean payRecordBean;

	public int getType() {
		return type;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public PayRecordBean getPayRecordBean() {
		return payRecordBean;
	}
}

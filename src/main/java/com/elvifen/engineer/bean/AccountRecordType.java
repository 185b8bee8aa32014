/*
 * One row of the wallet list, holding either a month heading in title or a record in recordIfo.
 * This lets a single list and a single adapter carry both kinds of row, with id counting records
 * within a month.
 */
package com.elvifen.engineer.bean;

/**
 * A row of the wallet list: type 0 is a month title, 1 a record; id counts the records within a month.
 */
public class AccountRecordType {

	private int type;
	private int id;
	private String title;
	private AccountRecordInfo recordIfo;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public AccountRecordInfo getRecordIfo() {
		return recordIfo;
	}

	public void setRecordIfo(AccountRecordInfo recordIfo) {
		this.recordIfo = recordIfo;
	}
}

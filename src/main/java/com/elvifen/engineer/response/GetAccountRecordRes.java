/*
 * An answer to an account record request: besides result, code and msg from ResponseBase, it
 * carries a count, a money total and a list of AccountRecordInfo.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.AccountRecordInfo;
import java.util.List;

/**
 * money is in fen.
 */
public class GetAccountRecordRes extends ResponseBase {

	/**
	 * Stored apart from the list, so it can differ from accountRecordList.size().
	 */
	private int dataSize;
	/**
	 * CommonUtil.getFormatMoney turns this into yuan text; for example, 1205 becomes "12.05".
	 */
	private long money;
	private List<AccountRecordInfo> accountRecordList;

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public long getMoney() {
		return money;
	}

	public void setMoney(long money) {
		this.money = money;
	}

	public List<AccountRecordInfo> getAccountRecordList() {
		return accountRecordList;
	}

	public void setAccountRecordList(List<AccountRecordInfo> accountRecordList) {
		this.accountRecordList = accountRecordList;
	}
}

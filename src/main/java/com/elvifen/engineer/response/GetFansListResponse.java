/*
 * Server reply holding FansBean entries in vermicelliList together with a separately stored
 * dataSize count.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.FansBean;

import java.util.List;

public class GetFansListResponse extends ResponseBase {

	/**
	 * dataSize is not derived from the list, so the two can differ.
	 */
	private int dataSize;
	private List<FansBean> vermicelliList;
	
	public int getDataSize() {
		return dataSize;
	}
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
	public List<FansBean> getVermicelliList() {
		return vermicelliList;
	}
	public void setVermicelliList(List<FansBean> vermicelliList) {
		this.vermicelliList = vermicelliList;
	}
	
}

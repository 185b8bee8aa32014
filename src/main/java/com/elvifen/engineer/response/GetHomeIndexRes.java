/*
 * Server reply for the home view: a list of OrderBean orders, a dataSize count, and an isNewMsg
 * flag held as an int.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.OrderBean;

import java.util.List;

public class GetHomeIndexRes extends ResponseBase {
	private int dataSize;
	/**
	 * isNewMsg is an int rather than a boolean, so its meaning rests on the values the server
	 * sends; unset it is 0.
	 */
	private int isNewMsg;
	private List<OrderBean> orderList;
	
	public int getDataSize() {
		return dataSize;
	}
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
	public int getIsNewMsg() {
		return isNewMsg;
	}
	public void setIsNewMsg(int isNewMsg) {
		this.isNewMsg = isNewMsg;
	}
	public List<OrderBean> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<OrderBean> orderList) {
		this.orderList = orderList;
	}
	
}

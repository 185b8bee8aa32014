/*
 * Server reply carrying a list of FourOrderBean orders, with a dataSize count kept apart from the
 * list itself.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.FourOrderBean;

import java.util.List;

public class GetFourOrderListRes extends ResponseBase {
	private int dataSize;
	private List<FourOrderBean> orderList;
	public int getDataSize() {
		return dataSize;
	}
	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}
	public List<FourOrderBean> getOrderList() {
		return orderList;
	}
	public void setOrderList(List<FourOrderBean> orderList) {
		this.orderList = orderList;
	}
	
	
}

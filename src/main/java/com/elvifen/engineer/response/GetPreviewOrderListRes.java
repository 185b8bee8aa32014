/*
 * An answer carrying a list of OrderBean and a dataSize beside ResponseBase's fields.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.OrderBean;
import java.util.List;

public class GetPreviewOrderListRes extends ResponseBase {

	/**
	 * Stored apart from orderList, so nothing here keeps it equal to the list's size.
	 */
	private int dataSize;
	private List<OrderBean> orderList;

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public List<OrderBean> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<OrderBean> orderList) {
		this.orderList = orderList;
	}
}

/*
 * An answer that wraps a single OrderBean beside ResponseBase's fields; orderBean stays null until
 * it is set.
 */
package com.elvifen.engineer.response;

import com.elvifen.engineer.bean.OrderBean;

public class GetOrderDetailResponse extends ResponseBase {

	private OrderBean orderBean;

	public OrderBean getOrderBean() {
		return orderBean;
	}

	public void setOrderBean(OrderBean orderBean) {
		this.orderBean = orderBean;
	}
}

/*
 * An answer carrying an orderId beside ResponseBase's result, code and msg.
 */
package com.elvifen.engineer.response;

public class GetPayBondRes extends ResponseBase {

	private String orderId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
}

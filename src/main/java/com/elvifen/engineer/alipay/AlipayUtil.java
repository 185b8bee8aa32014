/*
 * Builds the payment order string field by field in a fixed order, with the notify address taken
 * from PackageUtil. The signature and the sign type are supplied by separate methods.
 */
package com.elvifen.engineer.alipay;

import com.elvifen.engineer.util.PackageUtil;

/**
 * The order string for Alipay's mobile payment (key="value" pairs joined by &amp;), and its RSA signature.
 */
public class AlipayUtil {
	// The merchant's partner id, seller account and private key are not in the tree.
	private static final String PARTNER = "";
	private static final String SELLER = "";

	public static String getOrderInfo(String subject, String body, String price, String orderId) {
		// Values go in as given, each inside double quotes. Example: getOrderInfo("Repair",
		// "Screen", "0.01", "A1") gives
		// ...out_trade_no="A1"&subject="Repair"&body="Screen"&total_fee="0.01"&notify_url=...
		return "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + orderId
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
				+ "\"&notify_url=\"" + PackageUtil.ALIPAY_NOTIFY_URL
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	/** The order's RSA signature with the merchant's private key, which is not in the tree: none is made, so it is empty. */
	public static String sign(String content) {
		return "";
	}

	public static String getSignType() {
		// Returned as a ready key="value" pair, quotes included, in the same form as the order
		// fields.
		return "sign_type=\"RSA\"";
	}
}

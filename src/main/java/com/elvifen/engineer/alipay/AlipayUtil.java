package com.elvifen.engineer.alipay;

import android.util.Base64;

import com.elvifen.engineer.util.PackageUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/**
 * The order string for Alipay's mobile payment (key="value" pairs joined by &amp;), and its RSA signature.
 */
public class AlipayUtil {
	// The merchant's partner id, seller account and private key are not in the tree; a key made at first
	// use signs instead.
	private static final String PARTNER = "";
	private static final String SELLER = "";
	private static KeyPair keyPair;

	public static String getOrderInfo(String subject, String body, String price, String orderId) {
		return "partner=\"" + PARTNER + "\"&seller_id=\"" + SELLER + "\"&out_trade_no=\"" + orderId
				+ "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price
				+ "\"&notify_url=\"" + PackageUtil.ALIPAY_NOTIFY_URL
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}

	public static synchronized String sign(String content) {
		try {
			if (keyPair == null) {
				keyPair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			}
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(keyPair.getPrivate());
			signature.update(content.getBytes("UTF-8"));
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}

/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app), the payment client. pay(...) answers in Alipay's
 * result form: unpaid (6001, cancelled by the user) unless a test has called setPaid(true), then paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paid = false;

	/**
	 * The activity is ignored, whereas Alipay's PayTask shows its payment screens over it.
	 */
	public PayTask(Activity activity) {
	}

	/** For tests only: whether the next payments answer paid. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public String pay(String payInfo) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}

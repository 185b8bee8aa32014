/*
 * Picks resultStatus and result out of the payment answer with one regex per key. A missing key or
 * a null answer gives an empty string.
 */
package com.elvifen.engineer.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Alipay's answer to a payment: resultStatus={9000};memo={...};result={...}. 9000 is paid, 8000 is being
 * confirmed.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		resultStatus = value(rawResult, "resultStatus");
		result = value(rawResult, "result");
	}

	private static String value(String rawResult, String key) {
		// The lazy group stops at the first } that is followed by ; or by the end, and DOTALL lets
		// a value span lines. Example: "resultStatus={9000};memo={};result={ok}" gives 9000 and
		// ok.
		Matcher m = Pattern.compile(key + "=\\{(.*?)\\}(;|$)", Pattern.DOTALL).matcher(rawResult == null ? "" : rawResult);
		return m.find() ? m.group(1) : "";
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}

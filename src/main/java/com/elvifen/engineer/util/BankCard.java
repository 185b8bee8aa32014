/*
 * Checks a card number in two stages: the pattern rejects null, non-digits and wrong lengths, then
 * the digits are summed from the right, doubling every second one.
 */
package com.elvifen.engineer.util;

public class BankCard {

	/**
	 * A bank card number: 12 to 19 digits whose last digit is the Luhn check digit.
	 */
	public static boolean checkBankCard(String cardNo) {
		if (cardNo == null || !cardNo.matches("\\d{12,19}")) {
			return false;
		}
		int sum = 0;
		for (int i = cardNo.length() - 1, n = 0; i >= 0; i--, n++) {
			int d = cardNo.charAt(i) - '0';
			if (n % 2 == 1) {
				// Doubling 7 gives 14, which counts as 5; 123456789015 sums to 50 and passes.
				d = d * 2 > 9 ? d * 2 - 9 : d * 2;
			}
			sum += d;
		}
		return sum % 10 == 0;
	}
}

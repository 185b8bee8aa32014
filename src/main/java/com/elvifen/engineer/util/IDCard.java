/*
 * Checks a resident ID number in stages: format, region prefix, birth date and, for the
 * 18-character form, the check character. It returns the message for the first stage that fails,
 * or an empty string when all of them pass.
 */
package com.elvifen.engineer.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IDCard {

	/**
	 * Commas wrap every entry, so indexOf with a comma-wrapped two-digit prefix matches whole
	 * entries only.
	 */
	private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
			+ "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * Checks a resident ID card number: 18 characters (17 digits and the check digit, 0-9 or X)
	 * or the old 15 digits.
	 * @return "" when the number is valid, otherwise the reason
	 */
	public static String IDCardValidate(String idNumber) {
		if (idNumber == null || !(idNumber.matches("\\d{17}[\\dXx]") || idNumber.matches("\\d{15}"))) {
			return "身份证号码应为18位或15位";
		}
		if (PROVINCES.indexOf("," + idNumber.substring(0, 2) + ",") < 0) {
			return "身份证号码地区编码错误";
		}
		boolean longForm = idNumber.length() == 18;
		// The 15-digit form stores a six-digit birth date with no century, so 19 is put in front.
		String birthday = longForm ? idNumber.substring(6, 14) : "19" + idNumber.substring(6, 12);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Strict parsing rejects a date such as 19900230 instead of rolling it over into March.
		format.setLenient(false);
		try {
			Date date = format.parse(birthday);
			if (date.after(new Date()) || date.before(format.parse("19000101"))) {
				return "身份证号码出生日期无效";
			}
		} catch (ParseException e) {
			return "身份证号码出生日期无效";
		}
		if (longForm) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
			}
			// The first 17 digits are multiplied by their weights and summed, and the sum mod 11
			// indexes CHECK_CODES; a remainder of 2 requires X, in either case.
			if (CHECK_CODES.charAt(sum % 11) != Character.toUpperCase(idNumber.charAt(17))) {
				return "身份证号码校验位错误";
			}
		}
		return "";
	}
}

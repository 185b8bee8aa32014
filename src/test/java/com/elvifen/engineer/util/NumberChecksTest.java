/*
 * Calls the two static validators directly, without Android. IDCard.IDCardValidate answers an
 * empty string for a valid number and a non-empty message otherwise, and BankCard.checkBankCard
 * answers true or false.
 */
package com.elvifen.engineer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ID-card check of real-name certification and the card check of the withdrawal account. */
public class NumberChecksTest {

	@Test
	public void idCardCheckTakesValidNumbersAndRefusesBadOnes() {
		assertEquals("", IDCard.IDCardValidate("11010519491231002X"));
		// The final X is accepted in either case.
		assertEquals("", IDCard.IDCardValidate("11010519491231002x"));
		// A 15-digit number of the older form is accepted too.
		assertEquals("", IDCard.IDCardValidate("440305900101123"));
		String[] bad = { "110105194912310021", // wrong check digit
				"1101051949123100", "11010519491231002Y", "99010519491231002X", // length, letter, region
				"110105194902300021", "440305901301123", // 30 February, month 13
				"" };
		for (String id : bad) {
			// Each bad number is passed as the assertion's message, so a failure names it.
			assertTrue(id, IDCard.IDCardValidate(id).length() > 0);
		}
	}

	@Test
	public void bankCardCheckIsLuhn() {
		assertTrue(BankCard.checkBankCard("6228480012345678903"));
		assertFalse(BankCard.checkBankCard("6228480012345678904"));
		// Luhn doubles every second digit from the right. Here the leading 4 gives 8 and seven
		// doubled 1s give 14, plus eight undoubled 1s giving 8, for a total of 30, a multiple of
		// 10.
		assertTrue(BankCard.checkBankCard("4111111111111111"));
		// Only the last digit changes, which makes the total 31, so the check fails.
		assertFalse(BankCard.checkBankCard("4111111111111112"));
		// Spaces are not stripped: the same number written with spaces is refused.
		assertFalse(BankCard.checkBankCard("4111 1111 1111 1111"));
		// 41111 passes the Luhn sum (1+2+1+2+4 = 10), so its refusal shows that the length is
		// checked too.
		assertFalse(BankCard.checkBankCard("41111"));
		// Empty input is refused rather than throwing.
		assertFalse(BankCard.checkBankCard(""));
	}
}

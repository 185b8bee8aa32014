/*
 * Hashes text with MessageDigest and rethrows any checked exception as a RuntimeException, so
 * callers need no try block.
 */
package com.elvifen.engineer.util;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * @return the MD5 digest of the UTF-8 text as 32 lower-case hex digits
	 */
	public static String getMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns each byte into 0 to 255, so each byte always prints as exactly
				// two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}

/*
 * Formats epoch milliseconds as text, either as a date by a SimpleDateFormat pattern or as a
 * countdown in hours, minutes and seconds.
 */
package com.elvifen.engineer.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {

	public static final String FORMAT_LONG = "yyyy-MM-dd HH:mm";
	public static final String FORMAT_M_D1 = "MM-dd";

	public static String getFormatTime(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/**
	 * @param millis the time left in milliseconds
	 * @return the time left as hours:minutes:seconds, "00:00:00" once it has run out
	 */
	public static String getCountdownTime(long millis) {
		// Negative input clamps to zero and any part below a second is dropped, so 3725999 ms
		// becomes 3725 s and prints as 01:02:05.
		long s = Math.max(millis, 0) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
	}
}

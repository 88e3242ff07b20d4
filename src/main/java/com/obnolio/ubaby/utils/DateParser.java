package com.obnolio.ubaby.utils;

/**
 * Parses a date text with a pattern.
 */
public class DateParser {

	/** Milliseconds of the date, 0 when it does not parse. */
	public static long parseToMillis(String date, String pattern) {
		return BabyDateUtils.parseMillis(date, pattern);
	}
}

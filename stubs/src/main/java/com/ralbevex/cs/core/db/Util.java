// Stand-in for the host's database Util: dates in the JDBC text form the tables hold
// (yyyy-MM-dd HH:mm:ss, with .SSS milliseconds while USEMILLISECONDS). USEMILLISECONDS follows
// the system property cs.core.db.usemilliseconds (true unless set to false).
package com.ralbevex.cs.core.db;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Util {
	public static final boolean USEMILLISECONDS = !"false".equalsIgnoreCase(System.getProperty("cs.core.db.usemilliseconds"));

	private static final String SECONDS = "yyyy-MM-dd HH:mm:ss";
	private static final String MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";
	private static final String DAY = "yyyy-MM-dd";

	private Util() {
	}

	/** The JDBC text of the date, or null for null. */
	public static String formatJdbcDate(Date date) {
		if (null == date) {
			return null;
		}
		return new SimpleDateFormat(USEMILLISECONDS ? MILLIS : SECONDS).format(date);
	}

	/**
	 * The date of a JDBC date text (with or without fractions of a second, or a day alone), or
	 * null for null, blank or unreadable text.
	 */
	public static Date parseJdbcDate(String text) {
		if (null == text || text.trim().length() == 0) {
			return null;
		}
		String s = text.trim();
		int dot = s.indexOf('.', DAY.length());
		if (dot > 0) {
			// keep milliseconds only: "2026-01-02 03:04:05.123456" -> ".123"
			String frac = (s.substring(dot + 1) + "000").substring(0, 3);
			s = s.substring(0, dot) + "." + frac;
		}
		String pattern = dot > 0 ? MILLIS : s.length() > DAY.length() ? SECONDS : DAY;
		SimpleDateFormat fmt = new SimpleDateFormat(pattern);
		fmt.setLenient(false);
		try {
			return fmt.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}
}

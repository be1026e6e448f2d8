package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.ICS;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class for handling client formatting issues
 */
public final class ConverterUtils {

	private static final Log log = LogFactory
			.getLog(ConverterUtils.class.getPackage().getName());

	/**
	 * A null locale falls back to en_US. LocaleUtils.toLocale rejects malformed strings with
	 * IllegalArgumentException.
	 */
	public static Locale getLocaleObj(String locale) {
		String strLocale = StringUtils.defaultString(locale, "en_US");
		return LocaleUtils.toLocale(strLocale);
	}

	/**
	 * Converts a date in a given format to a fixed format used within the DB.
	 * 
	 * @param date
	 *            The date to convert
	 * @param locale
	 *            The locale in which the date format is given
	 * @return The formatted date
	 */
	public static String convertDateToDBFormat(String date, String locale) {
		if (date == null || date.equals("")) {
			return "";
		}
		Locale localObj = getLocaleObj(locale);
		DateFormat df2 = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM, localObj);

		Date d = new Date();
		// The locale's medium date-time form is tried first, then the fixed DB pattern. Text
		// matching neither yields an empty string.
		try {
			d = df2.parse(date);
		} catch (ParseException e) {

			try {
				DateFormat df3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						localObj);
				d = df3.parse(date);
			} catch (ParseException pe) {
				return "";
			}
		}

		// Output always uses the DB pattern, whichever input form was parsed.
		SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				localObj);
		return sformat.format(d);
	}

	/**
	 * Converts a date to some readable format depending on given locale
	 * 
	 * @param date
	 *            The Date
	 * @param userTimeZone
	 *            The TimeZone of the user
	 * @param strLocale
	 *            The user's locale
	 * @return Formatted date as String
	 */
	public static String getLocalizedDate(Date date, TimeZone userTimeZone,
			String strLocale) {
		String result = "";
		// Any null argument yields an empty string rather than an exception.
		if (date == null || userTimeZone == null || strLocale == null) {
			return result;
		}
		Locale locale = LocaleUtils.toLocale(strLocale);
		DateFormat dtFormat = SimpleDateFormat.getDateTimeInstance(
				DateFormat.SHORT, DateFormat.SHORT, locale);
		dtFormat.setTimeZone(userTimeZone);
		result = dtFormat.format(date);
		return result;
	}

	/**
	 * Get current timezone and locale from ICS context and format date
	 * 
	 * @param ics
	 * @param date
	 * @return Formatted date as String
	 */
	public static String getLocalizedDate(ICS ics, Date date) {

		// An unrecognised zone ID makes TimeZone.getTimeZone fall back to GMT.
		TimeZone userTimeZone = TimeZone.getTimeZone(ics
				.GetSSVar("time.zone"));
		String userLocale = ics.GetSSVar("locale");

		return getLocalizedDate(date, userTimeZone, userLocale);
	}

	/**
	 * Formats a date retrieved from the db to some readable format depending on
	 * given locale
	 * 
	 * @param dateStr
	 *            The date to convert
	 * @param locale
	 *            The user's locale
	 * @return Formatted date as string
	 */
	public static String getLocalizedDate(String dateStr, String locale) {
		if (dateStr == null || dateStr.equals("")) {
			return "";
		}
		Locale localObj = getLocaleObj(locale);
		// Input must be in the DB pattern and is read in the default time zone. Text that does not
		// parse gives an empty string.
		SimpleDateFormat sformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		DateFormat sf1 = SimpleDateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.MEDIUM, localObj);
		try {
			d = sformat.parse(dateStr);
		} catch (ParseException e) {
			return "";
		}

		return sf1.format(d);
	}

	/**
	 * @param systemLocale
	 *            A locale in string format e.g "en_US"
	 * @return a detailed date format pattern e.g. "dd.MM.yy HH:mm" for the
	 *         locale of the user
	 */
	public static String getDateFormatPattern(final String systemLocale) {
		// Only language and country are used, and a variant after a second underscore is ignored.
		// A locale the JDK has no date format for falls back to the en_US medium pattern.
		StringTokenizer tokenizer = new StringTokenizer(systemLocale, "_");
		String language = "";
		String country = "";
		if (tokenizer.hasMoreTokens()) {
			language = tokenizer.nextToken();
		}
		if (tokenizer.hasMoreTokens()) {
			country = tokenizer.nextToken();
		}
		Locale l = new Locale(language, country);
		Locale[] loc = SimpleDateFormat.getAvailableLocales();
		for (int i = 0; i < loc.length; i++) {
			if (l.equals(loc[i])) {
				DateFormat df1 = SimpleDateFormat.getDateTimeInstance(
						DateFormat.MEDIUM, DateFormat.MEDIUM, loc[i]);
				SimpleDateFormat sdf1 = (SimpleDateFormat) df1;
				return sdf1.toPattern();
			}
		}
		l = new Locale("en", "US");
		DateFormat df1 = SimpleDateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.MEDIUM, l);
		SimpleDateFormat sdf1 = (SimpleDateFormat) df1;
		return sdf1.toPattern();
	}

	public static String convertJDBCDate(String date, String fromTimeZone,
			String toTimeZone) {
		String format = null;
		String retDate = StringUtils.EMPTY;
		if (!StringUtils.isBlank(date)) {
			// The length picks the pattern: exactly 19 characters means seconds precision, and 20
			// to 23 adds milliseconds. The same pattern is reused for output.
			if (date.length() == 19) {
				format = "yyyy-MM-dd HH:mm:ss";
			} else if (date.length() > 19 && date.length() <= 23) {
				format = "yyyy-MM-dd HH:mm:ss.SSS";
				date = StringUtils.rightPad(date, 23, '0');
			}
		} else {
			return retDate;
		}
		if (format == null) {
			return retDate;
		}
		SimpleDateFormat simpleFormat = new SimpleDateFormat(format);
		// The text is read in fromTimeZone and rewritten in toTimeZone. For example, 12:00:00 read
		// as GMT and written as GMT+02:00 becomes 14:00:00.
		simpleFormat.setTimeZone(TimeZone.getTimeZone(fromTimeZone));
		Date d = null;
		try {
			d = simpleFormat.parse(date);
			retDate = DateFormatUtils
					.format(d, format, TimeZone.getTimeZone(toTimeZone));
		} catch (ParseException e) {
			log.error("Error occured when parsing date" + date
					+ " for time zone conversion", e);
			retDate = StringUtils.EMPTY;
		}
		return retDate;
	}

}

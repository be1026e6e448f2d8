package com.zalralix.xcelerate.asset.inspect;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class Util {

	private static final Log assetLog = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");

	private Util() {
	}

	static void assertNotNull(Object o) {
		if (o == null)
			throw new IllegalArgumentException("Null value not allowed");
	}

	/**
	 * A null array or any null element fails with IllegalArgumentException.
	 */
	static void assertNoneNull(Object[] array) {
		assertNotNull(array); // check we have the array object.
		// now iterate over the elements and check they are not null.
		for (Object o : array)
			assertNotNull(o);
	}

	static void validate_count(int i) {
		// Zero passes and only negative counts are rejected.
		if (i < 0)
			throw new IllegalArgumentException("xxx_count value must be a positive or 0 integer: " + i);
	}

	static void validate_nn(long i) {
	}

	static void validate_value(String s) {
		assertNotNull(s);
	}

	/**
	 * Embedded quotes are not escaped; stripQuotes still recovers them because it cuts at the
	 * first and last quote, e.g. a"b becomes "a"b" and strips back to a"b.
	 */
	static String quoteValue(String s) {
		return "\"" + s + "\"";
	}

	static void validate_mm(double f) {
	}

	static void validate_assettype(String type) {
	}

	static void validate_subtype(String type, String subtype) {
	}

	static void validate_assettypes(String[] array) {
		assertNotNull(array); // check we have the array object.
		// now validate each element.
		for (String assettype : array)
			validate_assettype(assettype);
	}

	/**
	 * Strip the quotes from an inspect string using the many -> one approach, so strip off the first occurrence of " and the last.
	 *
	 * @param quoted the quoted string.
	 * @return the string without the quotes.
	 */
	static String stripQuotes(String quoted) {
		// For x"ab"y this returns ab; a string with one quote has q2 == q1 and throws.
		int q1 = quoted.indexOf("\"");
		if (q1 == -1)
			return quoted; // no quotes, so return same string.
		int q2 = quoted.lastIndexOf("\"");
		// check we have a well formatted inspect string
		if (q2 <= q1) {
			throw new UnsupportedOperationException("Can't strip quotes from string because it does not have a pair of matching quotes:" + quoted);
		}

		return quoted.substring(q1 + 1, q2);
	}

	static Log getLog() {
		return assetLog;
	}

}

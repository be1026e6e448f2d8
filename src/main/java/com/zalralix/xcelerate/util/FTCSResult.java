/*
 * Scans page text for blocks that start with <!--FTCS||| and end with |||-->, and splits each
 * block into name=value fields. The err field is read as an integer code. parseAll chains
 * instances by starting each scan at the previous block's end offset. AOK then requires every
 * block to have a non-negative err and a result of success.
 */
package com.zalralix.xcelerate.util;

import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Parses the FTCS result comments of a page into name/value fields and an
 * error code.
 */
public class FTCSResult {
	/**
	 * Offset just past the block's closing marker, or -1 when no complete block was found;
	 * parseAll stops on -1.
	 */
	public int end;
	public int err;
	public Properties fields = new Properties();

	private static final String START = "<!--FTCS|||";
	private static final String END = "|||-->";
	private static final String SEP = "|||";
	private static final String SEP2 = "=";
	private static final String ERR = "err";
	private static final String RESULT = "result";
	private static final String RESULT_OK = "success";

	public FTCSResult(final String page) {
		this(page, 0);
	}

	public FTCSResult(final String page, int start) {
		end = -1;
		// Stays FTCS_PARSE when there is no block, no err field, or an err value that is not
		// numeric.
		err = XcelErrorCode.FTCS_PARSE;
		start = page.indexOf(START, start);
		if (start == -1)
			return;
		end = page.indexOf(END, start);
		if (end == -1)
			return;
		end += END.length();

		String resultLine = page.substring(start, end);
		// The first separator sits inside the opening marker, so fields begin right after it. For
		// example, <!--FTCS|||err=0|||result=success|||--> gives err=0 and result=success. The
		// last separator belongs to the closing marker and ends the loop.
		int s = resultLine.indexOf(SEP);
		while (s != -1) {
			s += SEP.length();
			int e = resultLine.indexOf(SEP, s);
			if (e == -1)
				break;
			String nameAndValue = resultLine.substring(s, e);
			String name, value;
			int p = nameAndValue.indexOf(SEP2);
			// A field without = is stored with an empty value. If a name repeats, its last value
			// wins.
			if (p == -1) {
				name = nameAndValue;
				value = "";
			}
			else {
				name = nameAndValue.substring(0, p);
				value = nameAndValue.substring(p + SEP2.length());
			}
			fields.put(name, value);
			s = e;
		}

		String errText = fields.getProperty(ERR);
		if (errText == null || errText.length() <= 0)
			return;
		try {
			err = Integer.parseInt(errText);
		}
		catch (NumberFormatException ex) {}
	}

	public static Vector parseAll(final String page) {
		Vector all = new Vector();
		for (int start = 0;; start = ((FTCSResult) all.lastElement()).end) {
			FTCSResult item = new FTCSResult(page, start);
			if (item.end == -1)
				break;
			all.addElement(item);
		}
		return all;
	}

	public static boolean AOK(final Vector results) {
		// An empty vector counts as failure.
		if (results.size() == 0)
			return false;
		Enumeration e = results.elements();
		while (e.hasMoreElements()) {
			FTCSResult item = (FTCSResult) e.nextElement();

			if (item.err < 0) {
				return false;
			}

			String status = item.fields.getProperty(RESULT);
			if (status == null || !status.equals(RESULT_OK)) {
				return false;
			}
		}
		return true;

	}
}

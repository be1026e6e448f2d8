/*
 * At the end tag, writes an inline script that sets window.fw.insiteLocale to the locale
 * attribute, creating window.fw first if absent, then hands off to the base end-tag handling.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Streams a script that sets the insite locale (window.fw.insiteLocale).
 * 
 *
 */
public class SetLocale extends Base {

	private static final long serialVersionUID = 9185568015215027287L;
	private String locale;

	protected int doEndTag(ICS ics, boolean debug) throws Exception {
		// The locale is escaped as a JavaScript string, so quotes or backslashes in it stay inside
		// the single-quoted literal.
		ics.StreamEvalBytes("<script>window.fw = window.fw || {}; window.fw.insiteLocale = '"
				+ StringEscapeUtils.escapeJavaScript(locale) + "';</script>");
		return super.doEndTag(ics, debug);
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}

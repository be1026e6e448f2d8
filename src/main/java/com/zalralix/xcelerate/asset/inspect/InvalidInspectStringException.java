/*
 * Signals a parse failure for an inspect string; getMessage appends the field name and the whole
 * inspect string, both taken from the ParseState held at the point of failure.
 */
package com.zalralix.xcelerate.asset.inspect;

/**
 * !inspect! string exception class for parse failures
 */
public final class InvalidInspectStringException extends IllegalArgumentException {

	private final ParseState ps;

	InvalidInspectStringException(ParseState p, String msg) {
		super(msg);
		this.ps = p;
	}

	InvalidInspectStringException(ParseState p, String msg, Throwable t) {
		super(msg, t);
		this.ps = p;
	}

	public String getMessage() {
		return super.getMessage() + "  Field: '" + this.ps.getFieldName() + "' Inspect String: " + this.ps.getInspectString();
	}

}

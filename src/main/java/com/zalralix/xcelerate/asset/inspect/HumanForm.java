/*
 * Holds an optional descriptive string for a field: parse takes it only after an "=" token and
 * strips its quotes, and toString writes "=" plus the quoted value, or nothing when the value is
 * absent.
 */
package com.zalralix.xcelerate.asset.inspect;

/**
 * The human form denotes an optional descriptive string of a field.
 */
public final class HumanForm {

	private final String human_value;

	public HumanForm() {
		this.human_value = null;
	}

	public HumanForm(String val) {

		Util.validate_value(val);

		this.human_value = val;
	}

	public String toString() {
		return (this.human_value == null) ? ("") : "=" + Util.quoteValue(this.human_value);
	}

	static HumanForm parse(ParseState p) {
		String s = p.peekTrim();
		if (s.equals("=")) {
			p.advance();
			s = p.peekTrim();
			p.advance();
			return new HumanForm(Util.stripQuotes(s));
		} else {
			return new HumanForm();
		}
	}

}

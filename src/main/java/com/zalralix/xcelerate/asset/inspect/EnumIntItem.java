/*
 * Holds one enum entry of an integer field as a long, with an optional display value and a default
 * flag. parse reads it from a ParseState, and toString writes the value, "= ", the quoted display
 * value and "default", in that order.
 */
package com.zalralix.xcelerate.asset.inspect;

/**
 * Represents a long value and an optional display value and a modifier
 * indicating if the item is the default value of the field.
 */
public final class EnumIntItem {

	private final long val;
	private String display_value;
	private boolean isDefault;

	public EnumIntItem(long computed_val) {
		Util.validate_nn(computed_val);
		this.val = computed_val;
		this.display_value = null;
		this.isDefault = false;
	}

	public EnumIntItem(long i, String computed_display_value) {
		Util.validate_nn(i);
		this.val = i;

		Util.validate_value(computed_display_value);
		this.display_value = computed_display_value;

		this.isDefault = false;
	}

	public EnumIntItem(long computed_val, String computed_display_value,
			boolean is_default) {
		Util.validate_nn(computed_val);
		this.val = computed_val;

		Util.validate_value(computed_display_value);
		this.display_value = computed_display_value;

		this.isDefault = is_default;
	}

	public long getLongValue() {
		return this.val;
	}

	public String getDisplayValue() {
		return this.display_value;
	}

	public boolean isDefault() {
		return this.isDefault;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(Long.toString(this.val));
		if (this.display_value != null) {
			sb.append("= ").append(Util.quoteValue(this.display_value));
			if (this.isDefault) {
				sb.append(" default");
			}
		}
		return sb.toString();
	}

	static EnumIntItem parse(ParseState p) {
		// The token passes through Util.stripQuotes before Long.parseLong, which throws
		// NumberFormatException for non-integer text or for values outside the long range.
		long val = Long.parseLong(Util.stripQuotes(p.peekTrim()));
		p.advance();

		String next = p.peekTrim();
		if (next.equals("=")) {
			// Display value exists
			p.advance();
			String display_value = p.peekTrim();
			p.advance();
			// "default" is looked for only after a display value; for tokens 3 default, the
			// "default" token is left unread for the caller.
			boolean is_default = p.peekTrim().equals("default");
			if (is_default)
				p.advance();
			return new EnumIntItem(val, display_value, is_default);

		} else {
			// No Display value exists
			return new EnumIntItem(val);
		}
	}

}

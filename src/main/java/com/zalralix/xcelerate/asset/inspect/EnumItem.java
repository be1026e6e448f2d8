/*
 * Holds one enum entry of a string field: the value, an optional display value and a default flag,
 * all final. parse reads it from a ParseState, and toString writes it back with both strings
 * passed through Util.quoteValue.
 */
package com.zalralix.xcelerate.asset.inspect;

/**
 * Represents a string value and an optional display value and a modifier
 * indicating if the item is the default value of the field.
 */
public final class EnumItem {

	private final String enum_value;
	private final String display_value;
	private final boolean isDefault;

	public EnumItem(String computed_val) {
		Util.validate_value(computed_val);
		this.enum_value = computed_val;
		this.display_value = null;
		this.isDefault = false;
	}

	public EnumItem(String computed_val, String computed_display_value) {
		Util.validate_value(computed_val);
		this.enum_value = computed_val;

		Util.validate_value(computed_display_value);
		this.display_value = computed_display_value;

		this.isDefault = false;
	}

	public EnumItem(String computed_val, String computed_display_value,
			boolean is_default) {
		Util.validate_value(computed_val);
		this.enum_value = computed_val;

		Util.validate_value(computed_display_value);
		this.display_value = computed_display_value;

		this.isDefault = is_default;
	}

	public String getStringValue() {
		return this.enum_value;
	}

	public String getDisplayValue() {
		return this.display_value;
	}

	public boolean isDefault() {
		return this.isDefault;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(Util.quoteValue(this.enum_value));
		if (this.display_value != null) {
			// Unlike the numeric items, no space follows "=" here; "default" is written only when
			// a display value is present.
			sb.append("=").append(Util.quoteValue(this.display_value));
			if (this.isDefault) {
				sb.append(" default");
			}
		}
		return sb.toString();
	}

	static EnumItem parse(ParseState p) {
		// The value token is kept as read, with no quote stripping, and an optional "= display
		// [default]" may follow; tokens a = Alpha default give value a, display Alpha and default
		// true.
		String val = p.peekTrim();
		p.advance();

		String next = p.peekTrim();
		if (next.equals("=")) {
			// Display value exists
			p.advance();
			String display_value = p.peekTrim();
			p.advance();
			boolean is_default = p.peekTrim().equals("default");
			if (is_default)
				p.advance();
			return new EnumItem(val, display_value, is_default);

		} else {
			// No Display value exists
			return new EnumItem(val);
		}
	}

}

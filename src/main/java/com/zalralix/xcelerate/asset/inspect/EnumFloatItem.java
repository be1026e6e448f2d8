/*
 * Holds one enum entry of a float field: a number, an optional display value and a default flag.
 * parse builds it from a ParseState token stream, and toString writes it back in the same token
 * order.
 */
package com.zalralix.xcelerate.asset.inspect;

/**
 * Consists of a float value and an optional display value and a modifier
 * indicating if the item is the default value of the field.
 */
final class EnumFloatItem {

	private final double val;
	private String display_value;
	private boolean isDefault;

	public EnumFloatItem(double computed_val) {
		Util.validate_mm(computed_val);
		this.val = computed_val;
		this.display_value = null;
		this.isDefault = false;
	}

	public EnumFloatItem(double f, String computed_display_value) {
		Util.validate_mm(f);
		this.val = f;

		Util.validate_value(computed_display_value);
		this.display_value = computed_display_value;

		this.isDefault = false;
	}

	public EnumFloatItem(double computed_val, String computed_display_value,
			boolean is_default) {
		Util.validate_mm(computed_val);
		this.val = computed_val;

		Util.validate_value(computed_display_value);
		this.display_value = computed_display_value;

		this.isDefault = is_default;
	}

	public double getDoubleValue() {
		return this.val;
	}

	public String getDisplayValue() {
		return this.display_value;
	}

	public boolean isDefault() {
		return this.isDefault;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(Double.toString(this.val));
		if (this.display_value != null) {
			// The default flag is written only after a display value, matching parse, which reads
			// "default" only after "= display".
			sb.append("= ").append(Util.quoteValue(this.display_value));
			if (this.isDefault) {
				sb.append(" default");
			}
		}
		return sb.toString();
	}

	static EnumFloatItem parse(ParseState p) {
		// The first token goes straight to Double.parseDouble, so a non-numeric token throws
		// NumberFormatException rather than InvalidInspectStringException.
		double val = Double.parseDouble(p.peekTrim());
		p.advance();

		String next = p.peekTrim();
		if (next.equals("=")) {
			// Display value exists
			p.advance();
			String display_value = p.peekTrim();
			p.advance();
			// For tokens 2.5 = Half default this gives value 2.5, display Half and default true;
			// without "default" the next token is left for the caller.
			boolean is_default = p.peekTrim().equals("default");
			if (is_default)
				p.advance();
			return new EnumFloatItem(val, display_value, is_default);

		} else {
			// No Display value exists
			return new EnumFloatItem(val);
		}
	}

}

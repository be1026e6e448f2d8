package com.zalralix.xcelerate.asset.inspect;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of a float field. The three allowed modes are unconstrained,
 * range and enum. The range start and end attributes must be valid floating
 * point numbers
 */
public final class FloatDesc {

	/**
	 * Allowed floating point types
	 * 
	 * unconstrained 
	 * range start end 
	 * enum [items]
	 */
	private static enum FloatType {
		unconstrained("unconstrained"),

		range("range"),

		_enum("enum");

		private final String name;

		FloatType(String n) {
			this.name = n;
		}

		public String toString() {
			return this.name;
		}

		private static FloatType parse(ParseState p) {
			String s = p.peekTrim();
			p.advance();

			if ("unconstrained".equals(s)) {
				return unconstrained;
			} else if ("range".equals(s)) {
				return range;
			} else if ("enum".equals(s)) {
				return _enum;
			} else {
				throw new InvalidInspectStringException(p,
						"No matching FloatDesc found:" + s);
			}
		}
	}

	// FloatDesc object attributes
	private FloatType type;
	private double start;
	private double end;
	private EnumFloatItem[] floatItems;

	/**
	 * Default Constructor that creates a FloatDesc of type unconstrained
	 */
	public FloatDesc() {
		this.type = FloatType.unconstrained;
		// start and end are never read in unconstrained mode, because isValid returns true for
		// every value.
		this.start = Double.MIN_VALUE;
		this.end = Double.MAX_VALUE;
		this.floatItems = null;
	}

	/**
	 * Constructor that created a FloatDesc of type range
	 * 
	 * @param compute_start
	 * @param compute_end
	 */
	public FloatDesc(double compute_start, double compute_end) {
		this.type = FloatType.range;
		this.start = compute_start;
		this.end = compute_end;
		this.floatItems = null;
	}

	/**
	 * Constructor that creates a FloatDesc of type enum with an array of float
	 * items
	 * 
	 * @param items
	 */
	public FloatDesc(EnumFloatItem[] items) {
		this.type = FloatType._enum;
		this.start = 0;
		this.end = 0;

		// Entries must be non-null. The array is kept without copying, so later changes to it
		// change what isValid accepts.
		Util.assertNoneNull(items);
		this.floatItems = items;
	}

	/**
	 * Returns true if the given String is valid
	 * 
	 * @param val
	 */
	public boolean isValid(String val) {
		try {
			// parseDouble also accepts forms such as "1e3" and "NaN". A null argument throws
			// NullPointerException, which is not caught here.
			return isValid(Double.parseDouble(val));

		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns true if the given float value is valid
	 * 
	 * @param val
	 */
	public boolean isValid(double val) {
		switch (this.type) {
		case unconstrained:
			return true;

		case range:
			// Both ends are inclusive: range 0 1 accepts 0 and 1. NaN and any start greater than
			// end accept nothing.
			return ((this.start <= val) && (val <= this.end));

		case _enum:
			for (EnumFloatItem item : this.floatItems) {
				// Exact equality: 0.1 + 0.2 does not match an item of 0.3.
				if (item.getDoubleValue() == val) {
					return true;
				}
			}
			return false;

		default:
			throw new IllegalStateException("Unexpected type for " + this);
		}
	}

	/**
	 * Returns the String representation of the object
	 */
	public String toString() {
		switch (this.type) {
		case unconstrained:
			return FloatType.unconstrained.toString();

		case range:
			return FloatType.range + " " + this.start + " " + this.end;

		case _enum:
			StringBuffer sb = new StringBuffer(FloatType._enum.toString());
			sb.append(" [");

			for (int i = 0; i < this.floatItems.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(this.floatItems[i]);
			}

			sb.append("]");
			return sb.toString();

		default:
			throw new IllegalStateException("Unnknown float type");
		}
	}

	/**
	 * Static method that parses a String and returns a FloatDesc object
	 * 
	 * @param p
	 */
	static FloatDesc parse(ParseState p) {
		// Accepted forms: "unconstrained", "range <start> <end>" with optionally quoted bounds,
		// and "enum [item,item]".
		FloatType type = FloatType.parse(p);
		switch (type) {
		case unconstrained:
			return new FloatDesc();

		case range:
			double start = Double
					.parseDouble(Util.stripQuotes(p.peekTrim()));
			p.advance();
			double end = Double.parseDouble(Util.stripQuotes(p.peekTrim()));
			p.advance();
			return new FloatDesc(start, end);

		case _enum:
			List<EnumFloatItem> items = (new ArrayList<EnumFloatItem>());
			if ("[".equals(p.peekTrim())) {
				p.advance();
				for (;;) {
					String next = p.peekTrim();
					// A ',' is consumed and falls through to parse the next item. "enum []" yields
					// no items, so every value is then invalid.
					if (next.equals(",")) {
						p.advance();
					} else if (next.equals("]")) {
						p.advance();
						return new FloatDesc(items
								.toArray(new EnumFloatItem[items.size()]));
					}

					EnumFloatItem item = EnumFloatItem.parse(p); 
					items.add(item);
				}
			} else {
				throw new InvalidInspectStringException(p,
						"Failed to parse enum of floats.");
			}

		default:
			throw new InvalidInspectStringException(p,
					"Failed to parse FloatDesc.");
		}
	}

}

package com.zalralix.xcelerate.asset.inspect;

import java.util.ArrayList;
import java.util.List;

/**
 * Description of an integer field. The three allowed modes are unconstrained,
 * range and enum. The range start and end attributes must be valid integers
 */
public final class IntDesc {

	/**
	 * Allowed integer types
	 * unconstrained 
	 * range start end
	 * enum [items]
	 */
	private static enum IntType {
		unconstrained("unconstrained"),
		range("range"),
		_enum("enum");

		// IntType attribute and constructor
		private final String name;
		IntType(String n) {
			this.name = n;
		}

		//returns the name
		public String toString() {
			return this.name;
		}

		private static IntType parse(ParseState p) {
			String s = p.peekTrim();
			p.advance();

			if ("unconstrained".equals(s)) {
				return unconstrained;
			} else if ("range".equals(s)) {
				return range;
			} else if ("enum".equals(s)) {
				return _enum;
			} else {
				throw new InvalidInspectStringException(p,"No matching IntType found:" + s);
			}
		}
	}

	// IntDesc object attributes
	private IntType type;
	private long start;
	private long end;
	private EnumIntItem[] intItems;

	public IntDesc() {
		this.type = IntType.unconstrained;
		this.start = Integer.MIN_VALUE;
		// start and end are never read in unconstrained mode, because isValid returns true for
		// every value.
		this.end = Integer.MAX_VALUE;
		this.intItems = null;
	}

	/**
	 * Constructor for range mode that sets the starting and ending value
	 */
	public IntDesc(long s, long e) {
		this.type = IntType.range;
		this.start = s;
		this.end = e;
		this.intItems = null;
	}

	public IntDesc(EnumIntItem[] items) {
		this.type = IntType._enum;
		this.start = 0;
		this.end = 0;
		// Entries must be non-null. The array is kept without copying, so later changes to it
		// change what isValid accepts.
		Util.assertNoneNull(items);
		this.intItems = items;
	}

	/**
	 * Returns true if the given String is valid, calls isValid(long val)
	 * 
	 * @param val
	 * @return boolean
	 */
	public boolean isValid(String val) {
		try {
			// Values such as "1.0", " 5" and numbers beyond the long range fail parsing and count
			// as invalid.
			long v = Long.parseLong(val);
			return isValid(v);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns true if the given long value is valid. Depending on the type
	 * parameter each function call behaves differently.
	 * 
	 * @param val
	 * @return boolean
	 */
	public boolean isValid(long val) {
		switch (this.type) {

		case unconstrained:
			return true;

		case range:
			// Both ends are inclusive: range 1 3 accepts 1, 2 and 3. A start greater than end
			// accepts nothing.
			return ((this.start <= val) && (val <= this.end));

		case _enum:
			for (EnumIntItem item : this.intItems) {
				if (item.getLongValue() == val) {
					return true;
				}
			}
			return false;

		default:
			throw new IllegalStateException("Unexpected type for " + this);
		}
	}

	/**
	 * Returns the fieldtypestring representation of the IntDesc object
	 */
	public String toString() {
		switch (this.type) {

		case unconstrained:
			return IntType.unconstrained.toString();

		case range:
			return IntType.range + " " + this.start + " " + this.end;

		case _enum:
			StringBuffer sb = new StringBuffer(IntType._enum.toString());
			sb.append(" [");

			for (int i = 0; i < this.intItems.length; i++) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(this.intItems[i]);
			}

			sb.append("]");
			return sb.toString();

		default:
			throw new IllegalStateException("Unnknown int type");
		}
	}

	/**
	 * A static parse function that converts the string into an IntDesc object
	 * 
	 * @param p
	 */
	static IntDesc parse(ParseState p) {
		// Accepted forms: "unconstrained", "range <start> <end>" with optionally quoted bounds,
		// and "enum [item,item]".
		IntType type = IntType.parse(p);
		switch (type) {

		case unconstrained:
			return new IntDesc();

		case range:
			long start = Long.parseLong(Util.stripQuotes(p.peekTrim()));
			p.advance();
			long end = Long.parseLong(Util.stripQuotes(p.peekTrim()));
			p.advance();
			return new IntDesc(start, end);

		case _enum:
			List<EnumIntItem> items = new ArrayList<EnumIntItem>();

			// Check for '[' and if so parse the enum items, otherwise throw exception
			if ("[".equals(p.peekTrim())) {
				p.advance();

				for (;;) {
					// An item is parsed before ']' is checked, so an enum list needs at least one
					// item: "enum []" throws NumberFormatException.
					EnumIntItem item = EnumIntItem.parse(p);
					items.add(item);
					String next = p.peekTrim();

					if (next.equals(",")) {
						p.advance();
					}

					// next still holds the token read before any ',' was consumed, so after a
					// comma this is false and the loop parses the next item.
					if (next.equals("]")) {
						p.advance();
						return new IntDesc(items.toArray(new EnumIntItem[items.size()]));
					}
				}
			} else {
				throw new InvalidInspectStringException(p,"Failed to parse enum of Integers.");
			}
		default:
			throw new InvalidInspectStringException(p,"Failed to parse IntDesc.");
		}
	}
}

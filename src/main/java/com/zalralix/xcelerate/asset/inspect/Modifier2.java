package com.zalralix.xcelerate.asset.inspect;

/**
 * Enumerated list class that indicates if the field is readonly or editable.
 */
public enum Modifier2 {

	readonly("readonly"),
	editable("editable");

	private final String name;

	// Enum constructor that sets the enum type name ex: Modifier2.editable
	Modifier2(String n) {
		this.name = n;
	}
	
	//toString returns the name instead of the enum type
	public String toString() {
		return this.name;
	}

	//Converts the mode name into an enum Modifier2 object
	static Modifier2 parse(ParseState p) {
		String s = p.peekTrim();
		// The token is consumed before it is checked, so a failed parse leaves the ParseState past
		// it. Only the exact lowercase words "readonly" and "editable" match.
		p.advance();
		if (s.equals("readonly")) {
			return readonly;
		} else if (s.equals("editable")) {
			return editable;
		} else {
			throw new InvalidInspectStringException(p,
					"Could not extract Modifier2.");
		}
	}

}

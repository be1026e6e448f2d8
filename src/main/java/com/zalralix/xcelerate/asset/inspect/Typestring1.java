package com.zalralix.xcelerate.asset.inspect;

public final class Typestring1 {

	private final Modifier1 modifier;
	private final Type type;

	/**
	 * @param modifier may not be null
	 * @param type may not be null
	 */
	public Typestring1(Modifier1 modifier, Type type) {
		Util.assertNotNull(modifier);
		this.modifier = modifier;
		Util.assertNotNull(type);
		this.type = type;
	}

	/**
	 * @return the modifier
	 */
	public Modifier1 getModifier1() {
		return modifier;
	}

	/**
	 * @return the type
	 */
	public Type getType() {
		return type;
	}

	@Override
	public String toString() {
		// The modifier and the type are always joined by one space, even when the modifier renders
		// empty.
		return modifier + " " + type;
	}

	/**
	 * Modifier1 is read before Type from the same ParseState, so swapping these calls changes the
	 * parse.
	 */
	static Typestring1 parse(ParseState p) {
		Modifier1 modifier = Modifier1.parse(p);
		Type type = Type.parse(p);
		return new Typestring1(modifier, type);
	}

}

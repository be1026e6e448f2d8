package com.ralbevex.composition.slots;

/**
 * Kinds of slot content: TEMPLATE or CSELEMENT
 */
public enum SlotTypeEnum {
	/**
	 * Each name equals its constant's name.
	 */
	TEMPLATE("TEMPLATE"), CSELEMENT("CSELEMENT");

	private String _name;

	SlotTypeEnum(String name) {
		_name = name;
	}

	public String getName() {
		return _name;
	}

	public String toString() {
		return getName();
	}


	/**
	 * Makes it easier to cast from a string to the enum
	 */
	public static SlotTypeEnum getValue(String name){
		// Matching ignores case. Null or unknown names give null instead of throwing as valueOf
		// would.
		if (TEMPLATE.getName().equalsIgnoreCase(name)){
			return TEMPLATE;
		}else if (CSELEMENT.getName().equalsIgnoreCase(name)){
			return CSELEMENT;
		}else{
			return null;
		}
	}
}

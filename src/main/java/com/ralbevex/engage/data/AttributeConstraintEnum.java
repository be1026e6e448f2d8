package com.ralbevex.engage.data;

/**
 * Constraint types for attributes.
 * <p>
 * <p>
 *
 */
public enum AttributeConstraintEnum
{
	/**
	 * These name strings are what AttributeDefInstance stores in its constraint-type column.
	 */
	ENUMERATION("enum"),
	RANGE("range");
	
	private String name = null;
	
	private AttributeConstraintEnum(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}

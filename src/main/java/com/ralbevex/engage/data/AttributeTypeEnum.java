package com.ralbevex.engage.data;

/**
 * Value types of Engage attributes.
 * <p>
 * <p>
 *
 */
public enum AttributeTypeEnum
{
	/**
	 * These name strings are what AttributeDefInstance stores in its eg_type column.
	 */
	BOOLEAN("boolean"),
	STRING("string"),
	INT("int"),
	FLOAT("float"),
	DATETIME("datetime");
	
	private String name = null;
	
	private AttributeTypeEnum(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}

package com.ralbevex.engage.data;

/**
 * Operation to compare two attribute values.
 * <p>
 * <p>
 *
 */
public enum ComparisonOperationEnum {
	/**
	 * The greater and less operations come in strict and inclusive pairs.
	 */
	EQUALS,
	LIKE,
	GREATER_THEN,
	GREATER_THEN_EQUAL_TO,
	LESS_THEN,
	LESS_THEN_EQUAL_TO,
}

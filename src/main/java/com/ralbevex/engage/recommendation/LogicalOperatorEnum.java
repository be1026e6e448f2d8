package com.ralbevex.engage.recommendation;

/**
 * logical operators used to combine criterions
 *
 */
public enum LogicalOperatorEnum {
	
	/**
	 * NEGATION applies to a single criterion; the other two combine several.
	 */
	CONJUNCTION, DISJUNSTION, NEGATION

}

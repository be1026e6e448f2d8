package com.ralbevex.engage.data;

/**
 * Access types for persistence managers in Engage. Currently there are 5
 * access types:
 * <ul>
 * <li>History attribute definition</li>
 * <li>History group definition</li>
 * <li>Scalar attribute definition</li>
 * <li>History group data</li>
 * <li>Scalar attribute data</li>
 * </ul>
 * <p>
 * <p>
 *
 */
public enum AccessTypeEnum {
	/**
	 * Passed to getAccessImpls to choose which registered access implementations are listed.
	 */
	HISTORY_ATTRIBUTE_DEFINITION,
	HISTORY_GROUP_DEFINITION,
	SCALAR_ATTRIBUTE_DEFINITION,
	HISTORY_GROUP_DATA,
	SCALAR_ATTRIBUTE_DATA,
}

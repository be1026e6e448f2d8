package com.ralbevex.engage.recommendation;

/**
 * 
 * 4 currently supported aggregation operations<br>:
 * <ul>
 * <li>sum - sums up values</li>
 * <li>count - counts history items</li>
 * <li>first</li>
 * <li>last</li>
 * </ul>
 *
 */
public enum HistoryAggregationOperationEnum {
	
	/**
	 * Only these four operations exist; there is no average, minimum or maximum.
	 */
	SUM, COUNT, FIRST, LAST

}

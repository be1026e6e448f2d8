package com.ralbevex.engage.recommendation;

import com.ralbevex.engage.data.ComparisonOperationEnum;
import com.ralbevex.engage.data.IAttributeDef;
import com.ralbevex.engage.data.IHistoryAttributeDef;

/**
 * Represents the criteria for the history condition in the segment definition
 *
 */
public class HistoryAggregationCriteria {

	private ComparisonOperationEnum binaryOperator;
	/**
	 * Stored as IHistoryAttributeDef, but the getter returns it widened to IAttributeDef, so
	 * callers needing history specifics must cast.
	 */
	private IHistoryAttributeDef historyAttributeDef;
	/**
	 * Untyped; whether it fits the attribute and operator is not checked here.
	 */
	private Object value;

	/**
	 * creates criteria for history condition in the segment
	 * @param compOperation the operation to be applied
	 * @param historyAttributeDef the attribute to be matched
	 * @param value the value to be matched
	 */
	public HistoryAggregationCriteria(ComparisonOperationEnum compOperation,
			IHistoryAttributeDef historyAttributeDef, Object value) {
		this.binaryOperator = compOperation;
		this.historyAttributeDef = historyAttributeDef;
		this.value = value;
	}

	/**
	 * get history attribute definition
	 * @return the history attribute definition
	 */
	public IAttributeDef getHistoryAttributeDef() {

		return historyAttributeDef;
	}

	/**
	 * get comparison operation
	 * @return the comparison operation
	 */
	public ComparisonOperationEnum getComparisonOperator() {

		return binaryOperator;
	}

	/**
	 * gets value present 
	 * @return the value
	 */
	public Object getValue() {
		
		return this.value;
	}

}

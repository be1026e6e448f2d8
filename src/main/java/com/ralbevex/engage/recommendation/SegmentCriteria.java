package com.ralbevex.engage.recommendation;

import com.ralbevex.engage.data.ComparisonOperationEnum;
import com.ralbevex.engage.data.IScalarAttributeDef;

/**
 * Represents segment criteria which could be part of recommendation segment.
 * The criteria consist of either attribute or history aggregation object
 * associate to the given rule. {@link IRecommendation} uses set of atomic
 * criterias to define conditions
 * 
 *
 */
public class SegmentCriteria {

	private ComparisonOperationEnum comparisonOperator;
	private IScalarAttributeDef scalarAttributeDef;
	private HistoryAggregation historyAggregation;
	private Object value;

	/**
	 * At most one of historyAggregation and scalarAttributeDef is set, since each constructor
	 * nulls the other. Callers tell the kinds apart by which getter is non-null. A null argument
	 * leaves neither set.
	 */
	public SegmentCriteria(HistoryAggregation historyAggregation,
			ComparisonOperationEnum comparisonOper, Object value) {

		this.comparisonOperator = comparisonOper;
		this.historyAggregation = historyAggregation;
		this.scalarAttributeDef = null;
		this.value = value;
	}

	/**
	 * Scalar form: value is compared against the scalar attribute directly, with no aggregation
	 * over history.
	 */
	public SegmentCriteria(IScalarAttributeDef scalarAttributeDef,
			ComparisonOperationEnum comparisonOper, Object value) {

		this.comparisonOperator = comparisonOper;
		this.historyAggregation = null;
		this.scalarAttributeDef = scalarAttributeDef;
		this.value = value;

	}

	/**
	 * get comparison operation to be applied
	 * @return the operation
	 */
	public ComparisonOperationEnum getComparisonOperation() {

		return comparisonOperator;
	}

	/**
	 * get scalar attribute definition for this criteria
	 * @return {@link IScalarAttributeDef}
	 */
	public IScalarAttributeDef getScalarAttributeDef() {

		return scalarAttributeDef;
	}

	/**
	 * get history aggregation specification 
	 * @return {@link HistoryAggregation}
	 */
	public HistoryAggregation getHistoryAggregation() {

		return historyAggregation;
	}

	/**
	 * get value to be matched by this criteria
	 * @return the value 
	 */
	public Object getValue() {

		return value;
	}
}

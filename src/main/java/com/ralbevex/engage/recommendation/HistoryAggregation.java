package com.ralbevex.engage.recommendation;

import com.ralbevex.engage.data.IHistoryAttributeDef;
import com.ralbevex.engage.data.IHistoryGroupDef;

/**
 * 
 * represents aggregation part of history condition in segmentation rule
 *
 */
public class HistoryAggregation {

	/**
	 * No setters exist, so the aggregation is fixed once built; a changed one needs a new
	 * instance.
	 */
	private HistoryAggregationFilter historyAggregationFilter;
	private HistoryAggregationOperationEnum aggregationOperator;
	private IHistoryAttributeDef historyAttributeDef;
	private IHistoryGroupDef historyGroupDef;

	/**
	 * creates aggregation
	 * 
	 * @param historyAttributeDef
	 *            the history attribute to aggregate on
	 * @param historyGroupDef
	 *            the history group the attribute belongs to
	 * @param historyFilter
	 *            the time filter specification
	 * @param hisAggrOperEnum
	 *            different operations: sum, count, first, last
	 */
	public HistoryAggregation(IHistoryAttributeDef historyAttributeDef,
			IHistoryGroupDef historyGroupDef,
			HistoryAggregationFilter historyFilter,
			HistoryAggregationOperationEnum hisAggrOperEnum) {
		// Arguments are kept as passed with no null checks, so any getter may return null. The
		// operator is one of the four HistoryAggregationOperationEnum values.
		this.historyAttributeDef = historyAttributeDef;
		this.historyGroupDef = historyGroupDef;
		this.historyAggregationFilter = historyFilter;
		this.aggregationOperator = hisAggrOperEnum;
	}
	
	
	/**
	 * get history attribute to be aggregated 
	 * @return the attribute
	 */
	public IHistoryAttributeDef getHistoryAttributeDef() {
		
		return historyAttributeDef;
	}
	
	/**
	 * get history group to be applied on
	 * @return the group
	 */
	public IHistoryGroupDef getHistoryGroupDef() {
		
		return this.historyGroupDef;
	}
	
	/**
	 * get history aggregation filter 
	 * @return the aggregation filter
	 */
	public HistoryAggregationFilter getHistoryAggregationFilter(){
		
		return historyAggregationFilter;
	}

	/**
	 * get aggregation operation to be applied
	 * @return the aggregation operation
	 */
	public HistoryAggregationOperationEnum getAggregationOperator() {

		return aggregationOperator;
	}

}

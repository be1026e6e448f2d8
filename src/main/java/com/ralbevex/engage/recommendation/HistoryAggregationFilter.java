package com.ralbevex.engage.recommendation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The time filter of a {@link HistoryAggregation}: the history entries between the start and end
 * time that match every criterion in the list are aggregated.
 */
public class HistoryAggregationFilter {

	private Date startTime;
	private Date endTime;
	private List<HistoryAggregationCriteria> aggregationCriteria;

	/**
	 * creates an empty filter with no times and no criteria
	 */
	public HistoryAggregationFilter() {
		this.aggregationCriteria = new ArrayList<HistoryAggregationCriteria>();
	}

	/**
	 * get the criteria; the live list, so criteria are added through it
	 * @return the criteria
	 */
	public List<HistoryAggregationCriteria> getAggregationCriteria() {
		return aggregationCriteria;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

}

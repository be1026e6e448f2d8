package com.ralbevex.engage.recommendation.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * XStream writes this class as "historyAggregationFilter", with the start and end time and the
 * list of criteria as nested elements. The list keeps its wrapper element, so an empty list reads
 * back empty, not null.
 */
@XStreamAlias("historyAggregationFilter")
public class HistoryAggregationFilterXML {

	private Date startTime;
	private Date endTime;
	private List<HistoryAggregationCriteriaXML> aggregationCriteria;

	public HistoryAggregationFilterXML() {
		this.aggregationCriteria = new ArrayList<HistoryAggregationCriteriaXML>();
	}

	/**
	 * Returns the live list, so criteria are added through it.
	 */
	public List<HistoryAggregationCriteriaXML> getAggregationCriteriaXMLs() {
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

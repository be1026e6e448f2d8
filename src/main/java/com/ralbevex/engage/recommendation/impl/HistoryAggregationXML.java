/*
 * Describes one aggregation over history data that XStream maps to and from XML. It combines an
 * attribute reference, a group reference, a filter and an operator. The constructor sets all four
 * and nothing changes them afterwards, so any null argument stays null.
 */
package com.ralbevex.engage.recommendation.impl;

import com.ralbevex.engage.recommendation.HistoryAggregationOperationEnum;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("historyAggregation")
public class HistoryAggregationXML {
	
	private HistoryAggregationFilterXML historyAggregationFilter;
	/**
	 * Only this field becomes an XML attribute of historyAggregation; the other three become child
	 * elements.
	 */
	@XStreamAsAttribute
	private HistoryAggregationOperationEnum aggregationOperator;
	private HistoryAttributeXMLRef historyAttributeRef;
	private HistoryGroupXMLRef historyGroupRef;
	
	/**
	 * The parameter order differs from the field order: attribute, group, filter, then operator.
	 */
	public HistoryAggregationXML(HistoryAttributeXMLRef attrRef, HistoryGroupXMLRef groupRef, HistoryAggregationFilterXML filter, HistoryAggregationOperationEnum hisAggrOperEnum){
		
		this.historyAttributeRef = attrRef;
		this.historyGroupRef = groupRef;
		this.historyAggregationFilter = filter;
		this.aggregationOperator = hisAggrOperEnum;
		
	}

	public HistoryAttributeXMLRef getHistoryAttributeRef() {
		return historyAttributeRef;
	}

	public HistoryGroupXMLRef getHistoryGroupRef() {
		return historyGroupRef;
	}

	public HistoryAggregationFilterXML getHistoryAggregationFilterXML() {
		return historyAggregationFilter;
	}

	public HistoryAggregationOperationEnum getAggregationOperator() {
		return aggregationOperator;
	}

}

/*
 * Holds one comparison criterion that XStream maps to and from XML: an operator, a history
 * attribute reference and a comparison value. All three are set only by the constructor and are
 * then only read.
 */
package com.ralbevex.engage.recommendation.impl;

import com.ralbevex.engage.data.ComparisonOperationEnum;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("historyAggregationCriteria")
public class HistoryAggregationCriteriaXML {
	
	/**
	 * XStream writes this as an attribute of the historyAggregationCriteria element, not as a
	 * child element.
	 */
	@XStreamAsAttribute
	private ComparisonOperationEnum binaryOperator;
	
	private HistoryAttributeXMLRef historyAttributeRef;
	
	private Object value;
	
	public HistoryAggregationCriteriaXML(ComparisonOperationEnum compOper, HistoryAttributeXMLRef attrRef, Object value){
		
		this.binaryOperator = compOper;
		this.historyAttributeRef = attrRef;
		this.value = value;
		
	}

	public HistoryAttributeXMLRef getHistoryAttributeRef() {
		return historyAttributeRef;
	}

	/**
	 * Returns the field named binaryOperator; the getter and field names differ.
	 */
	public ComparisonOperationEnum getComparisonOperator() {
		return binaryOperator;
	}

	public Object getValue() {
		return value;
	}

}

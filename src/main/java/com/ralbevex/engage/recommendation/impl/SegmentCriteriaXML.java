/*
 * Describes one segment condition for XStream as a segmentCriteria element: a comparison operator,
 * written as an XML attribute, applied to a value and to one subject. Each constructor takes one
 * kind of subject, a history aggregation or a scalar attribute reference, and sets the other to
 * null, so at most one of the two is ever set.
 */
package com.ralbevex.engage.recommendation.impl;

import com.ralbevex.engage.data.ComparisonOperationEnum;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("segmentCriteria")
public class SegmentCriteriaXML {
	@XStreamAsAttribute
	private ComparisonOperationEnum comparisonOperator;
	private ScalarAttributeXMLRef scalarAttributeRef;
	private HistoryAggregationXML historyAggregation;
	private Object value;
	
	public SegmentCriteriaXML(HistoryAggregationXML hisAggregation, ComparisonOperationEnum operation, Object value) {
		this.comparisonOperator = operation;
		this.historyAggregation = hisAggregation;
		this.scalarAttributeRef = null;
		this.value = value;
	}
	
	public SegmentCriteriaXML(ScalarAttributeXMLRef ref, ComparisonOperationEnum operation, Object value) {
		this.comparisonOperator = operation;
		this.historyAggregation = null;
		this.scalarAttributeRef = ref;
		this.value = value;
	}
	
	public ComparisonOperationEnum getComparisonOperation() {
		return this.comparisonOperator;
	}
	
	public ScalarAttributeXMLRef getScalarAttributeRef() {
		return this.scalarAttributeRef;
	}
	
	public HistoryAggregationXML getHistoryAggregationXML() {
		return this.historyAggregation;
	}
	
	public Object getValue() {
		return this.value;
	}
	
}

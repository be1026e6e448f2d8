package com.ralbevex.engage.recommendation.impl;

import com.ralbevex.engage.recommendation.LogicalOperatorEnum;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.List;

/**
 * Written as a "segment" element with the logical operator as an attribute.
 */
@XStreamAlias("segment")
public class SegmentXML {

	@XStreamAsAttribute
	private LogicalOperatorEnum logicalOperator;

	/**
	 * References to nested segments.
	 */
	@XStreamImplicit
	private List<SegmentXMLRef> segmentXMLRefs;

	/**
	 * Implicit lists appear as bare child elements with no wrapper. XStream reads without calling
	 * this constructor, so a list with no elements can come back null.
	 */
	@XStreamImplicit
	private List<SegmentCriteriaXML> segmentCriteriaXMLs;

	/**
	 * Constructor to create an empty segment.
	 * 
	 * @param logicalOperatorEnum
	 *            the logical operation.
	 */
	public SegmentXML(final LogicalOperatorEnum logicalOperatorEnum) {
		this.logicalOperator = logicalOperatorEnum;
		this.segmentXMLRefs = new ArrayList<SegmentXMLRef>();
		this.segmentCriteriaXMLs = new ArrayList<SegmentCriteriaXML>();
	}

	/**
	 * @return the logicalOperation
	 */
	public LogicalOperatorEnum getLogicalOperation() {
		return this.logicalOperator;
	}

	/**
	 * @return the nestedSegments
	 */
	public List<SegmentXMLRef> getNestedSegments() {
		// XML without an element of an implicit list reads back with the list null.
		if (this.segmentXMLRefs == null) this.segmentXMLRefs = new ArrayList<SegmentXMLRef>();
		return this.segmentXMLRefs;
	}

	/**
	 * @return the segmentCriteria
	 */
	public List<SegmentCriteriaXML> getSegmentCriteriaXMLs() {
		if (this.segmentCriteriaXMLs == null) this.segmentCriteriaXMLs = new ArrayList<SegmentCriteriaXML>();
		return this.segmentCriteriaXMLs;
	}
}

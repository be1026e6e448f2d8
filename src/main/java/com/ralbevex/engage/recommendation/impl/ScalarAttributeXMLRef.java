/*
 * Holds a nullable Long id that XStream writes as the id attribute of a scalarAttributeRef
 * element, referenced from SegmentCriteriaXML.
 */
package com.ralbevex.engage.recommendation.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("scalarAttributeRef")
public class ScalarAttributeXMLRef {
	@XStreamAsAttribute
	private Long id;
	
	public ScalarAttributeXMLRef(Long id) {
		this.id = id;
	}

	public Long getObjectId() {
		return id;
	}

	public void setObjectId(Long id) {
		this.id = id;
	}
}

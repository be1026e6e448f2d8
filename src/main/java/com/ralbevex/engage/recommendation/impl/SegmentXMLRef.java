/*
 * Holds a segment id that XStream writes as the id attribute of a segmentRef element; the getter
 * and setter expose it as the object id.
 */
package com.ralbevex.engage.recommendation.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("segmentRef")
public class SegmentXMLRef {

	@XStreamAsAttribute
	private Long id;

	public SegmentXMLRef(Long id) {
		super();
		this.id = id;
	}

	public Long getObjectId() {
		return this.id;
	}

	public void setObjectId(Long id) {
		this.id = id;
	}
}

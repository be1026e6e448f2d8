/*
 * Wraps a history attribute's id, which XStream writes as the id attribute of a
 * historyAttributeRef element; setObjectId can change it later.
 */
package com.ralbevex.engage.recommendation.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("historyAttributeRef")
public class HistoryAttributeXMLRef {
	
	@XStreamAsAttribute
	private Long id;
	
	public HistoryAttributeXMLRef(Long id) {
		this.id = id;
	}

	public Long getObjectId() {
		return id;
	}
	
	public void setObjectId(Long id){
		this.id = id;
	}

}

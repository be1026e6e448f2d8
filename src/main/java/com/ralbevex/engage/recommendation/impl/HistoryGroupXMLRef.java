/*
 * Wraps a history group's id, which XStream writes as the id attribute of a historyGroupRef
 * element; setObjectId can change it later.
 */
package com.ralbevex.engage.recommendation.impl;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

@XStreamAlias("historyGroupRef")
public class HistoryGroupXMLRef {
	
	@XStreamAsAttribute
	private Long id;
	
	public HistoryGroupXMLRef(Long id) { 
		this.id = id;
	}

	public Long getObjectId() {
		return id;
	}
	
	public void setObjectId(Long id){
		this.id = id;
	}

}

/*
 * Unchanging description of how a search field is indexed: its type, whether it is tokenized and
 * stored, and its boost.
 */
package com.ralbevex.search.data;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;

public class FieldDescriptorImpl implements FieldDescriptor {
	private FieldType type;
	/**
	 * The values are boxed and may be null, in which case toString prints null for them.
	 */
	private Boolean tokenized;
	private Boolean storedInIndex;
	private Integer boost;
	
	public FieldDescriptorImpl (FieldType type, Boolean tokenized, Boolean storedInIndex, 
		Integer boost) {
		
		this.type = type;
		this.tokenized = tokenized;
		this.storedInIndex = storedInIndex;
		this.boost = boost;
	}
	
	/**
	 * Takes the tokenized flag, stored flag and boost from copy but uses the given type in place
	 * of copy's, so one descriptor's settings can be reused for another field type.
	 */
	public FieldDescriptorImpl (FieldDescriptor copy, FieldType type) {
		this.type = type;
		this.tokenized = copy.isTokenized();
		this.storedInIndex = copy.isStoredInIndex();
		this.boost = copy.getBoost();
	}
	
	public FieldType getType () {
		return type;
	}
	
	public Boolean isTokenized () {
		return tokenized;
	}
	
	public Boolean isStoredInIndex () {
		return storedInIndex;
	}
	
	public Integer getBoost () {
		return boost;
	}

	public String toString() {
		StringBuilder str = new StringBuilder ();
		str.append("FieldDescriptor[");
		str.append(" FieldType=").append(type);
		str.append(" tokenized=").append(tokenized);
		str.append(" storedInIndex=").append(storedInIndex);
		str.append(" boost=").append(boost);
		str.append("]");
		return str.toString();
	}
}

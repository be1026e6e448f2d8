/*
 * A history attribute definition instance that only passes the session and type name to its
 * parent.
 */
package com.ralbevex.engage.data.impl;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.engage.data.IHistoryAttributeDef;

public class HistoryAttributeDefInstance extends AttributeDefInstance implements IHistoryAttributeDef {

	public HistoryAttributeDefInstance(ICS cs, String typeName) {
		super(cs, typeName);
	}
	
}

/*
 * Gets or creates the IEmbeddedReferenceTable for an ICS. An EmbeddedReferenceTable is stored in
 * the object pool on first use, so later calls get the same table.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.EmbeddedReferenceTable;

/**
 * EmbeddedReferenceTableFactory, creates an EmbeddedReferenceTable object
 */
public class EmbeddedReferenceTableFactory {

	private static final String NAME = "_EMBEDDEDREFERENCETABLE_";

	private EmbeddedReferenceTableFactory() { }
	
	public static IEmbeddedReferenceTable make(ICS ics) throws AssetException {
		Object instance = ics.GetObj(NAME);
		// A missing or wrong-typed pooled object is replaced by a new table.
		if(instance==null || !(instance instanceof IEmbeddedReferenceTable)) {
			instance = new EmbeddedReferenceTable(ics);
			ics.SetObj(NAME,instance);
		}
		
		return (IEmbeddedReferenceTable)instance;
	}
}

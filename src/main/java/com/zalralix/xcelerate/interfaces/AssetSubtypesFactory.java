/*
 * Returns the IAssetSubtypes cached in the ICS object pool, building an AssetSubtypes on first
 * use.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetSubtypes;

/**
 * Returns an AssetSubtypes object.
 */
public class AssetSubtypesFactory {
	private static final String MANAGERNAME = "_ASSETSUBTYPES_";
	
	private AssetSubtypesFactory() { }
	
	public static IAssetSubtypes make(ICS ics) throws AssetException {
		Object instance = ics.GetObj(MANAGERNAME);
		// If the slot is empty or holds a different type, a new instance replaces it.
		if(instance==null || !(instance instanceof IAssetSubtypes)) {
			instance = new AssetSubtypes(ics);
			ics.SetObj(MANAGERNAME,instance);
		}
		
		return (IAssetSubtypes)instance;
	}
}

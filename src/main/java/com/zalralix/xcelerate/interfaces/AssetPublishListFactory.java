/*
 * Gets or creates the IAssetPublishList for an ICS. An AssetPublishList is stored in the object
 * pool on first use and returned on later calls.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.AssetPublishList;

/**
 * AssetPublishListFactory.
 * 
 * Creates an AssetPublishList object
 */
public class AssetPublishListFactory {

	private static final String objectName = "_ASSETPUBLISHLIST_";
	
	private AssetPublishListFactory() { }

	public static IAssetPublishList make(ICS ics) throws AssetException {
		Object instance = ics.GetObj(objectName);
		// Both a missing entry and an object of another type lead to a new list.
		if(instance==null || !(instance instanceof IAssetPublishList)) {
			instance = new AssetPublishList(ics);
			ics.SetObj(objectName,instance);
		}
		
		return (IAssetPublishList)instance;
	}
}

package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.AssetDefaultTemplateManager;

/**
 * Creates an AssetDefaultTemplateManager object.
 */
public class AssetDefaultTemplateManagerFactory {

	/**
	 * Pool key under which the shared template manager is kept for the life of this ICS.
	 */
	private static final String objectName = "_ASSETDEFAULTTEMPLATEMANAGER_";
	
	
	private AssetDefaultTemplateManagerFactory() { }
	
	/**
	 * Returns the cached AssetDefaultTemplateManager, or constructs one and stores it if the slot
	 * is empty or holds another type.
	 */
	public static IAssetDefaultTemplateManager make(ICS ics) throws AssetException {
		Object instance = ics.GetObj(objectName);
		if(instance==null || !(instance instanceof IAssetDefaultTemplateManager)) {
			instance = new AssetDefaultTemplateManager(ics);
			ics.SetObj(objectName,instance);
		}
		
		return (IAssetDefaultTemplateManager)instance;
	}
}

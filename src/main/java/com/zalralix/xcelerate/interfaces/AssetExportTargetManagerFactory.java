/*
 * Gets or creates the IAssetExportTargetManager for an ICS. The implementation is
 * ExportTargetManager, cached in the object pool so repeated calls share one instance.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.ExportTargetManager;

/**
 * Creates or returns an existing object implementing IAssetExportTargetManager
 */
public class AssetExportTargetManagerFactory {	
	private static final String objectName = "_EXPORTTARGETMANAGER_";

	private AssetExportTargetManagerFactory() { }

	public static IAssetExportTargetManager make(ICS ics) throws AssetException {
		Object instance = ics.GetObj(objectName);
		// A wrong-typed object under this key is overwritten by the new manager.
		if(instance==null || !(instance instanceof IAssetExportTargetManager)) {
			instance = new ExportTargetManager(ics);
			ics.SetObj(objectName,instance);
		}
		
		return (IAssetExportTargetManager)instance;
	}
}

package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Map;

/**
 * Handles the deleteassettype event by finding any asset types that depends on the
 * asset type being deleted and deleting those as well.
 * Throws an exception (through notify()) if it cannot get the dependencies.
 *
 */
public class AssetNotifyAssetTypeDelete implements INotifiable {
	private ICS ics = null;

	public AssetNotifyAssetTypeDelete(ICS ics) {
		this.ics = ics;
    }

	/** Registers itself as a handler for CC delete asset type events.	 */
    public void register() throws AssetException {
        IEventManager eventManager = EventManagerFactory.make(ics);
        eventManager.registerHandler("deleteassettype", getClass().getName());
    }

    /** Removes itself as a handler for CC delete asset type events. */
    public void deregister() throws AssetException {
    	IEventManager eventManager = EventManagerFactory.make(ics);
        eventManager.removeHandler("deleteassettype", getClass().getName());
    }

	/** Invoked by event manager to notify of events.  Deletes any dependent asset types. */
	@Override
	public IRollbackObject notify(String eventName, Map Arguments) throws AssetException {

		// Other event names are ignored.
		if (eventName.equals("deleteassettype")) {
			String assettype = (String) Arguments.get("assettype");
			// A missing or empty assettype argument makes this a no-op.
			if (assettype != null && assettype.length() > 0) {
				// ok now lets get all the asset types that depend on this asset type
				String[] assetTypes = com.zalralix.xcelerate.asset.Asset.callGetAssetTypeDependents(ics, assettype);
				// Null means the dependents could not be fetched, unlike an empty array, which
				// means there are none. The failure reaches the caller as an exception.
				if (assetTypes == null) {
					//cannot get dependents, throw exception
					throw new AssetException("AssetNotifyAssetTypeDelete: cannot get asset type dependencies");
				} else {
					// Dependent types are deleted one at a time, in the order returned.
					for (int i=0;i<assetTypes.length;i++) {
						// and delete each dependent asset type
						com.zalralix.xcelerate.asset.Asset.callDeleteAssetType(ics, assetTypes[i]);
					}
				}
			}
		}
		// Always returns null, so no rollback object is supplied.
		return null;
	}

}

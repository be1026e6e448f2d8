/*
 * Keeps export-target rows in step with asset deletion. register and deregister add or remove this
 * class's name as a handler for the deleteassets event in the event manager. When notified of that
 * event with a non-empty asset type and id map, it passes them to the export target manager's
 * deleteAssets. It holds only the ICS it was built with and always returns null.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.AssetExportTargetManagerFactory;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IAssetExportTargetManager;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Map;

/**
 * when an asset is deleted, if have an asset export target then must delete it.
 */
public class ExportTargetNotifyAssetsDelete implements INotifiable {
	private ICS ics = null;
  
  /**
   * ExportTargetNotifyAssetsDelete constructor
   */
	public ExportTargetNotifyAssetsDelete(ICS cs) {
		ics = cs;
	}

    public void register() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		we.registerHandler("deleteassets", getClass().getName());
    }

    public void deregister() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("deleteassets", getClass().getName());
    }

    public IRollbackObject notify(String eventName, Map arguments) throws AssetException {

		// The manager is made before the event name is checked, so one is built for every
		// notification.
		IAssetExportTargetManager emgr = AssetExportTargetManagerFactory.make(ics);
		
		if (eventName.equals("deleteassets")) {
			String assettype = (String)arguments.get("assettype");
			Map assetIDs = (Map)arguments.get("assetids");
			// An empty type or id map means there is nothing to delete.
			if (assettype != null && assettype.length() > 0 && assetIDs != null && assetIDs.size() > 0) {
				// remove the export targets of the deleted assets
				emgr.deleteAssets(assettype, assetIDs);
			}
		}
		
		// no rollback object
		return null;
    }
}

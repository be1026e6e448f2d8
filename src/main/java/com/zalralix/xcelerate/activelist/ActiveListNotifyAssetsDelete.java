/*
 * Keeps the active list in step with asset deletion by listening for the "deleteassets" event.
 * install and deinstall of the active list call register and deregister, which add or remove this
 * class under that event by its class name. When the event fires, notify hands the asset type and
 * the map of asset ids to the active list's deleteAssets, which removes the matching rows.
 */
package com.zalralix.xcelerate.activelist;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ActiveListFactory;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IActiveList;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Map;

public class ActiveListNotifyAssetsDelete implements INotifiable {
	private ICS ics = null;
	
	public ActiveListNotifyAssetsDelete(ICS cs) {
		ics = cs;
	}
	
	public void register() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		// Only the class name is registered, so deregister must pass the same event name and class
		// name to remove it.
		we.registerHandler("deleteassets", getClass().getName());
	}
	
	public void deregister() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("deleteassets", getClass().getName());
	}
	
	public IRollbackObject notify(String eventName, Map arguments) throws AssetException {
		IActiveList al = ActiveListFactory.make(ics);
		
		if (eventName.equals("deleteassets")) {
			String assettype = (String)arguments.get("assettype");
			Map assetIDs = (Map)arguments.get("assetids");
			// Skips the call when the type is empty or there are no ids, so deleteAssets never
			// gets an empty batch.
			if (assettype != null && assettype.length() > 0
					&& assetIDs != null && assetIDs.size() > 0) {
				al.deleteAssets(assettype, assetIDs);
			}
		}
		
		// A null result means there is no rollback step for this deletion.
		return null;
	}
}

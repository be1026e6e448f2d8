/*
 * Listens for the deleteassets event, which can carry several asset ids of one type, and deletes
 * the ASSET security entries of each through a single SecurityManagerImpl. register and deregister
 * add this class name to, or remove it from, the event manager's handlers for the event.
 */
package com.ralbevex.security;

import COM.FutureTense.Access.SecurityManagerImpl;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.security.CSObjectTypeEnum;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Map;

public class SecurityNotifyAssetsDelete implements INotifiable {

	/**
	 * Kept from construction and used to reach the event manager and the security manager.
	 */
	private ICS ics;

	/**
	 * @param ics
	 */
	public SecurityNotifyAssetsDelete(ICS ics) {
		this.ics = ics;
	}

	public void register() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		we.registerHandler("deleteassets", this.getClass().getName());
	}

	public void deregister() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("deleteassets", this.getClass().getName());
	}

	/**
	 * @param eventName
	 * @param arguments
	 * @see com.zalralix.xcelerate.interfaces.INotifiable#notify
	 * @return null
	 */
	public IRollbackObject notify(final String eventName, final Map arguments)
			throws AssetException {
		// remove all references to the assets being deleted
		if (eventName.equals("deleteassets")) {
			String name = (String) arguments.get("assettype");
			// The ids come as the values of a map; its keys are not used.
			Map assetIDs = (Map) arguments.get("assetids");

			if (null != name) {
				SecurityManagerImpl sm = new SecurityManagerImpl(ics);
				// A null or empty id map deletes nothing, and neither does a missing assettype.
				if (null != assetIDs && assetIDs.size() > 0) {
					for (Object id : assetIDs.values()) {
						// Each value is joined to the type as type:id, so type Article with values
						// 7 and 9 deletes Article:7 and Article:9.
						sm.delete(CSObjectTypeEnum.ASSET, name + ":" + id);
					}
				}

			}
		}
		// No rollback object is returned on any path.
		return null;
	}
}

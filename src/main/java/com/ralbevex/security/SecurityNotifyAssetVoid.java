/*
 * Listens for the voidasset event and deletes the ASSET security entries of the voided asset
 * through a new SecurityManagerImpl. register and deregister add this class name to, or remove it
 * from, the event manager's handlers for that event.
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

public class SecurityNotifyAssetVoid implements INotifiable {

	/**
	 * Kept from construction and used to reach the event manager and the security manager.
	 */
	private ICS ics;

	/**
	 * @param ics
	 */
	public SecurityNotifyAssetVoid(ICS ics) {
		this.ics = ics;
	}

	public void register() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		we.registerHandler("voidasset", this.getClass().getName());
	}

	public void deregister() throws AssetException {
		IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("voidasset", this.getClass().getName());
	}

	/**
	 * @param eventName
	 * @param arguments
	 * @see com.zalralix.xcelerate.interfaces.INotifiable#notify
	 * @return null
	 */
	public IRollbackObject notify(final String eventName, final Map arguments)
			throws AssetException {
		// remove all security references to the asset being voided
		if (eventName.equals("voidasset")) {
			String name = (String) arguments.get("assettype");
			String id = (String) arguments.get("assetid");

			// A missing assettype argument skips the deletion.
			if (null != name) {
				SecurityManagerImpl sm = new SecurityManagerImpl(ics);
				// The key is built as type:id, the same form AssetSecurityManager uses for asset
				// names, so assettype Article with assetid 1234 deletes the entries for
				// Article:1234.
				sm.delete(CSObjectTypeEnum.ASSET, name + ":" + id);

			}
		}
		// No rollback object is returned on any path.
		return null;
	}
}

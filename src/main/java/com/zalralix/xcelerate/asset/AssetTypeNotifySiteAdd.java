/*
 * Registers this class, by name, as a handler for the "addsite" event. When notified of that
 * event, it loads the new site named in the "pubname" argument and enables the mobility asset
 * types plus WebRoot on it. register and deregister each build an event manager from the stored
 * ICS and use the same event name and class name, so those strings must match. notify returns null
 * whenever it completes.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.mobility.util.MobilityUtils;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.site.Publication;

import java.util.List;
import java.util.Map;

/**
 * Installs handler for enabling the mobility asset types and WebRoot on new sites.
 */
public class AssetTypeNotifySiteAdd implements INotifiable
{
	private ICS ics = null;

	public AssetTypeNotifySiteAdd(final ICS ics)
	{
		this.ics = ics;
	}
	
	public void register() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(this.ics);
		
		// The manager is given the class name string, not this instance.
		we.registerHandler("addsite", this.getClass().getName());
	}

	public void deregister() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(this.ics);
		
		we.removeHandler("addsite", this.getClass().getName());
	}

	public IRollbackObject notify(final String eventName, final Map arguments) throws AssetException
	{
		// Any other event name skips all site work and just returns null.
		if (eventName.equals("addsite"))
		{
			String siteName = (String) arguments.get("pubname");
			
            Publication p = Publication.Load(ics, "name", siteName);
            List<String> types = MobilityUtils.getMobilityAssetTypes();
            // WebRoot is appended to the mobility list, so one EnableAssetTypes call covers both.
            types.add("WebRoot");
            try
			{
				p.EnableAssetTypes(ics, Util.toAssetTypeIds(ics, types));
			}
			catch (DataException e)
			{
				// Wrapping the DataException keeps notify within its declared AssetException.
				throw new AssetException(e);
			}
		}
		
		return null;
	}
}

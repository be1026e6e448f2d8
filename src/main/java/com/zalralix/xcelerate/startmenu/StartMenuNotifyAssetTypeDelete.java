/*
 * Reacts to the deleteassettype event by deleting every start-menu item the start menu returns for
 * the deleted asset type. register and deregister add or remove this class, by class name, as the
 * event's handler through the event manager. notify walks the matching items row by row and
 * deletes each by id. It returns null in all cases, so it offers no rollback object.
 */
package com.zalralix.xcelerate.startmenu;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.IStartMenu;
import com.zalralix.xcelerate.interfaces.StartMenuFactory;

import java.util.Map;

public class StartMenuNotifyAssetTypeDelete implements INotifiable
{
	private ICS ics = null;
	
	public StartMenuNotifyAssetTypeDelete(ICS cs)
	{
		ics = cs;
	}
	
	/**
	* Registers this class as handler of the deleteassettype event.
	*
	*@throws com.zalralix.basic.interfaces.AssetException
	*/
	public void register() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(ics);
		we.registerHandler("deleteassettype", this.getClass().getName());
	}

	/**
	* Removes this class as handler of the deleteassettype event.
	*
	*@throws com.zalralix.basic.interfaces.AssetException
	*/
	public void deregister() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("deleteassettype", this.getClass().getName());
	}
	
	
	
	@Override
	public IRollbackObject notify(String eventName, Map arguments) throws AssetException
	{
		IStartMenu sm = StartMenuFactory.make(ics);
		if (eventName.equals("deleteassettype"))
		{
			// A missing or empty asset type, or any other event name, deletes nothing.
			String assettype = (String)arguments.get("assettype");
			if (assettype != null && assettype.length() > 0)
			{
				try
				{
					// Only the asset type filter is set; the other three filters are passed as
					// null.
					IList items = sm.getAllStartItems(null, assettype, null, null);
					if (items != null && items.hasData() == true)
					{
						int i = 0;
						// Rows are numbered from 1, hence i+1. The loop ends when moveToRow
						// returns false.
						while (items.moveToRow(3, i+1))
						{
							String id = items.getValue("id");
							sm.getMenuItem(id);
							sm.deleteItem(id);
							i++;
						}
					}
				}
				catch (NoSuchFieldException ex)
				{
					// A result without an id column is logged and then raised as an
					// AssetException.
					ics.LogMsg("StartMenuNotifyAssetTypeDelete.notify exception getting startmenus " + ex);
					throw new AssetException("Exception getting start menu items for assettype, " + assettype + " exception," + ex);
				}
			}
		}
		return null;
	}


}

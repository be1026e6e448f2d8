/*
 * Handles the deletesite event by removing the deleted site, given as the pubid argument, from
 * each start-menu item found for that site. An item whose legal site list holds exactly one entry
 * is deleted outright. Any other item has the site removed from both its legal sites and its site
 * choices and is then saved back. notify returns null in all cases.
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
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.StartMenuFactory;

import java.util.Map;

public class StartMenuNotifySiteDelete implements INotifiable
{
	private ICS ics = null;
	
	public StartMenuNotifySiteDelete(ICS cs)
	{
		ics = cs;
	}
	
	/**
	* Registers this class as handler of the deletesite event.
	*
	*@throws com.zalralix.basic.interfaces.AssetException
	*/
	public void register() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(ics);
		we.registerHandler("deletesite", this.getClass().getName());
	}

	/**
	* Removes this class as handler of the deletesite event.
	*
	*@throws com.zalralix.basic.interfaces.AssetException
	*/
	public void deregister() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("deletesite", this.getClass().getName());
	}
	
	
	
	@Override
	public IRollbackObject notify(String eventName, Map arguments) throws AssetException
	{
		IStartMenu sm = StartMenuFactory.make(ics);
		if (eventName.equals("deletesite"))
		{
			String siteid = (String)arguments.get("pubid");
			if (siteid != null && siteid.length() > 0)
			{
				try
				{
					// Only the site filter is set; the other three are null.
					IList items = sm.getAllStartItems(null, null, null, siteid);
					if (items != null && items.hasData() == true)
					{
						int i = 0;
						while (items.moveToRow(3, i+1))
						{
							String id = items.getValue("id");
							IStartMenuItem smi = sm.getMenuItem(id);
							
							boolean doDelete = false;
							
							int numSites = smi.getLegalSites().getNumSites();
							// For example, an item legal on two sites loses this one and is saved
							// with one left, while an item legal on one site is deleted whole.
							if (numSites == 1)
							{
								doDelete = true;
							}
							else
							{
								// new Long(siteid) throws NumberFormatException for a non-numeric
								// pubid, and that exception leaves notify uncaught.
								smi.getLegalSites().deleteSite(new Long(siteid));
							}
							// Changes to smi reach storage only through setMenuItem. For an item
							// that is deleted, they go with it.
							smi.getSiteChoices().deleteSite(new Long(siteid));
							
							if (doDelete)
							{
								sm.deleteItem(id);
							}
							else
							{
								// The lists were edited in place on smi, so saving smi stores the
								// trimmed lists.
								sm.setMenuItem(smi);
							}
							i++;
						}
					}
				}
				catch (NoSuchFieldException ex)
				{
					ics.LogMsg("StartMenuNotifySiteDelete.notify exception getting startmenus " + ex);
					throw new AssetException("Exception getting start menu items for site, " + siteid + " exception," + ex);
				}
			}
		}
		return null;
	}
}

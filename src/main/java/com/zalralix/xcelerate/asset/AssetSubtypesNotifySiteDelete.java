/*
 * Listens for the deletesite event and removes the subtype rows tied to the deleted site. register
 * and deregister add or remove this class's name as the event's handler. notify collects the ids
 * of the site's subtype rows and deletes them in one batch.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.AssetSubtypesFactory;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IAssetSubtypes;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Map;

/**
 * Used to listen for the deletesite event and remove the subtypes associated with
 * a site.
 */
public class AssetSubtypesNotifySiteDelete implements INotifiable
{
	private ICS ics=null;

	public AssetSubtypesNotifySiteDelete(ICS cs)
	{
		ics=cs;
	}

	public void register() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(ics);
		we.registerHandler("deletesite", getClass().getName());
	}
 
	public void deregister() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("deletesite", getClass().getName());
	}
 
	/**
	 * @see INotifiable
	 */
	@Override
	public IRollbackObject notify(String eventName, Map arguments) throws AssetException
	{
		IAssetSubtypes as = AssetSubtypesFactory.make(ics);
		if(eventName.equals("deletesite"))
		{
			// The site is identified by the pubid argument, which getAllSubtypes uses as its
			// filter.
			String siteid = (String) arguments.get("pubid");
			if(siteid!=null && siteid.length()>0)
			{
				try 
				{
					IList stypes = as.getAllSubtypes(siteid);
					// if there is anything there then delete them
					if(stypes!=null && stypes.hasData())
					{
						// The array is sized to the row count, and each slot is filled from the
						// row with the same 1-based position.
						String ids[] = new String[stypes.numRows()];
						// The loop stops when moveToRow returns false, which ends the scan after
						// the last row.
						for(int i=0; stypes.moveToRow(3, i+1);i++)
						{
							ids[i] = stypes.getValue("id");	
						}	
						// remove all those from the table
						as.delete(ids);
					}
				}
				catch(NoSuchFieldException ex)
				{
					// A missing id column is logged and then rethrown as AssetException naming the
					// site.
					ics.LogMsg("AssetSubtypesNotifySiteDelete.notify exception getting subtypes " + ex);
					throw new AssetException("Exception getting subtypes for site, " + siteid + " exception," + ex);
				}
			}
		}
			// No rollback object is given back to the caller.
			return null;
	}	
}

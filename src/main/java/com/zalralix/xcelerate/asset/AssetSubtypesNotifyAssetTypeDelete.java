/*
 * Listens for the deleteassettype event and deletes every subtype row of the deleted asset type.
 * register and deregister add or remove this class's name as the event's handler. notify gets the
 * subtype store from its factory and deletes rows by type name.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.AssetSubtypesFactory;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IAssetSubtypes;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Map;

/**
 * Used to listen for the deleteassettype and remove any subtypes associated with
 * the AssetType.
 */
public class AssetSubtypesNotifyAssetTypeDelete implements INotifiable
{
	private ICS ics=null;

	public AssetSubtypesNotifyAssetTypeDelete(ICS cs)
	{
		ics=cs;
	}

	public void register() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(ics);
		we.registerHandler("deleteassettype", getClass().getName());
	}
 
	public void deregister() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("deleteassettype", getClass().getName());
	}

	/**
	 * @see INotifiable
	 */
	@Override
	public IRollbackObject notify(String eventName, Map arguments) throws AssetException
	{
		IAssetSubtypes as = AssetSubtypesFactory.make(ics);
		// Events with any other name are ignored.
		if(eventName.equals("deleteassettype"))
		{
			String assettype = (String) arguments.get("assettype");
			// A missing or empty assettype argument deletes nothing.
			if(assettype!=null && assettype.length()>0)
			{
				as.deleteAssetType(assettype);
			}
		}

			// No rollback object is given back to the caller.
			return null;
	}	
}

/*
 * Passes the "pubid" argument of each "deletesite" event to the Template asset manager's
 * addRemoveSite with false. register and deregister add or remove the handler with the event
 * manager by class name, and notify does the work when the event arrives.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.ITemplateAssetManager;

import java.util.Map;

public class TemplateNotifySiteDelete implements INotifiable {

	private ICS ics = null;
	
	public TemplateNotifySiteDelete(ICS cs) {
		ics = cs;
	}
	
	public void register() throws AssetException {
        IEventManager we = EventManagerFactory.make(ics);
        // The handler is recorded by class name, not by this instance, so deregister must use the
        // same event and class names.
        we.registerHandler("deletesite", getClass().getName());
	}
	
	public void deregister() throws AssetException {
        IEventManager we = EventManagerFactory.make(ics);
        we.removeHandler("deletesite", getClass().getName());
	}

	@Override
	public IRollbackObject notify(String eventName, Map arguments) throws AssetException 
	{

		// Other event names are ignored, and null is returned in every case.
		if(eventName.equals("deletesite"))
		{
			IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
			ITemplateAssetManager tam = (ITemplateAssetManager)atm.locateAssetManager("Template");
			
			String siteid = (String)arguments.get("pubid");			
			tam.addRemoveSite(siteid, false);
		}
		
		return null;
	}

}

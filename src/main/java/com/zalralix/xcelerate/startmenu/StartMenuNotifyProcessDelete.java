/*
 * Handles the voidprocess event by passing its processid argument to the start menu's
 * deleteWorkflowProcess. register and deregister add or remove this class, by class name, as the
 * handler for that event. notify ignores other event names and returns null in all cases.
 */
package com.zalralix.xcelerate.startmenu;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.IStartMenu;
import com.zalralix.xcelerate.interfaces.StartMenuFactory;

import java.util.Map;

public class StartMenuNotifyProcessDelete implements INotifiable
{
	private ICS ics = null;
	
	public StartMenuNotifyProcessDelete(ICS cs)
	{
		ics = cs;
	}
	
	/**
	* Registers this class as handler of the voidprocess event.
	*
	*@throws com.zalralix.basic.interfaces.AssetException
	*/
	public void register() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(ics);
		we.registerHandler("voidprocess", this.getClass().getName());
	}

	/**
	* Removes this class as handler of the voidprocess event.
	*
	*@throws com.zalralix.basic.interfaces.AssetException
	*/
	public void deregister() throws AssetException
	{
		IEventManager we = EventManagerFactory.make(ics);
		we.removeHandler("voidprocess", this.getClass().getName());
	}
	
	
	
	@Override
	public IRollbackObject notify(String eventName, Map arguments) throws AssetException
	{
		if (eventName.equals("voidprocess"))
		{
			// The start menu is made only for matching events.
			IStartMenu sm = StartMenuFactory.make(ics);
			
			String processid = (String)arguments.get("processid");
			// A missing or empty processid is skipped without error.
			if (processid != null && processid.length() > 0)
			{
				sm.deleteWorkflowProcess(processid);
			}
		}
		return null;
	}


}

package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

/**
 * Xcelerate command dispatcher for EventManager interface.
 * 
 * <p>Supports the following commands:
 * <ul>
 *   <li>xcelerate.eventmanager.Install
 *   <li>xcelerate.eventmanager.Deinstall
 *   <li>xcelerate.eventmanager.RegisterHandler EVENT=... CLASS=...
 *   <li>xcelerate.eventmanager.TriggerEvent EVENT=... OBJVARNAME=...
 *   <li>xcelerate.eventmanager.RemoveHandler EVENT=... CLASS=...
 *   <li>xcelerate.eventmanager.RemoveEvent EVENT=...
 * </ul>
 */
public class EventManagerDispatcher extends BaseDispatcher {
	
	protected static final String EVENT = "EVENT";
	protected static final String CLASS = "CLASS";
	
	public EventManagerDispatcher() {}

	public EventManagerDispatcher(ICS ics, FTValList ftvl) {
		super(ics, ftvl);	
	}
	

	/**
	 * Installs the necessary resources for the event manager.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Install(ICS ics, FTValList ftvl) {
		EventManagerDispatcher sd = new EventManagerDispatcher(ics, ftvl);
		try {
			IEventManager evtmgr = EventManagerFactory.make(ics);
			evtmgr.install();
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "Install");
		}
		return null;
	}
	
	
	/**
	 * Deinstalls the necessary resources for the event manager.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String Deinstall(ICS ics, FTValList ftvl) {
		EventManagerDispatcher sd = new EventManagerDispatcher(ics, ftvl);
		try {
			IEventManager evtmgr = EventManagerFactory.make(ics);
			evtmgr.deinstall();
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "DeInstall");
		}
		return null;
	}


	/**
	 * Registers an event hander for a specified event.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String RegisterHandler(ICS ics, FTValList ftvl) {
		EventManagerDispatcher sd = new EventManagerDispatcher(ics, ftvl);
		try {
			IEventManager evtmgr = EventManagerFactory.make(ics);
			// EVENT and CLASS are both required; RemoveHandler takes the same pair.
			evtmgr.registerHandler(sd.getRequiredString(EVENT), sd.getRequiredString(CLASS));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "RegisterHandler");
		}
		return null;
	}


	/**
	 * Triggers a specified event.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String TriggerEvent(ICS ics, FTValList ftvl) {
		EventManagerDispatcher sd = new EventManagerDispatcher(ics, ftvl);
		try {
			IEventManager evtmgr = EventManagerFactory.make(ics);
			// Handlers are always triggered with a new, empty FTValList, so no request arguments
			// are passed to them. EVENT is required.
			IRollbackObject obj = evtmgr.triggerEvent(sd.getRequiredString(EVENT), new FTValList());
			// OBJVARNAME is read only after the trigger, so the event fires whether or not it is
			// given. Without it, the returned rollback object is dropped.
			String ovn = sd.getOptionalString("OBJVARNAME");
			if (ovn != null) {
				// The rollback object is stored under the given name without being checked for
				// null.
				ics.SetObj(ovn, obj);
			}
			
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "TriggerEvent");
		}
		return null;
	}


	/**
	 * Removes an event hander for a specified event.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String RemoveHandler(ICS ics, FTValList ftvl) {
		EventManagerDispatcher sd = new EventManagerDispatcher(ics, ftvl);
		try {
			IEventManager evtmgr = EventManagerFactory.make(ics);
			evtmgr.removeHandler(sd.getRequiredString(EVENT), sd.getRequiredString(CLASS));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "RemoveHandler");
		}
		return null;
	}


	/**
	 * Removes the specified event.
	 * 
	 * @param ics
	 * @param ftvl
	 * @return null
	 */
	public static String RemoveEvent(ICS ics, FTValList ftvl) {
		EventManagerDispatcher sd = new EventManagerDispatcher(ics, ftvl);
		try {
			IEventManager evtmgr = EventManagerFactory.make(ics);
			// Only EVENT is read; a missing value throws before anything is removed.
			evtmgr.removeEvent(sd.getRequiredString(EVENT));
			ics.ClearErrno();
		}
		catch (Exception e) {
			sd.processException(e, "RemoveEvent");
		}
		return null;
	}


}

/*
 * Exposes the operations of an ISection as static render commands that take the ICS context and an
 * argument list. Each command builds its own SectionDispatcher over those arguments, casts the
 * dispatcher's instance object to ISection, reads any argument it needs, calls one ISection
 * method, and hands back a result through setVar for text or setObject for lists. Success ends
 * with ics.ClearErrno(); any exception skips that call and goes to processException under the
 * command's name. Every command returns null, so results reach the caller only through the
 * dispatcher.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISection;
import com.zalralix.xcelerate.interfaces.ISiteList;

/**
 * Command dispatcher for interfaces ISection.
 */
public class SectionDispatcher extends BaseDispatcher
{
	/**
	 * Constructor that takes an argument list.
	 */
	public SectionDispatcher(ICS ics, FTValList argList)
	{
		// Hands both values to BaseDispatcher; this class declares no fields of its own.
		super(ics, argList);
	}

	/**
	 * Default constructor.
	 */
	public SectionDispatcher()
	{
	}

	//------------------------
	// HTML Command Methods
	//------------------------
	//
	public static String Scatter (ICS ics, FTValList argList)
	{
		// A new dispatcher per call binds argument lookup and result output to this call's
		// argList.
		SectionDispatcher dispatcher = new SectionDispatcher(ics, argList);

		try
		{
			// The cast comes before the PREFIX read, so an instance that is not an ISection fails
			// with ClassCastException before any argument is checked; both failures land in the
			// catch below.
			ISection ws   = (ISection) dispatcher.getInstanceObject();
			String    sPrefix = dispatcher.getRequiredString("PREFIX");

			// Passes the ICS context itself, not the dispatcher, along with the prefix.
			ws.scatter(ics, sPrefix);

			// Reached only when every step above succeeded; a thrown exception jumps past it.
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Scatter");
		}

		// Always null, because output goes through the dispatcher rather than the return value.
		return null;
	}

	public static String Gather (ICS ics, FTValList argList)
	{
		SectionDispatcher dispatcher = new SectionDispatcher(ics, argList);

		try
		{
			// Mirrors Scatter: same cast, same required PREFIX; only the ISection call differs.
			ISection ws   = (ISection) dispatcher.getInstanceObject();
			String    sPrefix = dispatcher.getRequiredString("PREFIX");

			ws.gather(ics, sPrefix);

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Gather");
		}

		return null;
	}

	public static String SetName (ICS ics, FTValList argList)
	{
		SectionDispatcher dispatcher = new SectionDispatcher(ics, argList);

		try
		{
			ISection ws = (ISection) dispatcher.getInstanceObject();
			// This getRequiredString overload takes no argument name, unlike the PREFIX reads
			// above; SetContainerName and SetPopulate use the same overload.
			String    sName = dispatcher.getRequiredString();

			ws.setName(sName);

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "SetName");
		}

		return null;
	}

	public static String GetName (ICS ics, FTValList argList)
	{
		SectionDispatcher dispatcher = new SectionDispatcher(ics, argList);

		try
		{
			ISection ws = (ISection) dispatcher.getInstanceObject();

			// The name goes out as text through setVar; the method's own return value stays null.
			dispatcher.setVar(ws.getName());

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetName");
		}

		return null;
	}

	public static String SetContainerName (ICS ics, FTValList argList)
	{
		SectionDispatcher dispatcher = new SectionDispatcher(ics, argList);

		try
		{
			ISection ws = (ISection) dispatcher.getInstanceObject();
			String    sName = dispatcher.getRequiredString();

			ws.setContainerName(sName);

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "SetContainerName");
		}

		return null;
	}

	public static String GetContainerName (ICS ics, FTValList argList)
	{
		SectionDispatcher dispatcher = new SectionDispatcher(ics, argList);

		try
		{
			ISection ws = (ISection) dispatcher.getInstanceObject();

			dispatcher.setVar(ws.getContainerName());

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetContainerName");
		}

		return null;
	}

	public static String SetPopulate (ICS ics, FTValList argList)
	{
		SectionDispatcher dispatcher = new SectionDispatcher(ics, argList);

		try
		{
			ISection ws = (ISection) dispatcher.getInstanceObject();
			String    sName = dispatcher.getRequiredString();

			// The argument is stored as the section's populate URL; GetPopulate reads the same
			// value back.
			ws.setPopulateURL(sName);

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "SetPopulate");
		}

		return null;
	}

	public static String GetPopulate (ICS ics, FTValList argList)
	{
		SectionDispatcher dispatcher = new SectionDispatcher(ics, argList);

		try
		{
			ISection ws = (ISection) dispatcher.getInstanceObject();

			dispatcher.setVar(ws.getPopulateURL());

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetPopulate");
		}

		return null;
	}

	public static String SetSites (ICS ics, FTValList argList)
	{
		SectionDispatcher dispatcher = new SectionDispatcher(ics, argList);

		try
		{
			ISection ws    = (ISection) dispatcher.getInstanceObject();
			// The required object must be an ISiteList; any other type throws ClassCastException
			// inside the try and is reported as SetSites.
			ISiteList      sectionList = (ISiteList) dispatcher.getRequiredObject();

			ws.setSites(sectionList);

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "SetSites");
		}

		return null;
	}

	public static String GetSites(ICS ics, FTValList argList)
	{
		SectionDispatcher dispatcher = new SectionDispatcher(ics, argList);

		try
		{
			ISection ws = (ISection) dispatcher.getInstanceObject();

			ISiteList sectionList = ws.getSites();

			// Lists go out through setObject rather than setVar, matching the object form that the
			// setter command takes in.
			dispatcher.setObject(sectionList);

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetSites");
		}

		return null;
	}

	public static String SetRoles (ICS ics, FTValList argList)
	{
		SectionDispatcher dispatcher = new SectionDispatcher(ics, argList);

		try
		{
			ISection ws    = (ISection) dispatcher.getInstanceObject();
			// As in SetSites, the required object is cast, here to IRoleList, and a wrong type
			// ends in processException under SetRoles.
			IRoleList      sectionList = (IRoleList) dispatcher.getRequiredObject();

			ws.setRoles(sectionList);

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "SetRoles");
		}

		return null;
	}

	public static String GetRoles(ICS ics, FTValList argList)
	{
		SectionDispatcher dispatcher = new SectionDispatcher(ics, argList);

		try
		{
			ISection ws = (ISection) dispatcher.getInstanceObject();

			IRoleList sectionList = ws.getRoles();

			dispatcher.setObject(sectionList);

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetRoles");
		}

		return null;
	}
}

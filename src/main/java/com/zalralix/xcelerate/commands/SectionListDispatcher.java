/*
 * Exposes an ISectionList as static render commands, following the same pattern as the section
 * commands. Each call builds its own dispatcher, casts the instance object to ISectionList, reads
 * its arguments, runs one list operation and returns null. Find, MoveUp, MoveDown and Delete
 * address one entry by the SECTION string argument, while Set takes a whole ISection object.
 * Create, Find and GetAll send their results out through setObject or setObjectArray. Success
 * clears the ICS error code; any exception goes to processException under the command name.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ISection;
import com.zalralix.xcelerate.interfaces.ISectionList;

/**
 * Command dispatcher for interfaces ISectionList.
 */
public class SectionListDispatcher extends BaseDispatcher
{
	/**
	 * Pseudo variable names used in HTML render calls
	 */
	final protected static String SECTION = "SECTION";
	/**
	 * Constructor that takes an argument list.
	 */
	public SectionListDispatcher(ICS ics, FTValList argList)
	{
		// Hands both values to BaseDispatcher; the SECTION argument name is the only member this
		// class adds.
		super(ics, argList);
	}

	/**
	 * Default constructor.
	 */
	public SectionListDispatcher()
	{
	}

	//---------------
	// HTML Commands
	//---------------

	public static String Scatter (ICS ics, FTValList argList)
	{
		SectionListDispatcher dispatcher = new SectionListDispatcher(ics, argList);

		try
		{
			// The cast precedes the PREFIX read, so a wrong instance type fails first; either
			// failure is reported as Scatter.
			ISectionList ws 	  = (ISectionList) dispatcher.getInstanceObject();
			String    sPrefix = dispatcher.getRequiredString("PREFIX");

			ws.scatter(ics, sPrefix);

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Scatter");
		}

		return null;
	}

	public static String Gather(ICS ics, FTValList argList)
	{
		SectionListDispatcher dispatcher = new SectionListDispatcher(ics, argList);

		try
		{
			ISectionList ws = (ISectionList) dispatcher.getInstanceObject();
			String      sPrefix = dispatcher.getRequiredString("PREFIX");

			ws.gather(ics, sPrefix);

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Gather");
		}

		return null;
	}

	public static String Clear(ICS ics, FTValList argList)
	{
		SectionListDispatcher dispatcher = new SectionListDispatcher(ics, argList);

		try
		{
			ISectionList ws = (ISectionList) dispatcher.getInstanceObject();

			// No argument is read here; only the instance object is needed.
			ws.clear();

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Clear");
		}

		return null;
	}

	public static String Create (ICS ics, FTValList argList)
	{
		SectionListDispatcher dispatcher = new SectionListDispatcher(ics, argList);

		try
		{
			ISectionList ws = (ISectionList) dispatcher.getInstanceObject();

			// The value create returns is handed to setObject, so the new entry comes back as an
			// object, not as text.
			dispatcher.setObject(ws.create());

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Create");
		}

		return null;
	}

	public static String Find (ICS ics, FTValList argList)
	{
		SectionListDispatcher dispatcher = new SectionListDispatcher(ics, argList);

		try
		{
			ISectionList ws = (ISectionList) dispatcher.getInstanceObject();

			// SECTION is read while building the find call; if it is missing, the exception is
			// thrown before find runs and setObject is never reached.
			dispatcher.setObject(ws.find(dispatcher.getRequiredString(SECTION)));

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Find");
		}

		return null;
	}

	public static String Set (ICS ics, FTValList argList)
	{
		SectionListDispatcher dispatcher = new SectionListDispatcher(ics, argList);

		try
		{
			ISectionList ws = (ISectionList) dispatcher.getInstanceObject();

			// Set takes a whole ISection object, not a SECTION key; an object of another type
			// throws ClassCastException and is reported as Set.
			ws.set((ISection) dispatcher.getRequiredObject());

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Set");
		}

		return null;
	}

	public static String MoveUp (ICS ics, FTValList argList)
	{
		SectionListDispatcher dispatcher = new SectionListDispatcher(ics, argList);

		try
		{
			ISectionList ws = (ISectionList) dispatcher.getInstanceObject();

			// MoveUp and MoveDown each take only the SECTION key; the list itself works out the
			// new position.
			ws.moveUp(dispatcher.getRequiredString(SECTION));

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "MoveUp");
		}

		return null;
	}

	public static String MoveDown (ICS ics, FTValList argList)
	{
		SectionListDispatcher dispatcher = new SectionListDispatcher(ics, argList);

		try
		{
			ISectionList ws = (ISectionList) dispatcher.getInstanceObject();

			ws.moveDown(dispatcher.getRequiredString(SECTION));

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "MoveDown");
		}

		return null;
	}

	///
	/// Delete
	///
	public static String Delete (ICS ics, FTValList argList)
	{
		SectionListDispatcher dispatcher = new SectionListDispatcher(ics, argList);

		try
		{
			ISectionList ws = (ISectionList) dispatcher.getInstanceObject();

			// Delete addresses the entry by the same SECTION key that Find, MoveUp and MoveDown
			// use.
			ws.delete(dispatcher.getRequiredString(SECTION));

	   		ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Delete");
		}

		return null;
	}

	public static String GetAll(ICS ics, FTValList argList)
	{
		SectionListDispatcher dispatcher = new SectionListDispatcher(ics, argList);

		try
		{
			ISectionList ws = (ISectionList) dispatcher.getInstanceObject();

			ISection[] sections = ws.getAll();

			// The whole array goes through setObjectArray, unlike Create and Find, which use
			// setObject for a single result.
			dispatcher.setObjectArray(sections);

			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetAll");
		}

		return null;
	}
}

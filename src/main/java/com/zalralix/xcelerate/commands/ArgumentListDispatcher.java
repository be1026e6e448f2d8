/*
 * Drives an IArgumentList held as the dispatcher's instance object. Scatter and Gather pass it ics
 * and a PREFIX; Set, Get and Delete work on one entry named by ARGUMENT; GetAll passes on every
 * entry and Clear empties the list. Results leave through setObject or setObjectArray instead of
 * setVar. As in the other dispatchers, the error number is cleared only on success, and any
 * exception goes to processException with the command name.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IArgumentList;

/**
 * Extends by its full name the same BaseDispatcher that the other dispatchers in this package
 * extend by its simple name.
 */
public class ArgumentListDispatcher extends com.zalralix.xcelerate.commands.BaseDispatcher
{
	protected final static String ID = "ID";
	protected final static String ARGUMENT = "ARGUMENT";

	public ArgumentListDispatcher()
	{
		super();
	}

	public ArgumentListDispatcher(ICS ics, FTValList args)
	{
		super(ics, args);
	}

	public static String Scatter(ICS ics, FTValList args)
	{
		ArgumentListDispatcher d = new ArgumentListDispatcher(ics, args);
		try
		{
			IArgumentList obj = (IArgumentList) d.getInstanceObject();
			String prefix = d.getRequiredString("PREFIX");

			obj.scatter(ics, prefix);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Scatter");
		}

		return null;
	}

	public static String Gather(ICS ics, FTValList args)
	{
		ArgumentListDispatcher d = new ArgumentListDispatcher(ics, args);
		try
		{
			IArgumentList obj = (IArgumentList) d.getInstanceObject();
			String prefix = d.getRequiredString("PREFIX");

			obj.gather(ics, prefix);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Gather");
		}

		return null;
	}

	public static String GetAll(ICS ics, FTValList args)
	{
		ArgumentListDispatcher d = new ArgumentListDispatcher(ics, args);
		try
		{
			IArgumentList obj = (IArgumentList) d.getInstanceObject();

			// The array from getAll is passed through setObjectArray, unlike the string-array
			// results of the other dispatchers.
			d.setObjectArray(obj.getAll());

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "GetAll");
		}

		return null;
	}

	public static String Set(ICS ics, FTValList args)
	{
		ArgumentListDispatcher d = new ArgumentListDispatcher(ics, args);
		try
		{
			IArgumentList obj = (IArgumentList) d.getInstanceObject();
			String name = d.getRequiredString(ARGUMENT);
			// VALUE is read by its literal name, and both arguments are required, so an entry
			// cannot be set without a value.
			String value = d.getRequiredString("VALUE");

			obj.set(name, value);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Set");
		}

		return null;
	}

	public static String Get(ICS ics, FTValList args)
	{
		ArgumentListDispatcher d = new ArgumentListDispatcher(ics, args);
		try
		{
			IArgumentList obj = (IArgumentList) d.getInstanceObject();
			String name = d.getRequiredString(ARGUMENT);

			// Whatever get returns is passed to setObject, not setVar as in the lookup commands of
			// the other dispatchers.
			d.setObject(obj.get(name));

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Get");
		}

		return null;
	}

	public static String Delete(ICS ics, FTValList args)
	{
		ArgumentListDispatcher d = new ArgumentListDispatcher(ics, args);
		try
		{
			IArgumentList obj = (IArgumentList) d.getInstanceObject();
			String name = d.getRequiredString(ARGUMENT);
			// Removes only the entry named by ARGUMENT; Clear below empties the whole list.
			obj.delete(name);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Delete");
		}

		return null;
	}

	public static String Clear(ICS ics, FTValList args)
	{
		ArgumentListDispatcher d = new ArgumentListDispatcher(ics, args);
		try
		{
			IArgumentList obj = (IArgumentList) d.getInstanceObject();
			obj.clear();

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Clear");
		}

		return null;
	}
}

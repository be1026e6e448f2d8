/*
 * Forwards request commands to an IArgument held as the dispatcher's instance object. Scatter and
 * Gather pass ics and the PREFIX argument to the object, while GetName and GetValue take no
 * argument and hand the name or value to setVar. Each command clears the error number only after
 * the call succeeds, and otherwise passes the exception to processException under its own name.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IArgument;

public class ArgumentDispatcher extends BaseDispatcher
{
	protected final static String ID = "ID";
	protected final static String ARGUMENT = "ARGUMENT";

	public ArgumentDispatcher()
	{
		super();
	}

	public ArgumentDispatcher(ICS ics, FTValList args)
	{
		super(ics, args);
	}

	public static String Scatter(ICS ics, FTValList args)
	{
		ArgumentDispatcher d = new ArgumentDispatcher(ics, args);
		try
		{
			IArgument arg = (IArgument) d.getInstanceObject();
			// PREFIX is read by its literal name and passed unchanged with ics to scatter; Gather
			// below does the same with gather.
			String prefix = d.getRequiredString("PREFIX");

			arg.scatter(ics, prefix);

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
		ArgumentDispatcher d = new ArgumentDispatcher(ics, args);
		try
		{
			IArgument arg = (IArgument) d.getInstanceObject();
			String prefix = d.getRequiredString("PREFIX");

			arg.gather(ics, prefix);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Gather");
		}

		return null;
	}

	public static String GetName(ICS ics, FTValList args)
	{
		ArgumentDispatcher d = new ArgumentDispatcher(ics, args);
		try
		{
			IArgument arg = (IArgument) d.getInstanceObject();
			String name = arg.getName();

			d.setVar(name);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "GetName");
		}

		return null;
	}

	public static String GetValue(ICS ics, FTValList args)
	{
		ArgumentDispatcher d = new ArgumentDispatcher(ics, args);
		try
		{
			IArgument arg = (IArgument) d.getInstanceObject();
			String value = arg.getValue();

			// The value is written through setVar, the same way GetName writes the name.
			d.setVar(value);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "GetValue");
		}

		return null;
	}
}

/*
 * Lets request commands query and edit the argument definitions held by an IArguableAssetInstance
 * taken from the dispatcher's instance object. The lookups pass their results to setStringArray or
 * setVar, while SetArgument, Delete and Clear change the object in place. Every command follows
 * the same pattern: cast the instance object, read the required arguments, delegate, then clear
 * the error number on success, or hand any exception to processException with the command name.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IArguableAssetInstance;

public class ArguableAssetInstanceDispatcher extends BaseDispatcher
{
	/**
	 * Argument names; GetValueDescription reads the value under the literal name VALUE rather than
	 * through a constant here.
	 */
	protected final static String ARGUMENT = "ARGUMENT";
	protected final static String DESCRIPTION = "DESCRIPTION";
	protected final static String VALUES = "VALUES";
	protected final static String VALUEDESCRIPTIONS = "VALUEDESCRIPTIONS";

	public ArguableAssetInstanceDispatcher(ICS ics, FTValList args)
	{
		super(ics, args);
	}

	public ArguableAssetInstanceDispatcher()
	{
		super();
	}

	/**
	 * Needs no named argument; the full list of argument names goes to setStringArray.
	 */
	public static String GetLegalArguments(ICS ics, FTValList args)
	{
		ArguableAssetInstanceDispatcher d = new ArguableAssetInstanceDispatcher(ics, args);
		try
		{
			IArguableAssetInstance obj = (IArguableAssetInstance) d.getInstanceObject();
			d.setStringArray(obj.getLegalArguments());

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "GetLegalArguments");
		}

		return null;
	}

	public static String GetLegalValues(ICS ics, FTValList args)
	{
		ArguableAssetInstanceDispatcher d = new ArguableAssetInstanceDispatcher(ics, args);
		try
		{
			IArguableAssetInstance obj = (IArguableAssetInstance) d.getInstanceObject();
			String arg = d.getRequiredString(ARGUMENT);

			// Returns the legal values of the single argument named by ARGUMENT, as a string
			// array.
			d.setStringArray(obj.getLegalValues(arg));

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "GetLegalValues");
		}

		return null;
	}

	public static String GetArgumentDescription(ICS ics, FTValList args)
	{
		ArguableAssetInstanceDispatcher d = new ArguableAssetInstanceDispatcher(ics, args);
		try
		{
			IArguableAssetInstance obj = (IArguableAssetInstance) d.getInstanceObject();
			String arg = d.getRequiredString(ARGUMENT);

			d.setVar(obj.getArgumentDescription(arg));

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "GetArgumentDescription");
		}

		return null;
	}

	/**
	 * Clear resets the whole object through clear(), while Delete below removes only the argument
	 * named by ARGUMENT.
	 */
	public static String Clear(ICS ics, FTValList args)
	{
		ArguableAssetInstanceDispatcher d = new ArguableAssetInstanceDispatcher(ics, args);
		try
		{
			IArguableAssetInstance obj = (IArguableAssetInstance) d.getInstanceObject();

			obj.clear();

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Clear");
		}

		return null;
	}

	public static String Delete(ICS ics, FTValList args)
	{
		ArguableAssetInstanceDispatcher d = new ArguableAssetInstanceDispatcher(ics, args);
		try
		{
			IArguableAssetInstance obj = (IArguableAssetInstance) d.getInstanceObject();
			String arg = d.getRequiredString(ARGUMENT);

			obj.deleteArgument(arg);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Delete");
		}

		return null;
	}

	public static String SetArgument(ICS ics, FTValList args)
	{
		ArguableAssetInstanceDispatcher d = new ArguableAssetInstanceDispatcher(ics, args);
		try
		{
			IArguableAssetInstance obj = (IArguableAssetInstance) d.getInstanceObject();
			String argument = d.getRequiredString(ARGUMENT);
			String description = d.getRequiredString(DESCRIPTION);
			String[] values = d.getRequiredStringArray(VALUES);
			// Both arrays are required and are passed to setArgument as given, so how values pair
			// with their descriptions is left to that method.
			String[] valueDescriptions = d.getRequiredStringArray(VALUEDESCRIPTIONS);

			obj.setArgument(argument, description, values, valueDescriptions);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "SetArgument");
		}

		return null;
	}

	public static String GetValueDescription(ICS ics, FTValList args)
	{
		ArguableAssetInstanceDispatcher d = new ArguableAssetInstanceDispatcher(ics, args);
		try
		{
			IArguableAssetInstance obj = (IArguableAssetInstance) d.getInstanceObject();
			String argument = d.getRequiredString(ARGUMENT);
			String value = d.getRequiredString("VALUE");

			// Looks up by argument name and value together, and writes the result with setVar.
			d.setVar(obj.getValueDescription(argument, value));

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "GetValueDescription");
		}

		return null;
	}
}

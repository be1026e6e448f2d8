/*
 * Forwards request commands to an IAliasSatellite held as the dispatcher's instance object. Each
 * static entry point builds a dispatcher over ics and args, casts the instance object, reads any
 * named arguments and calls one method on it. Results go to setVar or setStringArray rather than
 * being returned, and every command returns null. The error number is cleared only when the call
 * completes; any exception instead goes to processException, tagged with the command's own name.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAliasSatellite;

public class AliasSatelliteDispatcher extends BaseDispatcher
{
	/**
	 * Argument names read from args: PREFIX by Scatter and Gather, SATID by the path commands, and
	 * PATH only by AddSatellitePath.
	 */
	protected final static String PREFIX = "PREFIX";
	protected final static String PATH = "PATH";
	protected final static String SATID = "SATID";

	public AliasSatelliteDispatcher()
	{
		super();
	}

	public AliasSatelliteDispatcher(ICS ics, FTValList args)
	{
		super(ics, args);
	}

	/**
	 * Passes ics and the PREFIX value unchanged to the instance object's scatter; Gather below
	 * mirrors it with gather.
	 */
	public static String Scatter(ICS ics, FTValList args)
	{
		AliasSatelliteDispatcher d = new AliasSatelliteDispatcher(ics, args);
		try
		{
			IAliasSatellite obj = (IAliasSatellite) d.getInstanceObject();
			String prefix = d.getRequiredString(PREFIX);

			obj.scatter(ics, prefix);

			// Reached only when every earlier step returned without throwing, so a failed cast, a
			// missing PREFIX or a failing scatter skips this and ends in processException.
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
		AliasSatelliteDispatcher d = new AliasSatelliteDispatcher(ics, args);
		try
		{
			IAliasSatellite obj = (IAliasSatellite) d.getInstanceObject();
			String prefix = d.getRequiredString(PREFIX);

			obj.gather(ics, prefix);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Gather");
		}

		return null;
	}

	/**
	 * Takes no named argument; the ID array from the instance object is handed to setStringArray.
	 */
	public static String GetSatelliteIDs(ICS ics, FTValList args)
	{
		AliasSatelliteDispatcher d = new AliasSatelliteDispatcher(ics, args);
		try
		{
			IAliasSatellite obj = (IAliasSatellite) d.getInstanceObject();
			String[] IDs = obj.getSatelliteIDs();

			d.setStringArray(IDs);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "GetSatelliteIDs");
		}

		return null;
	}

	public static String GetSatellitePath(ICS ics, FTValList args)
	{
		AliasSatelliteDispatcher d = new AliasSatelliteDispatcher(ics, args);
		try
		{
			IAliasSatellite obj = (IAliasSatellite) d.getInstanceObject();
			String ID = d.getRequiredString(SATID);
			String path = obj.getSatellitePath(ID);

			d.setVar(path);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "GetSatellitePath");
		}

		return null;
	}

	public static String AddSatellitePath(ICS ics, FTValList args)
	{
		AliasSatelliteDispatcher d = new AliasSatelliteDispatcher(ics, args);
		try
		{
			IAliasSatellite obj = (IAliasSatellite) d.getInstanceObject();
			// SATID is read before PATH, so when both are missing the first exception comes from
			// the SATID read and addSatellitePath is never called.
			String ID = d.getRequiredString(SATID);
			String path = d.getRequiredString(PATH);


			obj.addSatellitePath(ID, path);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "AddSatellitePath");
		}

		return null;
	}

	public static String DeleteSatellitePath(ICS ics, FTValList args)
	{
		AliasSatelliteDispatcher d = new AliasSatelliteDispatcher(ics, args);
		try
		{
			IAliasSatellite obj = (IAliasSatellite) d.getInstanceObject();
			String ID = d.getRequiredString(SATID);
			
			obj.deleteSatellitePath(ID);

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "DeleteSatellitePath");
		}

		return null;
	}

	public static String Clear(ICS ics, FTValList args)
	{
		AliasSatelliteDispatcher d = new AliasSatelliteDispatcher(ics, args);
		try
		{
			IAliasSatellite obj = (IAliasSatellite) d.getInstanceObject();
			obj.clearSatellites();

			ics.ClearErrno();
		}
		catch(Exception ex)
		{
			d.processException(ex, "Clear");
		}

		return null;
	}
}

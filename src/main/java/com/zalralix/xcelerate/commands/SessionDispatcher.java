/*
 * Reads single fields of a session and exposes them as static render commands. Each command builds
 * its own dispatcher and casts the instance object to ISession, or to IPubSession for the three
 * delivery commands. It then writes one value out through setVar. Success clears the ICS error
 * code, and any exception goes to processException under the command's name. Status comes back as
 * a word through SessionTableDispatcher.statusToString rather than as a number, and every command
 * returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.ISession;

/**
 * Command dispatcher for ISession objects
 */
public class SessionDispatcher extends BaseDispatcher
{
	protected static final String ASSETTYPE = "ASSETTYPE";
	protected static final String ID = "ID";
	protected static final String OBJECT = "OBJECT";
	protected static final String PREFIX = "PREFIX";
	protected static final String VALUE = "VALUE";

	/**
	 * Default constructor
	 */
	public SessionDispatcher()
	{
	}

	/**
	 * Constructor that takes an argument list
	 */
	public SessionDispatcher(ICS ics, FTValList args)
	{
		// Hands both values to BaseDispatcher; the argument-name constants above are the only
		// fields here.
		super(ics, args);
	}


	//--------------------
	// Common Commands
	//--------------------

	/**
	 * Render _AdminSessionGetID
	 */
	public static String GetID(ICS ics, FTValList args)
	{
		SessionDispatcher	d = new SessionDispatcher(ics, args);

		try
		{
			// The cast happens first, so an instance object of another type fails with
			// ClassCastException and is reported as GetID.
			ISession we = (ISession) d.getInstanceObject();
			d.setVar(we.getID());
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "GetID");
		}

		return null;
	}
	/**
	 * Render _AdminSessionGetType
	 */
	public static String GetType(ICS ics, FTValList args)
	{
		SessionDispatcher	d = new SessionDispatcher(ics, args);

		try
		{
			ISession we = (ISession) d.getInstanceObject();
			d.setVar(we.getType());
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "GetType");
		}

		return null;
	}
	/**
	 * Render _AdminSessionGetStatus
	 */
	public static String GetStatus(ICS ics, FTValList args)
	{
		SessionDispatcher	d = new SessionDispatcher(ics, args);

		try
		{
			ISession we = (ISession) d.getInstanceObject();
			// statusToString maps six known status codes to words, for example
			// ISession.STATUS_DONE to done; any other code yields null, and that null is what
			// setVar then receives.
			d.setVar(SessionTableDispatcher.statusToString(we.getStatus()));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "GetStatus");
		}

		return null;
	}
	/**
	 * Render _AdminSessionGetUser
	 */
	public static String GetUser(ICS ics, FTValList args)
	{
		SessionDispatcher	d = new SessionDispatcher(ics, args);

		try
		{
			ISession we = (ISession) d.getInstanceObject();
			d.setVar(we.getUser());
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "GetUser");
		}

		return null;
	}
	/**
	 * Render _AdminSessionGetStartDate
	 */
	public static String GetStartDate(ICS ics, FTValList args)
	{
		SessionDispatcher	d = new SessionDispatcher(ics, args);

		try
		{
			ISession we = (ISession) d.getInstanceObject();
			// The value from getStartDate goes straight to setVar with no formatting here;
			// GetEndDate does the same with the end date.
			d.setVar(we.getStartDate());
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "GetStartDate");
		}

		return null;
	}
	/**
	 * Render _AdminSessionGetEndDate
	 */
	public static String GetEndDate(ICS ics, FTValList args)
	{
		SessionDispatcher	d = new SessionDispatcher(ics, args);

		try
		{
			ISession we = (ISession) d.getInstanceObject();
			d.setVar(we.getEndDate());
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "GetEndDate");
		}

		return null;
	}

	public static String getDeliveryType(ICS ics, FTValList args)
	{
		SessionDispatcher	d = new SessionDispatcher(ics, args);

		try
		{
			// These three commands cast to IPubSession instead of ISession; an instance of another
			// type throws ClassCastException and is reported under the command's own name, here
			// getDeliveryType.
			IPubSession we = (IPubSession) d.getInstanceObject();
			// String.valueOf turns what getDeliveryType returns into text before setVar; the
			// target name and the delivery type name are wrapped the same way.
			d.setVar(String.valueOf(we.getDeliveryType()));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "getDeliveryType");
		}

		return null;
	}	

	public static String getTargetName(ICS ics, FTValList args)
	{
		SessionDispatcher	d = new SessionDispatcher(ics, args);

		try
		{
			IPubSession we = (IPubSession) d.getInstanceObject();
			d.setVar(String.valueOf(we.getTargetName()));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "getTargetName");
		}

		return null;
	}		

	public static String getDeliveryTypeName(ICS ics, FTValList args)
	{
		SessionDispatcher	d = new SessionDispatcher(ics, args);

		try
		{
			IPubSession we = (IPubSession) d.getInstanceObject();
			d.setVar(String.valueOf(we.getDeliveryTypeName()));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "getDeliveryTypeName");
		}

		return null;
	}		
}

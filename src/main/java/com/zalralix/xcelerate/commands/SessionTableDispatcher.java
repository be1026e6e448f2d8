/*
 * Runs session-table administration as static render commands. These install and remove the table;
 * create, list, end, fail, pause, cancel and delete sessions; read status; and log, read and
 * delete messages. Most commands get their table from SessionTableFactory.make(ics), but Fail,
 * Wait, Cancel and changeSessionStatus work through a new PubSessionManager instead. Status
 * travels as words, and statusToInt and statusToString convert between those words and the
 * ISession status codes. Every command creates a dispatcher for argument access and error
 * reporting, clears the ICS error code on success, sends exceptions to processException under the
 * command name and returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ISession;
import com.zalralix.xcelerate.interfaces.ISessionTable;
import com.zalralix.xcelerate.interfaces.SessionTableFactory;
import com.zalralix.xcelerate.publish.PubSessionManager;
import com.zalralix.xcelerate.publish.SessionTable;

/**
 * Command dispatcher for ISessionTable objects
 */
public class SessionTableDispatcher extends BaseDispatcher
{
	/**
	 * Argument names passed to the dispatcher's getters; ID selects a session, and TYPE, STATUS
	 * and USER carry the values that the commands below pass on.
	 */
	protected static final String ID = "ID";
	protected static final String USER = "USER";
	protected static final String TYPE = "TYPE";
	protected static final String STATUS = "STATUS";
	protected static final String ORDERBY = "ORDERBY";
	protected static final String DIRECTION = "DIRECTION";
	protected static final String TARGETSARRAYPREFIX = "TARGETSARRAYPREFIX";

	/**
	 * Default constructor
	 */
	public SessionTableDispatcher()
	{
	}

	/**
	 * Constructor that takes an argument list
	 */
	public SessionTableDispatcher(ICS ics, FTValList args)
	{
		// Hands both values to BaseDispatcher; this class adds only the argument-name constants
		// and the status helpers.
		super(ics, args);
	}

	//-------------
	// Commands
	//-------------

	/**
	 * Render _AdminSessionInstall
	 */
	public static String Install(ICS ics, FTValList args)
	{
		// Install reads no arguments; the dispatcher is needed only so that a failure can go to
		// processException.
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);

		try
		{
			ISessionTable we = SessionTableFactory.make(ics);
			we.install();
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "Install");
		}

		return null;
	}
	/**
	 * Render _AdminSessionDeInstall
	 */
	public static String Deinstall(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);

		try
		{
			ISessionTable we = SessionTableFactory.make(ics);
			we.deinstall();
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			// Errors here are reported under DeInstall, spelled differently from the method name
			// Deinstall.
			d.processException(e, "DeInstall");
		}

		return null;
	}
	/**
	 * Render _AdminSessionGetAll
	 */
	public static String GetAll(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);

		try
		{
			ISessionTable we = SessionTableFactory.make(ics);
			// TYPE, STATUS and USER are all optional, and STATUS first passes through statusToInt,
			// so an absent or unrecognised value becomes null. For example, STATUS=waiting gives
			// null, because statusToInt knows only running, done, failed and cancelled. The
			// sessions come back as an array through setObjectArray.
			d.setObjectArray(we.getSessions(d.getOptionalString(TYPE), statusToInt(d.getOptionalString(STATUS)), d.getOptionalString(USER)));
			ics.ClearErrno();	}
		catch (Exception e)
		{
			d.processException(e, "GetAll");
		}

		return null;
	}
	/**
	 * Render _AdminSessionCreate
	 */
	public static String Create(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);

		try
		{
			ISessionTable we = SessionTableFactory.make(ics);
			// TYPE is required and USER is optional; the value createSession returns goes out
			// through setVar.
			d.setVar(we.createSession(d.getRequiredString(TYPE), d.getOptionalString(USER)));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "Create");
		}

		return null;
	}
	/**
	 * Render _AdminSessionDone
	 */
	public static String Done(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);

		try
		{
			ISessionTable we = SessionTableFactory.make(ics);
			// Done ends the session named by ID through the factory's table, unlike Fail and
			// Cancel, which go through PubSessionManager.
			we.endSession(d.getRequiredString(ID));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "Done");
		}

		return null;
	}
	/**
	 * Render _AdminSessionFail
	 */
	public static String Fail(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);

		try
		{
			// The manager is built before ID is read, so a missing ID fails after construction;
			// the failure is still reported as Fail.
			PubSessionManager we = new PubSessionManager(ics);
			we.failSession(d.getRequiredString(ID));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "Fail");
		}

		return null;
	}
	/**
	 * Render _AdminSessionWait
	 */
	public static String Wait(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);

		try
		{
			// Wait takes only ID; the target status is fixed in code, converted from
			// ISession.STATUS_WAITING_FOR_USER_ACTION by SessionTable.intToStatus.
			PubSessionManager we = new PubSessionManager(ics);
			// 4 is the waiting status
			we.changeSessionStatus(d.getRequiredString(ID),SessionTable.intToStatus(ISession.STATUS_WAITING_FOR_USER_ACTION));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "Wait");
		}

		return null;
	}
	/**
	 * Render _AdminSessionCancel
	 */
	public static String Cancel(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);

		try
		{
			PubSessionManager we = new PubSessionManager(ics);
			// Cancel delegates to the manager's cancelSession rather than setting a status itself.
			we.cancelSession(d.getRequiredString(ID));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "Cancel");
		}

		return null;
	}
	/**
	 * Render _AdminSessionChangeSessionStatus
	 */
	public static String changeSessionStatus(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);
		// This is declared outside the try. The catch reports errors under the command name.
		// It is still null if reading STATUS threw.
		String status = null;
		try
		{
			// STATUS goes to the manager as given, without statusToInt, so its value is not
			// checked here; ID is read only after the manager is constructed.
			status = d.getRequiredString(STATUS);
			PubSessionManager we = new PubSessionManager(ics);
			we.changeSessionStatus(d.getRequiredString(ID), status);
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "changeSessionStatus");
		}

		return null;
	}	
	/**
	 * Render _AdminSessionDelete
	 */
	public static String Delete(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);

		try
		{
			ISessionTable we = SessionTableFactory.make(ics);
			// Deletes through the factory's table, not through PubSessionManager.
			we.deleteSession(d.getRequiredString(ID));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "Delete");
		}

		return null;
	}



	/**
	 * Maps a status word to its ISession code and returns an Integer, so null is possible: null
	 * input, any other word, and the words initialized and waiting all return null. Matching uses
	 * equals, so it is case-sensitive; done gives STATUS_DONE but Done gives null.
	 */
	protected static Integer statusToInt(String status)
	{
		if (status == null) return null;

		if (status.equals("running"))
		{
			return new Integer(ISession.STATUS_RUNNING);
		}
		if (status.equals("done"))
		{
			return new Integer(ISession.STATUS_DONE);
		}
		if (status.equals("failed"))
		{
			return new Integer(ISession.STATUS_FAILED);
		}
		if (status.equals("cancelled"))
		{
			return new Integer(ISession.STATUS_CANCELLED);
		}
		return null;
	}


	/**
	 * Converts in the other direction for six codes, producing done, running, failed, initialized,
	 * waiting and cancelled; any other code returns null. It produces two words, initialized and
	 * waiting, that statusToInt does not accept, so those two do not convert back.
	 */
	public static String statusToString(int status)
	{
		switch(status)
		{
			case ISession.STATUS_DONE:
				return "done";
			case ISession.STATUS_RUNNING:
				return "running";
			case ISession.STATUS_FAILED:
				return "failed";
			case ISession.STATUS_INITIALIZED:
				return "initialized";
			case ISession.STATUS_WAITING_FOR_USER_ACTION:
				return "waiting";
			case ISession.STATUS_CANCELLED:
				return "cancelled";
		}

		return null;
	}

	/**
	 * Render _AdminSessionStatus
	 */
	public static String Status(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);

		try
		{
			ISessionTable we = SessionTableFactory.make(ics);
			// The session's status code is turned into its word before setVar, so an unknown code
			// yields null.
			d.setVar(statusToString(we.getSessionStatus(d.getRequiredString(ID))));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "Status");
		}

		return null;
	}
	/**
	 * Render _AdminSessionRunningSession
	 */
	public static String RunningSession(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);
		try
		{
			ISessionTable we = SessionTableFactory.make(ics);
			// The answer from isRunningSession for the required TYPE goes out through setboolean
			// rather than setVar.
			d.setboolean(we.isRunningSession(d.getRequiredString(TYPE)));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "RunningSession");
		}

		return null;
	}
	/**
	 * Render _AdminSessionLogMessage
	 */
	public static String LogMessage(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);

		try
		{
			ISessionTable we = SessionTableFactory.make(ics);
			// Arguments are evaluated left to right: ID first, then the unnamed required string,
			// then the optional TYPE and STATUS. A missing ID or unnamed string throws before
			// logMessage runs.
			we.logMessage(d.getRequiredString(ID), d.getRequiredString(), d.getOptionalString(TYPE), d.getOptionalString(STATUS));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "LogMessage");
		}

		return null;
	}		
	/**
	 * Render _AdminSessionGetMessages
	 */
	public static String GetMessages(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);

		try
		{
			ISessionTable we = SessionTableFactory.make(ics);
			// The session's messages come back as a string list through setStringList.
			d.setStringList(we.getMessages(d.getRequiredString(ID)));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "GetMessages");
		}

		return null;
	}
	/**
	 * Render _AdminSessionDeleteMessages
	 */
	public static String DeleteMessages(ICS ics, FTValList args)
	{
		SessionTableDispatcher	d = new SessionTableDispatcher(ics, args);

		try
		{
			ISessionTable we = SessionTableFactory.make(ics);
			// Passes only the session ID to deleteMessage; no argument selecting a single message
			// is read.
			we.deleteMessage(d.getRequiredString(ID));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			d.processException(e, "DeleteMessages");
		}

		return null;
	}
}

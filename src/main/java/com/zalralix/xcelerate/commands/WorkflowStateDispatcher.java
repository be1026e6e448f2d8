/*
 * Exposes an IWorkflowState through static commands with one shared shape: build a dispatcher from
 * the ICS context and the argument list, fetch the state with getInstanceObject, read any inputs,
 * call one state method, publish the result with setVar, setObject or setlong, then call
 * ClearErrno. Any exception skips ClearErrno and is passed to processException with the command
 * name, and every command returns null, so results are read from the dispatcher rather than the
 * return value.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;

public class WorkflowStateDispatcher extends BaseDispatcher
{
	protected final static String LIST = "LIST";
	/**
	 * Argument name for the estimated time read by SetEstimatedStateTime.
	 */
	protected final static String TIME = "TIME";
	/**
	 * Argument name for the prefix passed to scatter and gather.
	 */
	protected final static String PREFIX = "PREFIX";

	public WorkflowStateDispatcher(ICS ics, FTValList argList)
	{
		super(ics, argList);
	}

	public WorkflowStateDispatcher()
	{
	}

	public static String Scatter(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher =
		        new WorkflowStateDispatcher(ics, argList);
		try
		{
			IWorkflowState ws = (IWorkflowState)
        		        dispatcher.getInstanceObject();
			String sPrefix = dispatcher.getRequiredString(PREFIX);
			// Gather below makes the matching gather call with the same PREFIX argument.
			ws.scatter(ics, sPrefix);
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"Scatter");
		}
		return null;
	}

	public static String Gather(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher =
		        new WorkflowStateDispatcher(ics, argList);
		try
		{
			IWorkflowState ws = (IWorkflowState)
        		        dispatcher.getInstanceObject();
			String sPrefix = dispatcher.getRequiredString(PREFIX);
			ws.gather(ics, sPrefix);
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"Gather");
		}
		return null;
	}

	public static String GetID(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher =
			new WorkflowStateDispatcher(ics, argList);
		try
		{
			IWorkflowState ws = (IWorkflowState)
				dispatcher.getInstanceObject();
			dispatcher.setVar(ws.getID());
			ws.getID();
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetID");
		}
		return null;
	}

	public static String GetStateName(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher =
			new WorkflowStateDispatcher(ics, argList);
		try
		{
			IWorkflowState ws = (IWorkflowState)
				dispatcher.getInstanceObject();
			dispatcher.setVar(ws.getStateName());
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetStateName");
		}
		return null;
	}

	public static String GetStateDescription(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher =
			new WorkflowStateDispatcher(ics, argList);
		try
		{
			IWorkflowState ws = (IWorkflowState)
				dispatcher.getInstanceObject();
			dispatcher.setVar(ws.getStateDescription());
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetStateDescription");
		}
		return null;
	}

	/**
	 * @return null
	 */
	public static String SetStateName(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher =
			new WorkflowStateDispatcher(ics, argList);
		try
		{
			IWorkflowState ws = (IWorkflowState)
				dispatcher.getInstanceObject();
			// The name comes from the no-argument getRequiredString form rather than a named
			// constant such as TIME; SetStateDescription reads its text the same way.
			String sName  = dispatcher.getRequiredString();
			ws.setStateName(sName);
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"SetStateName");
		}
		return null;
	}

	/**
	 * @return null
	 */
	public static String SetStateDescription(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher =
			new WorkflowStateDispatcher(ics, argList);
		try
		{
			IWorkflowState ws = (IWorkflowState)
				dispatcher.getInstanceObject();
			String sDesc = dispatcher.getRequiredString();
			ws.setStateDescription(sDesc);
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"SetStateDescription");
		}
		return null;
	}

	public static String GetActions(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher =
			new WorkflowStateDispatcher(ics, argList);
		try
		{
			IWorkflowState ws = (IWorkflowState)
				dispatcher.getInstanceObject();
			// The timed action list object is stored with setObject, the counterpart of the object
			// SetActions takes back.
			dispatcher.setObject(ws.getActions());
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetActions");
		}
		return null;
	}
	public static String SetActions(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher =
			new WorkflowStateDispatcher(ics, argList);
		try
		{
			IWorkflowState ws = (IWorkflowState)
				dispatcher.getInstanceObject();
			// The required object must be an IWorkflowTimedActionList; any other kind throws
			// ClassCastException inside the try, so setActions is not reached.
			IWorkflowTimedActionList iWorkflowTimedActionList =
				(IWorkflowTimedActionList)dispatcher.getRequiredObject();
			ws.setActions(iWorkflowTimedActionList);
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"SetActions");
		}
		return null;
	}
	public static String GetEstimatedStateTime(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher =
			new WorkflowStateDispatcher(ics, argList);
		try
		{
			IWorkflowState ws = (IWorkflowState)
				dispatcher.getInstanceObject();
			// The estimate is a primitive long, published with setlong; SetEstimatedStateTime
			// reads a new value from the TIME argument.
			dispatcher.setlong(ws.getEstimatedStateTime());
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetEstimatedStateTime");
		}
		return null;
	}
	public static String SetEstimatedStateTime(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher =
				new WorkflowStateDispatcher(ics, argList);
		try
		{
			IWorkflowState ws = (IWorkflowState)
					dispatcher.getInstanceObject();
			Long lT = dispatcher.getRequiredLong(TIME);
			// The boxed Long is unboxed with longValue because setEstimatedStateTime takes a
			// primitive long; an exception from either step skips ClearErrno and reaches
			// processException.
			long lTime = lT.longValue( );
			ws.setEstimatedStateTime(lTime);
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"SetEstimatedStateTime");
		}
		return null;
	}
}

package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowableObject;

/**
 * The Dispatcher for IWorkflowableObject methods. <br>
 * 
 * GetObjectName maps to getUniqueDescriptor() and GetDisplayableName maps to
 * getDisplayableName().
 * 
 */
public class WorkflowableObjectDispatcher
extends BaseDispatcher
{
	/**
	 * Default constructor.
	 */
	public WorkflowableObjectDispatcher()
	{
	}
	
	/**
	 * The main constructor.
	 * 
	 * @param c The ics object for the transaction calling this
	 * object.
	 * @param f The argument list sent to the dispatcher.
	 */
	public WorkflowableObjectDispatcher(ICS c, FTValList f)
	{
		super(c,f);
	}
	
	
	/**
	 * Is the tag handler for the method 'getUniqueDescriptor'.
	 * 
	 * @param s The requesting ICS object
	 * @param f The other parameters.
	 * <br>
	 * f Must contain: <br>
	 * "OBJECT" -The object to check.
	 * @return Always null
	 */
	public static String GetObjectName(ICS s, FTValList f)
	{
		// Each call builds its own dispatcher, so setVar and processException act on this call's
		// ICS and arguments.
		WorkflowableObjectDispatcher me = new WorkflowableObjectDispatcher(s,f);
		try
		{
			IWorkflowableObject o =
				(IWorkflowableObject)me.getRequiredObject("OBJECT");
				me.setVar(o.getUniqueDescriptor());
				// Errno is cleared only after the descriptor has been stored. A missing OBJECT or
				// a failed cast goes to processException instead.
				s.ClearErrno();
		}
		catch (Exception ex)
		{
			me.processException(ex,"GetObjectName");
		}
		
		// The result is delivered through setVar, so the tag's return value is always null.
		return null;
	}
	/**
	 * Is the tag handler for the method 'getDisplayableName'.
	 * 
	 * @param s The requesting ICS object
	 * @param f The other parameters.
	 * <br>
	 * f Must contain: <br>
	 * "OBJECT" -The object to check.
	 * @return Always null
	 */
	public static String GetDisplayableName(ICS s, FTValList f)
	{
		WorkflowableObjectDispatcher me = new WorkflowableObjectDispatcher(s,f);
		try
		{
			IWorkflowableObject o =
				(IWorkflowableObject)me.getRequiredObject("OBJECT");
				me.setVar(o.getDisplayableName());
				// This follows the same flow as GetObjectName, with the displayable name as the
				// stored value.
				s.ClearErrno();
		}
		catch (Exception ex)
		{
			me.processException(ex,"GetDisplayableName");
		}
		
		return null;
	}
	
	
}

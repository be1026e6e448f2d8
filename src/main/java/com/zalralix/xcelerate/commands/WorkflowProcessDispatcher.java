/*
 * Exposes an IWorkflowProcess to the ICS command layer as a set of static commands, each taking
 * the ICS context and an FTValList of arguments. Every command builds a fresh dispatcher from
 * those two values, fetches the target process with getInstanceObject, reads any inputs with the
 * getRequired methods, calls one process method and publishes the result through setVar,
 * setObject, setObjectArray, setStringArray or setboolean. On success ClearErrno runs last; any
 * exception skips it and goes to processException with the command name. Integer status and
 * deadline codes are translated to and from fixed lowercase strings by three protected helpers.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.ITypeList;
import com.zalralix.xcelerate.interfaces.IWorkflowActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;

public class WorkflowProcessDispatcher extends BaseDispatcher
{
	/**
	 * Argument name under which Scatter and Gather look up the prefix string handed to the
	 * process.
	 */
	protected final static String PREFIX = "PREFIX";
	protected final static String VALUE = "VALUE";
    protected final static String OBJECT = "OBJECT";
	/**
	 * Argument name read by GetSourceRoles for the source state whose roles are returned.
	 */
	protected final static String SOURCESTATE = "SOURCESTATE";

	public WorkflowProcessDispatcher(ICS ics, FTValList argList)
	{
		super(ics, argList);
	}
	
	public WorkflowProcessDispatcher()
	{
	}

	public static String Scatter(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
	     	// The instance is fetched before any argument is read, so if fetching it throws,
	     	// PREFIX is never looked up.
	     	IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			String sPrefix = dispatcher.getRequiredString(PREFIX);
			// Gather below makes the matching gather call with the same PREFIX argument.
			wp.scatter(ics, sPrefix);
			// Reached only when every step above succeeded; if one throws, this line is skipped
			// and processException handles the failure instead.
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"Scatter");
    	}
    	// Any output travels through the dispatcher's setters, so the return value carries nothing
    	// and is null in every command here.
    	return null;
	}

	public static String Gather(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
	     	IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			String sPrefix = dispatcher.getRequiredString(PREFIX);
			wp.gather(ics, sPrefix);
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
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
   		{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			dispatcher.setVar(wp.getID());
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"GetID");
    	}
    	return null;
	}

	/**
	 * Turns the process status code into a word for GetStatus: STATUS_VALID gives "valid",
	 * STATUS_DELETED gives "deleted", and any other int gives "unknown", so GetStatus always
	 * stores a non-null string.
	 */
	protected static String statusToString(int status)
	{
		switch(status)
		{
		case IWorkflowProcess.STATUS_VALID: return "valid";
		case IWorkflowProcess.STATUS_DELETED: return "deleted";
		default: return "unknown";
		}
	}

	public static String GetStatus(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
   		{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			dispatcher.setVar(statusToString(wp.getStatus()));
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"GetStatus");
    	}
    	return null;
	}

	public static String GetProcessName(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
   		{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			dispatcher.setVar(wp.getProcessName());
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"GetProcessName");
    	}
    	return null;
	}

	public static String GetProcessDescription(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
   		{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			dispatcher.setVar(wp.getProcessDescription());
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"GetProcessDescription");
    	}
    	return null;
	}

	public static String SetProcessName(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
	    	IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			// The new name comes from the no-argument getRequiredString form rather than a named
			// argument such as PREFIX; the same form supplies the description, step ID and
			// deadline name in other commands.
			String sName  = dispatcher.getRequiredString();
			wp.setProcessName(sName);
			ics.ClearErrno();
	    }
	    catch(Exception e)
    	{
    		dispatcher.processException(e,"SetProcessName");
    	}
    	return null;
	}
    
	public static String SetProcessDescription(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
			IWorkflowProcess wp = (IWorkflowProcess) 
				dispatcher.getInstanceObject();
			String sDesc = dispatcher.getRequiredString();
			wp.setProcessDescription(sDesc);
			ics.ClearErrno();
    	}
   		catch(Exception e)
    	{
    		dispatcher.processException(e,"SetProcessDescription");
    	}
    	return null;
	}

	public static String GetRoles(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			// The role list object itself is stored with setObject, the counterpart of the
			// getRequiredObject read in SetRoles.
			dispatcher.setObject(wp.getRoles());
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"GetRoles");
    	}
    	return null;
	}

	public static String SetRoles(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
	    	IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			// The required object is cast to IRoleList; an object of any other kind throws
			// ClassCastException inside the try, so setRoles is not called and processException
			// receives the error.
			wp.setRoles((IRoleList) dispatcher.getRequiredObject());
			ics.ClearErrno();
	    }
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"SetRoles");
    	}
    	return null;
	}

	public static String GetAdminRoles(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
	    	IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			dispatcher.setObject(wp.getAdminRoles());
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"GetAdminRoles");
    	}
    	return null;
	}

	public static String SetAdminRoles(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			wp.setAdminRoles((IRoleList) dispatcher.getRequiredObject());
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"SetAdminRoles");
    	}
    	return null;
	}

	public static String GetInitialStepID(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
   		{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			// Publishes only the initial step's ID as a variable; step objects are available
			// through GetStep and GetSteps.
			dispatcher.setVar(wp.getInitialStepID());
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"GetInitialStepID");
    	}
    	return null;
	}

	public static String GetSteps(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
   		{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			IWorkflowStep[] iWorkflowStep = wp.getSteps();
			// The step array is stored whole with setObjectArray, the counterpart of the
			// getRequiredObjectArray read in SetSteps.
			dispatcher.setObjectArray(iWorkflowStep);
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"GetSteps");
    	}

    	return null;
	}

	public static String SetSteps(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
            Object[] steps = dispatcher.getRequiredObjectArray();
            // An Object[] cannot be cast to IWorkflowStep[] as a whole, so each element is cast
            // into a new array of the same length; a non-step element throws ClassCastException
            // before setSteps runs, and an empty input yields a zero-length array.
            IWorkflowStep[] steps2 = new IWorkflowStep[steps.length];
            for(int i=0; i<steps.length; i++)
                steps2[i] = (IWorkflowStep)steps[i];

			wp.setSteps(steps2);
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"SetSteps");
    	}
    	return null;
	}

	public static String AddStep(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
   		{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			// addStep receives the ICS context, and whatever it returns is stored with setObject
			// for the caller.
			dispatcher.setObject(wp.addStep(ics));
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"AddStep");
    	}
    	return null;
	}

	public static String GetStep(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
   		{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			// The step is looked up by the string from getRequiredString, and the result of
			// getStep is stored as the output object.
			dispatcher.setObject(wp.getStep(dispatcher.getRequiredString()));
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"GetStep");
    	}
    	return null;
	}

	public static String DeleteStep(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
			IWorkflowProcess wp = (IWorkflowProcess) 
				dispatcher.getInstanceObject();
			// Takes the same string argument as GetStep, here to choose the step to delete.
			wp.deleteStep(dispatcher.getRequiredString());
			ics.ClearErrno();
	    }
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"DeleteStep");
    	}
    	return null;
	}

	public static String ClearSteps(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			// Reads no argument at all; only the instance is needed.
			wp.clearSteps();
			ics.ClearErrno();
	    }
      	catch(Exception e)
    	{
    		dispatcher.processException(e,"ClearSteps");
    	}
    	return null;
	}

	public static String GetSites(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
   		{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			dispatcher.setObject(wp.getSites());
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"GetSites");
    	}
    	return null;
	}

	public static String SetSites(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			// The required object must be an ISiteList; any other kind fails the cast before
			// setSites is reached.
			wp.setSites((ISiteList) dispatcher.getRequiredObject());
			ics.ClearErrno();
        }
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"SetSites");
    	}
    	return null;
	}

	public static String GetTypes(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
   		{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			dispatcher.setObject(wp.getTypes());
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"GetTypes");
    	}
    	return null;
	}

	public static String SetTypes(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			wp.setTypes((ITypeList) dispatcher.getRequiredObject());
			ics.ClearErrno();
   		}
   		catch(Exception e)
    	{
    		dispatcher.processException(e,"SetTypes");
    	}
    	return null;
	}
 
	public static String GetDelegateActions(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
   		{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			dispatcher.setObject(wp.getDelegateActions());
			ics.ClearErrno();
    	}
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"GetDelegateActions");
    	}
    	return null;
	}

	public static String SetDelegateActions(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
    	try
    	{
			IWorkflowProcess wp = (IWorkflowProcess) 
    			dispatcher.getInstanceObject();
			wp.setDelegateActions((IWorkflowActionList) dispatcher.getRequiredObject());
			ics.ClearErrno();
        }
    	catch(Exception e)
    	{
    		dispatcher.processException(e,"SetDelegateActions");
    	}
    	return null;
	}
	public static String GetFunctionPrivs(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
		try
		{
			IWorkflowProcess wf = (IWorkflowProcess)
				dispatcher.getInstanceObject();
			dispatcher.setObject(wf.getFunctionPrivs());
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetFunctionPrivs");
		}
		return null;
	}
	public static String SetFunctionPrivs(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
		try
		{
			IWorkflowProcess wf = (IWorkflowProcess)
				dispatcher.getInstanceObject();
			IWorkflowPrivs iWorkflowPrivs = 
				(IWorkflowPrivs)dispatcher.getRequiredObject();
			wf.setFunctionPrivs(iWorkflowPrivs);
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"SetFunctionPrivs");
		}
		return null;
	}

	public static String GetSourceRoles(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
		try
		{
			IWorkflowProcess wf = (IWorkflowProcess)
				dispatcher.getInstanceObject();
			// Reads the SOURCESTATE argument and stores the role names returned for that state as
			// a string array.
			dispatcher.setStringArray(wf.getSourceRoles(
				dispatcher.getRequiredString(SOURCESTATE)));
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetSourceRoles");
		}
		return null;
	}
	public static String GetDeadlineType(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
		try
		{
			IWorkflowProcess wf = (IWorkflowProcess)
				dispatcher.getInstanceObject();
			// deadlineTypeToString yields null for codes other than DEADLINE_NONE and
			// DEADLINE_ASK, so setVar may receive null here.
			dispatcher.setVar(deadlineTypeToString(wf.getDeadlineType()));
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"GetDeadlineType");
		}
		return null;
	}
	public static String SetDeadlineType(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
		try
		{
			IWorkflowProcess wf = (IWorkflowProcess)
				dispatcher.getInstanceObject();
			// The name is converted before setDeadlineType: "none" and "ask" give their constants,
			// while any other text, such as "Ask" with a capital letter, reaches setDeadlineType
			// as -1.
			wf.setDeadlineType(stringToDeadlineType(
				dispatcher.getRequiredString()));
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e,"SetDeadlineType");
		}
		return null;
	}

	public static String GetActions(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
		try
		{
			IWorkflowProcess ws = (IWorkflowProcess)
				dispatcher.getInstanceObject();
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
		WorkflowProcessDispatcher dispatcher = 
			new WorkflowProcessDispatcher(ics, argList);
		try
		{
			IWorkflowProcess ws = (IWorkflowProcess)
				dispatcher.getInstanceObject();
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

	public static String CheckProcessRequiresParticipants(ICS ics, FTValList argList)
	{
		WorkflowProcessDispatcher dispatcher =
				new WorkflowProcessDispatcher(ics, argList);
		try
		{
			IWorkflowProcess ws = (IWorkflowProcess) dispatcher.getInstanceObject();
			// The boolean result is published with setboolean rather than as a string through
			// setVar.
			dispatcher.setboolean(ws.checkProcessRequiresParticipants());
			ics.ClearErrno();
		}
		catch(Exception e)
		{
			dispatcher.processException(e, "CheckProcessRequiresParticipants");
		}
		return null;
	}

	// Unknown deadline type names map to -1.
	protected static int stringToDeadlineType(String x)
	{
		// equals makes the match case-sensitive, and it is called on x, so a null name throws
		// NullPointerException; when called from SetDeadlineType that exception lands in
		// processException.
		if			(x.equals("none")) { return IWorkflowProcess.DEADLINE_NONE; }
		else if	(x.equals("ask")) { return IWorkflowProcess.DEADLINE_ASK; }
		else { return -1; }
	}

	/**
	 * Inverse of stringToDeadlineType for the two known codes: DEADLINE_ASK gives "ask", which
	 * stringToDeadlineType turns back into DEADLINE_ASK; -1 and every other code give null, unlike
	 * the "unknown" fallback in statusToString.
	 */
	protected static String deadlineTypeToString(int x)
	{
		switch(x)
		{
		case IWorkflowProcess.DEADLINE_NONE: return "none";
		case IWorkflowProcess.DEADLINE_ASK:  return "ask";
		default: return null;
		}
	}
}

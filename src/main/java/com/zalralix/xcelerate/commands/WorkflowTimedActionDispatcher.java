/*
 * Exposes an IWorkflowTimedAction to ICS callers as static entry points, each building a
 * dispatcher over the ICS context and argument list and casting its instance object to
 * IWorkflowTimedAction. Scatter and Gather forward the PREFIX argument, the assignment action
 * travels as a string id, and the relative time travels as a long. Each call clears the ICS error
 * number only after success, hands any exception to processException with its own name, and
 * returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowTimedAction;

public class WorkflowTimedActionDispatcher extends BaseDispatcher 
{
  /**
   * TIME names the long argument read by SetRelativeTime; PREFIX is read by Scatter and Gather.
   */
  protected final static String TIME = "TIME";
  protected final static String PREFIX = "PREFIX";
  
  public WorkflowTimedActionDispatcher(ICS ics, FTValList argList) 
  {
    super(ics, argList);
  }

  public WorkflowTimedActionDispatcher() {}

  public static String Scatter(ICS ics, FTValList argList) {
    WorkflowTimedActionDispatcher dispatcher = new WorkflowTimedActionDispatcher(ics, argList);
    try {
        IWorkflowTimedAction wt = (IWorkflowTimedAction) dispatcher.getInstanceObject();
        String sPrefix = dispatcher.getRequiredString(PREFIX);
        // The prefix and ICS context go straight to the timed action's scatter; Gather passes the
        // same pair to gather.
        wt.scatter(ics, sPrefix);
        ics.ClearErrno();
    }
    catch (Exception e) {
        dispatcher.processException(e, "Scatter");
    }
    return null;
  }  
  
  
  public static String Gather(ICS ics, FTValList argList) {
    WorkflowTimedActionDispatcher dispatcher = new WorkflowTimedActionDispatcher(ics, argList);
    try {
        IWorkflowTimedAction wt = (IWorkflowTimedAction) dispatcher.getInstanceObject();
        String sPrefix = dispatcher.getRequiredString(PREFIX);
        wt.gather(ics, sPrefix);
        ics.ClearErrno();
    }
    catch (Exception e) {
        dispatcher.processException(e, "Gather");
    }
    return null;
  }

  public static String SetAssignmentAction(ICS ics, FTValList argList)
  {
    WorkflowTimedActionDispatcher dispatcher = new WorkflowTimedActionDispatcher(ics, argList);
    try
    {
      IWorkflowTimedAction wt = (IWorkflowTimedAction) dispatcher.getInstanceObject();
      // The assignment action id is read through the unnamed getRequiredString overload, not a
      // named argument.
      String sAssignmentActionId = dispatcher.getRequiredString();
      wt.setAssignmentAction(sAssignmentActionId);
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetAssignmentAction");
    }
    return null;
  }

  public static String GetAssignmentAction(ICS ics, FTValList argList)
  {
    WorkflowTimedActionDispatcher dispatcher = new WorkflowTimedActionDispatcher(ics, argList);
    try
    {
      IWorkflowTimedAction wt = (IWorkflowTimedAction) dispatcher.getInstanceObject();
      // The id comes back as a string through setVar, the counterpart of SetAssignmentAction.
      dispatcher.setVar(wt.getAssignmentAction());
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetAssignmentAction");
    }
    return null;
  }
  
  public static String SetRelativeTime(ICS ics, FTValList argList)
  {
    WorkflowTimedActionDispatcher dispatcher = new WorkflowTimedActionDispatcher(ics, argList);
    try
    {
      IWorkflowTimedAction wt = (IWorkflowTimedAction) dispatcher.getInstanceObject();
      // Read under the TIME name as a long and passed to setRelativeTime without any conversion or
      // range check here.
      long sTime = dispatcher.getRequiredlong(TIME);
      wt.setRelativeTime(sTime);
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetRelativeTime");
    }
    return null;
  }
  
  public static String GetRelativeTime(ICS ics, FTValList argList)
  {
    WorkflowTimedActionDispatcher dispatcher = new WorkflowTimedActionDispatcher(ics, argList);
    try
    {
      IWorkflowTimedAction wt = (IWorkflowTimedAction) dispatcher.getInstanceObject();
      // Written back with setlong so the value keeps its long type instead of going through
      // setVar.
      dispatcher.setlong(wt.getRelativeTime());
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetRelativeTime");
    }
    return null;
  }  
  
}

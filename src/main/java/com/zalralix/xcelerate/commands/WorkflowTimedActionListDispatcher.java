/*
 * Exposes an IWorkflowTimedActionList to ICS callers as static entry points for scatter and
 * gather, create, clearing, adding, removing and listing timed actions. Each builds a dispatcher
 * over the ICS context and argument list, casts its instance object to IWorkflowTimedActionList
 * and calls one list method. Single actions for add and remove are read under the OBJECT argument
 * and cast to IWorkflowTimedAction, while results go out through setObject or setObjectArray. On
 * success the ICS error number is cleared; any exception, including a failed cast, goes to
 * processException with the entry point's name, and every entry point returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowTimedAction;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;

public class WorkflowTimedActionListDispatcher extends BaseDispatcher 
{
  /**
   * OBJECT names the argument holding the timed action for AddTimedAction and RemoveTimedAction;
   * PREFIX is read by Scatter and Gather.
   */
  protected final static String OBJECT = "OBJECT";
  protected final static String TIME = "TYPTIME";
  protected final static String ID = "ID";
  protected final static String PREFIX = "PREFIX";
  
  public WorkflowTimedActionListDispatcher(ICS ics, FTValList argList) 
  {
    super(ics, argList);
  }

  public WorkflowTimedActionListDispatcher() {}

  public static String Scatter(ICS ics, FTValList argList) {
    WorkflowTimedActionListDispatcher dispatcher = new WorkflowTimedActionListDispatcher(ics, argList);
    try {
        IWorkflowTimedActionList wt = (IWorkflowTimedActionList) dispatcher.getInstanceObject();
        String sPrefix = dispatcher.getRequiredString(PREFIX);
        // Forwards the PREFIX argument and ICS context to the list's scatter; Gather does the same
        // with gather.
        wt.scatter(ics, sPrefix);
        ics.ClearErrno();
    }
    catch (Exception e) {
        dispatcher.processException(e, "Scatter");
    }
    return null;
  }
  
  
  public static String Gather(ICS ics, FTValList argList) {
    WorkflowTimedActionListDispatcher dispatcher = new WorkflowTimedActionListDispatcher(ics, argList);
    try {
        IWorkflowTimedActionList wt = (IWorkflowTimedActionList) dispatcher.getInstanceObject();
        String sPrefix = dispatcher.getRequiredString(PREFIX);
        wt.gather(ics, sPrefix);
        ics.ClearErrno();
    }
    catch (Exception e) {
        dispatcher.processException(e, "Gather");
    }
    return null;
  }  
  
  public static String Create(ICS ics, FTValList argList)
  {
    WorkflowTimedActionListDispatcher dispatcher = new WorkflowTimedActionListDispatcher(ics, argList);
    try
    {
      IWorkflowTimedActionList wt = (IWorkflowTimedActionList) dispatcher.getInstanceObject();
      // The list is only the receiver here; whatever create returns is what gets stored through
      // setObject.
      dispatcher.setObject(wt.create()); 
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "Create");
    }
    return null;
  }  

  public static String ClearTimedActions(ICS ics, FTValList argList)
  {
    WorkflowTimedActionListDispatcher dispatcher = new WorkflowTimedActionListDispatcher(ics, argList);
    try
    {
      IWorkflowTimedActionList wt = (IWorkflowTimedActionList) dispatcher.getInstanceObject();
      // Takes no argument from argList and stores no result.
      wt.clearTimedActions(); 
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "ClearTimedActions");
    }
    return null;
  }  
  
  public static String AddTimedAction(ICS ics, FTValList argList)
  {
    WorkflowTimedActionListDispatcher dispatcher = new WorkflowTimedActionListDispatcher(ics, argList);
    try
    {
      IWorkflowTimedActionList wt = (IWorkflowTimedActionList) dispatcher.getInstanceObject();
      // Unlike the step dispatcher's setters, the object is read under the named OBJECT argument;
      // a value that is not an IWorkflowTimedAction fails the cast before the list is touched.
      IWorkflowTimedAction iWorkflowTimedAction = (IWorkflowTimedAction) dispatcher.getRequiredObject(OBJECT);
      wt.addTimedAction(iWorkflowTimedAction); 
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "AddTimedAction");
    }
    return null;
  }  
  
  public static String RemoveTimedAction(ICS ics, FTValList argList)
  {
    WorkflowTimedActionListDispatcher dispatcher = new WorkflowTimedActionListDispatcher(ics, argList);
    try
    {
      IWorkflowTimedActionList wt = (IWorkflowTimedActionList) dispatcher.getInstanceObject();
      IWorkflowTimedAction iWorkflowTimedAction = (IWorkflowTimedAction) dispatcher.getRequiredObject(OBJECT);
      // Same OBJECT lookup and cast as AddTimedAction, so the caller passes the action to remove
      // under that name.
      wt.removeTimedAction(iWorkflowTimedAction); 
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "RemoveTimedAction");
    }
    return null;
  }   
  
  public static String GetAllTimedActions(ICS ics, FTValList argList)
  {
    WorkflowTimedActionListDispatcher dispatcher = new WorkflowTimedActionListDispatcher(ics, argList);
    try
    {
      IWorkflowTimedActionList wt = (IWorkflowTimedActionList) dispatcher.getInstanceObject();
      IWorkflowTimedAction[] iWorkflowTimedAction = wt.getAllTimedActions();
      // The whole array is handed to setObjectArray in one call, so callers get the list's actions
      // as returned by getAllTimedActions.
      dispatcher.setObjectArray(iWorkflowTimedAction); 
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetAllTimedActions");
    }
    return null;
  }    
}

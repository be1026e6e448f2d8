/*
 * Exposes each read and write on an IWorkflowStep as a static entry point that takes the ICS
 * context and an FTValList of arguments. Every entry point follows one sequence: build a
 * dispatcher over those arguments, cast the object it supplies to IWorkflowStep, read any needed
 * argument, call the matching accessor, store any result through setVar, setObject or setboolean,
 * then clear the ICS error number. Any exception, including a failed cast, skips that clear and is
 * passed to processException with the entry point's name, and every entry point returns null. Step
 * and deadline types cross the boundary as lowercase words and are mapped to and from the
 * interface's int codes by four private helpers.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IWorkflowActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;

public class WorkflowStepDispatcher extends BaseDispatcher
{
  /**
   * Argument names read from argList: TYPE is shared by SetStepType and SetDeadlineType, FLAG by
   * both flag setters, and PREFIX by Scatter and Gather.
   */
  protected final static String TYPE = "TYPE";
  protected final static String FLAG = "FLAG";
  protected final static String PREFIX = "PREFIX";

  /**
   * Each entry point builds its own instance with this constructor, so nothing held by one
   * dispatcher outlives the call that made it.
   */
  public WorkflowStepDispatcher(ICS ics, FTValList argList)
  {
    super(ics, argList);  
  }

  public WorkflowStepDispatcher() {}

  /**
   * Reads the required PREFIX argument and hands it, with the ICS context, to the step's scatter;
   * Gather below takes the same argument and calls gather.
   */
  public static String Scatter(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      String sPrefix = dispatcher.getRequiredString(PREFIX);
      ws.scatter(ics, sPrefix);
      // Reached only when every earlier step returned normally, so after a failure the error
      // number is left for processException to deal with.
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "Scatter");
    }
    return null;
  }

  public static String Gather(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      String sPrefix = dispatcher.getRequiredString(PREFIX);
      ws.gather(ics, sPrefix);
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "Gather");
    }
    return null;
  }


  /**
   * Takes no argument; the step's ID is stored through setVar.
   */
  public static String GetID(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      dispatcher.setVar(ws.getID());
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetID");
    }
    return null;
  }

  public static String SetName(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // Uses the unnamed getRequiredString overload, unlike the named PREFIX lookup in Scatter;
      // SetStartState and SetEndState read their state id the same way.
      String sName = dispatcher.getRequiredString();
      ws.setName(sName);
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetName");
    }
    return null;
  }

  public static String GetName(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      dispatcher.setVar(ws.getName());
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetName");
    }
    return null;
  }

  public static String GetConditions(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // Object-valued results go through setObject, while string results use setVar and flag
      // results use setboolean.
      dispatcher.setObject(ws.getConditions());
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetConditions");
    }
    return null;
  }

  public static String SetConditions(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // A value that is not an IWorkflowActionList throws ClassCastException here, which the catch
      // below passes to processException, so setConditions is never called with it.
      IWorkflowActionList iWorkflowActionList = (IWorkflowActionList) dispatcher.getRequiredObject();
      ws.setConditions(iWorkflowActionList);
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetConditions");
    }
    return null;
  }

  public static String GetCompletionActions(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      dispatcher.setObject(ws.getCompletionActions());
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetCompletionActions");
    }
    return null;
  }

  public static String SetCompletionActions(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // Completion actions use the same IWorkflowActionList type and unnamed object argument as
      // SetConditions.
      IWorkflowActionList iWorkflowActionList = (IWorkflowActionList) dispatcher.getRequiredObject();
      ws.setCompletionActions(iWorkflowActionList);
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetCompletionActions");
    }
    return null;
  }

  public static String GetStartState(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      dispatcher.setVar(ws.getStartState());
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetStartState");
    }
    return null;
  }

  public static String SetStartState(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      String sStateId = dispatcher.getRequiredString();
      ws.setStartState(sStateId);
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetStartState");
    }
    return null;
  }

  public static String GetEndState(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      dispatcher.setVar(ws.getEndState());
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetEndState");
    }
    return null;
  }

  public static String SetEndState(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      String sStateId = dispatcher.getRequiredString();
      ws.setEndState(sStateId);
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetEndState");
    }
    return null;
  }

  public static String GetOverrideFlag(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // The boolean result goes through setboolean rather than setVar.
      dispatcher.setboolean(ws.getOverrideFlag());
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetOverrideFlag");
    }
    return null;
  }

  public static String SetOverrideFlag(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // Reads the flag under the FLAG argument name; SetGroupLockFlag reads the same name.
      boolean bFlag = dispatcher.getRequiredboolean(FLAG);
      ws.setOverrideFlag(bFlag);
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetOverrideFlag");
    }
    return null;
  }

  public static String GetGroupLockFlag(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      dispatcher.setboolean(ws.getGroupLockFlag());
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetGroupLockFlag");
    }
    return null;
  }

  public static String SetGroupLockFlag(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      boolean bFlag = dispatcher.getRequiredboolean(FLAG);
      ws.setGroupLockFlag(bFlag);
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetGroupLockFlag");
    }
    return null;
  }

  public static String GetStepType(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // The int code is turned into a word first; a code outside the five mapped constants becomes
      // null and that null is what setVar receives.
      dispatcher.setVar(stepTypeToString(ws.getStepType()));
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetStepType");
    }
    return null;
  }

  public static String SetStepType(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // The TYPE argument is mapped before the call, e.g. "ask" becomes TYPE_ASK; a word with no
      // mapping becomes -1 and is passed to setStepType unchanged.
      ws.setStepType(stringToStepType(dispatcher.getRequiredString(TYPE)));
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetStepType");
    }
    return null;
  }

  public static String GetDeadlineType(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // A code that is neither DEADLINE_DEFAULT nor DEADLINE_ASK reaches setVar as null.
      dispatcher.setVar(deadlineTypeToString(ws.getDeadlineType()));
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetDeadlineType");
    }
    return null;
  }

  public static String SetDeadlineType(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // Reads the same TYPE argument name as SetStepType but maps it through the deadline helper,
      // so "all" here becomes -1.
      ws.setDeadlineType(stringToDeadlineType(dispatcher.getRequiredString(TYPE)));
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetDeadlineType");
    }
    return null;
  }

  // Step type codes: 0 full, 1 inplace, 2 unassigned, 3 ask, 4 all
  private static String stepTypeToString(int type) 
  {
      // Matches on the interface constants themselves, so the words stay tied to whatever values
      // IWorkflowStep gives them.
      switch(type) 
      {
        case IWorkflowStep.TYPE_FULL: return "full";
        case IWorkflowStep.TYPE_INPLACE: return "inplace";
        case IWorkflowStep.TYPE_UNASSIGNED: return "unassigned";
        case IWorkflowStep.TYPE_ASK: return "ask";
        case IWorkflowStep.TYPE_ALL: return "all";
        default: return null;
      }
  }
  
  /**
   * Exact, case-sensitive comparisons: "Full" or " full" match nothing and return -1; a null word
   * throws NullPointerException from equals, which SetStepType's catch receives.
   */
  private static int stringToStepType(String type) 
  {
      if (type.equals("full"))
          return IWorkflowStep.TYPE_FULL;
      if (type.equals("inplace"))
          return IWorkflowStep.TYPE_INPLACE;
      if (type.equals("unassigned"))
          return IWorkflowStep.TYPE_UNASSIGNED;
      if (type.equals("ask"))
          return IWorkflowStep.TYPE_ASK;
	  if (type.equals("all"))
		  return IWorkflowStep.TYPE_ALL;          
      return -1;
  }
  
  // Deadline type codes: 0 default, 1 ask
  private static String deadlineTypeToString(int type) 
  {
      // Inverse of stringToDeadlineType for the two known codes only.
      switch(type) 
      {
        case IWorkflowStep.DEADLINE_DEFAULT: return "default";
        case IWorkflowStep.DEADLINE_ASK: return "ask";
        default: return null;
      }
  }
  
  private static int stringToDeadlineType(String type) 
  {
      if (type.equals("default"))
          return IWorkflowStep.DEADLINE_DEFAULT;
      // "ask" is also a step-type word, but this helper maps it to DEADLINE_ASK, so the same word
      // gives a different constant depending on which setter is called.
      if (type.equals("ask"))
          return IWorkflowStep.DEADLINE_ASK;
      return -1;
  }
  
  public static String GetAuthorizationRoles(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // The role list is stored through setObject, the same way as the action lists.
      dispatcher.setObject(ws.getAuthorizationRoles());
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetAuthorizationRoles");
    }
    return null;
  }

  public static String SetAuthorizationRoles(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // Must be an IRoleList; any other object fails the cast and setAuthorizationRoles is not
      // called. SetNotifyRoles below follows the same rule.
      IRoleList iRoleList = (IRoleList) dispatcher.getRequiredObject();
      ws.setAuthorizationRoles(iRoleList);
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetAuthorizationRoles");
    }
    return null;
  }

  public static String GetNotifyRoles(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      dispatcher.setObject(ws.getNotifyRoles());
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetNotifyRoles");
    }
    return null;
  }

  public static String SetNotifyRoles(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      IRoleList iRoleList = (IRoleList) dispatcher.getRequiredObject();
      ws.setNotifyRoles(iRoleList);
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetNotifyRoles");
    }
    return null;
  }

  public static String GetDeadlockActions(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // Deadlock actions are read and written as an IWorkflowActionList, like conditions and
      // completion actions.
      dispatcher.setObject(ws.getDeadlockActions());
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "GetDeadlockActions");
    }
    return null;
  }

  public static String SetDeadlockActions(ICS ics, FTValList argList)
  {
    WorkflowStepDispatcher dispatcher = new WorkflowStepDispatcher(ics, argList);
    try
    {
      IWorkflowStep ws = (IWorkflowStep) dispatcher.getInstanceObject();
      // Cast to IWorkflowActionList before the call; a mismatched object ends in processException
      // with "SetDeadlockActions".
      IWorkflowActionList iWorkflowActionList = (IWorkflowActionList) dispatcher.getRequiredObject();
      ws.setDeadlockActions(iWorkflowActionList);
      ics.ClearErrno();
    }
    catch (Exception e)
    {
      dispatcher.processException(e, "SetDeadlockActions");
    }
    return null;
  }

}

/*
 * Exposes a workflow action list as static commands that add or remove an action by id, clear the
 * list, return all of its entries, or scatter and gather it under a prefix. Each command creates a
 * single-use dispatcher over the ICS context and argument list, casts getInstanceObject to
 * IWorkflowActionList, and calls one list method. Success ends with ics.ClearErrno(). An
 * exception, including a bad cast or a missing required argument, goes to processException tagged
 * with the command name. On these paths the method returns null, and results leave only through
 * the dispatcher's setters.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowActionList;

public class WorkflowActionListDispatcher extends BaseDispatcher {
  public WorkflowActionListDispatcher() {
  }

  public WorkflowActionListDispatcher(ICS ics, FTValList argList) {
    super(ics, argList);
  }

  /**
   * Reads the PREFIX argument after the instance lookup and passes it to scatter together with the
   * ICS context.
   */
  public static String Scatter(ICS ics, FTValList argList) {
    WorkflowActionListDispatcher dispatcher = new WorkflowActionListDispatcher(ics, argList);

    try {
      IWorkflowActionList wal = (IWorkflowActionList) dispatcher.getInstanceObject();

      String sPrefix = dispatcher.getRequiredString(PREFIX);
      wal.scatter(ics, sPrefix);

      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "Scatter");
    }

    return null;
  }

  public static String Gather(ICS ics, FTValList argList) {
    WorkflowActionListDispatcher dispatcher = new WorkflowActionListDispatcher(ics, argList);

    try {
      IWorkflowActionList wal = (IWorkflowActionList) dispatcher.getInstanceObject();

      String sPrefix = dispatcher.getRequiredString(PREFIX);
      wal.gather(ics, sPrefix);

      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "Gather");
    }

    return null;
  }

  /**
   * Reads no argument of its own before calling clearActions, so only the instance lookup and the
   * clear itself can throw.
   */
  public static String ClearActions(ICS ics, FTValList argList) {
    WorkflowActionListDispatcher dispatcher = new WorkflowActionListDispatcher(ics, argList);

    try {
      IWorkflowActionList wal = (IWorkflowActionList) dispatcher.getInstanceObject();
      wal.clearActions();
      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "ClearActions");
    }

    return null;
  }

  public static String AddAction(ICS ics, FTValList argList) {
    WorkflowActionListDispatcher dispatcher = new WorkflowActionListDispatcher(ics, argList);

    try {
      IWorkflowActionList wal = (IWorkflowActionList) dispatcher.getInstanceObject();

      // The action id is passed on as a plain string; no check for duplicates or unknown ids
      // happens in this method.
      String sActionId = dispatcher.getRequiredString();
      wal.addAction(sActionId);

      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "AddAction");
    }

    return null;
  }

  public static String RemoveAction(ICS ics, FTValList argList) {
    WorkflowActionListDispatcher dispatcher = new WorkflowActionListDispatcher(ics, argList);

    try {
      IWorkflowActionList wal = (IWorkflowActionList) dispatcher.getInstanceObject();

      String sActionId = dispatcher.getRequiredString();
      // As in AddAction, the id goes to removeAction unchecked, so an id that is not in the list
      // is handled by the list itself.
      wal.removeAction(sActionId);

      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "RemoveAction");
    }

    return null;
  }

  public static String GetAllActions(ICS ics, FTValList argList) {
    WorkflowActionListDispatcher dispatcher = new WorkflowActionListDispatcher(ics, argList);

    try {
      IWorkflowActionList wal = (IWorkflowActionList) dispatcher.getInstanceObject();

      // The whole array from getAllActions goes to setStringArray instead of setVar, because the
      // result is an array rather than a single value.
      dispatcher.setStringArray(wal.getAllActions());

      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "GetAllActions");
    }

    return null;
  }

  /**
   * The key that Scatter and Gather read for the prefix argument.
   */
  protected static final String PREFIX = "PREFIX";
  public static final String ACTION = "action";
}

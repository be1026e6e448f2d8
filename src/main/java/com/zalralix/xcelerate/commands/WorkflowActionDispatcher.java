/*
 * Exposes the properties of a workflow action object as static commands that take an ICS context
 * and an argument list. Each command builds a new dispatcher from those two inputs. It gets the
 * target object through getInstanceObject and casts it to IWorkflowAction. It then passes the
 * object a string argument, passes it the ICS context with a prefix, or publishes one of its
 * values through setVar. A successful call ends with ics.ClearErrno(); any exception, including a
 * failed cast, goes to processException with the command name instead of propagating. Nothing
 * carries over between calls, because each dispatcher exists for a single command.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowAction;

/**
 * WorkflowActionDispatcher provides methods to work with workflow actions.
 * It extends BaseDispatcher with accessor methods for the properties of
 * a workflow action object.
 */
public class WorkflowActionDispatcher extends BaseDispatcher {
  public WorkflowActionDispatcher() {
  }

  /**
   * The context and argument list go to BaseDispatcher, whose helpers the static commands use to
   * read arguments and publish results.
   */
  public WorkflowActionDispatcher(ICS ics, FTValList argList) {
    super(ics, argList);
  }

  /**
   * The prefix is read only after the instance lookup succeeds, so a failed lookup is reported
   * before a missing PREFIX argument would be.
   */
  public static String Scatter(ICS ics, FTValList argList) {
    WorkflowActionDispatcher dispatcher = new WorkflowActionDispatcher(ics, argList);

    try {
      IWorkflowAction wa = (IWorkflowAction) dispatcher.getInstanceObject();

      String sPrefix = dispatcher.getRequiredString(PREFIX);
      wa.scatter(ics, sPrefix);

      // This comes after the work, so the error number is reset only when every step succeeded;
      // when an exception is thrown, this line is skipped.
      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "Scatter");
    }

    // Commands report through setVar and the ICS error number, not through the return value, which
    // is null on every path that reaches here.
    return null;
  }

  /**
   * Works the same way as Scatter but calls gather, reading the same PREFIX argument first.
   */
  public static String Gather(ICS ics, FTValList argList) {
    WorkflowActionDispatcher dispatcher = new WorkflowActionDispatcher(ics, argList);

    try {
      IWorkflowAction wa = (IWorkflowAction) dispatcher.getInstanceObject();

      String sPrefix = dispatcher.getRequiredString(PREFIX);
      wa.gather(ics, sPrefix);

      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "Gather");
    }

    return null;
  }

  public static String GetID(ICS ics, FTValList argList) {
    WorkflowActionDispatcher dispatcher = new WorkflowActionDispatcher(ics, argList);

    try {
      IWorkflowAction wa = (IWorkflowAction) dispatcher.getInstanceObject();
      // The getter's value goes to setVar unchanged, with no conversion or null check in this
      // method.
      dispatcher.setVar(wa.getID());
      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "GetID");
    }

    return null;
  }
  
  public static String GetElementName(ICS ics, FTValList argList) {
    WorkflowActionDispatcher dispatcher = new WorkflowActionDispatcher(ics, argList);

    try {
      IWorkflowAction wa = (IWorkflowAction) dispatcher.getInstanceObject();
      dispatcher.setVar(wa.getElementName());
      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "GetElementName");
    }

    return null;
  }

  public static String GetName(ICS ics, FTValList argList) {
    WorkflowActionDispatcher dispatcher = new WorkflowActionDispatcher(ics, argList);

    try {
      IWorkflowAction wa = (IWorkflowAction) dispatcher.getInstanceObject();
      dispatcher.setVar(wa.getName());
      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "GetName");
    }

    return null;
  }

  public static String GetDescription(ICS ics, FTValList argList) {
    WorkflowActionDispatcher dispatcher = new WorkflowActionDispatcher(ics, argList);

    try {
      IWorkflowAction wa = (IWorkflowAction) dispatcher.getInstanceObject();
      dispatcher.setVar(wa.getDescription());
      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "GetDescription");
    }

    return null;
  }

  public static String SetElementName(ICS ics, FTValList argList) {
    WorkflowActionDispatcher dispatcher = new WorkflowActionDispatcher(ics, argList);

    try {
      IWorkflowAction wa = (IWorkflowAction) dispatcher.getInstanceObject();

      // Setters use the getRequiredString overload that takes no name, unlike Scatter and Gather,
      // which read the named PREFIX argument.
      String sElName = dispatcher.getRequiredString();
      wa.setElementName(sElName);

      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "SetElementName");
    }

    return null;
  }

  public static String SetName(ICS ics, FTValList argList) {
    WorkflowActionDispatcher dispatcher = new WorkflowActionDispatcher(ics, argList);

    try {
      IWorkflowAction wa = (IWorkflowAction) dispatcher.getInstanceObject();

      String sName = dispatcher.getRequiredString();
      wa.setName(sName);

      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "SetName");
    }

    return null;
  }

  public static String SetDescription(ICS ics, FTValList argList) {
    WorkflowActionDispatcher dispatcher = new WorkflowActionDispatcher(ics, argList);

    try {
      IWorkflowAction wa = (IWorkflowAction) dispatcher.getInstanceObject();

      String sDescription = dispatcher.getRequiredString();
      wa.setDescription(sDescription);

      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "SetDescription");
    }

    return null;
  }

  public static String GetArguments(ICS ics, FTValList argList) {
    WorkflowActionDispatcher dispatcher = new WorkflowActionDispatcher(ics, argList);

    try {
      IWorkflowAction wa = (IWorkflowAction) dispatcher.getInstanceObject();
      // Arguments are read as one string and are not parsed here.
      dispatcher.setVar(wa.getArguments());
      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "GetArguments");
    }

    return null;
  }

  public static String SetArguments(ICS ics, FTValList argList) {
    WorkflowActionDispatcher dispatcher = new WorkflowActionDispatcher(ics, argList);

    try {
      IWorkflowAction wa = (IWorkflowAction) dispatcher.getInstanceObject();
      // The whole string is passed to setArguments as given; any splitting or checking happens
      // outside this method.
      String sArgs = dispatcher.getRequiredString();
      wa.setArguments(sArgs);

      ics.ClearErrno();
    } catch (Exception e) {
      dispatcher.processException(e, "SetArguments");
    }

    return null;
  }

  /**
   * The key that Scatter and Gather use to look up the prefix argument.
   */
  protected static final String PREFIX = "PREFIX";
  public static final String TYPES = "types";
}

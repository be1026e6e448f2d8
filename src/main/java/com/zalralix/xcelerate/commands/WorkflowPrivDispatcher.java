/*
 * Exposes one workflow privilege and its function ID, state ID, role and allowed flag to
 * command-style callers through static entry points. Each entry point creates a
 * WorkflowPrivDispatcher over the given ics and argList, casts getInstanceObject to IWorkflowPriv,
 * reads at most one argument, makes one call on the privilege, and returns any result through
 * setVar or setboolean. ics.ClearErrno runs only when all of that returns normally. Any Exception
 * goes to processException with the command name, and every entry point returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowPriv;

public class WorkflowPrivDispatcher extends BaseDispatcher
{
    /**
     * Argument name that SetRole reads; SetFunctionID and SetStateID use the unnamed
     * getRequiredString overload instead.
     */
    protected static final String ROLE = "ROLE";
    /**
     * Argument name that SetAllowed reads through getRequiredboolean.
     */
    protected static final String ALLOWED = "ALLOWED";
    /**
     * Argument name for the prefix read by Scatter and Gather.
     */
    public static final String PREFIX = "PREFIX";

    /**
     * Each static command creates its own instance with this constructor, binding it to that
     * call's ics and argList.
     */
    public WorkflowPrivDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }

    /**
     * No-argument form; the static commands here do not use it.
     */
    public WorkflowPrivDispatcher()
    {
        super();
    }

    /**========================================================================
     * WorkflowPriv.Scatter(Prefix)
     */
    public static String Scatter(ICS ics, FTValList argList)
    {
        WorkflowPrivDispatcher dispatcher = new WorkflowPrivDispatcher(ics, argList);

        try
        {
            // A failed cast is an Exception like any other: it skips the prefix read and the
            // scatter call and ends in processException.
            IWorkflowPriv wp = (IWorkflowPriv)dispatcher.getInstanceObject();
            String sPrefix = dispatcher.getRequiredString(PREFIX);

            // Gather below is identical except for the privilege method it calls.
            wp.scatter(ics, sPrefix);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Scatter");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPriv.Gather(Prefix)
     */
    public static String Gather(ICS ics, FTValList argList)
    {
        WorkflowPrivDispatcher dispatcher = new WorkflowPrivDispatcher(ics, argList);

        try
        {
            IWorkflowPriv wp = (IWorkflowPriv)dispatcher.getInstanceObject();
            String sPrefix = dispatcher.getRequiredString(PREFIX);

            wp.gather(ics, sPrefix);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Gather");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPrivDispatcher.GetFunctionID()
     */
    public static String GetFunctionID(ICS ics, FTValList argList)
    {
        WorkflowPrivDispatcher dispatcher = new WorkflowPrivDispatcher(ics, argList);

        try
        {
            IWorkflowPriv wp = (IWorkflowPriv)dispatcher.getInstanceObject();

            // The function ID goes out as a string variable through setVar.
            dispatcher.setVar(wp.getFunctionID());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetFunctionID");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPrivDispatcher.SetFunctionID(FunctionID)
     */
    public static String SetFunctionID(ICS ics, FTValList argList)
    {
        WorkflowPrivDispatcher dispatcher = new WorkflowPrivDispatcher(ics, argList);

        try
        {
            IWorkflowPriv wp = (IWorkflowPriv)dispatcher.getInstanceObject();

            // Read with the unnamed overload, unlike SetRole, which names ROLE.
            String sProcessId = dispatcher.getRequiredString();

            wp.setFunctionID(sProcessId);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetFunctionID");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPrivDispatcher.GetStateID()
     */
    public static String GetStateID(ICS ics, FTValList argList)
    {
        WorkflowPrivDispatcher dispatcher = new WorkflowPrivDispatcher(ics, argList);

        try
        {
            IWorkflowPriv wp = (IWorkflowPriv)dispatcher.getInstanceObject();

            // The state ID goes out through setVar, like the function ID.
            dispatcher.setVar(wp.getStateID());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetStateID");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPrivDispatcher.SetStateID(StateID)
     */
    public static String SetStateID(ICS ics, FTValList argList)
    {
        WorkflowPrivDispatcher dispatcher = new WorkflowPrivDispatcher(ics, argList);

        try
        {
            IWorkflowPriv wp = (IWorkflowPriv)dispatcher.getInstanceObject();

            // Uses the unnamed overload again, as in SetFunctionID.
            String sStateId = dispatcher.getRequiredString();

            wp.setStateID(sStateId);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetStateID");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPrivDispatcher.GetRole()
     */
    public static String GetRole(ICS ics, FTValList argList)
    {
        WorkflowPrivDispatcher dispatcher = new WorkflowPrivDispatcher(ics, argList);

        try
        {
            IWorkflowPriv wp = (IWorkflowPriv)dispatcher.getInstanceObject();

            dispatcher.setVar(wp.getRole());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetRole");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPrivDispatcher.SetRole(Role)
     */
    public static String SetRole(ICS ics, FTValList argList)
    {
        WorkflowPrivDispatcher dispatcher = new WorkflowPrivDispatcher(ics, argList);

        try
        {
            IWorkflowPriv wp = (IWorkflowPriv)dispatcher.getInstanceObject();

            // SetRole and SetAllowed are the setters here that read a named argument.
            String sRole = dispatcher.getRequiredString(ROLE);

            wp.setRole(sRole);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetRole");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPrivDispatcher.GetAllowed()
     */
    public static String GetAllowed(ICS ics, FTValList argList)
    {
        WorkflowPrivDispatcher dispatcher = new WorkflowPrivDispatcher(ics, argList);

        try
        {
            IWorkflowPriv wp = (IWorkflowPriv)dispatcher.getInstanceObject();

            // The flag goes out through setboolean rather than setVar, so it stays a boolean.
            dispatcher.setboolean(wp.getAllowed());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetAllowed");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPrivDispatcher.SetAllowed(Allowed)
     */
    public static String SetAllowed(ICS ics, FTValList argList)
    {
        WorkflowPrivDispatcher dispatcher = new WorkflowPrivDispatcher(ics, argList);

        try
        {
            IWorkflowPriv wp = (IWorkflowPriv)dispatcher.getInstanceObject();

            // Read as a boolean from ALLOWED before setAllowed is called, so a read that throws
            // means setAllowed is never reached.
            boolean bAllowed = dispatcher.getRequiredboolean(ALLOWED);

            wp.setAllowed(bAllowed);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetAllowed");
        }

        return null;
    }

}

/*
 * Exposes a collection of workflow privileges through static entry points: scatter and gather by
 * prefix, create a privilege, list all, add, remove, clear, and look one up by role and function
 * ID. Each entry point builds a WorkflowPrivsDispatcher over its ics and argList, casts the
 * instance object to IWorkflowPrivs, reads any required argument, makes one call on the
 * collection, and returns privileges through setObject or setObjectArray. ClearErrno follows only
 * a normal return. Any Exception goes to processException, and null is always returned.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowPriv;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;

public class WorkflowPrivsDispatcher extends BaseDispatcher
{

    /**
     * Argument name under which Add and Remove read the IWorkflowPriv they pass on.
     */
    protected static final String OBJECT = "OBJECT";
    protected static final String PREFIX = "PREFIX";
    /**
     * ROLE and FUNCTIONID together form the lookup key for GetPriv.
     */
    protected static final String ROLE = "ROLE";
    protected static final String FUNCTIONID = "FUNCTIONID";

    /**
     * Each static command builds its own instance over that call's ics and argList.
     */
    public WorkflowPrivsDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }

    public WorkflowPrivsDispatcher()
    {
        super();
    }

    /**========================================================================
     * WorkflowPrivs.Scatter(Prefix)
     */
    public static String Scatter(ICS ics, FTValList argList)
    {
        WorkflowPrivsDispatcher dispatcher = new WorkflowPrivsDispatcher(ics, argList);

        try
        {
            IWorkflowPrivs wp = (IWorkflowPrivs)dispatcher.getInstanceObject();
            String sPrefix = dispatcher.getRequiredString(PREFIX);

            // Scatter and Gather differ only in which collection method receives the ics and the
            // prefix.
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
     * WorkflowPrivs.Gather(Prefix)
     */
    public static String Gather(ICS ics, FTValList argList)
    {
        WorkflowPrivsDispatcher dispatcher = new WorkflowPrivsDispatcher(ics, argList);

        try
        {
            IWorkflowPrivs wp = (IWorkflowPrivs)dispatcher.getInstanceObject();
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
     * WorkflowPrivsDispatcher.Create()
     */
    public static String Create(ICS ics, FTValList argList)
    {
        WorkflowPrivsDispatcher dispatcher = new WorkflowPrivsDispatcher(ics, argList);

        try
        {
            IWorkflowPrivs wp = (IWorkflowPrivs)dispatcher.getInstanceObject();

            // The new privilege comes from the collection's create and is handed back through
            // setObject; Create itself never calls add.
            IWorkflowPriv iWorkflowPriv = wp.create();

            dispatcher.setObject(iWorkflowPriv);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Create");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPrivsDispatcher.GetAllPrivs()
     */
    public static String GetAllPrivs(ICS ics, FTValList argList)
    {
        WorkflowPrivsDispatcher dispatcher = new WorkflowPrivsDispatcher(ics, argList);

        try
        {
            IWorkflowPrivs wp = (IWorkflowPrivs)dispatcher.getInstanceObject();

            IWorkflowPriv [] iWorkflowPriv = wp.getAllPrivs();

            // Whatever getAllPrivs returns, empty or not, goes out unchanged in one setObjectArray
            // call.
            dispatcher.setObjectArray(iWorkflowPriv);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetAllPrivs");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPrivsDispatcher.Add(WorkflowPriv)
     */
    public static String Add(ICS ics, FTValList argList)
    {
        WorkflowPrivsDispatcher dispatcher = new WorkflowPrivsDispatcher(ics, argList);

        try
        {
            IWorkflowPrivs wp = (IWorkflowPrivs)dispatcher.getInstanceObject();

            // A value under OBJECT that is not an IWorkflowPriv fails the cast here, so add is
            // never called with the wrong type.
            IWorkflowPriv iWorkflowPriv = (IWorkflowPriv)dispatcher.getRequiredObject(OBJECT);

            wp.add(iWorkflowPriv);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Add");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPrivsDispatcher.Remove(WorkflowPriv)
     */
    public static String Remove(ICS ics, FTValList argList)
    {
        WorkflowPrivsDispatcher dispatcher = new WorkflowPrivsDispatcher(ics, argList);

        try
        {
            IWorkflowPrivs wp = (IWorkflowPrivs)dispatcher.getInstanceObject();

            // Remove reads the same OBJECT argument as Add, with the same cast check before remove
            // runs.
            IWorkflowPriv iWorkflowPriv = (IWorkflowPriv)dispatcher.getRequiredObject(OBJECT);

            wp.remove(iWorkflowPriv);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Remove");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPrivsDispatcher.Clear()
     */
    public static String Clear(ICS ics, FTValList argList)
    {
        WorkflowPrivsDispatcher dispatcher = new WorkflowPrivsDispatcher(ics, argList);

        try
        {
            IWorkflowPrivs wp = (IWorkflowPrivs)dispatcher.getInstanceObject();

            // Clear reads no arguments; only a valid instance object is needed.
            wp.clear();

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Clear");
        }

        return null;
    }

    /**========================================================================
     * WorkflowPrivsDispatcher.GetPriv(Role, FunctionID)
     */
    public static String GetPriv(ICS ics, FTValList argList)
    {
        WorkflowPrivsDispatcher dispatcher = new WorkflowPrivsDispatcher(ics, argList);

        try
        {
            IWorkflowPrivs wp = (IWorkflowPrivs)dispatcher.getInstanceObject();

            // Java evaluates arguments left to right, so ROLE is read before FUNCTIONID, and both
            // are read before getPriv runs.
            IWorkflowPriv iWorkflowPriv = wp.getPriv(dispatcher.getRequiredString(ROLE), dispatcher.getRequiredString(FUNCTIONID));

            // Whatever getPriv gives back is handed on through setObject.
            dispatcher.setObject(iWorkflowPriv);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetPrivs");
        }

        return null;
    }

}

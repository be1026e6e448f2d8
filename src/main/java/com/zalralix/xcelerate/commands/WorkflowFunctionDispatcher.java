package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowFunction;

/**
 * Static command entry points that operate on an IWorkflowFunction instance.
 */
public class WorkflowFunctionDispatcher extends BaseDispatcher
{
    protected static final String LIST = "LIST";
    // Our argument name
    public static final String PREFIX = "PREFIX";      // to scatter fields into

    /**
     * Constructor
     *
     * @param ics  ICS interface, needed for returning results
     *
     * @param ArgList This argument list.
     */
    public WorkflowFunctionDispatcher(ICS ics, FTValList ArgList)
    {
        // Every static command below builds its dispatcher through this constructor, handing the
        // ICS and the argument list to the base class to read from.
        super(ics, ArgList);
    }

    /**
     * This form gives the base class no ICS and no argument list. None of the commands in this
     * class use it.
     */
    public WorkflowFunctionDispatcher()
    {
    }

    /**
     * Scatter the WorkflowFunction properties into Futuretense Variables
     *
     * @param ics  ICS for this request
     * @param Args this argument list
     *
     * @return null
     */
    public static String Scatter(ICS ics, FTValList Args)
    {
        // Construct an object for this command
        WorkflowFunctionDispatcher dispatcher =
            new WorkflowFunctionDispatcher(ics, Args);

        // Anything thrown by getInstanceObject, getRequiredString(PREFIX) or scatter goes to
        // processException under the name "Scatter", and ClearErrno is then skipped. The return
        // value is always null.
        try
        {
            // Construct our input class
            IWorkflowFunction wf = (IWorkflowFunction)dispatcher.getInstanceObject();

            // get parameters
            String sPrefix = dispatcher.getRequiredString(PREFIX);

            // execute the call
            wf.scatter(ics, sPrefix);

            // clear the ICS error
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            // Process this exception
            dispatcher.processException(e, "Scatter");
        }

        // This method always returns null
        return null;
    }        // Scatter()

    /**
     * Gather the WorkflowFunction properties from Futuretense Variables
     *
     * @param ics  ICS for this request
     * @param Args this argument list
     *
     * @return null
     */
    public static String Gather(ICS ics, FTValList Args)
    {
        // Construct an object for this command
        WorkflowFunctionDispatcher dispatcher =
            new WorkflowFunctionDispatcher(ics, Args);

        // Gather is the reverse of Scatter: it reads the properties from the variables under
        // PREFIX back into the instance. A round trip needs the same prefix value in both calls.
        try
        {
            // Construct our input class
            IWorkflowFunction wf = (IWorkflowFunction)dispatcher.getInstanceObject();

            // get parameters
            String sPrefix = dispatcher.getRequiredString(PREFIX);

            // execute the call
            wf.gather(ics, sPrefix);

            // clear the ICS error
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            // Process this exception
            dispatcher.processException(e, "Gather");
        }

        // This method always returns null
        return null;
    }        // Gather()

    ////////////////////////////////////////////////////////////////////////////
    // IWorkflowFunction methods
    ////////////////////////////////////////////////////////////////////////////
    public static String  GetID(ICS ics, FTValList Args)
    {
        WorkflowFunctionDispatcher dispatcher =
            new WorkflowFunctionDispatcher(ics, Args);

        // The getters write their value with setVar and clear the ICS error only after it
        // succeeds. Failures go to processException under the command name.
        try {
            // Construct input object
            IWorkflowFunction wf = (IWorkflowFunction)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wf.getID());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetID");
        }
        return null;
    }

    public static String GetName(ICS ics, FTValList Args)
    {
        WorkflowFunctionDispatcher dispatcher =
            new WorkflowFunctionDispatcher(ics, Args);

        try {
            // Construct input object
            IWorkflowFunction wf = (IWorkflowFunction)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wf.getName());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetName");
        }
        return null;
    }

    public static String SetName(ICS ics, FTValList Args)
    {
        WorkflowFunctionDispatcher dispatcher =
            new WorkflowFunctionDispatcher(ics, Args);

        // The new name comes from getRequiredString with no argument name, not from a named
        // argument such as PREFIX. Nothing else is called on the instance after setName here.
        try {
            // Construct input object
            IWorkflowFunction wf = (IWorkflowFunction)dispatcher.getInstanceObject();

            // get parameter
            String sName = dispatcher.getRequiredString();

            // execute call
            wf.setName(sName);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetName");
        }
        return null;
    }

    public static String GetDescription(ICS ics, FTValList Args)
    {
        WorkflowFunctionDispatcher dispatcher =
            new WorkflowFunctionDispatcher(ics, Args);

        try {
            // Construct input object
            IWorkflowFunction wf = (IWorkflowFunction)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wf.getDescription());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetDescription");
        }
        return null;
    }

    public static String SetDescription(ICS ics, FTValList Args)
    {
        WorkflowFunctionDispatcher dispatcher =
            new WorkflowFunctionDispatcher(ics, Args);

        // This follows the same pattern as SetName: the unnamed required argument becomes the
        // description, and a failure in fetching it skips setDescription entirely.
        try {
            // Construct input object
            IWorkflowFunction wf = (IWorkflowFunction)dispatcher.getInstanceObject();

            // get parameter
            String sDesc = dispatcher.getRequiredString();

            // execute call
            wf.setDescription(sDesc);
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "SetDescription");
        }
        return null;
    }

}        // WorkflowFunctionDispatcher

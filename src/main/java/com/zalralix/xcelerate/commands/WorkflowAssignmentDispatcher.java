/*
 * Exposes the properties of a workflow assignment to callers as static commands, each taking the
 * request's ICS and argument list. Every command builds its own dispatcher over those two values,
 * takes the dispatcher's instance object cast to IWorkflowAssignment, reads one property and hands
 * it to a setter inherited from BaseDispatcher; Scatter instead writes the fields under a required
 * PREFIX argument. Integer codes for status, disposition and process status are turned into
 * lowercase words first by three helper mappers. After a successful call the ICS error is cleared;
 * any exception, including a failed cast, goes to processException with the command's name.
 * Results travel through the dispatcher, and every command returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;

/**
 * Static command entry points that operate on an IWorkflowAssignment instance.
 */
public class WorkflowAssignmentDispatcher extends BaseDispatcher
{
    // Our argument name
    public static final String PREFIX = "PREFIX";      // to scatter fields into

    /**
     * Constructor
     *
     * @param ics  ICS interface, needed for returning results
     *
     * @param ArgList This argument list.
     */
    public WorkflowAssignmentDispatcher(ICS ics, FTValList ArgList)
    {
        // Hands the request's ICS and argument list to the base class, which the inherited
        // instance, argument and setter helpers then work from.
        super(ics, ArgList);
    }

    /**
     * Leaves the base state unset; the static commands in this class never use it and always build
     * their dispatcher through the two-argument constructor.
     */
    public WorkflowAssignmentDispatcher()
    {
    }

    /**
     * Scatter the WorkflowAssignment properties into Futuretense Variables
     *
     * @param ics  ICS for this request
     * @param Args this argument list
     *
     * @return null
     */
    public static String Scatter(COM.FutureTense.Interfaces.ICS ics, FTValList Args)
    {
        // Construct an object for this command
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        // The cast, the required PREFIX lookup and the scatter call all sit inside the try, so a
        // wrong instance type or an absent prefix ends in processException rather than escaping to
        // the caller.
        try
        {
            // Construct our input class
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // get parameters
            String sPrefix = dispatcher.getRequiredString(PREFIX);

            // execute the call
            wa.scatter(ics, sPrefix);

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

    ////////////////////////////////////////////////////////////////////////////
    // IWorkflowAssignment methods
    ////////////////////////////////////////////////////////////////////////////
    public static String  GetID(ICS ics, FTValList Args)
    {
        // A new dispatcher is made per call and held only in a local, so no state carries over
        // between commands or between requests.
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        // The cast may throw ClassCastException if the instance object is not an
        // IWorkflowAssignment; the catch below handles that like any other failure.
        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getID());
            // Reached only after the getter and setVar both returned normally, so the error is
            // cleared only for a complete result.
            ics.ClearErrno();
        }
        catch (Exception e) {
            // The command name passed here lets processException tell which entry point failed.
            dispatcher.processException(e, "GetID");
        }
        // The return value carries no data; the result is whatever setVar stored through the
        // dispatcher.
        return null;
    }
    public static String GetAssignedObject(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setObject(wa.getAssignedObject());
            // GetAssignedObject is the only command here that passes its value through setObject
            // instead of setVar.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetAssignedObject");
        }
        return null;
    }
    public static String GetAssignerUserID(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getAssignerUserID());
            // Cleared only after the assigner ID has been stored; if the getter throws, this line
            // is skipped.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetAssignerUserID");
        }
        return null;
    }
    public static String GetAssignedUserID(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getAssignedUserID());
            ics.ClearErrno();
        }
        catch (Exception e) {
            // Any failure in the cast, getAssignedUserID or setVar reports under the name
            // GetAssignedUserID.
            dispatcher.processException(e, "GetAssignedUserID");
        }
        return null;
    }
    public static String GetAssignedUserRole(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getAssignedUserRole());
            // The role value goes to setVar unchanged, with no mapping to a word as status and
            // disposition get.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetAssignedUserRole");
        }
        return null;
    }
    public static String GetStateID(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getStateID());
            // Same order as the other getters: read, store, then clear the error.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetStateID");
        }
        return null;
    }
    public static String GetGroupID(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getGroupID());
            // Reached only if getGroupID and setVar both succeeded.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetGroupID");
        }
        return null;
    }
    public static String GetQueuedWorkflowStepID(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getQueuedWorkflowStepID());
            // Same order as the other getters: read, store, then clear the error.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetQueuedWorkflowStepID");
        }
        return null;
    }
    public static String GetGroupedWorkflowStepID(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getGroupedWorkflowStepID());
            // Same order as the other getters: read, store, then clear the error.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetGroupedWorkflowStepID");
        }
        return null;
    }
    public static String GetAssignDate(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getAssignDate());
            // The assign date is passed to setVar as the getter returns it, with no formatting
            // done here.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetAssignDate");
        }
        return null;
    }
    public static String GetDispositionDate(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getDispositionDate());
            // Same order as the other getters: read, store, then clear the error.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetDispositionDate");
        }
        return null;
    }
    public static String GetDeadline(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setlong(wa.getDeadline());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetDeadline");
        }
        return null;
    }
    public static String GetDispositionUserID(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getDispositionUserID());
            // Reached only if getDispositionUserID and setVar both succeeded.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetDispositionUserID");
        }
        return null;
    }
    public static String GetStatus(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(statusToString(wa.getStatus()));
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetStatus");
        }
        return null;
    }
    // active, queued, notactive, abstain
    protected static String statusToString(int status) {
        // Each case returns at once, so there is no fall-through between labels.
        switch (status)
        {
            // Case labels must be compile-time int constants with distinct values, so two equal
            // STATUS_ constants would stop this class from compiling.
            case IWorkflowAssignment.STATUS_ACTIVE:
                return "active";

            case IWorkflowAssignment.STATUS_QUEUED:
                return "queued";

            case IWorkflowAssignment.STATUS_NOTACTIVE:
                return "notactive";

            case IWorkflowAssignment.STATUS_ABSTAIN:
                return "abstain";
        }

        // Reached for any value matching none of the four constants, so the method never returns
        // null.
        return "unknown";
    }
    //  completed, cancelled, delegated, unknown
    protected static String dispositionToString(int disp) {
        // Maps a disposition code to a word; GetDisposition is its only caller here.
        switch (disp)
        {
            case IWorkflowAssignment.DISPOSITION_COMPLETED:
                return "completed";

            case IWorkflowAssignment.DISPOSITION_CANCELLED:
                return "cancelled";

            case IWorkflowAssignment.DISPOSITION_DELEGATED:
                return "delegated";

            // An explicit DISPOSITION_UNKNOWN and an unmatched code both end as "unknown", so a
            // caller cannot tell them apart.
            case IWorkflowAssignment.DISPOSITION_UNKNOWN:
                return "unknown";
        }
        // Fallback for every other code, which keeps the result non-null.
        return "unknown";
    }
    public static String GetDisposition(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(dispositionToString(wa.getDisposition()));
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetDisposition");
        }
        return null;
    }
    public static String GetGroupedDeadline(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setLong(wa.getGroupedDeadline());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetGroupedDeadline");
        }
        return null;
    }
    public static String GetGroupedComment(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getGroupedComment());
            // Same order as the other getters: read, store, then clear the error.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetGroupedComment");
        }
        return null;
    }
    public static String GetAssignmentComment(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getAssignmentComment());
            // Same order as the other getters: read, store, then clear the error.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetAssignmentComment");
        }
        return null;
    }
    public static String GetDispositionComment(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getDispositionComment());
            // Same order as the other getters: read, store, then clear the error.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetDispositionComment");
        }
        return null;
    }

    public static String GetProcess(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(wa.getProcess());
            // Same order as the other getters: read, store, then clear the error.
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetProcess");
        }
        return null;
    }

    public static String GetProcessDeadline(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar((new Long(wa.getProcessDeadline())).toString());
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetProcessDeadline");
        }
        return null;
    }

    public static String GetProcessStatus(ICS ics, FTValList Args)
    {
        WorkflowAssignmentDispatcher dispatcher =
            new WorkflowAssignmentDispatcher(ics, Args);

        try {
            // Construct object
            IWorkflowAssignment wa = (IWorkflowAssignment)dispatcher.getInstanceObject();

            // execute call
            dispatcher.setVar(processStatusToString(wa.getProcessStatus()));
            ics.ClearErrno();
        }
        catch (Exception e) {
            dispatcher.processException(e, "GetProcessStatus");
        }
        return null;
    }

    // active, inactive, pushed; null for any other value
    protected static String processStatusToString(int status) {
        // Matches against IWorkflowEngine's status constants, not IWorkflowAssignment's, so
        // process status and assignment status are separate code sets.
        switch (status)
        {
            case IWorkflowEngine.STATUS_ACTIVE:
                return "active";

            case IWorkflowEngine.STATUS_INACTIVE:
                return "inactive";

            case IWorkflowEngine.STATUS_PUSHED:
                return "pushed";
        }
        // Unlike statusToString and dispositionToString, which fall back to "unknown", this mapper
        // has no word for an unmatched code.
        return null;
    }

}        // WorkflowAssignmentDispatcher

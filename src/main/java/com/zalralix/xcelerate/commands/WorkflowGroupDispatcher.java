/*
 * Exposes one workflow group to command-style callers through static entry points that all follow
 * the same sequence: wrap the ICS context and argument list in a new WorkflowGroupDispatcher, cast
 * its instance object to IWorkflowGroup, read any required argument, make exactly one call on the
 * group, and pass any result back through setVar, setlong or setObject. ics.ClearErrno runs only
 * after that call returns normally. Any Exception along the way, including a failed cast, skips it
 * and goes to processException with the command's name. Every entry point returns null, so results
 * travel only through the dispatcher's setters.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IWorkflowActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;

public class WorkflowGroupDispatcher extends BaseDispatcher
{

    protected static final String LIST = "LIST";
    /**
     * Argument name that Scatter and Gather pass to getRequiredString to read the prefix.
     */
    public static final String PREFIX = "PREFIX";
    /**
     * Argument name that SetAbsDeadline reads through getRequiredlong, so the deadline arrives as
     * a long rather than as a string.
     */
    public static final String ABSDEADLINE = "ABSDEADLINE";

    /**
     * Binds the dispatcher to one ICS context and one argument list; each static command below
     * builds a fresh instance this way, so every call works on its own dispatcher.
     */
    public WorkflowGroupDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }

    /**
     * Defers to BaseDispatcher's no-argument constructor; the static commands in this class all
     * use the two-argument form instead.
     */
    public WorkflowGroupDispatcher()
    {
        super();
    }

    /**========================================================================
     * WorkflowGroup.Scatter(Prefix)
     */
    public static String Scatter(ICS ics, FTValList argList)
    {
        // A new dispatcher per call ties getInstanceObject, the argument reads and
        // processException to this call's ics and argList.
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            // The cast throws ClassCastException if the instance object is not an IWorkflowGroup;
            // the catch below handles that like any other failure, and the prefix is then never
            // read.
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();
            // Read after the cast, so a wrong instance type is reported before a missing PREFIX
            // argument is ever looked up.
            String sPrefix = dispatcher.getRequiredString(PREFIX);

            // Scatter and Gather differ only in which group method they call; both pass the live
            // ics together with the same prefix.
            wg.scatter(ics, sPrefix);

            // Reached only if the cast, the prefix read and scatter all returned without throwing.
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            // The command name travels with the exception; control then falls through to the null
            // return.
            dispatcher.processException(e, "Scatter");
        }

        // null is returned on success and on failure alike, so the return value carries no result.
        return null;
    }

    /**========================================================================
     * WorkflowGroup.Gather(Prefix)
     */
    public static String Gather(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();
            String sPrefix = dispatcher.getRequiredString(PREFIX);

            // Same argument and the same order as Scatter; only gather is called on the group.
            wg.gather(ics, sPrefix);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Gather");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.GetID()
     */
    public static String GetID(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // No argument is read from argList, so GetID needs only a valid instance object; the
            // ID goes out through setVar.
            dispatcher.setVar(wg.getID());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetID");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.GetAbsDeadline()
     */
    public static String GetAbsDeadline(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // The deadline goes out through setlong and stays numeric, whereas GetID and GetName
            // hand back strings through setVar.
            dispatcher.setlong(wg.getAbsDeadline());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetAbsDeadline");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.SetAbsDeadline(AbsDeadline)
     */
    public static String SetAbsDeadline(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // The long is fully read before setAbsDeadline runs, so a read that throws means
            // setAbsDeadline is never reached.
            wg.setAbsDeadline(dispatcher.getRequiredlong(ABSDEADLINE));

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetAbsDeadline");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.GetName()
     */
    public static String GetName(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // Same shape as GetID, using the group's name.
            dispatcher.setVar(wg.getName());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetName");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.GetDescription()
     */
    public static String GetDescription(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // Same pattern as GetName; only the group accessor differs.
            dispatcher.setVar(wg.getDescription());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetDescription");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.SetName(Name)
     */
    public static String SetName(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // Unlike the PREFIX and ABSDEADLINE reads, this uses the getRequiredString overload
            // that takes no argument name.
            String sName = dispatcher.getRequiredString();

            // setName is reached only after the string read has returned.
            wg.setName(sName);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetName");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.SetDescription(Description)
     */
    public static String SetDescription(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // Uses the same unnamed getRequiredString overload as SetName.
            String sDescription = dispatcher.getRequiredString();

            wg.setDescription(sDescription);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetDescription");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.GetWorkflowProcessID()
     */
    public static String GetWorkflowProcessID(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // The process ID goes out as a string through setVar.
            dispatcher.setVar(wg.getWorkflowProcessID());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetWorkflowProcessID");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.SetWorkflowProcessID(ProcessID)
     */
    public static String SetWorkflowProcessID(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // Read with the unnamed overload, as in SetName and SetDescription.
            String sProcessId = dispatcher.getRequiredString();

            wg.setWorkflowProcessID(sProcessId);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetWorkflowProcessID");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.GetEditRoles()
     */
    public static String GetEditRoles(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // Role lists, actions, participants and sites are objects rather than strings, so
            // these getters hand them over through setObject.
            dispatcher.setObject(wg.getEditRoles());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetEditRoles");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.SetEditRoles(RoleList)
     */
    public static String SetEditRoles(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // getRequiredObject returns an Object; a value that is not an IRoleList fails this
            // cast and goes to processException before setEditRoles runs.
            IRoleList iRoleList = (IRoleList)dispatcher.getRequiredObject();

            wg.setEditRoles(iRoleList);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetEditRoles");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.GetDeleteRoles()
     */
    public static String GetDeleteRoles(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // Same as GetEditRoles, using the delete roles.
            dispatcher.setObject(wg.getDeleteRoles());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetDeleteRoles");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.SetDeleteRoles(RoleList)
     */
    public static String SetDeleteRoles(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // Same cast-then-set order as SetEditRoles, so a value of the wrong type means
            // setDeleteRoles is never called.
            IRoleList iRoleList = (IRoleList)dispatcher.getRequiredObject();

            wg.setDeleteRoles(iRoleList);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetDeleteRoles");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.GetGroupActions()
     */
    public static String GetGroupActions(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // Group actions go out through setObject, like the role lists.
            dispatcher.setObject(wg.getGroupActions());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetGroupActions");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.SetGroupActions(WorkflowActionList)
     */
    public static String SetGroupActions(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // Expects an IWorkflowActionList here, not a role list; the cast decides, and a
            // mismatch goes to processException.
            IWorkflowActionList iWorkflowActionList = (IWorkflowActionList)dispatcher.getRequiredObject();

            wg.setGroupActions(iWorkflowActionList);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetGroupActions");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.GetParticipants()
     */
    public static String GetParticipants(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // Participants go out through setObject, like the role lists.
            dispatcher.setObject(wg.getParticipants());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetParticipants");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.SetParticipants(Participants)
     */
    public static String SetParticipants(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // The object is cast to IParticipants and passed on to setParticipants; a wrong type
            // fails here first.
            IParticipants iUserList = (IParticipants)dispatcher.getRequiredObject();

            wg.setParticipants(iUserList);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetParticipants");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.GetSites()
     */
    public static String GetSites(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // Sites go out through setObject, like the other object getters.
            dispatcher.setObject(wg.getSites());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetSites");
        }

        return null;
    }

    /**========================================================================
     * WorkflowGroupDispatcher.SetSites(SiteList)
     */
    public static String SetSites(ICS ics, FTValList argList)
    {
        WorkflowGroupDispatcher dispatcher = new WorkflowGroupDispatcher(ics, argList);

        try
        {
            IWorkflowGroup wg = (IWorkflowGroup)dispatcher.getInstanceObject();

            // Last of the object setters, with the same cast-then-set order using ISiteList.
            ISiteList iSiteList = (ISiteList)dispatcher.getRequiredObject();

            wg.setSites(iSiteList);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetSites");
        }

        return null;
    }

}

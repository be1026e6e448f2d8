package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowStepAction;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import java.util.Date;
import java.util.Vector;

public class WorkflowEngine extends BaseTable
    implements IWorkflowEngine
{
    // These link this workflow engine to other manager instances that
    // the workflow engine interfaces with.
    private WorkflowProcessManager processManager;
    private WorkflowStateManager stateManager;
    private WorkflowStepActionManager stepActionManager;
    private WorkflowObjectManager objectManager;
    private IUserManager userManager;
    private ILockManager lockManager;

    /**
    * Implements IWorkflowEngine.isObjectDeadlocked()
    */
    @Override
    public boolean isObjectDeadlocked(IWorkflowableObject object)
        throws AssetException
    {
        lockManager.enterReadLock("Assignment");
        try {
            String recordID = objectManager.getRecordID(object);
            // An object with no workflow record is reported as not deadlocked, without any query.
            if (recordID == null) {
                // If the object is not known to the workflow, it can't be deadlocked!
                return false;
            }

            // Query the workflow assignments for this object.
            IList x = querySQL(
                "SELECT * FROM " +
                getTableName() +
                " WHERE " + "cs_ownerid" + "=" + recordID +
                " AND (" + "cs_isactive" + "=" + quoteSQLString(statusToString(0)) +
                " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(1)) +
                " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(3)) + ")"
                );

            try {
                // If there are no assignments, there can be no deadlock. Otherwise
                // the target steps of all non-offline assignments must match, and
                // if a group exists, the group steps of its assignments must match too.

                if (!x.hasData()) {
                    return false;
                }

                String queuedStep = null;
                String groupID = null;
                // Rows are numbered from 1, so row i+1 is read on pass i. The loop ends when
                // moveToRow fails past the last row.
                for (int i = 0; x.moveToRow(3, i+1); ++i) {
                    // Only consider subgroups that are active...
                    int status = stringToStatus(x.getValue("cs_isactive"));
                    // Status 3 rows are still returned by the query but take no part in the step
                    // comparison. Rows whose target step is null or empty are also ignored. For
                    // example, target steps "A", "" and "A" give no deadlock, while "A" and "B"
                    // return true on the second row.
                    if (status != 3) {
                        // Grab the target step ID. It needs to match the previous one.
                        String newQueuedStep = x.getValue("cs_targetstep");
                        if (newQueuedStep != null && newQueuedStep.length() != 0) {
                            if (queuedStep != null && !queuedStep.equals(newQueuedStep)) {
                                return true; // step IDs mismatched -- dead lock!
                            }

                            // Save new queued step only if non-null...
                            queuedStep = newQueuedStep;
                        }
                    }

                    // Save the last group ID seen. It has to be the same or null.
                    String testGroup = x.getValue("cs_groupid");
                    // The group ID is taken from every row, including status 3 rows that the step
                    // check above skips. A later non-empty value replaces an earlier one, so the
                    // last non-empty group ID seen is the one used.
                    if (testGroup != null && testGroup.length() > 0) groupID = testGroup;
                }

                // Now we have to verify that if groups exist, then
                // none of their subgroups conflict.

                if (groupID != null) {
                    // Query the database to find all subgroups in this group.
                    x = querySQL(
                        "SELECT * FROM " +
                        getTableName() +
                        " WHERE " + "cs_groupid" + "=" + groupID +
                        " AND (" + "cs_isactive" + "=" + quoteSQLString(statusToString(0)) +
                        " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(1)) +
                        " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(3)) + ")"
                        );

                    // This is reset so that the target step seen in the first pass is not compared
                    // against group steps.
                    queuedStep = null;
                    // The same comparison is made again over the whole group, this time on
                    // cs_groupstep. The query matches cs_groupid, so rows from other owners in the
                    // group are included too.
                    for (int i = 0; x.moveToRow(3, i+1); ++i) {
                        // Only consider subgroups that are active...
                        int status = stringToStatus(x.getValue("cs_isactive"));
                        if (status != 3) {
                            // Grab the group step ID. It needs to match the previous one.
                            String newQueuedStep = x.getValue("cs_groupstep");
                            if (newQueuedStep != null && newQueuedStep.length() != 0) {
                                if (queuedStep != null && !queuedStep.equals(newQueuedStep)) {
                                    return true; // step IDs mismatched -- dead lock!
                                }

                                // Save new queued step only if non-null...
                                queuedStep = newQueuedStep;
                            }
                        }
                    }
                }
            } catch (NoSuchFieldException e) {
                // A missing column is reported as errno -12001 and rethrown as an AssetException
                // carrying the field message.
                getICS().SetErrno(-12001);
                throw new AssetException(e.getMessage());
            }

            return false;
        } finally {
            // This runs on every exit, including the early returns and the AssetException thrown
            // from the catch, so the read lock is always released.
            lockManager.leaveReadLock("Assignment");
        }
    }

    /**
    * Implements IWorkflowEngine.canStartWorkflow()
    */
    @Override
    public boolean canStartWorkflow(
            String pubid, String processID
            )
        throws AssetException
    {
        // An invalid process ID returns false before the lock is taken or any lookup is made.
        if (!Utilities.goodString(processID)) return false;

        lockManager.enterReadLock("WorkflowEngine");
        try {
            // Get the ID of the initial step, and determine if we can
            // actually start with that step.
            String initialStep = processManager.getInitialStepID(processID);
            if (initialStep == null) {
                getICS().SetErrno(-12026);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowInitStepMissing"));
            }

            // Now load the first step of the workflow process.
            IWorkflowStep step = processManager.loadStep(initialStep);
            if (step == null) {
                getICS().SetErrno(-12026);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowInitStepNotFound"));
            }

            // Check to see if there is a user logged in. If the current
            // user ID is null, then there is no one to authorize us.

            String currentUserID = userManager.getLoginUserID();
            if (currentUserID == null) {
                getICS().SetErrno(-12028);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowNotLoggedIn"));
            }

            // Authorize the roles that the calling user has for the publication in question.
            // If any of these roles match, then the user is considered to have been
            // authorized to start with that step.

            IRoleList userRoles = userManager.getUserRoles(currentUserID, pubid.toString());
            IRoleList allowedRoles = step.getAuthorizationRoles();

            if (allowedRoles.isAll()) return true;
            String[] theseRoles = allowedRoles.getRoles();

            // The loop stops at the first role the user holds, so i < length means a match. An
            // empty role list without isAll returns false.
            int i = 0;
            while (i < theseRoles.length) {
                if (userRoles.hasRole(theseRoles[i])) break;
                ++i;
                }

            return i < theseRoles.length;
        } finally {
            lockManager.leaveReadLock("WorkflowEngine");
        }
    }

    /**
     * Implementation of IWorkflowEngine.getStartWorkflowCandidateAssignees().
     */
    @Override
    public IParticipants getStartWorkflowCandidateAssignees(
            String pubid, IWorkflowableObject object,
            String processID
            )
        throws AssetException
    {
        lockManager.enterReadLock("WorkflowEngine");
        try {
            IWorkflowProcess process = processManager.getProcessID(processID);
            String nextStepID = process.getInitialStepID();
            return getCandidatesForStep(pubid, object, nextStepID);
        } finally {
            lockManager.leaveReadLock("WorkflowEngine");
        }
    }

    /**
     * Get a new Participants object.
     */
    @Override
    public IParticipants newParticipants()
    {
        return new Participants();
    }

    /**
     * Implementation of IWorkflowEngine.startObjectWorkflowProcess().
     * Redirects to the full-fledged startObjectWorkflowProcess().
     */
    @Override
    public void startObjectWorkflowProcess(
            String pubid, IWorkflowableObject object,
            String processID, String assignComment,
            long optionalInitialDeadline
            )
        throws AssetException
    {
        // This passes no ask assignments and 0, which means no absolute deadline.
        startObjectWorkflowProcess(pubid, object, processID, assignComment,
            optionalInitialDeadline, null, 0);
    }

    /**
     * Implementation of IWorkflowEngine.startObjectWorkflowProcess().
     * Redirects to the full-fledged startObjectWorkflowProcess().
     */
    @Override
    public void startObjectWorkflowProcess(
            String pubid, IWorkflowableObject object,
            String processID, String assignComment,
            long optionalInitialDeadline, IParticipants askAssignments,
            long optionalAbsoluteDeadline
            )
        throws AssetException
    {
        // Use the participants stored in ICS under the object's name,
        // or an empty participants list if there are none.

        IParticipants p =
            (IParticipants) getICS().GetObj(makeObjectName(object));

        // Participants are read from ICS under the object's generated name. If none are stored
        // there, an empty set is passed on rather than null.
        if (p == null) p = new Participants();

        startObjectWorkflowProcess(
            pubid, object,
            processID, assignComment,
            optionalInitialDeadline, askAssignments,
            optionalAbsoluteDeadline, p
            );
    }

    /**
     * Implementation of IWorkflowEngine.startObjectWorkflowProcess().
     * First, allows the engine to determine if the process is allowed
     * on this particular object. Then, operates the first step of the
     * workflow process.
     */
    @Override
    public void startObjectWorkflowProcess(
            String pubid, IWorkflowableObject object,
            String processID, String assignComment,
            long optionalInitialDeadline, IParticipants askAssignments,
            long optionalAbsoluteDeadline, IParticipants processList
            )
        throws AssetException
    {
        // Check with the engine to be sure we can start this process.
        String applicabilityString = object.getApplicabilityString();

        // The write lock covers every check and the record creation. No other assignment change
        // can interleave between authorizing the start and writing the first step.
        lockManager.enterWriteLock("Assignment");
        try {
            if (!processManager.checkApplicability(processID, applicabilityString)) {
                getICS().SetErrno(-12050);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessIncompatible"));
            }

            // An absolute deadline, if not zero, is only accepted when the process allows one.
            if (optionalAbsoluteDeadline != 0) {
                if (!processManager.checkInitialDeadlineAllowed(processID)) {
                    getICS().SetErrno(-12068);
                    throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessDeadlineIllegal"));
                }
            }

            // Get the ID of the initial step, and determine if we can
            // actually start with that step.
            String initialStep = processManager.getInitialStepID(processID);
            if (initialStep == null) {
                getICS().SetErrno(-12026);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowInitStepMissing"));
            }

            // Now load the first step of the workflow process.
            IWorkflowStep step = processManager.loadStep(initialStep);
            if (step == null) {
                getICS().SetErrno(-12026);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowInitStepNotFound"));
            }

            // An initial deadline may only be given when the step's
            // deadline type allows one.

            if (step.getDeadlineType() != 1 && optionalInitialDeadline != 0) {
                getICS().SetErrno(-12067);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowDeadlineNotAllowed"));
            }

            // Check to see if there is a user logged in. If the current
            // user ID is null, then there is no one to authorize us.

            String currentUserID = userManager.getLoginUserID();
            if (currentUserID == null) {
                getICS().SetErrno(-12028);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowNotLoggedIn"));
            }

            // Authorize the roles that the calling user has for the publication in question.
            // If any of these roles match, then the user is considered to have been
            // authorized to start with that step.

            IRoleList userRoles = userManager.getUserRoles(currentUserID, pubid.toString());
            IRoleList allowedRoles = step.getAuthorizationRoles();

            // Unless the step allows all roles, the user needs at least one of the listed roles.
            // An empty role list therefore rejects everyone.
            if (!allowedRoles.isAll()) {
                String[] theseRoles = allowedRoles.getRoles();

                int i = 0;
                while (i < theseRoles.length) {
                    if (userRoles.hasRole(theseRoles[i])) break;
                    ++i;
                }

                if (i == theseRoles.length) {
                    getICS().SetErrno(-12030);
                    throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessRolesMismatch"));
                }
            }

            // We now know that we can go ahead and start the process on the object.

            String createDate = Util.formatJdbcDate(new Date());
            String recordID = objectManager.getRecordID(object);
            // The new record is created before the first step is taken, so it exists even if
            // takeTheStep throws. The write lock is still released in the finally.
            String newRecord = objectManager.startObjectProcess(recordID, object, processID, optionalAbsoluteDeadline, processList, processManager.getTimedActions(processID));

            // Take the first step of this workflow as the current user.

            WorkflowAssignment wa = new WorkflowAssignment();
            // The first assignment has no state and no group, and the starting user is both
            // assigner and assignee.
            wa.setOwner  (newRecord);
            wa.setStateID       (null);
            wa.setGroupID       (null);
            wa.setAssignerUserID(currentUserID);
            wa.setAssignedUserID(currentUserID);
            wa.setAssignDate    (createDate);
            wa.setAssignmentComment (assignComment);
            wa.setDeadline      (optionalInitialDeadline);

            takeTheStep(
                pubid, step, assignComment, assignComment,
                optionalInitialDeadline, wa,
                currentUserID, createDate, askAssignments
                );
        } finally {
            lockManager.leaveWriteLock("Assignment");
        }
    }

    /**
    * Cancels the live workflow assignments on the object.
    */
    private void cancelObjectAssignments(String pubid, IWorkflowableObject object, String cancelComment) throws AssetException
    {
        // If the object's record ID is null, then the object is
        // not visible to the engine anyway, so it has no assignments.

        String recordID = objectManager.getRecordID(object);
        if (recordID == null) return;

        // Invalidate the workflow of this object. We do this first so that
        // if there happen to be any later errors, at least the cache has been
        // cleared...

        Render.InvalidateWorkflowState(getICS(), object);

        // Query the database to get a dataset that is not sorted containing
        // the live assignments on this object record.

        String cancelDate = Util.formatJdbcDate(new Date());
        // The date and user are fetched once, so every cancelled row shares the same timestamp and
        // cancelling user.
        String cancelUserID = userManager.getLoginUserID();

        IList x = querySQL(
            "SELECT * FROM " +
            getTableName() +
            " WHERE " + "cs_ownerid" + "=" + recordID +
            " AND (" + "cs_isactive" + "=" + quoteSQLString(statusToString(0)) +
            " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(1)) +
            " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(3)) + ")"
            );

        doTheCancel(x, cancelDate, cancelUserID, cancelComment);

        // Grab the first group found, if any.

        String groupID = null;
        if (x.hasData()) {
            // The row is set explicitly to 1 because doTheCancel has already walked the list and
            // left the cursor elsewhere. Only the first live row's group is looked at.
            x.moveToRow(3, 1);
            try {
                groupID = x.getValue("cs_groupid");
            } catch (NoSuchFieldException e) {
                getICS().SetErrno(-12001);
                throw new AssetException(e.getMessage());
            }
        }

        if (groupID != null &&
            groupID.length() > 0)
        {
            // This runs only after the cancel, so the group check happens once this object's live
            // assignments have been cancelled.
            checkGroupDeadlockResolution(pubid, groupID);
        }
    }

    /**
    * This method handles the problem of creating new assignments given one
    * user as the owner, by calling the multiple assignment version.
    */
    private void defineNewAssignments(String pubid, String owner, IWorkflowStep step, String groupID, String assignComment, long optionalInitialDeadline, IParticipants askAssignments)
        throws AssetException
    {
        // Each value is wrapped in a one-element array so that the per-owner arrays of the
        // multi-owner version line up at index 0.
        String[] owners = new String[1];
        owners[0] = owner;

        String[] comments = new String[1];
        comments[0] = assignComment;

        long[] deadlines = new long[1];
        deadlines[0] = optionalInitialDeadline;

        IParticipants[] askAssignmentsArray = new IParticipants[1];
        askAssignmentsArray[0] = askAssignments;

        defineNewAssignments(pubid, owners, step, groupID, comments, deadlines, askAssignmentsArray);
    }

    /**
    * This method creates the new assignments on the given records for the
    * step taken in the workflow, according to the step's type, and then fires
    * the step's completion actions.
    */
    private void defineNewAssignments(String pubid, String[] owners, IWorkflowStep step, String groupID, String[] assignComments, long[] optionalInitialDeadlines, IParticipants[] askAssignments)
        throws AssetException
    {
        String newStateID = step.getEndState();
        // The owners, assignComments, optionalInitialDeadlines and askAssignments arrays are
        // indexed together by onum and must be at least owners.length long. These two result
        // arrays get one entry per owner.
        String[][] stepTargetUserIDs = new String[owners.length][];
        String[][] stepTargetUserRoles = new String[owners.length][];

        // If end state does not exist, then treat it like end-of-life and
        // end the workflow process of every owner.

        if (newStateID == null) {
            // With no end state, no assignments are created. Each owner gets empty user and role
            // arrays, its process is ended, and the completion actions still fire with those empty
            // lists.
            for (int j = 0; j < owners.length; ++j) {
                stepTargetUserIDs[j] = new String[0];
                stepTargetUserRoles[j] = new String[0];
            }

            for (int j = 0; j < owners.length; ++j)
                objectManager.endObjectProcess(owners[j]);

            fireStepActions(step, groupID, owners, stepTargetUserIDs, stepTargetUserRoles, assignComments);
            return;
        }

        String timestamp = Util.formatJdbcDate(new Date());
        IWorkflowState state = stateManager.getStateID(newStateID);

        // This is captured once before the loop, so every owner's computed deadline is counted
        // from the same instant.
        long currentTime = new Date().getTime();
        String currentUserID = userManager.getLoginUserID();

        int stepType = step.getStepType();
        IRoleList targetRoles = step.getNotifyRoles();
        String[] roles = targetRoles.getRoles();
        long actualDeadline;

        // Collect the user/role assignment vectors so that we can
        // return it to any workflow step actions we fire at the end.

        for (int onum = 0; onum < owners.length; onum++) {
            // If the initial deadline is missing, then the assignment takes the
            // deadline of the state in its logical position. For this, we will
            // take the current time from now, and add to it the estimated state
            // time. If it is zero, then we need to take zero instead of the
            // current time of this machine.

            actualDeadline = optionalInitialDeadlines[onum];
            // A zero initial deadline falls back to the end state's estimated time, counted from
            // now. With an estimated time of 3600000 and currentTime T, the deadline is T +
            // 3600000. An estimated time of 0 leaves the deadline at 0 instead of T. A non-zero
            // initial deadline is used unchanged.
            if (actualDeadline == 0) {
                actualDeadline = state.getEstimatedStateTime();
                if (actualDeadline != 0) actualDeadline = actualDeadline + currentTime;
            }

            // Save the assigned user/role into this vector. Once the
            // assignments are created, we convert these vectors to
            // String[] and pass them to the step actions.

            Vector Cusers = new Vector();
            Vector Croles = new Vector();

            IParticipants legitUsers;
            IParticipants candidates;

            // Step types other than 0, 2, 3 and 4 create no assignments. They leave the vectors
            // empty, and the owner reaches the step actions with zero-length arrays.
            switch(stepType) {
                case 0:
                    // An email assignment is created for every user that can
                    // be called upon to participate in the task.

                    legitUsers = objectManager.getObjectParticipants(owners[onum]);
                    candidates = buildCandidateParticipants(pubid, objectManager.getObject(owners[onum]), targetRoles);
                    int j = 0;
                    while (j < roles.length) {
                        String currentRole = roles[j++];
                        String users[] = legitUsers.getParticipantsForRole(currentRole);
                        int k = 0;
                        while (k < users.length) {
                            // Keep users who are both assigned to the
                            // object and the step.

                            String candidateUser = users[k++];
                            // A user is assigned only if they appear in both sources: the object's
                            // own participants for this role, and the candidates built from the
                            // step's notify roles. A user listed under two roles gets one
                            // assignment per role.
                            if (candidates.doesParticipantHaveRole(currentRole, candidateUser)) {
                                createNewAssignment(
                                    owners[onum], newStateID, step.getID(), groupID, currentUserID,
                                    candidateUser, currentRole,
                                    timestamp, assignComments[onum], actualDeadline
                                    );

                                Cusers.addElement(candidateUser);
                                Croles.addElement(currentRole);
                            }
                        }
                    }
                    break;

                // The assignee and role are null here, and nothing is added to the vectors, so
                // offline steps hand the actions empty lists for this owner.
                case 2:
                    // Offline assignments are never done explicitly by a user,
                    // and are always automatic. Hence there is no need to link
                    // them up to a user.

                    createNewAssignment(
                        owners[onum], newStateID, step.getID(), groupID, currentUserID,
                        null, null,
                        timestamp, assignComments[onum], actualDeadline
                        );
                    break;

                case 3:
                {
                    // For an ask assignment, the user must supply at least one
                    // assignment for this step when the completion takes place.
                    // This extra assignment list is given to use via the last
                    // argument in the calling list.

                    IParticipants assignmentsToMake = askAssignments[onum];
                    // This throws after assignments for earlier owners in the array have already
                    // been created, and before any step actions fire.
                    if (assignmentsToMake == null) {
                        getICS().SetErrno(-12062);
                        throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowStepAskNeedsAssignees"));
                    }

                    // make an assignment for each user-role pair specified
                    int k = 0;
                    String proles[] = assignmentsToMake.getAllRoles();
                    while (k < proles.length) {
                        String assignUserRole = proles[k++];
                        int i = 0;
                        String usersForRole[] = assignmentsToMake.getParticipantsForRole(assignUserRole);
                        while (i < usersForRole.length) {
                            String assignUserID = usersForRole[i++];
                            createNewAssignment(
                                owners[onum], newStateID, step.getID(), groupID, currentUserID,
                                assignUserID, assignUserRole,
                                timestamp, assignComments[onum], actualDeadline
                                );

                            Cusers.addElement(assignUserID);
                            Croles.addElement(assignUserRole);
                        }
                    }
                    break;
                }

                case 4:
                    // Generate assignments for each user that can fulfill this step, since
                    // the engine can negotiate resource assignments.

                    candidates = buildCandidateParticipants(pubid, objectManager.getObject(owners[onum]), targetRoles);
                    // This j is the variable declared under case 0. A switch body is one scope, so
                    // it is assigned here rather than redeclared.
                    j = 0;
                    while (j < roles.length) {
                        String currentRole = roles[j++];
                        String parts[] = candidates.getParticipantsForRole(currentRole);
                        int k = 0;
                        while (k < parts.length) {
                            String candidateUser = parts[k++];
                            createNewAssignment(
                                owners[onum], newStateID, step.getID(), groupID, currentUserID,
                                candidateUser, currentRole,
                                timestamp, assignComments[onum], actualDeadline
                                );

                            Cusers.addElement(candidateUser);
                            Croles.addElement(currentRole);
                        }
                    }
                    break;
            }

            // Convert the assignee/role vectors into the arrays passed to the
            // step actions. These lists include all users assigned for each
            // object's process.

            int count = Cusers.size();
            stepTargetUserIDs[onum] = new String[count];
            stepTargetUserRoles[onum] = new String[count];
            Cusers.copyInto(stepTargetUserIDs[onum]);
            Croles.copyInto(stepTargetUserRoles[onum]);
        }

        // execute any completion actions specified by the completed step.
        fireStepActions(step, groupID, owners, stepTargetUserIDs, stepTargetUserRoles, assignComments);
    }

    /**
     * Execute the actions of the step, being given the IList of the
     * newly created assignments.
     */
    private void fireStepActions(
            IWorkflowStep step, String groupID,
            String owner, IList assignments,
            String assignComment) throws AssetException
    {
        try {
            String[][] stepTargetUserIDs = new String [1][];
            String[] owners = new String[1];
            String[] assignComments = new String[1];
            assignComments[0] = assignComment;

            owners[0] = owner;
            // The array is sized from numRows, and rows are read from 1, so slot i holds row i+1.
            // The roles argument below is passed as null, so actions get assignees without roles
            // on this path.
            stepTargetUserIDs[0] = new String[assignments.numRows()];
            for (int i = 0;
                assignments.moveToRow(3, i+1);
                ++i)
            {
                stepTargetUserIDs[0][i] =
                    assignments.getValue("cs_assignedto");
            }

            fireStepActions(step, groupID,
                owners, stepTargetUserIDs, null, assignComments
                );
        } catch (NoSuchFieldException e) {
            getICS().SetErrno(-12001);
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Execute the actions of the step. This is used by the routine
     * defineNewAssignments() when it is passing the assigned users
     * and roles to the different completion actions.
     */
    private void fireStepActions(
            IWorkflowStep step,
            String groupID,
            String[] owners,
            String assigned[][],
            String roles[][],
            String[] comments
            )
        throws AssetException
    {
        // Invalidate the workflow of this object. We do this first so that
        // if there happen to be any later errors, at least the cache has been
        // cleared...

        IWorkflowableObject[] objects = objectManager.getObjects(owners);
        // Every object is invalidated before any action runs. If an action throws, the cached
        // workflow state is still cleared.
        int i = 0;
        while (i < objects.length)
            Render.InvalidateWorkflowState(getICS(), objects[i++]);

        String currentUserID = userManager.getLoginUserID();

        IWorkflowActionList list = step.getCompletionActions();
        String[] actions = list.getAllActions();

        // save any exception and rethrow later, once all
        // actions have been executed. This should guarantee
        // that all actions have at least some processing done
        // on them.

        AssetException ae = null;

        if (actions.length > 0) {
            IWorkflowStepAction stepAction;
            // Each action runs even if an earlier one threw. Only the last AssetException is kept
            // and rethrown, so earlier ones are lost. Action IDs that resolve to null are skipped
            // silently.
            for (i = 0; i < actions.length; ++i) {
                stepAction = stepActionManager.getActionID(actions[i]);
                if (stepAction != null) {
                    try {
                        stepAction.executeAction(
                            getICS(), this, step, groupID, objects,
                            currentUserID, assigned, roles, comments
                            );
                    } catch (AssetException e) {
                        ae = e;
                    }
                }
            }
        }

        // If an exception occurred, rethrow it.
        if (ae != null) throw ae;
    }

    /**
     * Implementation of IWorkflowEngine.getGroupMembership().
     */
    @Override
    public String getGroupMembership(IWorkflowableObject object)
        throws AssetException
    {
        lockManager.enterReadLock("Assignment");
        try {
            // Query all live assignments; the group of the first one is returned.

            String recordID = objectManager.getRecordID(object);
            // Objects without a workflow record return null without querying the table.
            if (recordID == null) {
                // If the object is not known to the workflow, then it can't belong to a group.
                return null;
            }

            IList x = querySQL(
                "SELECT * FROM " +
                getTableName() +
                " WHERE " + "cs_ownerid" + "=" + recordID +
                " AND (" + "cs_isactive" + "=" + quoteSQLString(statusToString(0)) +
                " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(1)) +
                " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(3)) + ")"
                );

            if (!x.hasData()) {
                return null;
            }

            // The group is read without moving the row cursor, from whatever row the list is
            // positioned on. An empty group ID is returned as null, the same as no group.
            try {
                String groupID = x.getValue("cs_groupid");
                if (groupID == null || groupID.length() == 0) {
                    return null;
                }

                return groupID;
            } catch (NoSuchFieldException e) {
                getICS().SetErrno(-12001);
                throw new AssetException(e.getMessage());
            }
        } finally {
            lockManager.leaveReadLock("Assignment");
        }
    }
}

package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.IList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowableObjectFactory;
import com.zalralix.xcelerate.util.BaseTable;
import java.util.Date;

/**
 * Assignment table access for the workflow engine. Every assignment query joins this table to the
 * workflow object table on cs_ownerid = object ID, so each row carries its object's name, process,
 * process deadline (as cs_processdeadline) and process status.
 */
public class WorkflowEngine extends BaseTable implements IWorkflowEngine {

    private WorkflowObjectManager objectManager;
    private IUserManager userManager;
    private ILockManager lockManager;

    /**
     * Builds and runs one assignment search. A null or empty filter array adds no condition.
     * Values inside a positive array are ORed, values inside a "not" array are ANDed, and all
     * filters are ANDed together. Only object[startIndex] through object[startIndex + countIndex -
     * 1] are used, so startIndex + countIndex must not exceed object.length.
     */
    private IList _queryRawSQL(Long pubid, IWorkflowableObject[] object, int startIndex, int countIndex, Integer[] processStatus, Integer[] notProcessStatus, Integer[] status, Integer[] notStatus, Integer[] disposition, String[] stateID, String[] groupID, String[] notGroupID, String[] assignedUserID, boolean limitAssignedRoles, String[] notAssignedUserID, String[] assignerUserID, String[] disposerUserID, String assignedDateBefore, String assignedDateAfter, String disposedDateBefore, String disposedDateAfter, Boolean overdue, Integer[] overdueMinutes, Boolean processOverdue, Integer[] processOverdueMinutess, String[] processID, int sortstyle, boolean descending) throws AssetException
    {

        StringBuffer query = new StringBuffer();

        // Style 2 selects ISZERO so the ORDER BY can use it. Many databases require every ORDER BY
        // item under SELECT DISTINCT to be in the select list.
        if (sortstyle == 2)
        {
            /**
             * The ISZERO flag is 1 when the deadline is zero, so sorting by it
             * ASC puts the assignments that have a deadline on top, and those
             * are then sorted by deadline.
             */
            query.append("SELECT DISTINCT ").append(getTableName()).append(".*,")
                    .append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getObjectColumn())
                    .append(",").append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getProcessColumn())
                    .append(",").append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getDeadlineColumn()).append(" AS cs_processdeadline,")
                    .append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getStatusColumn()).append(", CASE WHEN ")
                    .append(getTableName()).append(".").append("cs_deadline").append(" = 0 THEN 1 ELSE 0 END ").append("AS ISZERO").append(" FROM ")
                    .append(getTableName()).append(",")
                    .append(this.objectManager.getTableName()).append(" WHERE ").append(getTableName()).append(".").append("cs_ownerid").append("=")
                    .append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getIDColumn());
        }
        else
        {
            query.append("SELECT DISTINCT ").append(getTableName()).append(".*,")
                    .append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getObjectColumn())
                    .append(",").append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getProcessColumn())
                    .append(",").append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getDeadlineColumn()).append(" AS cs_processdeadline,")
                    .append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getStatusColumn())
                    .append(" FROM ").append(getTableName()).append(",")
                    .append(this.objectManager.getTableName()).append(" WHERE ").append(getTableName()).append(".").append("cs_ownerid").append("=")
                    .append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getIDColumn());
        }

        if (processID != null && processID.length > 0)
        {
            query.append(" AND (");
            // The index is advanced inside the append below.
            for (int i = 0; i < processID.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getProcessColumn()).append("=").append(quoteSQLString(processID[i++]));
            }
            query.append(")");
        }

        if (object != null && object.length > 0)
        {
            query.append(" AND ").append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getObjectColumn()).append(" IN(");
            for (int i = 0; i < countIndex; )
            {
                if (i > 0)
                {
                    query.append(",");
                }

                // Objects are matched by the name from WorkflowableObjectFactory, not by
                // reference.
                query.append(quoteSQLString(WorkflowableObjectFactory.getName(object[startIndex + i++])));
            }
            query.append(")");
        }

        if (processStatus != null && processStatus.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < processStatus.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getStatusColumn()).append("=")
                        .append(quoteSQLString(WorkflowObjectManager.statusToString(processStatus[i++].intValue())));
            }
            query.append(")");
        }

        if (notProcessStatus != null && notProcessStatus.length > 0)
        {
            query.append(" AND (");
            // ANDed so a row must differ from every listed status. ORing these would match almost
            // every row.
            for (int i = 0; i < notProcessStatus.length; )
            {
                if (i > 0)
                {
                    query.append(" AND ");
                }

                query.append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getStatusColumn()).append("!=")
                        .append(quoteSQLString(WorkflowObjectManager.statusToString(notProcessStatus[i++].intValue())));
            }
            query.append(")");
        }

        if (status != null && status.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < status.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(getTableName()).append(".").append("cs_isactive").append("=")
                        .append(quoteSQLString(statusToString(status[i++].intValue())));
            }
            query.append(")");
        }

        if (notStatus != null && notStatus.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < notStatus.length; )
            {
                if (i > 0)
                {
                    query.append(" AND ");
                }

                query.append(getTableName()).append(".").append("cs_isactive").append("!=")
                        .append(quoteSQLString(statusToString(notStatus[i++].intValue())));
            }
            query.append(")");
        }

        if (disposition != null && disposition.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < disposition.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(getTableName()).append(".").append("cs_disposition").append("=")
                        .append(quoteSQLString(dispositionToString(disposition[i++].intValue())));
            }
            query.append(")");
        }

        if (stateID != null && stateID.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < stateID.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(getTableName()).append(".").append("cs_workflowstatus").append("=").append(quoteSQLString(stateID[i++]));
            }
            query.append(")");
        }

        if (groupID != null && groupID.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < groupID.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                String userID = groupID[i++];
                // A null or empty group ID selects assignments with no group rather than being
                // skipped.
                if (userID == null || userID.length() == 0)
                {
                    query.append(getTableName()).append(".").append("cs_groupid").append(" IS NULL");
                }
                else
                {
                    query.append(getTableName()).append(".").append("cs_groupid").append("=").append(quoteSQLString(userID));
                }
            }
            query.append(")");
        }

        if (notGroupID != null && notGroupID.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < notGroupID.length; )
            {
                if (i > 0)
                {
                    query.append(" AND ");
                }

                String userID = notGroupID[i++];
                // A null or empty entry excludes assignments that have no group.
                if (userID == null || userID.length() == 0)
                {
                    query.append(getTableName()).append(".").append("cs_groupid").append(" IS NOT NULL");
                }
                else
                {
                    query.append(getTableName()).append(".").append("cs_groupid").append("!=").append(quoteSQLString(userID));
                }
            }
            query.append(")");
        }

        if (assignedUserID != null && assignedUserID.length > 0)
        {
            query.append(" AND (");
            // The index is advanced in the header, unlike the other loops, because userID is still
            // needed for the role lookup below.
            for (int i = 0; i < assignedUserID.length; i++)
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                // Each user's clause is parenthesized so its role condition binds to that user
                // only, before the next OR.
                query.append("(");

                String userID = assignedUserID[i];
                // A null or empty user ID selects unassigned rows.
                if (userID == null || userID.length() == 0)
                {
                    query.append(getTableName()).append(".").append("cs_assignedto").append(" IS NULL");
                }
                else
                {
                    query.append(getTableName()).append(".").append("cs_assignedto").append("=").append(quoteSQLString(userID));
                }


                // Role limits apply only when a publication is given. Roles are looked up
                // separately for each listed user.
                if (limitAssignedRoles && (pubid != null))
                {
                    /**
                     * The assigned role must be empty or one of the user's roles
                     */
                    IRoleList roles = this.userManager.getUserRoles(userID, pubid.toString());

                    /**
                     * If they are assigned to every role, we do not need to
                     * check for it
                     */
                    if (!roles.isAll())
                    {
                        // An assignment with no role counts for any user, so NULL always passes
                        // alongside the user's roles.
                        query.append(" AND (").append(getTableName()).append(".").append("cs_assignedrole").append(" IS NULL");

                        String[] rolesArray = roles.getRoles();
                        // With no roles, only role-less assignments match.
                        if (rolesArray.length > 0)
                        {
                            query.append(" OR ").append(getTableName()).append(".").append("cs_assignedrole").append(" IN(");
                            for (int g = 0; g < rolesArray.length; )
                            {
                                if (g > 0)
                                {
                                    query.append(",");
                                }

                                query.append(quoteSQLString(rolesArray[g++]));
                            }
                            query.append(")");
                        }
                        query.append(")");
                    }
                }

                query.append(")");
            }
            query.append(")");
        }

        if (notAssignedUserID != null && notAssignedUserID.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < notAssignedUserID.length; )
            {
                if (i > 0)
                {
                    query.append(" AND ");
                }

                String userID = notAssignedUserID[i++];
                // A null or empty entry excludes unassigned rows, keeping only assigned ones.
                if (userID == null || userID.length() == 0)
                {
                    query.append(getTableName()).append(".").append("cs_assignedto").append(" IS NOT NULL");
                }
                else
                {
                    query.append(getTableName()).append(".").append("cs_assignedto").append("!=").append(quoteSQLString(userID));
                }
            }
            query.append(")");
        }

        if (assignerUserID != null && assignerUserID.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < assignerUserID.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(getTableName()).append(".").append("cs_assignedby").append("=").append(quoteSQLString(assignerUserID[i++]));
            }
            query.append(")");
        }

        if (disposerUserID != null && disposerUserID.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < disposerUserID.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(getTableName()).append(".").append("cs_clearedby").append("=").append(quoteSQLString(disposerUserID[i++]));
            }
            query.append(")");
        }

        // Date bounds are inclusive at both ends.
        if (assignedDateBefore != null)
        {
            query.append(" AND ");
            query.append(getTableName()).append(".").append("cs_assigndate").append("<=").append(prepareSQLDate(assignedDateBefore));
        }

        if (assignedDateAfter != null)
        {
            query.append(" AND ");
            query.append(getTableName()).append(".").append("cs_assigndate").append(">=").append(prepareSQLDate(assignedDateAfter));
        }

        if (disposedDateBefore != null)
        {
            query.append(" AND ");
            query.append(getTableName()).append(".").append("cs_cleardate").append("<=").append(prepareSQLDate(disposedDateBefore));
        }

        if (disposedDateAfter != null)
        {
            query.append(" AND ");
            query.append(getTableName()).append(".").append("cs_cleardate").append(">=").append(prepareSQLDate(disposedDateAfter));
        }

        // Taken once so every deadline comparison in this query uses the same instant. It is
        // rendered as a plain number because cs_deadline is compared numerically, in epoch
        // milliseconds.
        long nowDate = new Date().getTime();
        String now = new Long(nowDate).toString();

        // True matches a set deadline at or before now, so a deadline equal to now counts as
        // overdue. False matches no deadline or one still in the future. The two branches are
        // exact complements.
        if (overdue != null)
        {
            query.append(" AND ");
            if (overdue.booleanValue())
            {
                query.append(getTableName()).append(".").append("cs_deadline").append("!=0 AND ")
                        .append(getTableName()).append(".").append("cs_deadline").append("<=").append(now);
            }
            else
            {
                query.append("(").append(getTableName()).append(".").append("cs_deadline").append("=0 OR ")
                        .append(getTableName()).append(".").append("cs_deadline").append(">").append(now).append(")");
            }
        }

        if (overdueMinutes != null && overdueMinutes.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < overdueMinutes.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                // negative minutes: overdue by at least that long; otherwise due within that many minutes
                long minuteValue = overdueMinutes[i++].intValue();
                // Offset from now in milliseconds. For example, -30 gives nowDate - 1,800,000,
                // which matches deadlines at least 30 minutes past. 60 gives nowDate + 3,600,000,
                // which matches deadlines due within the next hour. The long factors keep large
                // minute counts from overflowing int.
                String queryDeadline = new Long(nowDate + (minuteValue * 1000L * 60L)).toString();

                // A deadline of 0 means none is set, so those rows never match a minutes filter.
                query.append("(").append(getTableName()).append(".").append("cs_deadline").append("!=0 AND ");

                if (minuteValue < 0)
                {
                    query.append(getTableName()).append(".").append("cs_deadline").append("<=").append(queryDeadline);
                }
                else
                {
                    query.append(getTableName()).append(".").append("cs_deadline").append(">=").append(now).append(" AND ")
                            .append(getTableName()).append(".").append("cs_deadline").append("<=").append(queryDeadline);
                }

                query.append(")");
            }
            query.append(")");
        }

        // Same test as overdue, but on the deadline of the owning workflow object rather than the
        // assignment.
        if (processOverdue != null)
        {
            query.append(" AND ");
            if (processOverdue.booleanValue())
            {
                query.append(this.objectManager.getTableName()).append(".").append("cs_deadline").append("!=0 AND ")
                        .append(this.objectManager.getTableName()).append(".").append("cs_deadline").append("<=").append(now);
            }
            else
            {
                query.append("(").append(this.objectManager.getTableName()).append(".").append("cs_deadline").append("=0 OR ")
                        .append(this.objectManager.getTableName()).append(".").append("cs_deadline").append(">").append(now).append(")");
            }
        }

        if (processOverdueMinutess != null && processOverdueMinutess.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < processOverdueMinutess.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                long minuteValue = processOverdueMinutess[i++].intValue();
                String queryDeadline = new Long(nowDate + (minuteValue * 1000L * 60L)).toString();

                query.append("(").append(this.objectManager.getTableName()).append(".").append("cs_deadline").append("!=0 AND ");

                if (minuteValue < 0)
                {
                    query.append(this.objectManager.getTableName()).append(".").append("cs_deadline").append("<=").append(queryDeadline);
                }
                else
                {
                    query.append(this.objectManager.getTableName()).append(".").append("cs_deadline").append(">=").append(now).append(" AND ")
                            .append(this.objectManager.getTableName()).append(".").append("cs_deadline").append("<=").append(queryDeadline);
                }

                query.append(")");
            }
            query.append(")");
        }

        // 1 orders by assignment date, 2 by assignment deadline. 0 leaves the database order.
        switch (sortstyle)
        {
            case 1:
                query.append(" ORDER BY ");
                query.append(getTableName()).append(".").append("cs_assigndate");
                break;

            case 2:
                query.append(" ORDER BY ISZERO ASC, ");
                query.append(getTableName()).append(".").append("cs_deadline");
                break;
        }

        // The direction applies only to the last ORDER BY column. For style 2, ISZERO stays ASC,
        // so assignments without a deadline sort last either way.
        if (sortstyle != 0)
        {
            if (descending)
            {
                query.append(" DESC");
            }
            else
            {
                query.append(" ASC");
            }
        }

        return querySQL(query.toString(), this.objectManager.getTableName());
    }

    /**
     * Get a workflow assignment by ID
     *
     * @param assignmentID The ID of the assignment
     * @return Assignment object
     * @throws AssetException
     */
    @Override
    public IWorkflowAssignment getAssignmentID(String assignmentID) throws AssetException
    {
        // The read lock covers both the query and building the assignment. The finally block
        // releases it on a null result or an exception as well.
        this.lockManager.enterReadLock("Assignment");
        try
        {
            return getAssignment(assignmentID);
        }
        finally
        {
            this.lockManager.leaveReadLock("Assignment");
        }
    }

    /**
     * Returns null when no assignment has this ID. The select list matches _queryRawSQL, so the
     * same row layout reaches buildAssignment.
     */
    private WorkflowAssignment getAssignment(String assignmentID) throws AssetException
    {
        StringBuilder builder = new StringBuilder()
                .append("SELECT DISTINCT ").append(getTableName()).append(".*,");
        // append returns the same builder, so every variable in this chain refers to one buffer,
        // and query ends up holding the whole statement.
        StringBuilder objCol = builder
                .append(objectManager.getTableName()).append(".").append(WorkflowObjectManager.getObjectColumn()).append(",");

        StringBuilder position = objCol
                .append(objectManager.getTableName()).append(".").append(WorkflowObjectManager.getProcessColumn()).append(",");

        StringBuilder deadLine = position
                .append(objectManager.getTableName()).append(".").append(WorkflowObjectManager.getDeadlineColumn()).append(" AS cs_processdeadline,");
        StringBuilder appendStrtus = deadLine
                .append(objectManager.getTableName()).append(".").append(WorkflowObjectManager.getStatusColumn())
                .append(" FROM ").append(getTableName()).append(",");
        StringBuilder wasetId = appendStrtus
                .append(objectManager.getTableName()).append(" WHERE ").append(getTableName()).append(".").append("id")
                .append("=").append(quoteSQLString(assignmentID)).append(" AND ").append(getTableName()).append(".").append("cs_ownerid").append("=");
        StringBuilder query = wasetId
                .append(objectManager.getTableName()).append(".").append(WorkflowObjectManager.getIDColumn());
        IList x = querySQL(query.toString(), objectManager.getTableName());
        if (!x.hasData())
            return null;
        x.moveToRow(3, 1);
        return buildAssignment(x);
    }
}

/*
 * Manages a catalog table that records which users hold which roles on an owning object, keyed by
 * a numeric owner id. install creates the table through the catalog manager and adds a unique
 * index over owner, role and user, and deinstall drops it. The query methods read rows by owner
 * alone or by owner, user and role. setObjectParticipants replaces an owner's rows by deleting
 * them and then adding one row per user and role pair.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

public class WorkflowParticipantManager extends BaseTable {
    private static final String WORKFLOWPARTICIPANTTABLE = "WorkflowParticipants";

    private static final String idField = "id";
    private static final String userField = "cs_username";
    private static final String roleField = "cs_userrole";
    private static final String ownerIDField = "cs_ownerid";

    public WorkflowParticipantManager(ICS ics) {
        super(ics, WORKFLOWPARTICIPANTTABLE);
    }

    /**
     * Creates the table with three NOT NULL columns and then the unique index; the index is built
     * with raw SQL after the catalog call, so the table must exist first. The caller's aclList is
     * passed to the catalog manager unchanged.
     */
    public void install(String aclList) throws AssetException {
        FTValList list = new FTValList();

        String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
        String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String primaryValue = XcelProperties.getRequiredProperty(getICS(), "cc.primary");

        String nullDescriptor = " " + nullValue;
        String notNullDescriptor = " NOT NULL";

        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");

        String idType = "BIGINT";
        String userType = varcharValue + "(255)";
        String roleType = varcharValue + "(32)";

        list.setValString("colname0", userField);
        list.setValString("colvalue0", userType + notNullDescriptor);
        list.setValString("colname1", ownerIDField);
        list.setValString("colvalue1", idType + notNullDescriptor);
        list.setValString("colname2", roleField);
        list.setValString("colvalue2", roleType + notNullDescriptor);

        callCatalogManager(list);

        executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + ownerIDField + "," + roleField + "," + userField + ")");
    }

    public void deinstall() throws AssetException {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);
    }

    /**
     * Tells whether the user holds the given role on the given object.
     */
    public boolean isUserParticipant(String ownerID, String userID, String role) throws AssetException {

        IList l = null;

        // ownerID goes through toSQLNumber and the strings through quoteSQLString before being
        // joined into the SQL; the result is true when at least one row matches.
        l = querySQL("SELECT * FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toSQLNumber(ownerID) + " AND " + userField + "=" + this.quoteSQLString(userID) + " AND " + roleField + "=" + this.quoteSQLString(role));

        return l.hasData();
    }

    /**
     * Reads all users and their roles for the given object.
     */
    public IParticipants getObjectParticipants(String ownerID) throws AssetException {
        IList list = null;

        list = querySQL("SELECT cs_username,cs_userrole" + " FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toSQLNumber(ownerID));

        Participants parts = new Participants();

        try {
            // Rows are visited from 1 upward until moveToRow reports no such row, so an owner
            // without rows gives an empty Participants.
            for (int i = 0; list.moveToRow(3, i + 1); i++) {
                String user = list.getValue(userField);
                String role = list.getValue(roleField);

                parts.addParticipant(role, user);
            }
        } catch (NoSuchFieldException ex) {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(ex.getMessage());
        }
        return parts;
    }

    /**
     * Replaces the participants of the given object.
     */
    public void setObjectParticipants(String ownerID, IParticipants parts) throws AssetException {
        // Existing rows are removed before the add, so the stored set matches parts, and an empty
        // parts leaves the owner with no rows.
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toSQLNumber(ownerID));

        FTValList list = new FTValList();

        list.setValString("ftcmd", "addrows");
        list.setValString("tablename", getTableName());

        String[] rolesArray = parts.getAllRoles();
        int numValues = 0;

        for (int i = 0; i < rolesArray.length; i++) {
            String currentRole = rolesArray[i];
            String[] users = parts.getParticipantsForRole(currentRole);

            // numValues keeps counting across roles, so each added row gets its own suffix; two
            // roles with two users each fill suffixes 0 to 3.
            for (int z = 0; z < users.length; z++, numValues++) {
                list.setValString(userField + numValues, users[z]);
                list.setValString(roleField + numValues, currentRole);
                list.setValString(ownerIDField + numValues, ownerID);
            }
        }

        // The addrows call is skipped when there is nothing to add.
        if (numValues > 0) {
            callCatalogManager(list);
        }
    }

    /**
     * Calling delete on this table deletes all instances to a certain objectID
     */
    public void deleteObjectParticipants(String ownerID) throws AssetException {
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toSQLNumber(ownerID));
    }

    public void deleteUser(String userID) throws AssetException {
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + userField + "=" + quoteSQLString(userID));
    }

    /**
     * Parses the id as a long and prints it back, so only integer text reaches the SQL; "0042"
     * becomes "42" and "abc" raises AssetException.
     */
    private static String toSQLNumber(String x) throws AssetException {
        try {
            return String.valueOf(Long.parseLong(x));
        } catch (NumberFormatException ex) {
            throw new AssetException("Invalid id: " + x);
        }
    }
}

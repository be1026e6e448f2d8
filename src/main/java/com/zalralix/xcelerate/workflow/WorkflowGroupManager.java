/*
 * Stores workflow groups in a main table plus five side tables keyed by group id, for edit roles,
 * delete roles, group actions, participants and sites, and rebuilds full group objects from them.
 * Reads fetch main rows first. This happens either in one SQL query or in batches of up to 100 ids
 * that a GroupList collects and then sorts in memory by lowercased name. buildGroups then fills
 * each group's lists from the side tables, again 100 owners at a time. setGroup writes the main
 * row before the side tables, so a new group's id exists for them, while deleteGroup clears the
 * side tables before the main row. Mirroring writes a group loaded by id and reads one back by
 * saving it through setGroup.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.common.BaseList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ComplexObjectTable;
import com.zalralix.xcelerate.common.PublicationCache;
import com.zalralix.xcelerate.common.RolesTable;
import com.zalralix.xcelerate.common.SitesTable;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IWorkflowActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Manages persistence for WorkflowGroups
 */
public class WorkflowGroupManager extends ComplexObjectTable
{
    /**
     * Base table name; each side table's name is built from it plus a suffix, e.g.
     * WorkflowGroups_ERoles.
     */
    private static final String WORKFLOWGROUPTABLE = "WorkflowGroups";

    /**
     * Column names shared by the SQL strings, the catalog column specs, buildGroup,
     * GroupList.process and GroupList.getValue, so all of those must agree on them.
     */
    private static final String idField = "id";
    private static final String uidField = "fw_uid";
    private static final String nameField = "name";
    private static final String descriptionField = "description";
    private static final String processField = "processid";
    private static final String deadlineField = "deadline";

    /**
     * Column type strings; idType (BIGINT) also types processid and deadline, which is why
     * buildGroup parses deadline with new Long.
     */
    private static final String idType = "BIGINT";
    private static final String nameType = "VARCHAR(64)";
    private static final String descType = "VARCHAR(255)";
    private static final String uidType = "VARCHAR(255)";

    /**
     * Side tables keyed by group id; each is installed, deinstalled, written, read and deleted
     * together with the main table.
     */
    private RolesTable edit_table;
    private RolesTable delete_table;
    private WorkflowAssocActionTable group_action_table;
    private GroupParticipantManager group_participants;
    private SitesTable sites_table;

    public WorkflowGroupManager(ICS ics)
    {
        super(ics, WORKFLOWGROUPTABLE);
        edit_table = new RolesTable(ics, WORKFLOWGROUPTABLE + "_ERoles");
        delete_table = new RolesTable(ics, WORKFLOWGROUPTABLE + "_DRoles");
        group_action_table = new WorkflowAssocActionTable(ics, WORKFLOWGROUPTABLE + "_Dlock");
        group_participants = new GroupParticipantManager(ics);
        sites_table = new SitesTable(ics, WORKFLOWGROUPTABLE + "_Sites");
    }

    /**
     * Creates the main table through the catalog manager, puts a unique index on name, then
     * installs the five side tables with the same ACL list.
     */
    public void install(String acllist) throws AssetException
    {
        FTValList args;

        args = new FTValList();
        String nullconstraint, primary;

        // The cc.null property text gets a leading space so it can follow a type directly, e.g.
        // VARCHAR(255) then the constraint; name and processid use NOT NULL instead.
        nullconstraint = XcelProperties.getRequiredProperty(getICS(),
                "cc.null");
        primary = XcelProperties.getRequiredProperty(getICS(), "cc.primary");
        nullconstraint = " " + nullconstraint;
        String notnull;
        notnull = " NOT NULL";

        // Columns are passed as numbered colnameN/colvalueN pairs from 0 to 4; no id column is
        // listed among them.
        args.setValString("ftcmd", "createtable");
        args.setValString("aclList", acllist);
        args.setValString("systable", "obj");
        args.setValString("tablename", getTableName());
        args.setValString("uploadDir", "/");

        args.setValString("colname0", nameField);
        args.setValString("colvalue0", nameType + notnull);

        args.setValString("colname1", descriptionField);
        args.setValString("colvalue1", descType + nullconstraint);

        args.setValString("colname2", processField);
        args.setValString("colvalue2", idType + notnull);

        args.setValString("colname3", deadlineField);
        args.setValString("colvalue3", idType + nullconstraint);

        args.setValString("colname4", uidField);
        args.setValString("colvalue4", uidType + nullconstraint);

        callCatalogManager(args);
        // With this unique index on name, getGroupName can match at most one row and the database
        // rejects a second group with the same name.
        executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON "
                + getTableName() + " (" + nameField + ")");

        edit_table.install(acllist);
        delete_table.install(acllist);
        group_action_table.install(acllist);
        group_participants.install(acllist);
        sites_table.install(acllist);
    }

    /**
     * Removes side tables in the reverse of install order, each in its own try so one failure does
     * not stop the rest; only the last caught exception is rethrown, so earlier ones are not
     * reported.
     */
    public void deinstall() throws AssetException
    {
        AssetException lastAe = null;

        try
        {
            sites_table.deinstall();
        }
        catch (AssetException ae)
        {
            lastAe = ae;
        }

        try
        {
            group_participants.deinstall();
        }
        catch (AssetException ae)
        {
            lastAe = ae;
        }

        try
        {
            group_action_table.deinstall();
        }
        catch (AssetException ae)
        {
            lastAe = ae;
        }

        try
        {
            delete_table.deinstall();
        }
        catch (AssetException ae)
        {
            lastAe = ae;
        }

        try
        {
            edit_table.deinstall();
        }
        catch (AssetException ae)
        {
            lastAe = ae;
        }

        // The main table is dropped even when a side table failed; an exception from this call
        // propagates before lastAe is rethrown.
        FTValList args = new FTValList();
        args.setValString("ftcmd", "deletetable");
        args.setValString("tablename", getTableName());
        callCatalogManager(args);

        if (lastAe != null) throw lastAe;
    }

    /**
     * Loads the group with getGroupID and writes it as one object; an id with no row writes null.
     * Any write failure sets MIRROR_FAILED on the ICS, prints the trace and is rethrown as
     * AssetException with the same message.
     */
    @Override
    protected void serializeInstance(String ID, ObjectOutput oo)
            throws AssetException
    {
        IWorkflowGroup obj = getGroupID(ID);

        try
        {
            oo.writeObject(obj);
        }
        catch (Exception e)
        {
            getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
            e.printStackTrace();
            AssetException ae = new AssetException(e.getMessage());
            throw ae;
        }
    }

    /**
     * Reads one group and saves it with setGroup, which inserts when its id is null and updates
     * otherwise. AssetException from setGroup passes through unchanged; anything else, such as a
     * ClassCastException for a non-group object, sets MIRROR_FAILED.
     */
    @Override
    protected void deserializeInstance(ObjectInput ois) throws AssetException
    {
        IWorkflowGroup localpart;

        try
        {
            localpart = (IWorkflowGroup) ois.readObject();
            setGroup(localpart);
        }
        catch (AssetException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
            e.printStackTrace();
            AssetException ae = new AssetException(e.getMessage());
            throw ae;
        }
    }

    @Override
    protected String getRemoteElementName() throws AssetException
    {
        return "WorkflowGroupRemoteElement";
    }

    /**
     * With groupids null, loads every group in one query; with ids, queries in batches of 100 and
     * sorts in memory. A non-null pubid keeps only groups having a sites row whose site is pubid
     * or null.
     */
    public IWorkflowGroup[] getAllGroups(Long pubid, String[] groupids)
            throws AssetException
    {
        if (groupids == null)
        {
            String queryString;
            queryString = "SELECT " + getTableName() + ".*" + " FROM "
                    + getTableName();
            String rstring = "";
            String extras = "";
            if (pubid != null)
            {
                // The sites table joins by a comma in FROM, and the WHERE ties its owner column to
                // the group id.
                extras = "," + sites_table.getTableName();
                rstring = " WHERE " + getTableName() + "." + idField + "="
                        + sites_table.getTableName() + "."
                        + SitesTable.getOwnerColumn() + " AND ("
                        + sites_table.getTableName() + "."
                        + SitesTable.getSiteColumn() + "=" + pubid + " OR "
                        + sites_table.getTableName() + "."
                        + SitesTable.getSiteColumn() + " IS NULL)";
            }
            // Sorts on lowercased name in SQL, the same key the batch path sorts on in memory.
            rstring += " ORDER BY lower(" + getTableName() + "." + nameField
                    + ") ASC";
            IList groupList = querySQL(queryString + extras + rstring);
            return buildGroups(groupList);
        }

        // Batch path: ids are joined into comma strings of at most 100, e.g. 250 ids run three
        // queries of 100, 100 and 50, all collected into the same GroupList.
        GroupList gl = new GroupList();

        StringBuffer gIDString = new StringBuffer();
        int icount = 0;
        int siteIDCount = 0;
        while (icount < groupids.length)
        {
            // The check runs before appending, so a flush happens when the 101st id arrives and
            // the flushed string holds exactly 100 ids.
            if (siteIDCount == 100)
            {
                processGroupList(gIDString.toString(), gl, pubid);
                siteIDCount = 0;
                gIDString.setLength(0);
            }
            if (siteIDCount > 0)
            {
                gIDString.append(",");
            }
            gIDString.append(groupids[icount++]);
            siteIDCount++;
        }
        // Sends the final partial batch; an empty groupids array runs no query and yields an empty
        // array.
        if (siteIDCount > 0)
        {
            processGroupList(gIDString.toString(), gl, pubid);
        }
        // The batch queries have no ORDER BY, so order comes only from this sort on the lowername
        // key, across all batches.
        gl.sort();
        return buildGroups(gl);
    }

    /**
     * Re-splits the batch string and rebuilds it with each id passed through toIdLiteral, so the
     * IN list holds only numeric literals and a non-numeric id throws before any query. It also
     * selects lower(name) AS lowername, which GroupList.process keeps as the sort key.
     */
    protected void processGroupList(String gIDString, GroupList gl, Long pubid)
            throws AssetException
    {
        StringBuffer idList = new StringBuffer();
        String[] idParts = gIDString.split(",");
        for (int i = 0; i < idParts.length; i++)
        {
            if (i > 0)
            {
                idList.append(",");
            }
            idList.append(toIdLiteral(idParts[i]));
        }
        String queryString, rstring, extras;
        queryString = "SELECT " + getTableName() + ".*," + "lower("
                + getTableName() + "." + nameField + ") AS lowername FROM "
                + getTableName();
        extras = "";
        rstring = " WHERE " + getTableName() + "." + idField + " IN ("
                + idList.toString() + ")";
        if (pubid != null)
        {
            extras = "," + sites_table.getTableName();
            rstring += " AND " + getTableName() + "." + idField + "="
                    + sites_table.getTableName() + "."
                    + SitesTable.getOwnerColumn() + " AND ("
                    + sites_table.getTableName() + "."
                    + SitesTable.getSiteColumn() + "=" + pubid + " OR "
                    + sites_table.getTableName() + "."
                    + SitesTable.getSiteColumn() + " IS NULL)";
        }
        IList groupList = querySQL(queryString + extras + rstring);
        gl.process(groupList);
    }

    /**
     * Looks up one group by id through a bound parameter; returns null when no row matches,
     * otherwise the first built group with its side-table data attached.
     */
    public IWorkflowGroup getGroupID(String ID) throws AssetException
    {
        PreparedStmt statement = new PreparedStmt("SELECT * FROM "
                + getTableName() + " WHERE " + idField + "=?",
                Collections.singletonList(getTableName()));
        StatementParam param = statement.newParam();
        statement.setElement(0, getTableName(), idField);
        param.setString(0, ID);

        IList gl = querySQL(statement, param, true);

        if (!gl.hasData()) return null;

        return buildGroups(gl)[0];
    }

    /**
     * Same lookup by name; returns null when nothing matches.
     */
    public IWorkflowGroup getGroupName(String name) throws AssetException
    {
        PreparedStmt statement = new PreparedStmt("SELECT * FROM "
                + getTableName() + " WHERE " + nameField + "=?", Collections
                .singletonList(getTableName()));
        StatementParam param = statement.newParam();
        statement.setElement(0, getTableName(), nameField);
        param.setString(0, name);

        IList gl = querySQL(statement, param, true);

        if (!gl.hasData()) return null;

        return buildGroups(gl)[0];
    }

    /**
     * Builds one WorkflowGroup per row, visiting rows from 1 upward until moveToRow fails, and
     * records each group's array index by id in rowMap. It then attaches side-table lists for the
     * ids in chunks of 100 through addSecondaryData. Works on both SQL results and a GroupList.
     */
    protected IWorkflowGroup[] buildGroups(IList gl) throws AssetException
    {
        IWorkflowGroup[] rval = new IWorkflowGroup[gl.numRows()];
        HashMap rowMap = new HashMap();
        int resultRow = 0;
        while (gl.moveToRow(3, resultRow + 1))
        {
            rval[resultRow] = buildGroup(gl);
            rowMap.put(rval[resultRow].getID(), new Integer(resultRow));
            resultRow++;
        }
        ArrayList idNumbers = new ArrayList();
        for (int i = 0; i < rval.length; i++)
        {
            // The size check runs before adding, so each chunk sent holds exactly 100 ids; 230
            // groups give chunks of 100, 100 and 30.
            if (idNumbers.size() == 100)
            {
                addSecondaryData(rval, rowMap, idNumbers);
                idNumbers.clear();
            }
            idNumbers.add(rval[i].getID());
        }
        if (idNumbers.size() > 0)
        {
            addSecondaryData(rval, rowMap, idNumbers);
        }
        return rval;
    }

    /**
     * Fetches all five side tables for the chunk's ids at once, each returning a map from owner id
     * to list, then attaches each non-null list to the group found through rowMap. Groups absent
     * from a map keep what the WorkflowGroup constructor set. The casts rely on buildGroup
     * creating WorkflowGroup objects.
     */
    protected void addSecondaryData(IWorkflowGroup[] rval, Map rowMap,
            ArrayList idNumbers) throws AssetException
    {
        String[] ownerids = new String[idNumbers.size()];
        for (int i = 0; i < ownerids.length; i++)
        {
            ownerids[i] = (String) idNumbers.get(i);
        }
        Map erolelists = edit_table.getRolesMultiple(ownerids);
        Map drolelists = delete_table.getRolesMultiple(ownerids);
        Map ownersitelists = sites_table.getSitesMultiple(ownerids);
        Map gactionlists = group_action_table.getActionsMultiple(ownerids);
        Map participantlists = group_participants.getParticipantsMultiple(ownerids);
        Iterator ownerIterator = erolelists.keySet().iterator();
        String ownerID;
        IRoleList rlist;
        while (ownerIterator.hasNext())
        {
            ownerID = (String) ownerIterator.next();
            rlist = (IRoleList) erolelists.get(ownerID);
            if (rlist != null)
            {
                ((WorkflowGroup) rval[((Integer) rowMap.get(ownerID))
                        .intValue()]).setEditRoles(rlist);
            }
        }
        ownerIterator = drolelists.keySet().iterator();
        while (ownerIterator.hasNext())
        {
            ownerID = (String) ownerIterator.next();
            rlist = (IRoleList) drolelists.get(ownerID);
            if (rlist != null)
            {
                ((WorkflowGroup) rval[((Integer) rowMap.get(ownerID))
                        .intValue()]).setDeleteRoles(rlist);
            }
        }
        ownerIterator = ownersitelists.keySet().iterator();
        ISiteList slist;
        while (ownerIterator.hasNext())
        {
            ownerID = (String) ownerIterator.next();
            slist = (ISiteList) ownersitelists.get(ownerID);
            if (slist != null)
            {
                ((WorkflowGroup) rval[((Integer) rowMap.get(ownerID))
                        .intValue()]).setSites(slist);
            }
        }
        ownerIterator = gactionlists.keySet().iterator();
        IWorkflowActionList galist;
        while (ownerIterator.hasNext())
        {
            ownerID = (String) ownerIterator.next();
            galist = (IWorkflowActionList) gactionlists.get(ownerID);
            if (galist != null)
            {
                ((WorkflowGroup) rval[((Integer) rowMap.get(ownerID))
                        .intValue()]).setGroupActions(galist);
            }
        }
        ownerIterator = participantlists.keySet().iterator();
        IParticipants plist;
        while (ownerIterator.hasNext())
        {
            ownerID = (String) ownerIterator.next();
            plist = (IParticipants) participantlists.get(ownerID);
            if (plist != null)
            {
                ((WorkflowGroup) rval[((Integer) rowMap.get(ownerID))
                        .intValue()]).setParticipants(plist);
            }
        }
    }

    /**
     * Copies the current row into a new WorkflowGroup. A null or empty description or deadline is
     * left unset. A non-empty deadline is parsed with new Long, so a non-numeric value throws
     * NumberFormatException. A missing column sets MISSING_FIELD and becomes AssetException.
     */
    private IWorkflowGroup buildGroup(IList gl) throws AssetException
    {
        WorkflowGroup rval = new WorkflowGroup();
        try
        {
            String aID = gl.getValue(idField);
            rval.setID(aID);
            String uid = gl.getValue(uidField);
            rval.setUid(uid);
            String rvalName = gl.getValue(nameField);
            rval.setName(rvalName);
            String rvalDesc = gl.getValue(descriptionField);
            if ((rvalDesc != null) && (rvalDesc.length() > 0))
            {
                rval.setDescription(rvalDesc);
            }
            String procid = gl.getValue(processField);
            rval.setWorkflowProcessID(procid);
            String deadline = gl.getValue(deadlineField);
            if ((deadline != null) && (deadline.length() > 0))
            {
                rval.setAbsDeadline(new Long(deadline));
            }
        }
        catch (NoSuchFieldException nsfe)
        {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(nsfe.getMessage());
        }
        return rval;
    }

    /**
     * Inserts the group when its id is null and updates it otherwise, then rewrites all five side
     * tables under that id. A missing uid is replaced by a new UUID, and a new group's id comes
     * from the newid variable after addrow. Both are set on the passed object, so callers see them
     * after the call.
     */
    public void setGroup(IWorkflowGroup workflowgroup) throws AssetException
    {
        FTValList args = new FTValList();
        String ID;
        PublicationCache pcache = new PublicationCache(getICS());
        args.setValString("tablename", getTableName());
        args.setValString("name", workflowgroup.getName());
        String toset = workflowgroup.getDescription();
        // A null description is left out of args entirely.
        if (toset != null)
        {
            args.setValString("description", toset);
        }
        args.setValString("processid", workflowgroup.getWorkflowProcessID());
        // The deadline is always sent, as the decimal string of getAbsDeadline.
        args.setValString("deadline", Long.toString(workflowgroup
                .getAbsDeadline()));
        String uid = workflowgroup.getUid();
        // When Utilities.goodString rejects the uid, a UUID is generated and stored on the object,
        // which must be a WorkflowGroup for the cast to succeed.
        if (!Utilities.goodString(uid))
        {
            uid = Utilities.generateUUID();
            ((WorkflowGroup) workflowgroup).setUid(uid);
        }
        args.setValString("fw_uid", workflowgroup.getUid());
        ID = workflowgroup.getID();
        if (ID == null)
        {
            // addrow inserts the row; the new id is read from the ICS variable newid right after
            // the call and set on the group so the side tables below can use it.
            args.setValString("ftcmd", "addrow");
            callCatalogManager(args);
            ID = getICS().GetVar("newid");
            ((WorkflowGroup) workflowgroup).setID(ID);
        }
        else
        {
            args.setValString("ftcmd", "updaterow2");
            // description is the only column that can be left out of args, and it is the column
            // named in updaterowNullColumns.
            args.setValString("updaterowNullColumns", descriptionField);
            args.setValString("id", ID);
            callCatalogManager(args);
        }
        // Side tables are written only after the main row so that ID is set for a new group; a
        // failure here leaves the main row already saved.
        edit_table.setRoles(ID, workflowgroup.getEditRoles());
        delete_table.setRoles(ID, workflowgroup.getDeleteRoles());
        group_action_table.setActions(ID, workflowgroup.getGroupActions());
        group_participants.setParticipants(ID, workflowgroup.getParticipants());
        sites_table.setSites(ID, workflowgroup.getSites(), pcache);
    }

    /**
     * Removes the group's rows from the five side tables, then the main row. The id is checked as
     * numeric only when the final DELETE is built, so a non-numeric id throws after the side-table
     * calls have run.
     */
    public void deleteGroup(String ID) throws AssetException
    {
        edit_table.deleteOwner(ID);
        delete_table.deleteOwner(ID);
        group_action_table.deleteOwner(ID);
        group_participants.deleteParticipants(ID);
        sites_table.deleteOwner(ID);
        executeSQL("DELETE FROM " + getTableName() + " WHERE " + idField + "="
                + toIdLiteral(ID));
    }

    /**
     * Turns an id string into a plain decimal literal for splicing into SQL by trimming and
     * reparsing, e.g. " 0042 " gives "42". Null, non-numeric or out-of-range values throw
     * NumberFormatException, reported as AssetException naming the id.
     */
    private String toIdLiteral(String id) throws AssetException
    {
        try
        {
            return Long.toString(Long.parseLong(id == null ? null : id.trim()));
        }
        catch (NumberFormatException nfe)
        {
            throw new AssetException("Invalid id: " + id);
        }
    }

    /**
     * Removes the user through the participants manager; the main table is not touched here.
     */
    public void deleteUser(String userID) throws AssetException
    {
        group_participants.deleteUser(userID);
    }

    /**
     * Removes the action from the group action table; the main table is not touched here.
     */
    public void deleteGroupAction(String actionID) throws AssetException
    {
        group_action_table.deleteAction(actionID);
    }

    /**
     * In-memory IList of main-table rows gathered across batch queries, so that after sort
     * buildGroups can read it like an SQL result. Values come from the GroupListRow at the
     * inherited currentRow.
     */
    protected class GroupList extends BaseList
    {
        ArrayList list;
        /**
         * Column order reported by getColumnName and numColumns; lowername is not among them.
         */
        String colnames[] =
        {
            idField, nameField, descriptionField, processField, deadlineField,
                    uidField
        };

        public GroupList()
        {
            super(0);
            list = new ArrayList();
        }

        /**
         * Appends every row of one batch result after rows from earlier batches, keeping lowername
         * as sortKey. Each list.add is paired with append() so the base list and list grow
         * together. A missing column sets MISSING_FIELD and throws AssetException.
         */
        public void process(IList gl) throws AssetException
        {
            try
            {
                String ID;
                String uid;
                String rvalName;
                String rvalDesc;
                String procid;
                String deadline;
                String sortKey;
                GroupListRow newgroup;

                int resultRow = 0;
                while (gl.moveToRow(3, resultRow + 1))
                {
                    ID = gl.getValue(idField);
                    uid = gl.getValue(uidField);
                    rvalName = gl.getValue(nameField);
                    rvalDesc = gl.getValue(descriptionField);
                    procid = gl.getValue(processField);
                    deadline = gl.getValue(deadlineField);
                    sortKey = gl.getValue("lowername");
                    newgroup = new GroupListRow();
                    newgroup.id = ID;
                    newgroup.uid = uid;
                    newgroup.name = rvalName;
                    newgroup.description = rvalDesc;
                    newgroup.process = procid;
                    newgroup.deadline = deadline;
                    newgroup.sortKey = sortKey;
                    list.add(newgroup);
                    append();
                    resultRow++;
                }
            }
            catch (NoSuchFieldException nsfe)
            {
                WorkflowGroupManager.this.getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(nsfe.getMessage());
            }
        }

        /**
         * Sorts the whole list; it must run after the last process call and before rows are read.
         */
        public void sort()
        {
            doSort(0, list.size());
        }

        /**
         * Copies row references, not rows, into a new GroupList under the new name, so both lists
         * share the same GroupListRow objects.
         */
        public IList clone(String newclone)
        {
            GroupList rval = new GroupList();
            int i = 0;
            while (i < list.size())
            {
                rval.list.add(list.get(i));
                rval.append();
                i++;
            }
            rval.rename(newclone);
            return rval;
        }

        /**
         * Clears the rows as well as the base list state so the two stay in step.
         */
        @Override
        public void flush()
        {
            list.clear();
            super.flush();
        }

        @Override
        public String getColumnName(int col)
        {
            return colnames[col];
        }

        /**
         * Always returns null; values are only served as strings through getValue.
         */
        @Override
        public Object getObject(String colname) throws NoSuchFieldException
        {
            return null;
        }

        /**
         * Maps the six column names to fields of the current row; any other name, lowername
         * included, throws NoSuchFieldException.
         */
        @Override
        public String getValue(String colname) throws NoSuchFieldException
        {
            GroupListRow tomap = (GroupListRow) list.get(currentRow);
            if (colname.equals(idField))
            {
                return tomap.id;
            }
            if (colname.equals(uidField))
            {
                return tomap.uid;
            }
            if (colname.equals(nameField))
            {
                return tomap.name;
            }
            if (colname.equals(descriptionField))
            {
                return tomap.description;
            }
            if (colname.equals(processField))
            {
                return tomap.process;
            }
            if (colname.equals(deadlineField))
            {
                return tomap.deadline;
            }
            throw new NoSuchFieldException("Bad field");
        }

        @Override
        public int numColumns()
        {
            return colnames.length;
        }

        /**
         * In-place merge sort of the rows by their sort key.
         */
        protected void doSort(int start, int size)
        {
            // Sorts list[start, start+size) by sorting each half recursively, then merging in
            // place. When the right head is smaller, it is rotated in by shifting the size1
            // remaining left entries one step right. For example, merging [b, c | a] puts a first
            // and gives [a, b, c].
            if (size <= 1) return;
            int size1 = size >> 1;
            int size2 = size - size1;
            int right = start + size1;
            doSort(start, size1);
            doSort(right, size2);
            int left = start;
            while ((size1 != 0) && (size2 != 0))
            {
                String leftvalue = ((GroupListRow) list.get(left)).sortKey;
                String rightvalue = ((GroupListRow) list.get(right)).sortKey;
                // Taking the left entry on ties keeps equal keys in their existing order;
                // compareTo is case-sensitive, but the keys arrive already lowercased from SQL.
                boolean cv = leftvalue.compareTo(rightvalue) <= 0;
                if (cv)
                {
                    left++;
                    size1--;
                }
                else
                {
                    // right++ skips past the entry being moved; left++ because that entry now sits
                    // at left and the remaining left run starts one place later.
                    Object obj = list.get(right++);
                    size2--;
                    int pos = left++;
                    int mvlen = size1;
                    while (mvlen-- > 0)
                    {
                        Object temp = list.get(pos);
                        list.set(pos, obj);
                        obj = temp;
                        pos++;
                    }
                    list.set(pos, obj);
                }
            }
        }
    }

    /**
     * Plain holder for one main-table row as strings; sortKey carries the lowercased name that
     * doSort compares.
     */
    protected static class GroupListRow
    {
        public String id;
        public String uid;
        public String name;
        public String description;
        public String process;
        public String deadline;
        public String sortKey;
    }
}

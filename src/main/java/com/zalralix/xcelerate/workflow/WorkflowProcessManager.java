/*
 * Stores workflow processes as one row in a main table plus rows in eight dependent tables (roles,
 * admin roles, sites, asset types, steps, delegate actions, timed actions, privileges), each
 * handled by its own manager object. Writes go through setProcess, which saves the main row first
 * and then rewrites every dependent table keyed by the row's id. Reads build a process object from
 * a main-table row and then pull each dependent list by the same id. Deletion is soft: dependent
 * rows are removed, and the main row is kept but marked with the "V" deadline value, which reads
 * treat as a deleted process. Export and import serialize the whole process object and save it
 * again through setProcess.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ComplexObjectTable;
import com.zalralix.xcelerate.common.PublicationCache;
import com.zalralix.xcelerate.common.RolesTable;
import com.zalralix.xcelerate.common.SitesTable;
import com.zalralix.xcelerate.common.TypesTable;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.ITypeList;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;

/**
 *   WorkflowProcessManager is a ComplexObjectTable that stores workflow
 *   processes and their dependent records, and serializes them for
 *   import and export.
 */
public class WorkflowProcessManager extends ComplexObjectTable
{
    /**
     * Main table name, passed to the base class, which returns it from getTableName.
     */
    private static final String WORKFLOWPROCESSTABLE = "Workflow";

    private static final String idField = "id";
    private static final String uidField = "fw_uid";
    private static final String nameField = "workflow";
    private static final String descriptionField = "description";
    private static final String deadlineTypeField = "deadlinetype";

    /**
     * Deadline-column value that marks a soft-deleted process; deleteProcess writes it,
     * getAllProcesses filters it out, and buildWorkflowProcess maps it to STATUS_DELETED.
     */
    private static final String VOID_VALUE = "V";

    // one object manager for each of our sub-tables
    private RolesTable rolesTable;
    /**
     * Dependent-table managers, all keyed by the main row's id; install, deinstall, setProcess,
     * buildWorkflowProcess and deleteProcess each walk this whole set, so a new sub-table must be
     * added to all five.
     */
    private RolesTable adminRolesTable;
    private SitesTable sitesTable;
    private TypesTable typesTable;
    private WorkflowProcessStepsManager stepsTable;
    private WorkflowAssocActionTable delegateActionsTable;
    private WorkflowProcessTimedActionManager actionTable;
    private WorkflowPrivManager privTable;

    /**
     *  Ctor WorkflowProcessManager(ICS ics)
     * @icsdoc
     */
    public WorkflowProcessManager(ICS ics)
    {
        super(ics,WORKFLOWPROCESSTABLE);
        // Both role sets use the same RolesTable class and differ only by table name.
        this.rolesTable = new RolesTable(ics, "Workflow_Roles");
        this.adminRolesTable = new RolesTable(ics, "Workflow_ARols");
        this.delegateActionsTable = new WorkflowAssocActionTable(ics, "Workflow_DlgA");
        this.actionTable = new WorkflowProcessTimedActionManager(ics);
        this.sitesTable = new SitesTable(ics, "Workflow_Sites");
        this.typesTable = new TypesTable(ics, "Workflow_Assets");
        this.stepsTable = new WorkflowProcessStepsManager(ics);
        this.privTable = new WorkflowPrivManager(ics);
    }

    /**
     *  Installs the process classes tables into the database.
     * @icsdoc
     */
    public void install(String aclList) throws AssetException
    {
        // Builds a "createtable" catalog request whose columns go in as numbered
        // colnameN/colvalueN pairs starting at 0.
        FTValList input = new FTValList();

        String nullVal = XcelProperties.getRequiredProperty(getICS(), "cc.null");
        String vcVal = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String cVal = XcelProperties.getRequiredProperty(getICS(), "cc.char");
        String primaryVal = XcelProperties.getRequiredProperty(getICS(), "cc.primary");

        // The platform's NULL keyword comes from properties, so nullable columns get " " plus that
        // keyword while the name column gets a fixed NOT NULL.
        String nullString = " " + nullVal; // space + whatever NULL is on the current platform
        String notNullString = " NOT NULL";

        input.setValString("ftcmd", "createtable");
        input.setValString("aclList", aclList);
        input.setValString("systable", "obj");
        input.setValString("tablename", getTableName());
        input.setValString("uploadDir", "/");

        String idCol = "BIGINT";
        String nameCol = vcVal + "(64)";
        String descCol = vcVal + "(255)";
        String uidCol =  vcVal + "(255)";
        String deadrequired = cVal+"(1)";

        String status = "BIGINT";

        // Only the process name is required; description, deadline type and uid may be null, which
        // is why the read paths check each for null.
        input.setValString("colname0", nameField);
        input.setValString("colvalue0", nameCol + notNullString);

        input.setValString("colname1", descriptionField);
        input.setValString("colvalue1", descCol + nullString);

        input.setValString("colname2", deadlineTypeField);
        input.setValString("colvalue2", deadrequired + nullString);

        input.setValString("colname3", uidField);
        input.setValString("colvalue3", uidCol + nullString);

        callCatalogManager(input);
        // The unique index on the name column means two live processes can't share a name;
        // deleteProcess relies on this by renaming deleted rows to their id.
        executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + nameField + ")");
        // Dependent tables are created only after the main table and its index exist.
        rolesTable.install(aclList);
        adminRolesTable.install(aclList);
        sitesTable.install(aclList);
        typesTable.install(aclList);
        stepsTable.install(aclList);
        delegateActionsTable.install(aclList);
        actionTable.install(aclList);
        privTable.install(aclList);
    }

    /**
     *  Deinstalls the processes table from the database.
     * @icsdoc
     */
    public void deinstall() throws AssetException
    {
        // Keeps going when one sub-table fails, so every table gets a chance to be removed; only
        // the most recent failure is kept and rethrown at the end.
        AssetException ae = null;
        try
        {
            privTable.deinstall();
        }
        catch (AssetException ex)
        {
            ae = ex;
        }

        try
        {
            actionTable.deinstall();
        }
        catch (AssetException ex)
        {
            ae = ex;
        }

        try
        {
            delegateActionsTable.deinstall();
        }
        catch (AssetException ex)
        {
            ae = ex;
        }

        try
        {
            rolesTable.deinstall();
        }
        catch (AssetException ex)
        {
            ae = ex;
        }

        try
        {
            adminRolesTable.deinstall();
        }
        catch (AssetException ex)
        {
            ae = ex;
        }

        try
        {
            sitesTable.deinstall();
        }
        catch (AssetException ex)
        {
            ae = ex;
        }

        try
        {
            typesTable.deinstall();
        }
        catch (AssetException ex)
        {
            ae = ex;
        }

        try
        {
            stepsTable.deinstall();
        }
        catch (AssetException ex)
        {
            ae = ex;
        }

        // The main table is dropped after all dependent tables, whether or not any of them failed,
        // and this call is not wrapped, so its own failure propagates at once.
        FTValList input = new FTValList();
        input.setValString("ftcmd", "deletetable");
        input.setValString("tablename", getTableName());
        callCatalogManager(input);

        if (ae != null)
        {
            throw ae;
        }
    }

    /**
     *  Serialization method used by the base classes to write a serialized
     *  workflow process to a file.
     * @icsdoc
     */
    protected void serializeInstance(String id, ObjectOutput objOut) throws AssetException
    {
        // Writes the complete process object as read from the database, dependent lists included,
        // so import needs nothing but this one object.
        IWorkflowProcess item = getProcessID(id);

        try
        {
            objOut.writeObject(item);
        }
        catch (Exception e)
        {
            // Any write failure is reported with MIRROR_FAILED and rethrown as an AssetException
            // carrying only the original message.
            getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
            e.printStackTrace();
            throw new AssetException(e.getMessage());
        }
    }

    /**
     *  Deserialization method used by the base-classes to reconstitute a workflow
     *  process from file back to the database.
     * @icsdoc
     */
    protected void deserializeInstance(ObjectInput objInput) throws AssetException
    {
        try
        {
            Object x = objInput.readObject();
            // Saving through setProcess means an imported object with an ID updates that row,
            // while one with a null ID is added as a new row.
            setProcess((IWorkflowProcess)x);
        }
        catch (AssetException e)
        {
            // An AssetException from setProcess passes through unchanged, keeping whatever error
            // number it set; only other failures, such as a bad cast or read error, are turned
            // into MIRROR_FAILED.
            throw e;
        }
        catch (Exception e)
        {
            getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
            e.printStackTrace();
            throw new AssetException(e.getMessage());
        }
    }

    /**
     *  Returns the name of the element used for remote import/export
     *  of workflow processes.
     * @icsdoc
     */
    protected String getRemoteElementName() throws AssetException
    {
        return "WorkflowProcessRemoteElement";
    }

    /**
     *  Returns a list of all non-void workflow processes for the specified
     *  publication IDs and asset type that match the specified criteria.
     *  If criteria are not met, returns an empty (length 0) array.
     *
     * @icsdoc
     */
    public IWorkflowProcess[] getAllProcesses(Long[] pubIDs, String assetType) throws AssetException
    {
        IList myResults=null;

        // Base query keeps every row whose deadline column is not "V", including rows where it is
        // NULL, since a plain <> comparison would drop NULLs.
        String q = "SELECT t0.* FROM " + getTableName() + " t0 WHERE (t0." +
                   deadlineTypeField + "<>" +
                   quoteSQLString(VOID_VALUE) + " OR t0." +
                   deadlineTypeField + " IS NULL)";

        String siteCondition = "";

        // An empty pubIDs array adds no site filter at all. For pubIDs {5} the filter becomes AND
        // (EXISTS(site row with site 5) OR EXISTS(site row with NULL site)), so a process linked
        // to no particular site, recorded as a NULL site row, still matches.
        if (pubIDs.length > 0)
        {
            int i=0;
            siteCondition += " AND (";

            for (; i<pubIDs.length; i++)
            {
                // With several IDs the per-site EXISTS clauses are joined by AND, so for {5, 7} a
                // process must have rows for both 5 and 7, unless it has a NULL-site row.
                if (i!=0)
                    siteCondition += " AND ";

                siteCondition += "EXISTS(" +
                         "SELECT * FROM " + this.sitesTable.getTableName() + " WHERE " +
                         "t0." + idField + "=" + this.sitesTable.getTableName() + "." +
                         SitesTable.getOwnerColumn() + " AND " +
                         this.sitesTable.getTableName() + "." +
                         SitesTable.getSiteColumn() + "=" + pubIDs[i] +
                         ")";
            }
            // After the loop i equals pubIDs.length, at least 1 inside this block, so the OR
            // before the NULL-site clause is always added here.
            if (i > 0)
                siteCondition += " OR ";

            siteCondition += "EXISTS(" +
                      "SELECT * FROM " + this.sitesTable.getTableName() + " WHERE " +
                      "t0." + idField + "=" + this.sitesTable.getTableName() + "." +
                      SitesTable.getOwnerColumn() + " AND " +
                      this.sitesTable.getTableName() + "." +
                      SitesTable.getSiteColumn() + " IS NULL))";
        }

        // A null asset type adds no type filter. For "Page" it adds AND (EXISTS(type row 'Page')
        // OR EXISTS(type row with NULL type)), matching processes tied to that type or to a NULL
        // type row.
        if (assetType != null)
        {
            siteCondition += " AND (";

            siteCondition += "EXISTS(" +
                      "SELECT * FROM " + this.typesTable.getTableName() + " WHERE " +
                      "t0." + idField + "=" + this.typesTable.getTableName() + "." +
                      TypesTable.getOwnerColumn() + " AND " +
                      this.typesTable.getTableName() + "." +
                      TypesTable.getTypeColumn() + "=" + quoteSQLString(assetType) +
                      ")";

            siteCondition += " OR EXISTS(" +
                      "SELECT * FROM " + this.typesTable.getTableName() + " WHERE " +
                      "t0." + idField + "=" + this.typesTable.getTableName() + "." +
                      TypesTable.getOwnerColumn() + " AND " +
                      this.typesTable.getTableName() + "." +
                      TypesTable.getTypeColumn() + " IS NULL))";
        }

        // Sorted by lower-cased name, so ordering ignores case.
        myResults = querySQL(q + siteCondition + " ORDER BY lower(t0." + nameField + ") ASC");
        IWorkflowProcess[] rval = new IWorkflowProcess[myResults.numRows()];
        // The array is sized from numRows and filled row by row, with row number i+1 for index i,
        // until moveToRow returns false; no matches give a zero-length array.
        for (int i=0; myResults.moveToRow(3, i+1); i++)
        {
            // make wrapper objects
            rval[i] = buildWorkflowProcess(myResults);
        }

        return rval;
    }

    /**
     * A null pubID becomes an empty array, which turns off site filtering in the main overload
     * rather than matching only NULL-site processes.
     */
    public IWorkflowProcess[] getAllProcesses(Long pubID, String assetType) throws AssetException
    {
        Long[] pubIDs;

        if (pubID != null)
        {
            pubIDs = new Long[1];
            pubIDs[0] = pubID;
        }
        else
            pubIDs = new Long[0];

        return this.getAllProcesses(pubIDs, assetType);
    }
    /**
     *  Returns the initial step ID for the specified process.
     * @icsdoc
     */
    public String getInitialStepID(String xID) throws AssetException
    {
        return stepsTable.getInitialStepID(xID);
    }

    /**
     * Returns true if initial deadlines are enabled for this process.
     * @icsdoc
     */
    public boolean checkInitialDeadlineAllowed(String xID) throws AssetException
    {
        // only numeric ids go into the query
        long idValue;
        try
        {
            // Parsing to a long first means only a number is concatenated into the SQL text; any
            // non-numeric ID, null included, gives false without querying.
            idValue = Long.parseLong(xID);
        }
        catch (NumberFormatException e)
        {
            return false;
        }

        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + idValue);

        // An unknown ID gives false.
        if (!x.hasData())
            return false;

        try
        {
            // True only when the stored value is "A"; "N", NULL, empty, "V" and any other value
            // all give false.
            return (stringToDeadlineType(x.getValue(deadlineTypeField)) == IWorkflowProcess.DEADLINE_ASK);
        }
        catch (NoSuchFieldException e)
        {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
    }

    /**
     *  Returns a workflow process for the specified ID, null if no
     *  workflow process is found with that ID.
     *
     * @icsdoc
     */
    public IWorkflowProcess getProcessID(String xID) throws AssetException
    {
        // SELECT * FROM Workflow WHERE id=?
        String query = "select * from " + getTableName() + " where " + idField + "=?";
        // Unlike most queries here, this lookup binds the ID as a parameter on a prepared
        // statement rather than concatenating it.
        PreparedStmt stmt = new PreparedStmt(query, Collections.singletonList(getTableName()));
        stmt.setElement(0, getTableName(), idField);
        StatementParam param = stmt.newParam();
        // A non-numeric xID makes Long.parseLong throw NumberFormatException, which is not caught
        // here, instead of returning null.
        param.setLong(0, Long.parseLong(xID));
        IList results = getICS().SQL(stmt, param, true);

        if (!results.hasData())
            return null;

        results.moveToRow(3, 1);

        // Soft-deleted rows are still found by ID and come back as objects with STATUS_DELETED.
        return buildWorkflowProcess(results);
    }

    /**
     *  Returns a workflow process for the specified name, null if no
     *  process is found for that name.
     *
     * @icsdoc
     */
    public IWorkflowProcess getProcessName(String processName) throws AssetException
    {
        // Deleted processes have their name replaced by their id, so looking up a deleted
        // process's old name finds nothing.
        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + nameField + "=" + quoteSQLString(processName));
        if (!x.hasData())
            return null;

        x.moveToRow(3,1);

        return buildWorkflowProcess(x);
    }

    /**
     *  Internal method that builds a workflow process object for a row extracted
     *  from the workflow process table.
     *
     */
    private IWorkflowProcess buildWorkflowProcess(IList x) throws AssetException
    {
        WorkflowProcess wp;
        wp = new WorkflowProcess();

        try
        {
            // id, uid and name are read for every row, so even a deleted process can be
            // identified.
            String id = x.getValue(idField);
            wp.setID(id);
            wp.setUid(x.getValue(uidField));
            wp.setProcessName(x.getValue(nameField));
            String dead = x.getValue(deadlineTypeField);

            // A void row stops here: description, dependent lists and deadline type are left
            // unset, and no sub-table queries are run.
            if (dead != null && dead.equals(VOID_VALUE))
            {
                // void process
                wp.setStatus(IWorkflowProcess.STATUS_DELETED);
            }
            else
            {
                String desc = x.getValue(descriptionField);
                // An empty description is treated as absent and not set on the object.
                if (desc != null && desc.length() > 0)
                    wp.setProcessDescription(desc);

                // Each dependent list is loaded with its own query by process id, so building one
                // live process costs eight sub-table reads besides the main row.
                IRoleList roles = rolesTable.getRoles(id);
                wp.setRoles(roles);

                IRoleList adminRoles = adminRolesTable.getRoles(id);
                wp.setAdminRoles(adminRoles);

                ISiteList sites = sitesTable.getSites(id);
                wp.setSites(sites);

                ITypeList assetTypes = typesTable.getTypes(id);
                wp.setTypes(assetTypes);

                IWorkflowStep steps[] = stepsTable.getSteps(id);
                wp.setSteps(steps);

                wp.setDelegateActions(delegateActionsTable.getActions(id));
                wp.setActions(actionTable.getActions(id));
                wp.setFunctionPrivs(privTable.getPrivs(id));

                // An unknown stored code becomes -1, which is then kept as the deadline type.
                wp.setDeadlineType(stringToDeadlineType(dead));
            }
        }
        catch (NoSuchFieldException e)
        {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }

        return wp;
    }

    /**
     *  Converts a SQL deadline type into its manifest constants.
     *
     */
    private static int stringToDeadlineType(String x)
    {
        // NULL or empty maps to DEADLINE_NONE, the same as "N"; anything other than "N" or "A"
        // returns -1, and "V" is handled by callers before this is reached.
        if (x == null || x.length() == 0)
        {
            return IWorkflowProcess.DEADLINE_NONE;
        }

        if (x.equals("N"))
            return IWorkflowProcess.DEADLINE_NONE;
        else if (x.equals("A"))
            return IWorkflowProcess.DEADLINE_ASK;
        else
            return -1;
    }

    /**
     *  Internal method that converts a deadline type to a string.
     *
     */
    private static String deadlineTypeToString(int type)
    {
        // Inverse of stringToDeadlineType for its two known types; any other type returns null,
        // and setProcess stores that null in the deadline column.
        switch (type)
        {
        case IWorkflowProcess.DEADLINE_NONE:
            return "N";

        case IWorkflowProcess.DEADLINE_ASK:
            return "A";
        }

        return null;
    }

    /**
     *  Saves a new or modified workflow process into the database.
     *
     * @icsdoc
     */
    public void setProcess(IWorkflowProcess wp) throws AssetException
    {
        // The publication cache is created per save and handed only to the sites table.
        PublicationCache pc = new PublicationCache(getICS());

        FTValList input = new FTValList();
        input.setValString("tablename", getTableName());
        input.setValString(nameField, wp.getProcessName());
        String s = wp.getProcessDescription();
        // A null description is left out of the request rather than sent as a value.
        if (s != null)
            input.setValString(descriptionField, s);

        // set initial deadline allowed
        int x = wp.getDeadlineType();
        input.setValString(deadlineTypeField, deadlineTypeToString(x));

        String defState = wp.getInitialStepID();

        String uid = wp.getUid();
        // A missing or blank uid is replaced by a new UUID and written back to the object, so the
        // caller's process keeps that uid afterwards; the cast means wp must be a WorkflowProcess.
        if (!Utilities.goodString(uid))
        {
             uid = Utilities.generateUUID();
             ((WorkflowProcess)wp).setUid(uid);
        }
        input.setValString(uidField, wp.getUid());
        String idString = wp.getID();
        // A null ID means a new process: the row is added and the generated id, read from the
        // "newid" variable, is written back to the object, so saving the same object again updates
        // instead of adding a second row.
        if (idString == null)
        {
            input.setValString("ftcmd", "addrow");
            callCatalogManager(input);
            idString = getICS().GetVar("newid");
            ((WorkflowProcess)wp).setID(idString);
        }
        else
        {
            // An existing ID updates the row in place through updaterow2, with the description
            // column named in updaterowNullColumns.
            input.setValString("ftcmd", "updaterow2");
            input.setValString("updaterowNullColumns", descriptionField);
            input.setValString(idField, idString);
            callCatalogManager(input);
        }

        // Dependent tables are written only after the main row, since a new process has no
        // idString until addrow returns it; each set call receives the full list for that owner.
        this.rolesTable.setRoles(idString, wp.getRoles());
        this.adminRolesTable.setRoles(idString, wp.getAdminRoles());
        this.sitesTable.setSites(idString, wp.getSites(), pc);
        this.typesTable.setTypes(idString, wp.getTypes());
        this.stepsTable.setSteps(idString, wp.getSteps());
        this.delegateActionsTable.setActions(idString, wp.getDelegateActions());
        this.actionTable.setActions(idString, wp.getActions());
        this.privTable.setPrivs(idString, wp.getFunctionPrivs());
    }

    /**
     *  Deletes the specified process and all its dependent records.
     * @icsdoc
     */
    public void deleteProcess(String xID) throws AssetException
    {
        // Each dependent delete runs even if earlier ones failed; the last exception and the error
        // number read right after it are kept.
        AssetException ae = null;
        int errcode = 0;

        try
        {
            // Privileges and actions are removed first, then roles, sites, types and finally
            // steps.
            privTable.deleteOwner(xID);
        }
        catch (AssetException ex)
        {
            ae = ex;
            errcode = getICS().GetErrno();
        }

        try
        {
            actionTable.deleteOwner(xID);
        }
        catch (AssetException ex)
        {
            ae = ex;
            errcode = getICS().GetErrno();
        }

        try
        {
            delegateActionsTable.deleteOwner(xID);
        }
        catch (AssetException ex)
        {
            ae = ex;
            errcode = getICS().GetErrno();
        }

        try
        {
            adminRolesTable.deleteOwner(xID);
        }
        catch (AssetException ex)
        {
            ae = ex;
            errcode = getICS().GetErrno();
        }

        try
        {
            rolesTable.deleteOwner(xID);
        }
        catch (AssetException ex)
        {
            ae = ex;
            errcode = getICS().GetErrno();
        }

        try
        {
            sitesTable.deleteOwner(xID);
        }
        catch (AssetException ex)
        {
            ae = ex;
            errcode = getICS().GetErrno();
        }

        try
        {
            typesTable.deleteOwner(xID);
        }
        catch (AssetException ex)
        {
            ae = ex;
            errcode = getICS().GetErrno();
        }

        try
        {
            stepsTable.deleteOwner(xID);
        }
        catch (AssetException ex)
        {
            ae = ex;
            errcode = getICS().GetErrno();
        }

        // The main row is kept and only marked deleted: the description is cleared, the deadline
        // type becomes "V", and the name is set to the id, which frees the old name under the
        // unique name index so it can be reused.
        try
        {
            FTValList input = new FTValList();
            input.setValString("ftcmd", "updaterow2");
            input.setValString("updaterowNullColumns", descriptionField);
            input.setValString("tablename", getTableName());
            input.setValString(idField, xID);
            input.setValString(nameField, xID);
            input.setValString(deadlineTypeField, VOID_VALUE);
            callCatalogManager(input);
        }
        catch (AssetException ex)
        {
            ae = ex;
            errcode = getICS().GetErrno();
        }

        if (ae != null)
        {
            // The saved error number is set again before rethrowing, so callers see the code that
            // matches the thrown exception.
            getICS().SetErrno(errcode);
            throw ae;
        }
    }

    /**
     *  Deletes the specified sub-function.
     *
     * @icsdoc
     */
    public void deleteFunction(String functionID) throws AssetException
    {
        // Forwards to the privileges table only; no other sub-table is touched.
        this.privTable.deleteFunction(functionID);
    }

    /**
     *  Deletes the specified condition.
     *
     * @icsdoc
     */
    public void deleteCondition(String cdid) throws AssetException
    {
        // Conditions belong to steps, so the steps table handles removal.
        this.stepsTable.deleteCondition(cdid);
    }

    /**
     *  Deletes the specified action from its (internal) parent step.
     *
     * @icsdoc
     */
    public void deleteStepAction(String action) throws AssetException
    {
        // The steps table finds the action's parent step itself; only the action id is passed.
        this.stepsTable.deleteStepAction(action);
    }

    /**
     *  Deletes the specified manual-notification action.
     *
     * @icsdoc
     */
    public void deleteDelegateAction(String action) throws AssetException
    {
        // Removes one delegate action by its own id, not by owning process.
        this.delegateActionsTable.deleteAction(action);
    }

    /**
     *  Deletes the specified timed-execution action.
     *
     * @icsdoc
     */
    public void deleteAction(String action) throws AssetException
    {
        // Removes one timed action from the timed-action table by its id.
        this.actionTable.deleteAction(action);
    }

    /**
     *  Deletes a state from the steps and privileges.
     *
     * @icsdoc
     */
    public void deleteState(String stateID) throws AssetException
    {
        // A state can be referenced by both steps and privileges, so both tables are cleared,
        // steps first; a failure in the steps call stops the privileges call.
        this.stepsTable.deleteState(stateID);
        this.privTable.deleteState(stateID);
    }

    /**
     *  Deletes the specified deadlock action.
     *
     * @icsdoc
     */
    public void deleteDeadlockAction(String action) throws AssetException
    {
        // Deadlock actions belong to steps, so the steps table handles removal.
        this.stepsTable.deleteDeadlockAction(action);
    }

    /**
     *  Returns the list of timed (non-manual) actions registered to
     *  the specified Process.
     *
     * @icsdoc
     */
    public IWorkflowTimedActionList getTimedActions(String processID) throws AssetException
    {
        // Same lookup that buildWorkflowProcess uses for setActions, without loading the rest of
        // the process.
        return this.actionTable.getActions(processID);
    }

    /**
     *  Loads the specified step.
     *
     * @icsdoc
     */
    public IWorkflowStep loadStep(String stepID) throws AssetException
    {
        // Loads a single step by its own id, independent of any process.
        return this.stepsTable.getStepID(stepID);
    }

    /**
     *  Returns all the steps from the specified workflow process that
     *  are associated to the specified state.
     *
     * @icsdoc
     */
    public IWorkflowStep[] getProcessStateSteps(String processId, String stateId) throws AssetException
    {
        // Filtering by both process and state is done by the steps table.
        return this.stepsTable.getProcessStateSteps(processId, stateId);
    }

    /**
     *  Returns the administrative roles of a process.
     *
     * @icsdoc
     */
    public IRoleList getAdminRoles(String processID) throws AssetException
    {
        // Reads admin roles directly, without building the process or checking its void status.
        return this.adminRolesTable.getRoles(processID);
    }

    /**
     *  Returns the functional (subfunction) privileges of a workflow process.
     * @icsdoc
     */
    public IWorkflowPrivs getPrivs(String processID) throws AssetException
    {
        // Returns the same privilege set that buildWorkflowProcess attaches with setFunctionPrivs.
        return this.privTable.getPrivs(processID);
    }

    /**
     *  Tests whether the specified process applies to the specified
     *  asset type.
     * @icsdoc
     */
    public boolean checkApplicability(String processID, String applicabilityString) throws AssetException
    {
        // Checks only the process's type rows; a void process has none left after deleteProcess.
        ITypeList assetTypes = this.typesTable.getTypes(processID);
        // Matching is decided by the type list's hasType.
        return assetTypes.hasType(applicabilityString);
    }

    /**
     *  <f>getStatesForProcessQuery</f> returns a query for the states of the
     *  specified workflow process.
     *
     */
    public String getStatesForProcessQuery(String processID)
    {
        // Returns SQL text for the caller to run; no query is executed here.
        return this.stepsTable.getStatesForProcessQuery(processID);
    }

    /**
     *  <f>getStatesForProcessTables</f> returns the list of
     *  tables that <f>getStatesForProcessQuery</f> accesses.
     *
     */
    public String getStatesForProcessTables()
    {
        // Returns the tables that query reads, which callers can pair with
        // getStatesForProcessQuery when running it.
        return this.stepsTable.getStatesForProcessTables();
    }
}

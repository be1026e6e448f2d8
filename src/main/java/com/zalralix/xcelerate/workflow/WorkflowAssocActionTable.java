package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowActionList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This is a descendent of BaseTable, used to implement the
 * relationship table between actions and their owners.  In the database,
 * this table has three columns:
 * <UL>
 * <LI><strong>ownerid</strong>:  <code>BIGINT</code>
 * <LI><strong>actionid</strong>: <code>BIGINT</code>
 * <LI><strong>ordinal</strong>:  integer
 * </UL>
 *
 * The <strong>ordinal</strong> field specifies the order of the actions
 * associated with an owner; the actions of an owner are retrieved in
 * ascending ordinal order.
 */
public class WorkflowAssocActionTable extends BaseTable
{
    /**
     * Name of the id column in the table
     */
    private static final String idField =         "id";

    /**
     * Name of the ownerid column in the table
     */
    private static final String ownerIDField =    "ownerid";

    /**
     * Name of the actionid column in the table
     */
    private static final String actionIDField =    "actionid";

    /**
     * Name of the ordinal column in the table
     */
    private static final String ordinalField =     "ordinal";

    /**
     * Type of the id columns in the table
     */
    private static final String idType =            "BIGINT";

    /**
     * Invokes the superclass's constructor.
     *
     * @param ics        ICS used to perform various operations
     *                   necessary to retrieve and put data into the database
     * @param tableName  name of the table that will be used for this manager
     *                   object
     */
    public WorkflowAssocActionTable(ICS ics, String tableName)
    {
        super(ics, tableName);
    }

    /**
     * This method installs the table for storing action data.
     *
     * @param aclList  name of the ACL (group) under which the table is to be
     *                 created
     *
     * @exception AssetException  if there is an error in the creation of the
     *                            table or its indexes
     */
    public void install(String aclList)
            throws AssetException
    {
        FTValList args = new FTValList();

        // The nullable-column suffix and the integer type are read from properties, so this DDL
        // does not spell them out.
        String nstr =  XcelProperties.getRequiredProperty(getICS(),"cc.null");
        XcelProperties.getRequiredProperty(getICS(),"cc.primary");
        String intType = XcelProperties.getRequiredProperty(getICS(),"cc.integer");

        String withA = " " + nstr;
        String withoutB = " NOT NULL";

        args.setValString("ftcmd",        "createtable");
        args.setValString("aclList",      aclList);
        args.setValString("systable",     "obj");
        args.setValString("tablename",    getTableName());
        args.setValString("uploadDir",    "/");
        args.setValString("colname0",     ownerIDField);
        // ownerid and actionid are NOT NULL. Only ordinal may be null.
        args.setValString("colvalue0",    idType+withoutB);
        args.setValString("colname1",     actionIDField);
        args.setValString("colvalue1",    idType+withoutB);
        args.setValString("colname2",     ordinalField);
        args.setValString("colvalue2",    intType+withA);
        // The table is created first, because the indexes that follow need it to exist.
        callCatalogManager(args);
        
        // create indexes
        executeSQL( "CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" +
                 ownerIDField + "," + actionIDField +")");
        // This adds a second index on ownerid alone. Each index name is "I" plus a value from
        // genID rather than a fixed name.
        executeSQL( "CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" +
                 ownerIDField + ")");
        
    }

    /**
     * This method uninstalls the table for storing action data.
     *
     * @exception AssetException  if there is an error in the uninstallation
     *                            of the table
     */
    public void deinstall()
            throws AssetException
    {
        FTValList args = new FTValList();

        // This drops the whole table, together with every owner's action list.
        args.setValString("ftcmd",            "deletetable");
        args.setValString("tablename",        getTableName());
        callCatalogManager(args);
    }

    /**
     * Returns the field name for the action ID
     *
     * @return the field name used for the action ID
     */
    public static String getActionColumn()
    {
        return actionIDField;
    }

    /**
     * Returns the field name for the owner ID
     *
     * @return the field name used for the owner ID
     */
    public static String getOwnerColumn()
    {
        return ownerIDField;
    }

    /**
     * Retrieves the action IDs from the database for a given owner, and
     * places them in their ordinal order in a
     * <code>WorkflowActionList</code>.
     *
     * @param ownerID ID of the owner object for whom to return actions
     *
     * @return an <code>IWorkflowActionList</code> with the defined actions
     *
     * @exception AssetException  if there is an error in the retrieval
     */
    public IWorkflowActionList getActions(String ownerID)
            throws AssetException
    {
        WorkflowActionList wsl = new WorkflowActionList();
        // Get order-sorted actions
        PreparedStmt stmt = new PreparedStmt("SELECT * FROM " + getTableName() +
                    " WHERE " + ownerIDField + "=?" +
                    " ORDER BY " + ordinalField + " ASC",
                Collections.singletonList(getTableName()));
        // The owner ID is bound as parameter 0 of type VARCHAR rather than written into the SQL
        // text.
        StatementParam sparam = stmt.newParam();
        stmt.setElement(0, Types.VARCHAR);
        sparam.setString(0, ownerID);
        IList x = querySQL(stmt, sparam, true);
        try
        {
            // IList rows are numbered from 1, hence i+1, and the loop ends when moveToRow finds no
            // further row. Rows follow the ORDER BY, so actions are added in ascending ordinal
            // order.
            for (int i=0; x.moveToRow(3, i+1); i++)
            {
                wsl.addAction(x.getValue(actionIDField));
            }
        } catch (NoSuchFieldException e) {
            // Column not found
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }

        return wsl;
    }
    
    /**
     * Returns the actions attached to the selected owners, composed into
     * WorkflowActionLists.
     *
     * @param ownerIDs  Array of IDs whose actions are to be returned, or null
     *                  for all owners
     * 
     * @return a <code>Map</code> with owner IDs as keys, pointing to
     *         <code>IWorkflowActionList</code> objects with the matching actions attached.
     */
    public Map getActionsMultiple(String[] ownerIDs)
            throws AssetException
    {
        // A null array means every owner. An empty array returns an empty map without querying,
        // since "IN()" with no values is not valid SQL.
        Map m = new HashMap();

        // if they supplied an empty array, abort
        if (ownerIDs != null && ownerIDs.length == 0) return m;
        
        StringBuffer sql = new StringBuffer("SELECT * ");
        sql.append(" FROM ").append(getTableName());
        if (ownerIDs != null)
        {
            // One placeholder is written per owner, so three owners give "ownerid IN(?,?,?)".
            sql.append(" WHERE ").append(ownerIDField).append(" IN(");
            for (int i=0; i<ownerIDs.length; i++)
            {
                if (i > 0) sql.append(",");
                sql.append("?");
            }
            sql.append(")");
        }
        // Rows are sorted by owner and then ordinal, so each owner's
        // actions are appended below in ordinal order.
        sql.append(" ORDER BY ownerid, ordinal ASC");
        
        PreparedStmt stmt = new PreparedStmt(sql.toString(),
                Collections.singletonList(getTableName()));
    
        StatementParam sparam = stmt.newParam();
        if (ownerIDs != null)
        {
            for (int i=0; i<ownerIDs.length; i++) 
            {
                // Placeholder i is bound to ownerIDs[i], in the same order the "?" marks were
                // written.
                stmt.setElement(i, Types.VARCHAR);
                sparam.setString(i, ownerIDs[i]);
            }
        }
        IList x = querySQL(stmt, sparam, true);

        // Group the rows by owner
        if (x.hasData())
        {
            try
            {
                // Rows are grouped by the ownerid value as returned. Owners with no rows get no
                // map entry, so callers must allow for a missing key.
                for (int i=0; x.moveToRow(3,i+1); i++)
                {
                    String id = x.getValue(ownerIDField);
                    WorkflowActionList wal = (WorkflowActionList)m.get(id);
                    if (wal == null)
                    {
                        wal = new WorkflowActionList();
                        m.put(id, wal);
                    }
                    
                    wal.addAction(x.getValue(actionIDField));
                }
            } catch (NoSuchFieldException e) {
                // Column not found
                getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage());
            }
        }

        return m;
    }

    /**
     * Deletes references to the specified owner ID.
     *
     * @param ownerID ID of the owner deleted
     *
     * @exception AssetException  if there is an error in the deletion
     */
    public void deleteOwner(String ownerID)
            throws AssetException
    {
        // The ID is reduced to a plain number before it goes into the SQL text. A non-numeric ID
        // throws AssetException and nothing is deleted.
        executeSQL("DELETE FROM " + getTableName() +
                    " WHERE " + ownerIDField + "=" + toIDValue(ownerID));
    }

    /**
     * Converts an ID to the numeric form stored in the <code>BIGINT</code>
     * id columns.
     *
     * @param id  String form of the ID
     *
     * @return the numeric value of the ID as a String
     *
     * @exception AssetException  if the ID is not a valid number
     */
    private static String toIDValue(String id)
            throws AssetException
    {
        try
        {
            // A null or non-numeric ID raises NumberFormatException, which is rethrown as
            // AssetException. Surrounding spaces and leading zeros are dropped, so " 0042 "
            // becomes "42".
            return Long.toString(Long.parseLong(id == null ? null : id.trim()));
        } catch (NumberFormatException e) {
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Sets actions for a specific owner into the database.
     *
     * @param ownerID   ID for the owner whose actions are being defined
     * @param sitelist  <code>IWorkflowActionList</code> containing the actions
     *                  associated with the owner
     *
     * @exception AssetException  if there is an error setting the actions
     *                            into the database
     */
    public void setActions(String ownerID, IWorkflowActionList sitelist)
            throws AssetException
    {
        // First remove the existing references
        deleteOwner(ownerID);

        // Now write the values into the table
        FTValList args = new FTValList();
        args.setValString("ftcmd",  "addrows");
        args.setValString("tablename",  getTableName());

        // process all of the items in the list, one numbered row each
        int i = 0;
        // The existing rows were deleted first, so the new list replaces the old one rather than
        // merging with it. An empty list leaves the owner with no actions.
        String roles[] = sitelist.getAllActions();
        for (; i < roles.length; i++)
        {
            // Each row's fields carry its index as a suffix, and the ordinal is that index.
            // Actions {"7","9"} give actionid0="7", ordinal0="0" and actionid1="9", ordinal1="1".
            args.setValString(ownerIDField + Integer.toString(i), ownerID);
            args.setValString(actionIDField + Integer.toString(i), roles[i]);
            args.setValString(ordinalField + Integer.toString(i),Integer.toString(i));
        }

        // if there were rows to write, write them in one batch
        if (i > 0)
        {
            // addrows is skipped for an empty list, since there are no numbered fields to write;
            // the earlier delete still stands.
            callCatalogManager(args);
        }
    }

    /**
     * Deletes references to the specified action ID.
     *
     * @param actionID ID of the action deleted
     *
     * @exception AssetException  if there is an error in the deletion
     */
    public void deleteAction(String actionID)
            throws AssetException
    {
        // This removes the action from every owner's list, and the ID must parse as a number. The
        // remaining ordinals keep their gaps, which the ascending sort tolerates.
        executeSQL("DELETE FROM " + getTableName() +
                    " WHERE " + actionIDField + "=" + toIDValue(actionID));
    }

}

/*
 * Stores a list of timed actions for each owner id, as rows of owner id, action id and time
 * offset, in one table created through the catalog manager. install builds the three-column table
 * and an index over those columns, and deinstall drops the table. getActions reads an owner's rows
 * back into a list. setActions replaces them wholesale, deleting first and then adding one row per
 * action, while deleteOwner and deleteAction remove rows by either key. Every id placed into SQL
 * text passes through toIdLiteral, so a non-numeric id fails with AssetException before any
 * statement runs.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedAction;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

public class WorkflowTimedActionTable extends BaseTable 
{
// |===========================================================================
// | Class Members
// |===========================================================================
  private static final String idField = "id";
  private static final String ownerIDField   = "stateid";
  private static final String actionIDField  = "actionid";
  private static final String timeField      = "timeoffset";

  private static final String idType     = "BIGINT";
  private static final String timeType   = "BIGINT";

// |===========================================================================
// | Constructors/Destructors
// |===========================================================================
  public WorkflowTimedActionTable(ICS ics,String tableName)
  {
    super(ics,tableName);
} // --------------------------------- end of constructor --------------------

// |===========================================================================
// | Instance Methods
// |===========================================================================
  public void install(String aclList) throws AssetException
  {
    FTValList args = new FTValList();
    String allowNullDescriptor = " " + XcelProperties.getRequiredProperty(getICS(), "cc.null");
    // the value is not used, the property only has to be present
    XcelProperties.getRequiredProperty(getICS(), "cc.primary");
    String notnullDescriptor   = " NOT NULL";

    args.setValString("ftcmd","createtable");
    args.setValString("aclList",aclList);
    args.setValString("systable","obj");
    args.setValString("tablename",getTableName());
    args.setValString("uploadDir","/");

    // Columns go to createtable as numbered colname/colvalue pairs, and all three are declared
    // BIGINT NOT NULL.
    args.setValString("colname0",ownerIDField);
    args.setValString("colvalue0",idType + notnullDescriptor);
    args.setValString("colname1",actionIDField);
    args.setValString("colvalue1",idType + notnullDescriptor);
    args.setValString("colname2",timeField);
    args.setValString("colvalue2",timeType + notnullDescriptor);

    callCatalogManager(args);

    executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName()
      + " (" + ownerIDField + "," + actionIDField + "," + timeField + ")");
} // --------------------------------- end of instance method ----------------

 /**************************************************************************************************/
  public void deinstall() throws AssetException
  {
    FTValList args = new FTValList();

    args.setValString("ftcmd","deletetable");
    args.setValString("tablename",getTableName());

    callCatalogManager(args);
} // --------------------------------- end of instance method ----------------

 /**************************************************************************************************/
  public static String getActionColumn()
  {
    // Returns the same action id column name this class uses in its own SQL.
    return actionIDField;
} // --------------------------------- end of static method ------------------

 /**************************************************************************************************/
  public static String getOwnerColumn()
  {
    // Returns the same owner id column name this class uses in its own SQL.
    return ownerIDField;
} // --------------------------------- end of static method ------------------

 /**************************************************************************************************/
  public IWorkflowTimedActionList getActions(String ownerID) throws AssetException
  {
    WorkflowTimedActionList wsl = new WorkflowTimedActionList();

    // Only action id and offset are selected, since the owner id is already known from the
    // argument; the SELECT has no ORDER BY, so rows come back in no declared order.
    IList x = querySQL("SELECT " + actionIDField + "," + timeField + " FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toIdLiteral(ownerID));
    try {
      // Each pass moves to the next row and stops when moveToRow returns false, so an owner with
      // no rows yields an empty list rather than null.
      for (int i=0; x.moveToRow(3,i+1); i++) {
        WorkflowTimedAction wta = new com.zalralix.xcelerate.workflow.WorkflowTimedAction();
        wta.setAssignmentAction(x.getValue(actionIDField));
        wta.setRelativeTime(new Long(x.getValue(timeField)));
        wsl.addTimedAction(wta);
        }
      return wsl;
      }
    catch (NoSuchFieldException e) {
      getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
      throw new AssetException(e.getMessage());
      }
} // --------------------------------- end of instance method ----------------

 /**************************************************************************************************/
  public void deleteOwner(String ownerID) throws AssetException
  {
    executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerIDField + "=" + toIdLiteral(ownerID));
} // --------------------------------- end of instance method ----------------

 /**************************************************************************************************/
  public void setActions(String ownerID,IWorkflowTimedActionList sitelist) throws AssetException
  {
    // Deleting the owner's rows first makes this a replace: actions not in sitelist disappear, and
    // calling it twice with the same list leaves only one copy.
    deleteOwner(ownerID);
    FTValList args = new FTValList();
    int i;
    args.setValString("ftcmd","addrows");
    args.setValString("tablename",getTableName());
    IWorkflowTimedAction[] roles = sitelist.getAllTimedActions();
    // addrows takes each row as column names suffixed with its index, so two actions give
    // stateid0, actionid0, timeoffset0 and then stateid1, actionid1, timeoffset1.
    for (i=0; i < roles.length; i++) {
      args.setValString(ownerIDField + i,ownerID);
      args.setValString(actionIDField + i,roles[i].getAssignmentAction());
      args.setValString(timeField + i,Long.toString(roles[i].getRelativeTime()));
      }
    // With an empty list no addrows call is made, so the method only clears the owner's existing
    // rows.
    if (i > 0) callCatalogManager(args);
} // --------------------------------- end of instance method ----------------

 /**************************************************************************************************/
  public void deleteAction(String actionID) throws AssetException
  {
    // Matches on action id alone, so the action is removed from every owner that lists it.
    executeSQL("DELETE FROM " + getTableName() + " WHERE " + actionIDField + "=" + toIdLiteral(actionID));
} // --------------------------------- end of instance method ----------------

 /**************************************************************************************************/
  private static String toIdLiteral(String id) throws AssetException
  {
    try {
      // Trims, parses and reprints the id, so " 0042 " becomes 42; null or any non-numeric text
      // makes parseLong throw NumberFormatException, which is rethrown as AssetException.
      return Long.toString(Long.parseLong(id == null ? null : id.trim()));
      }
    catch (NumberFormatException e) {
      throw new AssetException(e.getMessage());
      }
} // --------------------------------- end of static method ------------------

} // --------------------------------- end of class --------------------------

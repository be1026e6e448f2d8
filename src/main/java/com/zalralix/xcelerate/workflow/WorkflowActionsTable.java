package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedAction;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Arrays;

/**
    The WorkflowActionsTable maps timed workflow actions to an assignment, storing
    the assignment ID, action ID and relative time of each action.
 **/
public class WorkflowActionsTable extends BaseTable {

// Column names
private static final String idField = "id";
/**
 * These column names are exposed through the static getters below, so code outside this class can
 * build queries against the table.
 */
private static final String ownerIDField = "assignmentid";
private static final String actionIDField = "actionid";
private static final String timeField = "timefield";

/**
 * Both IDs and the relative time are stored as BIGINT. Each value set in addActions must therefore
 * be a decimal integer string.
 */
private static final String idType = "BIGINT";
private static final String timeType = "BIGINT";

public static String getIDColumn() {
    return idField;
}
public static String getOwnerColumn() {
    return ownerIDField;
}
public static String getActionColumn() {
    return actionIDField;
}
public static String getTimeColumn() {
    return timeField;
}

/**
	Create the workflow assignment action table handler.

	@param ics			ICS object for call context
	@param tableName	Name of the table where actions are stored
 **/
public WorkflowActionsTable(ICS ics,String tableName) {
	super(ics,tableName);
	}

/**
	Install the assignment action table.

	@param aclList		If the table is created, it will be added to this ACL list
						which must already exist. It's created if necessary.
 **/
public void install(String aclList) throws AssetException  {

	FTValList args = new FTValList();
	String nullvalue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
	XcelProperties.getRequiredProperty(getICS(), "cc.primary");
	String suffix = " "+nullvalue;
	String notnull = " NOT NULL";

	args.setValString("ftcmd", "createtable");
	args.setValString("aclList", aclList);
	args.setValString("systable", "obj");
	args.setValString("tablename", getTableName());
	args.setValString("uploadDir", "/");

	// All columns are integers for the ID values of linked objects

	args.setValString("colname0", ownerIDField);
	args.setValString("colvalue0", idType+notnull);
	args.setValString("colname1", actionIDField);
	args.setValString("colvalue1", idType+notnull);
	args.setValString("colname2", timeField);
	args.setValString("colvalue2", timeType+notnull);

	callCatalogManager(args);
	// The index is not unique, so the same action can be stored more than once for one assignment.
	// isAnyActionsScheduled is the check callers can make before adding.
	executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + ownerIDField + "," + actionIDField + ")");
	}

/**
	Remove the table.
 **/
public void deinstall() throws AssetException {

	FTValList args = new FTValList();
	args.setValString("ftcmd", "deletetable");
	args.setValString("tablename", getTableName());
	callCatalogManager(args);
	}

/**
	Remove all rows with the given action ID.

	@param actionID			Remove all rows attached to the given action ID
	@throws AssetException		Thrown on any internal or system error -- database, etc.
 **/
public void deleteAction(String actionID) throws AssetException {
	// Every row for this action is removed, across all assignments.
	executeSQL("DELETE FROM "+getTableName()+" WHERE "+actionIDField+"="+numericID(actionID));
	}

/**
	Remove all rows with the given owner ID.

	@param ownerID			Rows with the given owner ID will be removed
	@throws AssetException		Thrown on any internal or system error -- database, etc.
 **/
public void deleteAssignment(String ownerID) throws AssetException {
	executeSQL("DELETE FROM "+getTableName()+" WHERE "+ownerIDField+"="+numericID(ownerID));
	}

/**
 * Same parsing as in WorkflowActionTable: " 12 " gives "12". Null gives NULL. Non-numeric input
 * throws AssetException.
 */
private static String numericID(String id) throws AssetException {
	if (id == null)
		return "NULL";
	try {
		return Long.toString(Long.parseLong(id.trim()));
	} catch (NumberFormatException e) {
		throw new AssetException("Invalid ID: "+id);
	}
}

/**
	Adds an action to the list associated with the given owner ID.

	@param ownerID			Parent owner ID
	@param alist			A list of timed action to add to the owner ID
	@throws AssetException		Thrown on any internal or system error -- database, etc.
 **/
public void addActions(String ownerID, IWorkflowTimedActionList alist) throws AssetException {
	IWorkflowTimedAction[] actions = alist.getAllTimedActions();
	// An empty list returns before any addrows call is built.
	if (actions.length == 0)	return; 

	FTValList args = new FTValList();
	args.setValString("ftcmd", "addrows");
	args.setValString("tablename", getTableName());

	int i;
	// Each row's values carry its index as a suffix. With two actions the keys are assignmentid0,
	// actionid0, timefield0, assignmentid1, and so on. The owner ID is repeated in every row, and
	// a relative time of 3600 is written as "3600".
	for ( i=0; i<actions.length; ++i) {
		args.setValString(ownerIDField+i, ownerID);
		args.setValString(actionIDField+i, actions[i].getAssignmentAction());
		args.setValString(timeField+i, new Long(actions[i].getRelativeTime()).toString());
		}
	if (i>0)
		callCatalogManager(args);
	}

// Checks whether the first timed action in the list is already stored for the assignment
public boolean isAnyActionsScheduled(String assignmentID, IWorkflowTimedActionList alist)
		throws AssetException
{
	// Only actions[0] is checked. An empty list always gives false.
	IWorkflowTimedAction[] actions = alist.getAllTimedActions();
	if (actions.length == 0)
		return false;
	
	String actionId = actions[0].getAssignmentAction();
	ICS ics = getICS();
	StringBuilder stringbuilder = new StringBuilder("select count(*) as count from ");
	stringbuilder.append(getTableName()).append(" where ");
	stringbuilder.append(ownerIDField).append("=? and ");
	stringbuilder.append(actionIDField).append("=?");
	
	// setElement binds column metadata to parameter positions 0 and 1, which follow the order of
	// the ? marks in the SQL.
	PreparedStmt pstmt = new PreparedStmt(stringbuilder.toString(), Arrays.asList(new String[] {
		getTableName()
	}));
	pstmt.setElement(0, getTableName(), ownerIDField);
	pstmt.setElement(1, getTableName(), actionIDField);
	StatementParam param = pstmt.newParam();
	param.setString(0, assignmentID);
	param.setString(1, actionId);

	// A null or empty result gives false, as does a missing count column.
	IList results = ics.SQL(pstmt, param, true);
	if(results != null && results.hasData()) {
		results.moveTo(1);
		try {
			String count =  results.getValue("count");
			if(Long.valueOf(count)>0)
				return true;
			else
				return false;
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			return false;
		}
	}
	return false;	
}
/**
 * Removes one mapping row by its own id, not by owner or action.
 */
public void deleteRow(String rowID) throws AssetException {
	FTValList args = new FTValList();
	args.setValString("ftcmd", "deleterow");
	args.setValString("tablename", getTableName());
	args.setValString(idField, rowID);
	callCatalogManager(args);
}
}

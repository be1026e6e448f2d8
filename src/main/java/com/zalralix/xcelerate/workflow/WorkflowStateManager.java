package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ComplexObjectTable;
import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collections;

/***********************************************************
 * <code>WorkflowStateManager</code> manages workflow states.<p>
 * 
 * The columns for this table include:<ol>
 * <li>id - the identifier of a workflow state
 * <li>fw_uid - the uid of a workflow state
 * <li>workflowstatuscode - the name of a workflow state
 * <li>description - the description of a workflow state
 * <li>esttime - the estimated time to reach the state
 * </ol>
 *
 * @see WorkflowStateTimedActionManager
 ***********************************************************/

public class WorkflowStateManager extends ComplexObjectTable {

	// The following contain the field names of the workflow state table
	private final static String WORKFLOWSTATETABLE = "WorkflowStatusCode";
	/**
	 * These names are used both as column names in install and as field keys in setState. Changing
	 * one changes the schema and the row writes together.
	 */
	private final static String idField = "id";
	private final static String nameField = "workflowstatuscode";
	private final static String descriptionField = "description";
	private final static String timeField = "esttime";
	private final static String uidField = "fw_uid";

	/**
	 * Holds the timed actions of each state in their own table. install, deinstall, deleteState
	 * and setState keep it in step with this table.
	 */
	private WorkflowStateTimedActionManager actionTable;


	/***********************************************************
	 * Create a <code>WorkflowStateManager</code> using this context.
	 * 
	 * @param ics The current context
	 ***********************************************************/
	public WorkflowStateManager(ICS ics) {
		// The table name passed here is the one every query, install and delete in this class uses
		// through getTableName().
		super(ics, WORKFLOWSTATETABLE);
		actionTable = new WorkflowStateTimedActionManager(ics);
	}


	/***********************************************************
	 * install
	 * @param aclList the acls that the new table has
	 ***********************************************************/
	public void install(String aclList) throws AssetException {

		FTValList list = new FTValList();
		String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		XcelProperties.getRequiredProperty(getICS(), "cc.primary");
		// The leading space lets the nullability suffix be appended straight after a column type.
		String nullString = " "+nullValue;
		String notNullString = " NOT NULL";

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
  		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");

		String idType = "BIGINT";
		String nameType = varcharValue+"(64)";
		String descriptionType = varcharValue+"(255)";
		String uidType = varcharValue+"(255)";
		String timeType = "BIGINT";

		// field names
		list.setValString("colname0", nameField);
		// Name and estimated time are NOT NULL, while description and uid may be null.
		// buildWorkflowState parses esttime as a number and depends on it being present.
		list.setValString("colvalue0", nameType+notNullString);
		list.setValString("colname1", descriptionField);
		list.setValString("colvalue1", descriptionType+nullString);
		list.setValString("colname2", timeField);
		list.setValString("colvalue2", timeType+notNullString);
		list.setValString("colname3", uidField);
		list.setValString("colvalue3", uidType+nullString);

		callCatalogManager(list);

		// The unique index allows only one state per name. The index name takes a generated id so
		// that repeated installs do not collide.
		executeSQL("CREATE UNIQUE INDEX I"+getICS().genID(true)+" ON "+getTableName()+" ("+ nameField+ ")");

		// The action table is installed only after the state table and its index succeed.
		actionTable.install(aclList);
	}


	/***********************************************************
	 * deinstall
	 ***********************************************************/
	public void deinstall() 
		throws AssetException {

		// A failure in the action table is kept rather than thrown, so the state table is still
		// deleted. It is rethrown afterwards. If deleting the state table itself throws, that
		// exception propagates instead.
		AssetException ae = null;
		try {
			actionTable.deinstall();
		} catch (AssetException e) { ae = e; }
		
		FTValList list = new FTValList();

		list.setValString("ftcmd", "deletetable");
  		list.setValString("tablename", getTableName());
		
		callCatalogManager(list);

		if(ae != null) {
			throw ae;
		}
	}


	/***********************************************************
	 * This serializes the instance.
	 ***********************************************************/
	@Override
	protected void serializeInstance(String instanceId, ObjectOutput objOut)
		throws AssetException {

		// getStateID returns null for an unknown id, so a null object can be written here.
		IWorkflowState item = getStateID(instanceId);
		try {
			objOut.writeObject(item);
		} catch (Exception e) {
			getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
			e.printStackTrace();
			throw new AssetException(e.getMessage());
		}
	}


	/***********************************************************
	 * This deserializes the instance.
	 ***********************************************************/
	@Override
	protected void deserializeInstance(ObjectInput objInput)
		throws AssetException {

		try {
			// An AssetException from setState is rethrown unchanged. Any other failure, including
			// a failed cast, is wrapped and sets errno -12011.
			IWorkflowState x = (IWorkflowState)objInput.readObject();
			setState(x);
		} catch (AssetException e) {
			throw e;
		} catch (Exception e) {
			getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
			e.printStackTrace();
			throw new AssetException(e.getMessage());
		}
	}


	/***********************************************************
	 * This returns the XML name of this object.
	 ***********************************************************/
	@Override
	protected String getRemoteElementName()
		throws AssetException {
		return "WorkflowStateRemoteElement";
	}


	/***********************************************************
	 * getAllStates
	 * @returns An array of the <code>IWorkflowState</code>s in the 
	 * manager
	 ***********************************************************/
	public IWorkflowState[] getAllStates() throws AssetException {

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append(getTableName());
		// Sorting on lower(description) makes the order case-insensitive.
		sql.append(" ORDER BY lower(");
		sql.append(descriptionField).append(") ASC"); 

		PreparedStmt stmt = new PreparedStmt(sql.toString(), Collections.singletonList(getTableName()));
		IList myResults = getICS().SQL(stmt, null, true);
		// Rows are 1-based. The loop stops when moveToRow returns false, so at most numRows()
		// slots are filled.
		IWorkflowState[] rval = new IWorkflowState[myResults.numRows()];
		for(int i = 0; myResults.moveToRow(3, i + 1); ++i) {
			rval[i] = buildWorkflowState(myResults);
		}
		return rval;
	}

	/***********************************************************
	 * getAllStatesForProcess
	 * @returns An array of the <code>IWorkflowState</code>s whose
	 * identifiers are selected by the subquery
	 ***********************************************************/
	public IWorkflowState[] getAllStatesForProcess(String subquery, String tables) throws AssetException {

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append(getTableName());
		sql.append(" WHERE ").append(idField); 
		// The subquery and tables are inserted as given. The subquery must be valid SQL returning
		// state ids, and tables must name what it reads.
		sql.append(" IN (").append(subquery).append(")"); 
		sql.append(" ORDER BY lower(");
		sql.append(descriptionField).append(") ASC");

		IList myResults = querySQL(sql.toString(), tables);
		IWorkflowState[] rval = new IWorkflowState[myResults.numRows()];
		for(int i = 0; myResults.moveToRow(3, i + 1); ++i) {
			rval[i] = buildWorkflowState(myResults);
		}
		return rval;
	}


	/***********************************************************
	 * getStateName
	 * @param <code>stateName</code> the name of this state
	 * @returns an <code>IWorkflowState</code> or
	 * <code>null</code> if no such state exists
	 ***********************************************************/
	public IWorkflowState getStateName(String stateName) throws AssetException {

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append(getTableName());
		sql.append(" WHERE ").append(nameField).append(" = ?");

		PreparedStmt stmt = new PreparedStmt(sql.toString(), Collections.singletonList(getTableName()));
		stmt.setElement(0, getTableName(), nameField);
		StatementParam param = stmt.newParam();
		param.setString(0, stateName);

		// The name is quoted into the SQL text. Because names are unique, at most one row matches
		// and only the first is read.
		IList x = querySQL("SELECT * FROM " + getTableName() + 
				" WHERE " + nameField + "=" + quoteSQLString(stateName));
		if(!x.hasData()) return null;
		x.moveToRow(3, 1);
		return buildWorkflowState(x);
	}


	/***********************************************************
	 * getStateID
	 * @param <code>stateID</code> the identifier of the state
	 * to construct
	 * @returns an <code>IWorkflowState</code> or
	 * <code>null</code> if no such state exists
	 ***********************************************************/
	public IWorkflowState getStateID(String stateID) throws AssetException {

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT * FROM ");
		sql.append(getTableName());
		sql.append(" WHERE ").append(idField).append(" = ?");

		PreparedStmt stmt = new PreparedStmt(sql.toString(), Collections.singletonList(getTableName()));
		stmt.setElement(0, getTableName(), idField);
		StatementParam param = stmt.newParam();
		// A null or non-numeric id throws NumberFormatException here, not AssetException.
		param.setLong(0, Long.parseLong(stateID));

		IList x = getICS().SQL(stmt, param, true);
		// An unknown id yields null rather than an exception.
		if(!x.hasData()) return null;
		x.moveToRow(3, 1);
		return buildWorkflowState(x);
	}


	/***********************************************************
	 * buildWorkflowState
	 ***********************************************************/
	private IWorkflowState buildWorkflowState(IList x)
		throws AssetException {
		
		WorkflowState wp = new WorkflowState();
		try {
			// This reads whichever row the caller has already moved to. An empty description
			// leaves the state's description unset.
			String id = x.getValue(idField);
			wp.setID(id);
			wp.setStateName(x.getValue(nameField));
			wp.setUid(x.getValue(uidField));
			String descr = x.getValue(descriptionField);
			if((descr != null) && (descr.length() > 0)) {
				wp.setStateDescription(descr);
			}
			// esttime must parse as a long. A non-numeric value throws NumberFormatException.
			wp.setEstimatedStateTime((new Long(x.getValue(timeField))).longValue());

			// Actions are queried once for each state, so the list methods issue one extra query
			// per row.
			wp.setActions(actionTable.getActions(id));

			return wp;
		} catch(NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}


	/***********************************************************
	 * setState
	 * This sets the state. If a state with the given id exists,
	 * it will be overwritten.
	 * @param <code>wp</code> the <code>IWorkflowState</code>
	 * to write to the database
	 ***********************************************************/
	public void setState(IWorkflowState wp)
		throws AssetException {

		FTValList list = new FTValList();

		// The following list data will be common to all cases
		list.setValString("tablename", getTableName());

		// A null description is left out of the list.
		list.setValString(nameField, wp.getStateName());
		String desc = wp.getStateDescription();
		if(desc != null) list.setValString(descriptionField, desc);
		list.setValString(timeField, Long.toString(wp.getEstimatedStateTime()));

		String uid = wp.getUid();
		// A state without a uid gets a fresh UUID. This cast, and the one after addrow, require wp
		// to be a WorkflowState.
		if(!Utilities.goodString(uid)) {
			((WorkflowState)wp).setUid(Utilities.generateUUID());
		}
		list.setValString(uidField, wp.getUid());

		String id = wp.getID();
		if(id == null) {
			// No row exists yet; add a new one
			list.setValString("ftcmd", "addrow");
		
			callCatalogManager(list);
			// addrow reports the id of the new row through the newid variable. The object is given
			// that id, so a later setState updates the row instead of adding one.
			id = getICS().GetVar("newid");
			((WorkflowState) wp).setID(id);
		} else {
			// Update the existing row
			list.setValString("ftcmd", "updaterow2");
			// Description is named here because it may be absent from the list when the state has
			// none.
			list.setValString("updaterowNullColumns", descriptionField);
			list.setValString(idField, id);

			callCatalogManager(list);
		}

		// Actions are written last so that a newly added state already has its id.
		actionTable.setActions(id, wp.getActions());
	}


	/***********************************************************
	 * deleteState
	 * @param <code>stateID</code> the identifier of the state
	 * to delete
	 ***********************************************************/
	public void deleteState(String stateID) 
		throws AssetException {

		// Both deletes are always attempted. If both fail, only the row-delete failure is
		// rethrown, because it overwrites the first.
		AssetException ae = null;
		try {
			actionTable.deleteOwner(stateID);
		} catch (AssetException e) { ae = e; }

		try {
			FTValList list = new FTValList();
		
			list.setValString("ftcmd", "deleterow");
			list.setValString("tablename", getTableName());
			list.setValString(idField, stateID);
		
			callCatalogManager(list);
		} catch(AssetException e) { ae = e; }
		
		if(ae != null) {
			throw ae;
		}
	}


	/***********************************************************
	 * deleteAssignmentAction
	 *
	 * @param <code>actionID</code> the action to delete
	 ***********************************************************/
	public void deleteAssignmentAction(String actionID)
		throws AssetException {
		actionTable.deleteAction(actionID);
	}
}

package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ComplexObjectTable;
import com.zalralix.xcelerate.interfaces.IWorkflowAction;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Base handler for a catalog table of workflow actions. Subclasses supply the concrete action type
 * through makeAction and makeActionArray; rows are always read back through buildAction.
 */
public abstract class WorkflowActionTable extends ComplexObjectTable {

// Column names
protected static final String idField = "id";
protected static final String nameField = "name";
protected static final String descriptionField = "description";
protected static final String elementField = "element";
protected static final String argsField = "arguments";
protected static final String uidField = "fw_uid";

/**
	Create the workflow action table handler.

	@param ics			ICS object for call context
	@param tablename	Name of the table where actions are stored

 **/
public WorkflowActionTable(ICS ics,String tablename) {
	super(ics,tablename);
	}

/**
	Install the assignment action table.

	@param aclList		If the table is created, it will be added to this ACL list
						which must already exist. It's created if necessary.
 **/
public void install(String aclList) throws AssetException  {

	FTValList args = new FTValList();
	String nullvalue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
	String varchar = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
	XcelProperties.getRequiredProperty(getICS(), "cc.primary");
	String suffix = " "+nullvalue;
	String notnull = " NOT NULL";

	args.setValString("ftcmd", "createtable");
	args.setValString("aclList", aclList);
	args.setValString("systable", "obj");
	args.setValString("tablename", getTableName());
	args.setValString("uploadDir", "/");

	// Column definitions

	String idtype = "BIGINT";
	// columnsize is reused for each varchar column: name 64, description 255, element 128,
	// arguments 255, fw_uid 255. If cc.varchar were VARCHAR, the name column would be VARCHAR(64)
	// NOT NULL.
	int columnsize = 64;
	String nametype = varchar+"("+columnsize+")";
	columnsize = 255;
	String descriptiontype = varchar+"("+columnsize+")";
	columnsize = 128;
	String elementtype = varchar+"("+columnsize+")";
	columnsize = 255;
	String argtype = varchar+"("+columnsize+")";
	columnsize = 255;
	String uidtype = varchar+"("+columnsize+")";

	// Make the column definition string and column list

	args.setValString("colname0", nameField);
	args.setValString("colvalue0", nametype+notnull);

	args.setValString("colname1", descriptionField);
	args.setValString("colvalue1", descriptiontype+suffix);

	args.setValString("colname2", elementField);
	args.setValString("colvalue2", elementtype+notnull);

	args.setValString("colname3", argsField);
	args.setValString("colvalue3", argtype+notnull);

	args.setValString("colname4", uidField);
	args.setValString("colvalue4", uidtype+suffix);

	callCatalogManager(args);
	// The index can only be built after createtable has made the table. Because it is unique, at
	// most one row can carry a given name, and getNamedAction's first-row read is exact. The genID
	// suffix gives each install its own index name.
	executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + nameField + ")");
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

// Serial Manager routines

/**
  Write the specified action to the given ObjectOutput stream.
  
  @param actionID		The action ID to be written
  @param objOut		ObjectOutput stream which will have the action serialized to it
  @exception  AssetException	Thrown on any exception
  
 **/
@Override
protected void serializeInstance(String actionID, ObjectOutput objOut) throws AssetException {
	// An unknown ID makes getAction return null, and null is what gets written to the stream.
	IWorkflowAction x = this.getAction(actionID);

	try {
		objOut.writeObject((Object)x);
	} catch (Exception e) {
		// Any write failure sets errno -12011 and is rethrown carrying only the message.
		getICS().SetErrno(XcelErrorCode.MIRROR_FAILED); 
		e.printStackTrace();
		throw new AssetException(e.getMessage());
	}
}

/**
  Read the serialized action and store it in the table.
  
  @param objInput	ObjectInput stream with the saved action
  @exception  AssetException	Thrown on any exception
  
 **/
@Override
protected void deserializeInstance(ObjectInput objInput) throws AssetException {
	IWorkflowAction x;

	try {
		// The object read must implement IWorkflowAction; otherwise the cast fails and is handled
		// below. setAction updates the row with the action's ID, or inserts a new row when the ID
		// is null.
		x = (IWorkflowAction)objInput.readObject();
		setAction(x);
	} catch (AssetException e) {
		throw e;
	} catch (Exception e) {
		getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
		e.printStackTrace();
		throw new AssetException(e.getMessage());
	}
}

/**
	Get all the actions in present in the table. This routine returns an
	array of actions currently installed in the table.

	@param sorttype		Sort order: 0 sorts by name, 1 by description,
						2 by element; any other value sorts by name.

	@throws AssetException		Thrown on any internal or system error -- database, etc.
 **/
protected WorkflowAction[] getAll(int sorttype) throws AssetException {
	String sortcriteria;

	switch (sorttype) {
		case IWorkflowEngine.ACTIONSORT_NAME:
			sortcriteria = nameField;
			break;
		case IWorkflowEngine.ACTIONSORT_DESCRIPTION:
			sortcriteria = descriptionField;
			break;
		case IWorkflowEngine.ACTIONSORT_ELEMENT:
			sortcriteria = elementField;
			break;
		default:
			sortcriteria = nameField;
			break;
		}

	// lower() makes the ordering case-insensitive.
	String sql = "SELECT * FROM "+getTableName()+" ORDER BY lower("+sortcriteria+") ASC";
	IList myResults = querySQL(sql);
    
    WorkflowAction[] rval = makeActionArray(myResults.numRows());

	// Result rows are 1-based, so array slot i takes row i+1. The loop ends when moveToRow fails.
	for ( int i=0; myResults.moveToRow(3, i+1); ++i)
		rval[i] = buildAction(myResults);

	return rval;
	}

/**
	Get the specific action by ID.

	@param actionID		Action ID of the desired action
	@return			null if the specified ID doesn't exist; the action object otherwise
	@throws AssetException		Thrown on any system, database, or internal error
 **/
protected WorkflowAction getAction(String actionID) throws AssetException {
	// The ID is parsed and reformatted as a long before it is concatenated. A value such as "abc"
	// throws AssetException.
	String sql = "SELECT * FROM "+getTableName()+" WHERE "+idField+"="+numericID(actionID);

	IList x = querySQL(sql);

	if (!x.hasData())
		return null;

	x.moveToRow(3, 1);
	return buildAction(x);
	}

/**
	Get the specific action name.

	@param actionName	Desired action name to be retrieved
	@return			null if the named action doesn't exist; otherwise the action object
	@throws AssetException		Thrown on any exception
 **/
protected WorkflowAction getNamedAction(String actionName) throws AssetException {
	// The match is exact and case-sensitive, unlike the lower() ordering in getAll.
	String sql = "SELECT * FROM "+getTableName()+" WHERE "+nameField+"="+quoteSQLString(actionName);

	IList x = querySQL(sql);

	if (!x.hasData())
		return null;

	x.moveToRow(3, 1);
	return buildAction(x);
	}

/**
 * Trims and normalises an ID: " 007 " gives "7". Null gives the literal NULL. Non-numeric input,
 * or input beyond the long range, throws "Invalid ID".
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

abstract protected WorkflowAction makeAction();
abstract protected WorkflowAction[] makeActionArray(int size);

/**
 * The caller must already have moved x to the wanted row. A missing column sets errno -12001.
 */
private WorkflowAction buildAction(IList x) throws AssetException {
	WorkflowAction wp = makeAction();

	try {
		String id = x.getValue(idField);
		wp.setID(id);
		wp.setName(x.getValue(nameField));
		wp.setUid(x.getValue(uidField));
		String desc = x.getValue(descriptionField);
		// An empty description is not set, so the action keeps whatever default makeAction gave
		// it.
		if (desc!=null && desc.length() > 0)
			wp.setDescription(desc);
		wp.setElementName(x.getValue(elementField));
		wp.setArguments(x.getValue(argsField));

	} catch (NoSuchFieldException e) {
		getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
		throw new AssetException(e.getMessage());
		}
	return wp;
}

/**	
	Set an action. If the action ID is null, then a new action is created. If
	the action ID exists, then the existing action row is updated.

	@param wp		The action to add to the table
	@throws AssetException		Thrown on any internal or system error -- database, etc.
 **/
public void setAction(IWorkflowAction wp) throws AssetException {
	FTValList args = new FTValList();

	args.setValString("tablename", getTableName());
	args.setValString(nameField, wp.getName());

	String desc = wp.getDescription();
	if (desc!=null)
		args.setValString(descriptionField, desc);

	args.setValString(elementField, wp.getElementName());
	args.setValString(argsField, wp.getArguments());
	String uid = wp.getUid();
	// A blank uid is replaced with a generated UUID before the row is written, so fw_uid is filled
	// on both insert and update. This cast, and the one after addrow, require wp to be a
	// WorkflowAction.
	if (!Utilities.goodString(uid)) {
		((WorkflowAction) wp).setUid(Utilities.generateUUID());
	}
	args.setValString(uidField, wp.getUid());
	String id = wp.getID();

	// A null ID means insert. The new ID is copied back onto wp so the caller can refer to the
	// stored row.
	if (id == null) {
		args.setValString("ftcmd", "addrow");
		callCatalogManager(args);

		// The catalog manager reports the new row's ID in "newid"
		id = getICS().GetVar("newid");
		((WorkflowAction) wp).setID(id);

	} else {
		// A non-null ID updates the row with that ID. Description is named in
		// updaterowNullColumns.
		args.setValString("ftcmd", "updaterow2");
		args.setValString("updaterowNullColumns", descriptionField);
		args.setValString(idField, id);

		callCatalogManager(args);
	}
}

/**
	Delete an action row. The ID passed is not checked for a valid action, so deleting a
	non-existent ID will return normally.

	@param actionID		Action ID to delete
	@throws AssetException		Thrown on any exception
 **/
public void deleteAction(String actionID) throws AssetException {

	FTValList args = new FTValList();

	args.setValString("ftcmd", "deleterow");
	args.setValString("tablename", getTableName());
	// Unlike getAction, the ID is passed to the catalog manager without numericID parsing.
	args.setValString(idField, actionID);

	callCatalogManager(args);
	}
}

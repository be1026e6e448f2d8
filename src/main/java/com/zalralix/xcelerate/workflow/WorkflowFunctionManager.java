/*
 * Stores workflow function records (an id, a name of up to 24 characters and a description of up
 * to 64) in the CCFunction table and turns rows into WorkflowFunction objects. install creates the
 * table and a unique index on the name through the catalog manager and SQL, and deinstall drops
 * the table. Reads run SQL queries whose rows buildWorkflowFunction converts, while setFunction
 * and deleteFunction write through catalog manager commands. The serialize and deserialize hooks
 * move one function at a time: the function is looked up by its id and written out, and what is
 * read back is stored through setFunction.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.ComplexObjectTable;
import com.zalralix.xcelerate.interfaces.IWorkflowFunction;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 *  This class is the dispatcher for IWorkflowFunction objects
 */
public class WorkflowFunctionManager extends ComplexObjectTable {
	private final static String WORKFLOWFUNCTIONTABLE = "CCFunction";
	/**
	 * Column names shared by install, the queries and buildWorkflowFunction; renaming one means
	 * changing the schema that install creates as well.
	 */
	private final static String idField = "id";
	private final static String nameField = "ccfunction";
	private final static String descriptionField = "description";

	public WorkflowFunctionManager(ICS ics) {
		super(ics, WORKFLOWFUNCTIONTABLE);
	}
	public void install(String aclList) throws AssetException {
		FTValList list = new FTValList();
		String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		String primaryValue = XcelProperties.getRequiredProperty(getICS(), "cc.primary");
		String nullDescriptor = " " + nullValue;
		String notNullDescriptor = " NOT NULL";

		// create the table
		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");
		String idType = "BIGINT";
		// Both columns are declared NOT NULL, so a new row needs some description value, which
		// setFunction supplies as an empty string when there is none.
		String nameType = varcharValue + "(24)";
		String descType = varcharValue + "(64)";

		list.setValString("colname0", nameField);
		list.setValString("colvalue0", nameType + notNullDescriptor);

		list.setValString("colname1", descriptionField);
		list.setValString("colvalue1", descType + notNullDescriptor);

		callCatalogManager(list);

		executeSQL("CREATE UNIQUE INDEX I"
				+ getICS().genID(true)
				+ " ON " 
				+ getTableName() + " (" + nameField +
				")");
	}
	public void deinstall() throws AssetException {
		AssetException ae = null;
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
		if (ae != null)
			throw ae;
	}

	protected void serializeInstance(String handle, ObjectOutput objOut)
	throws AssetException {
		// A handle that is not a plain number, or matches no row, gives null, and that null is
		// what gets written.
		IWorkflowFunction item = getFunctionID(handle);
		try
		{
			objOut.writeObject(item);
		}
		catch (Exception e)
		{
			getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
			e.printStackTrace();
			throw new AssetException(e.getMessage());
		}	
	}
	protected void deserializeInstance(ObjectInput objInput)
	throws AssetException {
		try
		{
			IWorkflowFunction x = (IWorkflowFunction) objInput.readObject();
			// A function read with no id is added as a new row; one with an id updates the row
			// with that id.
			setFunction(x);
		}
		catch (AssetException excpt)
		{
			// AssetExceptions from setFunction pass through unchanged, so only other failures,
			// such as a stream error or a failed cast, set MIRROR_FAILED.
			throw excpt;
		}
		catch (Exception e)
		{	
			getICS().SetErrno(XcelErrorCode.MIRROR_FAILED);
			e.printStackTrace();
			throw new AssetException(e.getMessage());
		}	
	}
	protected String getRemoteElementName()
	throws AssetException {
		return "WorkflowFunctionRemoteElement";
	}

	public IWorkflowFunction[] getAllFunctions()
	throws AssetException {
		// Ordering on lower(name) sorts without regard to case, so "alpha" comes before "Beta".
		IList myResults =
			querySQL("SELECT * FROM " + getTableName() +
					" ORDER BY lower(" + nameField + ") ASC");
		IWorkflowFunction[] rval =
			new IWorkflowFunction[myResults.numRows()];

		// Rows are numbered from 1, so index i reads row i + 1; the loop stops at the first row
		// moveToRow cannot reach.
		for (int i = 0; myResults.moveToRow(3, i + 1); i++)
			rval[i] = buildWorkflowFunction(myResults);
		return rval;
	}

	/**
	 * Gets function given the function name.
	 * 
	 * @param functionName
	 * @return the function, or null if there is none with that name
	 * @throws AssetException
	 */
	public IWorkflowFunction getFunctionName(String functionName)
	throws AssetException {
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
				nameField + "=" + quoteSQLString(functionName));

		if (!x.hasData())
			return null;

		x.moveToRow(3, 1);
		return buildWorkflowFunction(x);
	}

	/**
	 *  retrieve the specified IWorkflowFunction by its id
	 */
	public IWorkflowFunction getFunctionID(String funcID)
	throws AssetException {
		// the id goes into the SQL unquoted, so only plain numbers are let through
		if (funcID == null || !funcID.matches("-?\\d+"))
			return null;

		// For example "42" and "-7" reach this query, while "42;" or an empty string return null
		// above without querying.
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
				idField + "=" + funcID);

		if (!x.hasData())
			return null;

		x.moveToRow(3, 1);
		return buildWorkflowFunction(x);
	}

	private IWorkflowFunction buildWorkflowFunction(IList x)
	throws AssetException {
		WorkflowFunction wp = new WorkflowFunction();
		try {
			// Each column read here must be in the result row; a missing one raises
			// NoSuchFieldException, which is reported as MISSING_FIELD.
			String id = x.getValue(idField);
			wp.setID(id);
			String name = x.getValue(nameField);
			wp.setName(name);
			String descr = x.getValue(descriptionField);
			// A null or empty description leaves the object's description unset.
			if (descr != null && descr.length() > 0)
				wp.setDescription(descr);
		}
		catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}

		return wp;
	}
	public void setFunction(IWorkflowFunction wp) throws AssetException {
		// update the table
		FTValList list = new FTValList();
		list.setValString("tablename", getTableName());
		list.setValString(nameField, wp.getName());
		String desc = wp.getDescription();
		// A null description is left out of an update; a new row gets an empty one, as the
		// column is NOT NULL, and buildWorkflowFunction reads it back as missing.
		if (desc != null)
			list.setValString(descriptionField, desc);
		else if (wp.getID() == null)
			list.setValString(descriptionField, "");

		// With no id the row is added, and the generated id is read from the ICS variable newid
		// and set on wp, which must then be a WorkflowFunction; with an id, updaterow2 rewrites
		// the row keyed by that id.
		String id = wp.getID();
		if (id == null) {
			list.setValString("ftcmd", "addrow");
			callCatalogManager(list);
			id = getICS().GetVar("newid");
			((WorkflowFunction) wp).setID(id);
		} else {
			list.setValString("ftcmd", "updaterow2");
			list.setValString("id", id);
			callCatalogManager(list);
		}
	}
	public void deleteFunction(String funcID)
	throws AssetException {
		AssetException ae = null;
		try {
			FTValList list = new FTValList();
			list.setValString("ftcmd", "deleterow");
			list.setValString("tablename", getTableName());
			list.setValString("id", funcID);
			callCatalogManager(list);
		}
		catch (AssetException e) {
			ae = e;
		}
		if (ae != null)
			throw ae;
	}
}

package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * This ValuesTable class is a class for managing a database table
 * that stores the list of valid values for controlled vocabularies.
 * 
 * <p><b>Description:</b><br> 
 * The class abstracts an "_ArgVals" generic table
 * which stores lists of valid values for each owner.
 *
 */
public class ValuesTable extends BaseTable {

	private static final String idField = "id";
	private static final String ownerIDField = "ownerid";
	private static final String valueField = "value";
	private static final String descriptionField = "description";

	/**
	 * The constructor
	 * @param ics CatalogManager interface
	 * @param primaryTableName the table name of a container table.  The table name of
	 * an instance of this class is formed by appending "_ArgVals" to the primaryTableName.
	 */
	public ValuesTable(ICS ics, String primaryTableName) {
		super(ics, primaryTableName + "_ArgVals");
	}

	public void install(String aclList) throws AssetException {

		FTValList list = new FTValList();

		// Get some common properties
		String tNull = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String noNull = " " + tNull;
		String isNull = " NOT NULL";
		String varchar = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		String keyDef = XcelProperties.getRequiredProperty(getICS(), "cc.primary");

		// set up our createtable command
		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");

		// setup the columns
		String intTypeDef = "BIGINT";
		String valueTypeDef = varchar + "(255)";
		String descriptionTypeDef = varchar + "(255)";

		list.setValString("colname0",descriptionField);
		list.setValString("colvalue0",descriptionTypeDef + noNull); /* usual desc */

		list.setValString("colname1",ownerIDField);
		list.setValString("colvalue1",intTypeDef + isNull); /* usual ownerid */

		list.setValString("colname2",valueField);
		list.setValString("colvalue2",valueTypeDef + noNull); /* values */

		callCatalogManager(list);

		// Make the ownerid/value into a unique key by creating a unique index.
		executeSQL("CREATE UNIQUE INDEX I"+getICS().genID(true)+" ON "+getTableName()+" ("+ownerIDField+","+valueField+")");

	}

	public void deinstall() throws AssetException {

		FTValList list = new FTValList();
		AssetException ae = null;
		int errcode = 0;

		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());

		callCatalogManager(list);
		if (ae != null) {
			getICS().SetErrno(errcode);
			throw ae;
		}
	}

	/**
	 * Get the name of the column containing each value
	 * @return column name
	 */
	public static String getValueColumn() {
		return valueField;
	}

	/**
	 * Get the name of the column containing each value's description
	 * @return column name
	 */
	public static String getDescriptionColumn() {
		return descriptionField;
	}

	/**
	 * Delete all the values for a single owner of controlled vocabulary
	 * @param ownerid the owner of the controlled vocabulary
	 */
	public void delete(String ownerid) throws AssetException {
		executeSQL("DELETE FROM "+getTableName()+" WHERE "+ownerIDField+"="+ownerid);
	}

	/**
	 * Delete the values for multiple owners of controlled vocabulary
	 * @param ownerids the owners of the controlled vocabulary
	 */
	public void deleteOwners(String[] ownerids) throws AssetException {
		if (ownerids.length == 0) {
			return;
		}
		StringBuffer ids = new StringBuffer();
		boolean needscomma = false;
		for (int i=0;i<ownerids.length;i++){
			if (needscomma){
				ids.append(",");
			}
			needscomma = true;
			ids.append(ownerids[i]);
		}
		String query = "SELECT id FROM "+getTableName()+" WHERE "+ownerIDField+" IN ("+ids.toString()+")";
		deleteSQL(query,idField);
	}
	
	/**
	 * Get the list of values for one controlled vocabulary
	 * @param ownerid Get the values owned by this id.
	 * @return the list of values.  Iterate using moveToRow.
	 */
	public IList getValues(String ownerid) throws AssetException {
		return querySQL("SELECT * FROM "+getTableName()+" WHERE "+ownerIDField+"="+ownerid);
	}

	/**
	 * Set the list of values for one controlled vocabulary,
	 * replacing any that are existing. 
	 * @param ownerid Set the values owned by this id.
	 * @param values The array of values.
	 * @param descriptions The array of descriptions.
	 */
	public void setValues(String ownerid, String[]values, String[]descriptions) throws AssetException {
		// delete any previous data before adding the new
		delete(ownerid);

		// Now add new data if there is any.
		int i=0;
		FTValList list = new FTValList();
		list.setValString("ftcmd","addrows");
		list.setValString("tablename",getTableName());
		for (; i < values.length; i++){
			list.setValString(ownerIDField+i,ownerid);
			list.setValString(valueField+i,values[i]);
			list.setValString(descriptionField+i,descriptions[i]);
		}
		if (i > 0){
			callCatalogManager(list);
		}

	}

}

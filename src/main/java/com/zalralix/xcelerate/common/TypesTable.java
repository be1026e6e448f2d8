package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ITypeList;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * This TypesTable class is a class for managing a database table
 * that stores the list of valid object types for each owner.
 * 
 * <p><b>Description:</b><br> 
 * The class abstracts a generic table
 * which stores lists of valid object types for each owner.
 *
 */
 
public class TypesTable extends BaseTable
{
	private static final String idField = "id";
	private static final String ownerIDField = "ownerid";
	private static final String assetTypeField = "assettype";

	public TypesTable(ICS ics, String tableName)
	{
		super(ics,tableName);
	}

	
	
	/**
	* Installs this table in the database.
	*/
	public void install(String aclList) throws AssetException {

		FTValList list = new FTValList();

		// Get some common properties
		String tNull = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String varchar = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		String keyDef = XcelProperties.getRequiredProperty(getICS(), "cc.primary");

		// calculate the definitions
		String noNull = " " + tNull;
		String isNull = " NOT NULL";

		// set up our createtable command
		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");

		// setup the columns
		// no ID column
		String intTypeDef = "BIGINT";		
		String sizeTypeDef = varchar + "(32)";

		list.setValString("colname0",ownerIDField);
		list.setValString("colvalue0",intTypeDef + isNull); /* usual ownerid */

		list.setValString("colname1",assetTypeField);
		list.setValString("colvalue1",sizeTypeDef + noNull);

		callCatalogManager(list);

		// Index the owner id - assettype columns.
		executeSQL("CREATE INDEX I"+getICS().genID(true)+" ON "+getTableName()+" ("+ownerIDField+","+assetTypeField+")");

	}

	/**
	* Removes this table from the database.
	*/
	public void deinstall() throws AssetException
	{
		FTValList list = new FTValList();

		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());

		callCatalogManager(list);
	}

	/** return the column name that contains the Type.
	*/
	public static String getTypeColumn(){
		return assetTypeField;
	}

	/** return the column name that contains the Owner.
	*/
	public static String getOwnerColumn(){
		return ownerIDField;
	}

	/** get all the allowable types for an owner from the
	* Types table.
	*/
	public ITypeList getTypes(String ownerID) throws AssetException{
		TypeList wsl = new TypeList();
		IList x = querySQL("SELECT "+assetTypeField+" FROM "+getTableName()+" WHERE "+ownerIDField+"="+ownerID);
		try {
			for (int i = 0; x.moveToRow(3,i+1); i++) {
				String str = x.getValue(assetTypeField);
				if (str == null || str.length() == 0){  /* empty means ALL */
					wsl.setAll();
				} else {
					wsl.addAssetType(str);
				}
			}
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		return wsl;
	}

	/** delete the types for an owner in the
	* Types table.
	*/
	public void deleteOwner(String ownerID) throws AssetException{
		executeSQL("DELETE FROM "+getTableName()+" WHERE "+ownerIDField+"="+ownerID);
	}

	/** Set allowable types for an owner into the
	* Types table.
	*/
	public void setTypes(String ownerID, ITypeList sitelist) throws AssetException {

		deleteOwner(ownerID);  // start fresh

		// Now add the list of allowable types.
		FTValList list = new FTValList();
		list.setValString("ftcmd","addrows");
		list.setValString("tablename",getTableName());
		int count = 0;
		String [] slist = sitelist.getAllAssetTypes();
		if (slist != null){
			for (; count < slist.length; count++){
				list.setValString(ownerIDField+count,ownerID);
				list.setValString(assetTypeField+count,slist[count]);
			}
		} else {
			list.setValString(ownerIDField+count,ownerID);
			count++;
		}
		if (count > 0){
			callCatalogManager(list);
		}

	}

}

package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;

/*
 * Defines the AssetPublication table, which associates assets with sites.
 * 
 */
public class AssetPublicationTable extends BaseTable {
	/**
	 * Each row links one asset to one site.
	 */
	private static final String tablename = "AssetPublication";
	private static String idField = "id";
	private static String pubidField = "pubid"; 
	private static String assettypeField = "assettype";
	private static String assetidField = "assetid"; 

	/**
	 * Default Constructor
	 * 
	 * @param ics
	 * @throws AssetException 
	 */
	public AssetPublicationTable(ICS ics) throws AssetException {
		super(ics, AssetPublicationTable.tablename);
    }

	public void install() throws AssetException {
		//		 get the types
		FTValList list = new FTValList();
		String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		String primaryValue = XcelProperties.getRequiredProperty(getICS(), "cc.primary");
		String bigIntValue = XcelProperties.getRequiredProperty(getICS(), "cc.bigint");

		//		 get the editor role
		String editorValue = XcelProperties.getRequiredProperty(getICS(), "xcelerate.editrole");
		String nullDescriptor = " " + nullValue;
		String notNullDescriptor = " NOT NULL"; 

		list.setValString("ftcmd", "createtable");

		// The ACL is the editor role from properties plus SiteGod and Browser.
		list.setValString("aclList", editorValue+",SiteGod,Browser");

		list.setValString("systable", "no");

		list.setValString("tablename", getTableName());

		// id is a varchar(16) primary key. The other three columns are NOT NULL.
		String idType = varcharValue + "(16)";
		String pubidType = bigIntValue ;
		String assettypeType = varcharValue + "(32)";
		String assetidType = bigIntValue ; 

		// 			 SET ALL THE COLUMNS         
		list.setValString("colname0", idField);
		list.setValString("colvalue0", idType +" "+ primaryValue);

		list.setValString("colname1", pubidField);
		list.setValString("colvalue1", pubidType + notNullDescriptor);
		list.setValString("colname2", assettypeField);
		list.setValString("colvalue2", assettypeType + notNullDescriptor);
		list.setValString("colname3", assetidField);
		list.setValString("colvalue3", assetidType + notNullDescriptor);

		// Run the command
		callCatalogManager(list);
		// The indexes are created by raw SQL, so this must run after the catalog manager has
		// created the table.
		createindex();
	}

	public void createindex() throws AssetException {

		// genID gives each index a distinct name. The unique index allows an asset only once per
		// site. The second index serves lookups by type and id.
		executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + pubidField + ","
				+ assetidField + ")");
		executeSQL("CREATE INDEX FW_" + getICS().genID(true) + " ON " + getTableName() + " (" + assettypeField + ","
				+ assetidField + ")");

	}

	/**
	 * De-Installs the table by dropping it.
	 * Warning this command will permanently remove all information kept in the 
	 * AssetPublication table!
	 */
	public void deinstall() throws AssetException {
		FTValList list = new FTValList();

		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	/**
	 * Returns all the sites that assets of this asset type belong to
	 * 
	 * @param type
	 * @return Site list
	 * @throws AssetException 
	 */
	public IList sites(String type) throws AssetException {
		FTValList args = new FTValList();
		// The type is quoted through quoteSQLString before concatenation. DISTINCT returns each
		// site only once.
		return querySQL("SELECT DISTINCT(" + pubidField + ") AS pubid FROM " + getTableName() + " WHERE " + assettypeField + "=" + quoteSQLString(type));
	}
}

package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;

import java.util.ArrayList;
import java.util.List;

/*
 * A convenient helper class that represents a asset list table.
 *
 */

public class AssetListAssetsTable extends BaseTable {
	/**
	 * The table name is the asset type plus this suffix. For example, asset type "Article" gives
	 * table "Article_A".
	 */
	public static final String TABLE_SUFFIX = "_A";
	public static final String COLUMN_OWNERID = "ownerid";
	public static final String COLUMN_ASSETID = "assetid";
	public static final String COLUMN_ASSETTYPE= "assettype";
	private final static String NOT_NULL = "NOT NULL";

	public AssetListAssetsTable(ICS ics, String assetType) {
		super(ics, assetType + TABLE_SUFFIX);
	}

	/**
	 * Creates the asset list table with the following schema
	 * 
	 * create table   (OwnerId bigint NOT NULL , AssetId bigint NOT NULL, AssetType varchar(32) NOT NULL)
	 * 
	 * @throws AssetException
	 *
	 */
	public void install(String aclList) throws AssetException {
		// get the types
		String bigintValue = Properties.getRequiredProperty(getICS(), "cc.bigint");
		// Column types come from properties, so the DDL matches the configured database.
		String varcharValue = Properties.getRequiredProperty(getICS(), "cc.varchar");

		FTValList list = new FTValList();
		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");
		// Columns are numbered colnameN/colvalueN from 0. Each value is the property-supplied type
		// followed by NOT NULL.
		list.setValString("colname0", COLUMN_OWNERID);
		list.setValString("colvalue0", bigintValue + " " + NOT_NULL);
		list.setValString("colname1", COLUMN_ASSETID);
		list.setValString("colvalue1", bigintValue + " " + NOT_NULL);
		list.setValString("colname2", COLUMN_ASSETTYPE);
		list.setValString("colvalue2", varcharValue + "(32) " + NOT_NULL);
		callCatalogManager(list);

		list.clear();
		// The second catalog call indexes ownerid, the column every delete and read filters on.
		list.setValString("ftcmd", "creteIndex");
		list.setValString("tablename", getTableName());
		list.setValString("aclList", aclList);
		list.setValString("colname0", COLUMN_OWNERID);
		callCatalogManager(list);

	}

	/**
	 * De-Installs the table by dropping it. Warning this command will
	 * permanently remove all information kept in the Asset List table!
	 * 
	 * @throws AssetException
	 */
	public void deinstall() throws AssetException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	/**
	 * Deletes all rows owned by the given list id.
	 * 
	 * @param listId
	 * @throws AssetException
	 */
	public void deleteList(String listId) throws AssetException {
		FTValList list = new FTValList();
		list.put("ftcmd", "deleterow");
		list.put("tablename", getTableName());
		list.put("tablekey", COLUMN_OWNERID);
		list.put("tablekeyvalue", listId);
		// An owner id with no rows is not treated as a failure.
		list.put("Dont fail if row not found", "true");
		callCatalogManager(list);
	}

	/**
	 * Stores the given asset ids in the table under the given owner id.
	 * 
	 * @param listId
	 *            the id which owns this list object
	 * @param ids
	 *            the asset ids to store
	 * @throws AssetException
	 */
	public void createList(String listId, List<AssetId> ids) throws AssetException {

		// Add all the data elements in a single call to the addrows method
		FTValList list = new FTValList();
		list.put("ftcmd", "addrows");
		list.put("tablename", getTableName());

		// A single addrows call carries every row, with column keys suffixed by row index. For
		// example, the first id uses ownerid0, assetid0 and assettype0. An empty list sends the
		// command with no rows.
		for (int i = 0; i < ids.size(); i++) {
			list.put(COLUMN_OWNERID + i, listId);
			list.put(COLUMN_ASSETID + i, String.valueOf(ids.get(i).getId()));
			list.put(COLUMN_ASSETTYPE + i, String.valueOf(ids.get(i).getType()));
		}
		// calls the add rows
		callCatalogManager(list);
	}

	public List<AssetId> readList(String listId) throws AssetException {
		long ownerId;
		try {
			// The id is parsed to a long before it goes into the SQL, so only a number reaches the
			// query.
			ownerId = Long.parseLong(listId);
		} catch (NumberFormatException ex) {
			// Errno -13000 is set before throwing, both here and when a column is missing.
			getICS().SetErrno(-13000);
			throw new AssetException("Failed to read asset in the asset list, id = " + listId, ex);
		}
		try {

			IList idsList = querySQL("SELECT " + COLUMN_ASSETID + " AS attrid, " + COLUMN_ASSETTYPE + " AS assettype"
					+ " FROM " + getTableName() + " WHERE " + COLUMN_OWNERID + " = " + ownerId);

			List<AssetId> assetIds = new ArrayList<AssetId>(idsList.numRows());
			for (int i = 0; i < idsList.numRows(); i++) {
				// IList rows are counted from 1, hence i + 1.
				idsList.moveToRow(3, i + 1);
				AssetId id = new AssetIdImpl(idsList.getValue("assettype"), Long.parseLong(idsList
						.getValue("attrid")));
				assetIds.add(id);
			}
			return assetIds;
		} catch (NoSuchFieldException ex) {
			getICS().SetErrno(-13000);
			throw new AssetException("Failed to read asset in the asset list, id = " + listId, ex);
		}
	}

}

package com.zalralix.xcelerate.activelist;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IActiveItem;
import com.zalralix.xcelerate.interfaces.IActiveList;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Table-backed implementation of the per-user active list.
 */
public class ActiveList extends BaseTable implements IActiveList {
    // Table Name
    private static final String tableName = "ActiveList";
    // Field Names for the main active list row
    private static final String idField = "id";
    private static final String descriptionField = "description";
    private static final String assetTypeField = "assettype";
    private static final String assetIDField = "assetid";
    private static final String dateField = "assigndate";
    private static final String userField = "userid";

    /**
     * User Manager.
     */
    private IUserManager userManager;

    /**
     * Constructor.
     *
     * @param ics - initialized ics object
     * @throws com.zalralix.basic.interfaces.AssetException
     *           throw an exception if anything goes wrong at creation
     */
    public ActiveList(ICS ics) throws AssetException {
        super(ics, tableName);
        userManager = UserManagerFactory.make(ics);
    }

    /**
     * This method should be used to create all the underlying datasources required to
     * support the asset. for example a database table or a file directory.
     *
     * @param aclList the ACL list to associate with the table.
     * @throws com.zalralix.basic.interfaces.AssetException
     *          if anything goes wrong.
     */
    public void install(String aclList) throws AssetException {
        FTValList list = new FTValList();
        String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
        String nullDescriptor = " " + nullValue;
        String notNullDescriptor = " NOT NULL";
        String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        XcelProperties.getRequiredProperty(getICS(), "cc.primary");

        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", "/");

        // Column slots must be numbered from 0 with no gaps. Description is the only nullable
        // column.
        list.setValString("colname0", descriptionField);
        list.setValString("colvalue0", varcharValue + "(255)" + nullDescriptor);

        list.setValString("colname1", dateField);
        list.setValString("colvalue1", XcelProperties.getProperty(getICS(), "cc.datetime") + notNullDescriptor);

        list.setValString("colname2", assetTypeField);
        list.setValString("colvalue2", varcharValue + "(32)" + notNullDescriptor);

        list.setValString("colname3", assetIDField);
        list.setValString("colvalue3", "BIGINT" + notNullDescriptor);

        list.setValString("colname4", userField);
        list.setValString("colvalue4", varcharValue + "(255)" + notNullDescriptor);

        callCatalogManager(list);

        //Create a unique index for each user and their assetid
        executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" +
                userField + "," + assetIDField + ")");

        //Create an index for the Assetid
        executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" +
                assetIDField + ")");

        // Registering this handler makes a "deleteassets" event remove the matching active list
        // rows. deinstall removes it again.
        ActiveListNotifyAssetsDelete nad = new ActiveListNotifyAssetsDelete(getICS());
        nad.register();
    }

    /**
     * This method should be used to delete any underlying dependant objects
     * such as a database table or a file directory.
     *
     * @throws com.zalralix.basic.interfaces.AssetException
     *          if anything goes wrong.
     */
    public void deinstall() throws AssetException {
        AssetException ae = null;
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);
        if (ae != null) {
            throw ae;
        }

		// Removes the handler that install registered, after the table has been dropped.
		ActiveListNotifyAssetsDelete nad = new ActiveListNotifyAssetsDelete(getICS());
		nad.deregister();
	}

	/**
	 * This method returns an empty instance of IActive
	 * with no database fields set
	 *
	 * @return IActiveItem empty active item.
	 */
	public IActiveItem create() {
		return new ActiveItem();
	}

	/**
	 * This method should be used to find a row based on an row ID.
	 *
	 * @param activeID the primary key value of the record to load.
	 * @return IActiveItem object if it was possible to load an item
	 *         matching the specified ID.
	 * @throws com.zalralix.basic.interfaces.AssetException
	 *          if there is a problem.
	 */
	public IActiveItem loadID(String activeID) throws AssetException {
		// Generate a select from the ActiveList table
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + idField + "=" + numericValue(activeID));
		if (!x.hasData()) {
			return null;
		}
		// Only the first matching row is used. The unique index on user and asset id keeps this to
		// one row in practice.
		x.moveToRow(3, 1);
		return buildItem(x);
	}

	/**
	 * This method should be used to return the one active list item for the supplied
	 * user on supplied assetID.
	 *
	 * @param userID        - the id of the user.
	 * @param assetType     - the type of the Asset to find
	 * @param assetID       - The id of the Asset to find
	 */
	public IActiveItem find(String userID, String assetType, Long assetID) throws AssetException {
		//The keys in the active list should be unique per an Asset per User    
		//Generate a select from the ActiveList table
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + userField +
				"=" + quoteSQLString(userID) +
				" AND " + assetIDField + "=" + assetID);
		if (!x.hasData()) {
			return null;
		}
		// The unique user/asset index built in install allows at most one matching row here.
		x.moveToRow(3, 1);
		return buildItem(x);
	}

	/**
	 * Save the current IActive Instance.
	 *
	 * @param item the IActive instance to save.
	 * @throws com.zalralix.basic.interfaces.AssetException
	 *          if there is a problem saving the items database fields.
	 */
	public void save(IActiveItem item) throws AssetException {
		String myid;
		FTValList list = new FTValList();
		list.setValString("tablename", getTableName());
		// Set the Description Field if present
		String desc = item.getDescription();
		// A null description is left out of the column list instead of being written as a value.
		if (desc != null) {
			list.setValString(descriptionField, desc);
		}
		// Set the date of entry
		list.setValString(dateField, item.getDate());
		// Set the specific AssetType
		list.setValString(assetTypeField, item.getAssetType());
		// Set the specific AssetID for the item
		list.setValString(assetIDField, item.getAssetID().toString());
		// Set the user for whom this item is being added.
		list.setValString(userField, item.getUserID());
		myid = item.getID();
		// A null id means the row is new. The generated id is read back from the "newid" variable,
		// which requires the item to be an ActiveItem. An existing id turns the call into an
		// update of that row.
		if (myid == null) {
			// Add the new item
			list.setValString("ftcmd", "addrow");
			// Store the item
			callCatalogManager(list);
			String idval = getICS().GetVar("newid");
			((ActiveItem) item).setID(idval);
		}
		else {
			// Update previous entry
			list.setValString("ftcmd", "updaterow");
			list.setValString(idField, myid);
			// Store the item
			callCatalogManager(list);
		}
	}

	/**
	 * Executes a delete on the ID supplied.
	 *
	 * @param activeID identifier of a row to be deleted.
	 * @throws com.zalralix.basic.interfaces.AssetException
	 *          if the delete fails.
	 */
	public void delete(String activeID) throws AssetException {
		String sqlcmd = "DELETE FROM " + getTableName() + " WHERE " + idField + "=" + numericValue(activeID);
		executeSQL(sqlcmd);
	}

	/**
	 * This method will find all the Active List Items in possessing the specified AssetType associated
	 * with the user.
	 *
	 * @param userID    The Key to the user Asset representing the user the Personal Active List
	 *                  should be associated with.
	 * @param pubid     The Id of the current publication context
	 * @param assetType NULL to return all asset types or just the specific type.
	 * @return array of the active items for the user that match the supplied asset type.
	 */
	public IActiveItem[] getUserList(String userID, String pubid, String assetType) throws AssetException {
		// A null type widens the search to all asset types instead of matching a type named
		// "null".
		if (assetType == null) {
			return getUserList(userID, pubid, (String[]) null);
		}

		return getUserList(userID, pubid, new String[]{assetType});

	}

	/**
	 * This method will find and return all the active list items possessing the specified AssetTypes
	 * associated with the user in the given publication.
	 *
	 * @param userID     The id of the user.
	 * @param pubid      The Id of the current publication context
	 * @param assetTypes The AssetTypes to include, or null for all types.
	 * @return array of the active items for the user that match the supplied asset types.
	 */
	public IActiveItem[] getUserList(String userID, String pubid, String[] assetTypes) throws AssetException {
		// Joins on AssetPublication so that only assets in the given publication, or in
		// publication 0, are returned.
		StringBuffer sb = new StringBuffer("SELECT "
				+ getTableName() + ".*"
				+ ",AssetPublication.pubid"
				+ " FROM "
				+ getTableName()
				+ ",AssetPublication"
				+ " WHERE "
				+ getTableName() + "." + assetIDField
				+ "=AssetPublication.assetid AND "
				+ "(AssetPublication.pubid=" + numericValue(pubid) + " OR AssetPublication.pubid=0) AND "
				+ getTableName() + "." + userField + "=" + quoteSQLString(userID));
		// If assetTypes is not null then add it to the list of criteria.
		if (assetTypes != null) {
			sb.append(" AND " + getTableName() + "." + assetTypeField + " IN(");
			int i = 0;
			while (i < assetTypes.length) {
				if (i > 0) sb.append(",");
				sb.append(quoteSQLString(assetTypes[i++]));
			}
			sb.append(")");
		}
		// Newest assignments come first.
		sb.append(" ORDER BY " + getTableName() + "." + dateField + " DESC");
		IList x = querySQL(sb.toString(), "AssetPublication");

		// AssetID and Enabled asset types check
		ArrayList<IActiveItem> rval1 = new ArrayList<IActiveItem>();
		try {
			// If the publication cannot be loaded, no rows are added and an empty array is
			// returned.
			Publication aPub = Publication.Load(getICS(), TextTo.aLong(pubid), null, false);
			if (aPub != null) {
				IList enabledAssetList = aPub.GetEnabledAssetTypes(getICS());
				for (int z = 0; x.moveToRow(3, z + 1); z++) {

					// Rows from publication 0 are kept only when their asset type is enabled in
					// the current publication. All other rows are kept as they are.
					if (x.getValue("pubid").equals("0")) {
						boolean toAdd = false;
						String activeListAssetType = x.getValue(assetTypeField);
						for (int y = 0; enabledAssetList.moveToRow(3, y + 1); y++) {
							if (activeListAssetType.equals(enabledAssetList.getValue("assettype"))) {
								toAdd = true;
								break;
							}
						}
						if (toAdd)
							rval1.add(buildItem(x));
					}
					else {
						rval1.add(buildItem(x));
					}

				}
			}
		}
		catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}

		// Convert the list to an array of IActiveItems and return
		int c = rval1.size();
		IActiveItem[] rval = new IActiveItem[c];
		rval1.toArray(rval);
		return rval;
	}

	/**
	 * Worker method to delete all ActiveList entries for a specific asset.
	 *
	 * @param assetType The type of the Asset to delete.
	 * @param assetID   The Asset to delete.
	 * @throws com.zalralix.basic.interfaces.AssetException
	 */
	public void deleteAsset(String assetType, Long assetID) throws AssetException {
		// Delete all entries from the ActiveList table which correspond
		// to the removed asset. 
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + assetIDField + "=" + assetID);
	}

	/**
	 * Deletes the ActiveList table entry of a user for a specific asset.
	 *
	 * @param userID  The id of the user who has added the asset to their
	 *                ActiveList
	 * @param assetID The AssetId to delete.
	 * @throws com.zalralix.basic.interfaces.AssetException
	 */
	public void deleteUserAsset(String userID, Long assetID) throws AssetException {
		// Delete an entries from the ActiveList table which correspond
		// to the removed asset for a particular user
		String sqlcmd = new String("DELETE FROM " + getTableName() + " WHERE " +
				userField + "=" + quoteSQLString(userID) + " AND " + assetIDField +
				"=" + assetID);
		executeSQL(sqlcmd);
	}

	/* (non-Javadoc)
	 * @see com.zalralix.xcelerate.interfaces.IActiveList#deleteAssets(java.lang.String, java.util.Map)
	 */
	public void deleteAssets(String assettype, Map assetids) throws AssetException {
		if (assetids != null && assetids.size() > 0) {
			String qry = new String("SELECT id FROM " + getTableName() + " WHERE "
					+ assetTypeField + "=" + quoteSQLString(assettype) + " AND "
					+ assetIDField + " IN (");
			StringBuffer assets = new StringBuffer();
			int i = 0;
			boolean needsComma = false;
			// Each batch runs as a separate delete, so a large map never produces one long IN
			// list. The counter is reset after every flush, and any remainder is flushed on the
			// last value.
			for (Iterator iter = assetids.values().iterator(); iter.hasNext(); i++) {
				if (needsComma) {
					assets.append(",");
				}
				needsComma = true;
				// The map values are put into the SQL as they are, so they must already be numeric
				// id strings.
				assets.append((String) iter.next());
				// delete in batches to keep the IN clause short
				if (i == 200 || !iter.hasNext()) {
					deleteSQL(qry + assets.toString() + ")", "id");
					assets.setLength(0);
					i = 0;
					needsComma = false;
				}
			}
		}
	}

	//******************************** PRIVATE METHODS ********************************

	/**
	 * Returns the numeric form of an identifier for use in a SQL statement.
	 *
	 * @param value the identifier.
	 * @return the identifier as a number string.
	 * @throws com.zalralix.basic.interfaces.AssetException
	 *          if the identifier is not a number.
	 */
	private static String numericValue(String value) throws AssetException {
		try {
			// Surrounding spaces are trimmed, so " 42 " becomes "42". A null or non-numeric value
			// raises AssetException instead of a runtime exception.
			return String.valueOf(Long.parseLong(value.trim()));
		}
		catch (RuntimeException e) {
			throw new AssetException("Invalid identifier: " + value);
		}
	}

	/**
	 * Creates an IActiveItem reference to the current row in the Active List Row set.
	 *
	 * @param x An active list row set
	 * @return The IActiveItem for the current row.
	 */
	private ActiveItem buildItem(IList x) throws AssetException {
		ActiveItem rval = new ActiveItem();
		try {
			rval.setID(x.getValue(idField));
			// An empty description is not set on the item.
			String desc = x.getValue(descriptionField);
			// An empty description is left unset on the item, while a null is passed through.
			if (desc == null || desc.length() > 0) {
				rval.setDescription(desc);
			}
			rval.setUserID(x.getValue(userField));
			rval.setAssetType(x.getValue(assetTypeField));
			// A non-numeric asset id here raises NumberFormatException, which the catch below does
			// not handle.
			rval.setAssetID(new Long(x.getValue(assetIDField)));
			rval.setDate(x.getValue(dateField));
			return rval;
		}
		catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}
}

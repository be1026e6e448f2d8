package com.zalralix.xcelerate.treetab;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ITreeItem;
import com.zalralix.xcelerate.interfaces.ITreeItems;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 *
 *         Handles the management of the Main Tabs
 */
public class ItemsManager extends BaseTable {

	/**
	 * The name of the table for the tabs
	 */
	private static final String ITEMSTABLE = "TreeTabs_Items";

	/**
	 * The name of the tab id column
	 */
	final private static String idField = "id";

	/**
	 * The name of the owner id column
	 */
	final private static String ownerIDField = "ownerid";

	/**
	 * The name of the tab name column
	 */
	final private static String nameField = "name";

	/**
	 * The name of the tab value column
	 */
	final private static String valueField = "vals";

	/**
	 * The name of the tab ordering column
	 */
	final private static String ordinalField = "ordinal";

	/**
	 * Constructs a new ItemsManager
	 *
	 * @param ics
	 *            the ICS the table manager will execute against
	 */
	public ItemsManager(ICS ics) {
		// All statements below target this table. The unique index on owner id and name keeps each
		// owner to at most one tab of a given name.
		super(ics, ITEMSTABLE);
	}

	/**
	 * Installs the tab manager
	 *
	 * @param aclList
	 *            the ACL list for the objects
	 * @throws AssetException
	 *             if anything should go wrong
	 */
	public void install(String aclList) throws AssetException {
		final FTValList list = new FTValList();

		final String nullValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.null");

		final String varcharValue = XcelProperties.getRequiredProperty(
				getICS(), "cc.varchar");

		XcelProperties.getRequiredProperty(getICS(), "cc.primary");

		final String nullDescriptor = " " + nullValue;
		final String notNullDescriptor = " NOT NULL";

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");

		// Assume a 64 bit number

		final String idType = "BIGINT";
		// Tab names fit in 64 characters and values in 255, so longer strings from an item will
		// not fit these columns.
		final String nameType = varcharValue + "(64)";
		final String valueType = varcharValue + "(255)";
		final String ordinalType = "BIGINT";

		// Columns are passed as numbered colnameN/colvalueN pairs, here numbered 0 to 3.
		list.setValString("colname0", "name");
		list.setValString("colvalue0", nameType + notNullDescriptor);
		list.setValString("colname1", "ownerid");
		list.setValString("colvalue1", idType + notNullDescriptor);
		list.setValString("colname2", "vals");
		list.setValString("colvalue2", valueType + notNullDescriptor);
		list.setValString("colname3", "ordinal");
		list.setValString("colvalue3", ordinalType + notNullDescriptor);

		// The table has to exist before the index below can be created on it.
		callCatalogManager(list);

		// Create an unique index on the ownerID and the Tab Name

		executeSQL("CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON "
				+ getTableName() + " (" + ownerIDField + "," + nameField + ")");
	}

	/**
	 * Deinstalls the tab manager
	 *
	 * @throws AssetException
	 *             if anything goes wrong
	 */
	public void deinstall() throws AssetException {
		AssetException ae = null;

		final FTValList list = new FTValList();

		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());

		callCatalogManager(list);

		if (ae != null) {
			throw ae;
		}
	}

	/**
	 * Deletes any tabs for a specific tab group from the backing store
	 *
	 * @param ownerID
	 *            the id of the UI Element whose tabs need to be removed
	 */
	public void deleteOwner(String ownerID) throws AssetException {
		// The owner id is parsed and re-rendered as a long, so only digits reach the SQL text. A
		// non-numeric id raises AssetException before anything is deleted.
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + ownerIDField
				+ "=" + toNumericID(ownerID));
	}

	/**
	 * Renders an owner id as the numeric literal stored in the owner column
	 *
	 * @param ownerID
	 *            the id of the owner
	 * @return the id as a decimal number
	 * @throws AssetException
	 *             if the id is not a number
	 */
	private static String toNumericID(String ownerID) throws AssetException {
		if (ownerID == null) {
			return null;
		}
		try {
			// Surrounding spaces and leading zeros are dropped, e.g. " 0042 " becomes "42".
			return Long.toString(Long.parseLong(ownerID.trim()));
		} catch (final NumberFormatException e) {
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Sets the tabs for a specific owner
	 *
	 * @param ownerID
	 *            the id of the owner
	 * @param mylist
	 *            the list of tabs
	 * @throws AssetException
	 *             if anything goes wrong
	 */
	public void setItems(String ownerID, ITreeItems mylist)
			throws AssetException {
		// First, delete any existing tabs for this owner id

		deleteOwner(ownerID);

		// Now, loop though and add all of the new tabs

		ITreeItem[] items = mylist.getAll();

		final FTValList list = new FTValList();

		list.setValString("ftcmd", "addrows");
		list.setValString("tablename", getTableName());

		int i;

		for (i = 0; i < items.length; i++) {
			final ITreeItem item = items[i];

			// Every field takes the row index as a suffix (ownerid0, name0, vals0, ordinal0, ...),
			// so one addrows call inserts all rows. The ordinal is the item's position in
			// getAll().
			list.setValString(ownerIDField + i, ownerID);
			list.setValString(nameField + i, item.getName());
			list.setValString(valueField + i, item.getValues());
			list.setValString(ordinalField + i, Integer.toString(i));
		}

		// With no items the addrows call is skipped. The earlier delete still ran, so the owner is
		// left with no tabs.
		if (i > 0) {
			callCatalogManager(list);
		}

	}

	/**
	 * Retrieves the tabs for a specific owner
	 *
	 * @param ownerID
	 *            the id of the owner
	 * @return a list of the tabs
	 * @throws AssetException
	 *             if anything goes wrong
	 */
	public ITreeItems getItems(String ownerID) throws AssetException {
		final IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE "
				+ ownerIDField + "=" + toNumericID(ownerID) + " ORDER BY " + ordinalField
				+ " ASC");

		final ITreeItems items = new TreeItems();

		try {

			int i = 0;

			// Rows are numbered from 1, and the loop ends at the first row number past the end.
			while (x.moveToRow(3, i + 1)) {
				final ITreeItem item = new TreeItem();

				item.setName(x.getValue(nameField));
				item.setValues(x.getValue(valueField));
				// TreeItems keys items by name, so later reads of this collection follow hashtable
				// order rather than the ordinal order of the query.
				items.set(item);
				i++;
			}
		} catch (final NoSuchFieldException e) {
			// The errno is set before throwing, so callers that check ICS errno also see the
			// failure.
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}

		return items;
	}

	/**
	 * Gets the tabs for a specific tab group
	 *
	 * @param id
	 *            the id of the owner
	 * @return the tabs in ordered format
	 * @throws AssetException
	 *             if anything serious happens
	 */
	public IList getOrderedItems(String id) throws AssetException {

		// The select

		final IList x = querySQL("SELECT " + nameField + " AS name,"
				+ valueField + " AS value FROM " + getTableName() + " WHERE "
				+ ownerIDField + "=" + toNumericID(id) + " ORDER BY " + ordinalField
				+ " ASC");

		// Columns are aliased to name and value, and rows come back in stored ordinal order.
		return x;
	}
}

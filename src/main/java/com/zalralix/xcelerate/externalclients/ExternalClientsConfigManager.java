/*
 * Persists external client configuration entries in the externalclientsconfig table and builds
 * ExternalClientsConfigItem objects from its rows. install and deinstall create and drop the table
 * through the catalog manager, and install adds an index on client id, subtype, property and
 * action. The load, getItems and getItemList methods build SELECT text, passing numeric ids
 * through toNumericLiteral and strings through quoteSQLString. save inserts or updates through the
 * catalog manager, while delete and deleteOwner issue DELETE statements directly. buildItem maps
 * each row to an item.
 */
package com.zalralix.xcelerate.externalclients;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IExternalClientsConfigItem;
import com.zalralix.xcelerate.interfaces.IExternalClientsConfigManager;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

public class ExternalClientsConfigManager extends BaseTable implements IExternalClientsConfigManager {

	private final static String tableName = "externalclientsconfig";
	private final static String idField = "id";
	private final static String clientIdField = "cs_clientid";	
	private final static String subTypeField = "cs_subtype";
	private final static String propertyField = "cs_property";
	private final static String actionField = "cs_action";
	private final static String valueField = "cs_value";	

	public ExternalClientsConfigManager(ICS ics) throws AssetException {
		super(ics, tableName);
	}

	public void install(String acls) throws AssetException {
		FTValList ftvallist = new FTValList();
		
		// Column types are built from the cc.* properties. Subtype and value are the nullable
		// columns; client id, property and action are NOT NULL.
		String nullValue = XcelProperties.getProperty(getICS(), "cc.null");
        String nullDescriptor = " " + nullValue;
        String notNullDescriptor = " NOT NULL";
        String varcharValue = XcelProperties.getProperty(getICS(), "cc.varchar");
        String longValue = XcelProperties.getProperty(getICS(), "cc.bigint");
        XcelProperties.getProperty(getICS(), "cc.primarykey");
       
		ftvallist.setValString("ftcmd", "createtable");
		ftvallist.setValString("aclList", acls);
		ftvallist.setValString("systable", "obj");
		ftvallist.setValString("tablename", getTableName());
		ftvallist.setValString("uploadDir", "/");

		ftvallist.setValString("colname0", clientIdField);
		ftvallist.setValString("colvalue0", longValue + " " + notNullDescriptor);
		
		ftvallist.setValString("colname1", subTypeField);
		ftvallist.setValString("colvalue1", varcharValue
				+ "(64)" + nullDescriptor);
		
		ftvallist.setValString("colname2", propertyField);
		ftvallist.setValString("colvalue2", varcharValue
				+ "(128)" + notNullDescriptor);
		
		ftvallist.setValString("colname3", actionField);
		ftvallist.setValString("colvalue3", varcharValue
				+ "(128)" + notNullDescriptor);
		
		ftvallist.setValString("colname4", valueField);
		ftvallist.setValString("colvalue4", varcharValue
				+ "(128)" + nullDescriptor);
		
		callCatalogManager(ftvallist);

		// Runs after the table exists. The index is not unique, so several rows may share client,
		// subtype, property and action, and loadFromFields then returns whichever row comes first.
		executeSQL(new StringBuilder().append("CREATE INDEX I").append(
                getICS().genID(true)).append(" ON ").append(
				getTableName()).append(" (").append(clientIdField).append(
                ",").append(subTypeField).append(",").append(propertyField).append(",").append(actionField).append(")").toString());		
	}

	public void deinstall() throws AssetException {
		FTValList ftvallist = new FTValList();
		ftvallist.setValString("ftcmd", "deletetable");
		ftvallist.setValString("tablename", getTableName());
		callCatalogManager(ftvallist);
	}

	public IExternalClientsConfigItem create() {
		return new ExternalClientsConfigItem();
	}

	/**
	 * itemId must parse as a long, or AssetException is raised before any query runs. No match
	 * returns null.
	 */
	public IExternalClientsConfigItem loadId(String itemId)
			throws AssetException {
		IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE "
				+ idField + "=" + toNumericLiteral(itemId), false);

		if (!x.hasData())
			return null;
		x.moveToRow(3, 1);
		return buildItem(x);
	}

	public IExternalClientsConfigItem loadFromFields(String clientId,
			String subType, String property, String action) throws AssetException {
		String query = "SELECT * FROM " + getTableName() + " WHERE "
				+ clientIdField + "=" + toNumericLiteral(clientId) + " and " + propertyField
				+ "= " + quoteSQLString(property) + " and " + actionField + "="
				+ quoteSQLString(action);
		// A null or empty subtype matches rows whose cs_subtype is NULL, because an SQL equality
		// test against NULL matches nothing.
		if ((subType != null) && (subType.length() != 0)) {
			query += " and cs_subtype=" + quoteSQLString(subType);
		} else {
			query += " and " + subTypeField + " is null";
		}

		IList x = querySQL(query);

		if (!x.hasData()) {
			return null;
		}
		x.moveToRow(3, 1);
		return buildItem(x);
	}

	/**
	 * A null id inserts a row and copies the generated id from the newid variable into the item,
	 * which must be an ExternalClientsConfigItem for the cast to succeed. Any other item updates
	 * the row with that id, setting all five columns.
	 */
	public void save(IExternalClientsConfigItem item) throws AssetException {
		FTValList ftvallist = new FTValList();
		ftvallist.setValString("tablename", getTableName());
		ftvallist.setValString(clientIdField, item.getClientId());
		ftvallist.setValString(subTypeField, item.getSubType());
		ftvallist.setValString(propertyField, item.getProperty());
		ftvallist.setValString(actionField, item.getAction());
		ftvallist.setValString(valueField, item.getValue());
		String myid = item.getId();
		if (myid == null) {
			ftvallist.setValString("ftcmd", "addrow");
			callCatalogManager(ftvallist);
			String idval = getICS().GetVar("newid");
			((ExternalClientsConfigItem) item).setId(idval);
		} else {
			ftvallist.setValString("ftcmd", "updaterow");
			ftvallist.setValString(idField, myid);
			callCatalogManager(ftvallist);
		}
	}

	/**
	 * Deletes with direct SQL. The id is parsed as a long first, so a non-numeric id raises
	 * AssetException and nothing is deleted.
	 */
	public void delete(String itemId) throws AssetException {
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + idField + "=" + toNumericLiteral(itemId));
	}

	/**
	 * Removes all entries of one client in a single statement.
	 */
	public void deleteOwner(String clientId) throws AssetException {
		executeSQL("DELETE FROM " + getTableName() + " WHERE " + clientIdField + "=" + toNumericLiteral(clientId));
	}

	/**
	 * Same as the six-argument form, with no value filters.
	 */
	public IList getItemList(String externalClientsId, String subType, String property, String action) throws AssetException {
		return getItemList(externalClientsId, subType, property, action, null, null);
	}
	
	/**
	 * Columns come back under the aliases clientid, subtype, property, action and value. A null
	 * filter is skipped. subType has three cases: null adds no condition, empty requires
	 * cs_subtype IS NULL, and other text requires equality. notValue adds value != notValue, which
	 * in SQL also leaves out rows whose value is NULL.
	 */
	public IList getItemList(String externalClientsId, String subType, String property, String action, String value, String notValue) throws AssetException {
		String sqlString = new StringBuilder("SELECT ").append(clientIdField).append(" as clientid").append(", ")
				.append(subTypeField).append(" as subtype").append(", ")
				.append(propertyField).append(" as property").append(", ")				
				.append(actionField).append(" as action").append(", ")
				.append(valueField).append(" as value").append(" FROM ").append(getTableName())
				.append("  WHERE ").append(clientIdField).append(" = ").append(toNumericLiteral(externalClientsId)).toString();
		if (subType != null) {
			if (subType.length() > 0)
				sqlString += " and cs_subtype=" + quoteSQLString(subType);
			else {
				sqlString += " and cs_subtype is null";
			}		
		}
		if (property != null)
			sqlString += " and cs_property = " + quoteSQLString(property);
		if (action != null)
			sqlString += " and cs_action = " + quoteSQLString(action);
		if (value != null)
			sqlString +=" AND " +valueField + "=" + quoteSQLString(value);
		if (notValue != null)
			sqlString +=" AND " +valueField + "!=" + quoteSQLString(notValue);
		return querySQL(sqlString);
	}

	/**
	 * Returns null, not an empty array, when the client has no entries. Rows are addressed from 1.
	 */
	public IExternalClientsConfigItem[] getItems(String externalClientsId) throws AssetException {
		String sqlString = new StringBuilder().append("SELECT * FROM ").append(getTableName()).append("  WHERE ").append(
                clientIdField).append(" = ").append(toNumericLiteral(externalClientsId)).toString();
		IList x = querySQL(sqlString);
		if (x != null && x.hasData()) {
			IExternalClientsConfigItem rval[] = new IExternalClientsConfigItem[x.numRows()];
			int count = 0;
			while (x.moveToRow(3, count + 1)) {
				rval[count++] = buildItem(x);
			}
			return rval;
		}
		return null;
	}

	/**
	 * Parsing as a long rejects text, null and out-of-range numbers with AssetException, and
	 * normalizes forms such as '+5' to '5'.
	 */
	private static String toNumericLiteral(String value) throws AssetException {
		try {
			return String.valueOf(Long.parseLong(value));
		} catch (NumberFormatException e) {
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Copies every column as text, keeping empty strings as read. A missing column sets errno
	 * MISSING_FIELD before the AssetException is thrown.
	 */
	private ExternalClientsConfigItem buildItem(IList x) throws AssetException {
		ExternalClientsConfigItem rval = new ExternalClientsConfigItem();
		try {
			rval.setId(x.getValue(idField));
			rval.setClientId(x.getValue(clientIdField));
			rval.setSubType(x.getValue(subTypeField));
			rval.setProperty(x.getValue(propertyField));
			rval.setAction(x.getValue(actionField));
			rval.setValue(x.getValue(valueField));

			return rval;
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}
}

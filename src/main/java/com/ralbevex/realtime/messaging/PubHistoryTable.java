/*
 * Stores and reads publish log rows in FW_PubHistory, each keyed by a generated id and grouped by
 * publish session. add, delete and query first go through init, which creates the table through
 * the catalog manager when SystemInfo has no entry for it and then remembers success in the
 * initialized flag. add writes a whole batch with one addrows command, query pages through one
 * session's rows in id order with substring filters, count tallies a session's rows by status, and
 * delete removes a session's rows. Rows read back become PubHistoryEntry objects in
 * _APHEntryFromIList.
 */
package com.ralbevex.realtime.messaging;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.ResourceIdImpl;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents publish history table for storing publish progress and status log
 */
public class PubHistoryTable extends BaseTable {

	private static final String PUBLISH_HISTORY_TABLE = "FW_PubHistory";
	/**
	 * Column names are used by the DDL in install, by the indexed addrows keys in add, and by the
	 * readers, so a rename must keep all three in step.
	 */
	protected static final String _ID_FIELD = "id";
	protected static final String _PUBSESSIONID_FIELD = "pubsession";
	protected static final String _RESOURCEID_FIELD = "resourceid";
	protected static final String _ASSETVERSION_FIELD = "assetversion";
	protected static final String _UPDATEDDATE_FIELD = "updateddate";
	protected static final String _STATUS_FIELD = "status";
	protected static final String _EXT_FIELD = "extendedinfo";
	protected static final String _DATE_FIELD = "logdate";
	
	private static final Log log = LogFactory
	.getLog("com.ralbevex.logging.cs.xcelerate.messaging");
	
	/**
	 * False until install succeeds through init; the flag belongs to the instance, so each new
	 * PubHistoryTable checks SystemInfo again on first use.
	 */
	private boolean initialized;

	/**
	 * Constructor; the table is created lazily on first use.
	 * 
	 * @param ics ICS object
	 */
	public PubHistoryTable(ICS ics) {
		super(ics, PUBLISH_HISTORY_TABLE);	
	}

	/**
	 * Install the table in the database
	 * @param aclList
	 * @throws AssetException 
	 */
	public void install(String aclList) throws AssetException {

		// Creation runs only when SystemInfo has no row for the table, so calling install again
		// does nothing.
		if (!isTableExist(getTableName())) {

			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "createtable");
			lst.setValString("aclList", aclList);
			lst.setValString("tablename", getTableName());
			lst.setValString("systable", "obj");
			lst.setValString("uploadDir", "/");

			// Column types are read from the cc.* properties rather than written out, and each
			// colvalueN is that type plus a size or nullability suffix, such as the varchar type
			// followed by (255) NOT NULL.
			String longValue = XcelProperties.getRequiredProperty(getICS(),
					"cc.bigint");
			String dateValue = XcelProperties.getRequiredProperty(getICS(),
					"cc.datetime");
			String varcharValue = XcelProperties.getRequiredProperty(getICS(),
					"cc.varchar");
			String bigtextValue = XcelProperties.getRequiredProperty(getICS(),
					"cc.bigtext");

			// The colnameN/colvalueN pairs run from 0 to 7 in sequence; logdate alone has no
			// nullability suffix.
			lst.setValString("colname0", _ID_FIELD);
			lst.setValString("colvalue0", longValue
					+ " PRIMARY KEY NOT NULL");
			lst.setValString("colname1", _RESOURCEID_FIELD);
			lst.setValString("colvalue1", varcharValue
					+ "(255) NOT NULL");
			lst.setValString("colname2",
					_ASSETVERSION_FIELD);
			lst.setValString("colvalue2", longValue
					+ " NULL ");
			lst.setValString("colname3",
					_UPDATEDDATE_FIELD);
			lst.setValString("colvalue3", dateValue
					+ " NULL ");
			lst.setValString("colname4", _PUBSESSIONID_FIELD);
			lst.setValString("colvalue4", longValue
					+ " NOT NULL");
			lst.setValString("colname5", _STATUS_FIELD);
			lst.setValString("colvalue5", varcharValue
					+ "(255) NULL");
			lst.setValString("colname6", _EXT_FIELD);
			lst.setValString("colvalue6", bigtextValue
					+ " NULL ");
			lst.setValString("colname7", _DATE_FIELD);
			lst.setValString("colvalue7", dateValue);

			callCatalogManager(lst);
		}
	}

	/**
	 * Bulk insert into PubHistory Table
	 * @param theEntries
	 */
	public void add(List<PubHistoryEntry> theEntries) {
		// init runs before the empty check, so even an empty or null batch creates the table.
		init();
		if (null == theEntries || theEntries.size() == 0)
			return;

		// One addrows command carries the whole batch, and every column key gets the entry's index
		// appended: the first entry fills resourceid0, id0 and so on, and the second fills
		// resourceid1.
		FTValList lst = new FTValList();
		lst.setValString("ftcmd", "addrows");	
		lst.setValString("tablename", getTableName());

		int i = 0;
		// Formatted once, so every row in a batch gets the same logdate.
		String now = Util.formatJdbcDate(new Date());
		for (PubHistoryEntry entry : theEntries) {
			ResourceType resType = entry.getResource().getType();
			// Assets and asset types store only their resource id; every other resource type
			// stores the whole resource's toString().
			if (ResourceType.ASSET.equals(resType)
					|| ResourceType.ASSET_TYPE.equals(resType))
				lst.setValString(_RESOURCEID_FIELD + i, 
						entry.getResource().getResourceId().toString());
			else
				lst.setValString(_RESOURCEID_FIELD + i, entry.getResource()
						.toString());
			lst.setValString(_ID_FIELD + i, getICS().genID(true));
			String ver = entry.getVersion();
			// A missing version is stored as 0, the same default _APHEntryFromIList applies when
			// reading.
			lst.setValString(_ASSETVERSION_FIELD + i,
					Utilities.goodString(ver) ? ver : "0");
			// The asset date string is parsed by the Date(String) constructor and reformatted for
			// JDBC; when it is absent an empty string is sent instead.
			lst.setValString(
					_UPDATEDDATE_FIELD + i,
					Utilities.goodString(entry.getAssetdate())?
					Util.formatJdbcDate(new Date(entry.getAssetdate())):
					"");
			lst.setValString(_PUBSESSIONID_FIELD + i, entry.getPubsessionid());
			lst.setValString(_STATUS_FIELD + i, entry.getStatus());
			lst.setValString(_EXT_FIELD + i, entry.getExtStatus());
			
			lst.setValString(_DATE_FIELD + i, now);
			i++;
		}
		
		try {
			// Failures are only logged, so the caller gets no signal that the batch was lost.
			callCatalogManager(lst);
		} catch (Exception e) {
			log.error("Cannot write to " + getTableName() + e.getMessage(), e);
		}
	}

	/**
	 * Delete by publish session id
	 * @param pubsessionid
	 */
	public void delete(String pubsessionid) {
		if(!initialized)
			init();
		try {
			// Rows are removed by passing deleteSQL a SELECT of the session's ids together with
			// the id column name; an AssetException is rethrown as an unchecked RuntimeException.
			deleteSQL(
					"SELECT " + _ID_FIELD + " FROM " + getTableName() + " WHERE "
							+ _PUBSESSIONID_FIELD + "=" + quoteSQLString(pubsessionid),
							_ID_FIELD);
		} catch (AssetException e) {
			throw new RuntimeException("Cannot delete pubsessionid "
					+ pubsessionid + " log entries in table " + getTableName(),
					e);
		}

	}

	/**
	 * Query by publish session
	 * @param pubsessionid
	 * @param lastId
	 * @param limit
	 * @param status
	 * @param resIdFilter
	 * @return list of PubHistoryEntry
	 */
	public List<PubHistoryEntry> query(String pubsessionid, String lastId, int limit, String status,
			String resIdFilter) {
		init();
		List<String> tbls = new ArrayList<String>();
		tbls.add(getTableName());
		
		// Keyset paging: only ids above lastId come back, in id order and capped by limit, so a
		// caller passes the last id of one page to get the next page.
		PreparedStmt stmt = new PreparedStmt(
				"select * from " + getTableName() + " where "
						+ _PUBSESSIONID_FIELD +"=?"
						+ " and " + _ID_FIELD
						+">?"
						+ " and " + _STATUS_FIELD
						+ " like ?"
						+ " and " + _RESOURCEID_FIELD
						+" like ?"
						+ " ORDER BY " + _ID_FIELD, tbls);
		stmt.setElement(0, Types.VARCHAR);
		stmt.setElement(1, Types.VARCHAR);
		stmt.setElement(2, Types.VARCHAR);
		stmt.setElement(3, Types.VARCHAR);
		StatementParam data = stmt.newParam();
		data.setString(0, pubsessionid);
		// An empty lastId becomes 0, which starts from the first page.
		data.setString(1, Utilities.goodString(lastId) ? lastId : "0");
		// Filters match substrings, so a status of DONE becomes %DONE%; an empty filter becomes %,
		// and under SQL LIKE that matches any value that is not NULL.
		data.setString(2, Utilities.goodString(status) ? '%' + status + '%' : "%"); 
		data.setString(3, Utilities.goodString(resIdFilter) ? '%' + resIdFilter + '%' : "%"); 

		stmt.setLimit(limit);
		
		List<PubHistoryEntry> list = new ArrayList<PubHistoryEntry>();
		IList result = getICS().SQL(stmt, data, false);
		
		if (null != result && result.hasData()) {
			try {
				int numRows = result.numRows();
				for (int row = 0; row < numRows; row++) {
					// IList rows are 1-based, hence row + 1.
					result.moveTo(row + 1);
					list.add(_APHEntryFromIList(result));
				}
			} 
			catch (Exception e) {
				// A read error is logged and the rows parsed so far are returned; the finally
				// block discards the result list in every case.
				log.error("Error reading query results for " + getTableName() 
						+", " + e.getMessage());
				e.printStackTrace();
			} finally {
				discardList(result);
			}
		}		
		return list;
	}

	/**
	 * Count by pubsession id and status
	 * @param pubsessionid
	 * @param status
	 * @return number of matching entries
	 */
	public int count(String pubsessionid, String status) {
		int count = 0;
		// Status is wrapped in % the same way query wraps it; on an AssetException the error is
		// logged and 0 is returned, which cannot be told apart from no matches.
		status = Utilities.goodString(status) ? '%' + status + '%' : "%";
		try {
			count = countSQL("SELECT COUNT(" + _ID_FIELD + ") AS countvar FROM "
					+ getTableName() + " WHERE " + _PUBSESSIONID_FIELD + "="
					+ quoteSQLString(pubsessionid) + " AND " + _STATUS_FIELD
					+ " like " + quoteSQLString(status));
		} catch (AssetException e) {
			log.error("Cannot count from " + getTableName() + ": "
					+ e.getMessage());
		}
		return count;
	}

	/**
	 * Converts an IList row into a PubHistoryEntry
	 * 
	 * @param ilist
	 *            IList row
	 * @return PubHistoryEntry object
	 * @throws NoSuchFieldException
	 */
	private PubHistoryEntry _APHEntryFromIList(IList ilist)
			throws NoSuchFieldException {
		// Each row is rebuilt with ResourceType.ASSET whatever kind of resource add stored. The
		// version defaults to 0, an empty updateddate becomes null, and logdate is parsed from its
		// JDBC form and then rendered with the parsed object's toString().
		PubHistoryEntry entry = new PubHistoryEntry();
		entry.setId(ilist.getValue(_ID_FIELD));
		entry.setResource(new ResourceIdImpl<String>(ilist
				.getValue(_RESOURCEID_FIELD), ResourceType.ASSET));
		String ver = ilist.getValue(_ASSETVERSION_FIELD);
		entry.setVersion(Utilities.goodString(ver) ? ver : "0");
		String udate = ilist.getValue(_UPDATEDDATE_FIELD);
		entry.setAssetdate(Utilities.goodString(udate) ? udate : null);
		entry.setPubsessionid(ilist.getValue(_PUBSESSIONID_FIELD));
		entry.setStatus(ilist.getValue(_STATUS_FIELD));
		entry.setExtStatus(ilist.getValue(_EXT_FIELD));
		entry.setLogDate(
				Util.parseJdbcDate(
						ilist.getValue(_DATE_FIELD)).toString());
		return entry;
	}

	/**
	 * Determines whether the DB table already exists
	 * 
	 * @return {@code true} if the table exists, {@code false} otherwise
	 */
	private boolean isTableExist(String tableName) {

		// The table counts as existing when SystemInfo has any row with this tblname; the result
		// list is discarded after the check.
		String existsQry = "SELECT * from SystemInfo " + "where tblname='"
				+ tableName + "'";

		boolean ret = false;

		PreparedStmt stmt = new PreparedStmt(existsQry, Collections
				.singletonList("SystemInfo"));
		StatementParam param = stmt.newParam();
		IList result = getICS().SQL(stmt, param, false);
		if (null != result && result.hasData())
			ret = true;
		if (null != result)
			discardList(result);
		return ret;

	}
	
	/**
	 * Calls install with a null ACL list; initialized is set only after success, so a failure is
	 * logged, rethrown unchecked, and tried again on the next call.
	 */
	private void init() {
		if (!initialized) {
			try {
				install(null);
				initialized = true;
			} catch (AssetException e) {
				log.error("Cannot create message bus table" + e.getMessage());
				throw new RuntimeException(e);
			}
		}
	}
}

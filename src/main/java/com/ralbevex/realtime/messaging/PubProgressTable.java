/*
 * Tracks the progress of each component in a publish session in FW_PubProgress, with one row per
 * session and component. registerComponent inserts a row with status 'W' and progress 0 unless one
 * already exists. setComponentStatus registers first and then overwrites the row's progress, last
 * action, status, routing and update time. Readers fetch one component's numeric progress, all of
 * a session's component rows in id order, or the earliest start date in a session, and delete
 * drops a session's rows. Table creation is lazy: init runs install once and records success in
 * initialized, but only registerComponent, setComponentStatus and delete call it.
 */
package com.ralbevex.realtime.messaging;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class implements PubProgress table which stores the progress of the publish
 */

public class PubProgressTable extends BaseTable {

	/**
	 * Column names are used by the DDL in install, by the SQL strings and by
	 * _compStatusFromIlistRow, so all three must change together.
	 */
	protected static final String _COMPONENT_FIELD = "component";
	protected static final String _PROGRESS_FIELD = "progress";
	protected static final String _LASTACTION_FIELD = "lastaction";
	protected static final String _STARTDATE_FIELD = "started";
	protected static final String _NOW_FIELD = "lastupdate";
	protected static final String _ID_FIELD = "id";
	protected static final String _PUBSESSIONID_FIELD = "pubsession";
	protected static final String _ROUTING_FIELD = "routing";
	protected static final String _STATUS_FIELD = "status";
	
	private static final String PUBPROG_TABLE = "FW_PubProgress";
	private static Log log = LogFactory
			.getLog("com.ralbevex.logging.cs.xcelerate.publish");

	/**
	 * Upper bound for stored lastAction text; setComponentStatus keeps at most maxvarcharsize - 1
	 * characters.
	 */
	private int maxvarcharsize;
	
	/**
	 * False until an install call from init succeeds for this instance.
	 */
	private boolean initialized;

	/**
	 * Constructor; reads the maximum varchar size, defaulting to 500.
	 * 
	 * @param ics ICS object
	 */
	public PubProgressTable(ICS ics) {
		super(ics, PUBPROG_TABLE);
		// Any failure to read or parse cc.maxvarcharsize, such as a missing or non-numeric value,
		// falls back to 500.
		try {
			maxvarcharsize = Integer.parseInt(XcelProperties
					.getRequiredProperty(getICS(), "cc.maxvarcharsize"));
		} catch (Exception e) {
			maxvarcharsize = 500;
		}
	}

	/**
	 * Install the table in the database
	 * @param aclList
	 * @throws AssetException 
	 */
	public void install(String aclList) throws AssetException {

		// The table is created only when SystemInfo has no row for it.
		if (!isTableExist(getTableName())) {

			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "createtable");
			lst.setValString("aclList", aclList);
			lst.setValString("tablename", getTableName());
			
			lst.setValString("systable", "obj");
			lst.setValString("uploadDir", "/");			

			String longValue = XcelProperties.getRequiredProperty(getICS(),
					"cc.bigint");
			String varcharValue = XcelProperties.getRequiredProperty(getICS(),
					"cc.varchar");
			String bigtextValue = XcelProperties.getRequiredProperty(getICS(),
					"cc.bigtext");
			String tstampValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.datetime");
			String charValue = XcelProperties.getRequiredProperty(getICS(), "cc.char"); 
			
			// The nine colnameN/colvalueN pairs run from 0 to 8. progress is a 12-character
			// varchar that holds a number as text, status uses the cc.char type with no size, and
			// lastaction is big text.
			lst.setValString("colname0", _ID_FIELD);
			lst.setValString("colvalue0", longValue
					+ " PRIMARY KEY NOT NULL");
			
			lst.setValString("colname1", _COMPONENT_FIELD);
			lst.setValString("colvalue1", varcharValue
					+ "(255) NOT NULL");
			lst.setValString("colname2", _PROGRESS_FIELD);
			lst.setValString("colvalue2", varcharValue
					+ "(12) NOT NULL");
			lst.setValString("colname3", _STARTDATE_FIELD);
			lst.setValString("colvalue3", tstampValue
					+ " NULL");
			lst.setValString("colname4", _NOW_FIELD);
			lst.setValString("colvalue4", tstampValue
					+ " NULL");
			lst.setValString("colname5", _PUBSESSIONID_FIELD);
			lst.setValString("colvalue5", longValue
					+ " NOT NULL");
			lst.setValString("colname6", _ROUTING_FIELD);
			lst.setValString("colvalue6", varcharValue
					+ "(255) NULL");
			lst.setValString("colname7", _STATUS_FIELD);
			lst.setValString("colvalue7", charValue
					+ " NOT NULL");
			lst.setValString("colname8", _LASTACTION_FIELD);
			lst.setValString("colvalue8", bigtextValue
					+ " NULL ");
			
			callCatalogManager(lst);
		}
	}	
	/**
	 * Determines whether the DB table already exists
	 * 
	 * @return {@code true} if the table exists, {@code false} otherwise
	 */
	private boolean isTableExist(String tableName) {

		// Any row in SystemInfo with this tblname means the table exists.
		String existsQry = "SELECT * from SystemInfo " + "where tblname='"
				+ tableName + "'";

		boolean ret = false;

		PreparedStmt stmt = new PreparedStmt(existsQry, Collections
				.singletonList("SystemInfo"));
		StatementParam param = stmt.newParam();
		IList result = getICS().SQL(stmt, param, false);
		if (null != result && result.hasData())
			ret = true;
		return ret;

	}

	/**
	 * Inserts one row per session and component, starting at progress 0; a second call for the
	 * same pair returns without writing, and a write failure is rethrown unchecked.
	 */
	public void registerComponent(String pubsessionid, String component,
			String routing) {
		if(!initialized)
			init();
		
		// The existence check ignores routing, so registering again with a different routing keeps
		// the original row.
		if (_componentExists(pubsessionid, component, routing))
			return;
		FTValList list = new FTValList();
		list.setValString("ftcmd", "addrow");
		list.setValString("tablename", getTableName());
		list.setValString(_ID_FIELD, getICS().genID(true));
		list.setValString(_PUBSESSIONID_FIELD, pubsessionid);
		list.setValString(_COMPONENT_FIELD, component);
		// new components start in status 'W'
		list.setValString(_STATUS_FIELD, String.valueOf('W'));
		list.setValString(_PROGRESS_FIELD, "0");
		list.setValString(_ROUTING_FIELD, routing);
		try {
			callCatalogManager(list);
		} catch (AssetException e) {
			log.error("Cannot write to publish log table " + getTableName(), e);
			throw new RuntimeException("Cannot write to publish log table "
					+ getTableName(), e);
		}
	}

	/**
	 * True when any row matches the session and component; the routing argument plays no part in
	 * the query, and a read error is rethrown as a RuntimeException.
	 */
	private boolean _componentExists(String pubsessionid, String component,
			String routing) {
		boolean retval = false;
		try {
			IList ilist = 
				querySQL("select 1 from " + getTableName() + " WHERE "
						+ _PUBSESSIONID_FIELD + "=" + quoteSQLString(pubsessionid) + " AND "
						+ _COMPONENT_FIELD + "=" + quoteSQLString(component));
			if (null != ilist) {
				if (ilist.hasData())
					retval = true;
				//RegisterList for auto-close
				getICS().RegisterList(ilist.getName(), null);
			}
		} catch (AssetException e) {
			log.error("Cannot read table " + getTableName(), e);
			throw new RuntimeException("Cannot read table " + getTableName(), e);
		}
		return retval;
	}
	/**
	 * Update the component status in the DB
	 * @param pubsessionid
	 * @param component
	 * @param routing
	 * @param progress
	 * @param lastAction
	 * @param status
	 * @param touchstart
	 * @return {@code true} if component status was successfully
	 * updated in the DB, {@code false} otherwise 
	 */
	public boolean setComponentStatus(String pubsessionid, String component,
			String routing, String progress, String lastAction,
			char status, boolean touchstart) {
		if(!initialized)
			init();
		
		boolean retval = true;
		// Registering first makes sure the UPDATE below has a row to change; an error there
		// escapes as a RuntimeException rather than as a false return.
		registerComponent(pubsessionid, component, routing);
		// One timestamp serves both lastupdate and, when touchstart is set, started.
		String now = Util.formatJdbcDate(new Date());
		if(Utilities.goodString(lastAction)){
			// With the default size of 500, a 600-character lastAction is cut to its first 499
			// characters.
			if(lastAction.length()>maxvarcharsize-1)
				lastAction = lastAction.substring(0, maxvarcharsize-1);
		}
		
		try {
			// String.valueOf turns a null progress or lastAction into the text null before
			// quoting; only an AssetException from this update makes the method return false.
			executeSQL("UPDATE " + getTableName() + " SET " + _NOW_FIELD + "="
					+ prepareSQLDate(now) + ", " + _PROGRESS_FIELD + "="
					+ quoteSQLString(String.valueOf(progress)) + ", "
					+ _LASTACTION_FIELD + "="
					+ quoteSQLString(String.valueOf(lastAction)) + ", "
					+ _STATUS_FIELD + "=" + quoteSQLString("" + status) + ", "
					+ _ROUTING_FIELD + "=" + quoteSQLString(routing)
					+ (touchstart ? "," + _STARTDATE_FIELD + "="
							+ prepareSQLDate(now) : "") + " WHERE "
					+ _PUBSESSIONID_FIELD + "=" + quoteSQLString(pubsessionid) + " AND "
					+ _COMPONENT_FIELD + "=" + quoteSQLString(component));
		} catch (AssetException e) {
			log.error("Cannot write to publish log table " + getTableName(), e);
			retval = false;
		}
		return retval;
	}

	/**
	 * Get component progress
	 * @param pubsessionid
	 * @param component
	 * @return component progress
	 */
	public int getComponentProgress(String pubsessionid, String component) {
		// -1 stands for no row, a query error, or a progress value that does not parse as an int;
		// only the first matching row is read.
		int retval = -1;
		try {
			IList ilist = 
				querySQL("select " + _PROGRESS_FIELD + " from "
						+ getTableName() + " WHERE " + _PUBSESSIONID_FIELD
						+ "=" + quoteSQLString(pubsessionid) + " AND " + _COMPONENT_FIELD + "="
						+ quoteSQLString(component));
			if (null != ilist && ilist.hasData()) {
				ilist.moveTo(1);
				retval = Integer.parseInt(ilist.getValue(_PROGRESS_FIELD));
				//RegisterList for auto-close
				getICS().RegisterList(ilist.getName(), null);
			}
		} catch (AssetException e) {
			log.error("Cannot query table " + getTableName(), e);
		} catch (NoSuchFieldException e) {
			log.error("Cannot query table " + getTableName(), e);
		} catch (Exception e) {
			log.error("Cannot query table " + getTableName(), e);
		}
		return retval;
	}

	/**
	 * Get the statuses of all components for given a publish session id
	 * @param pubsessionid
	 * @return list of rows from the pub log table
	 */
	public List<ComponentStatus> getComponentStatuses(String pubsessionid) {
		List<ComponentStatus> clist = new ArrayList<ComponentStatus>();
		try {
			// Rows are listed in id order; IList rows are 1-based, hence the loop runs from 1 to
			// numRows.
			IList ilist = 
				querySQL("select * from " + getTableName() + " WHERE "
						+ _PUBSESSIONID_FIELD + "=" + quoteSQLString(pubsessionid)
						+ " ORDER BY " + _ID_FIELD);
			if (null != ilist) {
				for (int i = 1; i <= ilist.numRows(); i++) {
					ilist.moveTo(i);
					ComponentStatus cstatus = _compStatusFromIlistRow(ilist);
					clist.add(cstatus);
				}
				//RegisterList for auto-close
				getICS().RegisterList(ilist.getName(), null);
			}
		} catch (AssetException e) {
			// Both kinds of failure are logged and rethrown unchecked, unlike in
			// getComponentProgress, which swallows them.
			log.error("Cannot query table " + getTableName(), e);
			throw new RuntimeException("Cannot query " + getTableName(), e);
		} catch (NoSuchFieldException e) {
			log.error("Cannot query table " + getTableName(), e);
			throw new RuntimeException("Cannot query " + getTableName(), e);
		}
		return clist;
	}

	/**
	 * Get the earliest start date of the components for a given session id
	 * @param pubsessionid
	 * @return the start date, or an empty string if none was found
	 */
	public String getStartDate(String pubsessionid) {
		String retval = "";
		try {
			// MIN over started picks the earliest start among the session's components; any row
			// count other than one leaves the empty-string default.
			IList ilist = 
				querySQL("select MIN(" + _STARTDATE_FIELD
						+ ") as startdate from " + getTableName() + " WHERE "
						+ _PUBSESSIONID_FIELD + "=" + quoteSQLString(pubsessionid));
			if (null != ilist) {
				if (ilist.numRows() == 1) {
					ilist.moveTo(1);
					retval = ilist.getValue("startdate");
				}
				//RegisterList for auto-close
				getICS().RegisterList(ilist.getName(), null);
			}
		} catch (AssetException e) {
			log.error("Cannot query table " + getTableName(), e);
			throw new RuntimeException("Cannot query " + getTableName(), e);
		} catch (NoSuchFieldException e) {
			log.error("Cannot query table " + getTableName(), e);
			throw new RuntimeException("Cannot query " + getTableName(), e);
		}
		return retval;
	}
	/**
	 * Delete by publish session id
	 * @param pubsessionid
	 */
	public void delete(String pubsessionid){
		if(!initialized)
			init();
		try {
			// deleteSQL receives a SELECT of the session's ids plus the id column name; an
			// AssetException is rethrown unchecked.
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
	 * Initialize the DB table if it does not exist
	 */
	private void init(){
		// install(null) passes no ACL list; the flag is set only after install returns, so a
		// failure is logged, rethrown unchecked, and tried again on the next call.
		if(!initialized){
			try {
				install(null);
				initialized = true;
			} catch (AssetException e) {
				log.error("Cannot create publish log table " + e.getMessage());
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * Converts an IList row into a ComponentStatus
	 * 
	 * @param ilist
	 *            IList row
	 * @return ComponentStatus object
	 * @throws NoSuchFieldException
	 */
	private ComponentStatus _compStatusFromIlistRow(IList ilist)
			throws NoSuchFieldException {
		ComponentStatus cstatus = new ComponentStatus();
		cstatus.setComponent(ilist.getValue(_COMPONENT_FIELD));
		cstatus.setProgress(ilist.getValue(_PROGRESS_FIELD));
		// Only the first character of the status column is kept, matching the single char that
		// setComponentStatus writes.
		cstatus.setStatus(ilist.getValue(_STATUS_FIELD).charAt(0));
		cstatus.setLastAction(ilist.getValue(_LASTACTION_FIELD));
		// started and lastupdate are copied as the raw strings the IList returns, not as parsed
		// dates.
		cstatus.setStarted(ilist.getValue(_STARTDATE_FIELD));
		cstatus.setLastUpdate(ilist.getValue(_NOW_FIELD));
		cstatus.setPubsessionId(ilist.getValue(_PUBSESSIONID_FIELD));
		cstatus.setRouting(ilist.getValue(_ROUTING_FIELD));
		return cstatus;
	}
	
}

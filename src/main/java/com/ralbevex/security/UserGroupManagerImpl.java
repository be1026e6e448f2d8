/*
 * Keeps each user's group membership as one row of FW_CSUserGroups, with the username and a
 * comma-joined groups column. The security managers read it back through getUserGroups.
 * assignUserGroups checks that the user and every group exist, removes any old row and adds the
 * new one through the catalog manager. Both writers then flush the caches tied to the
 * getAllUserGroups element. install and deinstall create or drop the table, each guarded by
 * isTableExist.
 */
package com.ralbevex.security;

import COM.FutureTense.Access.GroupManagerImpl;
import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.security.GroupManager;
import com.ralbevex.cs.core.security.SecurityException;
import com.ralbevex.cs.core.security.UserGroupManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserGroupManagerImpl implements UserGroupManager {

	/**
	 * logical content server interface
	 */
	protected ICS ics;
	protected final String storageTable = "FW_CSUserGroups";
	/**
	 * The SQL strings are static and are set by the constructor, so every instance writes the same
	 * text into them and none can be used before one instance exists.
	 */
	protected static String selectSQL;

	protected static String lookupSQL;
	protected static String tableExistSQL;
	protected static String removeSQL;
	protected static String updateSQL;
	protected final static String SystemInfo = "SystemInfo";
	protected final static String NAME = "username";
	/**
	 * The sizes are appended to the cc.varchar property in createTbl; if that property were
	 * VARCHAR, the username column would be VARCHAR(64).
	 */
	protected final static String NAMEINFO = "(64)";
	protected final static String GROUPS = "groups";
	protected final static String GROUPSINFO = "(1024)";

	private static String SelectAllSQL;
	/**
	 * The element whose cached pages are flushed after every write.
	 */
	public final static String elementName = "ralbevex/getAllUserGroups";

	public UserGroupManagerImpl(ICS ics) {
		assert null != ics;
		this.ics = ics;
		// Both the stored and the given name are lowercased, so Alice and alice match the same
		// row.
		selectSQL = "SELECT " + GROUPS + " FROM " + storageTable + " WHERE LOWER("
				+ NAME + ")=?";
		tableExistSQL = "SELECT * from " + SystemInfo + " where tblname='"
				+ storageTable + "'";
		removeSQL = "DELETE FROM " + storageTable + " WHERE LOWER(" + NAME + ")=";
		SelectAllSQL = "SELECT * FROM " + storageTable;
	}

	public void assignUserGroups(String username, List<String> groups)
			throws SecurityException {
		// user must exist, group must exist

		if (!SecurityUtil.userExist(ics, username)) {
			throw new SecurityException("user " + username
					+ " does not exist in Content Server.");
		}
		// A null or empty list removes the user's row and adds no new one.
		if (null == groups || groups.size() == 0) {
			removeUserGroups(username);
			return;
		}

		GroupManagerImpl impl = new GroupManagerImpl(this.ics);
		// A single unknown group aborts the call before any row is changed.
		for (String group : groups) {
			if (!((GroupManager) impl).exist(group)) {
				throw new SecurityException("Group " + group
						+ " does not exist in Content Server");
			}
		}

		// The old row is deleted before addrow so the user does not end up with two rows; if
		// addrow then fails, the user has no row left.
		if (getUserGroups(username).size() > 0) {
			removeUserGroups(username);
		}
		FTValList lst = new FTValList();

		lst.setValString("ftcmd", "addrow");
		lst.setValString("tablename", storageTable);
		lst.setValString("username", username);
		// For example, editors and authors are stored as editors,authors, and getUserGroups splits
		// them back on the comma.
		lst.setValString("groups", _toCommaString(groups));
		try {
			this.callCatalogManager(lst);
		} catch (Exception e) {
			throw new SecurityException("Could not store groups for user "
					+ username + ": " + e.getMessage());
		}
		CacheManager cm = new CacheManager(this.ics);
		String[] ids = new String[1];
		ids[0] = elementName;
		cm.setPagesByID(ics, ids);
		cm.flushCSEngine(ics, 2);
		cm.flushSSEngines(ics);

	}

	public void removeUserGroups(String username) throws SecurityException {
		if (!isTableExist()) {
			return;
		}
		// quotes in the name are doubled so the literal cannot be broken out of
		String sql = removeSQL + "'" + String.valueOf(username).toLowerCase().replace("'", "''") + "'";
		ics.SQL(storageTable, sql, "temp", -1, false, true, new StringBuffer());
		ics.FlushCatalog(storageTable);
		CacheManager cm = new CacheManager(this.ics);
		String[] ids = new String[1];
		ids[0] = elementName;
		cm.setPagesByID(ics, ids);
		cm.flushCSEngine(ics, 2);
		cm.flushSSEngines(ics);
	}

	public Map<String, List<String>> listUserGroups() throws SecurityException {

		// Rows are keyed by username as stored, not lowercased; if two rows share a name, the
		// later one replaces the earlier in the map.
		PreparedStmt stmt = new PreparedStmt(SelectAllSQL, Collections
				.singletonList(storageTable));
		StatementParam param = stmt.newParam();
		IList rows = ics.SQL(stmt, param, true);
		Map<String, List<String>> ret = new HashMap<String, List<String>>();
		if (null != rows && rows.hasData()) {
			for (int i = 0; i < rows.numRows(); i++) {
				// IList rows count from 1, so row i is reached with i + 1.
				rows.moveTo(i + 1);
				try {
					String username = rows.getValue(NAME);
					ret.put(username, Arrays.asList(rows.getValue(GROUPS)
							.split(",")));
				} catch (NoSuchFieldException e) {
				}
			}

		}
		return ret;
	}

	public List<String> getUserGroups(String userName) throws SecurityException {
		// An unknown user throws instead of returning an empty list, and the exception reaches
		// callers such as the security managers' per-user checks.
		if (!SecurityUtil.userExist(ics, userName)) {
			throw new SecurityException("user " + userName
					+ " does not exist in Content Server.");
		}
		PreparedStmt stmt = new PreparedStmt(selectSQL, Collections
				.singletonList(storageTable));
		stmt.setElement(0, storageTable, NAME);
		StatementParam param = stmt.newParam();
		param.setString(0, userName.toLowerCase());
		IList results = ics.SQL(stmt, param, true);
		List<String> ret = new ArrayList<String>();
		if (null != results && results.hasData()) {
			// get first position
			results.moveTo(1);
			try {
				ret.addAll(Arrays.asList(results.getValue(GROUPS).split(",")));
			} catch (NoSuchFieldException e) {
			}
		}
		// A user with no row gets an empty list, which the security managers answer by checking
		// with a null group.
		return ret;
	}

	/**
	 * Checks if storage table exists in System Table, return true if exist,
	 * false otherwise
	 * 
	 */
	protected boolean isTableExist() {
		boolean ret = false;

		PreparedStmt stmt = new PreparedStmt(tableExistSQL, Collections
				.singletonList("SystemInfo"));
		StatementParam param = stmt.newParam();
		IList result = ics.SQL(stmt, param, false);

		// Any row in SystemInfo naming the table counts as the table existing.
		if (null != result && result.hasData()) {
			ret = true;
		}
		return ret;
	}

	protected void deleteTbl() throws Exception {
		boolean tableExists = isTableExist();

		if (tableExists) {
			FTValList lst = new FTValList();

			lst.setValString("ftcmd", "deletetable");
			lst.setValString("tablename", storageTable);
			this.callCatalogManager(lst);
		}
	}

	protected void createTbl() throws Exception {
		boolean tableExists = isTableExist();

		if (!tableExists) {
			String varcharValue = this.ics.GetProperty("cc.varchar");
			FTValList lst = new FTValList();

			lst.setValString("ftcmd", "createtable");
			lst.setValString("tablename", storageTable);
			lst.setValString("systable", "obj");
			lst.setValString("colname0", NAME);
			lst.setValString("colvalue0", varcharValue + NAMEINFO);
			lst.setValString("colname1", GROUPS);
			lst.setValString("colvalue1", varcharValue + GROUPSINFO);
			this.callCatalogManager(lst);
		}

	}

	public void install() throws Exception {
		this.createTbl();
	}

	public void deinstall() throws Exception {
		this.deleteTbl();
	}

	protected void callCatalogManager(final FTValList lst) throws Exception {
		// errno is cleared first so the value read afterwards belongs to this call alone.
		this.ics.ClearErrno();

		// The call fails either when CatalogManager returns false or when it returns true but
		// leaves an errno other than 0 or -101.
		if (!this.ics.CatalogManager(lst)) {
			int result = this.ics.GetErrno();

			throw new Exception("Error: errno=" + result
					+ " on call to catalog manager for table '" + storageTable
					+ "'");
		}

		int result = this.ics.GetErrno();

		if (result != 0 && result != -101) {
			// errno -101 is not treated as an error
			throw new Exception("Error: errno=" + result
					+ " on call to catalog manager for table '" + storageTable
					+ "'");
		}
	}

	/**
	 * Joins the names with commas between them and none at either end.
	 */
	private String _toCommaString(List<String> groups) {
		boolean needComma = false;
		StringBuilder sb = new StringBuilder();
		for (String group : groups) {
			if (needComma) {
				sb.append(",");
			} else {
				needComma = true;
			}
			sb.append(group);
		}
		return sb.toString();
	}

}

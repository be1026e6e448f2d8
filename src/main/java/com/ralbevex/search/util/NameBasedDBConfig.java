/*
 * Base class for a storage table keyed by a name column. install creates the table through the
 * subclass's createTbl, and deinstall drops it through the catalog manager; both hold a write lock
 * named after the table. lookupNames reads names under a read lock, and removeByName deletes one
 * row by name. lookupSQL and tableExistSQL are left null by the constructor and must be assigned
 * before lookupNames or deinstall runs.
 */
package com.ralbevex.search.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Install/Deinstall support for name based storage tables. Also provides util
 * methods to update and lookup the storage.
 * 
 */
public abstract class NameBasedDBConfig {

	protected ICS ics;

	/**
	 * Storage table
	 */
	protected String storageTable;
	/**
	 * Select query
	 */
	protected String selectSQL;

	/**
	 * Lookup query
	 */
	protected String lookupSQL;

	/**
	 * Query for checking existence of table
	 */
	protected String tableExistSQL;
	
	/**
	 * Query to remove registration
	 */
	protected String removeSQL;
	
	protected static final String _NAME_FLD = "name";
	protected static final String _NAME_FLD_INFO = "(255) UNIQUE NOT NULL";
	
	
	protected static final String SystemInfo = "SystemInfo";
	
	
	private Log log = LogFactory
	.getLog("com.ralbevex.search.asset");
	

	/**
	 * The remove statement ends in an open quote; removeByName appends the escaped name and the
	 * closing quote.
	 */
	public NameBasedDBConfig(ICS ics, String storage) {
		this.ics = ics;
		this.storageTable = storage;
		/* create remove SQL statement */
		this.removeSQL = "DELETE from " + storageTable + " WHERE name='";		
	}

	public void install() throws Exception {

		// The lock is taken before the try, so a failed lock skips leaveWriteLock; once taken, it
		// is released whatever createTbl does.
		enterWriteLock();
		try {
			createTbl();
		} catch (Exception ex) {
			throw ex;
		} finally {
			leaveWriteLock();
		}
	}

	public void deinstall() throws Exception {

		enterWriteLock();
		try {
			deleteTbl();
		} catch (Exception ex) {
			throw ex;
		} finally {
			leaveWriteLock();
		}
	}

	protected void deleteTbl() throws Exception {
		// A missing table is skipped, so deinstall can run more than once.
		boolean tableExists = isTableExist();
		if (tableExists) {
			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "deletetable");
			lst.setValString("tablename", storageTable);
			callCatalogManager(lst);
		}
	}

	protected abstract void createTbl() throws Exception;

	public void removeByName(String name) throws Exception {
		// Example: name a'b yields DELETE from <table> WHERE name='a''b'.
		String sqlstmt = removeSQL;
		// escape quotes so the name stays a single SQL literal
		if (name != null)
			sqlstmt += name.replace("'", "''") + "'";
		StringBuffer errstr = new StringBuffer();
		ics.SQL(storageTable, sqlstmt, "delete", -1, true, errstr);
		ics.RegisterList("delete", null);
		int error = ics.GetErrno();
		// Errno 0 and -502 both count as success; any other code throws, and the catalog is
		// flushed only on success.
		if (0 != error && -502 != error) {
			throw new Exception("Error deleting queue entry " + name + " from "
					+ storageTable + ". Error no. returned is: " + error);
		}
		ics.FlushCatalog(storageTable);
	}

	protected void callCatalogManager(FTValList lst) throws Exception {
		// Errno is cleared first so the later check sees only this call's result.
		ics.ClearErrno();

		if (!ics.CatalogManager(lst)) {
			int result = ics.GetErrno();
			throw new Exception("Error: errno=" + result
					+ " on call to catalog manager for table '" + storageTable
					+ "'");
		}
		int result = ics.GetErrno();
		// A true return is still checked: errno 0 or -101 passes, anything else throws.
		if (result != 0 && result != -101)
		{
			throw new Exception("Error: errno=" + result
					+ " on call to catalog manager for table '" + storageTable
					+ "'");
		}

	}

	/**
	 * Executes a query and checks the result to determine if the table
	 * exists.
	 * 
	 * @return true if table exists
	 */
	protected boolean isTableExist() {
		boolean ret = false;

		// Any returned row counts as the table existing; the query is registered against
		// SystemInfo.
		PreparedStmt stmt = new PreparedStmt(tableExistSQL,
				Collections.singletonList(SystemInfo));
		StatementParam param = stmt.newParam();
		IList result = ics.SQL(stmt, param, false);

		if (null != result && result.hasData())
			ret = true;

		return ret;
	}

	protected void enterWriteLock() throws Exception {
		try {
			// A lock manager is made on each call, and its AssetException is wrapped in a plain
			// Exception.
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.enterWriteLock(storageTable);
		} catch (AssetException e) {
			throw new Exception(e);
		}

	}

	protected void leaveWriteLock() throws Exception {
		try {
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.leaveWriteLock(storageTable);
		} catch (AssetException e) {
			throw new Exception(e);
		}
	}

	protected void enterReadLock() throws Exception {
		try {
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.enterReadLock(storageTable);
		} catch (AssetException e) {
			throw new Exception(e);
		}
	}

	protected void leaveReadLock() throws Exception {
		try {
			ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.leaveReadLock(storageTable);
		} catch (AssetException e) {
			throw new Exception(e);
		}
	}

	protected List<String> lookupNames() {
		List<String> ret = new ArrayList<String>();

		PreparedStmt stmt = new PreparedStmt(lookupSQL,
				Collections.singletonList(storageTable));
		StatementParam param = stmt.newParam();
		try {
			// The read lock is released in the inner finally; any failure, including a lock error,
			// is logged, and whatever names were gathered so far are returned.
			enterReadLock();
			try {
				IList result = ics.SQL(stmt, param, true);
				if (null != result && result.hasData()) {
					for (int i = 0; i < result.numRows(); i++) {
						// IList rows are 1-based.
						result.moveTo(i + 1);
						ret.add(result.getValue(_NAME_FLD));
					}
				}
			} catch (NoSuchFieldException e) {
				throw new Exception(e);
			} finally {
				leaveReadLock();
			}
		} catch (Exception e) {
			log.error("Unable to lookup names ", e);
		}
		return ret;
	}

}

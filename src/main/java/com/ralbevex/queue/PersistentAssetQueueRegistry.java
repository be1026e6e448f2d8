package com.ralbevex.queue;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.queue.QueueException;
import com.ralbevex.cs.core.queue.QueueRegistry;
import com.ralbevex.util.StringParserUtil;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * This class maintains a mapping of names to Queues, and provides a persistent
 * storage area. Names are intended to be meaningful as they will
 * allow other queues locate them.
 */
@SuppressWarnings("deprecation")
public class PersistentAssetQueueRegistry implements QueueRegistry<AssetQueue> 
{
	/*
	 * All SQL statements and result sets are only
	 * for use under the protection of a lock.
	 */
	private String _storageTable = "AssetQueues";
	private String _existsSQL;
	private String _lookupSQL;
	private String _tableExistSQL;
	/**
	 * Built in the field initializer rather than the constructor. This works because _storageTable
	 * is declared above it and instance initializers run in text order. _NAME_FLD is a constant,
	 * so it may sit below.
	 */
	private String _selectSQL = "select * from " + _storageTable + " where " + _NAME_FLD + "=?";
	private String _deleteSQL;
	private static final String _NAME_FLD = "name";
	private static final String _ASSETTYPE_FLD = "assettype";
	private static final String _ASSETSUBTYPE_FLD = "subtype";
	private static final String _QUEUETYPE_FLD = "queuetype";

	/**
	 * Column that holds the queue's class name. _toQueues instantiates it for rows whose queue
	 * type it does not recognise.
	 */
	public static final String _TARGETCLASS_FLD = "class";

	/**
	 * Column that holds the whole properties map serialised as one string. The siteid and action
	 * values travel inside it.
	 */
	public static final String _PROPERTIES = "properties";
	private static final String _SystemInfo="SystemInfo";

	/**
	 * Constructor
	 * 
	 * @param ics
	 *            context
	 */
	public PersistentAssetQueueRegistry(ICS ics) 
	{
		_existsSQL = "select id from " + _storageTable + " where "
				+ _NAME_FLD + "=?";
		_lookupSQL = "select * from " + _storageTable;
		// Table existence is checked by looking for the table's name in SystemInfo, with the name
		// written into the text as a literal.
		_tableExistSQL="SELECT * from "+_SystemInfo+" where tblname='"+_storageTable+"'";
		// Ends at "=", so the caller must append a quoted name literal. unregisterQueue does this.
		_deleteSQL = "delete from " + _storageTable + " where "
				+ _NAME_FLD + "=";
		ics_ = ics;
	}

	/**
	 * Install implementation - creates the parent tables if necessary.
	 * 
	 * @param ics
	 *            The ICS context.
	 */
	public void install(final ICS ics) throws QueueException {
		// The lock is taken before the try. A failed acquire then never reaches the release in
		// finally, and the existence check and the create run as one step under the lock.
		_enterWriteLock(ics);
		try
		{
			_createTbl(ics);
		}
		catch(QueueException ex)
		{
			// Queue errors pass through unchanged. Any other exception is wrapped.
			throw ex;
		}
		catch(Exception e)
		{
			throw new QueueException(e);
		}
		finally
		{
			// Released even when the create fails.
			_leaveWriteLock(ics);
		}
	}

	/**
	 * This method removes the tables that are used to store queues used by a
	 * process. You might wish to deinstall the queue after things have been
	 * uninstalled (for neatness sake).
	 * 
	 * @param cs
	 *            The ics context.
	 * @throws QueueException
	 *             if the table could not be removed.
	 */
	public void deinstall(ICS cs) throws QueueException 
	{
		_enterWriteLock(cs);
		try
		{
			_deleteTbl(cs);
		}
		catch(QueueException ex)
		{
			throw ex;
		}
		catch(Exception e)
		{
			throw new QueueException(e);
		}
		finally
		{
			_leaveWriteLock(cs);
		}
	}
	
	private boolean isTableExist(final ICS ics)
	{
		boolean ret=false;
		// No parameters are bound; the table name is already in the SQL text. A null or empty
		// result means the table is absent.
		PreparedStmt stmt = new PreparedStmt(_tableExistSQL, Collections.singletonList(_SystemInfo));		
		StatementParam param = stmt.newParam();
		IList result = ics.SQL(stmt, param, false);
		if (null != result && result.hasData()) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Delete the table.
	 * 
	 * @throws Exception
	 *             if the catalog manager call fails
	 */
	private void _deleteTbl(final ICS ics) throws Exception 
	{
		// An absent table is skipped, so calling deinstall twice raises no error.
		boolean tableExists=isTableExist(ics);
		if (tableExists) 
		{
			final FTValList lst = new FTValList();
			lst.setValString("ftcmd", "deletetable");
			lst.setValString("tablename", _storageTable);
			_callCatalogManager(ics, lst);
		}
	}

	/**
	 * Create the table.
	 * 
	 * @throws Exception
	 *             if the catalog manager call fails
	 */
	private void _createTbl(final ICS ics) throws Exception 
	{
		boolean tableExists=isTableExist(ics);
		if (!tableExists) 
		{
			// The column type prefix comes from a required property. For example, "VARCHAR" gives
			// "VARCHAR(255)" for most columns and "VARCHAR(1024)" for properties.
			final String c = XcelProperties.getRequiredProperty(ics,"cc.varchar");
			final FTValList lst = new FTValList();
			lst.setValString("ftcmd", "createtable");
			lst.setValString("tablename", _storageTable);
			lst.setValString("systable", "obj");
			lst.setValString("uploadDir", "/");

			lst.setValString("colname0", _NAME_FLD);
			lst.setValString("colvalue0", c + "(255) NOT NULL");
			
			lst.setValString("colname1", _ASSETTYPE_FLD);
			lst.setValString("colvalue1", c + "(255)");
			
			lst.setValString("colname2", _ASSETSUBTYPE_FLD);
			lst.setValString("colvalue2", c + "(255)");

			lst.setValString("colname3", _QUEUETYPE_FLD);
			lst.setValString("colvalue3", c + "(255)");

			lst.setValString("colname4", _TARGETCLASS_FLD);
			lst.setValString("colvalue4", c + "(255)");

			lst.setValString("colname5", _PROPERTIES);
			lst.setValString("colvalue5", c + "(1024)");
			_callCatalogManager(ics, lst);
		}
	}

	/**
	 * Helper method that turns the catalog manager return codes into exceptions.
	 * 
	 * @param ics
	 *            ics
	 * @param lst
	 *            list
	 * @throws QueueException
	 */
	private void _callCatalogManager(final ICS ics, final FTValList lst) throws QueueException {
		// Errno is cleared first so that a value left by an earlier call is not read as this
		// call's result.
		ics.ClearErrno();
		if (!ics.CatalogManager(lst)) {
			final int errno = ics.GetErrno();
			throw new QueueException("Error: errno=" + errno + " on call to catalog manager for table '" + _storageTable + "'");
		}
		// A true return can still carry a negative errno, and that is treated as failure too. Zero
		// or a positive errno counts as success.
		final int errno = ics.GetErrno();
		if (errno < 0) {
			throw new QueueException("Error: errno=" + errno + " on call to catalog manager for table '" + _storageTable + "'");
		}
	}

	/**
	 * Returns true if the queue is already known.
	 * 
	 * @param ics
	 *            ics
	 * @param queue
	 *            Queue
	 * @return boolean
	 */
	private boolean _queueExists(final ICS ics, final AssetQueue queue)
	{
		final PreparedStmt stmt = new PreparedStmt(_existsSQL, Collections.singletonList(_storageTable));
		stmt.setElement(0, _storageTable, _NAME_FLD);
		StatementParam param = stmt.newParam();
		param.setString(0, queue.getName());
		IList result = ics.SQL(stmt, param, true);
		return null != result && result.hasData();
	}

	/**
	 * Escapes single quotes for use inside a SQL string literal.
	 */
	private static String _quote(final String value) {
		// Doubles each single quote, so "it's" becomes "it''s". Null stays null, and StringBuilder
		// then appends it as the text null.
		return null == value ? null : value.replace("'", "''");
	}

	/**
	 * Lock the storage table for writing.
	 * 
	 * @param ics
	 *            ics
	 * @throws QueueException
	 *             if the lock could not be obtained
	 */
	private void _enterWriteLock(final ICS ics) throws QueueException {
		final ILockManager lockMgr;
		try {
			// A new lock manager is made on each call. Locks are keyed by the table name, so every
			// enter must be matched by a leave of the same kind.
			lockMgr = LockManagerFactory.make(ics);
			lockMgr.enterWriteLock(_storageTable);
		} catch (AssetException e) {
			throw new QueueException(e);
		}
	}

	/**
	 * Leave the write lock on the storage table.
	 * 
	 * @param ics
	 *            ics
	 * @throws QueueException
	 *             if the lock could not be released
	 */
	private void _leaveWriteLock(final ICS ics) throws QueueException {
		final ILockManager lockMgr;
		try {
			lockMgr = LockManagerFactory.make(ics);
			lockMgr.leaveWriteLock(_storageTable);
		} catch (AssetException e) {
			throw new QueueException(e);
		}
	}

	/**
	 * Leave the read lock on the storage table.
	 * 
	 * @param ics
	 *            ics
	 * @throws QueueException
	 *             if the lock could not be released
	 */
	private void _leaveReadLock(final ICS ics) throws QueueException {
		final ILockManager lockMgr;
		try {
			lockMgr = LockManagerFactory.make(ics);
			lockMgr.leaveReadLock(_storageTable);
		} catch (AssetException e) {
			throw new QueueException(e);
		}
	}

	/**
	 * Lock the storage table for reading.
	 * 
	 * @param ics
	 *            ics
	 * @throws QueueException
	 *             if the lock could not be obtained
	 */
	private void _enterReadLock(final ICS ics) throws QueueException {
		final ILockManager lockMgr;
		try {
			lockMgr = LockManagerFactory.make(ics);
			lockMgr.enterReadLock(_storageTable);
		} catch (AssetException e) {
			throw new QueueException(e);
		}
	}

	/**
	 * Add a queue to the index
	 * 
	 * @param queue
	 *            queue
	 * @throws QueueException
	 * @see com.ralbevex.cs.core.queue.QueueRegistry#registerQueue(com.ralbevex.cs.core.queue.Queue)
	 */
	@Override
	public void registerQueue(final AssetQueue queue) throws QueueException 
	{
		// Acquired outside the try so that a failed acquire does not also attempt a release.
		_enterWriteLock(ics_);
		try {
			final String name = queue.getName();
			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "addrow");
			lst.setValString("tablename", _storageTable);
			lst.setValString(_NAME_FLD, name);
			lst.setValString(_ASSETTYPE_FLD, queue.getType());
			lst.setValString(_ASSETSUBTYPE_FLD, queue.getSubtype());
			lst.setValString(_QUEUETYPE_FLD, queue.getQueueType());
			lst.setValString(_TARGETCLASS_FLD, queue.getTargetClass());
			// For PersistentAssetTypeQueue this is the queue's own map, so adding siteid and
			// action here also changes the queue object.
			Map<String, String> props = queue.getProperties();
			if (null != queue.getSiteid()) {
				props.put("siteid", queue.getSiteid().toString());
			}
			if (null != queue.getAction()) {
				props.put("action", queue.getAction());
			}
			// The serialised map must fit the 1024-wide column created in _createTbl.
			lst.setValString(_PROPERTIES, StringParserUtil.stringMapToString(props));
			// No existence check is made, so each call adds a new row.
			_callCatalogManager(ics_, lst);
		} finally {
			_leaveWriteLock(ics_);
		}
	}

	/**
	 * Remove queue from the index.
	 * 
	 * @param queue
	 *            queue to remove
	 * @see com.ralbevex.cs.core.queue.QueueRegistry#unregisterQueue(com.ralbevex.cs.core.queue.Queue)
	 */
	@Override
	public void unregisterQueue(final AssetQueue queue) throws QueueException 
	{
		_enterWriteLock(ics_);
		try {
			// If no row has this name, nothing is deleted and no error is raised.
			if (_queueExists(ics_, queue)) {

				final StringBuilder sb = new StringBuilder(_deleteSQL);
				// This statement is built as text, so every value is passed through _quote.
				sb.append("'").append(_quote(queue.getName())).append("' ");
				String assettype = queue.getType();
				String subtype = queue.getSubtype();
				// Queue type is always matched. Asset type is matched only when non-empty, and
				// subtype is considered only when asset type is given. For type "Page" with no
				// subtype this adds " AND (assettype='Page') AND (subtype is null OR subtype='')".
				sb.append(" AND ").append(_QUEUETYPE_FLD).append("='").append(_quote(queue.getQueueType())).append("'"); 
				if (null != assettype && assettype.length() > 0) {
					sb.append(" AND (").append(_ASSETTYPE_FLD).append("='").append(_quote(assettype)).append("') ");
					if (null != subtype && subtype.length() > 0) {
						sb.append(" AND (").append(_ASSETSUBTYPE_FLD).append("='").append(_quote(subtype)).append("') ");
					}
					else
					{
						sb.append(" AND (").append(_ASSETSUBTYPE_FLD).append(" is null OR ").append(_ASSETSUBTYPE_FLD).append("='') ");

					}					
				}
				ics_.SQL(_storageTable, sb.toString(), "deleteList", -1, false, true, new StringBuffer());
				// Errno -502 is accepted along with 0.
				if (ics_.GetErrno() != 0 && ics_.GetErrno() != -502)
					throw new QueueException("Error met when trying to delete from assetqueues, error number is " + ics_.GetErrno() + "sql executed is " + sb.toString());
			}
		} catch(Exception e) {
			throw new QueueException(e);
		} finally {
			_leaveWriteLock(ics_);
		}
	}

	/**
	 * Returns a list of registered queues
	 * 
	 * @return A list of registered queues
	 * @throws QueueException
	 */
	public List<AssetQueue> getQueues() throws QueueException 
	{
		this._enterReadLock(ics_);
		List<AssetQueue> ret = null;
		try 
		{
			final PreparedStmt stmt = new PreparedStmt(_lookupSQL, Collections.singletonList(_storageTable));
			StatementParam data = stmt.newParam();
			IList result = ics_.SQL(stmt, data, false);
			ret = _toQueues(ics_, result);
		} 
		catch(Exception e) 
		{
			throw new QueueException(e);
		} finally 
		{
			_leaveReadLock(ics_);
		}
		return ret;
	}

	@Override
	@SuppressWarnings("unchecked")
	public AssetQueue getQueue(String name) throws QueueException
	{
		_enterReadLock(ics_);
		AssetQueue ret = null;
		List<AssetQueue> temp = null;
		try
		{
			final PreparedStmt stmt = new PreparedStmt(_selectSQL, Collections.singletonList(_storageTable));
			stmt.setElement(0, _storageTable, _NAME_FLD);
			StatementParam data = stmt.newParam();
			data.setString(0, name);
			IList result = ics_.SQL(stmt, data, true);
			temp = _toQueues(ics_, result);
		} catch(Exception e) {
			throw new QueueException(e);
		} finally {
			_leaveReadLock(ics_);
		}
		// When several rows share the name, the first is returned. When none match, null is
		// returned.
		if (null != temp && temp.size() > 0) {
			ret = temp.get(0);
		}
		return ret;
	}

	/**
	 * Locks only through getQueues.
	 */
	public List<String> getQueueNames() throws QueueException
	{
		List<String> ret = new ArrayList<String>(); 
		for (AssetQueue queue : getQueues()) {
			ret.add(queue.getName());
		}
		return ret;
	}

	/**
	 * IList rows are numbered from 1. The queue type is matched ignoring case. AssetId queues are
	 * built from name, type and subtype only. For other types the row's class is created with its
	 * no-argument constructor. Rows whose class cannot be loaded or created, or is not an
	 * AssetQueue, are dropped. Rows with an unknown type and no class are also dropped.
	 */
	private List<AssetQueue> _toQueues(final ICS ics, final IList result) throws NoSuchFieldException 
	{
		final List<AssetQueue> ret = new ArrayList<AssetQueue>();
		for (int x = 1; null != result && x <= result.numRows(); x++) {
			result.moveTo(x);
			String queuetype = result.getValue(_QUEUETYPE_FLD);
			String queuename = result.getValue(_NAME_FLD);
			String type = result.getValue(_ASSETTYPE_FLD);
			String subtype = result.getValue(_ASSETSUBTYPE_FLD);
			String propertiesStr = result.getValue(_PROPERTIES);
			Map<String, String> properties = StringParserUtil.parseStringMap(propertiesStr);
			String targetClassStr = result.getValue(_TARGETCLASS_FLD);
			String siteidStr = properties.get("siteid");
			// A missing or empty siteid gives null. A non-numeric one throws
			// NumberFormatException, which getQueues and getQueue wrap in QueueException.
			Long siteid = null != siteidStr && siteidStr.length() > 0 ? Long.parseLong(siteidStr) : null;
			String actionStr = properties.get("action");
			if ("AssetType".equalsIgnoreCase(queuetype)) {
				ret.add(new PersistentAssetTypeQueue(ics, queuename, type, subtype, siteid, actionStr, targetClassStr, properties));
			} else if ("AssetId".equalsIgnoreCase(queuetype)) {
				ret.add(new PersistentAssetIdQueue(ics, queuename, type, subtype));
			} else if ("SiteId".equalsIgnoreCase(queuetype)) {
				ret.add(new SiteIdQueue(ics, queuename, siteid, actionStr, targetClassStr, properties));
			} else if (null != targetClassStr && targetClassStr.length() > 0) {
				try {
					Class temp = Class.forName(targetClassStr);
					Object t = temp.newInstance();
					if (t instanceof AssetQueue) {
						AssetQueue aq = (AssetQueue)t;
						aq.setAction(actionStr);
						aq.setProperties(properties);
						aq.setSiteid(siteid);
						aq.setSubtype(subtype);
						aq.setType(type);
						aq.setTargetClass(targetClassStr);
						aq.setQueueType(queuetype);
						ret.add(aq);
					}
				} catch (ClassNotFoundException e) {
					;
				} catch (IllegalAccessException e) {
					;
				} catch (InstantiationException e) {
					;
				}
			} 
		}
		return ret;
	}
	/**
	 * Set once in the constructor and used by the queue methods. install and deinstall use the ICS
	 * passed to them instead.
	 */
	private ICS ics_ = null;

}

/*
 * Keeps a queue of asset references (type, id, action) as rows of a database table named after the
 * queue plus "_Q". install and deinstall create or drop that table through the catalog manager.
 * Writes and dequeues take a write lock named after the table, read rows in id order through
 * _selectTop, and delete them through _remove. An enqueue first looks up a row for the same asset
 * type and id and replaces it. The ICS given to the constructor serves every queue operation,
 * while install and deinstall use the ICS passed to them.
 */
package com.ralbevex.queue;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.queue.QueueException;
import com.ralbevex.cs.core.util.ChunkedListIterator;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class PersistentAssetIdQueue implements AssetQueue {

    /**
     * Queue name plus "_Q". It is also the lock name and the catalog entry that is flushed, so
     * instances built with the same name share one table and one lock.
     */
    private String _storageTable;

    /**
     * Unfiltered delete: _remove appends an "assetid in (...)" clause in chunk mode and runs it
     * bare to empty the table.
     */
    private String _dequeueSQL;

    /**
     * Ordered by the id column, so this order decides which rows dequeue, dequeue(int) and peek
     * return first.
     */
    private String _selectSQL;

    /**
     * Has two placeholders, bound in _exist to the asset type and id.
     */
    private String _existSQL;

    /**
     * The table name is written into the string literal rather than bound; any row in SystemInfo
     * for it counts as an existing table.
     */
    private String _tableExistSQL;

    /**
     * Aliases the count as "total", the field total() reads.
     */
    private String _countSQL;

    private static final String _TYPE_FIELD = "assettype";

    private static final String _ID_FIELD = "assetid";

    private static final String _ACTION_FIELD = "action";

    private static final String _SystemInfo = "SystemInfo";

    private static final String _NAME_PX = "_Q";

    private String name;
    
    private String type;
    
    private String subtype;
    
    private String queueType = "AssetId";
    
    /**
     * Upper bound on ids per delete statement in _remove; static, so shared by every queue
     * instance.
     */
    private static int _dequeueChunkSize = 50;
    
    private ICS ics;
    
    private Long siteid;
    
    private String actionType;
    
    private String targetClass;
    
    /**
     * Holds the caller's extra settings plus the "action" and "siteid" keys that the constructor
     * and setters keep in step with their fields.
     */
    private Map<String, String> properties;
    
    private static Log _log = LogFactory.getLog("com.ralbevex.queue");

    /**
     * Builds every SQL string once from the name; no setter changes the name afterwards, so they
     * never go stale.
     */
    public PersistentAssetIdQueue(final ICS ics,final String name) {
        this.name = name;
        _storageTable = name + _NAME_PX;

        _selectSQL = "SELECT " + _TYPE_FIELD + "," + _ID_FIELD + "," + _ACTION_FIELD + " FROM " + _storageTable + " ORDER BY id"; 

        _existSQL = new StringBuilder().append("SELECT ").append(_TYPE_FIELD).append(",").append(_ID_FIELD).append(",")
                .append(_ACTION_FIELD).append(" from ").append(_storageTable).append(" where ").append(_TYPE_FIELD)
                .append("=? AND ").append(_ID_FIELD).append("=?").toString();

        _dequeueSQL = "DELETE from " + _storageTable;

        _tableExistSQL = "SELECT * from " + _SystemInfo + " where tblname='" + _storageTable + "'";

        _countSQL = "SELECT COUNT(id) as total from " + _storageTable;

        this.ics = ics;
    }

    /**
     * Leaves siteid, actionType and targetClass null, and the properties map without "action" or
     * "siteid" keys.
     */
    public PersistentAssetIdQueue(ICS ics, String name, String type, String subtype) {
        this(ics, name);
        this.type = type;
        this.subtype = subtype;
        properties = new HashMap<String, String>();
    }
    
    /**
     * The caller's map is copied first, then "action" is overwritten. For example, props
     * {action=X} with actionType "Y" ends as {action=Y}, plus siteid only when it is non-null. A
     * null actionType is still stored under "action".
     */
    public PersistentAssetIdQueue(ICS ics, String name, String assettype, String subtype, Long siteid,
            String actionType, String targetClass, Map<String, String> props) {
        
        this(ics, name);
        this.type = assettype;
        this.targetClass = targetClass;
        this.actionType = actionType;
        this.subtype = subtype;
        this.siteid = siteid;
        this.properties = new HashMap<String, String>();
        if (null != props) {
            this.properties.putAll(props);
        }
        this.properties.put("action", actionType);
        if (null != siteid) {
            this.properties.put("siteid", siteid.toString());
        }
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Any failure, including a missing required column-type property, comes back as a
     * QueueException.
     */
    public void install(final ICS cs) throws QueueException {
        try {
            _createTbl(cs);
        } catch (Exception ex) {
            throw new QueueException(ex);
        }
    }

    public void deinstall(ICS cs) throws QueueException {
        try {
            _deleteTbl(cs);
        } catch (Exception ex) {
            throw new QueueException(ex);
        }
    }

    /**
     * Reads the SystemInfo table registry; a null or empty result means the table is not there
     * yet.
     */
    private boolean isTableExist(ICS cs) {
        boolean ret = false;
        PreparedStmt stmt = new PreparedStmt(_tableExistSQL, Collections.singletonList(_SystemInfo));
        final StatementParam param = stmt.newParam();
        final IList result = cs.SQL(stmt, param, false);
        if (null != result && result.hasData()) {
            ret = true;
        }
        return ret;
    }

    /**
     * Does nothing when the table is not registered, so deinstall can be called again without
     * error.
     */
    private void _deleteTbl(final ICS cs) throws QueueException {
        final boolean tableExists = isTableExist(cs);
        if (tableExists) {
            final FTValList lst = new FTValList();
            lst.setValString("ftcmd", "deletetable");
            lst.setValString("tablename", _storageTable);
            _callCatalogManager(cs, lst);
        }
    }

    /**
     * Only acts when the table is missing, so install can be repeated.
     */
    private void _createTbl(final ICS cs) throws Exception {
        final boolean tableExists = isTableExist(cs);
        if (!tableExists) {
            // Column type names come from configuration. For example, if cc.varchar were VARCHAR,
            // column 0 would be declared "VARCHAR(255) NOT NULL".
            String varcharValue = XcelProperties.getRequiredProperty(cs, "cc.varchar");
            String charValue = XcelProperties.getRequiredProperty(cs, "cc.char");
            String longValue = XcelProperties.getRequiredProperty(cs, "cc.bigint");

            final FTValList lst = new FTValList();
            lst.setValString("ftcmd", "createtable");
            lst.setValString("tablename", _storageTable);
            lst.setValString("systable", "obj");
            lst.setValString("uploadDir", "/");
            lst.setValString("colname0", _TYPE_FIELD);
            lst.setValString("colvalue0", varcharValue + "(255) NOT NULL");
            lst.setValString("colname1", _ID_FIELD);
            lst.setValString("colvalue1", longValue + "(32) "  + " NOT NULL");
            lst.setValString("colname2", _ACTION_FIELD);
            lst.setValString("colvalue2", charValue + " NOT NULL");
            _callCatalogManager(cs, lst);

            // A second catalog call adds an index over type and id, the two columns _existSQL
            // filters on.
            final FTValList list = new FTValList();
            list.setValString("ftcmd", "creteIndex");
            list.setValString("tablename", _storageTable);
            list.setValString("colname0", _TYPE_FIELD);
            list.setValString("colname1", _ID_FIELD);
            _callCatalogManager(cs, list);
        }
    }

    /**
     * Errno is cleared first so that a value left by an earlier call is not read as this call's
     * result.
     */
    private void _callCatalogManager(final ICS cs, final FTValList lst) throws QueueException {
        cs.ClearErrno();
        if (!cs.CatalogManager(lst)) {

            // One failure form: the catalog manager returns false; its errno goes into the
            // message.
            int result = cs.GetErrno();

            throw new QueueException("Error: errno=" + result + " on call to catalog manager for table '"
                    + _storageTable + "'");
        }

        // The other failure form: the call returns true but leaves a negative errno.
        int result = cs.GetErrno();

        if (result < 0) {
            throw new QueueException("Error: errno=" + result + " on call to catalog manager for table '"
                    + _storageTable + "'");
        }
    }

    @Override
    public void enqueue(final AssetIdQueueEntry entry) throws QueueException {
        _enqueue(entry,ics);
    }
    
    /**
     * The lookup, the removal of the old row and the insert all run under one write lock, so other
     * locked operations on this table cannot interleave between them.
     */
    private void _enqueue(final AssetIdQueueEntry entry, ICS ics) throws QueueException {
        try {

            enterWriteLock();
            // An existing entry for the same asset is replaced.
            final AssetIdQueueEntry existEntry = _exist(entry.getData(), ics);

            // The stored action is the op's toString. An ADD on an asset not yet queued is stored
            // as ADD, and any op on an already queued asset keeps its own name except ADD.
            String action = entry.getOp().toString();
            if (null != existEntry) {
                if (entry.getOp().equals(AssetIdQueueEntry.OP_TYPE.ADD)) {
                    // an ADD on an already queued asset is stored as UPDATE
                    action = AssetIdQueueEntry.OP_TYPE.UPDATE.toString();
                }
                // Chunk-mode removal of the old row, which deletes by that entry's getId().
                _remove(Collections.singletonList(existEntry), false, ics);
            }

            final String type = entry.getData().getType();
            final long id = entry.getData().getId();
            
            final FTValList lst = new FTValList();
            lst.setValString("ftcmd", "addrow");
            lst.setValString("tablename", _storageTable);
            lst.setValString(_TYPE_FIELD, type);
            lst.setValString(_ID_FIELD, new Long(id).toString());
            lst.setValString(_ACTION_FIELD, action);
            _callCatalogManager(ics,lst);
        } catch (Exception e) {
            throw new QueueException(e);
        } finally {
            try {
                leaveWriteLock();
            } catch (Exception e) {
                throw new QueueException(e);
            }
        }
    }

    /**
     * Each entry takes and releases the lock on its own. A failure stops the loop, and entries
     * already written stay queued.
     */
    public void enqueueAll(List<AssetIdQueueEntry> entries) throws QueueException {
        for (AssetIdQueueEntry entry : entries) {
            _enqueue(entry,ics);
        }
    }

    /**
     * Peek and remove run under the same write lock, so two callers cannot both receive the same
     * head entry. Returns null on an empty queue.
     */
    @Override
    public AssetIdQueueEntry dequeue() throws QueueException {
        AssetIdQueueEntry entry = null;
        try {
            enterWriteLock();
            entry = _peek(ics);
            if (null != entry) {
                _remove(Collections.singletonList(entry), false, ics);
            }

        } catch (Exception e) {
            throw new QueueException(e);
        } finally {
            try {
                leaveWriteLock();
            } catch (Exception e) {
                throw new QueueException(e);
            }
        }
        return entry;
    }

    /**
     * Passing -1 to _selectTop skips the row limit. The table is then emptied by the unfiltered
     * delete rather than by id list. An empty queue returns Collections.emptyList(), which cannot
     * be modified.
     */
    public List<AssetIdQueueEntry> dequeueAll() throws QueueException {
        List<AssetIdQueueEntry> entries = Collections.emptyList();
        try {
            enterWriteLock();
            entries = _selectTop(-1, ics);
            if (!entries.isEmpty()) {
                _log.trace("Dequeue all " + entries.size() + " entries from queue " + getName());
                _remove(Collections.<AssetIdQueueEntry> emptyList(), true, ics);
            }
        } catch (Exception e) {
            throw new QueueException(e);
        } finally {
            try {
                leaveWriteLock();
            } catch (Exception e) {
                throw new QueueException(e);
            }
        }
        return entries;
    }

    /**
     * Reads without any lock, so a concurrent dequeue can remove the returned entry at any time.
     */
    @Override
    public AssetIdQueueEntry peek() throws QueueException {
        AssetIdQueueEntry entry = null;
        try {
            entry = _peek(ics);

        } catch (Exception e) {
            throw new QueueException(e);
        }
        return entry;
    }
    
    private AssetIdQueueEntry _peek(ICS ics) throws QueueException {
        final List<AssetIdQueueEntry> entries = _selectTop(1,ics);
        if (!entries.isEmpty()) {
            return entries.get(0);
        }
        return null;
    }
    
    /**
     * Reads only the first matching row (IList rows start at 1). The entry is rebuilt through
     * _constructAssetIdQueueEntry, so a stored ADD comes back as UPDATE; _enqueue only checks it
     * for null and removes it.
     */
    private AssetIdQueueEntry _exist(final AssetId asset, ICS ics) throws QueueException {
        AssetIdQueueEntry entry = null;
        try {
            final PreparedStmt stmt = new PreparedStmt(_existSQL, Collections.singletonList(_storageTable));
            stmt.setElement(0, _storageTable, _TYPE_FIELD);
            stmt.setElement(1, _storageTable, _ID_FIELD);
            final StatementParam param = stmt.newParam();
            param.setString(0, asset.getType());
            param.setLong(1, asset.getId());
            final IList result = ics.SQL(stmt, param, true);
            if (null != result && result.hasData()) {
                result.moveTo(1);
                final String type = result.getValue(_TYPE_FIELD);
                final String id = result.getValue(_ID_FIELD);
                final String action = result.getValue(_ACTION_FIELD);
                entry = _constructAssetIdQueueEntry(type, id, action, true);
                    
            }
        } catch (Exception e) {
            throw new QueueException(e);
        }
        return entry;
    }

    /**
     * Uses the constructor's ICS and no lock. If the result has no "total" field the method
     * returns 0.
     */
    public int total() {
        final PreparedStmt stmt = new PreparedStmt(_countSQL, Collections.singletonList(_storageTable));
        final StatementParam param = stmt.newParam();
        final IList result = ics.SQL(stmt, param, false);
        int ret = 0;
        try {
            final String total = result.getValue("total");
            ret = Integer.parseInt(total);
        } catch (NoSuchFieldException e) {
            // ignore
        }
        return ret;
    }
    
    /**
     * A positive num limits the rows; zero or a negative num reads the whole table in id order.
     */
    private List<AssetIdQueueEntry> _selectTop(int num, ICS ics) throws QueueException {
        List<AssetIdQueueEntry> entries = new ArrayList<AssetIdQueueEntry>();
        try {
            final PreparedStmt stmt = new PreparedStmt(_selectSQL, Collections.singletonList(_storageTable));
            if (num > 0) {
                stmt.setLimit(num);
            }
            final StatementParam param = stmt.newParam();
            final IList result = ics.SQL(stmt, param, false);
            if (null != result && result.hasData()) {
                final int total = result.numRows();
                // Walks rows 1 through numRows because IList positions start at 1.
                for (int i = 1; i <= total; i++) {
                    result.moveTo(i);
                    final String type = result.getValue(_TYPE_FIELD);
                    final String id = result.getValue(_ID_FIELD);
                    final String action = result.getValue(_ACTION_FIELD);
                    AssetIdQueueEntry entry = _constructAssetIdQueueEntry(type,id,action,true);
                    entries.add(entry);
                }
                
            }
            ics.RegisterList("result", null);
        } catch (Exception e) {
            throw new QueueException(e);
        }
        return entries;
    }

    /**
     * Only DELETE is kept as read; every other stored action, including ADD, becomes UPDATE. For
     * example, a row written by enqueue as ADD is returned by dequeue as UPDATE. isPull is passed
     * through as given.
     */
    private AssetIdQueueEntry _constructAssetIdQueueEntry(String type, String id, String action, boolean isPull) {
        AssetIdQueueEntry entry = null;
        AssetIdQueueEntry.OP_TYPE actiontype = AssetIdQueueEntry.OP_TYPE.UPDATE;
        if (action.equals(AssetIdQueueEntry.OP_TYPE.DELETE.toString())) {
            actiontype = AssetIdQueueEntry.OP_TYPE.DELETE;
        } else if (action.equals(AssetIdQueueEntry.OP_TYPE.UPDATE.toString())) {
            actiontype = AssetIdQueueEntry.OP_TYPE.UPDATE;
        }
        entry = new AssetIdQueueEntry(new AssetIdImpl(type, Long.parseLong(id)), actiontype, isPull);
        return entry;
    }

    /**
     * With all false, ids are deleted in chunks of _dequeueChunkSize. For example, 120 entries
     * give three statements with 50, 50 and 20 ids, each "DELETE from <name>_Q where assetid in
     * (...)". With all true the list is ignored and the table is emptied.
     */
    private void _remove(List<AssetIdQueueEntry> entries, boolean all, ICS ics) throws QueueException {
        if (!all) {
            ChunkedListIterator iterator = new ChunkedListIterator(entries, _dequeueChunkSize);
            while (iterator.hasNext()) {
                final List<AssetIdQueueEntry> temp = (List<AssetIdQueueEntry>) iterator.next();
                final StringBuilder sb = new StringBuilder();
                sb.append(_dequeueSQL).append(" where ").append(_ID_FIELD).append(" in ").append("(");
                boolean notfirst = false;
                for (AssetIdQueueEntry entry : temp) {
                    if (notfirst) {
                        sb.append(",");
                    }
                    notfirst = true;
                    // The where clause matches only the assetid column, so the value from getId()
                    // is compared without the asset type.
                    sb.append(entry.getId());
                }
                sb.append(")");
                final StringBuffer errstr = new StringBuffer();
                ics.SQL(_storageTable, sb.toString(), "delete", -1, false, errstr);
                ics.RegisterList("delete", null);
                final int error = ics.GetErrno();
                // Errno 0 and -502 both count as success; any other value aborts with a
                // QueueException, and chunks already deleted stay deleted.
                if (0 != error && -502 != error) {
                    throw new QueueException("Error deleting queue entry from queue " + _storageTable
                            + ". Error no. returned is: " + error);
                }
            }
        } else {
            final StringBuffer errstr = new StringBuffer();
            ics.SQL(_storageTable, _dequeueSQL, "delete", -1, false, errstr);
            ics.RegisterList("delete", null);
            final int error = ics.GetErrno();
            if (0 != error && -502 != error) {
                throw new QueueException("Error deleting queue entry from queue " + _storageTable
                        + ". Error no. returned is: " + error);
            }
        }
        // Runs after every delete path so later catalog reads of the table do not use cached
        // contents.
        ics.FlushCatalog(_storageTable);
    }

    @Override
    public String getType() {
        return this.type;
    }
    
    @Override
    public void setType(String type) {
        this.type = type;        
    }

    @Override
    public String getSubtype() {
        return this.subtype;        
    }
    
    @Override
    public void setSubtype(String subtype) {
        this.subtype = subtype;
    }
    
    @Override
    public String getQueueType() {
        return queueType;
    }
    
    @Override
    public void setQueueType(String queuetype) {
        this.queueType = queuetype;
    }

    @Override
    public List<AssetIdQueueEntry> dequeue(int num) throws QueueException {
        List<AssetIdQueueEntry> entries = Collections.emptyList();
        try {

            enterWriteLock();
            entries = _selectTop(num,ics);
            if (!entries.isEmpty()) {
                // The log message is built before trace is called, so total() runs an extra count
                // query on every non-empty dequeue.
                _log.trace("Dequeue " + entries.size() + " entries from total of " + total()
                        + " entries from queue " + getName());
                _remove(entries,false, ics);
            }
        } catch (Exception e) {
            throw new QueueException(e);
        } finally {
            try {
                leaveWriteLock();
            } catch (Exception e) {
                throw new QueueException(e);
            }
        }
        return entries;
    }

    @Override
    public Long getSiteid() {
        return siteid;
    }

    /**
     * A null siteid clears the field but leaves any earlier "siteid" entry in the properties map.
     */
    @Override
    public void setSiteid(Long siteid) {
        this.siteid = siteid;
        if (null != siteid) {
            getProperties().put("siteid", siteid.toString());
        }
    }

    @Override
    public String getAction() {
        return this.actionType;
    }

    /**
     * Writes the action into the properties map too, null included, mirroring the constructor.
     */
    @Override
    public void setAction(String action) {
        this.actionType = action;
        getProperties().put("action", action);
    }
    @Override
    public String getTargetClass() {
        return targetClass;
    }

    @Override
    public void setTargetClass(String targetUsage) {
        this.targetClass = targetUsage;
    }

    /**
     * Creates the map on first use, so callers never get null. The live map is returned, and
     * changes to it affect this queue.
     */
    @Override
    public Map<String, String> getProperties() {
        if (null == properties) {
            properties = new HashMap<String, String>();
        }
        return properties;
    }

    /**
     * Replaces the map with a copy of props, which drops the "action" and "siteid" keys unless
     * props contains them.
     */
    @Override
    public void setProperties(Map<String, String> props) {
        this.properties = new HashMap<String, String>();
        if (null != props) {
            this.properties.putAll(props);
        }
    }
    
    @Override
    public String toString() {
        return "PersistentAssetIdQueue_" + _storageTable;
    }
    /**
     * A lock manager is built from the constructor's ICS on every call. The lock is keyed by the
     * table name, so it is shared by every instance on that queue.
     */
    protected void enterWriteLock() throws Exception {
        try {
            ILockManager lockMgr = LockManagerFactory.make(ics);
            lockMgr.enterWriteLock(_storageTable);
        } catch (AssetException e) {
            throw new Exception(e);
        }
    }

    protected void leaveWriteLock() throws Exception {
        try {
            ILockManager lockMgr = LockManagerFactory.make(ics);
            lockMgr.leaveWriteLock(_storageTable);
        } catch (AssetException e) {
            throw new Exception(e);
        }
    }

    /**
     * Read-lock variant keyed the same way as the write lock.
     */
    protected void enterReadLock() throws Exception {
        try {
            ILockManager lockMgr = LockManagerFactory.make(ics);
            lockMgr.enterReadLock(_storageTable);
        } catch (AssetException e) {
            throw new Exception(e);
        }
    }

    protected void leaveReadLock() throws Exception {
        try {
            ILockManager lockMgr = LockManagerFactory.make(ics);
            lockMgr.leaveReadLock(_storageTable);
        } catch (AssetException e) {
            throw new Exception(e);
        }
    }

    /**
     * Reads under the write lock but deletes nothing. Entries returned here stay queued until
     * removeQueueEntries is called, and other operations may change the table between the two
     * calls.
     */
    @Override
    public List<AssetIdQueueEntry> getQueueEntries(int num) throws QueueException {
        List<AssetIdQueueEntry> entries = Collections.emptyList();
        try {
            enterWriteLock();
            entries = _selectTop(num,ics);
        } catch (Exception e) {
            throw new QueueException(e);
        } finally {
            try {
                leaveWriteLock();
            } catch (Exception e) {
                throw new QueueException(e);
            }
        }
        return entries;
    }

    /**
     * Takes and releases the write lock even for an empty list. Deletes by each entry's getId() in
     * chunks, the same way dequeue(int) does.
     */
    @Override
    public void removeQueueEntries(List<AssetIdQueueEntry> entries) throws QueueException {
        try {
            enterWriteLock();
            if (!entries.isEmpty()) {
                _log.trace("Dequeue " + entries.size() + " entries from total of " + total()
                        + " entries from queue " + getName());
                _remove(entries,false, ics);
            }
        } catch (Exception e) {
            throw new QueueException(e);
        } finally {
            try {
                leaveWriteLock();
            } catch (Exception e) {
                throw new QueueException(e);
            }
        }
        
    }

}

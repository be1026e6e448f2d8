/*
 * Stores PubStorables in a database table through the ICS, adding a publishing-session column and
 * a group column to the base columns. Each instance is bound to one session id, and every query
 * and delete here filters on it, so several sessions can share one table. Inserts write both extra
 * columns for each row, and reads restore the group id onto the storable. keys() lists keys with
 * their data size, ordered by group, and getAll fetches many keys in one IN query.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.datastore.BasicDataStoreTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PubDataStoreTable extends BasicDataStoreTable<PubStorable> {

	private static final String _PUBSESSION_FIELD = "pubsession";

	private static final String _GROUPID_FIELD = "pubgroup";

	private String pubsessionId;

	public PubDataStoreTable(ICS ics, String name, String pubsessionId) {
		super(ics, name);
		this.pubsessionId = pubsessionId;
	}

	@Override
	public void install(String s) throws DataStoreException {
	    super.install(s);
	}

	@Override
	public void remove(String key) throws DataStoreException {
		try {
			// Deletes only this session's row for the key, leaving rows with the same key in other
			// sessions.
			executeSQL("DELETE FROM " + getTableName() + " WHERE "
					+ _PUBSESSION_FIELD + "=" + pubsessionId + " AND "
					+ "reskey" + "=" + quoteSQLString(key), getTableName());
		} catch (AssetException e) {
			throw new DataStoreException(e);
		}
	}

	@Override
	protected void injectInstallColumns(FTValList lst) throws AssetException {
		super.injectInstallColumns(lst);
		final String longValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.bigint");
		final String varCharVal = XcelProperties.getRequiredProperty(getICS(),
				"cc.varchar");
		// The bigint and varchar type names come from the required cc.bigint and cc.varchar
		// properties. Both columns are NOT NULL, so every insert must supply a group id.
		lst.setValString("colname6", _PUBSESSION_FIELD);
		lst.setValString("colvalue6", longValue + "(32) NOT NULL");
		lst.setValString("colname7", _GROUPID_FIELD);
		lst.setValString("colvalue7", varCharVal + "(256) NOT NULL");
	}
	
	@Override
	protected void postInstall() throws AssetException {
	    // Indexes reskey together with pubsession, the pair that per-key lookups filter on; a
	    // generated id keeps the index name distinct.
	    executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName()+" (" + "reskey" + "," + _PUBSESSION_FIELD+ ")");
	}

	@Override
	protected void injectWhatToInsert(FTValList lst, PubStorable storable,
			int i, String key) throws Exception {
		super.injectWhatToInsert(lst, storable, i, key);

		// Column names carry the row index as a suffix, so row 0 gets pubsession0 and pubgroup0.
		lst.setValString(_PUBSESSION_FIELD + i, pubsessionId);
		lst.setValString(_GROUPID_FIELD + i, storable.getGroupId());

	}

	@Override
	protected void fillStorableFromCurrentRow(IList result, PubStorable storable)
			throws Exception {
		super.fillStorableFromCurrentRow(result, storable);
		// Restores the group id written at insert time.
		String gid = result.getValue(_GROUPID_FIELD);
		storable.setGroupId(gid);
	}

	@Override
	protected IList injectQueryResult(String key) {

        List<String> tbls= new ArrayList<String>();
        tbls.add(getTableName());
		// Matches the key only within this session, so a lookup never returns another session's
		// row.
		PreparedStmt stmt = new PreparedStmt("select * from " + getTableName() + " where "
				+ "reskey" + "=? AND " + _PUBSESSION_FIELD + "=?",tbls);
		// both parameters are bound as strings (type 12)
		stmt.setElement(0, Types.VARCHAR);
		stmt.setElement(1, Types.VARCHAR);
		StatementParam data = stmt.newParam();
		data.setString(0, key);
		data.setString(1, pubsessionId);

		return getICS().SQL(stmt,data, false);
	}

	@Override
	protected PubStorable getNewStorable() {
		return new PubStorableImpl();
	}
	
	@Override
	public List<DSKeyInfo> keys() throws DataStoreException {
	    List<String> tbls = new ArrayList<String>();
	    tbls.add(getTableName());
	    // Ordering by group returns each group's keys together.
	    PreparedStmt stmt = new PreparedStmt("select " + "reskey" + "," + "bdatasize"
	            + " from " + getTableName() + " where " + _PUBSESSION_FIELD + "=? ORDER BY " + _GROUPID_FIELD, tbls);
	    stmt.setElement(0, Types.VARCHAR);
	    StatementParam data = stmt.newParam();
	    data.setString(0, pubsessionId);

	    IList result = getICS().SQL(stmt, data, false);
	    List<DSKeyInfo> keys = new ArrayList<DSKeyInfo>();
	    if (null != result && result.hasData()) {

	        try {
	            final int numRows = result.numRows();
	            for (int row = 0; row < numRows; row++) {
	                // IList rows are 1-based, hence row + 1.
	                result.moveTo(row + 1);
	                // bdatasize must parse as a long; a NumberFormatException is wrapped in
	                // DataStoreException. The result list is discarded either way, and no result
	                // at all yields an empty list.
	                keys.add(new PubDSKeyInfo(result.getValue("reskey"), Long
	                        .parseLong(result.getValue("bdatasize"))));
	            }
	        } catch (Exception e) {
	            throw new DataStoreException(e);
	        } finally {
	            discardList(result);
	        }
	    }
	    return keys;
	}
	
	/**
	 * With an empty key list, removing the trailing comma throws, and the exception surfaces as
	 * DataStoreException.
	 */
	public IList getAll(List<DSKeyInfo> keys) throws DataStoreException {
	    StringBuilder qMarks = new StringBuilder();
	    IList result = null;
	    List<String> tbls = new ArrayList<String>();
	    tbls.add(getTableName());
	    try {
	        // Builds one placeholder per key: three keys give "?,?,?" and four parameters in all,
	        // with the session id as parameter 0.
	        for (int i = 0; i < keys.size(); i++) {
	            qMarks.append("?");
	            qMarks.append(",");
	        }

	        // remove last comma
	        qMarks = qMarks.deleteCharAt(qMarks.length() - 1);

	        String stmt = "SELECT *  FROM " + getTableName() + " WHERE "
	        + _PUBSESSION_FIELD + "=?"  + " AND "
	        + "reskey" + " IN(" + qMarks + ")";
	        PreparedStmt pStmt = new PreparedStmt(stmt, tbls);
	        // Type 12 is java.sql.Types.VARCHAR, the same binding injectQueryResult uses.
	        pStmt.setElement(0,
	                12);

	        StatementParam data = pStmt.newParam();
	        data.setString(0, pubsessionId);

	        for (int i = 0; i < keys.size(); i++) {
	            pStmt
	            .setElement(i + 1,
	                    12);
	            data.setString(i + 1, keys.get(i)
	                    .getName());
	        }

	        result = getICS().SQL(pStmt, data, false);

	    } catch (Exception e) {
	        throw new DataStoreException(e);
	    }

	    // The caller receives the raw IList; unlike in keys(), it is not discarded here.
	    return result;
	}
	
	/**
	 * Deletes every row of this session, whatever its key.
	 */
	public void removeAll() throws DataStoreException {
        try {
            executeSQL("DELETE FROM " + getTableName() + " WHERE "
                    + _PUBSESSION_FIELD + "=" + pubsessionId, getTableName());
        } catch (AssetException e) {
            throw new DataStoreException(e);
        }
    }
	/**
	 * Carries only the key name and data size from keys(); the other getters return null, and
	 * equality and hash use the name alone.
	 */
	private static class PubDSKeyInfo implements DSKeyInfo {

	    private long size;
	    
	    private String name;
	    
	    public PubDSKeyInfo(String name, long size) {
	        this.name = name;
	        this.size = size;
	    }
	    
        public long getSize() {
            return this.size;
        }

      
        public String getName() {
            return this.name;
        }
        
        public String getNaturalName() {
            return null;
        }
        public Date getModifedDate() {
            return null;
        }

        public String getElementFile() {
            return null;
        }

        public String getMainFile() {
            return null;
        }

        public String getSites() {
            return null;
        }

        public String getDescription() {
            return null;
        }

        public String getStatusCode() {
            return null;
        }
        
        @Override
        public boolean equals(Object o) {
            return name.equals(((DSKeyInfo)o).getName());
        }
        
        @Override
        public int hashCode() {
            return name.hashCode();
        }
	    
	}


}

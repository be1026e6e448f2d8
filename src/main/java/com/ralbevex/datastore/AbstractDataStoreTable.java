/*
 * Declares the storage contract a data store table must fulfil for values of type T: creating and
 * dropping the table, writing a list of values under one string key, and reading, removing,
 * listing or bulk-fetching by key. Construction hands the ICS context and table name to BaseTable.
 */
package com.ralbevex.datastore;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.Storable;
import com.zalralix.basic.common.BaseTable;

import java.util.List;

public abstract class AbstractDataStoreTable<T extends Storable> extends
		BaseTable {

	public AbstractDataStoreTable(ICS ics, String tableName) {
		super(ics, tableName);
	}

	public abstract void install(String aclList) throws DataStoreException;

	public abstract void deinstall() throws DataStoreException;

	public abstract void insert(String key, List<T> storables)
			throws DataStoreException;

	public abstract void remove(String key) throws DataStoreException;

	public abstract void removeAll() throws DataStoreException;

	public abstract List<DSKeyInfo> keys() throws DataStoreException;

	public abstract List<T> get(String key) throws DataStoreException;

	public abstract IList getAll(List<DSKeyInfo> keys) throws DataStoreException;
}

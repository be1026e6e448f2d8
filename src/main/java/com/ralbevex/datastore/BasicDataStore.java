/*
 * Exposes a named key-to-list store on top of an AbstractDataStoreTable that subclasses supply
 * through getTable. Every public data method first runs init unless it has already run; init
 * fetches the table and calls its install, so the table exists before the first read or write. The
 * initialized flag is the only state guarding this.
 */
package com.ralbevex.datastore;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.Storable;
import com.zalralix.basic.interfaces.AssetException;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BasicDataStore<K extends Storable> implements
		DataStore<K> {

	protected AbstractDataStoreTable<K> dsTable;

	private String name;

	private boolean initialized = false;

	private Log log = null;

	Context context;

	public BasicDataStore(String name) {
		this.name = name;
		// Each store logs under its own category, e.g. the name pages gives
		// com.ralbevex.logging.cs.xcelerate-pages.
		log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate-" + name);
	}

	public String getName() {
		return name;
	}

	public List<K> put(String key, List<K> values) throws DataStoreException {
		if (!initialized) {
			init();
		}
		// Old rows are cleared before inserting, so put replaces rather than appends; with a null
		// or empty values list the key ends up with no rows at all. The returned list is whatever
		// remove gives, which is null.
		List<K> stList = remove(key);

		if (null != values && values.size() > 0) {
			dsTable.insert(key, values);
		} else {
			log.warn("No data for resource " + key + ". Skipped.");
		}
		return stList;
	}

	public List<K> get(String key) throws DataStoreException {
		if (!initialized) {
			init();
		}
		List<K> retval = null;
		retval = dsTable.get(key);

		return retval;
	}

	public List<K> remove(String key) throws DataStoreException {
		if (!initialized) {
			init();
		}
		// Returns null when it succeeds. A failure from the table is logged and thrown, so put does
		// not go on to insert.
		List<K> stList = null;
		try {
			dsTable.remove(key);
		} catch (Exception ex) {
			log.error("Unexpected error deleting key " + key + " from "
					+ dsTable.getTableName());
			throw new DataStoreException(ex);
		}
		return stList;
	}

	public void removeAll() throws DataStoreException {
		if (!initialized) {
			init();
		}
		try {
			dsTable.removeAll();
		} catch (Exception ex) {
			log.error("Unexpected error cleaning up " + dsTable.getTableName());
			throw new DataStoreException(ex);
		}
	}

	public List<DSKeyInfo> keys() throws DataStoreException {
		if (!initialized) {
			init();
		}
		try {
			return dsTable.keys();
		} catch (Exception e) {
			throw new DataStoreException(e);
		}
	}

	public void setContext(Context cred) {
		context = cred;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Installing only means initializing, since init already creates the table when it is missing.
	 */
	public void install() throws AssetException, DataStoreException {
		if (!initialized) {
			init();
		}
	}

	public void deinstall() throws AssetException, DataStoreException {
		if (!initialized) {
			init();
		}
		// On a store not yet used, this first creates the table through init, then deletes it.
		dsTable.deinstall();
	}

	protected void init() throws DataStoreException {
		dsTable = getTable();
		// Passes a null aclList to the table's install.
		dsTable.install(null);
		initialized = true;
	}

	/**
	 * Returns the table backing this data store.
	 */
	protected abstract AbstractDataStoreTable getTable()
			throws DataStoreException;
}

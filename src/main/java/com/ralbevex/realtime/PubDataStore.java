/*
 * A BasicDataStore of PubStorables whose rows belong to one publishing session. getTable passes
 * the current session id into each PubDataStoreTable it creates, so a session id set later does
 * not reach a table already built.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.datastore.AbstractDataStoreTable;
import com.ralbevex.datastore.BasicDataStore;
import com.ralbevex.realtime.util.Util;

import java.util.Collections;
import java.util.List;

public class PubDataStore<T extends PubStorable> extends BasicDataStore<T>
		implements MirrorTransportable {

	private String pubsessionId;

	public PubDataStore(String name) {
		super(name);
	}

	public void setPubSessionId(String pubSessionId) {
		this.pubsessionId = pubSessionId;
	}

	public String getPubSessionId() {
		return this.pubsessionId;
	}

	/**
	 * A DataException from obtaining the ICS is rethrown as a RuntimeException, since this method
	 * only declares DataStoreException.
	 */
	protected AbstractDataStoreTable getTable() throws DataStoreException {
		try {
			return new PubDataStoreTable(Util.getICS(getContext()), getName(),
					pubsessionId);
		} catch (DataException de) {
			throw new RuntimeException("Exception caught while getting ics from credential: "+ de);
		}
	}
	
	public IList getAll(List<DSKeyInfo> keys) throws DataStoreException {
	    return dsTable.getAll(keys);
	}

	public void foo() throws DataStoreException {
		new PubDataStore<PubStorable>("").put("", Collections.<PubStorable>singletonList(new PubStorableImpl()));
	}

	/**
	 * The key is the resource's toString; for ResourceIdImpl that is the type and the id joined by
	 * a colon.
	 */
	public String getKey(ResourceId resource) {
		return resource.toString();
	}

	/**
	 * Copies only the name and session id, not any stored data.
	 */
	public DataStore copy() {
		PubDataStore ret = new PubDataStore(getName());
		ret.setPubSessionId(getPubSessionId());
		return ret;
	}
	
}

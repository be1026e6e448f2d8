// Stand-in for the host's com.ralbevex.cs.core.realtime.DataStore: keyed lists of storables that
// real-time publishing packages, moves and unpacks; the project implements it.
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface DataStore<K extends Storable> {
	List<K> get(String key) throws DataStoreException;

	List<K> put(String key, List<K> values) throws DataStoreException;

	void removeAll() throws DataStoreException;

	List<DSKeyInfo> keys() throws DataStoreException;

	String getKey(ResourceId resourceId);

	void setContext(Context context);

	Context getContext();

	DataStore<K> copy();
}

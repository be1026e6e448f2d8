package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStoreException;

import java.util.List;

/**
 * API that specific object maintaining communication with 
 * the Mirror Datastore should support. 
 */
public interface MirrorTransportable {
	/**
	 * Get all objects from the datastore based on history info
	 * 
	 * @param history the list of byte[] formatted history objects as DSKeyInfo objects
	 * @return list of Objects that are dependent on the specified history table objects
	 * @throws DataStoreException
	 */
	public IList getAll(final List<DSKeyInfo> history) throws DataStoreException;
	
}

// Stand-in for the host's com.ralbevex.cs.core.realtime.DataStoreException: the checked failure of a
// data store operation, a kind of DataException.
package com.ralbevex.cs.core.realtime;

public class DataStoreException extends DataException {
	public DataStoreException(String message) {
		super(message);
	}

	public DataStoreException(Throwable cause) {
		super(cause);
	}
}

// Stand-in for the host's com.ralbevex.cs.core.realtime.DataPackager: serializes the gathered groups
// into a data store; the project implements it.
package com.ralbevex.cs.core.realtime;

public interface DataPackager<T> {
	void setDataStore(T dataStore);

	void execute(ResourceGroupCollection groups) throws DataException;
}

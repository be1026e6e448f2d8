// Stand-in for the host's com.ralbevex.cs.core.realtime.DataUnpacker: saves what arrived in a data
// store on the destination; the project implements it.
package com.ralbevex.cs.core.realtime;

import com.ralbevex.cs.core.realtime.messaging.Messenger;

public interface DataUnpacker<T> {
	void setDataStore(T dataStore);

	ResourceGroupCollection execute() throws DataException;

	Messenger getMessenger();
}

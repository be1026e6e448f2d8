// Stand-in for the host's com.ralbevex.cs.core.realtime.PageCacheUpdater: flushes and regenerates the
// cached pages of what was imported; the project implements it.
package com.ralbevex.cs.core.realtime;

import java.util.Date;

import com.ralbevex.cs.core.realtime.messaging.Messenger;

public interface PageCacheUpdater {
	void execute(ResourceGroupCollection groups, Date importStartDate, double completedSavesFraction) throws DataException;

	Messenger getMessenger();
}

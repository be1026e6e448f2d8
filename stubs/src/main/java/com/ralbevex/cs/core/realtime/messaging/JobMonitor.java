// Stand-in for the host's com.ralbevex.cs.core.realtime.messaging.JobMonitor: the messenger that watches
// the jobs of a publishing session; the project implements it.
package com.ralbevex.cs.core.realtime.messaging;

import java.util.Map;
import java.util.Set;

import com.ralbevex.assetapi.data.AssetId;

public interface JobMonitor extends Messenger {
	void addMonitoredJob(MonitoredJob job);

	void waitFor(MonitoredJob job);

	boolean isFailed();

	void setFailed(boolean failed);

	void setProperties(Map<String, String> properties);

	void setVerbose(boolean verbose);

	Map<String, Set<AssetId>> getPublishedAssetByRouteSlip();
}

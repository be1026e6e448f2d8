// Stand-in for the host's com.ralbevex.cs.core.realtime.messaging.MonitoredJob: a publishing job a job
// monitor watches; the project implements it.
package com.ralbevex.cs.core.realtime.messaging;

import java.util.List;

public interface MonitoredJob {
	Messenger getMessenger();

	List<String> getJobNames();
}

// Stand-in for the host's com.ralbevex.cs.core.realtime.messaging.Messenger: reports a publishing job's
// progress, status and details over the message bus; the project implements it.
package com.ralbevex.cs.core.realtime.messaging;

public interface Messenger {
	String getId();

	void setId(String id);

	String getJobId();

	void setJobId(String jobId);

	long getPollFreqMillis();

	void setPollFreqMillis(long pollFreqMillis);

	boolean isCancelled();

	void setStatus(char status);

	void setLastAction(String lastAction);

	int getProgress();

	void setProgress(int progress);

	void setDetail(DetailObject detail);

	void start();

	void stop();
}

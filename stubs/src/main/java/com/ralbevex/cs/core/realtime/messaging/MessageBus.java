// Stand-in for the host's com.ralbevex.cs.core.realtime.messaging.MessageBus: carries messages between
// the publishing components; the project implements it.
package com.ralbevex.cs.core.realtime.messaging;

import java.util.List;

public interface MessageBus {
	List<Message> receive(Filter filter);

	boolean send(List<Message> msgs);

	void reset(String jobId);

	String getRoutingCapabilities();

	boolean canRoute(Message msg);
}

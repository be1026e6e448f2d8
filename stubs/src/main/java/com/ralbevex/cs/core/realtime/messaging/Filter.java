// Stand-in for the host's com.ralbevex.cs.core.realtime.messaging.Filter: which messages a receiver
// takes from the bus; the project implements it.
package com.ralbevex.cs.core.realtime.messaging;

import java.util.List;

public interface Filter {
	String getChannelId();

	void setChannelId(String channelId);

	List<String> getRecipients();

	void addRecipient(String recipient);
}

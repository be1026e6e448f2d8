// Stand-in for the host's com.ralbevex.cs.core.realtime.messaging.Message: one message on the publishing
// message bus; the project implements it.
package com.ralbevex.cs.core.realtime.messaging;

public interface Message {
	void setRoutingSlip(String routingSlip);

	String getRoutingSlip();

	String getRecipient();

	void setRecipient(String recipient);

	String getSender();

	void setSender(String sender);

	String getMessageId();

	void setMessageId(String messageId);

	String getChannelId();

	void setChannelId(String channelId);

	long getTTLMillis();

	void setTTLMillis(long ttl);

	MessageType getType();

	void setType(MessageType type);

	void setSeqNo(long seqNo);

	long getSeqNo();

	String getPayload();

	void setPayload(String payload);
}

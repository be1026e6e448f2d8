/*
 * A LocalBus on the session's context takes a batch of messages and hands back, per filter, the
 * unexpired ones for its channel and recipients. A message for Unpacker is gone after one receive,
 * while one for __ALL__ stays. The second test round-trips a message through serialize and
 * deserialize.
 */
package com.ralbevex.realtime.messaging;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;
import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageType;
import com.ralbevex.realtime.util.Util;

/**
 * The local message bus the publishing components talk through: expiry, dequeue, broadcast, and
 * the text form a message takes between the two ends.
 */
public class MessageBusTest extends RunnerSession {

	private LocalBus bus;

	@Before
	public void start() throws Exception {
		bus = new LocalBus();
		bus.setContext(Util.getContext(ics));
	}

	private static Message message(String to, String payload, long ttl) {
		Message m = new MessageImpl();
		m.setSender("PubsessionMonitor");
		m.setRecipient(to);
		m.setType(MessageType.PROGRESSRQST);
		// Ids follow the ttl, e.g. m60000 and m-1000, so the live and everyone messages share
		// m60000.
		m.setMessageId("m" + ttl);
		m.setChannelId("77");
		// A negative ttl, as for stale, makes a message already expired when sent.
		m.setTTLMillis(ttl);
		m.setPayload(payload);
		return m;
	}

	private static String payloads(List<Message> msgs) {
		StringBuilder sb = new StringBuilder();
		for (Message m : msgs) {
			sb.append(m.getPayload()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void expiredMessagesAreNotReceivedAndReadOnesAreGoneExceptBroadcasts() {
		bus.send(Arrays.asList(message("Unpacker", "live", 60000), message("Unpacker", "stale", -1000),
				message("__ALL__", "everyone", 60000)));
		FilterImpl f = new FilterImpl();
		f.setChannelId("77");
		f.addRecipient("Unpacker");
		f.addRecipient("__ALL__");
		List<Message> first = bus.receive(f);
		// stale is dropped, the other two come back in the order they were sent, and the bus
		// stamps LOCAL as the routing slip.
		assertEquals("live;everyone;", payloads(first));
		assertEquals("LOCAL", first.get(0).getRoutingSlip());
		// The Unpacker message was consumed by the first receive, while the broadcast is delivered
		// again.
		assertEquals("everyone;", payloads(bus.receive(f)));
		f.setChannelId("78");
		assertEquals("", payloads(bus.receive(f)));
	}

	@Test
	public void aMessageKeepsItsFieldsThroughItsTextForm() {
		// The payload holds '=', ',', a space and a non-ASCII letter, and all of them must come
		// back unchanged from the text form.
		Message m = MessageImpl.deserialize(MessageImpl.serialize(message("Unpacker", "a=b,c ü", 5000)));
		assertEquals("PubsessionMonitor", m.getSender());
		assertEquals("Unpacker", m.getRecipient());
		assertEquals(MessageType.PROGRESSRQST, m.getType());
		assertEquals("77", m.getChannelId());
		assertEquals(5000, m.getTTLMillis());
		assertEquals("a=b,c ü", m.getPayload());
	}
}

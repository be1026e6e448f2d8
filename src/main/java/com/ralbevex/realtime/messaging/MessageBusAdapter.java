package com.ralbevex.realtime.messaging;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.messaging.Filter;
import com.ralbevex.cs.core.realtime.messaging.Message;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Adapts this implementation of {@link MessageBus} to the external
 * {@link MessageBus} World.
 * 
 */
public final class MessageBusAdapter {
	
	private MessageBusAdapter() {
	}

	private static Log log = LogFactory
			.getLog("com.ralbevex.logging.cs.xcelerate.messaging");
	/**
	 * Every record, including the markers, is followed by MSG_SEP, e.g.
	 * "__BEGIN__:_:_:<m1>:_:_:__END__:_:_:" for one message.
	 */
	public static final String MSG_SEP = ":_:_:";

	public static final String BEGINMSG = "__BEGIN__";

	public static final String ENDMSG = "__END__";

	/**
	 * Implements the {@link MessageBus} interface. Supports three methods:
	 * RECEIVE, SEND and RESET. RECEIVE dequeues an arbitrary number of
	 * messages using the message {@link Filter} passed in the VAR 'FILTER'.
	 * These messages are then converted to a Xml String format using the
	 * {@link MessageImpl} utility methods and returned to callers.
	 * 
	 * SEND sends a single message whose XML representation is given by the value
	 * MESSAGE.
	 * 
	 * RESET truncates the messages of the job given by the value JOBID.
	 * 
	 * @param ics
	 *            supplies the request variables.
	 * @return the output
	 */
	public static String execute(ICS ics) {

		Writer writer = new StringWriter();
		PrintWriter out = new PrintWriter(writer);

		final ICS _ics = ics;

		// No credentials; the request's ICS travels in the properties under "_ics".
		Context context = new Context() {

			public String getUserName() {
				return null;
			}

			public String getPassword() {
				return null;
			}

			public Map getProperties() {
				Map map = new HashMap();
				map.put("_ics", _ics);
				return map;
			}

		};

		LocalBus bus = new LocalBus();
		bus.setContext(context);
		String method = ics.GetVar("METHOD");

		// METHOD is matched case-insensitively; a missing or unknown method is only logged and
		// returns an empty string.
		if ("RECEIVE".equalsIgnoreCase(method)) {
			Filter filter = FilterImpl.deserialize(ics.GetVar("FILTER"));
			List<Message> msgs = bus.receive(filter);
			// These literals equal BEGINMSG and ENDMSG.
			out.print("__BEGIN__" + MSG_SEP);
			for (Message msg : msgs) {
				out.print(MessageImpl.serialize(msg) + MSG_SEP);
			}
			out.print("__END__" + MSG_SEP);
		} else if ("SEND".equalsIgnoreCase(method)) {
			// SEND wraps exactly one message; send's result is not written, so SEND and RESET
			// output is empty.
			List<Message> msgList = new ArrayList<Message>();
			Message msg = MessageImpl.deserialize(ics.GetVar("MESSAGE"));
			msgList.add(msg);
			bus.send(msgList);

		} else if ("RESET".equalsIgnoreCase(method)) {
			bus.reset(ics.GetVar("JOBID"));
		} else {
			log.error("Unknown request received by message bus: "
					+ method);
		}

		// PrintWriter(Writer) adds no buffer, so everything printed is already in the
		// StringWriter.
		return String.valueOf(writer);
	}

}

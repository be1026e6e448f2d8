/*
 * Implements MessageBus on top of a message table, which it reaches through the ICS that Util
 * derives from the context. setContext must be called first, because every table is built from
 * getContext. Each public operation runs init, which builds a table the first time and sets
 * initialized, and then asks _getTable for a table to do the actual work. Received messages are
 * stamped with the LOCAL routing slip, and LOCAL is also the only routing that canRoute accepts.
 */
package com.ralbevex.realtime.messaging;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.messaging.Filter;
import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageBus;
import com.ralbevex.cs.core.realtime.messaging.MessageBusException;
import com.ralbevex.realtime.util.Util;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A simple MessageBus implementation that currently resides in the Content
 * Management Server itself.
 */
public class LocalBus implements MessageBus {

	private MessageBusTable msgTable;
	private Context context;
	private ICS ics;
	private boolean initialized;
	private static Log log = LogFactory
			.getLog("com.ralbevex.logging.cs.xcelerate.messaging");
	private static final String _LOCAL_ROUTING = "LOCAL";

	public void setContext(Context c) {
		this.context = c;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Dequeues msgs from the bus, given by the filter, and marks them with the
	 * local routing slip.
	 * 
	 * @param filter
	 *            selects the messages to dequeue.
	 */
	public List<Message> receive(Filter filter) {
		this.init();
		// The routing slip of every returned message is overwritten with LOCAL, so canRoute
		// accepts these messages afterwards.
		List<Message> msgs = _getTable().receive(filter);
		for (Message msg : msgs) {
			msg.setRoutingSlip(_LOCAL_ROUTING);
		}
		return msgs;

	}

	/**
	 * Queues msgs on the bus.
	 * 
	 * @param msgs
	 *            the messages to queue.
	 */
	public boolean send(List<Message> msgs) {
		boolean retval = false;
		this.init();
		retval = _getTable().send(msgs);
		return retval;
	}

	/**
	 * Builds a new table on each call. A DataException from resolving the ICS is wrapped in an
	 * unchecked RuntimeException rather than a MessageBusException.
	 */
	protected MessageBusTable getTable() throws MessageBusException {
		try {
			return new MessageBusTable(Util.getICS(getContext()));
		} catch (DataException d) {
			throw new RuntimeException("Cannot create message bus table ", d);
		}
	}

	public void reset(String jobId) {
		this.init();
		_getTable().truncate(jobId);
	}

	public String getRoutingCapabilities() {
		return _LOCAL_ROUTING;
	}

	public boolean canRoute(Message msg) {
		// The comparison ignores case, so "local" also matches. A null slip returns false.
		return 
		_LOCAL_ROUTING.equalsIgnoreCase(msg.getRoutingSlip());
	}

	/**
	 * If getTable fails, initialized stays false, so the next public call tries again.
	 */
	private void init() {
		if (!initialized) {
			try {
				msgTable = this.getTable();
				initialized = true;
			} catch (MessageBusException mbe) {
				log.error("Cannot get message bus handle"
						+ mbe.getMessage());
				throw new RuntimeException(mbe);
			}
		}
	}

	/**
	 * On a MessageBusException the error is printed to stderr and null is returned.
	 */
	private MessageBusTable _getTable() {
		try {
			return this.getTable();
		} catch (MessageBusException e) {
			System.err.println(e);
			e.printStackTrace();
		}
		return null;
	}
}

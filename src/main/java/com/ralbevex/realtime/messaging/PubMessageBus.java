package com.ralbevex.realtime.messaging;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataTransporter;
import com.ralbevex.cs.core.realtime.messaging.Filter;
import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageBus;
import com.zalralix.xcelerate.interfaces.IPubSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The PubMessageBus implements MessageBus by combining
 * a {@code LocalBus} and a {@code PublishingRemoteBus}.
 */
public class PubMessageBus implements MessageBus {
	
	/**
	 * Fields are typed as the interface; the constructor casts them to set the context.
	 */
	private MessageBus _localBus;
	private MessageBus _remoteBus;
	
	private IPubSession pubsession;
	
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.messaging");
	
	/**
	 * Constructor that creates bus components
	 * 
	 * @param context Context
	 * @param pubsession IPubSession
	 * @param transporter DataTransporter
	 */
	public PubMessageBus(Context context,
			IPubSession pubsession,
			DataTransporter transporter) {
		this.pubsession = pubsession;
		_localBus = new LocalBus();
		((LocalBus)_localBus).setContext(context);
		_remoteBus = new PublishingRemoteBus(pubsession, transporter);
		((PublishingRemoteBus)_remoteBus).setContext(context);		
	}

	/**
	 * Receive messages from the local and the remote bus
	 * 
	 * @param f Filter
	 * 
	 * @return List of messages
	 */
	@Override
	public List<Message> receive(Filter f) {
		// A failure on one bus is logged and does not stop the other; local messages come first in
		// the result.
		List<Message> msgs = new ArrayList<Message>();
		try{
			msgs.addAll(_localBus.receive(f));
		}
		catch(Exception e){
			log.error("Error receiving messages from local bus: " + e.getMessage(), e);
		}
		try{
			msgs.addAll(_remoteBus.receive(f));
		}
		catch(Exception e){
			log.error("Error receiving messages from remote bus: " + e.getMessage(), e);
		}
		return msgs;
	}

	/**
	 * Send messages.
	 * 
	 * @param msgs List of Message
	 * 
	 * @return {@code true} if messages sent successfully, {@code false} otherwise
	 * 
	 * <p>
	 * A message whose recipient is {@code __ALL__} is broadcast to both the
	 * local and the remote bus. Other messages go to the local bus if it can
	 * route them, else to the remote bus if it can route them; the rest are
	 * logged as undeliverable.
	 * </p>
	 */
	@Override
	public boolean send(List<Message> msgs) {
		boolean retval = false;
		List<Message> localMsgs = new ArrayList<Message>();
		List<Message> remoteMsgs = new ArrayList<Message>();
		List<Message> deadLetter = new ArrayList<Message>();
		for(Message msg : msgs){
			// Broadcast is matched case-insensitively and skips the canRoute checks.
			boolean isBcast = "__ALL__".equalsIgnoreCase(msg.getRecipient());
			if(isBcast){
				// Put BROADCAST message in both local and remote buffers
				localMsgs.add(msg);
				remoteMsgs.add(msg);		
			}
			else if(_localBus.canRoute(msg))
				localMsgs.add(msg);
			else if(_remoteBus.canRoute(msg))
				remoteMsgs.add(msg);
			else 
				deadLetter.add(msg);
		}
		if(localMsgs.size() > 0)
			retval = _localBus.send(localMsgs);
		// The remote send runs even when the local send failed, since & does not short-circuit.
		if(remoteMsgs.size() > 0)
			retval = (localMsgs.isEmpty() || retval) & _remoteBus.send(remoteMsgs);
		for(Message msg : deadLetter){
			log.warn("Undeliverable message: " + msg.toString());
		}
		return retval;
	}

	/**
	 * Reset both the local and the remote bus.
	 * 
	 * @param jobId the Job id
	 */
	@Override
	public void reset(String jobId) {
		// If the local reset throws, the remote bus is not reset.
		_localBus.reset(jobId);
		_remoteBus.reset(jobId);
	}

	/**
	 * Get Routing Capabilities
	 * 
	 * @return the local and remote capabilities, comma delimited
	 */
	@Override
	public String getRoutingCapabilities() {
		// Joined with a comma, e.g. local "x" and remote "y" give "x,y".
		return _localBus.getRoutingCapabilities() + ","
			+ _remoteBus.getRoutingCapabilities();
	}

	/**
	 * Can the bus route the message
	 * 
	 * @param msg message
	 * 
	 * @return true or false
	 */
	@Override
	public boolean canRoute(Message msg) {
		return _localBus.canRoute(msg) || _remoteBus.canRoute(msg);
	}
	
}

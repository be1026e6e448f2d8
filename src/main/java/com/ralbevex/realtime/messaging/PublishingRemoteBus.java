package com.ralbevex.realtime.messaging;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataTransporter;
import com.ralbevex.cs.core.realtime.TransporterReply;
import com.ralbevex.cs.core.realtime.messaging.Filter;
import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageBus;
import com.ralbevex.cs.core.realtime.messaging.MessageType;
import com.ralbevex.cs.core.uri.Util;
import com.ralbevex.realtime.util.RTWorkerBase;
import com.zalralix.xcelerate.interfaces.IPubSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MessageBus implementation that can send messages to a remote site. Messages
 * are sent using name-value pairs and control commands such as {@link #RESET
 * RESET} and {@link #SEND SEND}. Both control commands and message
 * instructions are stored in a list of value pairs called {@code valList} and
 * sent to publishing hosts by calling the {@code DataTransporter
 * DataTransporter}'s {@link DataTransporter#remoteExecute(String,
 * java.util.Map) remoteExecute} method.
 * <p>
 * {@code PublishingRemoteBus} also handles  messages that have arrived from a
 * remote host, converting them from their serialized form into
 * {@link Message Message} instances.
 */
public class PublishingRemoteBus implements MessageBus {
	
	private DataTransporter transporter;
	private Context context;
	private IPubSession ps;
	
	public static final String METHOD = "METHOD";
	public static final String SEND = "SEND";
	public static final String RESET = "RESET";
	public static final String MESSAGE = "MESSAGE";
	public static final String RECEIVE = "RECEIVE";
	public static final String FILTER = "FILTER";
	public static final String JOBID = "JOBID";	
	
	private static final String REMOTE_BUS_GATEWAY = "messageBusGateway";
	private static final String _REMOTE_ROUTING = "REMOTE";
	
	private static Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.messaging");
	
	/**
	 * The transporter must be an RTWorkerBase, because both this constructor and setContext cast
	 * to it. Any other DataTransporter fails here with a ClassCastException.
	 */
	public PublishingRemoteBus(IPubSession ps, DataTransporter dt) {
		this.transporter = dt;
		this.ps = ps;
		((RTWorkerBase) transporter).setPubsession(ps);
	}

	public void setContext(Context c) {
		this.context = c;
		((RTWorkerBase) transporter).setContext(context);
	}
	
	public Context getContext() {
		return context;
	}
	
	public List<Message> receive(Filter filter) {
		List<Message> msgs = new ArrayList<Message>();
		String serFilter = FilterImpl.serialize(filter);
		FTValList valList = new FTValList();
		// The filter goes over the wire in serialized form and is UTF-8 encoded, so it fits in a
		// single value of the list.
		valList.setValString(METHOD, RECEIVE);
		valList.setValString(FILTER,Util.encodeUTF8(serFilter));
		
		List<TransporterReply> trs = transporter.remoteExecute(REMOTE_BUS_GATEWAY, (Map) valList);
		for (TransporterReply tr : trs) {
			String output = tr.getData();
			
			// A reply counts only if it contains the "##SUCCESS##" marker. A null, empty or
			// unmarked reply becomes a DIAGNOSTIC message for "__JobMonitor__" instead of an
			// exception, so replies from the other hosts are still collected.
			if (Utilities.goodString(output)&&output.indexOf("##SUCCESS##")!=-1)
				msgs.addAll(_messagesFromString(tr.getFrom(), output));
			else {
				String errStr = "Remote bus received bad response"+
				" \n" + output + "\n"
				+ " for request: "+Utilities.stringFromValList(valList)
				+ "\n.Possible network problems. Please check logs.";
				log.error(errStr);
				Message errorMsg = new MessageImpl();
				errorMsg.setSender(getRoutingCapabilities());
				errorMsg.setRecipient("__JobMonitor__");
				errorMsg.setType(MessageType.DIAGNOSTIC);
				errorMsg.setPayload(errStr);
				msgs.add(errorMsg);
			}
		}
		return msgs;
	}
	
	/**
	 * @return FALSE The list of messages {@code msgs} could be NULL or empty.
	 */
	public boolean send(List<Message> msgs) {
		if (null == msgs || msgs.size() == 0)  
			return false;
		
		FTValList valList = new FTValList();
		boolean sent = true;
		for (Message msg : msgs) {
			String serMsg = MessageImpl.serialize(msg);
			
			
			// One valList is reused for every message. These calls overwrite METHOD and MESSAGE,
			// so each remoteExecute carries exactly one message.
			valList.setValString(METHOD, SEND);
			valList.setValString(MESSAGE, Util.encodeUTF8(serMsg));
			
			List<TransporterReply> trs = transporter.remoteExecute(REMOTE_BUS_GATEWAY, (Map) valList);
			for (TransporterReply tr : trs) {
				String output = tr.getData();
				if (null == output) {
					String errStr = "Remote bus for "+tr.getFrom()+
						" received null response when sending: "
						+Utilities.stringFromValList(valList)
						+"\nPossible network problems. Please check logs.";
					log.error(errStr);
					Message errorMsg = new MessageImpl();
					errorMsg.setSender("__RemoteBus__");
					errorMsg.setRecipient("__JobMonitor__");
					errorMsg.setType(MessageType.DIAGNOSTIC);
					errorMsg.setPayload(errStr);
					msgs = Collections.singletonList(errorMsg);
					sent = false;
				}
			}
		}

		return sent;
	}
	
	/**
	 * The replies from remoteExecute are not checked, so a failed reset on a host goes unreported
	 * here.
	 */
	public void reset(String jobId) {
		FTValList valList = new FTValList();
		valList.setValString(METHOD, RESET);
		valList.setValString(JOBID, jobId);
		transporter.remoteExecute(REMOTE_BUS_GATEWAY, (Map) valList);
	}
	
	List<Message> _messagesFromString(String from, String input) {
		List<Message> msgs = new ArrayList<Message>();
		
		// Keeps the text after "__BEGIN__" plus one ":_:_:" separator, up to the last "__END__".
		// For example, "x__BEGIN__:_:_:A:_:_:B__END__" gives "A:_:_:B", which splits into
		// ["A","B"]. If either marker is missing, substring gets bad bounds.
		input = input.substring(input.indexOf("__BEGIN__") + "__BEGIN__".length() + 
				":_:_:".length(),
				input.lastIndexOf("__END__"));
		String[] serializedMsgs = input.split(":_:_:");
		for (String serializedMsg : serializedMsgs) {
			// Empty pieces, such as one from a trailing separator, are skipped.
			if (Utilities.goodString(serializedMsg)) {
				Message msg = MessageImpl.deserialize(serializedMsg);
				//set the routing slip to the sender of the reply
				msg.setRoutingSlip(from);
				msgs.add(msg);
			}
		}
		return msgs;
	}
	
	public String getRoutingCapabilities() {
		// This identity depends on the transporter's toString(). canRoute compares it to a
		// message's routing slip, ignoring case.
		return PublishingRemoteBus._REMOTE_ROUTING+"_"+transporter;
	}

	public boolean canRoute(Message msg) {
		return getRoutingCapabilities().equalsIgnoreCase(msg.getRoutingSlip());
	}
}

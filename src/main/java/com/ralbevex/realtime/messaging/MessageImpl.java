/*
 * A mutable Message bean with a static text codec. serialize writes comma-separated NAME=value
 * pairs in the fixed order FROM, TO, TYPE, MSGID, CHANNEL, TTL, SEQNO, and adds PAYLOAD, passed
 * through Util.encodeUTF8, only when the payload is non-blank. deserialize splits that text back
 * into fields, reading the text null as a null field. The payload is never null to callers, and
 * the routing slip appears in toString but not in the serialized form.
 */
package com.ralbevex.realtime.messaging;

import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageType;
import com.ralbevex.cs.core.uri.Util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageImpl implements Message {

	private String recipient;
	private String sender;
	private String messageId;
	private String channelId;

	/**
	 * Not written by serialize, so it is lost after a serialize/deserialize round trip.
	 */
	private String routingSlip;
	private long ttlMillis;
	private long seqNo;
	private MessageType type;
	private String payload;

	/**
	 * Sender, recipient, ids and type are written without encoding and must not contain these
	 * characters. deserialize splits on them, so a value holding "," breaks into extra parts and a
	 * value holding "=" yields more than two pieces and is skipped.
	 */
	private static String SEP_EQUALS = "=";
	private static String SEP = ",";

	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.messaging");

	

	@Override
	public void setRoutingSlip(final String r) {
		this.routingSlip = r;
	}

	@Override
	public String getRoutingSlip() {
		return routingSlip;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.realtime.messaging.Message#getRecipient()
	 */
	@Override
	public String getRecipient() {
		return recipient;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.cs.core.realtime.messaging.Message#setRecipient(java.lang
	 * .String)
	 */
	@Override
	public void setRecipient(final String recipient) {
		this.recipient = recipient;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.realtime.messaging.Message#getSender()
	 */
	@Override
	public String getSender() {

		return sender;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.realtime.messaging.Message#setSender(java.lang
	 * .String)
	 */
	@Override
	public void setSender(final String sender) {

		this.sender = sender;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.realtime.messaging.Message#getMessageId()
	 */
	@Override
	public String getMessageId() {

		return messageId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.cs.core.realtime.messaging.Message#setMessageId(java.lang
	 * .String)
	 */
	@Override
	public void setMessageId(final String messageId) {

		this.messageId = messageId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.realtime.messaging.Message#getChannelId()
	 */
	@Override
	public String getChannelId() {
		return channelId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.cs.core.realtime.messaging.Message#setChannelId(java.lang
	 * .String)
	 */
	@Override
	public void setChannelId(final String jid) {
		this.channelId = jid;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.realtime.messaging.Message#getTTLMillis()
	 */
	@Override
	public long getTTLMillis() {
		return ttlMillis;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.cs.core.realtime.messaging.Message#setTTLMillis(long)
	 */
	@Override
	public void setTTLMillis(final long ttl) {
		this.ttlMillis = ttl;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.realtime.messaging.Message#getType()
	 */
	@Override
	public MessageType getType() {

		return type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.realtime.messaging.Message#setType(com.ralbevex
	 * .cs.core.realtime.messaging.MessageType)
	 */
	@Override
	public void setType(final MessageType type) {
		this.type = type;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.realtime.messaging.Message#setSeqNo(long)
	 */
	@Override
	public void setSeqNo(final long s) {
		seqNo = s;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.realtime.messaging.Message#getSeqNo()
	 */
	@Override
	public long getSeqNo() {
		return seqNo;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ralbevex.cs.core.realtime.messaging.Message#getPayload()
	 */
	@Override
	public String getPayload() {

		// Turns a null payload into "" on first read, so callers never see null.
		if (null == payload) {
			payload = "";
		}

		return payload;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ralbevex.cs.core.realtime.messaging.Message#setPayload(java.lang
	 * .String)
	 */
	@Override
	public void setPayload(String payload) {
		// Turns null into "", so the field only holds null when nothing was ever set.
		if (null == payload) {
			payload = "";
		}
		this.payload = payload;
	}

	/**
	 * Serializes a message
	 * 
	 * @param msg
	 *            the message
	 * @return the serialized message
	 */
	public static String serialize(Message msg) {
		// A message with sender a, recipient b, no message id, channel c, TTL 5000 and sequence
		// number 3 yields "FROM=a,TO=b,TYPE=...,MSGID=null,CHANNEL=c,TTL=5000,SEQNO=3". A null
		// getter value is written as the text null.
		final StringBuilder sb = new StringBuilder();
		sb.append(Fields.FROM + SEP_EQUALS + msg.getSender());
		sb.append(SEP);
		sb.append(Fields.TO + SEP_EQUALS + msg.getRecipient());
		sb.append(SEP);
		sb.append(Fields.TYPE + SEP_EQUALS + msg.getType());
		sb.append(SEP);
		sb.append(Fields.MSGID + SEP_EQUALS + msg.getMessageId());
		sb.append(SEP);
		sb.append(Fields.CHANNEL + SEP_EQUALS + msg.getChannelId());
		sb.append(SEP);
		sb.append(Fields.TTL + SEP_EQUALS + msg.getTTLMillis());
		sb.append(SEP);
		sb.append(Fields.SEQNO + SEP_EQUALS + msg.getSeqNo());
		// A blank payload is left out, and deserialize then leaves the field unset, which
		// getPayload reports as "".
		String payload = msg.getPayload();
		if (Utilities.goodString(payload)) {
			sb.append(SEP);
			sb.append(Fields.PAYLOAD
					+ SEP_EQUALS
					+ Util.encodeUTF8(payload));
		}
		return String.valueOf(sb);
	}

	/**
	 * deserializes a message
	 * 
	 * @param ser
	 *            the serialized message
	 * @return the message
	 */
	public static Message deserialize(String ser) {
		Message msg = new MessageImpl();
		// Each comma-separated part must split into exactly a name and a value. Parts that don't
		// are logged and skipped, and parsing continues. For example, "FROM=" yields a single
		// element because split drops trailing empty strings. The text null, which serialize
		// writes for a null field, is read back as null.
		final String[] allParms = ser.split(SEP);
		for (String param : allParms) {
			String[] paramVal = param.split(SEP_EQUALS);
			if (null != paramVal && paramVal.length == 2) {
				String name = paramVal[0];
				String value = paramVal[1];

				// Enum.valueOf throws IllegalArgumentException for an unknown name, which ends
				// parsing and propagates to the caller.
				switch (Fields.valueOf(name)) {
				case FROM:
					msg.setSender(_nullIfText(value));
					break;
				case TO:
					msg.setRecipient(_nullIfText(value));
					break;
				case TYPE:
					// The text null leaves the type unset rather than calling valueOf on it.
					if (!"null".equals(value))
						msg.setType(MessageType.valueOf(value));
					break;
				case MSGID:
					msg.setMessageId(_nullIfText(value));
					break;

				case CHANNEL:
					msg.setChannelId(_nullIfText(value));
					break;

				case TTL:
					// A non-numeric value throws NumberFormatException out of deserialize.
					msg.setTTLMillis(Long.valueOf(value));
					break;

				case SEQNO:
					msg.setSeqNo(Long.valueOf(value));
					break;
				case PAYLOAD:
					final String temp = value;
					if (Utilities.goodString(temp))
						msg.setPayload(Util.decodeUTF8(temp));
					break;
				default:
					log.error("Cannot parse message " + ser);
				}
			} else {
				log.error("Cannot parse message " + ser);
			}
		}
		return msg;
	}

	/**
	 * Maps the literal text null, written by serialize for null fields, back to null.
	 */
	private static String _nullIfText(final String value) {
		return "null".equals(value) ? null : value;
	}

	/**
	 * serialize writes each constant through toString and deserialize looks it up with valueOf, so
	 * name and text must stay identical.
	 */
	private enum Fields {
		FROM("FROM"), TO("TO"), TYPE("TYPE"), MSGID("MSGID"), CHANNEL("CHANNEL"), TTL(
				"TTL"), SEQNO("SEQNO"), PAYLOAD(
				"PAYLOAD");

		private Fields(final String name) {
			this.name = name;
		}

		/**
		 * @return the name
		 */
		@Override
		public String toString() {
			return name;
		}

		private String name;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Omits the sequence number and includes the routing slip.
		return (" FROM:" + getSender() + " TO:" + getRecipient() + " TYPE:"
				+ getType() + " MSGID:" + getMessageId() + " JOBID: "
				+ (getChannelId()) + " TTL:" + getTTLMillis() + " PAYLOAD:"
				+ getPayload() + " ROUTING:" + getRoutingSlip());
	}

}

package com.ralbevex.realtime.messaging;

/**
 * One row of the publish message table, as read back by MessageTable.query.
 */
public class MessageTableEntry {

	private String id;
	/**
	 * the date the entry was logged; null when the row has none
	 */
	private String logDate;
	private String pubsessionid;
	private String status;
	private String type;
	private String text;

	public void setId(String id) {
		this.id = id;
	}

	public void setLogDate(String logDate) {
		this.logDate = logDate;
	}

	public void setPubsessionid(String pubsessionid) {
		this.pubsessionid = pubsessionid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

package com.ralbevex.realtime.messaging;

/**
 * One row of the publish progress table: the status of one component (gatherer, packager,
 * transporter, unpacker ...) of a publishing session, as read back by
 * PubProgressTable.getComponentStatuses.
 */
public class ComponentStatus {

	private String component;
	private String progress;
	private char status;
	private String lastAction;
	private String started;
	private String lastUpdate;
	private String pubsessionId;
	private String routing;

	public String getComponent() {
		return component;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	public void setStatus(char status) {
		this.status = status;
	}

	public void setLastAction(String lastAction) {
		this.lastAction = lastAction;
	}

	public void setStarted(String started) {
		this.started = started;
	}

	public void setLastUpdate(String lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public void setPubsessionId(String pubsessionId) {
		this.pubsessionId = pubsessionId;
	}

	public String getRouting() {
		return routing;
	}

	public void setRouting(String routing) {
		this.routing = routing;
	}
}

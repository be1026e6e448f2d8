/*
 * Acts as an asset queue that holds no entries and only carries a site id, an action and a target
 * class. The site id and action are mirrored as strings into a properties map under the keys
 * "siteid" and "action". The list-returning reads and dequeue(int) return empty lists,
 * removeQueueEntries does nothing, and the single-entry and enqueue operations throw
 * QueueException. The type and subtype accessors ignore their input and return null.
 */
package com.ralbevex.queue;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.queue.QueueException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SiteIdQueue implements AssetQueue {

	private String targetClass;
	private String actionType;
	private ICS _ics;
	private String name;
	private Long siteid;
	private String queueType = "SiteId";

	public SiteIdQueue(final ICS ics, final String name, final Long siteid, final String actionType, final String targetClass, Map<String, String> props) {
		this.targetClass = targetClass;
		this.actionType = actionType;
		_ics = ics;
		this.name = name;
		this.siteid = siteid;
		
		// A null map is replaced by a new HashMap. Otherwise the caller's own map is kept, so the
		// two puts below write into it.
		this.properties = (null == props) ? new HashMap<String, String>():props;
		this.properties.put("action", actionType);
		// siteid must be non-null here, or toString throws NullPointerException.
		this.properties.put("siteid", siteid.toString());
	}

	public String getType() {
		return null;
	}

	public void setType(String type) {
	}

	public String getSubtype() {
		return null;
	}

	public void setSubtype(String subtype) {
	}

	public String getQueueType() {
		return queueType;
	}

	public void setQueueType(String queuetype) {
		queueType = queuetype;
	}

	/**
	 * Returns an empty list whatever num is, because this queue holds no entries.
	 */
	public List<AssetIdQueueEntry> dequeue(int num) throws QueueException {
		return Collections.emptyList();
	}

	public Long getSiteid() {
		return siteid;
	}

	public void setSiteid(Long siteid) {
		this.siteid = siteid;
		// Keeps the "siteid" property in step with the field. A null argument throws
		// NullPointerException after the field is already set.
		properties.put("siteid", siteid.toString());
	}

	public String getAction() {
		return actionType;
	}
	
	public void setAction(String action) {
		actionType = action;
		// Keeps the "action" property in step with the field.
		properties.put("action", actionType);
	}

	public String getTargetClass() {
		return targetClass;
	}
	
	public void setTargetClass(String targetClass) {
		this.targetClass = targetClass;
	}

	private Map<String, String> properties;
	public Map<String, String> getProperties() {
		return properties;
	}
	
	public void setProperties(Map<String, String> props) {
		// The new map replaces the old one as given, so it has "action" and "siteid" entries only
		// if the caller put them there.
		properties = (null == props) ? new HashMap<String, String>():props;
	}
	
	public void enqueue(AssetIdQueueEntry entry) throws QueueException {
		throw new QueueException("Action is not supported by siteid queue.");
	}

	public void enqueueAll(List<AssetIdQueueEntry> entries)
			throws QueueException {
		throw new QueueException("Action is not supported by siteid queue.");
	}

	public AssetIdQueueEntry dequeue() throws QueueException {
		throw new QueueException("Action is not supported by siteid queue.");
	}

	public List<AssetIdQueueEntry> dequeueAll() throws QueueException {
		return Collections.emptyList();
	}

	public AssetIdQueueEntry peek() throws QueueException {
		throw new QueueException("Action is not supported by siteid queue.");
	}

	public String getName() {
		return name;
	}

	public List<AssetIdQueueEntry> getQueueEntries(int num)
			throws QueueException {
		return Collections.emptyList();
	}

	public void removeQueueEntries(List<AssetIdQueueEntry> entries)
			throws QueueException {
	}
}

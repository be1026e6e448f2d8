/*
 * Declares the contract for a persistent queue of asset entries. It covers the attributes used to
 * match assets (type, subtype, queue kind) and bulk dequeue, read and remove of entries. It also
 * holds settings such as site, action, target class and a free-form properties map. The string
 * constants name the queue kinds, action values, target usages and property keys that
 * implementations and locators share.
 */
package com.ralbevex.queue;

import com.ralbevex.cs.core.queue.GenericQueue;
import com.ralbevex.cs.core.queue.QueueException;

import java.util.List;
import java.util.Map;

public interface AssetQueue extends GenericQueue<AssetIdQueueEntry> {
	/**
	 * These are the queue-kind values compared against getQueueType; both locators here select
	 * only AssetId_Q queues.
	 */
	public static final String AssetType_Q = "AssetType";
	public static final String AssetId_Q = "AssetId";
	public static final String SiteId_Q = "SiteId";

	static class QueueActionType {
		/**
		 * These are action values; the type-based locator passes UPDATE whenever the caller gives
		 * no action.
		 */
		public final static String ADD = "Add";
		public final static String UPDATE = "Update";
		public final static String DELETE = "Delete";
	}

	static class TargetUsage {
		/** The target is the subject of Index */
		public final static String INDEXSOURCE = "IndexSource";
		/** The target is not specified */
		public final static String UNSPECIFIED = "Unspecified";
	}

	static class Properties {
		/**
		 * This is a key name for the map returned by getProperties.
		 */
		public final static String DEQUEUESIZE = "DequeueSize";
	}

	public static final String TARGETCLASS = "class";
	public static final String SITEID = "siteid";
	public static final String ACTION = "action";
	public static final String DELETEAFTERPROCESS = "deleteafterprocess";

	/**
	 * Locators compare this against the asset's type; a queue whose type is blank is treated as
	 * accepting every asset type.
	 */
	public String getType();

	public void setType(String type);

	/**
	 * A blank subtype matches any subtype when the id-based locator selects queues.
	 */
	public String getSubtype();

	public void setSubtype(String subtype);

	public String getQueueType();

	public void setQueueType(String type);

	public List<AssetIdQueueEntry> dequeue(int amount) throws QueueException;

	public List<AssetIdQueueEntry> getQueueEntries(int howmany)
			throws QueueException;

	public void removeQueueEntries(List<AssetIdQueueEntry> entries)
			throws QueueException;

	public Long getSiteid();

	public void setSiteid(Long siteid);

	public String getAction();

	public void setAction(String action);

	public String getTargetClass();

	public void setTargetClass(String targetClass);

	public Map<String, String> getProperties();

	public void setProperties(Map<String, String> props);

}

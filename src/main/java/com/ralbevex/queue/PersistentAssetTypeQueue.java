/*
 * Represents a queue defined by an asset type, an optional subtype and an optional site id, with
 * no stored entries: enqueue, dequeue and peek operations all throw. dequeueAll runs an asset
 * search instead. For any action other than "Delete", it sets the search criteria as ICS variables
 * under the "queueSearch" prefix. It then finds assets of the type whose status is not "VO",
 * limited to the site when a site id is set, and turns each id into an update entry. The full
 * constructor and the setters copy the action and a non-null site id into the properties map,
 * which the registry persists.
 */
package com.ralbevex.queue;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.queue.QueueException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Queue implementation based on asset type. This class doesn't store
 * anything in a queue; dequeueAll searches for the assets of the type.
 */
public class PersistentAssetTypeQueue implements AssetQueue 
{
	/**
	 * ICS context that dequeueAll uses to set the search variables and run the search.
	 */
	private ICS _ics;
	
	private String assettype;
	private String subtype;
	private Long siteid;
	private String queueType = "AssetType";
	private String name;
	private String actionType;
	private String targetClass;
	/**
	 * Extra settings whose "action" and "siteid" keys are kept in step with actionType and siteid
	 * by setAction, setSiteid and the full constructor.
	 */
	private Map<String, String> properties;

	/**
	 * Copies the given properties into a new map, so later changes to the caller's map do not
	 * reach this queue. An empty subtype is stored as null. "action" is then written into
	 * properties even when null, and "siteid" only when non-null, overriding any copied values.
	 */
	public PersistentAssetTypeQueue(final ICS cs, final String name, final String type, final String subtype, final Long siteid, final String action, final String targetClass, Map<String, String> properties)
	{
		this.targetClass = targetClass;
		this.actionType = action;
		_ics = cs;
		this.name = name;
		this.assettype = type;
		this.properties = new HashMap<String, String>();
		if (null != properties) {
			this.properties.putAll(properties);
		}
		if (null != subtype && subtype.length() != 0) {
			this.subtype = subtype;
		}
		else {
			this.subtype = null;
		}
		this.siteid = siteid;
		this.properties.put("action", action);
		if (null != siteid) {
			this.properties.put("siteid", siteid.toString());
		}
	}
	
	/**
	 * Defaults the action to "Update" and the target class to this class's name. Unlike the full
	 * constructor, it does not write action or siteid into the empty properties map.
	 */
	public PersistentAssetTypeQueue(final ICS cs, final String name, final String type, final String subtype, final Long siteid)
	{
		this.targetClass = PersistentAssetTypeQueue.class.getName();
		this.actionType = "Update";
		_ics = cs;
		this.name = name;
		this.assettype = type;
		if (null != subtype && subtype.length() != 0) {
			this.subtype = subtype;
		}
		else {
			this.subtype = null;
		}
		this.siteid = siteid;
		this.properties = new HashMap<String, String>();
	}
	
	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.queue.Queue#enqueue(java.lang.Object)
	 */
	@Override
	public void enqueue(AssetIdQueueEntry entry) throws QueueException 
	{
		throw new QueueException("Operation enqueue is not supported for Asset Type Queue");
	}

	public void enqueueAll(final List<AssetIdQueueEntry> entries) throws QueueException 
	{
		throw new QueueException("\"Operation enqueueAll is not supported for Asset Type Queue\"");
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.queue.Queue#dequeue()
	 */
	@Override
	public AssetIdQueueEntry dequeue() throws QueueException 
	{
		throw new QueueException("\"Operation dequeue is not supported for Asset Type Queue\"");
	}

	public List<AssetIdQueueEntry> dequeueAll() throws QueueException 
	{
		// A "Delete" queue, matched case-insensitively, yields no entries without searching.
		if ("Delete".equalsIgnoreCase(this.actionType)) {
			return Collections.emptyList();
		}
		else {
			List<AssetIdQueueEntry> ret = new ArrayList<AssetIdQueueEntry>();
			final String prefix = "queueSearch";
			FTValList vList = new FTValList();
			// vList names the fields to filter on. Each field's value and operator go into ICS
			// variables "queueSearch:<field>" and "queueSearch:<field>_op". For example, site id
			// 42 sets queueSearch:Publist to "42" with operator "=".
			vList.setValString("status", "status");
			if (null != siteid) {
				vList.setValString("Publist", "Publist");
				_ics.SetVar(prefix + ":" + "Publist", siteid.toString());
				_ics.SetVar(prefix + ":" + "Publist" + "_op", "=");
			}
			// Excludes assets whose status equals "VO".
			_ics.SetVar(prefix + ":" + "status", "VO");
			_ics.SetVar(prefix + ":" + "status" + "_op", "!=");
			try
			{
				IList res = Asset.Search(_ics, assettype, subtype, prefix, false, vList, -1, "id", "id");
				if (null != res && res.hasData()) 
				{
					for (int i=0; i<res.numRows(); i++)
					{
						// IList rows are numbered from 1, hence i+1.
						res.moveTo(i+1);
						// Each found id becomes an UPDATE entry carrying this queue's asset type.
						ret.add(new AssetIdQueueEntry(new AssetIdImpl(assettype, Long.parseLong(res.getValue("id"))), AssetIdQueueEntry.OP_TYPE.UPDATE, true));	
					}
				}
			}
			catch(Exception e) {
				// Any failure, including an id that does not parse as a long, is wrapped in a
				// QueueException.
				throw new QueueException(e);
			}
			finally {
				// Runs even when the search fails, so the criteria do not linger in the shared ICS
				// context for later searches. The Publist variables are removed even when they
				// were never set.
				_ics.RemoveVar(prefix + ":" +"Publist");
				_ics.RemoveVar(prefix + ":" + "Publist" + "_op");
				_ics.RemoveVar(prefix + ":" + "status");
				_ics.RemoveVar(prefix + ":" + "status" + "_op");
			}
			return ret;
		}
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.queue.Queue#peek()
	 */
	@Override
	public AssetIdQueueEntry peek() throws QueueException
	{
		throw new QueueException("\"Operation peek is not supported for Asset Type Queue\"");
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#getType()
	 */
	@Override
	public String getType() {
		return this.assettype;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#setType(java.lang.String)
	 */
	@Override
	public void setType(String type) {
		assettype = type;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#getSubtype()
	 */
	@Override
	public String getSubtype() {
		return this.subtype;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#setSubtype(java.lang.String)
	 */
	@Override
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#getQueueType()
	 */
	@Override
	public String getQueueType() {
		return this.queueType;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#setQueueType(java.lang.String)
	 */
	@Override
	public void setQueueType(String queuetype) {
		this.queueType = queuetype;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.queue.Queue#dequeue(int)
	 */
	@Override
	public List<AssetIdQueueEntry> dequeue(int num) throws QueueException {
		throw new QueueException("\"Operation dequeue (int num) is not supported for Asset Type Queue\"");
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#getSiteid()
	 */
	@Override
	public Long getSiteid() {
		return this.siteid;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#setSiteid(java.lang.Long)
	 */
	@Override
	public void setSiteid(Long siteid) {
		// A null site id clears the field but leaves any earlier "siteid" entry in properties.
		this.siteid = siteid;
		if (null != siteid) {
			this.properties.put("siteid", siteid.toString());
		}
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#getAction()
	 */
	@Override
	public String getAction() {
		return actionType;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#setAction(java.lang.String)
	 */
	@Override
	public void setAction(String action) {
		actionType = action;
		// Mirrors the action into properties, so registering the queue stores it.
		this.properties.put("action", action);
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#getTargetClass()
	 */
	@Override
	public String getTargetClass() {
		return this.targetClass;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#setTargetClass(java.lang.String)
	 */
	@Override
	public void setTargetClass(String targetUsage) {
		this.targetClass = targetUsage;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#getProperties()
	 */
	@Override
	public Map<String, String> getProperties() {
		// Returns the live map rather than a copy; the registry's registerQueue adds siteid and
		// action to it directly.
		return this.properties;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.queue.AssetQueue#setProperties(java.util.Map)
	 */
	@Override
	public void setProperties(Map<String, String> props) {
		// Replaces the map with a copy of props, so "action" and "siteid" come only from props
		// until the setters run again.
		this.properties = new HashMap<String, String>();
		if (null != props) {
			properties.putAll(props);
		}
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.queue.Queue#removeQueueEntries(java.util.List)
	 */
	@Override
	public void removeQueueEntries(List<AssetIdQueueEntry> entries)
			throws QueueException {

	}

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.queue.Queue#getName()
	 */
	@Override
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.cs.core.queue.Queue#getQueueEntries(int)
	 */
	@Override
	public List<AssetIdQueueEntry> getQueueEntries(int num)
			throws QueueException {
		// Ignores num and returns the whole search result. Because nothing is stored, nothing is
		// consumed by this call.
		return this.dequeueAll();
	}
}

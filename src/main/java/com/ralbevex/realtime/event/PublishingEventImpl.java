package com.ralbevex.realtime.event;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.realtime.util.RealTimeConstants;

import java.util.List;

/**
 * Implementation of {@link PublishingEvent}
 */
public final class PublishingEventImpl implements PublishingEvent {

	/**
	 * Plain mutable holder with no locking or checks. Arguments are stored by reference, so the
	 * caller's asset id list stays shared and later changes to it show through getAssetIds.
	 */
	private PublishingStatusEnum status;

	private RealTimeConstants.PublishingTasks taskname;

	private List<AssetId> assetIds;

	private String message;

	private String pubSessionId;

	private String targetid;

	private String routeSlip;

	private String username;

	private String targetname;

	/**
	 * Short form: asset ids, username, target name, target id and route slip stay null until their
	 * setters are called.
	 */
	public PublishingEventImpl(String pubSessionId,
							   PublishingStatusEnum status, String message, RealTimeConstants.PublishingTasks taskname) {
		this.message = message;
		this.status = status;
		this.pubSessionId = pubSessionId;
		this.taskname = taskname;
	}

	/**
	 * Full form: every argument is stored unchanged and any of them may be null.
	 */
	public PublishingEventImpl(String pubSessionId,
							   PublishingStatusEnum status, String message,
							   RealTimeConstants.PublishingTasks taskname, List<AssetId> assetIds, String username, String targetname,
							   String targetid, String routeSlip) {
		this.message = message;
		this.status = status;
		this.pubSessionId = pubSessionId;
		this.taskname = taskname;
		this.assetIds = assetIds;
		this.username = username;
		this.targetname = targetname;
		this.targetid = targetid;
		this.routeSlip = routeSlip;
	}

	@Override
	public void setPubSessionId(String pubSessionId) {
		this.pubSessionId = pubSessionId;
	}

	@Override
	public String getPubSessionId() {
		return pubSessionId;
	}

	@Override
	public void setTaskName(RealTimeConstants.PublishingTasks taskname) {
		this.taskname = taskname;
	}

	@Override
	public RealTimeConstants.PublishingTasks getTaskName() {
		return taskname;
	}

	/**
	 * Get the status associated with this PublishingEvent
	 *
	 * @return the status associated with this event.
	 */
	@Override
	public PublishingStatusEnum getStatus() {
		return status;
	}

	/**
	 * Set the status of this PublishingEvent
	 *
	 * @param status
	 */
	@Override
	public void setStatus(PublishingStatusEnum status) {
		this.status = status;
	}

	/**
	 * Set the message associated with this PublishingEvent
	 *
	 * @param message
	 */
	@Override
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Message associated with the PublishingEvent
	 *
	 * @return String containing the message.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	/**
	 * Get the list of asset ids associated with this PublishingEvent
	 *
	 * @return list of asset ids, or null if none were set
	 */
	@Override
	public List<AssetId> getAssetIds() {
		// Returns the stored list itself, not a copy, or null when none was set.
		return assetIds;
	}

	/**
	 * Set the list of asset ids associated with this PublishingEvent
	 *
	 * @param assetIds
	 */
	@Override
	public void setAssetIds(List<AssetId> assetIds) {
		this.assetIds = assetIds;
	}

	/**
	 * Get the WCM username of the session that initiated the publishing
	 *
	 * @return WCM username
	 */
	@Override
	public String getUsername() {
		return username;
	}

	/**
	 * Set the Publication/WCM username on the {@link PublishingEvent}
	 *
	 * @param username
	 */
	@Override
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Name of the Publication Target to which the assets were published to
	 *
	 * @return name of the target or null if target name can not be found
	 */
	@Override
	public String getTargetname() {
		return targetname;
	}

	/**
	 * Name of the Publication Target to which the assets were published to
	 *
	 * @param targetname
	 */
	@Override
	public void setTargetname(String targetname) {
		this.targetname = targetname;
	}

	/**
	 * Id (assetid) of the Publication Target to which the assets were published
	 * to
	 *
	 * @return string containing target id, or null if target id can not be
	 *         found
	 */
	@Override
	public String getTargetId()
	{
		return targetid;
	}

	/**
	 * Set Id (assetid) of the Publication Target to which the assets are
	 * published to
	 *
	 * @param targetid
	 */
	@Override
	public void setTargetId(String targetid)
	{
		this.targetid=targetid;
	}

	/**
	 * Name of the RouteSlip which triggered the publishing
	 *
	 * @return name of the route slip or null if publication was not caused by
	 *         route slip
	 */
	@Override
	public String getRouteSlip()
	{
		return routeSlip;
	}

	/**
	 * Set the name of the route slip which triggered publishing
	 *
	 * @param routeSlip
	 */
	@Override
	public void setRouteSlip(String routeSlip)
	{
		this.routeSlip=routeSlip;
	}

}

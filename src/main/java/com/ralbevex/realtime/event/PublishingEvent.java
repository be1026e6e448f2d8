package com.ralbevex.realtime.event;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.Event;
import com.ralbevex.realtime.util.RealTimeConstants;

import java.util.List;

/**
 * Interface specifying common set of methods that all publishing Events should
 * implement
 */
public interface PublishingEvent extends Event {

	/**
	 * Id of the publish session this event belongs to. The sample listeners print it to tie
	 * per-asset lines to one run.
	 */
	void setPubSessionId(String pubSessionId);

	String getPubSessionId();

	/**
	 * The task name decides which listeners act: the search index listener reacts only to
	 * UNPACKER, the sample listeners only to NOTEPUBLISH.
	 */
	void setTaskName(RealTimeConstants.PublishingTasks taskname);

	/**
	 * Listeners compare with the constant on the left, so a null task name is ignored rather than
	 * throwing.
	 */
	RealTimeConstants.PublishingTasks getTaskName();

	/**
	 * Get the status associated with this PublishingEvent
	 * 
	 * @return {@link PublishingStatusEnum} associated with this event.
	 */
	PublishingStatusEnum getStatus();

	/**
	 * Set the status of this PublishingEvent
	 * 
	 * @param status
	 */
	void setStatus(PublishingStatusEnum status);

	/**
	 * Set the message associated with this PublishingEvent
	 * 
	 * @param message
	 */
	void setMessage(String message);

	/**
	 * Message associated with the PublishingEvent
	 * 
	 * @return String containing the message.
	 */
	String getMessage();

	/**
	 * Get the list of asset ids associated with this PublishingEvent
	 * 
	 * @return list of asset ids, or null if none were set
	 */
	List<AssetId> getAssetIds();

	/**
	 * Set the list of asset ids associated with this PublishingEvent
	 * 
	 * @param assetIds
	 *            - List of asset ids
	 */
	void setAssetIds(List<AssetId> assetIds);

	/**
	 * Get the WCM username of the session that initiated the publishing
	 * 
	 * @return WCM username
	 */
	String getUsername();

	/**
	 * Set the Publication/WCM username on the {@link PublishingEvent}
	 * 
	 * @param username
	 */
	void setUsername(String username);

	/**
	 * Name of the Publication Target to which the assets were published to
	 * 
	 * @return name of the target or null if target name can not be found
	 */
	String getTargetname();

	/**
	 * Name of the Publication Target to which the assets were published to
	 * 
	 * @param targetname
	 */
	void setTargetname(String targetname);

	/**
	 * Id (assetid) of the Publication Target to which the assets were published
	 * to
	 * 
	 * @return string containing target id, or null if target id can not be
	 *         found
	 */
	String getTargetId();

	/**
	 * Set Id (assetid) of the Publication Target to which the assets are
	 * published to
	 * 
	 * @param targetid
	 */
	void setTargetId(String targetid);

	/**
	 * Name of the RouteSlip which triggered the publishing
	 * 
	 * @return name of the route slip or null if publication was not caused by
	 *         route slip
	 */
	String getRouteSlip();

	/**
	 * Set the name of the route slip which triggered publishing
	 * 
	 * @param routeSlip
	 */
	void setRouteSlip(String routeSlip);
}

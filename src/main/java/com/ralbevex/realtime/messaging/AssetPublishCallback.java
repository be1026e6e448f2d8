package com.ralbevex.realtime.messaging;

import com.ralbevex.assetapi.data.AssetId;

/**
 * This interface implements the callback mechanism for external applications
 * that are being notified of asset-related and publishing events.
 * 
 */
public interface AssetPublishCallback {

	/**
	 * setMonitor() is called when a callback instance is instantiated and
	 * injected into the environment. This method injects an instance of the
	 * PubsessionMonitor
	 * 
	 * @param monitor
	 */
	public void setMonitor(Object monitor);

	/**
	 * notify() is called everytime an asset save event occurs for the
	 * corresponding pubsession.
	 * 
	 * @param assetId
	 * @param status
	 * @param from
	 */
	public void notify(AssetId assetId, String status, String from);

	/**
	 * progressUpdate() is called when significant state/phase changes to the
	 * pubsession occur and writes an event message into the session log
	 * 
	 * @param sessionId
	 * @param job
	 * @param where
	 * @param progress
	 * @param lastAction
	 * @param status
	 */
	public void progressUpdate(String sessionId, String job, String where, String progress, String lastAction, char status);

}

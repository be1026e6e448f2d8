package com.ralbevex.realtime.messaging;

import com.ralbevex.assetapi.data.AssetId;

import java.util.List;

/**
 * Implementation of the AssetPublishCallback interface that forwards events
 * to the PubsessionMonitor and offers some utility methods.
 *
 */
public class AssetPublishCallbackImpl implements AssetPublishCallback{
	
	/**
	 * This is null until setMonitor is called. Every other method dereferences it, so calling one
	 * earlier throws NullPointerException.
	 */
	private PubsessionMonitor sessionMonitor;


	public AssetPublishCallbackImpl() {
		super();
	}
	/**
	 * Sets a reference to the <code>sessionMonitor</code> instance running this
	 * callback class
	 */
	public final void setMonitor(Object monitor) {
		// Throws ClassCastException if monitor is not a PubsessionMonitor.
		this.sessionMonitor = (PubsessionMonitor) monitor;
	}
	
	/**
	 * Utility method that returns the current list of target server destination IDs.
	 * 
	 * @return List&lt;String&gt; List of targets in this session
	 */	
	protected final List<String> getTargets() {
		return sessionMonitor.getTargets();
	}
	
	/**
	 * Utility method that writes an arbitrary log message to the 
	 * same logfile that is used for this pubsession.
	 * 
	 * @param msg String log message to write
	 */
	protected final void writeLog(String msg) {
		// Entries are tagged "CustomCallback" so that subclass messages can be told apart in the
		// session log.
		sessionMonitor.writeSessionLog(msg, "CustomCallback", "-");
	}

	/**
	 * notify() is called everytime an asset save event occurs for the
	 * corresponding pubsession.
	 *
	 * @param assetId
	 * @param status
	 * @param from
	 */
	@Override
	public void notify(AssetId assetId, String status, String from) {
		sessionMonitor.assetSaveEventCallbackDispatch(assetId, status, from);
	}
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
	@Override
	public void progressUpdate(String sessionId, String job, String where, String progress, String lastAction, char status) {
		sessionMonitor.progressUpdateCallbackDispatch(sessionId, job, where, progress, lastAction, status);
	}
}

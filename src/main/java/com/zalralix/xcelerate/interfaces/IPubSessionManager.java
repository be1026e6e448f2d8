package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

import java.util.List;

/**
 * Most calls identify a session by a string id. getSessionIDs and getFinishedSessionIDs return
 * Long ids instead, and getLastSessionId returns a primitive long.
 */
public interface IPubSessionManager extends com.zalralix.xcelerate.interfaces.ISessionTable {

	/**
	 * Session type string for publish sessions.
	 */
	public static final String PUBSESSIONTYPE = "Publish";

	/**
	 * Returns a string id, the form that getSession and restartSession take.
	 */
	public String createSession(String loginName, String export,
			String targetName) throws AssetException;

	/**
	 * restart session, return the new session id or null if no session was
	 * started
	 */
	public String restartSession(String sessionId) throws AssetException;

	public boolean IsPublishRunning(String sessionid) throws AssetException;

        /*
	*  Gets an array of publish sessions based on a filter of states
	*/
	public IPubSession[] getSessions(Integer states[], String sort,
			String filter[], List flags, String starttime, String endtime)
			throws AssetException;

        /*
	*  Gets an array of publish session ids based on a filter of states
	*/
	public Long[] getSessionIDs(Integer states[], String sort,
			String filter[], String starttime, String endtime)
			throws AssetException;

        /*
	*  Gets an array of publish sessions based on a filter of states
	*/
	public IPubSession[] getSessions(String importinfo, Integer states[], String pubid,
			String types[], List flags, String starttime, String endtime)
			throws AssetException;

	/**
	 * Get a list of active export session ids
	 * 
	 * @param sort
	 *                the string specifying the field to sort on and the order
	 * @param filter
	 *                the array of filter names and values
	 * @return a list of ExportSession objects
	 */
	public IPubSession[] getActiveSessions(String sort, String filter[])
			throws AssetException;

	/**
	 * Get a list of finished export session ids
	 * 
	 * @param sort
	 *                the string specifying the field to sort on and the order
	 * @param filter
	 *                the array of filter names and values
	 * @return a list of ExportSession objects
	 */
	public IPubSession[] getFinishedSessions(String sort, String filter[])
			throws AssetException;

	/**
	 * Retrieve finished export session IDs
	 * 
	 * @param sort
	 *                the sort criteria
	 * @param filter
	 *                the filter criteria
	 * @param distinct
	 *                the distinct criteria
	 * @param keepParams
	 *                the parameters to keep
	 * @return an array of export ids
	 */
	public Long[] getFinishedSessionIDs(String sort, String filter[],
			String distinct, String keepParams) throws AssetException;

	/**
	 * Retrieves a session by ID and returns an ExportSession object for it
	 * 
	 * @param sessionid
	 *                the id to return an object for
	 * @return an ExportSession for the export session ID
	 */
	public IPubSession getSession(String sessionid) throws AssetException;

	/**
	 * Given a set SeesionId, return the most recent session,optionally limited
	 * by exporttype or target.
	 * 
	 * @param statuses
	 *                an array of status codes
	 * @param exportids
	 *                starts with which exportid result should begin
	 * @param pubids
	 *                row count to which exportids to match
	 */
	public long getLastSessionId(Integer statuses[], String exportids,
			String pubids[]) throws AssetException;

        /**
         * Takes and returns arrays of IPubSession, so it can follow any of the getSessions
         * lookups.
         */
        public IPubSession[] decorateSessions(IPubSession[] pubSessions) throws AssetException;
}

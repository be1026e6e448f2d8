package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Stores sessions and their log messages.
 */
public interface ISessionTable
{
    // *****************************************************************
    // general
    public void install() throws AssetException;
    public void deinstall() throws AssetException;


    // *****************************************************************
    // session methods
    public ISession[] getSessions(
        String user, 
        Integer tempStatus, 
        String type) 
        throws AssetException;
    
    /**
     * Returns the new session ID. End, cancel, fail, delete and logMessage all take that ID.
     */
    public String createSession(String user, String type) throws AssetException;

    // sets the status to done
    public void endSession(String sessionID) throws AssetException;

    // sets the status to cancelled
    public void cancelSession(String sessionID) throws AssetException;

    // sets the status to failed
    public void failSession(String sessionID) throws AssetException;

    // deletes the session and all the messages associated with it
    public void deleteSession(String sessionID) throws AssetException;

    public void deleteSession(String sessionID, boolean flag) throws AssetException;


    // returns the status of the specified session or -1
    public int getSessionStatus(String sessionID) throws AssetException;


    // returns true if the session argument is the ID of a running session
    public boolean isRunningSession(String sessionID) throws AssetException;


    // *****************************************************************
    // session message methods
    public void logMessage(String sessionID, String msg) throws AssetException;

    /**
     * Adds severity and user to the two-argument form.
     */
    public void logMessage(String sessionID, String msg, String severity, String user) throws AssetException;

    // Returns the message's text
    public String[] getMessages(String sessionID) throws AssetException;

    /**
     * Deletes a single message by its message ID, not by session ID.
     */
    public void deleteMessage(String messageID) throws AssetException;
    
    
    /**
     * Unlike the other methods here, declares no AssetException.
     */
    public String getLastPublishDate(String description, String filt_type, String target) ;
    
}

package com.zalralix.xcelerate.interfaces;

public interface ISession
{
    // STATIC STATUSES
    public static final int STATUS_DONE = 0; // successful behind the scenes completion
    /**
     * These codes are what getStatus returns. 0 means success; ISessionTable.getSessionStatus
     * returns -1 instead of one of these codes.
     */
    public static final int STATUS_RUNNING = 1; // process started
    public static final int STATUS_FAILED = 2; // process failed behind the scenes
    public static final int STATUS_INITIALIZED = 3; // created, but process not started
    public static final int STATUS_WAITING_FOR_USER_ACTION = 4; // session paused to polls users
    public static final int STATUS_CANCELLED = 5; // session cancelled by user


    // *****************************************************************
    // get methods
    public String getID();
    public String getType();
    /**
     * Compare with the STATUS_ constants above.
     */
    public int getStatus();
    public String getUser();
    public String getStartDate();
    public String getEndDate();
}

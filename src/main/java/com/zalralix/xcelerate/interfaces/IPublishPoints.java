package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * POINT is the prefix for the list variables used by scatter and gather.
 */
public interface IPublishPoints
{
    // names for ics variables
    public static final String POINT = "point"; // the prefix of the list

    // *****************************************************************
    // general

    // copies the object over the specified ics variables
    public void scatter(ICS ics, String keyprefix);

    // sets the object based on the ics variables
    public void gather(ICS ics, String keyprefix);

    // *****************************************************************
    // data functions

    // returns the contained data
    public IPublishKey[] getAllPermanentRoots();

    // *****************************************************************
    // utility methods
    public void add(IPublishKey point);

    /**
     * Removes by key, not by position.
     */
    public void delete(IPublishKey point);

    public void clear();

    /**
     * Tests membership by key.
     */
    public boolean isMember(IPublishKey point);
}

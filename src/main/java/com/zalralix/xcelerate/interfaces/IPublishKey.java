package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * getUniqueString and initializeFromUniqueString should stay inverses, so a key rebuilt from its
 * string matches the one that produced it.
 */
public interface IPublishKey
{
    // *****************************************************************
    // general

    // copies the object over the specified ics variables
    public void scatter(ICS ics, String keyprefix);

    // sets the object based on the ics variables
    public void gather(ICS ics, String keyprefix);

    // dumps this object into a string so it can be uniquely identified
    public String getUniqueString();

    // initializes this object based on uniquestring
    public void initializeFromUniqueString(String uniquestring);

    /**
     * Keep consistent with isEqual: keys that are equal should give the same signature.
     */
    public int getHashSignature();

    /**
     * Equality goes through isEqual rather than equals, so hash-based collections won't group
     * equal keys unless equals and hashCode are overridden as well.
     */
    public boolean isEqual(IPublishKey inkey2);

    // *****************************************************************
    // get methods
    public Long getAssetID();
}

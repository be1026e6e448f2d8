package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * Holds one publish target. The constants below are the ICS variable names, so changing a value
 * changes which variables callers read and write.
 */
public interface IPubTarget
{
    // Names for ICS variables
    public static final String STORAGE_NAME = "PubTarget";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String TYPE = "type";
    /**
     * The target field travels under the ICS name "dest", not "target".
     */
    public static final String TARGET = "dest";
    public static final String FACTORS = "factors";
    public static final String SITES = "sites";
    public static final String SATELLITES = "satellites";
    public static final String DISTFILES = "distfiles";

    // *****************************************************************
    // general

    public Object clone();

    // copies the data to over the specified ics variables
    public void scatter(ICS ics, String keyprefix);

    // sets the object based on the ics variables
    public void gather(ICS ics, String keyprefix);

    // unpacks the sites list from the given ics variable
    public void unpack(ICS ics, String siteskey);

    // gets the property as a string
    public String getFactor(String propertyname);

    // *****************************************************************
    // getters and setters
    public String getID();

    public void setName(String name);

    public String getName();

    public void setDescription(String description);

    public String getDescription();

    public void setType(String type);

    public String getType();

    public void setTarget(String target);

    public String getTarget();

    public void setFactors(String newfactors);

    public String getFactors();

    // sets the sites list
    public void setSites(ISiteList sites);

    public ISiteList getSites();

    // *****************************************************************
    // accessors for the role and dist/sats lists
    public com.zalralix.xcelerate.interfaces.IRoleList getApprovalRoles();

    public void setApprovalRoles(com.zalralix.xcelerate.interfaces.IRoleList list);

    public com.zalralix.xcelerate.interfaces.IRoleList getPublishRoles();

    public void setPublishRoles(com.zalralix.xcelerate.interfaces.IRoleList list);

    /**
     * Kept separate from getFactors so the factors can be shown without using the plain getter.
     */
    public String getFactorsHidePassword();

    public IDistribution getDist();

    public ISatellites getSats();

    public void setDist(IDistribution dist);

    public void setSats(ISatellites sats);

    /**
     * Declares NoSuchFieldException, so callers must handle it even though the count comes back as
     * a String.
     */
    public String getPublishedAssetsCount (ICS ics) throws NoSuchFieldException;
}

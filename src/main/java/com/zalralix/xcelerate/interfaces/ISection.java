/*
 * Declares a section that holds a name, a container name, a populate URL and lists of sites and
 * roles. scatter and gather copy it to and from ICS variables under a key prefix.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * interface class for a section
 */
public interface ISection
{
    //my public data
    public static final String NAME = "name";
    public static final String CONTAINERNAME = "containername"; // on condition that this is a container
    public static final String POPULATEURL = "populate";
    public static final String SITES = "sites";
    public static final String ROLES = "roles";

    public void scatter(ICS ics,
                        java.lang.String keyprefix);
    public void gather(ICS ics,
                       java.lang.String keyprefix);

    public void setName(String name);
    public String getName();

    public void setContainerName(String name);
    public String getContainerName();

    public void setPopulateURL(String url);
    public String getPopulateURL();

    /**
     * Sites and roles are held as ISiteList and IRoleList, which offer setAll and isAll besides
     * their explicit members.
     */
    public void setSites(com.zalralix.xcelerate.interfaces.ISiteList sites);
    public com.zalralix.xcelerate.interfaces.ISiteList getSites();

    public void setRoles(com.zalralix.xcelerate.interfaces.IRoleList roles);
    public com.zalralix.xcelerate.interfaces.IRoleList getRoles();
}

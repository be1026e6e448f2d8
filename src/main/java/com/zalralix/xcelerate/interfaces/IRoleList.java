package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IRoleList
{
    /**
     * ICS variable name for the role list.
     */
    public static final String ROLES = "roles";

    /**
     * Same marker value as ISiteList.ALL.
     */
    public static final String ALL = "_ALL_";

    // *****************************************************************
    // general

    public Object clone();

    // copies the data to over the specified ics variables
    public void scatter(ICS ics, String keyprefix);

    // sets the object based on the ics variables
    public void gather(ICS ics, String keyprefix);

    // *****************************************************************
    // getters and setters
    public void clearRoles();

    public String[] getRoles();

    public void addRole(String role);

    /**
     * Array form of addRole.
     */
    public void addRoles(String roles[]);

    public void deleteRole(String role);

    public void setAll();

    public boolean isAll();

    public boolean hasRole(String role);
}

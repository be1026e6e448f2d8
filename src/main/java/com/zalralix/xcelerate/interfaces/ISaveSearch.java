package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Interface for the save search information
 */

public interface ISaveSearch
{
    // Names for ICS variables
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String VALUENAME = "valuename";    
    public static final String DEF = "def";    
    /**
     * Several names carry an "s" prefix ("susername", "sacl", ...) and others do not. Callers
     * depend on these exact strings, so keep them unchanged.
     */
    public static final String USERNAME = "susername";
    public static final String CRITNAME = "critname";    
    public static final String ACL = "sacl";    
    public static final String FRONTPAGE = "sfrontpage";    
    public static final String ASSETTYPE = "sassettype";    
    public static final String POSTPAGE = "spostpage";    
    public static final String URLCRITSTR = "urlcritstr";    
    /**
     * ICS name for the file value passed to seturlCritSTR(name, file).
     */
    public static final String URLCRITSTR_FILE = "url_file";    
    public static final String SITES = "sites";
    public static final String ROLES = "roles";
    
    //Getters and setters
    public String getAsString();
    
    /**
     * Counterpart of getAsString. Needs ICS and may throw AssetException.
     */
    public void setFromString(ICS ics, String saveSearchAsString) throws AssetException;

    public String getValue(String name);

    /**
     * Needs ICS, unlike getValue.
     */
    public void setValue(ICS ics, String name, String value);

    public void readVariables(ICS ics, String screenname, String prefix, ISaveSearch newsstab);

    public void scatter(ICS ics, String prefix);

    public void gather(ICS ics, String prefix);

    /**
     * Works through the ICS context, like the other lower-case helpers below it.
     */
    public void setVar(ICS ics, String name, String context);

    public void tostring(ICS ics, String name, String original);

    public void setvariables(ICS ics, ISaveSearch cur_savesearch);
    
    // saves the value into the object
    public void setUserName(String p_name);

    // saves the value into the object
    public void seturlCritSTR(String p_name,String file);
    
    // saves the value into the object
    public void setAssetType(String p_type);

    // saves the value into the object
    public void setcritName(String p_name);

    // saves the value into the object
    public void setpostPage(String p_postPage);

    // saves the value into the object
    public void setfrontPage(String p_frontPage);

    // saves the value into the object
    public void setAcl(String p_acl);

    // gets the value
    public String getUserName();
    // gets the value
    public String geturlCritSTR();
    // gets the value
    public String geturlCritSTR_file();

    // gets the value
    public String getAssetType();

    // gets the value
    public String getCritName();

    // gets the value
    public String getpostPage();

    // gets the value
    public String getfrontPage();

    // gets the value
    public String getacl();
    
    public String getID();
    
    public void setRoles(IRoleList roles);
    /**
     * Roles and sites are held as list objects; ROLES and SITES are their ICS names.
     */
    public IRoleList getRoles();

    public void setSites(ISiteList sites);
    public ISiteList getSites();
}

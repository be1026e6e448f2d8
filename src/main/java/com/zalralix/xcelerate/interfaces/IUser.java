package com.zalralix.xcelerate.interfaces;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * IUser represents a user in the collaboration & workflow framework
 *
 */
public interface IUser
{
    /**
     * get the id of the user
     *
     * @return id of the user
     */
    public String getID();

    /**
     * get the displayable user name
     *
     * @return displayable user name
     */
    public String getDisplayableUserName();

    /**
     * set the displayable user name
     *
     * @param displayableUserName name to be displayed in the interface
     */
    public void setDisplayableUserName(String displayableUserName);

    /**
     * get the login user name
     *
     * @return login user name
     */
    public String getLoginUserName();

    /**
     * set the login user name
     *
     * @param loginUserName name used to log in
     */
    public void setLoginUserName(String loginUserName);

    /**
     * get the email of the user
     *
     * @return email of the user
     */
    public String getEmail();

    /**
     * set the email of the user
     *
     * @param email email of the user
     */
    public void setEmail(String email);

    
    /**
     * getTimeZone   gets the timezone of the user: added for localization
     *
     * @return a string containing the timezone
     */
    public String getTimeZone();

    /**
     * sets the timezone of the user: added for localization
     *
     * @param timeZone string containing timezone of user
     */
    public void setTimeZone(String timeZone);

    /**
     * gets the locale of the user: added for localization
     *
     * @return locale user locale in String format
     */
    public String getLocale();

    /**
     * sets the locale of the user: added for localization
     *
     * @param locale user locale in String format
     */
    public void setLocale(String locale);

    /**
     * clears roles
     */
    public void clearRoles();

    /**
     * get roles for the user
     *
     * @param site site to use
     * @return roles
     */
    public IRoleList getSiteRoles(String site);

    /**
     * set the roles of the user
     *
     * @param site id of the site
     * @param roles roles of the user
     */
    public void setSiteRoles(String site, IRoleList roles);

    /**
     * get all sites of the user
     *
     * @return sites as a SiteList ILists
     */
    public ISiteList getSites();

    /**
     * get attributes for user
     *
     * @return a Map containing the user Attributes
     */
    public Map<String, List<Object>> getUserAttributes();

    /**
     * set last logged in for user
     *
     * @param lastLoggedIn time of the last login
     */
    public void setLastLoggedIn(Timestamp lastLoggedIn);

    /**
     * get last logged in for user
     *
     * @return Timestamp
     */
    public Timestamp getLastLoggedIn();

     /**
     * get user image url
     *
     * @return user image url as a String
     */
    public String getUserImage();

    /**
     * set user image url
     *
     * @param userImage url of user image
     */
    public void setUserImage(String userImage);
}

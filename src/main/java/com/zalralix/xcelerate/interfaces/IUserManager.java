package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * IUserManager provides support for management of users in the collaboration & workflow framework
 *
 */
public interface IUserManager
{
    /**
     * create an instance of this class
     */
    public void install(String ownerColumn) throws AssetException;

    /**
     * remove this table
     */
    public void deinstall() throws AssetException;

    /**
     * log the named user in
     *
     * @param userName loginUserName of the user
     * @param clearTextPassword password used to login this user
     * @exception AssetException if the user doesn't exist
     * @return boolean - true if the user has super user privileges, false otherwise
     */
    public boolean loginUser(String userName, String clearTextPassword) throws AssetException;

    /**
     * get the ID of the user
     *
     * @return ID of the current logged in user
     */
    public String getLoginUserID();

    /**
     * get the login user name of the logged on user
     *
     * @return login user name of the logged on user
     */
    public String getLoginUserName();

    /**
     * get the displayable user name of the logged on user
     *
     * @return displayable user name of the logged on user
     */
    public String getDisplayableUserName();

    /**
     * logout the current user
     */
    public void logout() throws AssetException;

    /**
     * get the user associated with the login name
     *
     * @param userName login user name of user
     * @exception AssetException if the user doesn't exist
     * @return user
     */
    public IUser getUserFromName(String userName) throws AssetException;

    /**
     * get the user
     *
     * @param userID id of user
     * @return user
     */
    public IUser getUser(String userID) throws AssetException;

    /**
     * add/set the user
     *
     * @param user user
     */
    public void setUser(IUser user) throws AssetException;
    
    /**
     * get the users associated with the site and role
     *
     * @param site id of site
     * @param role id of role
     * @return users
     */
    public IUser[] getUsers(String site, String role) throws AssetException;

    /**
     * get the users associated with the site and roles
     *
     * @param site id of site
     * @param roles ids of roles
     * @return users
     */
    public IUser[] getUsers(String site, String[] roles) throws AssetException;

    /**
     * get the users based on an array of IDs
     *
     * @param ids ids of users
     * @return users
     */
    public IUser[] getUsers(String[] ids) throws AssetException; 

    /**
     * does the user have this role
     *
     * @param userID id of user
     * @param site id of site
     * @param role id of role
     * @return true if the user has the role
     */
    public boolean doesUserHaveRole(String userID, String site, String role) throws AssetException;

    /**
     * get the user's roles for the given site
     *
     * @param userID id of user
     * @param site id of site
     * @return roles
     */
    public IRoleList getUserRoles(String userID, String site) throws AssetException;

    /**
     * delete the user
     *
     * @param userID id of user
     */
    public void deleteUser(String userID) throws AssetException;

    /**
     * delete user and site combinations for the site
     *
     * @param siteID id of site
     */
    public void deleteSite(String siteID) throws AssetException;

    /**
     * get the name associated with the user id
     *
     * @param userID ID of the user
     * @exception AssetException if the user doesn't exist
     * @return login name associated with the user ID
     */
    public String getUserName(String userID) throws AssetException;

    /**
     * get the displayable name associated with the passed in user id
     *
     * @param userID ID of the user
     * @exception AssetException if the user doesn't exist
     * @return displayable name associated with the user ID
     */
    public String getDisplayableUserName(String userID) throws AssetException;
}

/*
 * Exposes user-manager operations as static commands over an ICS context and argument list:
 * install, lookup, update, listing, deletion, login and logout. Most commands obtain an
 * IUserManager from UserManagerFactory.make(ics) on every call rather than keeping one. They read
 * inputs by the argument names declared as constants and return results through setVar, setObject,
 * setObjectArray or setboolean. DeleteUserSecurityGroups builds a UserGroupManagerImpl instead.
 * Success ends with ClearErrno; any exception goes to processException tagged with the command
 * name, and every command returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.security.UserGroupManager;
import com.ralbevex.security.UserGroupManagerImpl;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.user.CCUserPub;

public class UserManagerDispatcher extends BaseDispatcher
{
    /**
     * Argument names read from argList; USERNAMEVARIABLE and PASSWORDVARIABLE name ICS variables
     * that hold the login credentials, rather than holding the credentials themselves.
     */
    protected static final String ACLLIST="ACLLIST";
    protected static final String PASSWORD="PASSWORD";
    protected static final String USERNAME="USERNAME";
    protected static final String USER="USER";
    protected static final String SITE="SITE";
    protected static final String ROLE="ROLE";
    protected static final String SITES="SITES";
    protected static final String USERNAMEVARIABLE="USERNAMEVARIABLE";
    protected static final String PASSWORDVARIABLE="PASSWORDVARIABLE";

    /**
     * Substituted by LoginUser for a credential whose ICS variable is unset, so loginUser receives
     * an empty string instead of null.
     */
    protected static final String EMPTY="";
    
    public UserManagerDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }
    
    public UserManagerDispatcher()
    {
        super();
    }
    
    /**
     * Reads the required ACLLIST argument and passes it to the manager's install; Deinstall below
     * reads no arguments.
     */
    public static String Install(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);
        try {
            IUserManager um = UserManagerFactory.make(ics);
            String sAclList = dispatcher.getRequiredString(ACLLIST);
            um.install(sAclList);
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "Install");
        }
        return null;
    }
    
    public static String Deinstall(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);
        try {
            IUserManager um = UserManagerFactory.make(ics);
            um.deinstall();
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "Deinstall");
        }
        return null;
    }

    /**
     * Looks up a user by the USER argument and stores the IUser through setObject. GetUserName and
     * GetDisplayableUserName read the same argument but store strings through setVar.
     */
    public static String GetUser(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {
            IUserManager um = UserManagerFactory.make(ics);
            String sUserId = dispatcher.getRequiredString(USER);
            dispatcher.setObject(um.getUser(sUserId));
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetUser");
        }
        return null;
    }

    public static String GetUserName(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {
            IUserManager um = UserManagerFactory.make(ics);
            dispatcher.setVar(um.getUserName(dispatcher.getRequiredString(USER)));
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetUserName");
        }
        return null;
    }

    public static String GetDisplayableUserName(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {
            IUserManager um = UserManagerFactory.make(ics);
            dispatcher.setVar(um.getDisplayableUserName(dispatcher.getRequiredString(USER)));
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetDisplayableUserName");
        }
        return null;
    }    
    
    /**
     * Unlike GetUser, the lookup key comes from the USERNAME argument, and it is passed to
     * getUserFromName.
     */
    public static String GetUserFromName(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {
            IUserManager um = UserManagerFactory.make(ics);
            String sUserId = dispatcher.getRequiredString(USERNAME);
            dispatcher.setObject(um.getUserFromName(sUserId));
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetUserFromName");
        }
        return null;
    }

      /**
       * updateUserForAdminSiteAccess runs on the supplied user before setUser, so whatever it
       * changes is part of what gets saved; swapping the two calls would save the user without
       * those changes.
       */
      public static String SetUser(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {
            IUserManager um = UserManagerFactory.make(ics);
            // The default required object must be an IUser; an object of another type fails the
            // cast and is reported through processException.
            IUser iUser = (IUser) dispatcher.getRequiredObject();
            CCUserPub.updateUserForAdminSiteAccess(ics, iUser);
            um.setUser(iUser);
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "SetUser");
        }
        return null;
    }

    /**
     * Passes the default required string list to the single-argument getUsers and stores the
     * result as an object array.
     */
    public static String GetUserIDs(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {
            IUserManager um = UserManagerFactory.make(ics);
            dispatcher.setObjectArray(um.getUsers(dispatcher.getRequiredStringList()));
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetUserIDs");
        }
        return null;
    }

    /**
     * SITE is required and ROLE optional; both go to the two-argument getUsers, role first and
     * site second.
     */
    public static String GetUsers(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {            
            IUserManager um = UserManagerFactory.make(ics);
            String   pubid = dispatcher.getRequiredString(SITE);
            String sRoleId = dispatcher.getOptionalString(ROLE);
            dispatcher.setObjectArray(um.getUsers(sRoleId, pubid));
            ics.ClearErrno();
        }
        catch ( Exception e ) {
            dispatcher.processException(e, "GetUsers");
        }
        return null;
    }
    
    /**
     * Works like GetUsers but reads SITES as a string array, which selects the getUsers overload
     * that takes an array.
     */
    public static String GetMultiSiteUsers(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);
        
        try {
            IUserManager um = UserManagerFactory.make(ics);
            String[] pubids = dispatcher.getRequiredStringArray(SITES);
            String sRoleId = dispatcher.getOptionalString(ROLE);
            dispatcher.setObjectArray(um.getUsers(sRoleId, pubids));
            ics.ClearErrno();
        }
        catch ( Exception e ) {
            dispatcher.processException(e, "GetMultiSiteUsers");
        }
        return null;
    }

    public static String DeleteUser(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {
            IUserManager um = UserManagerFactory.make(ics);
            String sUserId = dispatcher.getRequiredString(USER);
            um.deleteUser(sUserId);
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "DeleteUser");
        }
        return null;
    }

    /**
     * Builds a UserGroupManagerImpl directly rather than going through the factory, and passes the
     * USER argument as a user name to removeUserGroups. It makes no IUserManager call; DeleteUser
     * does that separately.
     */
    public static String DeleteUserSecurityGroups(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);
        
        try {            
            UserGroupManager ugm = new UserGroupManagerImpl(ics);
            String sUserName = dispatcher.getRequiredString(USER);
            ugm.removeUserGroups(sUserName);
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "DeleteUserSecurityGroups");
        }
        return null;
    }

    public static String GetUserRoles(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {
            IUserManager um = UserManagerFactory.make(ics);
            String   pubid = dispatcher.getRequiredString(SITE);
            // The USER argument is held in sRoleId and passed first to getUserRoles, with SITE
            // second.
            String sRoleId = dispatcher.getRequiredString(USER);
            dispatcher.setObject(um.getUserRoles(sRoleId, pubid));
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetUserRoles");
        }
        return null;
    }

    /**
     * Passes the SITE argument to deleteSite as given.
     */
    public static String DeleteSite(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);
        
        try {
            IUserManager um = UserManagerFactory.make(ics);
            String sSiteName = dispatcher.getRequiredString(SITE);
            um.deleteSite(sSiteName);
            ics.ClearErrno();
        } catch( Exception e ) {
            dispatcher.processException(e, "DeleteSite");
        }
        return null;        
    }
    
    /**
     * Each credential comes either from an ICS variable named by an optional argument or, when
     * that argument is absent, from a required literal argument. For example, USERNAMEVARIABLE=u
     * with variable u unset and PASSWORD=p calls loginUser("", "p"). The boolean result is stored
     * through setboolean.
     */
    public static String LoginUser(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {
            IUserManager um = UserManagerFactory.make(ics);
            String   userNameVariable = dispatcher.getOptionalString(USERNAMEVARIABLE);
            String   passwordVariable = dispatcher.getOptionalString(PASSWORDVARIABLE);
            
            String   sUserName, sPassword;
            
            // When the variable-name argument is present, the literal USERNAME argument is never
            // read; the same holds for PASSWORD below.
            if ( userNameVariable != null ) {
                sUserName = ics.GetVar(userNameVariable);
                // if variable is not set, or it's value is null, set userName to EMPTY
                if ( sUserName == null ) 
                    sUserName = EMPTY;
            }
            else {
                sUserName = dispatcher.getRequiredString(USERNAME);
            }
            
            if ( passwordVariable != null ) {
                sPassword = ics.GetVar(passwordVariable);
                // if variable is not set, or it's value is null, set password to EMPTY
                if ( sPassword == null )
                    sPassword = EMPTY;
            }
            else {
                sPassword = dispatcher.getRequiredString(PASSWORD);
            }
            // A false login result still reaches ClearErrno; only an exception is routed to
            // processException.
            dispatcher.setboolean(um.loginUser(sUserName, sPassword));
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "LoginUser");
        }
        return null;
    }

    /**
     * Stores the result of getLoginUserID through setVar. GetLoginUserName and
     * GetDisplayableLoginUserName below work the same way with their own getters, and none of the
     * three reads any argument.
     */
    public static String GetLoginUser(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {
            IUserManager um = UserManagerFactory.make(ics);
            dispatcher.setVar(um.getLoginUserID());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetLoginUser");
        }
        return null;
    }

    public static String GetLoginUserName(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {
            IUserManager um = UserManagerFactory.make(ics);
            dispatcher.setVar(um.getLoginUserName());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetLoginUserName");
        }
        return null;
    }

    public static String GetDisplayableLoginUserName(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {
            IUserManager um = UserManagerFactory.make(ics);
            dispatcher.setVar(um.getDisplayableUserName());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetDisplayableLoginUserName");
        }
        return null;
    }

    /**
     * Calls logout on a freshly made manager; nothing is stored for the caller.
     */
    public static String Logout(ICS ics, FTValList argList)
    {
        UserManagerDispatcher dispatcher = new UserManagerDispatcher(ics, argList);

        try {
            IUserManager um = UserManagerFactory.make(ics);
            um.logout();
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "Logout");
        }
        return null;
    }
}

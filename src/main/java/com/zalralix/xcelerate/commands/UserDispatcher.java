/*
 * Exposes reads and writes of IUser properties as static commands, each taking an ICS context and
 * an argument list. Every command builds a fresh UserDispatcher around those arguments and casts
 * its instance object to IUser. It then either hands a getter's result to setVar or setObject, or
 * passes a string or object argument into a setter. ClearErrno runs only after the call succeeds;
 * any exception skips it and goes to processException tagged with the command's name. No state is
 * shared between calls, and every command returns null, so results travel only through the
 * dispatcher.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUser;

public class UserDispatcher extends BaseDispatcher
{
    protected static final String ROLES = "ROLES";
    /**
     * Argument name read by GetSiteRoles and SetSiteRoles to get the publication id that selects
     * the site.
     */
    protected static final String SITE = "SITE";
    
    /**
     * Binds the dispatcher to one request's ICS and arguments; every static command below uses
     * this form.
     */
    public UserDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }
    
    /**
     * No-argument form that delegates to the base class; none of the commands here call it.
     */
    public UserDispatcher()
    {
        super();
    }

    /**
     * Build, cast, act, then ClearErrno: every command in this class repeats this pattern, so a
     * change to how errors are handled has to be made in each one.
     */
    public static String GetID(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            // The cast throws ClassCastException if the instance object is not an IUser; that
            // failure lands in the catch like any other.
            IUser    iu = (IUser)dispatcher.getInstanceObject();
            dispatcher.setVar(iu.getID());
            // Placed after the work so that a throwing call skips it and leaves the error to
            // processException.
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetID");
        }
        return null;
    }

    public static String GetName(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            IUser    iu = (IUser)dispatcher.getInstanceObject();
            dispatcher.setVar(iu.getLoginUserName());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetName");
        }
        return null;
    }

    /**
     * The two name setters take their value from getRequiredString, while the email, time zone and
     * locale setters use getOptionalString; keep that split in mind when adding a field.
     */
    public static String SetName(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            IUser    iu = (IUser)dispatcher.getInstanceObject();
            iu.setLoginUserName(dispatcher.getRequiredString());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "SetName");
        }
        return null;
    }

    public static String GetDisplayableName(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            IUser    iu = (IUser)dispatcher.getInstanceObject();
            dispatcher.setVar(iu.getDisplayableUserName());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetDisplayableName");
        }
        return null;
    }

    public static String SetDisplayableName(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            IUser    iu = (IUser)dispatcher.getInstanceObject();
            iu.setDisplayableUserName(dispatcher.getRequiredString());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "SetDisplayableName");
        }
        return null;
    }

    public static String GetEmail(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            IUser    iu = (IUser)dispatcher.getInstanceObject();
            dispatcher.setVar(iu.getEmail());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetEmail");
        }
        return null;
    }

    /**
     * Takes its value from getOptionalString, unlike the name setters, so this command does not go
     * through the required-argument helper.
     */
    public static String SetEmail(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            IUser    iu = (IUser)dispatcher.getInstanceObject();
            iu.setEmail(dispatcher.getOptionalString());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "SetEmail");
        }
        return null;
    }

    public static String GetTimeZone(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            IUser    iu = (IUser)dispatcher.getInstanceObject();
            dispatcher.setVar(iu.getTimeZone());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetTimeZone");
        }
        return null;
    }

    public static String SetTimeZone(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            IUser    iu = (IUser)dispatcher.getInstanceObject();
            iu.setTimeZone(dispatcher.getOptionalString());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "SetTimeZone");
        }
        return null;
    }

    public static String GetLocale(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            IUser    iu = (IUser)dispatcher.getInstanceObject();
            dispatcher.setVar(iu.getLocale());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetLocale");
        }
        return null;
    }

    public static String SetLocale(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            IUser    iu = (IUser)dispatcher.getInstanceObject();
            iu.setLocale(dispatcher.getOptionalString());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "SetLocale");
        }
        return null;
    }

    /**
     * Calls clearRoles on the user; the caller gets nothing back apart from the errno state.
     */
    public static String ClearRoles(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            IUser    iu = (IUser)dispatcher.getInstanceObject();
            iu.clearRoles();
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "ClearRoles");
        }
        return null;
    }

    /**
     * Reads SITE as the publication id and stores that site's roles through setObject, so the
     * result is an object rather than a plain variable.
     */
    public static String GetSiteRoles(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            IUser    iu = (IUser)dispatcher.getInstanceObject();
            String  pubid = dispatcher.getRequiredString(SITE);
            dispatcher.setObject(iu.getSiteRoles(pubid));
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetSiteRoles");
        }
        return null;
    }

    /**
     * Pairs with GetSiteRoles: SITE names the publication, and the default required object must be
     * an IRoleList, or the cast fails into processException.
     */
    public static String SetSiteRoles(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {
            IUser       iu = (IUser)dispatcher.getInstanceObject();
            String   pubid = dispatcher.getRequiredString(SITE);
            IRoleList  sRoles = (IRoleList)dispatcher.getRequiredObject();
            iu.setSiteRoles(pubid, sRoles);
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "SetSiteRoles");
        }
        return null;
    }
    
    /**
     * Stores the user's sites through setObject; unlike the site-role commands, it reads no SITE
     * argument.
     */
    public static String GetSites(ICS ics, FTValList argList)
    {
        UserDispatcher dispatcher = new UserDispatcher(ics, argList);

        try {      
            IUser         iu = (IUser)dispatcher.getInstanceObject();
            dispatcher.setObject(iu.getSites());
            ics.ClearErrno();
        }
        catch ( Exception e ) {
            dispatcher.processException(e, "GetSites");
        }
        return null;
    }
}

/*
 * Wraps IUserList operations as static commands, each of which builds a fresh UserListDispatcher,
 * casts its instance object to IUserList and acts on it. Scatter and Gather pass the ICS context
 * and a PREFIX argument to the list. GetAll returns the list contents as a string list, and Add
 * and Delete take a USER argument. A successful command ends in ClearErrno; any exception goes to
 * processException under the command name, and every command returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IUserList;

public class UserListDispatcher extends BaseDispatcher
{
    /**
     * Argument name whose value Add and Delete pass to the list.
     */
    protected static final String USER = "USER";
    
    public UserListDispatcher()
    {
        super();
    }
    
    public UserListDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }
    
    /**
     * Scatter and Gather both read PREFIX by a string literal rather than a constant, so renaming
     * that argument means editing both.
     */
    public static String Scatter(ICS ics, FTValList argList)
    {
        UserListDispatcher dispatcher = new UserListDispatcher(ics, argList);

        try {
            IUserList  we = (IUserList)dispatcher.getInstanceObject();
            String     PREFIX = dispatcher.getRequiredString("PREFIX");
            we.scatter(ics, PREFIX);
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "Scatter");
        }
        return null;
    }

    public static String Gather(ICS ics, FTValList argList)
    {
        UserListDispatcher dispatcher = new UserListDispatcher(ics, argList);

        try {
            IUserList  we = (IUserList)dispatcher.getInstanceObject();
            String     PREFIX = dispatcher.getRequiredString("PREFIX");
            we.gather(ics, PREFIX);
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "Gather");
        }
        return null;
    }

    public static String Clear(ICS ics, FTValList argList)
    {
        UserListDispatcher dispatcher = new UserListDispatcher(ics, argList);

        try {
            IUserList  we = (IUserList)dispatcher.getInstanceObject();
            we.clear();
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "Clear");
        }
        return null;
    }

    /**
     * Hands the result of get() to setStringList, so the caller receives a string list rather than
     * a single variable.
     */
    public static String GetAll(ICS ics, FTValList argList)
    {
        UserListDispatcher dispatcher = new UserListDispatcher(ics, argList);

        try {
            IUserList  we = (IUserList)dispatcher.getInstanceObject();
            dispatcher.setStringList(we.get());
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "GetAll");
        }
        return null;
    }

    /**
     * Add and Delete read the same USER argument and differ only in which list method receives it.
     */
    public static String Add(ICS ics, FTValList argList)
    {
        UserListDispatcher dispatcher = new UserListDispatcher(ics, argList);

        try {
            IUserList  we = (IUserList)dispatcher.getInstanceObject();
            we.add(dispatcher.getRequiredString(USER));
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "Add");
        }
        return null;
    }

    public static String Delete(ICS ics, FTValList argList)
    {
        UserListDispatcher dispatcher = new UserListDispatcher(ics, argList);

        try {
            IUserList  we = (IUserList)dispatcher.getInstanceObject();
            we.delete(dispatcher.getRequiredString(USER));
            ics.ClearErrno();
        }
        catch(Exception e) {
            dispatcher.processException(e, "Delete");
        }
        return null;
    }
}

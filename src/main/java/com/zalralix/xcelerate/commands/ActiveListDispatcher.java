/*
 * Turns IActiveList operations into static command functions driven by an ICS and an FTValList:
 * install, deinstall, create, load, find, save, delete, user listing and asset deletion. Each
 * function wraps the arguments in a new ActiveListDispatcher, gets the list from
 * ActiveListFactory.make(ics), reads its named arguments and makes one call. Any result goes to
 * setObject or setObjectArray. ClearErrno runs only after the call returns normally. Any exception
 * from the factory, an argument read or the list goes to processException under the command's
 * name, and null is returned either way.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ActiveListFactory;
import com.zalralix.xcelerate.interfaces.IActiveItem;
import com.zalralix.xcelerate.interfaces.IActiveList;

public class ActiveListDispatcher
    extends BaseDispatcher
{
    ////////////////////////////////
    // Generic parameters
    ////////////////////////////////
    protected static final String ACLLIST         = "ACLLIST";
    protected static final String ASSETTYPE       = "ASSETTYPE";
    protected static final String ASSETID         = "ASSETID";
    protected static final String ID              = "ID";
    protected static final String USER            = "USER";
    /**
     * USER is read by Find and GetUserList, while SITE is read only by GetUserList.
     */
    protected static final String SITE            = "SITE";


    ////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////

    public ActiveListDispatcher()
    {
        super();
    }

    public ActiveListDispatcher(ICS ics, FTValList args)
    {
        super(ics, args);
    }

    ////////////////////////////////////////
    // Command functions
    ////////////////////////////////////////

    public static String Install(ICS ics, FTValList args)
    {
        ActiveListDispatcher c = new ActiveListDispatcher(ics, args);

        try
        {
            // The list is made before ACLLIST is read, so an exception from the factory is raised
            // ahead of one from the argument read.
            IActiveList w = ActiveListFactory.make(ics);
            String sAclList;

            sAclList = c.getRequiredString(ACLLIST);
            // The ACL list string is handed to install unchanged.
            w.install(sAclList);
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            c.processException(e, "Install");
        }

        return null;
    }

    public static String Deinstall(ICS ics, FTValList args)
    {
        ActiveListDispatcher c = new ActiveListDispatcher(ics, args);

        try
        {
            IActiveList w = ActiveListFactory.make(ics);

            w.deinstall();
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "DeInstall");
        }

        return null;
    }

    public static String Create(ICS ics, FTValList args)
    {
        ActiveListDispatcher c = new ActiveListDispatcher(ics, args);

        try
        {
            IActiveList w = ActiveListFactory.make(ics);

            // The new item goes to setObject rather than being returned, since every command here
            // returns null.
            c.setObject(w.create());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "Create");
        }

        return null;
    }

    public static String LoadID(ICS ics, FTValList args)
    {
        ActiveListDispatcher c = new ActiveListDispatcher(ics, args);

        try
        {
            IActiveList w = ActiveListFactory.make(ics);

            // ID is read as a string and passed to loadID, unlike ASSETID, which other commands
            // read through getRequiredLong.
            c.setObject(w.loadID(c.getRequiredString(ID)));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "LoadID");
        }

        return null;
    }

    public static String Find(ICS ics, FTValList args)
    {
        ActiveListDispatcher c = new ActiveListDispatcher(ics, args);

        try
        {
            IActiveList w = ActiveListFactory.make(ics);

            // All three arguments are read left to right before find runs: USER and ASSETTYPE as
            // strings, ASSETID as a long. The found object goes to setObject.
            c.setObject(w.find(c.getRequiredString(USER),
                               c.getRequiredString(ASSETTYPE),
                               c.getRequiredLong(ASSETID)));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "Find");
        }

        return null;
    }

    public static String Save(ICS ics, FTValList args)
    {
        ActiveListDispatcher c = new ActiveListDispatcher(ics, args);

        try
        {
            IActiveList w = ActiveListFactory.make(ics);

            // The required object is cast to IActiveItem inside the try, so an object of another
            // type ends in processException rather than as an uncaught ClassCastException.
            w.save((IActiveItem)c.getRequiredObject());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "Save");
        }

        return null;
    }

    public static String Delete(ICS ics, FTValList args)
    {
        ActiveListDispatcher c = new ActiveListDispatcher(ics, args);

        try
        {
            IActiveList w = ActiveListFactory.make(ics);

            // Deletes by the item's string ID; DeleteAsset below selects instead by asset type and
            // numeric asset id.
            w.delete(c.getRequiredString(ID));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "Delete");
        }

        return null;
    }

    public static String GetUserList(ICS ics, FTValList args)
    {
        ActiveListDispatcher c = new ActiveListDispatcher(ics, args);

        try
        {
            IActiveList w = ActiveListFactory.make(ics);

            // USER and SITE are required, but ASSETTYPE is optional and read as a string array.
            // The array from getUserList goes to setObjectArray.
            c.setObjectArray(w.getUserList(c.getRequiredString(USER),
                             c.getRequiredString(SITE),
                             c.getOptionalStringArray(ASSETTYPE)));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "GetUserList");
        }

        return null;
    }

    public static String DeleteAsset(ICS ics, FTValList args)
    {
        ActiveListDispatcher c = new ActiveListDispatcher(ics, args);

        try
        {
            IActiveList w = ActiveListFactory.make(ics);

            // Both arguments are read before deleteAsset runs, ASSETTYPE as a string and ASSETID
            // as a long.
            w.deleteAsset(c.getRequiredString(ASSETTYPE),
                          c.getRequiredLong(ASSETID));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "DeleteAsset");
        }

        return null;
    }

}

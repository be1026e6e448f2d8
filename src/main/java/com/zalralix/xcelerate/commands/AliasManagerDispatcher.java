/*
 * Exposes IAliasManager operations as static command functions taking an ICS and an FTValList:
 * create, load by id or name, list all, save, and delete a satellite. Each one builds a new
 * AliasManagerDispatcher, gets the manager from AliasManagerFactory.make(ics), makes a single call
 * and passes any result to setObject or setObjectArray. The error number is cleared only after a
 * normal return, exceptions go to processException, and every function returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.AliasManagerFactory;
import com.zalralix.xcelerate.interfaces.IAlias;
import com.zalralix.xcelerate.interfaces.IAliasManager;

public class AliasManagerDispatcher
    extends BaseDispatcher
{
    ////////////////////////////////
    // Generic parameters
    ////////////////////////////////
    protected static final String ID          = "ID";
    protected static final String NAME        = "NAME";
    /**
     * SATID identifies the satellite removed by DeleteSatellite.
     */
    protected static final String SATID       = "SATID";

    public AliasManagerDispatcher()
    {
        super();
    }

    public AliasManagerDispatcher(ICS ics, FTValList args)
    {
        super(ics, args);
    }

    ////////////////////////////////
    // Command Functions
    ////////////////////////////////

    public static String Create(ICS ics, FTValList args)
    {
        AliasManagerDispatcher c = new AliasManagerDispatcher(ics, args);

        try
        {
            IAliasManager w = AliasManagerFactory.make(ics);

            c.setObject(w.create());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "Create");
        }

        return null;
    }

    public static String Load(ICS ics, FTValList args)
    {
        AliasManagerDispatcher c = new AliasManagerDispatcher(ics, args);

        try
        {
            IAliasManager w = AliasManagerFactory.make(ics);

            // ID is read as optional so that Load can fall back to a name lookup.
            String id = c.getOptionalString(ID);

            // ID takes precedence. With ID "42" and a NAME also given, load("42") runs and NAME is
            // never read; NAME is read, as a required argument, only when getOptionalString
            // returns null.
            if (id != null)
            {
                c.setObject(w.load(id));
            }
            else
            {
                c.setObject(w.loadName(c.getRequiredString(NAME)));
            }
            
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "Load");
        }

        return null;
    }

    public static String GetAll(ICS ics, FTValList args)
    {
        AliasManagerDispatcher c = new AliasManagerDispatcher(ics, args);

        try
        {
            IAliasManager w = AliasManagerFactory.make(ics);

            // The array from getAll goes to setObjectArray, not setObject.
            c.setObjectArray(w.getAll());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "GetAll");
        }

        return null;
    }


    public static String Save(ICS ics, FTValList args)
    {
        AliasManagerDispatcher c = new AliasManagerDispatcher(ics, args);

        try
        {
            IAliasManager w = AliasManagerFactory.make(ics);

            // The object is cast to IAlias inside the try, so a wrong type ends in
            // processException instead of escaping.
            w.save((IAlias)c.getRequiredObject());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "Save");
        }

        return null;
    }


    public static String DeleteSatellite(ICS ics, FTValList args)
    {
        AliasManagerDispatcher c = new AliasManagerDispatcher(ics, args);

        try
        {
            IAliasManager w = AliasManagerFactory.make(ics);

            // SATID is read as a string and passed to deleteSatellite unchanged.
            w.deleteSatellite(c.getRequiredString(SATID));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "DeleteSatellite");
        }

        return null;
    }

}

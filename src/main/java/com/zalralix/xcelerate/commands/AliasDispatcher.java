/*
 * Maps the accessors of one IAlias onto static command functions that receive an ICS and an
 * FTValList: its ID, name, description, local path and satellites, plus scatter and gather. Every
 * function builds a new AliasDispatcher over the two values and casts getInstanceObject() to
 * IAlias inside the try. It reads at most one argument (PREFIX, VALUE or the required object),
 * calls the alias once, and sends any result to setVar or setObject. ClearErrno follows only a
 * normal return. Any exception, a failed cast included, goes to processException with the
 * command's name, and every function returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAlias;
import com.zalralix.xcelerate.interfaces.IAliasSatellite;

public class AliasDispatcher extends BaseDispatcher
{
    ////////////////////////////////
    // Generic parameters
    ////////////////////////////////

    protected static final String ASSETTYPE = "ASSETTYPE";
    protected static final String ID    = "ID";
    protected static final String OBJECT    = "OBJECT";
    /**
     * PREFIX is the argument Scatter and Gather pass to the alias along with ics.
     */
    protected static final String PREFIX    = "PREFIX";
    /**
     * VALUE holds the new string for SetName, SetDescription and SetLocalPath.
     */
    protected static final String VALUE = "VALUE";

    ////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////

    public AliasDispatcher()
    {
        super();
    }

    public AliasDispatcher(ICS ics, FTValList args)
    {
        super(ics, args);
    }

    ////////////////////////////////////
    // Command functions
    ////////////////////////////////////

    public static String Scatter(ICS ics, FTValList args)
    {
        AliasDispatcher c = new AliasDispatcher(ics, args);
        try
        {
            // Casting inside the try means an instance that is not an IAlias is handled as a
            // ClassCastException by processException.
            IAlias w = (IAlias)c.getInstanceObject();

            // PREFIX is read before scatter is invoked, so an exception from that read means
            // scatter never runs and ClearErrno is skipped.
            w.scatter(ics, c.getRequiredString(PREFIX));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "Scatter");
        }

        return null;
    }

    public static String Gather(ICS ics, FTValList args)
    {
        AliasDispatcher c = new AliasDispatcher(ics, args);

        try
        {
            IAlias w = (IAlias)c.getInstanceObject();

            // Same steps as Scatter, but it calls gather and reports failures as "Gather".
            w.gather(ics, c.getRequiredString(PREFIX));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "Gather");
        }

        return null;
    }

    public static String GetID(ICS ics, FTValList args)
    {
        AliasDispatcher c = new AliasDispatcher(ics, args);

        try
        {
            IAlias w = (IAlias)c.getInstanceObject();

            // The ID is reported through setVar, the channel every string getter here uses,
            // because the return value is always null.
            c.setVar(w.getID());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "GetID");
        }

        return null;
    }

    public static String GetName(ICS ics, FTValList args)
    {
        AliasDispatcher c = new AliasDispatcher(ics, args);

        try
        {
            IAlias w = (IAlias)c.getInstanceObject();

            // The name goes to setVar like the ID.
            c.setVar(w.getName());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "GetName");
        }

        return null;
    }

    public static String SetName(ICS ics, FTValList args)
    {
        AliasDispatcher c = new AliasDispatcher(ics, args);

        try
        {
            IAlias w = (IAlias)c.getInstanceObject();

            // The new name is read from VALUE before setName runs, so no change is made if that
            // read throws.
            w.setName(c.getRequiredString(VALUE));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "SetName");
        }

        return null;
    }

    public static String GetDescription(ICS ics, FTValList args)
    {
        AliasDispatcher c = new AliasDispatcher(ics, args);

        try
        {
            IAlias w = (IAlias)c.getInstanceObject();

            c.setVar(w.getDescription());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "GetDescription");
        }

        return null;
    }

    public static String SetDescription(ICS ics, FTValList args)
    {
        AliasDispatcher c = new AliasDispatcher(ics, args);

        try
        {
            IAlias w = (IAlias)c.getInstanceObject();

            // The description follows the same VALUE path as SetName.
            w.setDescription(c.getRequiredString(VALUE));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "SetDescription");
        }

        return null;
    }

    public static String SetLocalPath(ICS ics, FTValList args)
    {
        AliasDispatcher c = new AliasDispatcher(ics, args);

        try
        {
            IAlias w = (IAlias)c.getInstanceObject();

            // The local path is taken from VALUE and passed to setLocalPath as given.
            w.setLocalPath(c.getRequiredString(VALUE));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "SetLocalPath");
        }

        return null;
    }

    public static String GetLocalPath(ICS ics, FTValList args)
    {
        AliasDispatcher c = new AliasDispatcher(ics, args);

        try
        {
            IAlias w = (IAlias)c.getInstanceObject();

            // The local path is reported through setVar.
            c.setVar(w.getLocalPath());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "GetLocalPath");
        }

        return null;
    }

    public static String GetSatellites(ICS ics, FTValList args)
    {
        AliasDispatcher c = new AliasDispatcher(ics, args);

        try
        {
            IAlias w = (IAlias)c.getInstanceObject();

            // Satellites are passed to setObject rather than setVar, so the result is kept as an
            // object instead of a string value.
            c.setObject(w.getSatellites());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "GetSatellites");
        }

        return null;
    }

    public static String SetSatellites(ICS ics, FTValList args)
    {
        AliasDispatcher c = new AliasDispatcher(ics, args);

        try
        {
            IAlias w = (IAlias)c.getInstanceObject();

            // The required object is cast to IAliasSatellite before setSatellites runs. A wrong
            // type raises a ClassCastException, which the catch passes to processException.
            w.setSatellites((IAliasSatellite)c.getRequiredObject());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "SetSatellites");
        }

        return null;
    }
}

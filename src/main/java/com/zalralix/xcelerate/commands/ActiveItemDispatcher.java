/*
 * Exposes the getters, setters and scatter/gather calls of an IActiveItem as static command
 * functions that take the request's ICS and FTValList. Each function builds a new
 * ActiveItemDispatcher over those two values and casts the object from getInstanceObject to
 * IActiveItem. It then reads any argument it needs, makes one call on the item, and hands any
 * result to setVar or setLong. ClearErrno runs only when that call returns normally. Any
 * exception, including a failed cast or argument read, skips ClearErrno and goes to
 * processException with the command's name, and every function returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IActiveItem;

/**
 * Holds no fields of its own; both constructors pass straight through to BaseDispatcher, and every
 * command below uses the (ics, args) form.
 */
public class ActiveItemDispatcher
    extends BaseDispatcher
{
    ////////////////////////////////
    // Generic parameters
    ////////////////////////////////

    protected static final String ASSETTYPE = "ASSETTYPE";
    protected static final String ID        = "ID";
    protected static final String OBJECT    = "OBJECT";
    /**
     * PREFIX names the argument that Scatter and Gather pass to the item together with ics.
     */
    protected static final String PREFIX    = "PREFIX";
    /**
     * VALUE carries the new value for each Set command; SetAssetID reads it with getRequiredLong,
     * the others with getRequiredString.
     */
    protected static final String VALUE     = "VALUE";

    ////////////////////////////////////////
    // Constructors
    ////////////////////////////////////////

    public ActiveItemDispatcher()
    {
        super();
    }

    public ActiveItemDispatcher(ICS ics, FTValList args)
    {
        super(ics, args);
    }

    ////////////////////////////////////////
    // Command Functions
    ////////////////////////////////////////
    
    public static String Scatter(ICS ics, FTValList args)
    {
        ActiveItemDispatcher c = new ActiveItemDispatcher(ics, args);

        try
        {
            // The cast sits inside the try, so an instance of another type raises a
            // ClassCastException that the catch hands to processException instead of letting it
            // escape the command.
            IActiveItem w = (IActiveItem)c.getInstanceObject();

            // getRequiredString is evaluated before scatter is invoked, so an exception from
            // reading PREFIX means scatter never runs.
            w.scatter(ics, c.getRequiredString(PREFIX));
            // Reached only after scatter returns normally; on any exception this line is skipped.
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "Scatter");
        }

        // Null is returned on success and failure alike, so callers cannot tell the outcome from
        // the return value.
        return null;
    }

    public static String Gather(ICS ics, FTValList args)
    {
        ActiveItemDispatcher c = new ActiveItemDispatcher(ics, args);

        try
        {
            IActiveItem w = (IActiveItem)c.getInstanceObject();

            // Same steps as Scatter, differing only in calling gather and in the name passed to
            // processException.
            w.gather(ics, c.getRequiredString(PREFIX));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "Gather");
        }

        return null;
    }
    
    public static String GetID(ICS ics, FTValList args)
    {
        ActiveItemDispatcher c = new ActiveItemDispatcher(ics, args);

        try
        {
            IActiveItem w = (IActiveItem)c.getInstanceObject();

            // Getters in this class report their result through setVar rather than the return
            // value, which is always null.
            c.setVar(w.getID());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "GetID");
        }

        return null;
    }

    public static String GetDescription(ICS ics, FTValList args)
    {
        ActiveItemDispatcher c = new ActiveItemDispatcher(ics, args);

        try
        {
            IActiveItem w = (IActiveItem)c.getInstanceObject();

            c.setVar(w.getDescription());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "GetDescription");
        }

        return null;
    }

    public static String SetDescription(ICS ics, FTValList args)
    {
        ActiveItemDispatcher c = new ActiveItemDispatcher(ics, args);

        try
        {
            IActiveItem w = (IActiveItem)c.getInstanceObject();

            // The description is read before setDescription runs, so no change is made if reading
            // VALUE throws.
            w.setDescription(c.getRequiredString(VALUE));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "SetDescription");
        }

        return null;
    }

    public static String GetAssettype(ICS ics, FTValList args)
    {
        ActiveItemDispatcher c = new ActiveItemDispatcher(ics, args);

        try
        {
            IActiveItem w = (IActiveItem)c.getInstanceObject();

            c.setVar(w.getAssetType());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "GetAssettype");
        }

        return null;
    }

    public static String SetAssettype(ICS ics, FTValList args)
    {
        ActiveItemDispatcher c = new ActiveItemDispatcher(ics, args);

        try
        {
            IActiveItem w = (IActiveItem)c.getInstanceObject();

            // The asset type is taken from VALUE as a string and handed to the item unchanged.
            w.setAssetType(c.getRequiredString(VALUE));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "SetAssettype");
        }

        return null;
    }

    public static String GetAssetID(ICS ics, FTValList args)
    {
        ActiveItemDispatcher c = new ActiveItemDispatcher(ics, args);

        try
        {
            IActiveItem w = (IActiveItem)c.getInstanceObject();

            // setLong is used here instead of setVar, matching the long-valued getAssetID.
            c.setLong(w.getAssetID());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "GetAssetID");
        }

        return null;
    }

    public static String SetAssetID(ICS ics, FTValList args)
    {
        ActiveItemDispatcher c = new ActiveItemDispatcher(ics, args);

        try
        {
            IActiveItem w = (IActiveItem)c.getInstanceObject();

            // VALUE is read through getRequiredLong, so this is the one Set command here that
            // hands the item a long rather than a string.
            w.setAssetID(c.getRequiredLong(VALUE));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "SetAssetID");
        }

        return null;
    }

    public static String GetUser(ICS ics, FTValList args)
    {
        ActiveItemDispatcher c = new ActiveItemDispatcher(ics, args);

        try
        {
            IActiveItem w = (IActiveItem)c.getInstanceObject();

            // The user is read with getUserID and reported through setVar, the same path as GetID
            // and GetDescription.
            c.setVar(w.getUserID());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "GetUser");
        }

        return null;
    }

    public static String SetUser(ICS ics, FTValList args)
    {
        ActiveItemDispatcher c = new ActiveItemDispatcher(ics, args);

        try
        {
            IActiveItem w = (IActiveItem)c.getInstanceObject();

            // SetUser passes VALUE to setUserID.
            w.setUserID(c.getRequiredString(VALUE));
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "SetUser");
        }

        return null;
    }

    public static String GetDate(ICS ics, FTValList args)
    {
        ActiveItemDispatcher c = new ActiveItemDispatcher(ics, args);

        try
        {
            IActiveItem w = (IActiveItem)c.getInstanceObject();

            // The date is reported through setVar like the other string getters.
            c.setVar(w.getDate());
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "GetDate");
        }

        return null;
    }

    public static String updateDate(ICS ics, FTValList args)
    {
        ActiveItemDispatcher c = new ActiveItemDispatcher(ics, args);

        try
        {
            IActiveItem w = (IActiveItem)c.getInstanceObject();

            // updateDate takes no argument, so this command reads no named argument itself.
            w.updateDate();
            ics.ClearErrno();
        } catch (Exception e) {
            c.processException(e, "UpdateDate");
        }

        return null;
    }
}

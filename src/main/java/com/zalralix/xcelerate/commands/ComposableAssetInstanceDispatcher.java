/*
 * Each static method serves one tag call against a composable asset instance and follows the same
 * steps. It builds a fresh dispatcher over the ICS and argument list, fetches the target with
 * getInstanceObject and casts it to IComposableAssetInstance, then reads named arguments and calls
 * one method on it. Any result is handed to the dispatcher through setObject, setStringArray,
 * setList or setVar, never returned, so every method returns null. ClearErrno runs only when all
 * of this succeeds. Any exception goes to processException tagged with the method's own name.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.interfaces.IComposableAssetInstance;

/**
 * Dispatches Composition tag requests to a composable asset instance
 */

public class ComposableAssetInstanceDispatcher extends BaseDispatcher
{
    /**
     * Argument names looked up in the incoming FTValList; the same key may be required by one
     * method and optional in another.
     */
    protected final static String SLOTNAME = "SLOTNAME";
    protected final static String SITE = "SITE";
    protected final static String CONTEXT = "CONTEXT";
    protected final static String ASSETTYPE = "ASSETTYPE";
    protected final static String ASSETID = "ASSETID";
    protected final static String TNAME = "TNAME";
    protected final static String THEME = "THEME";
    protected final static String TARGS = "TARGS";
    /**
     * Read only by Delete, where its presence picks the four-argument deleteComposition.
     */
    protected final static String STARTCONTEXT = "STARTCONTEXT";

    /**
     * Every static entry point builds its own instance with this constructor, so nothing is kept
     * between tag calls.
     */
    public ComposableAssetInstanceDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }

    public ComposableAssetInstanceDispatcher() 
    {
    	super();
    }

    //////////////// methods /////////////

    //   CreateArgList
    //   SetCompositionEntry
    //   GetSlotNames
    //   GetSitesContexts
    //   GetAssetType
    //   GetAssetID
    //   GetTName
    //   GetTheme
    //   GetTArgs
    //   Clear
    //   Delete

    /**
     * Creates a new instance of Argument list
     * @param ics ICS
     * @param argList input arguments
     */

    public static String CreateArgList(ICS ics, FTValList argList)
    {
        // The dispatcher exists only for this call and holds the ICS and arguments that the getter
        // and setter helpers read from.
        ComposableAssetInstanceDispatcher dispatcher = new ComposableAssetInstanceDispatcher(ics, argList);

        try
        {
            // If the instance object is not an IComposableAssetInstance, the cast throws
            // ClassCastException, which is caught below and reported under "CreateArgList".
            IComposableAssetInstance wp = (IComposableAssetInstance) dispatcher.getInstanceObject();

            // The new argument list is handed to the dispatcher's object output, not returned to
            // the caller.
            dispatcher.setObject(wp.createArgList());

            // Reached only when every step above succeeds; an exception jumps straight to the
            // catch, skipping this.
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "CreateArgList");
        }

        // The result travels through the dispatcher output, so the return value is always null.
        return null;
    }

    /**
     * Adds a new Composition entry
     * @param ics ICS
     * @param argList input arguments
     */

    public static String SetCompositionEntry(ICS ics, FTValList argList)
    {
        ComposableAssetInstanceDispatcher dispatcher = new ComposableAssetInstanceDispatcher(ics, argList);

        try
        {
            IComposableAssetInstance wp = (IComposableAssetInstance) dispatcher.getInstanceObject();

            // Only SLOTNAME and TARGS must be present; the six others may be absent and arrive as
            // null.
            String slotname = dispatcher.getRequiredString(SLOTNAME);
            String site = dispatcher.getOptionalString(SITE);
            String context = dispatcher.getOptionalString(CONTEXT);
            String assettype = dispatcher.getOptionalString(ASSETTYPE);
            String assetid = dispatcher.getOptionalString(ASSETID);
            String tname = dispatcher.getOptionalString(TNAME);
            String theme = dispatcher.getOptionalString(THEME);
            // TARGS names an object rather than a string, and it must be an IArgumentList or the
            // cast fails into processException.
            IArgumentList targs = (IArgumentList) dispatcher.getRequiredObject(TARGS);

            // An empty string is treated the same as an absent argument. For example, SITE=""
            // becomes null, so setCompositionEntry cannot tell it from an omitted SITE. The slot
            // name is not normalized this way.
            if ((site != null) && (site.length() == 0))
            {
                site = null;
            }
            if ((context != null) && (context.length() == 0))
            {
                context = null;
            }
            if ((assettype != null) && (assettype.length() == 0))
            {
                assettype = null;
            }
            if ((assetid != null) && (assetid.length() == 0))
            {
                assetid = null;
            }
            if ((tname != null) && (tname.length() == 0))
            {
                tname = null;
            }
            if ((theme != null) && (theme.length() == 0))
            {
                theme = null;
            }

            // Arguments go in the fixed order slot, site, context, asset type, asset id, template
            // name, theme, template arguments; any of the middle six may be null.
            wp.setCompositionEntry(slotname,
                                   site,
                                   context,
                                   assettype,
                                   assetid,
                                   tname,
                                   theme,
                                   targs);

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "SetCompositionEntry");
        }

        return null;
    }

    /**
     * Get list of Slot Names used in the composition
     * @param ics ICS
     * @param argList input arguments
     */

    public static String GetSlotNames(ICS ics, FTValList argList)
    {
        ComposableAssetInstanceDispatcher dispatcher = new ComposableAssetInstanceDispatcher(ics, argList);

        try
        {
            IComposableAssetInstance wp = (IComposableAssetInstance) dispatcher.getInstanceObject();

            // The slot names are stored as a string array output; no arguments beyond the instance
            // are needed.
            dispatcher.setStringArray(wp.getSlotNames());

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetSlotNames");
        }

        return null;
    }
    
    /**
     * Get a list of of the sites and  contexts for a particular slot
     * @param ics ICS
     * @param argList input arguments
     */

    public static String GetSitesContexts(ICS ics, FTValList argList)
    {
        ComposableAssetInstanceDispatcher dispatcher = new ComposableAssetInstanceDispatcher(ics, argList);

        try
        {
            IComposableAssetInstance wp = (IComposableAssetInstance) dispatcher.getInstanceObject();

            // Only the slot is given here; the call returns every site and context pairing for it
            // as a list.
            String slotname = dispatcher.getRequiredString(SLOTNAME);

            // setList is used because the answer is tabular (sites with contexts), unlike the
            // single values the getters below return.
            dispatcher.setList(wp.getSitesContexts(slotname));

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetSitesContexts");
        }

        return null;
    }

    /**
     * Get the Asset Type of the particular slot
     * @param ics ICS
     * @param argList input arguments
     */

    public static String GetAssetType(ICS ics, FTValList argList)
    {
        ComposableAssetInstanceDispatcher dispatcher = new ComposableAssetInstanceDispatcher(ics, argList);

        try
        {
            IComposableAssetInstance wp = (IComposableAssetInstance) dispatcher.getInstanceObject();

            // Unlike SetCompositionEntry, these lookups require slot, site and context, and none
            // of them is converted from empty to null.
            String slotname = dispatcher.getRequiredString(SLOTNAME);
            String site = dispatcher.getRequiredString(SITE);
            String context = dispatcher.getRequiredString(CONTEXT);

            // The single asset type string is stored through setVar.
            dispatcher.setVar(wp.getAssetType(slotname, site, context));

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetAssetType");
        }

        return null;
    }

    /**
     * Get the Asset Id of the particular slot
     * @param ics ICS
     * @param argList input arguments
     */

    public static String GetAssetID(ICS ics, FTValList argList)
    {
        ComposableAssetInstanceDispatcher dispatcher = new ComposableAssetInstanceDispatcher(ics, argList);

        try
        {
            IComposableAssetInstance wp = (IComposableAssetInstance) dispatcher.getInstanceObject();

            String slotname = dispatcher.getRequiredString(SLOTNAME);
            String site = dispatcher.getRequiredString(SITE);
            String context = dispatcher.getRequiredString(CONTEXT);

            // Same three-key lookup as GetAssetType; only the instance method differs.
            dispatcher.setVar(wp.getAssetID(slotname, site, context));

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetAssetID");
        }

        return null;
    }
    
    /**
     * Get the template name of the particular slot
     * @param ics ICS
     * @param argList input arguments
     */

    public static String GetTName(ICS ics, FTValList argList)
    {
        ComposableAssetInstanceDispatcher dispatcher = new ComposableAssetInstanceDispatcher(ics, argList);

        try
        {
            IComposableAssetInstance wp = (IComposableAssetInstance) dispatcher.getInstanceObject();

            String slotname = dispatcher.getRequiredString(SLOTNAME);
            String site = dispatcher.getRequiredString(SITE);
            String context = dispatcher.getRequiredString(CONTEXT);

            // The template name for the slot, site and context is stored through setVar.
            dispatcher.setVar(wp.getTName(slotname, site, context));

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetTName");
        }

        return null;
    }

    /**
     * Get the theme of the particular slot
     * @param ics ICS
     * @param argList input arguments
     */

    public static String GetTheme(ICS ics, FTValList argList)
    {
        ComposableAssetInstanceDispatcher dispatcher = new ComposableAssetInstanceDispatcher(ics, argList);

        try
        {
            IComposableAssetInstance wp = (IComposableAssetInstance) dispatcher.getInstanceObject();

            String slotname = dispatcher.getRequiredString(SLOTNAME);
            String site = dispatcher.getRequiredString(SITE);
            String context = dispatcher.getRequiredString(CONTEXT);

            // The theme for the slot, site and context is stored through setVar.
            dispatcher.setVar(wp.getTheme(slotname, site, context));

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetTheme");
        }

        return null;
    }

    /**
     * Get the template arguments of the particular slot
     * @param ics ICS
     * @param argList input arguments
     */

    public static String GetTArgs(ICS ics, FTValList argList)
    {
        ComposableAssetInstanceDispatcher dispatcher = new ComposableAssetInstanceDispatcher(ics, argList);

        try
        {
            IComposableAssetInstance wp = (IComposableAssetInstance) dispatcher.getInstanceObject();

            String slotname = dispatcher.getRequiredString(SLOTNAME);
            String site = dispatcher.getRequiredString(SITE);
            String context = dispatcher.getRequiredString(CONTEXT);

            // setObject is used here, not setVar, because template arguments come back as an
            // object rather than a string.
            dispatcher.setObject(wp.getTArgs(slotname, site, context));

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "GetTArgs");
        }

        return null;
    }

    /**
     * Clear the complete composition
     * @param ics ICS
     * @param argList input arguments
     */

    public static String Clear(ICS ics, FTValList argList)
    {
        ComposableAssetInstanceDispatcher dispatcher = new ComposableAssetInstanceDispatcher(ics, argList);

        try
        {
            IComposableAssetInstance wp = (IComposableAssetInstance) dispatcher.getInstanceObject();

            // Takes no arguments and acts on the whole composition, not one slot.
            wp.clearComposition();

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dispatcher.processException(e, "Clear");
        }

        return null;
    }

    /**
     * Delete a composition entry
     * @param ics ICS
     * @param argList input arguments
     */

    public static String Delete(ICS ics, FTValList argList)
    {
        ComposableAssetInstanceDispatcher dispatcher = new ComposableAssetInstanceDispatcher(ics, argList);

        try
        {
            IComposableAssetInstance wp = (IComposableAssetInstance) dispatcher.getInstanceObject();

            String slotname = dispatcher.getRequiredString(SLOTNAME);
            String site = dispatcher.getRequiredString(SITE);
            String context = dispatcher.getRequiredString(CONTEXT);
            // Optional and read without the empty-to-null step used in SetCompositionEntry, so
            // STARTCONTEXT="" takes the four-argument branch.
            String curContext = dispatcher.getOptionalString(STARTCONTEXT);

            // With no STARTCONTEXT the three-key delete is used. Otherwise the start context is
            // passed before the required CONTEXT, in the order slot, site, start context, context.
            if (curContext == null)
            {
                wp.deleteComposition(slotname, site, context);
            }
            else
            {
                wp.deleteComposition(slotname, site, curContext, context);
            }

            ics.ClearErrno();
        }
        catch (Exception e)
        {
            // Errors from missing required arguments or the delete itself are reported under
            // "Delete", and ClearErrno above is skipped.
            dispatcher.processException(e, "Delete");
        }

        return null;
    }
    
}

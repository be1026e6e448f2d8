/*
 * Static command entry points that each build a dispatcher over the ICS context and argument list.
 * Each one fetches the target with getInstanceObject, casts it to IMappableAssetInstance and runs
 * one key-map operation on it. Getter results go back through setVar or setList. On success the
 * error number is cleared; any exception, including a failed cast or a missing argument, goes to
 * processException with the command name. SetKey, GetKeyType and GetKeyValue scope the key by a
 * site id resolved in getSiteId.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IMappableAssetInstance;
import com.zalralix.xcelerate.site.Publication;

/**
 * Dispatchers for MappableAssetInstance implementations
 */
public class MappableAssetInstanceDispatcher extends BaseDispatcher {
    protected final static String SLOTNAME = "SLOTNAME";
    /**
     * Argument names read from the call. KEY is required by SetKey, GetKeyType and GetKeyValue,
     * while TYPE and VALUE are optional and only SetKey reads them.
     */
    protected final static String KEY = "KEY";
    protected final static String TYPE = "TYPE";
    protected final static String VALUE = "VALUE";

    public MappableAssetInstanceDispatcher(ICS ics, FTValList argList) {
        super(ics, argList);
    }

    public MappableAssetInstanceDispatcher() {
    }

    public static String SetKey(ICS ics, FTValList argList) {
        MappableAssetInstanceDispatcher dispatcher = new MappableAssetInstanceDispatcher(ics,
                argList);
        try {
            IMappableAssetInstance wp = (IMappableAssetInstance) dispatcher.getInstanceObject();
            // Java evaluates the arguments left to right: site id, then KEY, then TYPE, then
            // VALUE. A bad site argument or a missing KEY therefore throws before setKey runs, so
            // nothing is written.
            wp.setKey(getSiteId(ics, dispatcher), dispatcher.getRequiredString(KEY),
                    dispatcher.getOptionalString(TYPE), dispatcher.getOptionalString(VALUE));
            // This runs only after the operation succeeds; when an exception is thrown,
            // processException in the catch decides what error state remains.
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetKey");
        }
        // The return value carries nothing; callers read results from the variable or list set by
        // the dispatcher.
        return null;
    }

    public static String ClearKeys(ICS ics, FTValList argList) {
        MappableAssetInstanceDispatcher dispatcher = new MappableAssetInstanceDispatcher(ics,
                argList);
        try {
            IMappableAssetInstance wp = (IMappableAssetInstance) dispatcher.getInstanceObject();
            wp.clearKeys();
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "ClearKeys");
        }
        return null;
    }

    public static String GetKeyType(ICS ics, FTValList argList) {
        MappableAssetInstanceDispatcher dispatcher = new MappableAssetInstanceDispatcher(ics,
                argList);
        try {
            IMappableAssetInstance wp = (IMappableAssetInstance) dispatcher.getInstanceObject();
            dispatcher.setVar(wp.getKeyType(getSiteId(ics, dispatcher),
                    dispatcher.getRequiredString(KEY)));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetKeyType");
        }
        return null;
    }

    public static String GetKeyValue(ICS ics, FTValList argList) {
        MappableAssetInstanceDispatcher dispatcher = new MappableAssetInstanceDispatcher(ics,
                argList);
        try {
            IMappableAssetInstance wp = (IMappableAssetInstance) dispatcher.getInstanceObject();
            dispatcher.setVar(wp.getKeyValue(getSiteId(ics, dispatcher),
                    dispatcher.getRequiredString(KEY)));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetKeyValue");
        }
        return null;
    }

    public static String GetAllKeys(ICS ics, FTValList argList) {
        MappableAssetInstanceDispatcher dispatcher = new MappableAssetInstanceDispatcher(ics,
                argList);
        try {
            IMappableAssetInstance wp = (IMappableAssetInstance) dispatcher.getInstanceObject();
            // Unlike the single-key getters, this takes no site id, so no site argument is needed.
            dispatcher.setList(wp.getAllKeys());
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAllKeys");
        }
        return null;
    }
    
    /**
     * Uses the first of SITEID, SITEPFX or SITE that is present. SITEID is parsed directly, while
     * the other two load a Publication by cs_prefix or by name and parse its id field. For
     * example, SITEID="123" together with SITE returns 123 without loading anything. A non-numeric
     * value throws NumberFormatException, and having none of the three throws
     * IllegalArgumentException.
     */
    private static Long getSiteId(ICS ics, MappableAssetInstanceDispatcher disp) 
        throws NumberFormatException {
        String s = disp.getOptionalString("SITEID");
        if (s != null)
        	return Long.valueOf(s);
        s = disp.getOptionalString("SITEPFX");
        if (s != null) {
        	Publication pub = Publication.Load(ics, "cs_prefix", s);
        	return Long.valueOf(pub.Get("id")) ;
        }
        s = disp.getOptionalString("SITE");
        if (s != null) {
        	Publication pub = Publication.Load(ics, "name", s);
        	return Long.valueOf(pub.Get("id")) ;
        }
        throw new IllegalArgumentException(
        			"Required Site identifier (SITEID, SITEPFX, SITE) not specified");    	
    }

}

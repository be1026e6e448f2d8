/*
 * Maps the inspector tags onto an IInspector made by InspectorFactory on each call: every tag
 * builds a dispatcher from its arguments, calls one inspector method, and stores the result as a
 * variable or list through the dispatcher. GetTypeStringFromAssets and GetColumnUnion first
 * rebuild an asset array from numbered ICS objects via getIAssetArray. In each tag errno is
 * cleared only after a successful store, and any exception goes to processException under the
 * tag's name; every tag returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IInspector;
import com.zalralix.xcelerate.interfaces.InspectorFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 *  Takes InspectorDispatcher and calls the corresponding
 *  IInspector Methods.
 *
 */

public class InspectorDispatcher extends BaseDispatcher
{
    /** arg & elem attributes. */
    protected static final String ASSETTYPE  = "ASSETTYPE";
    /**
     * SUBTYPE is optional in GetValue but required in GetMatchingFields, while TYPEFILTER and
     * IGNORETYPE are always optional.
     */
    protected static final String PUBID      = "PUBID";
    protected static final String SUBTYPE  = "SUBTYPE";
    protected static final String TYPEFILTER  = "TYPEFILTER";
    protected static final String IGNORETYPE  = "IGNORETYPE";

    protected static final String CLIENTAPP  = "CLIENTAPP";
    protected static final String VALUE = "VALUE";
    protected static final String ATTRIBUTE = "ATTRIBUTE";
    protected static final String TYPE = "TYPE";

    /**
     * Seven distinct type codes numbered 0 to 6.
     */
    protected static final int TYPE_STRING   = 0;
    protected static final int TYPE_INT      = 1;
    protected static final int TYPE_FLOAT    = 2;
    protected static final int TYPE_DATE     = 3;
    protected static final int TYPE_ASSETREF = 4;
    protected static final int TYPE_BINARY   = 5;
    protected static final int TYPE_FILE     = 6;

    /**
     * Constructor
     */
    public InspectorDispatcher()
    {

    }

    /**
     * Constructor
     */
    public InspectorDispatcher(ICS ics, FTValList argList)
    {

        super(ics, argList);
    }

    /**
     * PUBID and CLIENTAPP use the constants, while SUBTYPES and ASSETTYPEID are named by literal
     * strings; all four are required.
     */
    public static String GetMaxFileSize(ICS ics, FTValList argList) {
        InspectorDispatcher dd = new InspectorDispatcher(ics, argList);

        try
        {
            IInspector ii = InspectorFactory.make(ics);

            // run the object's method
            dd.setVar(ii.getMaxFileSize(dd.getRequiredString(PUBID),
                                    dd.getRequiredString("SUBTYPES"),
                                    dd.getRequiredString("ASSETTYPEID"),
                                    dd.getRequiredString(CLIENTAPP)));

            // Make sure errno is cleared if caller checks it after a
            // successful execution
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dd.processException(e, "GetMaxFileSize");
        }
        return null;
    }

    public static String ParseTypeString(ICS ics, FTValList argList) {
        InspectorDispatcher dd = new InspectorDispatcher(ics, argList);
	    try
	    {
	        IInspector ii = InspectorFactory.make(ics);

	        // run the object's method
	        IList rval = ii.parseTypeString(dd.getRequiredString(ATTRIBUTE),
                                       dd.getRequiredString(VALUE));

	        // Make sure we set the List for user access on success--but
	        // on failure don't re-set the value
	        dd.setList(rval);

	        ics.ClearErrno();
	    }
	    catch (Exception e)
	    {
	        dd.processException(e, "ParseTypeString");
        }
        return null;
    }

    /**
     * ATTRIBUTE, VALUE and TYPE are required, while SUBTYPE is read straight from argList, so it
     * may be absent.
     */
    public static String GetValue(ICS ics, FTValList argList) {
        InspectorDispatcher dd = new InspectorDispatcher(ics, argList);
	    try
	    {
	        IInspector ii = InspectorFactory.make(ics);

	        // run the object's method
	        dd.setVar(ii.getValue(dd.getRequiredString(ATTRIBUTE),
                              dd.getRequiredString(VALUE),
                              dd.getRequiredString(TYPE),
                              argList.getValString (SUBTYPE)));
	        ics.ClearErrno();
	    }
	    catch (Exception e)
	    {
	        dd.processException(e, "GetValue");
	    }

	    return null;
    }

    /**
     * Only PUBID, SUBTYPE and ASSETTYPE are required; the type filter and the type to ignore are
     * passed as given, possibly absent.
     */
    public static String GetMatchingFields(ICS ics, FTValList argList) {
        InspectorDispatcher dd = new InspectorDispatcher(ics, argList);
        try
        {
            IInspector ii = InspectorFactory.make(ics);

            // Get the method arguments from the list
            dd.setList(ii.getMatchingFields(dd.getRequiredString(PUBID),
                                                                dd.getRequiredString(SUBTYPE),
                                                                dd.getRequiredString(ASSETTYPE),
                                                                argList.getValString(TYPEFILTER),
                                                                argList.getValString(IGNORETYPE)));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dd.processException(e, "GetMatchingFields");
        }
        return null;
    }

    /**
     * Reads the ICS variable named by the prefix value plus Total as the count, then fetches that
     * many objects named prefix0, prefix1 and so on; for prefix a with aTotal set to 3 it returns
     * the objects a0, a1 and a2.
     */
    protected IAsset[] getIAssetArray(String prefixname)
    	throws com.zalralix.basic.interfaces.AssetException {

		String prefix = getRequiredString(prefixname);
		String number = (String) ics.GetVar(prefix + "Total");
		int count = 0;

		// A missing or non-numeric total sets errno to BAD_VALUE and becomes an AssetException,
		// which the calling tag passes to processException.
		try {
			count = Integer.parseInt(number);
		} catch (NumberFormatException e)	{
			ics.SetErrno(XcelErrorCode.BAD_VALUE);
			throw new com.zalralix.basic.interfaces.AssetException(e.getMessage());
		}

		// A total of 0 yields an empty array; a negative total makes this allocation throw instead
		// of taking the BAD_VALUE path.
		IAsset[] rval = new IAsset[count];
		for (int i = 0; i < count; i++)	{
			// Each stored object is cast to IAsset, so an object of any other type throws
			// ClassCastException and the whole tag fails.
			rval[i] = (IAsset) ics.GetObj(prefix + i);
		}

		return rval;
	}

    public static String GetTypeStringFromAssets(ICS ics, FTValList argList) {
        InspectorDispatcher dd = new InspectorDispatcher(ics, argList);

        try
        {
            // The asset array is built before the inspector is made, so a bad total stops the tag
            // before any inspector call.
            IAsset[] assets = dd.getIAssetArray("PREFIX");

            IInspector ii = InspectorFactory.make(ics);

            // Get the method arguments from the list
            dd.setVar(ii.getTypeStringFromAssets(assets,
                                                 dd.getRequiredString(PUBID),
                                                 dd.getRequiredString(ATTRIBUTE)));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dd.processException(e, "GetTypeStringFromAssets");
        }
        return null;
    }

    public static String GetColumnUnion(ICS ics, FTValList argList) {

        InspectorDispatcher dd = new InspectorDispatcher(ics, argList);

        try
        {
            // Uses the same PREFIX-based asset lookup, then passes the assets with the required
            // PUBID and CLIENTAPP to findUnion.
            IAsset[] assets = dd.getIAssetArray("PREFIX");

            IInspector ii = InspectorFactory.make(ics);

            // Get the method arguments from the list
            IList rval = ii.findUnion(assets,
                                      dd.getRequiredString(PUBID),
                                      dd.getRequiredString(CLIENTAPP));
            // Make sure we set the List for user access on success--but
            // on failure don't re-set the value
            dd.setList(rval);
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            dd.processException(e, "GetColumnUnion");
        }
        return null;
    }

}

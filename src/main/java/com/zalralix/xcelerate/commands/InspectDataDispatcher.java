/*
 * Exposes the inspect-data type-string lookup as a tag: getTypeString builds the dispatcher from
 * the tag arguments, gets an IInspectData from InspectDataFactory, and stores the result through
 * setVar.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IInspectData;
import com.zalralix.xcelerate.interfaces.InspectDataFactory;

public class InspectDataDispatcher extends BaseDispatcher {

	protected static final String ASSETTYPE = "ASSETTYPE";
    protected static final String SUBTYPE   = "SUBTYPE";
    protected static final String ATTRIBUTE = "ATTRIBUTE";
    protected static final String SITE = "SITE";

	public InspectDataDispatcher()
	{ // nothing to do...
	}

	public InspectDataDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);
	}

    public static String getTypeString(ICS ics, FTValList argList) {
    	InspectDataDispatcher dd = new InspectDataDispatcher(ics, argList);

        try
        {
            // SITE is optional while ASSETTYPE, SUBTYPE and ATTRIBUTE are required; errno is
            // cleared only after the variable is set.
            IInspectData we = InspectDataFactory.make(ics);

            // run the object's method and set the return value
            dd.setVar(we.getTypeString(dd.getOptionalString(SITE),
                                         dd.getRequiredString(ASSETTYPE),
                                         dd.getRequiredString(SUBTYPE),
                                         dd.getRequiredString(ATTRIBUTE)));
            ics.ClearErrno();
        }
        catch (Exception e)
        {
            // Any failure is reported under the tag name GetTypeString.
            dd.processException(e, "GetTypeString");
        }
        return null;
    }


}

/*
 * Builds a preview URL for one asset through PreviewURLGeneratorFactory.makeURL and stores it with
 * setVar. MakeURL is the only command. It reads ASSETTYPE, ASSETID and PUBID as required
 * arguments, TARGET, SERVERURL and REASONVAR as optional ones, and PACKEDARGS as an optional
 * packed argument string.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.PreviewURLGeneratorFactory;

public class PreviewURLGeneratorDispatcher extends BaseDispatcher {
    public PreviewURLGeneratorDispatcher() {}
    public PreviewURLGeneratorDispatcher(ICS ics, FTValList argList)
    {
        super(ics, argList);
    }

    public static String MakeURL(ICS ics, FTValList argList)
    {
        PreviewURLGeneratorDispatcher dispatcher = new PreviewURLGeneratorDispatcher(ics, argList);
        try {
            String packedargs = dispatcher.getOptionalString(PACKEDARGS);
            // The map is passed to makeURL in every case. When PACKEDARGS is absent it stays an
            // empty list rather than null; otherwise it is handed to ics.decode together with the
            // packed string.
            FTValList map = new FTValList();
            if (packedargs != null) {
                ics.decode(packedargs, map);
            }

            String rval = PreviewURLGeneratorFactory.makeURL(ics,
                                                             dispatcher.getOptionalString(TARGET),
                                                             dispatcher.getRequiredString(ASSETTYPE),
                                                             dispatcher.getRequiredString(ASSETID),
                                                             dispatcher.getRequiredString(PUBID),
                                                             dispatcher.getOptionalString(SERVERURL),
                                                             dispatcher.getOptionalString(REASONVAR),
                                                             map);
            // ClearErrno runs only after setVar returns. An exception from decode, the factory or
            // setVar skips it and goes to processException.
            dispatcher.setVar(rval);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "Create");
        }
        return null;
    }

    protected static final String TARGET    = "TARGET";
    protected static final String ASSETTYPE = "ASSETTYPE";
    protected static final String ASSETID   = "ASSETID";
    protected static final String PUBID     = "PUBID";
    protected static final String PACKEDARGS = "PACKEDARGS";
    protected static final String SERVERURL = "SERVERURL";
    protected static final String REASONVAR = "REASONVAR";
}

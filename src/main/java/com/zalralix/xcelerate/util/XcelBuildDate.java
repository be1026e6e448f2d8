package com.zalralix.xcelerate.util;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.XML.Template.Seed;

/**
 * Template seed that writes the FBuild version into the output variable named by OUTPUT.
 */
public class XcelBuildDate implements Seed
{
    /** Creates a new instance of XcelBuildDate */
    public XcelBuildDate()
    {
    }

    protected static final String outputParam = "OUTPUT";

    /**
     * <p>Takes 1 argument:
     * <ul>
     * <li><b>OUTPUT</b>: name of value to be set with the build version.</li>
     * </ul>
     */
    public String Execute(FTValList vIn, FTValList vOut)
    {
        // With no input list, nothing is written.
        if (vIn == null)
            return null;
        String output = vIn.getValString(outputParam);

        String buildDate = FBuild.getVersion(null);

        vOut.setValString(output, buildDate);

        return null;
    }
}

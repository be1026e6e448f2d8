/*
 * Deletes an asset by voiding it. The worker requires SITEID, ASSETTYPE and ID, checks site
 * privileges, loads the asset and calls Void on it. A zero result returns the sDone marker with a
 * done suffix, and a non-zero result returns seedError with that result as the code. A failed
 * load, or any exception, returns the plain text "Error deleting Asset." rather than a raeCode
 * response.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class AssetDeleteSeed extends RAEBaseSeed
{
    private String sDone = "<!--AssetDeleteSeed worker -->";

    private static final String SEEDNAME = " AssetDeleteSeed ";

    private static final String PREFIX = "defPrefix:";
    
    private static final String name = "name";

    private static final String ASSETTYPE = "assettype";

    private static final String VERSION = "VERSION";

    public AssetDeleteSeed()
    {
    }

    public String Execute(FTValList vIn, FTValList vOut)
    {
        return super.Execute(vIn, vOut);
    }

    protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
    {
        try
        {
        	String site = getRequiredString(vIn, "SITEID");
        	// Privileges are checked before the asset type and id are read, so a user without
        	// rights on the site gets USER_NOTAUTHORISED_FORSITE even when those inputs are
        	// missing.
        	if (!checkSitePrivs(ics, site))
        		return seedError("Current user has no privileges to specified site. ", XcelErrorCode.USER_NOTAUTHORISED_FORSITE, this.getClass().getName());

        	String assetType = getRequiredString(vIn, "ASSETTYPE");
        	// ID must parse as a long at the load call; otherwise the NumberFormatException is
        	// caught below and the plain error text is returned.
        	String assetId = getRequiredString(vIn, "ID");
        	
       	    IAsset asset = Asset.callLoad(ics, new Long(assetId), null,	assetType, false);
        	int result = 0;
        	if (asset != null)
       	    {
       		    // Void's return value is the only sign of success: 0 means the asset was voided,
       		    // and any other value becomes the error code below.
       		    result = asset.Void(ics);
       	    }
       	    else
       	    {
       	    	// A load that yields no asset is reported only on standard output and through a
       	    	// plain string, with no error number.
       	    	System.out.println("Load asset error");
       	    	return "Error deleting Asset.";
       	    }
       	    
       	    // The result is printed even when it is 0.
       	    System.out.println("Asset Deleted with error: " + result);
       	    if (result != 0)
       	    	return seedError("Error deleting Asset. ", result, this.getClass().getName());
        	
        } catch(Exception ex)
        {
            // Any exception, including a missing required input, is printed and turned into the
            // same plain error text as a failed load.
            System.out.println(ex);
        	return "Error deleting Asset.";
        }

        // The done marker is returned only when the load and the void both succeeded.
        return sDone + " : done! ";
    }
}

/*
 * Reports the checkout state of an asset identified by type and name. The name must match exactly
 * one asset, found through AssetDispatcher.List, and the response always states whether the type
 * is revision tracked. For tracked types it copies version number, date, creator and lock holder
 * from the revision history and can append the full history list. A tracked asset with no history
 * rows reports version 1 with empty fields. An untracked type still ends in success, carrying only
 * RevisionTracked=false.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.commands.AssetDispatcher;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class AssetCheckOutStatusSeed extends RAEBaseSeed
{
    public AssetCheckOutStatusSeed()
    {
    }

    public String Execute(FTValList vIn, FTValList vOut)
    {
        return super.Execute(vIn, vOut);
    }

    protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
    {
        String assetType;
        String assetName;
        String siteID;
        boolean showHistory;
        try
        {
            assetType = getRequiredString(vIn, "ASSETTYPE");
            assetName = getRequiredString(vIn, "ASSETNAME");
            siteID = getRequiredString(vIn, "SITEID");
            // SHOWHISTORY defaults to false, so the full history list is added only on request.
            showHistory = getOptionalBoolean(vIn, "SHOWHISTORY", false);
            if(!checkSitePrivs(ics, siteID))
            	return seedError("Current user has no privileges to specified site.", XcelErrorCode.USER_NOTAUTHORISED_FORSITE, this.getClass().getName());
            // Unlike the check-in and check-out seeds, an untracked type is not a failure here;
            // the flag is only reported.
            boolean isTracked = ics.IsTracked(assetType);
            if(isTracked)
                raeCode.addParam("RevisionTracked", "true");
            else
                raeCode.addParam("RevisionTracked", "false");
            String assetID = null;
            // These keys are written into the caller's vIn so it can serve as the argument list
            // for the name lookup, with matches stored under assetList.
            vIn.setValString("TYPE", assetType);
            vIn.setValString("VALUE1", assetName);
            vIn.setValString("NAME", "theAsset");
            vIn.setValString("FIELD1", "name");
            vIn.setValString("LIST", "assetList");
            // Errno is cleared first, so the value read after List reflects only this lookup; a
            // negative value returns an error with that number.
            ics.ClearErrno();
            AssetDispatcher.List(ics, vIn);
            int errno = ics.GetErrno();
            if(errno < 0)
            	return seedError("Asset lookup error", errno, this.getClass().getName());
            IList aList = ics.GetList("assetList", true);
            if(aList == null || !aList.hasData())
            	return seedError("Asset not found", -101, this.getClass().getName());
            // The name must identify one asset; two or more rows are reported as
            // NAMESNONUNIQUE_ERROR.
            if(aList.numRows() != 1)
            	return seedError("Asset Name uniqueness not enforced ", XcelErrorCode.NAMESNONUNIQUE_ERROR, this.getClass().getName());
            assetID = aList.getValue("id");
            if(isTracked)
            {
                IList history = ics.RTHistory(assetType, assetID.toString(), "", "", "", "", "LIST");
                // A null history adds no version parameters, but the result is still set to
                // success.
                if(history != null)
                {
                    if(history.hasData())
                    {
                        raeCode.addParam("versionnum", history.getValue("versionnum"));
                        raeCode.addParam("versiondate", history.getValue("versiondate"));
                        raeCode.addParam("createdby", history.getValue("createdby"));
                        raeCode.addParam("lockedby", history.getValue("lockedby"));
                        if(showHistory)
                            addListToOutput(ics, history, "LIST", "0");
                    } else
                    {
                        // A tracked asset whose history has no rows reports version 1 with empty
                        // date, creator and lock holder.
                        raeCode.addParam("versionnum", "1");
                        raeCode.addParam("versiondate", "");
                        raeCode.addParam("createdby", "");
                        raeCode.addParam("lockedby", "");
                    }
                }
            }
            raeCode.setResult("success");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return seedError(e.getMessage(), ics.GetErrno(), this.getClass().getName());
        }
        return raeCode.getString();
    }
}

/*
 * Checks out a revision-tracked asset and reports its version details. It needs ASSETTYPE and
 * SITEID plus either ASSETID or a name that matches exactly one asset, resolving the name through
 * AssetDispatcher.List the same way the check-in seed does. It then calls Asset.CheckOut and
 * copies version number, date, creator and lock holder from the revision history into raeCode. An
 * untracked type, a missing or ambiguous name, or an exception ends in a failure response.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.commands.AssetDispatcher;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class AssetCheckOutSeed extends RAEBaseSeed
{
    public AssetCheckOutSeed()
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
        String assetId;
        String siteID;
        try
        {
            assetType = getRequiredString(vIn, "ASSETTYPE");
            assetName = getOptionalString(vIn, "ASSETNAME");
            assetId = getOptionalString(vIn, "ASSETID");
            siteID = getRequiredString(vIn, "SITEID");
            // At least one identifier is needed; a given ASSETID takes precedence and skips the
            // name lookup.
            if(assetId == null && assetName == null)
                throw new Exception("Need either 'ASSETNAME' or 'ASSETID' field");
            if(!checkSitePrivs(ics, siteID))
            	return seedError("Current user has no privileges to specified site.", XcelErrorCode.USER_NOTAUTHORISED_FORSITE, this.getClass().getName());
            // An untracked type cannot be checked out; it returns failure with
            // RevisionTracked=false.
            if(!ics.IsTracked(assetType))
            {
                raeCode.addParam("RevisionTracked", "false");
                raeCode.setResult("failure");
                return raeCode.getString();
            }
            if(assetId == null)
            {
                // These keys are written into the caller's vIn so it can serve as the argument
                // list for AssetDispatcher.List, which stores matches under assetList.
                vIn.setValString("TYPE", assetType);
                vIn.setValString("VALUE1", assetName);
                vIn.setValString("NAME", "theAsset");
                vIn.setValString("FIELD1", "name");
                vIn.setValString("LIST", "assetList");
                AssetDispatcher.List(ics, vIn);
                IList aList = ics.GetList("assetList", true);
                if(aList != null && aList.hasData())
                {
                    // More than one match means the name is ambiguous; zero matches leave assetId
                    // null for the check below.
                    if(aList.numRows() != 1)
                    	return seedError("Asset Name uniqueness not enforced ", XcelErrorCode.NAMESNONUNIQUE_ERROR, this.getClass().getName());
                    assetId = aList.getValue("id");
                }
            }
            int isuccess = 0;
            if(assetId == null)
            	return seedError("No Asset with name " + assetName + " to checkout.", XcelErrorCode.NAMESNONUNIQUE_ERROR, this.getClass().getName());
            // CheckOut's return value is kept, not tested at once; 0 is read as success when the
            // result is set at the end.
            isuccess = Asset.CheckOut(ics, assetType, new Long(assetId), 0);
            raeCode.addParam("RevisionTracked", "true");
            // History is read whether or not CheckOut returned 0, so even a failed checkout
            // reports the current version and lock holder.
            IList history = ics.RTHistory(assetType, assetId.toString(), "", "", "", "", "LIST");
            if(history != null && history.hasData())
            {
                raeCode.addParam("versionnum", history.getValue("versionnum"));
                raeCode.addParam("versiondate", history.getValue("versiondate"));
                raeCode.addParam("createdby", history.getValue("createdby"));
                raeCode.addParam("lockedby", history.getValue("lockedby"));
            }
            // Any non-zero CheckOut return sets failure, even though the version parameters have
            // already been added.
            if(isuccess != 0)
            	raeCode.setResult("failure");
            else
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

/*
 * Checks in a revision-tracked asset and reports its latest version details. The asset id is
 * either given directly or found by listing assets of the type whose name field matches ASSETNAME.
 * The asset is then loaded, CheckIn is called with the comment and keep-checked-out flag, and the
 * version number, date, creator and lock holder are copied from the revision history into raeCode.
 * An untracked type, a failed load, or a name lookup that finds no single match ends early with a
 * failure response. Exceptions are turned into a response by seedError.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.commands.AssetDispatcher;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class AssetCheckInSeed extends RAEBaseSeed
{
    public AssetCheckInSeed()
    {
    }

    public String Execute(FTValList vIn, FTValList vOut)
    {
        return super.Execute(vIn, vOut);
    }

    protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
    {
        String assetType;
        String siteID;
        String assetName;
        String assetId;
        boolean keepCheckedOut;
        String comment;
        try
        {
            assetType = getRequiredString(vIn, "ASSETTYPE");
            siteID = getRequiredString(vIn, "SITEID");
            assetName = getOptionalString(vIn, "ASSETNAME");
            assetId = getOptionalString(vIn, "ASSETID");
            // KEEPCHECKEDOUT defaults to true when absent; the flag is passed straight to CheckIn.
            keepCheckedOut = getOptionalBoolean(vIn, "KEEPCHECKEDOUT", true);
            comment = getOptionalString(vIn, "COMMENT");
            // At least one identifier is needed; when both are given, the id is used and the name
            // lookup below is skipped.
            if(assetId == null && assetName == null)
                throw new Exception("Need either 'ASSETNAME' or 'ASSETID' field");
            if(!checkSitePrivs(ics, siteID))
            	return seedError("Current user has no privileges to specified site.", XcelErrorCode.USER_NOTAUTHORISED_FORSITE, this.getClass().getName());
            // Only revision-tracked types can be checked in; an untracked type returns a failure
            // with RevisionTracked=false and no error number.
            if(!ics.IsTracked(assetType))
            {
                raeCode.addParam("RevisionTracked", "false");
                raeCode.setResult("failure");
                return raeCode.getString();
            }
            if(assetId == null)
            {
                // vIn is reused as the argument list for AssetDispatcher.List, so these keys are
                // written into the caller's input list; they ask for assets of this type whose
                // name field matches ASSETNAME, stored under assetList.
                vIn.setValString("TYPE", assetType);
                vIn.setValString("VALUE1", assetName);
                vIn.setValString("NAME", "theAsset");
                vIn.setValString("FIELD1", "name");
                vIn.setValString("LIST", "assetList");
                AssetDispatcher.List(ics, vIn);
                IList aList = ics.GetList("assetList", true);
                if(aList != null && aList.hasData())
                {
                    // Two or more rows mean the name is ambiguous and no asset is chosen; zero
                    // rows skip this block and leave assetId null.
                    if(aList.numRows() != 1)
                    	return seedError("Asset Name uniqueness not enforced ", XcelErrorCode.NAMESNONUNIQUE_ERROR, this.getClass().getName());
                    assetId = aList.getValue("id");
                }
            }
            // Also reached when the lookup list is null or empty, so an unknown name reports
            // NAMESNONUNIQUE_ERROR too.
            if(assetId == null)
            	return seedError("No Asset with name " + assetName + " to checkout.", XcelErrorCode.NAMESNONUNIQUE_ERROR, this.getClass().getName());
            IAsset asset = Asset.callLoad(ics, new Long(assetId), null, assetType, false);
            // RevisionTracked is added before the null check on the loaded asset, so a failed load
            // still reports the type as tracked.
            raeCode.addParam("RevisionTracked", "true");
            if(asset == null)
            {
                raeCode.setResult("failure");
                return raeCode.getString();
            }
            // A negative CheckIn return is treated as failure, and the current ICS error number
            // becomes the error code.
            if(asset.CheckIn(ics, comment, keepCheckedOut) < 0)
            	return seedError("Error calling CheckIn", ics.GetErrno(), this.getClass().getName());
            raeCode.setResult("success");
            // History is read after the check-in, so the reported version fields come from the
            // list's current row as it stands after this operation.
            IList history = ics.RTHistory(assetType, assetId.toString(), "", "", "", "", "LIST");
            if(history != null && history.hasData())
            {
                raeCode.addParam("versionnum", history.getValue("versionnum"));
                raeCode.addParam("versiondate", history.getValue("versiondate"));
                raeCode.addParam("createdby", history.getValue("createdby"));
                raeCode.addParam("lockedby", history.getValue("lockedby"));
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return seedError(e.getMessage(), ics.GetErrno(), this.getClass().getName());
        }
        return raeCode.getString();
    }
}

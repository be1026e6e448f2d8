/*
 * Adds an asset to a workflow group on behalf of the current user. The worker reads the asset
 * type, asset id, group id and site id as required inputs and checks site privileges. It then
 * reads an optional comment and deadline, wraps the asset as a workflowable object and hands
 * everything to the workflow engine's addObjectToGroup. On success it returns the sDone marker. On
 * failure it returns raeCode's string after recording the error number, reason and failure result.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

public class AddAssetToGroupSeed extends RAEBaseSeed
{
	private static final String sDone = "<!--AddAssetToGroupSeed worker done-->";
	private static final String SEEDNAME = " AddAssetToGroupSeed ";

    public AddAssetToGroupSeed()
    {
    }

    public String Execute(FTValList vIn, FTValList vOut)
    {
        return super.Execute(vIn, vOut);
    }

    protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
    {
        IWorkflowableObject iObject;
        IWorkflowEngine we;
        try
        {
            String assetType = getRequiredString(vIn, "ASSETTYPE");
            String assetID = getRequiredString(vIn, "ASSETID");
            // The id is parsed before the remaining inputs are read, so a non-numeric ASSETID
            // throws NumberFormatException, which the catch below turns into a failure response.
            Long aID = new Long(assetID);
            String groupID = getRequiredString(vIn, "GROUPID");
            String siteID = getRequiredString(vIn, "SITEID");
            if(!checkSitePrivs(ics, siteID))
            	return seedError("Current user has no privileges to specified site.", XcelErrorCode.USER_NOTAUTHORISED_FORSITE, this.getClass().getName());
            String comment = getOptionalString(vIn, "COMMENT");
            // DEADLINE defaults to 0 when absent, and the value is passed unchanged to
            // addObjectToGroup.
            long dl = getOptionallong(vIn, "DEADLINE", 0L);
            iObject = WorkflowAssetFactory.make(ics, assetType, aID);
            we = WorkflowEngineFactory.make(ics);
            we.addObjectToGroup(siteID, iObject, groupID, comment, dl);
        }
        catch(Exception e) {
            // The catch records the ICS error number, reason and failure result in raeCode, logs
            // the message with the error number and returns the raeCode string instead of sDone.
            EXCPMESG = (new StringBuilder(String.valueOf(EXCPMESG))).append(" AddAssetToGroupSeed ").append(e.getMessage()).toString();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(" AddAssetToGroupSeed ");
            ics.LogMsg((new StringBuilder(String.valueOf(EXCPMESG))).append(ERRNO).append(ics.GetErrno()).toString());
            e.printStackTrace();
            return raeCode.getString();
            } 
        return sDone;
    }
}

package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

/**
 * This is a rae seed exposing the getGroupMembership method of the IWorkflowEngine
 * interface.  It takes two inputs:
 * <UL>
 *  <LI>ASSETTYPE (case sensitive)</LI>
 *  <LI>ASSETID</LI>
 * </UL>
 * The output will be in the following format:
 * <p>
 * <ul>
 *  <li>A success status carrying the parameter groupid with the group of the asset</li>
 *  <li>A failure status with the error message on errors</li>
 * </ul>
 * <hr>
 * <blockquote>
 * The &quot;nvpf&quot; parameter of ics,runSeed is a comma separated list of settings, such as ASSETTYPE=Page,ASSETID=38446
 * All parameters with &lt;<i>parameter</i>&gt; should be filled in by the caller.
 * </blockquote>
 * <hr>
 */
public class GetGroupMembershipSeed extends RAEBaseSeed
{
    private static final String sDone = "<!--GetGroupMembershipSeed worker done-->";
    private static final String SEEDNAME = " GetGroupMembershipSeed ";

    @Override
    public String Execute(FTValList vIn, FTValList vOut)
        {
	    return super.Execute(vIn,vOut);
        }

    /**
     * Returns the asset's workflow group as the groupid parameter of a success status; no list is
     * written.
     */
    protected String worker(ICS ics,FTValList vIn,String[] listnames,ftStatusCode code)
        {
	    // This is declared outside the try so that the success path after the catch can read it.
	    String groupID = null;

	    try
                {
                    String assetType = getRequiredString(vIn,"ASSETTYPE");
                    String assetID = getRequiredString(vIn,"ASSETID");
                    // A non-numeric ASSETID throws here, and the catch below turns it into a
                    // failure status.
                    Long aID = new Long(assetID);
                    IWorkflowableObject iObject = WorkflowAssetFactory.make(ics,assetType,aID);
                    IWorkflowEngine we = WorkflowEngineFactory.make(ics);
                    groupID = we.getGroupMembership(iObject);
		}
		catch(Exception e)
                    {
                        EXCPMESG = EXCPMESG + SEEDNAME + e.getMessage();
                        raeCode.setError(ics.GetErrno());
                        raeCode.setReason(EXCPMESG);
                        raeCode.setResult("failure");
                        raeCode.setCommand(SEEDNAME);
                        ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
                        e.printStackTrace();
                        return raeCode.getString();
		    }

		// The result is "success" whenever no exception was thrown, even if getGroupMembership
		// returned null. The error field carries the current ics errno.
		raeCode.setError(ics.GetErrno());
		raeCode.setResult("success");
		raeCode.setCommand(SEEDNAME);
                raeCode.addParam("groupid",groupID);

		// The done marker follows the status string, as in the other status-returning seeds.
		return raeCode.getString() + sDone;
        }//end worker()
}//end class

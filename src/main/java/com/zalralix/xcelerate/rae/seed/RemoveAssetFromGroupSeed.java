/*
 * Takes an asset, given by type and numeric id, out of its workflow group on the given site
 * through the workflow engine. Execute delegates to the inherited implementation and worker does
 * the work. worker returns a plain done marker on success and the raeCode string after any
 * exception, such as a non-numeric ASSETID or a failing engine call.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

/**
 * 
 * Removes the asset passed in by the ASSETTYPE and ASSETID variables from its workflow group
 * 
 */

public class RemoveAssetFromGroupSeed extends RAEBaseSeed {

	// Name Of this seed
	private static final String SEEDNAME = " RemoveAssetFromGroupSeed worker done ";
	private static final String groupid = "GROUPID";


	public String Execute(FTValList vIn, FTValList vOut)  
	{

		return super.Execute(vIn, vOut);
	}

	protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)  
	{
		try
		{


			String p_assettype = getRequiredString(vIn,"ASSETTYPE");
			String p_assetid = getRequiredString(vIn,"ASSETID");
            Long aID = new Long(p_assetid);
            getRequiredString(vIn,groupid);
            String siteID = getRequiredString(vIn,"SITEID");

            IWorkflowableObject iObject = WorkflowAssetFactory.make(ics, p_assettype,aID);
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // No result is checked here, so the seed reports success unless removeObjectFromGroup
            // or an earlier step throws.
            we.removeObjectFromGroup(siteID,iObject);
    
			return sDone;
					
        }
		catch (Exception e)
		{
			EXCPMESG+=SEEDNAME + e.getMessage();

			raeCode.setError(ics.GetErrno());
			raeCode.setReason(EXCPMESG);
			raeCode.setResult("failure");
			raeCode.setCommand(SEEDNAME);
            ics.LogMsg(EXCPMESG+ERRNO+ics.GetErrno());
			e.printStackTrace();
			return raeCode.getString();
		}
	}

	private static final String sDone="<!--RemoveAssetFromGroupSeed worker done-->";
}

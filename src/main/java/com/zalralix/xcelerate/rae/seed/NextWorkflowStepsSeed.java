/*
 * Looks up the workflow steps an asset may move to next on a site, optionally for one role, and
 * returns them as a three-column list. Execute only delegates to the inherited implementation, and
 * worker holds the logic. worker reads its inputs from vIn, builds the workflowable object and the
 * engine through their factories, and publishes the result with addListToOutput. Failures are
 * reported through the inherited raeCode, ERRMESG and EXCPMESG fields, not thrown to the caller.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.common.TripleStringList;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

/**
 * 
 * Renders the available next steps depending on the object type, Id and users role
 * 
 */


public class NextWorkflowStepsSeed extends RAEBaseSeed {

	// Name Of this seed
	private static final String SEEDNAME = " NextWorkflowStepsSeed ";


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
            // A non-numeric ASSETID makes this constructor throw NumberFormatException, which
            // lands in the catch block below and returns a failure code.
            Long aID = new Long(p_assetid);
            getRequiredString(vIn,"PROCESSID");
            String siteID = getRequiredString(vIn,"SITEID");
            String role = getOptionalString(vIn,"ROLE");
			String slist = getOptionalString(vIn, "LIST");
			
			if(slist==null) slist = "mylist";

            IWorkflowableObject iObject = WorkflowAssetFactory.make(ics, p_assettype,aID);
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            
            // Only a null array is treated as failure; an empty array passes through and produces
            // a list with zero rows.
            IWorkflowStep[] nSteps = we.getLegalNextWorkflowSteps(siteID, iObject, role);
            
    		if(nSteps == null)
				{ // No data
					ERRMESG+=SEEDNAME + " No Data returned ";
					raeCode.setError(ics.GetErrno());
					raeCode.setReason(ERRMESG);
					raeCode.setResult("failure");
					raeCode.setCommand(SEEDNAME);
                    ics.LogMsg(ERRMESG+ERRNO+ics.GetErrno());
					return raeCode.getString();
                    
				}

            // Row i holds step i's id, name and start state, so the list has exactly as many rows
            // as there are steps; for example, two legal steps fill rows 0 and 1.
            TripleStringList listObj = new TripleStringList(nSteps.length,"id","name","startstate");
            for(int rowcount = 0; rowcount < nSteps.length; rowcount++){
				listObj.setRow(rowcount,nSteps[rowcount].getID(),nSteps[rowcount].getName(),nSteps[rowcount].getStartState());
			}
        
 			IList list = listObj;

			addListToOutput(ics, list, slist, "0");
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

	private static final String sDone="<!--NextWorkflowStepsSeed worker done-->";
}

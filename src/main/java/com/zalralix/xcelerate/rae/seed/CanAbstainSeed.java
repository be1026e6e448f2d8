/*
 * Reports whether the given asset's workflow allows the abstain operation, as the canabstain
 * output parameter. The workflow engine first checks whether "abstainfromvoting" is a legal
 * function for the asset on the site. If it is, the worker counts the asset's active and queued
 * assignments, and canabstain is true only when there are at least two. Every outcome without an
 * exception sets RESULT to success; failure is used only for exceptions.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
* Determine whether specified asset can call the abstain operation.
*
* Required Input Variables:
* SITEID              The site id.
* ASSETTYPE:          The type of the asset.
* ASSETID:            The id of the asset.
*
* Optional Input Variables:
* LIST                List name for saving the output.
* <pre>
* Output Variables:
* canabstain: true or false.
* RESULT: success/failure 
* ERROR: If RESULT is failure contains descriptive error information.
* </pre>
*
*/
public class CanAbstainSeed extends RAEBaseSeed
{
   /**
    * Execute the CanAbstainSeed batch seed.
    */
   public String Execute(FTValList vIn, FTValList vOut)
   {
       return super.Execute(vIn, vOut);
   }
   private static final String sDone = "<!--CanAbstainSeed worker done-->";
   private static final String SEEDNAME = " CanAbstainSeed ";
   private static final String assignmentid = "ASSIGNMENTID";
   private static final String NO_ASSIGNEES = "No other assignees found.";
    protected String worker(ICS ics, FTValList vIn, String [] listnames, ftStatusCode code)
    {

        try
        {
            String siteID=getRequiredString(vIn,"SITEID");
            String assetType=getRequiredString(vIn, "ASSETTYPE");
            String assetID=getRequiredString(vIn, "ASSETID");
            // ASSETID is parsed before the privilege check, so a non-numeric id takes the
            // exception path even for a user without site privileges.
            Long aID = (new Long(assetID));
               if( ! checkSitePrivs(ics,siteID)) {
              return seedError("Current user has no privileges to specified site.",
                            XcelErrorCode.USER_NOTAUTHORISED_FORSITE, 
                            getClass().getName());
             }            
            String wflist = getOptionalString(vIn, "LIST");
               if(wflist == null)
                   wflist = "mylist";
      
             IWorkflowableObject iObject;

             iObject = WorkflowAssetFactory.make(ics,assetType, aID);

             IWorkflowEngine we = WorkflowEngineFactory.make(ics);

             // The result is compared by its string form, so only a value whose string form is
             // exactly "true" counts as legal.
             IResultReason rval = we.checkLegalFunction(siteID, iObject,"abstainfromvoting",false);
             if( String.valueOf(rval.getResult()).equals("true"))            
             {
                IWorkflowableObject [] iObjects = new IWorkflowableObject[1]; 
                iObjects[0] = iObject;
                // Only assignments that are active or queued are counted; every other filter
                // argument below is null.
                Integer[] status = new Integer[2]; 
                status[0] = new Integer(IWorkflowAssignment.STATUS_ACTIVE); 
                status[1] = new Integer(IWorkflowAssignment.STATUS_QUEUED); 
                IWorkflowAssignment[] was =  we.getFilteredAssignments(new Long(siteID), iObjects, status,null,null,null,null,null,null, null, null,  null,null,null, null, null, null,  null, null, IWorkflowEngine.SORT_NONE, false);
                // Zero or one matching assignment gives canabstain false. For example, a single
                // active assignment gives false, while one active and one queued give true.
                if( ( was== null) ||  ( was.length < 2))             
                {     
                        raeCode.setError(ics.GetErrno());
                        raeCode.setReason(NO_ASSIGNEES);
                        // RESULT is success even though canabstain is false; the reason field
                        // carries the explanation.
                        raeCode.setResult("success");
                        raeCode.setCommand(SEEDNAME);
                        raeCode.addParam("canabstain","false");
                  } else {
                         raeCode.setError(ics.GetErrno());
                         raeCode.setResult("success");
                         raeCode.setCommand(SEEDNAME);
                         raeCode.addParam("canabstain","true");
                    }
             } else {
                 // An illegal function also gives success with canabstain false; only exceptions
                 // produce RESULT failure.
                 raeCode.setError(ics.GetErrno());
                 raeCode.setReason("Function is Illegal");                                   
                 raeCode.setResult("success");
                 raeCode.setCommand(SEEDNAME);
                 raeCode.addParam("canabstain","false");
                 }
              }catch ( Exception e )           
               {
                // EXCPMESG is appended to, so messages accumulate if the same instance fails more
                // than once. This path returns without the sDone marker.
                EXCPMESG += SEEDNAME + e.getMessage();
                raeCode.setError(ics.GetErrno());
                raeCode.setReason(EXCPMESG);
                raeCode.setResult("failure");
                raeCode.setCommand(SEEDNAME);
                ics.LogMsg(EXCPMESG+ERRNO+ics.GetErrno());
                e.printStackTrace();
                return raeCode.getString();
               }     

        // Only the normal path appends the sDone marker after the raeCode string.
        return raeCode.getString() +sDone;
    }
}

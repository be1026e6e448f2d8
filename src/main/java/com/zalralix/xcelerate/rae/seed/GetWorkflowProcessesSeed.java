package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.common.TripleStringList;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 *    Generates a list of workflow processes
 */


public class GetWorkflowProcessesSeed extends RAEBaseSeed
{
    private static final String sDone = "<!--GetWorkflowProcessesSeed worker done-->";
    private static final String SEEDNAME = " GetWorkflowProcessesSeed ";


    /**
     *   getWorkflowProcessesSeed Seed Entry point
     *   @params vIn FTValList, vOut FTValList 
     *   @return java.lang.String i.e. the status from base seed execute
     */
    public String Execute(FTValList vIn, FTValList vOut)
    {
       return super.Execute(vIn,vOut);
    }

    /**
     * Handles logic for the getWorkflowProcessesSeed 
     *
     * @params ICS ics, FTValList vIn, String [] listnames, ftStatusCode code
     * @return             java.lang.String 
     */
    protected  String worker(ICS ics, FTValList vIn, String [] listnames, ftStatusCode code)
    {
        try {

            // fetch parameters:
            String      site    = getRequiredString(vIn, "SITEID");

            if(!checkSitePrivs(ics, site)){
                    return  seedError("Current user has no privileges to specified site.", XcelErrorCode.USER_NOTAUTHORISED_FORSITE, this.getClass().getName());
            }
            Long        siteID  = new Long(site);

            String      wflist  = getOptionalString(vIn, "LIST");
            if ( wflist == null ) wflist = "mylist";

            String      assetType   = getOptionalString(vIn, "ASSETTYPE");

            // Get information about workflow processes:
            IWorkflowEngine we   = WorkflowEngineFactory.make(ics);
            IWorkflowProcess wps [] = we.getAllProcesses(siteID, assetType);

            // if empty return the error:
            if (wps == null) {
                ERRMESG += " GetWorkflowProcessesSeed  No Data returned ";
                raeCode.setError(ics.GetErrno());
                raeCode.setReason(ERRMESG);
                raeCode.setResult("failure");
                raeCode.setCommand(" GetWorkflowProcessesSeed ");
                ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
                return raeCode.getString() ;
            }

            // create a triplestringlist object to hold the information:
            TripleStringList listObj = new TripleStringList(wps.length, "id", "name", "description");

            // put workflow processes information into a triplestringlist
            for ( int rowcount = 0; rowcount < wps.length; rowcount++)
            {
                // set the values for each column in this row:
                listObj.setRow(rowcount, wps[rowcount].getID(), wps[rowcount].getProcessName(), wps[rowcount].getProcessDescription());
            }

            // get the triplestringlist to request object 
            IList    list    =  listObj;
            addListToOutput(ics, list, wflist, "0");
        }
        catch(Exception e)
        {
            // catch any errors thrown from setting and mixing the parameters
            // or any errors thrown by em data interfaces
            EXCPMESG += " GetWorkflowProcessesSeed " + e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(" GetWorkflowProcessesSeed ");
            ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
            e.printStackTrace();
            return raeCode.getString() ;
        }
       return sDone;
    }

}

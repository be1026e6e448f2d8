package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.common.TripleStringList;
import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

/**
 *   Checks if a particular function is legal on a piece of content
 */

public class IsFunctionLegalSeed extends RAEBaseSeed
{
    private static final String sDone = "<!--IsFunctionLegalSeed worker done-->";
    private static final String SEEDNAME = " IsFunctionLegalSeed ";

    /**
     *   IsFunctionLegalSeed Seed Entry point
     *   @params vIn FTValList, vOut FTValList 
     *   @return java.lang.String
     */
    public String Execute(FTValList vIn, FTValList vOut)
    {
       return super.Execute(vIn,vOut);
    }

    /**
     * Handles logic for the IsFunctionLegalSeed 
     *
     * @params ICS ics, FTValList vIn, String [] listnames, ftStatusCode code
     * @return java.lang.String
     *
     */

    protected  String worker(ICS ics, FTValList vIn, String [] listnames, ftStatusCode code)
    {
        try {

            // fetch required parameters:
            String      assetType   = getRequiredString(vIn, "ASSETTYPE");
            String      assetID     = getRequiredString(vIn, "ASSETID");
            Long        aID  = new Long(assetID);
            java.util.StringTokenizer fNames   = new java.util.StringTokenizer(getRequiredString(vIn, "FUNCTIONNAMES"), ",");
            String      siteID      = getRequiredString(vIn, "SITEID");

            // fetch optional parameters:
            boolean        assigned     = getOptionalBoolean(vIn, "MUSTBEASSIGNED", false);

            String      wflist  = getOptionalString(vIn, "LIST");
            if ( wflist == null ) wflist = "mylist";

            // create the iworkflowableobject (asset):
            IWorkflowableObject iObject = WorkflowAssetFactory.make(ics, assetType, aID);
                   
            // get the workflow engine:
            IWorkflowEngine we   = WorkflowEngineFactory.make(ics);

            // create a triplestringlist object to hold the information:
            TripleStringList listObj = new TripleStringList(fNames.countTokens(), "functionname", "grant", "reason");

            int rowcount = 0;
            // check every function in list
            while ( fNames.hasMoreTokens() ) {

                // get this function name
                String thisFunction = fNames.nextToken();

                // check if function is legal
                IResultReason rval = we.checkLegalFunction(siteID, iObject, thisFunction, assigned );
                listObj.setRow(rowcount, thisFunction, String.valueOf(rval.getResult()), rval.getReason());
                rowcount++;
            }

            // get the triplestringlist to request object 
            IList    list    =  listObj;
            addListToOutput(ics, list, wflist, "0");
        }
        catch(Exception e)
        {
            // catch any errors thrown from setting and mixing the parameters
            // or any errors thrown by em data interfaces
            EXCPMESG += " IsFunctionLegalSeed " + e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(" IsFunctionLegalSeed ");
            ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
            e.printStackTrace();
            return raeCode.getString() ;
        }
       return sDone;
    }

}

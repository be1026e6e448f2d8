/*
 * Finds the site entries on one site whose cs_wrapper field is y, excluding variants, by putting
 * filter values into the input list and running AssetDispatcher.List. It then reads the resulting
 * SEWrappers list and copies it to the output as DefaultList. An absent or empty list produces a
 * seed error carrying the current errno, any exception becomes a failure code string, and success
 * returns the done marker.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.commands.AssetDispatcher;

/**
 *  Lists the site entries marked as wrappers
 */


public class GetWrapperSeed extends RAEBaseSeed
{
    private static final String sDone = "<!--GetWrapperSeed worker done-->";
    private static final String SEEDNAME = " GetWrapperSeed ";

    /**
     *   GetWrapperSeed Seed Entry point 
     *   @params vIn FTValList, vOut FTValList 
     *   @return java.lang.String
     */
    public String Execute(FTValList vIn, FTValList vOut)
    {
        return super.Execute(vIn,vOut);
    }

    /**
     * Handles logic for the GetWrapperSeed 
     *
     * @params ICS ics, FTValList vIn, String [] listnames, ftStatusCode code
     * @return java.lang.String
     */
    protected  String worker(ICS ics, FTValList vIn, String [] listnames, ftStatusCode code)
    {
        try {
            
        String  pubid            = getRequiredString(vIn, "SITEID");

        //build low level util filter string:
        vIn.setValString("TYPE", "SiteEntry");
        // These filter values are written into the caller's vIn itself. The LIST value here names
        // the list that the dispatcher call creates and that GetList reads back below.
        vIn.setValString("LIST", "SEWrappers");
        vIn.setValString("FIELD1", "cs_wrapper");
        vIn.setValString("VALUE1", "y");
        vIn.setValString("PUBID", pubid);
        vIn.setValString("EXCLUDEVARIANTS", "true");
        AssetDispatcher.List(ics, vIn);
        IList aList = ics.GetList("SEWrappers", true);

        int iCount = 0;
        // Rows are visited at positions 1, 2, 3 and so on until moveToRow returns false; a row
        // without a name column is passed over without stopping the walk.
        if (aList != null)
        {
            // walk the rows by absolute position
            while(aList.moveToRow(3, iCount+1))
            {
               String strTemp = "";
                try
                {
                   strTemp = aList.getValue("name");
                }
                catch (NoSuchFieldException  e)
                {
                }
                iCount++;

            }
        }

        if (aList != null && aList.hasData() )
        {
                addListToOutput(ics,aList,"DefaultList","0");
        }
        else
        {
                return seedError("No data returned", ics.GetErrno(), this.getClass().getName());
        }
        }
        catch(Exception e)
        {
            // Any exception thrown above ends here and returns the failure code string in place of
            // the done marker.
            EXCPMESG += " GetWrapperSeed " + e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(" GetWrapperSeed ");
            ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
            e.printStackTrace();
            return raeCode.getString() ;
        }
       return sDone;
    }

}

/*
 * Runs a search through ICS using values taken from the input list, writes the hits into a named
 * list, and copies that list to the output under the same name. The errno is checked right after
 * the search. A nonzero errno, or an absent or empty list, returns a failure code string; success
 * returns the done marker.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

/**
 *    MiscSearch Seed
 */

public class MiscSearch extends RAEBaseSeed
{
    private static final String sDone = "<!--MiscSearch worker done-->";
    private static final String SEEDNAME = "< MiscSearch ";

    /**
     * Keys under which the search settings are read from the input list; only WHAT is required,
     * and the rest may be absent.
     */
    private static final String INDEX = "INDEX";
    private static final String WHAT = "WHAT";
    private static final String QUERYPARSER = "QUERYPARSER";
    private static final String RELEVANCE = "RELEVANCE";
    private static final String LIMIT= "LIMIT";
    private static final String CHARACTERSET = "CHARACTERSET";
    private static final String SEARCHENGINE = "SEARCHENGINE";
    
    /**
     *   MiscSearch Seed Entry point
     *   @params vIn FTValList, vOut FTValList  
     *   @return java.lang.String  
     */

    public String Execute(FTValList vIn, FTValList vOut)
    {
       return super.Execute(vIn,vOut);
    }

    /**
     * Handles logic for the MiscSearch seed
     *
     * @params ICS ics, FTValList vIn, String [] listnames, ftStatusCode code
     * @return java.lang.String  
     */
    protected  String worker(ICS ics, FTValList vIn, String [] listnames, ftStatusCode code)
    {
        try {

            // set up default values for parameters
            String  sList = getOptionalString(vIn, "LIST");
            // The list name, slist unless LIST is given, is both where the search writes its
            // results and the name the output list carries.
            if ( sList == null ) sList = "slist";

            // set up various stringbuffers:
            StringBuffer errstr   = new StringBuffer();

            // LIMIT falls back to 0 when absent, and an empty FTValList is passed in place of any
            // extra search arguments.
            ics.Search(getOptionalString(vIn, INDEX), getRequiredString(vIn, WHAT), getOptionalString(vIn, RELEVANCE), getOptionalString(vIn, QUERYPARSER), getOptionalInteger(vIn, LIMIT, 0), new FTValList(), sList, getOptionalString(vIn, SEARCHENGINE), getOptionalString(vIn, CHARACTERSET), errstr);
            int err = ics.GetErrno();
            // A nonzero errno from the search stops here with that errno in the failure code,
            // before the list is read.
            if (err != 0) {
                 ERRMESG += "< MiscSearch Search had error";
                 raeCode.setError(err);
                 raeCode.setReason(ERRMESG);
                 raeCode.setResult("failure");
                 raeCode.setCommand("< MiscSearch ");
                 ics.LogMsg(ERRMESG + ERRNO + err);
                 return raeCode.getString() ;
            }
            IList list1   = ics.GetList(sList);

            // A search that ran without error but found nothing still counts as a failure.
            if (list1 != null && list1.hasData()) {

                  //move the list obj to the request object:
                  addListToOutput(ics,list1,sList,"0");
                  return sDone;

                } else {
                   ERRMESG += "< MiscSearch No data returned";
                   raeCode.setError(ics.GetErrno());
                   raeCode.setReason(ERRMESG);
                   raeCode.setResult("failure");
                   raeCode.setCommand("< MiscSearch ");
                   ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
                   return raeCode.getString() ;
                }
             
        }
        catch(Exception e)
        {
            // Any exception thrown above is logged with the errno and returned as a failure code.
            EXCPMESG += "< MiscSearch " + e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand("< MiscSearch ");
            ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
            e.printStackTrace();
            return raeCode.getString() ;
        }

    }
}

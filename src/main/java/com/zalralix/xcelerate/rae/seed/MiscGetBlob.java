package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.util.Base64;

/**
 *    MiscGetBlob Seed - allows for Blob retrieval
 */

public class MiscGetBlob extends RAEBaseSeed
{
    private static final String sDone = "<!--MiscGetBlob worker done-->";
    private static final String SEEDNAME = "< MiscGetBlob ";

    private static final String BLOBTABLE = "BLOBTABLE";
    private static final String BLOBCOL = "BLOBCOL";
    private static final String BLOBKEY = "BLOBKEY";
    private static final String BLOBWHERE = "BLOBWHERE";

    /**
     *   MiscGetBlob Seed Entry point
     *   @params vIn FTValList, vOut FTValList  
     *   @return java.lang.String  
     */

    public String Execute(FTValList vIn, FTValList vOut)
    {
       return super.Execute(vIn,vOut);
    }

    /**
     * Handles logic for the MiscGetBlobSeed 
     *
     * @params ICS ics, FTValList vIn, String [] listnames, ftStatusCode code
     * @return java.lang.String  
     */

    protected  String worker(ICS ics, FTValList vIn, String [] listnames, ftStatusCode code)
    {
        try {
            // set up various stringbuffers:
            StringBuffer errstr   = new StringBuffer();

            // set up default values for parameters
            String  bloblist = "bloblist";


            // fetch required parameters:
            String      blobkey   = getRequiredString(vIn, BLOBKEY);
            String      blobcol   = getRequiredString(vIn, BLOBCOL);

            // set up the key value used to look up the blob
            String      whereval   = getRequiredString(vIn, BLOBWHERE);
            ics.SetVar(blobkey, whereval);

            // get blob and encode
            IList list = ics.SelectTo(getRequiredString(vIn, BLOBTABLE), blobcol, blobkey, null, 0, bloblist, true, errstr);
            int err = ics.GetErrno();
            if (err != 0) {
                 ERRMESG += "< MiscGetBlob Get Blob failed";
                 raeCode.setError(err);
                 raeCode.setReason(ERRMESG);
                 raeCode.setResult("failure");
                 raeCode.setCommand("< MiscGetBlob ");
                 ics.LogMsg(ERRMESG + ERRNO + err);
                 return raeCode.getString() ;
            }
 
            if (list != null && list.hasData()) {
                    String encodedBlob = Base64.encode(list.getFileData(blobcol));
                    SingleStringList  sList  = new SingleStringList( 1, "EncodedBlob");
                    sList.setRow(0, encodedBlob);
                    //move the list obj to the request object:
                    addListToOutput(ics,sList,"BlobList","0");
                    return sDone;

                } else {
                   ERRMESG += "< MiscGetBlob No data returned";
                   raeCode.setError(ics.GetErrno());
                   raeCode.setReason(ERRMESG);
                   raeCode.setResult("failure");
                   raeCode.setCommand("< MiscGetBlob ");
                   ics.LogMsg(ERRMESG + ERRNO + ics.GetErrno());
                   return raeCode.getString() ;
                }

         }
        catch(Exception e)
        {
            EXCPMESG += "< MiscGetBlob " + e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand("< MiscGetBlob ");
            ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
            e.printStackTrace();
            return raeCode.getString() ;
        }

    }
}

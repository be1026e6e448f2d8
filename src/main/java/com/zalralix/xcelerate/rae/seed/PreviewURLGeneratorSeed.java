package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.xcelerate.interfaces.PreviewURLGeneratorFactory;

/**
 * <p>This Seed is used to generate a preview URL for a given Asset.</p>
 *
 * <p>Required inputs: ASSETTYPE, ASSETID, SITEID.
 * Optional inputs: REASONVAR, TARGET, SERVERURL and PACKEDARGS.
 * PACKEDARGS holds extra arguments that are decoded and passed
 * on to the preview URL generator.</p>
 *
 * <p>On success the URL is returned in the list "myList" under the
 * column "previewurl".</p>
 */

public class PreviewURLGeneratorSeed extends RAEBaseSeed {
    private String sDone = "<!--PreviewURLGeneratorSeed worker done.-->";

    private static final String SEEDNAME = " PreviewURLGeneratorSeed ";
    private static final String SEEDINPUT_REASONVAR = "REASONVAR";

    /**
     * Delegates to the base class, which is expected to call worker below.
     */
    public String Execute(FTValList vIn, FTValList vOut)  {
        return super.Execute(vIn, vOut);
    }

    protected String worker(ICS ics, FTValList vIn, String[] listnames, ftStatusCode code) {

        try {
            String assetType = getRequiredString(vIn,"ASSETTYPE");
            String assetId = getRequiredString(vIn, "ASSETID");
            String siteID = getRequiredString(vIn, "SITEID");
            // Optional inputs stay null when absent and are passed to makeURL as null.
            String reasonVar = getOptionalString(vIn, SEEDINPUT_REASONVAR);
            String target = getOptionalString(vIn, "TARGET");
            String serverURL = getOptionalString(vIn, "SERVERURL");
            String packedargs = getOptionalString(vIn, "PACKEDARGS");

            FTValList map = new FTValList();
            // Without PACKEDARGS an empty map is passed, so makeURL always receives a list.
            if(packedargs != null) {
                ics.decode(packedargs,map);
            }


            String rval = PreviewURLGeneratorFactory.makeURL(ics, target, assetType,assetId,siteID,serverURL,reasonVar,map);

            // One row, one column: the output has exactly one cell, "previewurl".
            SingleStringList previewlist = new SingleStringList(1,"previewurl");
            if(rval != null) {
                previewlist.setRow(0,convertString(rval));
                raeCode.setResult("success");
                // This list is named "myList", spelled differently from the "mylist" defaults in
                // other seeds.
                addListToOutput(ics, previewlist, "myList", "0");
            } else {
		   	    ERRMESG += SEEDNAME + " Could not generate Preview URL. ";
                raeCode.setError(ics.GetErrno());
                raeCode.setReason(ERRMESG);
                raeCode.setResult("failure");
                raeCode.setCommand(SEEDNAME);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions go through seedError, unlike the direct raeCode handling in the other
            // branches.
            return seedError(e.getMessage(),ics.GetErrno(),this.getClass().getName());
        }

        // Success and a null URL both return the status string followed by the done marker.
        return raeCode.getString()+sDone;

    }

}

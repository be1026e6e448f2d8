package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

/**
 * Returns if a workflow process can be initiated or not (separate from whether
 * or not this user has the privilege to actually initiate this workflow
 * process) defined by PROCESSID in site SITEID
 * <p>
 * The following arguments are required:
 * <p>
 * <table border="1">
 * <tr>
 * <td bgcolor='#C0C0C0' width='20%'>
 * Variable</td>
 * <td bgcolor='#C0C0C0' width="95%">
 * Description</td>
 * </tr>
 * <tr>
 * <td width="20%"> SITEID</td>
 * <td width="95%"> 1) The SiteId of the Site</td>
 * </tr>
 * <tr>
 * <td width="20%"> PROCESSID</td>
 * <td width="95%"> 1) The process that was specified at workflow definition
 * time</td>
 * </tr>
 * </table>
 * <p>
 *
 * @samplecall The following XML illustrates a sample call to the seed:
 *             <pre>
 *             <xmp>
 *             <XCELERATE NAME="CanStartWorkflow"> <SITEID VALUE="1234" />
 *             <PROCESSID VALUE="5678" /> </XCELERATE>
 *             </xmp>
 *             </pre>
 *             <!--/samplecall--> <!--samplereturn--> The following XML illustrates a
 *             sample return from the seed:
 *             <pre>
 *             <xmp>
 *             <XCELERATE> <|[CDATA] < REASON VALUE="success" /> <ERROR VALUE="0" /> <CALL
 *             VALUE="CanStartWorkflow" /> <PARAMS> <ALLOWED VALUE="true" /> </PARAMS> <RESULT
 *             VALUE="success" /> ]|> </XCELERATE>
 *             </xmp>
 *             </pre>
 *             <!--/samplereturn-->
 */
public class CanStartWorkflowSeed extends RAEBaseSeed {

    private static final String sDone = "<!--CanStartWorkflowSeed worker done-->";
    /**
     * SEEDNAME holds the name of this seed, and is used to identify the
     * current point of control if raising an error. This should match
     * the seed classname.
     **/
    private static final String SEEDNAME=" CanStartWorkflowSeed ";

    public String Execute(FTValList vIn, FTValList vOut) {
        return super.Execute(vIn, vOut);
    }

    /**
     * Worker Implementation of this seed (protected). Intended to be
     * accessed from the superclass implementation of the ICS callable.
     */
    protected String worker(ICS ics, FTValList vIn,String[] listnames, ftStatusCode code) {
        // The catch block always returns, so allowed is definitely assigned when the success code
        // below runs.
        boolean allowed;
        try {

            String processID = getRequiredString(vIn, "PROCESSID");
            String siteID= getRequiredString(vIn, "SITEID");
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            allowed = we.canStartWorkflow(siteID, processID);

        } catch (Exception e) {
            // If either argument is missing or the engine throws, the result is "failure" and
            // there is no done marker.
            EXCPMESG += SEEDNAME;
            EXCPMESG = EXCPMESG + e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(SEEDNAME);
            ics.LogMsg(EXCPMESG+ERRNO+ics.GetErrno());
            e.printStackTrace();
            return raeCode.getString();
        }

        // The errno from ics is reported even on success. The "allowed" param carries the answer,
        // and result only says the check itself ran.
        raeCode.setError(ics.GetErrno());
        raeCode.setResult("success");
        raeCode.setCommand(SEEDNAME);
        raeCode.addParam("allowed", String.valueOf(allowed));
        // Text is appended after the raeCode string, so callers that parse the output should read
        // the "allowed" param, not this trailing text.
        return raeCode.getString() + " Allowed : " + String.valueOf(allowed) +
                " ..." + sDone;
    }
}

package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

/**
 * Cancel the assignment, with an optional Comment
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
 * <td width="20%"> ASSIGNMENTID</td>
 * <td width="95%"> 1) The identifier for the assignment to cancel.</td>
 * </tr>
 * <tr>
 * <td width="20%"> SITEID</td>
 * <td width="95%"> 2) The SiteId of the Site</td>
 * </tr>
 * </table>
 * <p>
 * The following arguments are optional:
 * <p>
 * <table border="1">
 * <tr>
 * <td bgcolor='#C0C0C0' width='20%'>
 * Variable</td>
 * <td bgcolor='#C0C0C0' width="95%">
 * Description</td>
 * </tr>
 * <tr>
 * <td width="20%"> COMMENT</td>
 * <td width="95%"> 1) Optional comment to go with the cancellation</td>
 * </tr>
 * </table>
 * <p>
 *
 * @samplecall The following XML illustrates a sample call to the seed:
 *             <pre>
 *             <xmp>
 *             <XCELERATE NAME="CancelAssignment"> <ASSIGNMENTID VALUE="1234" />
 *             <COMMENT VALUE="the comment" /> <SITEID VALUE="5678" /> </XCELERATE>
 *             </xmp>
 *             </pre>
 *             <!--/samplecall--> <!--samplereturn--> The following XML illustrates a
 *             sample return from the seed:
 *             <pre>
 *             <xmp>
 *             <XCELERATE> <![CDATA[ <REASON VALUE="success" /> <ERROR VALUE="0" /> <CALL
 *             VALUE="CancelAssignment" /> <PARAMS /> <RESULT VALUE="success" />]]> </XCELERATE>
 *             </xmp>
 *             </pre>
 *             <!--/samplereturn-->
 */
public class CancelAssignmentSeed extends RAEBaseSeed {

    private static final String sDone = "<!--CancelAssignmentSeed worker done-->";
    /**
     * SEEDNAME holds the name of this seed, and is used to identify the
     * current point of control if raising an error. This should match
     * the seed classname.
     **/
    private static final String SEEDNAME=" CancelAssignmentSeed ";
    private static final String assignmentid = "ASSIGNMENTID";

    public String Execute(FTValList vIn, FTValList vOut) {
        return super.Execute(vIn, vOut);
    }

    /**
     * Worker Implementation of this seed (protected). Intended to be
     * accessed from the superclass implementation of the ICS callable.
     */
    protected String worker(ICS ics, FTValList vIn,String[] listnames, ftStatusCode code) {
        try {

            String assignmentID = getRequiredString(vIn, assignmentid);
            String siteID= getRequiredString(vIn, "SITEID");
            // COMMENT is passed to the engine as read. It may be null when the caller leaves it
            // out.
            String comment= getOptionalString(vIn, "COMMENT");
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // The return of cancelAssignment is not examined. An exception is the only way a
            // cancellation is reported as failed.
            we.cancelAssignment(siteID,assignmentID,comment);
        } catch (Exception e) {
            // The failure output uses raeCode and carries no done marker, which distinguishes it
            // from the success return.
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
        // On success only the done marker is returned. Nothing is written to raeCode here, so its
        // string is not part of the output on this path.
        return sDone;
    }
}

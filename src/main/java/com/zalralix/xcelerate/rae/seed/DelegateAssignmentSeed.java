package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

/**
 * Delegate the assignment to another user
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
 * <td width="95%"> 1) The identifier for the assignment to delegate.</td>
 * </tr>
 * <tr>
 * <td width="20%"> SITEID</td>
 * <td width="95%"> 2) The SiteId of the Site</td>
 * </tr>
 * <tr>
 * <td width="20%"> DELEGATEEUSERID</td>
 * <td width="95%"> 3) The user id of to whom this will be delegated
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
 * <td width="95%"> 1) Optional comment to go with the delegation</td>
 * </tr>
 * </table>
 * <p>
 *
 * @samplecall The following XML illustrates a sample call to the seed:
 *             <pre>
 *             <xmp>
 *             <XCELERATE NAME="DelegateAssignment"> <ASSIGNMENTID VALUE="1234" />
 *             <SITEID VALUE="5678" /> <COMMENT
 *             VALUE="the comment" /> <DELEGATEEUSERID VALUE="ViewerUser" /> </XCELERATE>
 *             </xmp>
 *             </pre>
 *             <!--/samplecall--> <!--samplereturn--> The following XML illustrates a
 *             sample return from the seed:
 *             <pre>
 *             <xmp>
 *             <XCELERATE> <![CDATA[ <REASON VALUE="success" /> <ERROR VALUE="0" /> <CALL
 *             VALUE="DelegateAssignment" /> <PARAMS /> <RESULT VALUE="success" />]]>
 *             </XCELERATE>
 *             </xmp>
 *             </pre>
 *             <!--/samplereturn-->
 */
public class DelegateAssignmentSeed extends RAEBaseSeed {
    /**
     * sDone is a constant for the closing tag returned by worker() to
     * indicate successful execution.
     */
    private static final String sDone = "<!--DelegateAssignmentSeed worker done-->";
    /**
     * SEEDNAME holds the name of this seed, and is used to identify the
     * current point of control if raising an error. This should match
     * the seed classname.
     */
    private static final String SEEDNAME = " DelegateAssignmentSeed ";
    /** Name of the ASSIGNMENTID argument */
    private static final String assignmentid = "ASSIGNMENTID";

    public String Execute(FTValList vIn, FTValList vOut) {
        return super.Execute(vIn, vOut);
    }

    /**
     * Worker Implementation of this seed (protected). Intended to be
     * accessed from the superclass implementation of the ICS callable.
     */
    protected String worker(ICS ics, FTValList vIn, String[] listnames,
                            ftStatusCode code) {
        try {
            String assignmentID = getRequiredString(vIn, assignmentid);
            String siteID = getRequiredString(vIn, "SITEID");
            // DELEGATEEUSERID is required. If it is absent, getRequiredString fails and the catch
            // block reports failure before the engine is created.
            String delegateeUserID =
                    getRequiredString(vIn, "DELEGATEEUSERID");
            // COMMENT is passed to the engine as read. It may be null when the caller leaves it
            // out.
            String comment = getOptionalString(vIn, "COMMENT");

            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // The return of delegateAssignment is not examined. An exception is the only way a
            // delegation is reported as failed, for example an unknown delegatee that the engine
            // rejects by throwing.
            we.delegateAssignment(siteID, assignmentID, delegateeUserID,
                                  comment);
        } catch (Exception e) {
            // The failure output uses raeCode and carries no done marker, which distinguishes it
            // from the success return.
            EXCPMESG += SEEDNAME;
            EXCPMESG = EXCPMESG + e.getMessage();
            raeCode.setError(ics.GetErrno());
            raeCode.setReason(EXCPMESG);
            raeCode.setResult("failure");
            raeCode.setCommand(SEEDNAME);
            ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
            e.printStackTrace();
            return raeCode.getString();
        }
        // On success only the done marker is returned. raeCode is not filled in on this path, so
        // there is no REASON, RESULT or CALL output.
        return sDone;
    }
}

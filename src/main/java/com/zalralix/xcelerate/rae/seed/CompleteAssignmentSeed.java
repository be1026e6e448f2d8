/*
 * Completes a workflow assignment by reading the required ASSIGNMENTID, NEXTSTEPID and SITEID plus
 * optional comments and deadline, then calling the workflow engine's completeAssignment. The
 * engine's candidate assignees for the next step are used as the base participants object, which
 * is refilled from indexed ASSIGNEEROLENAMEn/ASSIGNEEUSERIDn pairs when ASSIGNEETOTAL is given. A
 * null return from completeAssignment is reported as success; a non-null one is reported as
 * failure and passed back as the "completed" param. Any exception yields a failure string without
 * the sDone marker.
 */
package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

/**
 * Completes a workflow assignment, moving it on to the step given by
 * NEXTSTEPID, optionally with an explicit set of assignees.
 */
public class CompleteAssignmentSeed extends RAEBaseSeed {
    private static final String sDone =
        "<!--CompleteAssignmentSeed worker done-->";
    private static final String SEEDNAME = " CompleteAssignmentSeed ";

    public String Execute(FTValList vIn, FTValList vOut) {
        return super.Execute(vIn, vOut);
    }

    protected String worker(ICS ics, FTValList vIn, String[] listnames,
                            ftStatusCode code) {
        String result;
        try {

            String assignmentID = getRequiredString(vIn, "ASSIGNMENTID");
            String nextStepID = getRequiredString(vIn, "NEXTSTEPID");
            String siteID = getRequiredString(vIn, "SITEID");
            String actnComment = getOptionalString(vIn, "ACTNCOMMENT");
            String asgntComment = getOptionalString(vIn, "ASGNTCOMMENT");
            // An absent DEADLINE is passed to the engine as 0.
            long dl = getOptionallong(vIn, "DEADLINE", 0);

            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IParticipants partObj =
                    we.getCompleteAssignmentCandidateAssignees(siteID,
                                                               assignmentID,
                                                               nextStepID);
           /*
             * Multiple assignee roles and ids may be passed in the same call,
             * using the following syntax:
             * <ASSIGNEETOTAL(int)>
             * <ASSIGNEEROLENAME<int>(string)>
             * <ASSIGNEEUSERID<int>(string)>
             * For a total of 'ASSIGNEETOTAL' number of assignee roles and ids.
             * The following code block will throw an exception if one or more values
             * in the parameter chain are not present.
             */

            String totalValue = getOptionalString(vIn, "ASSIGNEETOTAL");
            // Explicit assignees take effect only when both ASSIGNEETOTAL is present and the
            // engine returned a participants object; in every other case null is passed as the
            // participants.
            if (( null != totalValue) && (null != partObj)) {
                // Clearing first makes the passed pairs replace the engine's candidates rather
                // than add to them.
                partObj.clear();
                // A non-numeric total throws and ends in the failure branch; a total of 0 or less
                // skips the loop and passes an emptied participants object. For example,
                // ASSIGNEETOTAL=2 reads the pairs with suffixes 0 and 1.
                int assigneeCount = Integer.parseInt(totalValue);
                for (int i=0; i<assigneeCount; i++) {
                    String roleName = getRequiredString(vIn,
                            "ASSIGNEEROLENAME" + Integer.toString(i));
                    String userID = getRequiredString(vIn,
                            "ASSIGNEEUSERID" + Integer.toString(i));
                    partObj.addParticipant(roleName, userID);
                }
            } else {
                partObj = null;
            }
            result =
                    we.completeAssignment(siteID, assignmentID, actnComment, asgntComment,
                                          nextStepID, dl, partObj);
        } catch (Exception e) {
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
        String resultMesg;
        // For example, a null result gives result "success" and completed="success", while a
        // returned "X" gives result "failure" and completed="X".
        if (result == null) {
            resultMesg = "success";
            result = "success";
        } else {
            resultMesg = "failure";
        }
        raeCode.setError(ics.GetErrno());
        raeCode.setResult(resultMesg);
        raeCode.setCommand(SEEDNAME);
        raeCode.addParam("completed", result);

        return raeCode.getString() + sDone;
    }
}

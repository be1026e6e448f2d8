package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.common.TripleStringList;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

/**
 * This class finds a list of users associated for a given round of the assignment for asking complete.
 * <br>by roles
 * <br>The return list is in the form of a TripleStringList, with rows for each
 * <ul>
 *   <li>roleName </li>
 *   <li>user name </li>
 *   <li>user display name</li>
 * </ul>
 *
 * <br>Usage requires the following input parameters:
 * <ul>
 *  <li>#SITEID (site ID)
 *  <li>#ASSIGNMENTID (assignment ID)
 *  <li>#NEXTSTEPID (the next step ID)
 * </ul>
 *
 * <br> The ListObject name is configurable by passing in the following parameter:
 *
 * <ul>
 *  <li>&LIST (ListObject name)  default list name is "mylist"
 * </ul>
 *
 * <br> If the next step is not an ask step, a success status with the parameter
 * status set to "not ask step" is returned instead of a list.
 *
 * <br> &lt;UL&gt;
 * <br>    &lt;LI&gt;<b>LIST</b> = My List Name &lt;LI&gt;
 * <br>    &lt;LI&gt;<b>ASSIGNMENTID</b> = The ID of the assignment  &lt;LI&gt;
 * <br>    &lt;LI&gt;<b>NEXTSTEPID</b> = the next step ID  &lt;LI&gt;
 * <br> &lt;/UL&gt;
 */
public class GetCompleteAssignmentCandidateAssigneesSeed extends RAEBaseSeed
{
    private static final String sDone = "<!--GetCompleteAssignmentCandidateAssigneesSeed worker done-->";
    private static final String SEEDNAME = " GetCompleteAssignmentCandidateAssigneesSeed ";

    @Override
    public String Execute(FTValList vIn, FTValList vOut)
        {
	    return super.Execute(vIn,vOut);
        }

    /**
     * Lists the users who can be asked to complete the assignment at NEXTSTEPID, as one row per
     * role and user pair.
     */
    protected String worker(ICS ics,FTValList vIn,String[] listnames,ftStatusCode code)
        {
	    try
                {
		    String wglist = getOptionalString(vIn,"LIST");
                    if(wglist == null)
                        {
                            wglist = "mylist";
                        }
                    String site = getRequiredString(vIn,"SITEID"); // mandatory field
                    String stepIDString = getRequiredString(vIn,"NEXTSTEPID"); // mandatory field
                    String assignmentIDString = getRequiredString(vIn,"ASSIGNMENTID"); // mandatory field
            
                    IUserManager userManager = UserManagerFactory.make(ics);
                    IWorkflowEngine we = WorkflowEngineFactory.make(ics);
                    IParticipants partObj = we.getCompleteAssignmentCandidateAssignees(site, assignmentIDString, stepIDString);
                    // A null result means the next step is not an ask step. This is a success: the
                    // status carries status=not ask step, and sDone is appended to the status
                    // string.
                    if (partObj == null) { // not ask step
                            raeCode.setError(0);
                            raeCode.setResult("success");
                            raeCode.setCommand(SEEDNAME);
                            raeCode.addParam("status", "not ask step");
                            return raeCode.getString() + sDone;
                    }
                    else 
                            {
                                // The first pass only counts participants across all roles, so the
                                // list can be created with exactly that many rows.
                                int count = 0;
                                String[] roles = partObj.getAllRoles();
                                int i = 0;
                                while (i <roles.length) {
                                    String[] users = partObj.getParticipantsForRole(roles[i++]);
                                    count += users.length;
                                }
                                // With two users in role A and one in role B, count is 3 and the
                                // second pass fills rows 0 to 2.
                                TripleStringList rval = new TripleStringList(count,"rolename", "userid", "displayname");
                                i = 0;
                                // From here count is the next row index. The second pass must see
                                // the same participants per role as the first pass, or the row
                                // indexes will not match the list size.
                                count = 0;
                                while(i < roles.length)
                                    {
                                        String roleName = roles[i++];
                                        String[] users = partObj.getParticipantsForRole(roleName);
                                        int j = 0;
                                        while(j < users.length)
                                            {
                                                String userid = users[j++];
                                                // The display name is looked up per row, so a user
                                                // who holds two roles appears in two rows.
                                                String displayName = userManager.getDisplayableUserName(userid);
                                                rval.setRow(count++, roleName, userid, displayName);
                                            }
                                    }
                                addListToOutput(ics,rval,wglist,"0");
                            }
                }            
		catch(Exception e)
                    {
                        // Any exception, including a missing required input, is returned as a
                        // failure status carrying the ics errno.
                        EXCPMESG = EXCPMESG + SEEDNAME + e.getMessage();
                        raeCode.setError(ics.GetErrno());
                        raeCode.setReason(EXCPMESG);
                        raeCode.setResult("failure");
                        raeCode.setCommand(SEEDNAME);
                        ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
                        e.printStackTrace();
                        return raeCode.getString();
		    }

		return sDone;
        }//end worker()
}//end class

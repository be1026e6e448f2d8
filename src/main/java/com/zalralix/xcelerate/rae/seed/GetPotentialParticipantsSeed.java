package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.common.TripleStringList;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

/**
 * This is a rae seed exposing the getPotentialParticipants method
 * of the IWorkflowEngine interface.
 * This method takes four required inputs
 * <UL>
 *  <LI>ASSETTYPE (case sensitive)</LI>
 *  <LI>PROCESSID (Name of the process)</LI>
 *  <LI>ASSETID (the id of the asset who's potential participants are desired)</LI>
 *  <LI>SITEID (site id)</LI>
 * </UL>
 * and an optional LIST input (List where results are dumped, default is "mylist").
 * The output will be in the following format:
 * <p>
 * <ul>
 *  <li>A list with the name as supplied in the LIST input, with the following columns</li>
 *    <li> This list contains, the potential participants of the asset with id ASSETID and of the type ASSETTYPE
 *         when used with the process PROCESSID. Usernames and displayable names  are collected along with the role
 *         for which they are being given.
 *           </li><li>rolename</li>
 *            <li>userid</li>
 *            <li>displayname<li>
 *         </ul>
 */
public class GetPotentialParticipantsSeed extends RAEBaseSeed
{
    private static final String sDone = "<!--GetPotentialParticipantsSeed worker done-->";
    private static final String SEEDNAME = " GetPotentialParticipantsSeed ";

    @Override
    public String Execute(FTValList vIn, FTValList vOut)
        {
	    return super.Execute(vIn,vOut);
        }

    /**
     * Lists the potential participants of the asset under PROCESSID, as one row per role and user
     * pair, written to LIST or to "mylist".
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
                    String assetType = getRequiredString(vIn,"ASSETTYPE");
                    String assetID = getRequiredString(vIn,"ASSETID");
                    String processID = getRequiredString(vIn,"PROCESSID");
                    // A non-numeric ASSETID throws here, and the catch below turns it into a
                    // failure status.
                    IWorkflowableObject iObject = WorkflowAssetFactory.make(ics,assetType,new Long(assetID));
                    IUserManager userManager = UserManagerFactory.make(ics);
                    IWorkflowEngine we = WorkflowEngineFactory.make(ics);
                    IParticipants partObj = we.getPotentialParticipants(site, iObject, processID);

                    // The first pass only counts participants across all roles, so the list can be
                    // created with exactly that many rows.
                    int count = 0;
                    String[] roles = partObj.getAllRoles();
                    int i = 0;
                    while (i <roles.length) {
                    	String[] users = partObj.getParticipantsForRole(roles[i++]);
                    	count += users.length;
                       }
                    // With two users in role A and one in role B, count is 3 and rows 0 to 2 are
                    // filled below.
                    TripleStringList rval = new TripleStringList(count,"rolename", "userid", "displayname");
                    i = 0;
                    // From here count is the next row index. Both passes must see the same
                    // participants per role, or the row indexes will not match the list size.
                    count = 0;
                    while(i < roles.length) 
                            {
                                       String roleName = roles[i++];
                                       String[] users = partObj.getParticipantsForRole(roleName);
                                       int j = 0;
                                       while(j < users.length) 
                                        {
                                            String userid = users[j++];
                                            // The display name is looked up per row, so a user who
                                            // holds several roles appears once for each role.
                                            String displayName = userManager.getDisplayableUserName(userid);
                                            rval.setRow(count++, roleName, userid, displayName);
                                        }
                             }

                            // No failure is reported when there are no participants; the list is
                            // written with zero rows.
                            addListToOutput(ics,rval,wglist,"0");
                } //end try
		catch(Exception e)
                    {
                        // Any exception, including a missing required input, is returned as a
                        // failure status and logged with the ics errno.
                        EXCPMESG = EXCPMESG + SEEDNAME + e.getMessage();
                        raeCode.setError(ics.GetErrno());
                        raeCode.setReason(EXCPMESG);
                        raeCode.setResult("failure");
                        raeCode.setCommand(SEEDNAME);
                        ics.LogMsg(EXCPMESG + ERRNO + ics.GetErrno());
                        e.printStackTrace();
                        return raeCode.getString();
		    }//end catch

		return sDone;
        }//end worker()
}//end class

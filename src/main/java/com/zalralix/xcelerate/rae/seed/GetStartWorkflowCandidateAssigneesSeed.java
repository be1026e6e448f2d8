/*
 * Lists the people who can be assigned when a workflow process is started on a site, optionally
 * for one asset. Each role and user pair becomes a row of role name, user id and display name,
 * published under LIST or mylist. If the workflow engine returns no participants, the worker
 * reports success with the status "not ask step" and publishes no list. Any exception gives a
 * failure status.
 */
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

public class GetStartWorkflowCandidateAssigneesSeed extends RAEBaseSeed
{
	private static final String sDone          = "<!--GetStartWorkflowCandidateAssigneesSeed worker done-->";
	private static final String SEEDNAME = " GetStartWorkflowCandidateAssigneesSeed ";
	
	public String Execute( FTValList vIn,FTValList vOut )
	{
			return super.Execute( vIn, vOut);
	}
	
	protected String worker( ICS ics, FTValList vIn, String[] listnames, ftStatusCode code)
	{
	    try
	    {
	        String wglist      = getOptionalString(vIn, "LIST");
	        if( wglist == null) wglist = "mylist";
	 
	        String site        = getRequiredString(vIn,"SITEID");
	        
	        String assetType        = getOptionalString(vIn,"ASSETTYPE");
	        String assetID        = getOptionalString(vIn,"ASSETID");
	        String processID        = getRequiredString(vIn,"PROCESSID");
	        IWorkflowableObject iObject = null;
	        // An asset is built only when both its type and id are given; otherwise a null object
	        // is passed to the engine. A non-numeric ASSETID throws in the Long constructor and
	        // ends up in the catch.
	        if((assetType != null) && (assetID != null))
	        	iObject = WorkflowAssetFactory.make(ics, assetType, new Long(assetID));
	        
	        IParticipants partObj;
	        IUserManager userManager = UserManagerFactory.make(ics);
	        /* Scope sight of workflow items */			
	        IWorkflowEngine we = WorkflowEngineFactory.make(ics);
	        partObj = we.getStartWorkflowCandidateAssignees(site,iObject,processID);
	        // A null result means the process has no ask step. That case counts as success, not
	        // failure.
	        if( partObj == null )
			{
				//if partObj is null, there is no ask step
			    raeCode.setError(0);
			    raeCode.setResult("success");
			    raeCode.setCommand( SEEDNAME);
			    raeCode.addParam("status", "not ask step");			    			    
			    return raeCode.getString()+ sDone;
			}
	        
	        // count rows
	        int count = 0;
	        String[] roles = partObj.getAllRoles();
	        int i = 0;
	        while(i < roles.length)
	        {
	        	String[] users = partObj.getParticipantsForRole(roles[i++]);
	        	count += users.length;
	        }
	        TripleStringList    rval = new TripleStringList(count, "rolename", "userid", "displayname");
			i = 0;
			count = 0;
			// The second pass repeats the same role and user order. count restarts at 0 and serves
			// as the running row index, so the example fills rows 0 and 1 for A and row 2 for B.
			while(i < roles.length)
			{
				String roleName = roles[i++];
				String[] users = partObj.getParticipantsForRole(roleName);
				int j = 0;
				while(j < users.length)
				{
					String userid = users[j++];
					
					// Each user id is looked up once per role it appears in, so a user in two
					// roles gives two rows.
					String displayName = userManager.getDisplayableUserName(userid);
					rval.setRow(count++, roleName, userid, displayName);		
				}		
			}  
	        addListToOutput( ics, rval, wglist, "0");
	    }
	    catch(Exception e)
	    {
	        EXCPMESG += SEEDNAME + e.getMessage();
	        raeCode.setError( ics.GetErrno());
	        raeCode.setReason( EXCPMESG);
	        raeCode.setResult("failure");
	        raeCode.setCommand( SEEDNAME);
	        ics.LogMsg(  EXCPMESG + ERRNO + ics.GetErrno());
	        e.printStackTrace();
	        return raeCode.getString();
	    }
		return sDone;
	}
}

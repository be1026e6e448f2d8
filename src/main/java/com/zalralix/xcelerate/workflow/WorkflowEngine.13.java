package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;
import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowableObjectFactory;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import java.util.Hashtable;

public class WorkflowEngine extends BaseTable implements IWorkflowEngine
{
	private WorkflowStateManager stateManager;
	private WorkflowAssignmentsActionManager actionTable;

	protected String makeFolderName (String id)
	{
		int hash = id.hashCode();

		// The low 10 bits and the next 10 bits of the hash each give 0..1023, so hash 1025 gives
		// "1/1". The mask also keeps negative hashes in range.
		return Integer.toString(hash & 0x3FF) + "/" + Integer.toString((hash >> 10) & 0x3FF);
	} // makeFolderName

	/**
	 * Creates and saves an assignment with no grouped or queued step.
	 */
	private void createNewAssignment (String ownerid, String state, String groupid, String assigner, String assignee, 
									  String role, String assigndate, String comment, long deadline) throws AssetException
	{
		createNewAssignment (ownerid, state, null, groupid, assigner, assignee, role, assigndate, comment, deadline);
	}
	private void createNewAssignment (String ownerid, String state, String groupStep, String groupid, String assigner, String assignee, 
									  String role, String assigndate, String comment, long deadline) throws AssetException
	{
		WorkflowAssignment wa = new WorkflowAssignment ();

		wa.setOwner (ownerid);
		wa.setStateID (state);
		// The same step ID serves as both the queued and the grouped step.
		wa.setQueuedWorkflowStepID (groupStep);
		wa.setGroupedWorkflowStepID (groupStep);
		wa.setGroupID (groupid);
		wa.setAssignerUserID (assigner);
		wa.setAssignedUserID (assignee);
		wa.setAssignedUserRole (role);
		wa.setAssignDate (assigndate);
		wa.setAssignmentComment (comment);
		wa.setDeadline (deadline);

		saveAssignment (wa);
	} // createNewAssignment

	/**
	 * Inserts the assignment when it has no ID, otherwise updates its row. Timed actions are
	 * rebuilt only when the workflow state changes.
	 */
	private void saveAssignment (WorkflowAssignment a) throws AssetException
	{
		String status, assigner, assignee, disposition, groupID;
		String assignComment, clearComment, assigndate, clearDate, clearby;
		String role, deadline, groupdeadline, groupComment;
		int rc;
		String 	ownerID;
        String 	stateID;
		String  groupedStep, queuedStep;
		String assignmentID = a.getID ();

		FTValList vlist = new FTValList ();

		vlist.setValString ("tablename", getTableName ());
		
		ownerID = a.getOwner();
		vlist.setValString ("cs_ownerid", ownerID);

        stateID = a.getStateID();
		vlist.setValString ("cs_workflowstatus", stateID);

		groupID = a.getGroupID ();
		if (groupID != null) vlist.setValString ("cs_groupid", groupID);

		assigner = a.getAssignerUserID ();
		if (assigner != null) vlist.setValString ("cs_assignedby", assigner);

		assignee = a.getAssignedUserID ();
		if (assignee != null) vlist.setValString ("cs_assignedto", assignee);

		role = a.getAssignedUserRole ();
		if (role != null) vlist.setValString ("cs_assignedrole", role);

		groupedStep = a.getGroupedWorkflowStepID ();
		if (groupedStep != null) vlist.setValString ("cs_groupstep", groupedStep);

		queuedStep = a.getQueuedWorkflowStepID ();
		if (queuedStep != null) vlist.setValString ("cs_targetstep", queuedStep);

		assigndate = a.getAssignDate ();
		if (assigndate != null) vlist.setValString ("cs_assigndate", assigndate);

		clearDate = a.getDispositionDate ();
		if (clearDate != null) vlist.setValString ("cs_cleardate", clearDate);

		clearby = a.getDispositionUserID ();
		if (clearby != null) vlist.setValString ("cs_clearedby", clearby);

		status = statusToString (a.getStatus ());
		vlist.setValString ("cs_isactive", status);

		// Disposition 3 is also what stringToDisposition returns for any unknown code, and
		// dispositionToString has no string for it.
		rc = a.getDisposition ();

		// 3 means no disposition yet
		if (rc != 3)
		{
			disposition = dispositionToString (rc);
			vlist.setValString ("cs_disposition", disposition);
		} 

		assignComment = a.getAssignmentComment ();
		if (assignComment != null && assignComment.length () > 0)
		{
			// Each comment gets a fresh generated ID as its file name, so no two stored comments
			// share a file.
			String fileName = getICS().genID (true);
			String folderName = makeFolderName (fileName);

			vlist.setValString ("urlassigncomment_folder", folderName);
			vlist.setValString ("urlassigncomment_file", fileName);

			byte [] b = assignComment.getBytes ();
			vlist.setValBLOB ("urlassigncomment", b, b.length);
		}

		clearComment = a.getDispositionComment ();
		if (clearComment != null && clearComment.length () > 0)
		{
			String fileName = getICS().genID (true);
			String folderName = makeFolderName (fileName);

			vlist.setValString ("urlclearcomment_folder", folderName);
			vlist.setValString ("urlclearcomment_file", fileName);

			byte [] b = clearComment.getBytes ();
			vlist.setValBLOB ("urlclearcomment", b, b.length);
		}

		// The deadline is always written, even when no deadline was set.
		deadline = Long.toString (a.getDeadline ());
		vlist.setValString ("cs_deadline", deadline);

		Long longGroupdeadline = a.getGroupedDeadline ();
		if (longGroupdeadline != null)
		{
			groupdeadline = longGroupdeadline.toString ();
			vlist.setValString ("cs_groupdeadline", groupdeadline);
		}

		groupComment = a.getGroupedComment ();
		if (groupComment != null && groupComment.length () > 0)
		{
			String fileName = getICS().genID (true);
			String folderName = makeFolderName (fileName);

			vlist.setValString ("urlgroupcomment_folder", folderName);
			vlist.setValString ("urlgroupcomment_file", fileName);

			byte [] b = groupComment.getBytes ();
			vlist.setValBLOB ("urlgroupcomment", b, b.length);
		}
		if (assignmentID == null)
		{
			// The new row's ID is read back from the "newid" variable and stored on the object, so
			// a second save updates this row instead of adding another.
			vlist.setValString ("ftcmd", "addrow");
			callCatalogManager (vlist);
			assignmentID = getICS().GetVar ("newid");
			a.setID (assignmentID);
		}
		else
		{
			vlist.setValString ("id", assignmentID);
        	vlist.setValString ("ftcmd", "updaterow2");
        	vlist.setValString ("Delete uploaded file(s)", "yes");
				// all fields that might be null need to be entered here
			vlist.setValString ("updaterowNullColumns", "cs_assignedby,cs_assignedto," +
                                "cs_assignedrole,cs_groupstep,cs_targetstep,cs_assigndate,cs_cleardate,cs_clearedby," +
								"cs_disposition,urlassigncomment,urlclearcomment,cs_groupid,cs_groupdeadline,urlgroupcomment");
        	// The old row is read before the update, so the comparison below sees the stored state
        	// and not the one just written.
        	WorkflowAssignment oldA = getAssignment (assignmentID);
			callCatalogManager (vlist);
			// In the same state, the existing timed actions stay as they are and no new ones are
			// added.
			if (oldA.getStateID ().equals (a.getStateID ()))
				return ;
            actionTable.deleteAssignment (assignmentID);
		}
		
		// Status 0 is "y" in statusToString.
		int status2 = a.getStatus ();

		// only active assignments get timed actions
		if (status2 != 0) return;

		// now add actions
		IWorkflowState state = (IWorkflowState) stateManager.getStateID (a.getStateID ());
		IWorkflowTimedActionList alist = state.getActions ();
        
		actionTable.addActions (a.getID (), alist);
	} // saveAssignment

	/**
	 * Cancels every row in the list with a single batched update. Each row's fields carry the row
	 * index as a suffix, starting at 0.
	 */
	private void doTheCancel (IList list, String ddate, String uid, String comment) throws AssetException
	{
		String id;
		FTValList vlist = new FTValList ();
		byte [] b;
		int i;

		vlist.setValString ("ftcmd", "updaterows2");
		vlist.setValString ("tablename", getTableName ());
		vlist.setValString ("Delete uploaded file(s)", "yes");
		vlist.setValString ("updaterowNullColumns", "cs_clearedby,cs_disposition,cs_cleardate," +
							"urlclearcomment,cs_groupstep,cs_targetstep,cs_groupdeadline,urlgroupcomment");

		try
		{
			// List rows are 1-based. The loop ends at the first row that cannot be reached, so an
			// empty list leaves i at 0.
			for (i = 0; list.moveToRow (3, i+1); i++)
			{
				id = list.getValue ("id");
				vlist.setValString ("id" + i, id);

				vlist.setValString ("cs_clearedby" + i, uid);

				if (comment != null && comment.length () > 0)
				{
					String genid = getICS().genID (true);
					String folderName = makeFolderName (genid);
	
					vlist.setValString ("urlclearcomment" + i + "_folder", folderName);
					vlist.setValString ("urlclearcomment" + i + "_file", genid);
	
					b = comment.getBytes ();
					vlist.setValBLOB ("urlclearcomment" + i, b, b.length);
				}
    
				// Status 2 is stored as "n" and disposition 1 as "c".
				vlist.setValString ("cs_isactive" + i, statusToString (2));
				vlist.setValString ("cs_disposition" + i, dispositionToString (1));
				vlist.setValString ("cs_cleardate" + i, ddate);

            	// Timed actions are removed as each row is read, before the batched update is
            	// sent.
            	actionTable.deleteAssignment (id);
			}
		}
		catch (NoSuchFieldException e) 
		{ 
			// A missing "id" column sets error number -12001 and is rethrown as an AssetException.
			getICS().SetErrno (-12001);
			throw new AssetException (e.getMessage()); 
		}

		// With no rows, no update is sent.
		if (i > 0)
			callCatalogManager (vlist);
	} // doTheCancel

	/**
	 * Returns -1 for any code other than y, n, q or a. A null status throws NullPointerException.
	 */
	private static int stringToStatus (String status)
	{
		if (status.equals ("y")) return 0;
		if (status.equals ("n")) return 2;
		if (status.equals ("q")) return 1;
		if (status.equals ("a")) return 3;

		return -1;		// Error condition
	}

	private static String statusToString (int statusint)
	{
		String status;

		switch (statusint)
		{
			case 0:
				status = "y";
				break;
			case 2:
				status = "n";
				break;
			case 1:
				status = "q";
				break;
			case 3:
				status = "a";
				break;
			default:
				status = null;
				break;
		}

		return status;
	}

	/**
	 * Any code other than f, c or d, including an empty string, maps to 3.
	 */
	private static int stringToDisposition (String dispositionString)
	{
		if (dispositionString.equals ("f")) return 0;
		if (dispositionString.equals ("c")) return 1;
		if (dispositionString.equals ("d")) return 2;

		return 3;
	}

	private static String dispositionToString (int dispositionInt)
	{
		String disposition;

		switch (dispositionInt)
		{
			case 0:
				disposition = "f";
				break;
			case 1:
				disposition = "c";
				break;
			case 2:
				disposition = "d";
				break;
			default:
				disposition = null;
				break;
		}

		return disposition;
	}

    public class Hashkey
    {
        String groupID;
        String actionID;
        
        public Hashkey (String groupID, String actionID)
        {
            this.groupID = groupID;
            this.actionID = actionID;
        }
        
        public int hashCode() 
        {
            // Both IDs must be non-null, because hashCode and equals call methods on them.
            return groupID.hashCode()+actionID.hashCode();
        }
        
        public boolean equals (Object obj)
        {
            if ( !(obj instanceof Hashkey) ) return false;
            
            Hashkey hobj = (Hashkey)obj;
            
            return (groupID.equals(hobj.groupID) && actionID.equals(hobj.actionID));
        }
        
        public String getGroupID()
        {
        	return groupID;
        }
	
	public String getActionID()
	{
		return actionID;
	}
    }

	// caches privileges and parents per object
	private class ObjectData
	{
		private Hashtable privs = new Hashtable ();
		private Hashtable parents = new Hashtable ();
		private UnassignedObjectsManager mgr;

		public ObjectData (UnassignedObjectsManager mgr)
		{
			this.mgr = mgr;
		}

		/**
		 * Results are cached by asset name. A missing privilege set is replaced with an empty
		 * WorkflowPrivs, so every object gets a cached, non-null entry.
		 */
		public IWorkflowPrivs getPrivs (IWorkflowableObject obj) throws AssetException
		{
			String assetname = WorkflowableObjectFactory.getName (obj);

			IWorkflowPrivs rval = (IWorkflowPrivs) privs.get (assetname);
			if (rval != null) return rval;
			rval = mgr.getObjectPrivs (obj);
			if (rval == null)
				rval = new WorkflowPrivs ();
			privs.put (assetname, rval);
			return rval;
		}

		public IWorkflowableObject[] getParents (IWorkflowableObject obj) throws AssetException
		{
			String assetname = WorkflowableObjectFactory.getName (obj);

			IWorkflowableObject rval[] = (IWorkflowableObject[]) parents.get (assetname);
			if (rval != null) return rval;
			rval = obj.getAuthParents ();
			parents.put (assetname, rval);
			return rval;
		}
	}

	// collects the outcome of a privilege check
	private class ResultData
	{
		private IResultReason result;
		private boolean anyPolicy;
		private ICS ics;
		private String roleName;
		private String functionName;
		private String context;

		public ResultData (ICS ics, String role, String func)
		{
			this.result = null;
			this.anyPolicy = false;
			this.context = null;
			this.ics = ics;

			this.roleName = role;
			this.functionName = func;
		}

		public void setResult (IResultReason r)
		{
			result = r;
		}

		/**
		 * Checking continues until some result has been set.
		 */
		public boolean keepGoing ()
		{
			return (result == null);
		}

		/**
		 * Only the first context is kept. Later calls do not overwrite it.
		 */
		public void setPolicyFound (String context)
		{
			if (anyPolicy == false)
			{
				this.context = context;
				anyPolicy = true;
			}
		}
		
		/**
		 * With no explicit result, finding any policy means denial and finding none means
		 * permission. The result built here is kept, so later calls return the same object.
		 */
		public IResultReason getFinalResult ()
		{
			if (result == null)
			{
				String functionName2;
				FTValList reasonArgs = new FTValList ();
	
				// translate functionName for reason, not logic
				reasonArgs.setValString ("functionname", functionName);
				// functionName must not be null, because toLowerCase is called on it.
				functionName2 = XcelErrorCode.translate (ics, reasonArgs, "dvin/UI/Security/CCFunction/" + functionName.toLowerCase ());
	
				FTValList args = new FTValList ();
				args.setValString ("rolename", roleName);
				args.setValString ("functionname", functionName2);

				if (anyPolicy)
				{
					args.setValString ("context", context);
					result = new ResultReason (false, XcelErrorCode.translate (ics, args, "WorkflowPolicyFound"));
				}
				else
				{
					result = new ResultReason (true, XcelErrorCode.translate (ics, args, "WorkflowNoPolicyFound"));
				}
			} 
			
			return result;
		}
	}

}

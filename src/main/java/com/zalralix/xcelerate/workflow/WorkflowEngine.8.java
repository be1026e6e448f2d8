package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IRoleManager;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowCondition;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.RoleManagerFactory;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import java.util.Date;

/**
 * Workflow operations over the assignment table. Reads and changes are guarded by the named locks
 * "WorkflowEngine" and "Assignment", taken through the lock manager.
 */
public class WorkflowEngine extends BaseTable implements IWorkflowEngine
{
	private WorkflowProcessManager processManager;
	private WorkflowConditionManager conditionManager;
	private WorkflowObjectManager objectManager;
	private IUserManager userManager;
	private ILockManager lockManager;
        private boolean crossSiteAssign;

	/**
	* Returns a list of all legal next workflow steps for an object.
	*
	* @param pubid The site to check the user's roles in
	* @param object The object to get workflow steps for
	* @param role An optional role the step must allow, or null
	* @return An array of all legal next workflow steps, or null if the
	* object has no state or process.
	*/
	@Override
	public IWorkflowStep[] getLegalNextWorkflowSteps(String pubid, IWorkflowableObject object, String role) throws AssetException
	{
	IWorkflowStep[] steps;
	IWorkflowStep[] rval;

		// The read lock is always released in the finally block, including on the early null
		// returns and the thrown not-logged-in error.
		lockManager.enterReadLock("WorkflowEngine");
		try
		{
		String thisState = getObjectStateID(object);

			if (thisState==null)
				return null;

		String processID = objectManager.getObjectProcess(object);

			if (processID==null)
				return null;

			steps = processManager.getProcessStateSteps(processID, thisState);

			// ok, this is a `try-on' model, at best, on account of we only know
			// if the *role* is authorized to use the step, and only the condition
			// will know if the *user* is authorized (in the larger sense).

		String currentUserID = userManager.getLoginUserID();

			if (currentUserID==null)
			{
				getICS().SetErrno(-12028);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowNotLoggedIn"));
			}

		// pubid must not be null, because toString is called on it.
		IRoleList userRoles = userManager.getUserRoles(currentUserID, pubid.toString());
		int i = 0, count = 0;

			// This first pass only counts, to size rval. The second pass must apply exactly the
			// same filter: a step it accepts beyond the count overruns rval, and one it drops
			// leaves a trailing null.
			for (; i<steps.length; i++)
			{
			IRoleList list = steps[i].getAuthorizationRoles();

				// A step open to all roles is always included, and the role argument is not
				// checked for it. Otherwise the user must hold at least one listed role, and a
				// non-null role must also be listed on the step. The break counts each step once
				// even if several roles match.
				if (list.isAll()==false)
				{
				String[] theseRoles = list.getRoles();

					for (int j = 0; j<theseRoles.length; j++)
					{
						if (userRoles.hasRole(theseRoles[j])==true)
						{
							if ((role==null) ||
							    (list.hasRole(role)==true))
							{
								count++;
								break;
							}
						}
					}
				}
				else
				{
					count++;
				}
			}

			// When no step qualifies this is a zero-length array; null is returned only for a
			// missing state or process.
			rval = new IWorkflowStep[count];

			i = 0;
			count = 0;

			for (; i<steps.length; i++)
			{
			IRoleList list = steps[i].getAuthorizationRoles();

				if (list.isAll()==false)
				{
				String[] theseRoles = list.getRoles();

					for (int j = 0; j<theseRoles.length; j++)
					{
						if (userRoles.hasRole(theseRoles[j])==true)
						{
							if ((role==null) ||
							    (list.hasRole(role)==true))
							{
								rval[count++] = steps[i];
								break;
							}
						}
					}
				}
				else
				{
					rval[count++] = steps[i];
				}
			}
		}
		finally
		{
			lockManager.leaveReadLock("WorkflowEngine");
		}

		return rval;
	}

	/**
	* Returns a String representing the reason that
	* a workflow step can't be taken (if it can't).
	*
	* @param pubid The site to check the user's roles in
	* @param assignmentID The assignment the step would be taken from
	* @param nextStep The next workflow step to take
	* @return The reason why the step can't be taken or null if it can
	*/
	@Override
	public String getBlockingReason(String pubid, String assignmentID, IWorkflowStep nextStep) throws AssetException
	{
		lockManager.enterReadLock("Assignment");
		try
		{
		WorkflowAssignment wa = getAssignment(assignmentID);

			// Read-only version of the checks in completeAssignment: status must be 0, the process
			// must be active, and the step must start from the assignment's current state.
			if (wa.getStatus()!=0)
			{
				getICS().SetErrno(-12035);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
			}

			if (objectManager.getStatus(wa.getOwner())!=0)
			{
				getICS().SetErrno(-12076);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessNotActive"));
			}

			if (wa.getStateID().equals(nextStep.getStartState())==false)
			{
				getICS().SetErrno(-12036);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowStepNotAllowed"));
			}

		String currentUserID = userManager.getLoginUserID();

			if (currentUserID==null)
			{
				getICS().SetErrno(-12028);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowNotLoggedIn"));
			}

		IRoleList userRoles = userManager.getUserRoles(currentUserID, pubid.toString());
		IRoleList stepRoles = nextStep.getAuthorizationRoles();

			if (stepRoles.isAll()==false)
			{
			String[] theseRoles = stepRoles.getRoles();
			int i = 0;

				for (; i<theseRoles.length; i++)
				{
					if (userRoles.hasRole(theseRoles[i])==true)
					{
						break;
					}
				}
				// The loop reaches the end only when the user holds none of the step's roles.
				if (i==theseRoles.length)
				{
					getICS().SetErrno(-12030);
					throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowStepNotPermitted"));
				}
			}

		String owner = wa.getOwner();
		IWorkflowActionList list = nextStep.getConditions();
		String[] conditionIDs = list.getAllActions();

			// Conditions run in list order and the first non-null reason is returned. IDs with no
			// matching condition are skipped, and an empty list means the step is allowed.
			for (int i = 0; i<conditionIDs.length; i++)
			{
			IWorkflowCondition cond = conditionManager.getConditionID(conditionIDs[i]);

				if (cond!=null)
				{
				String reason = cond.checkCondition(getICS(), this, objectManager.getObject(owner), nextStep, currentUserID);

					if (reason!=null)
					{
						return reason;
					}
				}
			}

			return null;
		}
		finally
		{
			lockManager.leaveReadLock("Assignment");
		}
	}

	/**
	* Get the list of possible assignees for the object at
	* this point in its workflow.
	*
	* You should filter out items on this list which are
	* superseded by other information.
	*
	* @param pubid The site to look up users in
	* @param assignmentID The assignment to get the users for, or null
	* @param nextStepID The step that would be taken
	* @return The list of possible assignees (null if not available)
	*/
	@Override
	public IParticipants getCompleteAssignmentCandidateAssignees(String pubid, String assignmentID, String nextStepID) throws AssetException
	{
		lockManager.enterReadLock("Assignment");

		try
		{
			if (assignmentID!=null)
			{
			WorkflowAssignment wa = getAssignment(assignmentID);

				// With no assignment the candidates are computed without an object, which keeps
				// the lookup to the given site.
				return getCandidatesForStep(pubid, wa.getAssignedObject(), nextStepID);
			}
			else
			{
				return getCandidatesForStep(pubid, null, nextStepID);
			}
		}
		finally
		{
			lockManager.leaveReadLock("Assignment");
		}
	}

	protected IParticipants getCandidatesForStep(String pubid, IWorkflowableObject object, String nextStepID) throws AssetException
	{
	IWorkflowStep step = processManager.loadStep(nextStepID);

		// only completion steps have candidate assignees
		if (step.getStepType()!=3)
		{
			return null;
		}

		return buildCandidateParticipants(pubid, object, step.getNotifyRoles());
	}

	protected IParticipants buildCandidateParticipants(String pubid, IWorkflowableObject object, IRoleList rolelist) throws AssetException
	{
	String[] roles;

		// An all-roles list is expanded to the name of every role the role manager knows.
		if (rolelist.isAll()==true)
		{
		IRoleManager roleManager = RoleManagerFactory.make(getICS());
		IRole[] rolesArray = roleManager.getAllRoles();

			roles = new String[rolesArray.length];

			for (int j = 0; j<rolesArray.length; j++)
			{
				roles[j] = rolesArray[j].getName();
			}
		}
		else
		{
			roles = rolelist.getRoles();
		}

	IParticipants p = new Participants();

                // Across sites only when an object is given and cross-site assignment is on. The
                // same user can be added once per site and role they appear in.
                if ((object!=null) && crossSiteAssign)
		{
		Long[] pubids;

		    pubids = object.getVisibility();
		    // With a null visibility the object is treated as visible in every site.
		    if(pubids==null)
		    {
			// no site visibility given: use every site

		    IList x = Publication.List(getICS(), new FTValList(), null);

			pubids = new Long[x.numRows()];

			try
			{

		    	    // The index j reads row j+1, so pubids is filled in row order and sized from
		    	    // numRows.
		    	    for (int j = 0; x.moveToRow(3, j+1)==true; j++)
		    	    {
				String v = x.getValue("id");

				pubids[j] = new Long(v);
		    	    }
			}

			catch (NoSuchFieldException e)
			{
				getICS().SetErrno(-12001);
				throw new AssetException(e.getMessage());
			}
		    }

		    for (int k = 0; k<pubids.length; k++)
		    {
			for (int j = 0; j<roles.length; j++)
			{
		        IUser[] users = userManager.getUsers(roles[j], pubids[k].toString());

				// Add to participant list

				int l = 0;

				while (l<users.length)
				{
				String userid = (users[l++]).getID();

					p.addParticipant(roles[j], userid);
				}
		        }
                    }
		}
		else
		{
			for (int i = 0; i<roles.length; i++)
			{
		        IUser[] users = userManager.getUsers(roles[i], pubid);

				// Add to participant list

				int j = 0;

				while (j<users.length)
				{
				String userid = (users[j++]).getID();

					p.addParticipant(roles[i], userid);
				}
		        }
		}

		return p;
	}

        /**
	* Attempts to select an assignment to assign to the current user.
	* In the event that it can be assigned, the comment and deadline
	* are added to the assignment and it is then assigned.
	*
	* @param object The object to assign to the current user
	* @param assignmentComment the comment to go with the next assignment
	* @param optionalDeadlineTimestamp 0 for no deadline, else the deadline timestamp
	*/
	@Override
	public void assignToSelf(IWorkflowableObject object, String assignmentComment, long optionalDeadlineTimestamp) throws AssetException
	{
		// A write lock is held throughout, so the check that the assignment is unassigned and the
		// save happen without another assignment change in between.
		lockManager.enterWriteLock("Assignment");
		try
		{
			// Who is it?

		String currentUserID = userManager.getLoginUserID();

			if (currentUserID==null)
			{
				getICS().SetErrno(-12028);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowNotLoggedIn"));
			}

			// Ok, who is the object?

		String recordID = objectManager.getRecordID(object);

			if (recordID==null)
			{
				getICS().SetErrno(-12049);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowObjectNotInProcess"));
			}

			// ...is the object in a workflow process?

		IList x = querySQL("SELECT DISTINCT "+getTableName()+".*,"+
			 objectManager.getTableName()+"."+WorkflowObjectManager.getObjectColumn()+","+
			 objectManager.getTableName()+"."+WorkflowObjectManager.getProcessColumn()+","+
			 objectManager.getTableName()+"."+WorkflowObjectManager.getDeadlineColumn()+" AS cs_processdeadline,"+
			 objectManager.getTableName()+"."+WorkflowObjectManager.getStatusColumn()+
			" FROM "+getTableName()+","+
				objectManager.getTableName()+" WHERE "+
					getTableName()+"."+"cs_ownerid"+"="+recordID+" AND "+
					getTableName()+"."+"cs_ownerid"+"="+objectManager.getTableName()+"."+WorkflowObjectManager.getIDColumn()+" AND(" +
					getTableName()+"."+"cs_isactive"+"="+quoteSQLString(statusToString(0))+" OR "+
					getTableName()+"."+"cs_isactive"+"="+quoteSQLString(statusToString(1))+" OR "+
					getTableName()+"."+"cs_isactive"+"="+quoteSQLString(statusToString(3))+")",
					objectManager.getTableName());

			if (x.hasData()==false)
			{
				getICS().SetErrno(-12049);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowObjectNotInProcess"));
			}

			// Exactly one row with status 0, 1 or 3 is required: none means the object is not in a
			// process, and more than one is reported as an inactive assignment.
			if (x.numRows()>1)
			{
				getICS().SetErrno(-12035);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
			}

		WorkflowAssignment wa;

			// the query also carries the process details from the object table
			// (e.g. cs_processdeadline), so the assignment is built from this row
			x.moveToRow(3, 1);

			wa = buildAssignment(x);

			// An assignment that already has a user is refused, so self-assignment never takes
			// over someone else's work.
			if (wa.getAssignedUserID()!=null)
			{
				getICS().SetErrno(-12035);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
			}

			// Cached workflow state for the object is invalidated before the assignment row
			// changes.
			Render.InvalidateWorkflowState(getICS(), object);

		String createDate = Util.formatJdbcDate(new java.util.Date());

			wa.setAssignedUserID(currentUserID);
			wa.setAssignerUserID(currentUserID);
			wa.setAssignDate(createDate);
			wa.setAssignmentComment(assignmentComment);
			// A deadline of 0 leaves whatever deadline the row already carries.
			if (optionalDeadlineTimestamp!=0)
				wa.setDeadline(optionalDeadlineTimestamp);
			saveAssignment(wa);
		}
		finally
		{
			lockManager.leaveWriteLock("Assignment");
		}
	}

	/**
	* Complete an assignment - this tells the workflow system
	* that an object has changed state, such that the current
	* assignment has been completed and a new one should be
	* created based on the fact that this assignment is finished.
	*
	* @param pubid The site to check the user's roles in
	* @param assignmentID The assignment to complete (normally gotten by your workflow UI)
	* @param actionTakenComment The comment about the action you took
	* @param assignmentComment The comment for the user to get for their new assignment
	* @param nextStepId the id of the step to process next
	* @param optionalDeadlineTimestamp 0 for no deadline, else a timestamp in milliseconds (e.g. from java.lang.System.currentTimeMillis()) of when the deadline for this assignment is set to.
	* @return null if there are no problems, else the reason why the step can't be taken
	*/
	@Override
	public String completeAssignment(String pubid, String assignmentID, String actionTakenComment, String assignmentComment, String nextStepId, long optionalDeadlineTimestamp) throws AssetException
	{
		return completeAssignment(pubid, assignmentID, actionTakenComment, assignmentComment, nextStepId, optionalDeadlineTimestamp, null);
	}

	/**
	* Complete an assignment.  This version of completeAssignment allows you
	* to specify which assignments should be included in the response.
	*
	* @param pubid The site to check the user's roles in
	* @param assignmentID The assignment to complete (normally gotten by your workflow UI)
	* @param actionTakenComment The comment about the action you took
	* @param assignmentComment The comment for the user to get for their new assignment
	* @param nextStepId the id of the step to process next
	* @param optionalDeadlineTimestamp 0 for no deadline, else a timestamp in milliseconds (e.g. from java.lang.System.currentTimeMillis()) of when the deadline for this assignment is set to.
	* @param askAssignments the requested assignees, or null
	* @return null if there are no problems, else the reason why the step can't be taken
	*/
	@Override
	public String completeAssignment(String pubid, String assignmentID, String actionTakenComment, String assignmentComment, String nextStepId, long optionalDeadlineTimestamp, IParticipants askAssignments) throws AssetException
	{
		lockManager.enterWriteLock("Assignment");
		try
		{
		WorkflowAssignment wa = getAssignment(assignmentID);

			// Only status 2 is refused here, while getBlockingReason accepts only status 0.
			// Statuses 1 and 3 are let through because rollbackSelection below returns them to 0
			// before the step is taken.
			if (wa.getStatus()==2)
			{
				getICS().SetErrno(-12035);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
			}

			if (objectManager.getStatus(wa.getOwner())!=0)
			{
				getICS().SetErrno(-12076);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessNotActive"));
			}

		IWorkflowStep nextStep = processManager.loadStep(nextStepId);

			if (wa.getStateID().equals(nextStep.getStartState())==false)
			{
				getICS().SetErrno(-12036);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowStepNotAllowed"));
			}

			// A caller-supplied deadline is accepted only when the step's deadline type is 1; 0
			// always passes.
			if ((nextStep.getDeadlineType()!=1) &&
			    (optionalDeadlineTimestamp!=0))
			{
				getICS().SetErrno(-12067);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowDeadlineNotAllowed"));
			}

		String currentUserID = userManager.getLoginUserID();

			if (currentUserID==null)
			{
				getICS().SetErrno(-12028);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowNotLoggedIn"));
			}

		IRoleList userRoles = userManager.getUserRoles(currentUserID, pubid.toString());
		IRoleList stepRoles = nextStep.getAuthorizationRoles();

			if (stepRoles.isAll()==false)
			{
			String[] theseRoles = stepRoles.getRoles();
			int i = 0;

				for (; i<theseRoles.length; i++)
				{
					if (userRoles.hasRole(theseRoles[i])==true)
					{
						break;
					}
				}
				if (i==theseRoles.length)
				{
					getICS().SetErrno(-12030);
					throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowStepNotPermitted"));
				}
			}

		String owner = wa.getOwner();
		IWorkflowActionList list = nextStep.getConditions();
		String[] conditionIDs = list.getAllActions();

			for (int i = 0; i<conditionIDs.length; i++)
			{
			IWorkflowCondition cond = conditionManager.getConditionID(conditionIDs[i]);

				if (cond!=null)
				{
				String reason = cond.checkCondition(getICS(), this, objectManager.getObject(owner), nextStep, currentUserID);

					if (reason!=null)
					{
						return reason;
					}
				}
			}

			// Runs only after every condition has passed, so a step blocked by a condition returns
			// its reason and leaves a selected or grouped assignment as it was. The reset is saved
			// before takeTheStep sees the assignment.
			rollbackSelection(wa);
		String timestamp = Util.formatJdbcDate(new java.util.Date());

			takeTheStep(pubid, nextStep, actionTakenComment, assignmentComment, optionalDeadlineTimestamp, wa, currentUserID, timestamp, askAssignments);
		}
		finally
		{
			lockManager.leaveWriteLock("Assignment");
		}

		return null;
	}

	/**
	 * Resets a selected or grouped assignment to its plain state before
	 * a step is taken, releasing any rows grouped with it.
	**/

	private void rollbackSelection(WorkflowAssignment wa) throws AssetException
	{
		// Only statuses 1 and 3 are touched; any other status leaves the assignment unchanged and
		// unsaved.
		if ((wa.getStatus()==1) ||
		    (wa.getStatus()==3))
		{
		String groupStep = wa.getGroupedWorkflowStepID();

			if (groupStep!=null)
			{
			String ownerID = wa.getOwner();
			// Finds the owner's other rows with status 1 and, in one catalog call, points their
			// cs_targetstep at the grouped step and nulls cs_groupstep. Fields are numbered per
			// row (id0, cs_targetstep0, id1, ...), and no call is made when nothing matched.
			IList x = querySQL("SELECT * FROM "+getTableName()+" WHERE "+"cs_ownerid"+"="+ownerID+" AND ("+
				"cs_isactive"+"="+quoteSQLString(statusToString(1))+")");

			FTValList list = new FTValList();

				list.setValString("ftcmd", "updaterows2");
				list.setValString("tablename", getTableName());
				list.setValString("updaterowNullColumns", "cs_groupstep");

				try{
					int i;

					for (i = 0; x.moveToRow(3, i+1)==true; i++)
					{
						list.setValString("id"+i, x.getValue("id"));
						list.setValString("cs_targetstep"+i, groupStep);
					}

					if (i>0)
					{
						callCatalogManager(list);
					}
				}
				catch (NoSuchFieldException e)
				{
					getICS().SetErrno(-12001);
					throw new AssetException(e.getMessage());
				}

				wa.setGroupedWorkflowStepID(null);
				wa.setQueuedWorkflowStepID(groupStep);
			}

			// The assignment returns to status 0 with disposition 3, and every selection and
			// grouping field is cleared before the save.
			wa.setStatus(0);

				wa.setDispositionUserID(null);
				wa.setDispositionComment(null);

			wa.setDisposition(3);
			wa.setDispositionDate(null);

				wa.setQueuedWorkflowStepID(null);
				wa.setGroupedComment(null);
				wa.setGroupedDeadline(null);

			saveAssignment(wa);
		}
	}

	/**
	 * Return true if a given workflow step is an in-place step whose start
	 * and end states are the same.
	 */

	private static boolean isInplaceSelfLoop(IWorkflowStep nextStep)
	{
		// Missing start or end states never count as a self-loop; only step type 1 with equal
		// start and end states does.
		if (nextStep.getStartState() == null || nextStep.getEndState() == null)
		{
			return false;
		}

		if (nextStep.getStepType() != 1)
		{
			return false;
		}

		return nextStep.getStartState().equals(nextStep.getEndState());
	}
}

package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IWorkflowActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowDeadlockAction;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;
import com.zalralix.xcelerate.interfaces.IWorkflowGroupAction;
import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;
import com.zalralix.xcelerate.interfaces.WorkflowableObjectFactory;
import com.zalralix.xcelerate.util.BaseTable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Workflow engine kept in the assignments table of BaseTable; assignment status is stored as text
 * through statusToString and read back with stringToStatus.
 */
public class WorkflowEngine extends BaseTable implements IWorkflowEngine {



	/************ Private methods in engine ************/

	private WorkflowAssignmentsActionManager actionTable;
	private WorkflowProcessManager processManager;
	private WorkflowStateManager stateManager;
	private WorkflowGroupManager groupManager;
	private WorkflowDeadlockActionManager deadlockActionManager;
	private WorkflowGroupActionManager groupActionManager;
	private WorkflowObjectManager objectManager;

	/**
	 * Reads this owner's rows with status 0, 1 or 3. Two different non-empty target steps count as
	 * a deadlock and fire the deadlock actions, which takes precedence. Any status 0 or 1 row with
	 * an empty target step means something is still outstanding, and nothing is forwarded.
	 */
	private void checkDeadlockResolution(String pubid, String owner) throws AssetException {
		// ask if there are any pending assignments for this object
		// if there are no pending assignments, then we are complete
		// if the pending assignments are queued for different steps, fire the deadlock actions
		// if there is a pending assignment, but the step is within group lock then we should forward
		// if the step is a normal and there is an endstate, move to finished state, fire on state
		// actions, and set pending assignment to complete; otherwise
		// spawn the next step and mark complete.

		String q = "SELECT * FROM " + getTableName() + " WHERE " + "cs_ownerid" + "=" + quoteSQLString(owner)
				+ " AND (" + "cs_isactive" + "=" + quoteSQLString(statusToString(0)) + " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(1)) + " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(3)) + ")";

		IList x = querySQL(q);

		try {

			if (x.hasData() == false)
				return;

			int state = 0;
			String stepid = null;
			String groupid = null;
			int i = 0;
			boolean nullstep = false;
			boolean deadlock = false;
			int deadlockcount = 0;

			// Rows are addressed from 1, so row i+1 is read; the loop ends when moveToRow returns
			// false.
			while (x.moveToRow(3, i + 1)) {
				state = WorkflowEngine.stringToStatus(x.getValue("cs_isactive"));
				// Status 3 rows are left out of the step comparison, but they still set groupid
				// and are updated by the forwarding pass below.
				if (state != 3) {
					// try to set this up, may have a deadlock

					String newid = x.getValue("cs_targetstep");

					if (newid == null || newid.length() == 0) {
						nullstep = true;
					} else {

						if (stepid != null && stepid.equals(newid) == false)
							deadlock = true;

						stepid = newid;
						deadlockcount++;
					}
				}
				// groupid ends up as the value on the last row read.
				groupid = x.getValue("cs_groupid");
				i++;
			}

			if (deadlock) {
				// come up with the action set

				// we only run when there is at least one pending step
				// so this should be >0
				IWorkflowStep[] deadlocksteps = new IWorkflowStep[deadlockcount];
				String[] deadlockusers = new String[deadlockcount];

				// Used as a set, so an action listed by several steps runs only once; the order of
				// execution is not defined.
				Hashtable actiontable = new Hashtable();

				i = 0;
				int j = 0;

				while (x.moveToRow(3, i + 1)) {
					state = WorkflowEngine.stringToStatus(x.getValue("cs_isactive"));
					if (state != 3) {
						// try to set this up, may have a deadlock
						String newid = x.getValue("cs_targetstep");

						if (newid != null && newid.length() > 0) {

							IWorkflowStep newstep = processManager.loadStep(newid);

							deadlocksteps[j] = newstep;

							deadlockusers[j] = x.getValue("cs_clearedby");
							j++;

							IWorkflowActionList alist = newstep.getDeadlockActions();

							String actions[] = alist.getAllActions();

							int k = 0;

						while (k < actions.length) {
								String newact = actions[k++];
								actiontable.put(newact, newact);
							}
						}
					}
					i++;
				}

				Enumeration e = actiontable.elements();

				while (e.hasMoreElements()) {
					String actid = (String) e.nextElement();

					IWorkflowDeadlockAction action = deadlockActionManager.getActionID(actid);

					// Every action gets the full list of users and steps, not just those of the
					// step that listed it.
					action.executeAction(getICS(), this, objectManager.getObject(owner), deadlockusers, deadlocksteps);
				}
			} else if (nullstep == false) {
				// there is not a deadlock at this point
				// move to the appropriate next step, or mark complete

				final IWorkflowStep step = processManager.loadStep(stepid);

				boolean doingGroup = false;

				// groupid is not null, and we are doing group lock
				if ((groupid != null && groupid.length() > 0) && step.getGroupLockFlag())
					doingGroup = true;

				// at this point in the table is a list of assignments which need to be forwarded
				// on to another step.

				FTValList updateargs = new FTValList();

				updateargs.setValString("tablename", getTableName());
				updateargs.setValString("ftcmd", "updaterows2");

				updateargs.setValString("Delete uploaded file(s)", "yes");

				// For a type 1 step outside group lock, the clear details are erased. Otherwise
				// only the target step is cleared and the clear data stays on the row for the next
				// stage.
				if (doingGroup == false && step.getStepType() == 1)
					updateargs.setValString("updaterowNullColumns", "cs_targetstep" + "," + "cs_cleardate" + "," + "urlclearcomment" + "," + "cs_disposition" + "," + "cs_clearedby" + "," + "urlgroupcomment" + "," + "cs_groupdeadline");
				else
					updateargs.setValString("updaterowNullColumns", "cs_targetstep");

				// deadline max
				// comment string buffer append with separator

				i = 0;

				StringBuffer comment = new StringBuffer();
				long deadline = 0;

				while (x.moveToRow(3, i + 1)) {
					final String baseid = x.getValue("id");

					// Update arguments are indexed by row: id0, id1, and so on. The other columns
					// for row i use the same suffix.
					updateargs.setValString("id" + i, baseid);

					if (doingGroup) {
						updateargs.setValString("cs_groupstep" + i, stepid);

						String com = x.getValue("urlgroupcomment");

						if (com != null && com.length() > 0) {
							// Each non-empty comment file is written again under a freshly
							// generated id and folder, because uploaded files are deleted on
							// update.
							final String nid = getICS().genID(true);

							final String folder = makeFolderName(nid);

							updateargs.setValString("urlgroupcomment" + i + "_folder", folder);
							updateargs.setValString("urlgroupcomment" + i + "_file", nid);

							byte[] data = x.getFileData("urlgroupcomment");

							updateargs.setValBLOB("urlgroupcomment" + i, data, data.length);
						}

						updateargs.setValString("cs_groupdeadline" + i, x.getValue("cs_groupdeadline"));
					} else if ((step.getStepType() == 1) && step.getEndState() != null) {

						final String newstate = step.getEndState();

						updateargs.setValString("cs_workflowstatus" + i, newstate);
						updateargs.setValString("cs_isactive" + i, statusToString(0));

						final IWorkflowState newstateobj = stateManager.getStateID(newstate);

						final IWorkflowTimedActionList alist = newstateobj.getActions();

						actionTable.addActions(baseid, alist);
					} else {
						// default action is to just forward on
						updateargs.setValString("cs_clearedby" + i, x.getValue("cs_clearedby"));
						updateargs.setValString("cs_disposition" + i, x.getValue("cs_disposition"));
						updateargs.setValString("cs_cleardate" + i, x.getValue("cs_cleardate"));

						String com = x.getValue("urlclearcomment");
						if (com != null && com.length() > 0) {
							final String nid = getICS().genID(true);
							final String folder = makeFolderName(nid);

							updateargs.setValString("urlclearcomment" + i + "_folder", folder);
							updateargs.setValString("urlclearcomment" + i + "_file", nid);

							byte[] data = x.getFileData("urlclearcomment");
							updateargs.setValBLOB("urlclearcomment" + i, data, data.length);
						}

						updateargs.setValString("cs_isactive" + i, statusToString(2));

						com = x.getValue("urlgroupcomment");
						if (com != null && com.length() > 0)
							com = x.getFileString("urlgroupcomment");

						// Keeps the latest non-zero group deadline; zero means no deadline. For
						// the values 0, 500 and 300 the result is 500.
						final long n = new Long(x.getValue("cs_groupdeadline")).longValue();

						if (n != 0) {
							if (deadline == 0)
								deadline = n;
							else if (deadline < n)
								deadline = n;
						}

						// Comments are joined with "; ", for example "a; b".
						if (com != null && com.length() > 0) {
							if (comment.length() != 0)
								comment.append("; ");

							comment.append(com);
						}
					}
					i++;
				}

				if (i > 0)
					callCatalogManager(updateargs);

				// Runs after the update so that the group query sees the cs_groupstep just written
				// for this owner.
				if (doingGroup)
					checkGroupDeadlockResolution(pubid, groupid);
				else {
					String comments = comment.toString();

					// An empty joined comment is passed on as null.
					if (comments.length() == 0)
						comments = null;

					if ((step.getStepType() == 1) && step.getEndState() != null)
						fireStepActions(step, groupid, owner, x, comments);
					else
						defineNewAssignments(pubid, owner, step, groupid, comments, deadline, null);
				}
			}
		} catch (NoSuchFieldException e) {

			// A missing column surfaces as errno -12001 and an AssetException.
			getICS().SetErrno(-12001);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Like checkDeadlockResolution, but across every row of the group with status 0 or 1. It
	 * compares cs_groupstep, and a deadlock fires the group's actions rather than the steps'
	 * actions.
	 */
	private void checkGroupDeadlockResolution(String pubid, String groupid) throws AssetException {
		// check to see if the pending assignments of this group
		// are queued for different steps.  If there is a
		// deadlock, then execute the group-level deadlock actions
		// if there are only pending steps of the same type, then post
		// the next step(s).  Work to balance out the deadline as is possible

		final String q = "SELECT * FROM " + getTableName() + " WHERE " + "cs_groupid" + "=" + quoteSQLString(groupid) + " AND (" + "cs_isactive" + "=" + quoteSQLString(statusToString(0)) + " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(1)) + ")";

		IList x = querySQL(q);

		try {
			if (x.hasData() == false)
				return;

			String stepid = null;
			int i = 0;
			boolean nullstep = false;
			boolean deadlock = false;
			int deadlockcount = 0;

			while (x.moveToRow(3, i + 1)) {
				final String newid = x.getValue("cs_groupstep");

				if (newid == null || newid.length() == 0)
					nullstep = true;
				else {
					if (stepid != null && stepid.equals(newid) == false)
						deadlock = true;

					stepid = newid;
					deadlockcount++;
				}
				i++;
			}

			if (deadlock) {

				// deadlock!
				// lookup the group, fire off all of the group deadlock actions

				final IWorkflowGroup group = groupManager.getGroupID(groupid);
				final IWorkflowActionList alist = group.getGroupActions();
				final String[] actions = alist.getAllActions();

				IWorkflowStep[] deadlocksteps = new IWorkflowStep[deadlockcount];
				String[] deadlockusers = new String[deadlockcount];
				String[] deadlockobjects = new String[deadlockcount];

				i = 0;
				// The counter is reused as the fill index; the filter must match the first pass so
				// the arrays are filled exactly.
				deadlockcount = 0;

				while (x.moveToRow(3, i + 1)) {
					String newid = x.getValue("cs_groupstep");

					if (newid != null && newid.length() > 0) {
						final IWorkflowStep newstep = processManager.loadStep(newid);

						deadlocksteps[deadlockcount] = newstep;
						deadlockusers[deadlockcount] = x.getValue("cs_clearedby");
						deadlockobjects[deadlockcount] = x.getValue("cs_ownerid");

						deadlockcount++;
					}
					i++;
				}

				//FIRE ACTIONS
				for (i = 0; i < actions.length; i++) {
					IWorkflowGroupAction action = groupActionManager.getActionID(actions[i]);

					action.executeAction(getICS(), this, objectManager.getObjects(deadlockobjects),
							deadlockusers, deadlocksteps, groupid);
				}
			} else if (nullstep == false) {
				// there is not a deadlock at this point
				// move all objects touched to the appropriate next step
				IWorkflowStep step = processManager.loadStep(stepid);

				FTValList updateargs = new FTValList();

				updateargs.setValString("tablename", getTableName());
				updateargs.setValString("ftcmd", "updaterows2");

				updateargs.setValString("Delete uploaded file(s)", "yes");

				// Reaching an end state also clears the clear details. A forward clears only the
				// group columns.
				if (step.getStepType() == 1 && step.getEndState() != null)
					updateargs.setValString("updaterowNullColumns", "cs_groupstep" + "," + "cs_groupdeadline" + "," + "urlgroupcomment" + "," + "cs_cleardate" + "," + "urlclearcomment" + "," + "cs_disposition" + "," + "cs_clearedby");
				else
					updateargs.setValString("updaterowNullColumns", "cs_groupstep" + "," + "cs_groupdeadline" + "," + "urlgroupcomment");

				//find unique objects
				int objectcount = 0;

				i = 0;

				Hashtable objecttable = new Hashtable();

				while (x.moveToRow(3, i + 1)) {
					String thisbase = x.getValue("cs_ownerid");

					// contains() checks values, but each key is stored with itself as its value,
					// so this acts as a key check.
					if (objecttable.contains(thisbase) == false) {
						objectcount++;
						objecttable.put(thisbase, thisbase);
					}

					i++;
				}

				i = 0;

				//process into comment / deadline
				String[] baseobjects = new String[objectcount];
				String[] comments = new String[objectcount];
				long[] deadlines = new long[objectcount];
				int[] extranumbers = new int[objectcount];
				IParticipants[] assignments = new IParticipants[objectcount];

				// The table is cleared because the first pass stored Strings; the cast below
				// expects Integer indexes.
				objecttable.clear();

				objectcount = 0;
				while (x.moveToRow(3, i + 1)) {
					final String baseid = x.getValue("id");

					updateargs.setValString("id" + i, baseid);

					if ((step.getStepType() == 1) && step.getEndState() != null) {

						final String newstate = step.getEndState();

						updateargs.setValString("cs_workflowstatus" + i, newstate);
						updateargs.setValString("cs_isactive" + i, statusToString(0));

						final IWorkflowState newstateobj = stateManager.getStateID(newstate);
						final IWorkflowTimedActionList alist = newstateobj.getActions();

						actionTable.addActions(baseid, alist);
					} else {
						updateargs.setValString("cs_isactive" + i, statusToString(2));
					}

					final String base = x.getValue("cs_ownerid");
					final long deadline = new Long(x.getValue("cs_groupdeadline")).longValue();

					String comment = x.getValue("urlgroupcomment");

					if (comment != null && comment.length() > 0)
						comment = x.getFileString("urlgroupcomment");

					// An empty comment becomes null so the join below skips it.
					if (comment != null && comment.length() == 0)
						comment = null;

					final Integer o = (Integer) objecttable.get(base);

					if (o == null) {
						baseobjects[objectcount] = base;
						deadlines[objectcount] = deadline;
						comments[objectcount] = comment;
						extranumbers[objectcount] = 0;
						// Every slot is left null and passed to defineNewAssignments that way.
						assignments[objectcount] = null;

						objecttable.put(base, new Integer(objectcount));

						objectcount++;
					} else {
						final int objectnumber = o.intValue();

						extranumbers[objectnumber]++;

						if (comment != null) {
							if (comments[objectnumber] != null)
								comments[objectnumber] += "; " + comment;
							else
								comments[objectnumber] = comment;
						}

						// Here the earliest non-zero deadline wins, unlike the owner-level path,
						// which keeps the latest. The first row's value is taken as it is, even
						// zero. For the values 800 and then 300 the result is 300.
						if (deadline != 0) {
							if (deadlines[objectnumber] == 0L)
								deadlines[objectnumber] = deadline;
							else if (deadlines[objectnumber] > deadline)
								deadlines[objectnumber] = deadline;
						}
					}

					i++;
				}

				if (i > 0)
					callCatalogManager(updateargs);

				if ((step.getStepType() == 1) && step.getEndState() != null) {
					// A third pass rebuilds the owner indexes in the same first-seen order, so
					// users[n] lines up with baseobjects[n].
					String[][] users = new String[objectcount][];

					Vector[] userVect = new Vector[objectcount];

					for (i = 0; i < objectcount; i++)
						userVect[i] = new Vector();

					i = 0;

					objecttable.clear();
					objectcount = 0;

					while (x.moveToRow(3, i + 1)) {
						String base = x.getValue("cs_ownerid");
						String user = x.getValue("cs_assignedto");
						Integer objnumber = (Integer) objecttable.get(base);

						int obj = 0;

						if (objnumber == null) {
							obj = objectcount;
							objectcount++;
							objecttable.put(base, new Integer(obj));
						} else {
							obj = objnumber.intValue();
						}

						// Rows with no assignee add no user.
						if (user != null && user.length() > 0)
							userVect[obj].addElement(user);

						i++;
					}

					for (i = 0; i < objectcount; i++) {
						users[i] = new String[userVect[i].size()];

						userVect[i].copyInto(users[i]);
					}

					fireStepActions(step, groupid, baseobjects, users, (String[][])null, comments);
				} else {
					defineNewAssignments(pubid, baseobjects, step, groupid, comments, deadlines, assignments);
				}
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();

			getICS().SetErrno(-12001);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/**
	 * Builds an assignment with the full comment text.
	 */
	private WorkflowAssignment buildAssignment(IList x) throws AssetException {
		return buildAssignment(x, false);
	}

	/**
	 * Maps the current row of x to a WorkflowAssignment. When excludeComments is set, each
	 * non-empty comment is replaced by a fixed placeholder instead of reading its file. An empty
	 * comment column is always left unset.
	 */
	private WorkflowAssignment buildAssignment(IList x, boolean excludeComments) throws AssetException {
		final String excludedCommentText = " Workflow comment was not retrieved ";
		WorkflowAssignment wa = new WorkflowAssignment();

		try {
			String id = x.getValue("id");

			wa.setID(id);

			wa.setOwner(x.getValue("cs_ownerid"));

			// The object is built from the column named by WorkflowObjectManager, not a fixed
			// column name.
			wa.setAssignedObject(WorkflowableObjectFactory.make(getICS(), x.getValue(WorkflowObjectManager.getObjectColumn())));

			wa.setProcess(x.getValue(WorkflowObjectManager.getProcessColumn()));

			wa.setProcessStatus(WorkflowObjectManager.stringToStatus(x.getValue(WorkflowObjectManager.getStatusColumn())));

			String ds = x.getValue("cs_processdeadline");

			// Optional; an empty cs_processdeadline leaves the deadline unset.
			if (ds != null && ds.length() > 0) {
				wa.setProcessDeadline(new Long(ds).longValue());
			}

			wa.setStateID(x.getValue("cs_workflowstatus"));

			ds = x.getValue("cs_groupid");

			if (ds != null && ds.length() > 0)
				wa.setGroupID(ds);

			ds = x.getValue("cs_assignedby");

			if (ds != null && ds.length() > 0)
				wa.setAssignerUserID(ds);

			ds = x.getValue("cs_assignedto");

			if (ds != null && ds.length() > 0)
				wa.setAssignedUserID(ds);

			ds = x.getValue("cs_assignedrole");

			if (ds != null && ds.length() > 0)
				wa.setAssignedUserRole(ds);

			ds = x.getValue("cs_groupstep");

			if (ds != null && ds.length() > 0)
				wa.setGroupedWorkflowStepID(ds);

			ds = x.getValue("cs_targetstep");

			if (ds != null && ds.length() > 0)
				wa.setQueuedWorkflowStepID(ds);

			ds = x.getValue("cs_assigndate");

			if (ds != null && ds.length() > 0)
				wa.setAssignDate(ds);

			ds = x.getValue("cs_cleardate");

			if (ds != null && ds.length() > 0)
				wa.setDispositionDate(ds);

			ds = x.getValue("cs_clearedby");

			if (ds != null && ds.length() > 0)
				wa.setDispositionUserID(ds);

			wa.setStatus(stringToStatus(x.getValue("cs_isactive")));

			ds = x.getValue("cs_disposition");

			if (ds != null && ds.length() > 0)
				wa.setDisposition(stringToDisposition(ds));

			ds = x.getValue("urlassigncomment");

			if (ds != null && ds.length() > 0)
				wa.setAssignmentComment(excludeComments ? excludedCommentText : x.getFileString("urlassigncomment"));

			ds = x.getValue("urlclearcomment");

			if (ds != null && ds.length() > 0)
				wa.setDispositionComment(excludeComments ? excludedCommentText : x.getFileString("urlclearcomment"));

			// Read without an empty check, so the row must hold a number here.
			final long deadline = new Long(x.getValue("cs_deadline")).longValue();
			wa.setDeadline(deadline);

			ds = x.getValue("cs_groupdeadline");

			if (ds != null && ds.length() > 0)
				wa.setGroupedDeadline(new Long(ds).longValue());

			ds = x.getValue("urlgroupcomment");

			if (ds != null && ds.length() > 0)
				wa.setGroupedComment(excludeComments ? excludedCommentText : x.getFileString("urlgroupcomment"));

			return wa;

		} catch (NoSuchFieldException e) {
			e.printStackTrace();

			getICS().SetErrno(-12001);

			throw new AssetException(e.getMessage(), false);
		}
	}
}

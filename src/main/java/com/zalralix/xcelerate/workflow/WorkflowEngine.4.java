package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import java.util.Date;

/**
 * Encapsulates the workflow engine for Xcelerate.
 * 
 * 
 * @see com.zalralix.xcelerate.interfaces.IWorkflowableObject
 * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine
 * @see com.zalralix.xcelerate.interfaces.IWorkflowProcess
 * @see com.zalralix.xcelerate.interfaces.IWorkflowGroup
 * 
 */
public class WorkflowEngine extends BaseTable
		implements IWorkflowEngine {
	/**
	 * Pointer to the workflow process manager.
	 */
	private WorkflowProcessManager processManager;

	/**
	 * Pointer to the workflow group manager
	 */
	private WorkflowGroupManager groupManager;

	/**
	 * Pointer to the workflow object manager.
	 */
	private WorkflowObjectManager objectManager;

	/**
	 * Pointer to the user manager being used for this workflow engine instance.
	 */
	private IUserManager userManager;

	/**
	 * Pointer to a lock group. Used for readers/writer locks.
	 */
	private ILockManager lockManager;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#canEditGroup(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public boolean canEditGroup(String pubid, String groupID)
			throws AssetException {
		// The read lock is released in the finally block, so a missing group still frees the lock
		// before the exception reaches the caller.
		lockManager.enterReadLock("Group_WorkflowEngine");
		try {
			IWorkflowGroup group = groupManager.getGroupID(groupID);

			if (group == null) {
				getICS().SetErrno(-12024);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowGroupNotFound"));
			}

			IRoleList editRoles = group.getEditRoles();
			return (checkUserRole(pubid, editRoles));
		} finally {
			lockManager.leaveReadLock("Group_WorkflowEngine");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#canDeleteGroup(java.lang.String,
	 * java.lang.String)
	 */
	@Override
	public boolean canDeleteGroup(String pubid, String groupID)
			throws AssetException {
		lockManager.enterReadLock("Group_WorkflowEngine");
		try {
			IWorkflowGroup group = groupManager.getGroupID(groupID);

			if (group == null) {
				getICS().SetErrno(-12024);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowGroupNotFound"));
			}

			// Deletion rights come from the group's delete roles even though the local variable is
			// named editRoles.
			IRoleList editRoles = group.getDeleteRoles();
			return (checkUserRole(pubid, editRoles));
		} finally {
			lockManager.leaveReadLock("Group_WorkflowEngine");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#addObjectToGroup(java.lang.String,
	 * com.zalralix.xcelerate.interfaces.IWorkflowableObject,
	 * java.lang.String)
	 */
	@Override
	public void addObjectToGroup(String pubid, IWorkflowableObject object,
			String groupID) throws AssetException {
		lockManager.enterWriteLock("Assignment");

		try {

			IWorkflowGroup group = groupManager.getGroupID(groupID);

			if (group == null) {
				getICS().SetErrno(-12024);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowGroupNotFound"));
			}

			if (!checkUserRole(pubid, group.getEditRoles())) {
				getICS().SetErrno(-12030);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowGroupInsufficientPrivs"));
			}

			String recordID = objectManager.getRecordID(object);
			String processID = objectManager.getObjectProcess(recordID);

			// The object must already be running the same process the group uses. This overload
			// only attaches existing assignments and never starts a process.
			if (recordID == null || processID == null
					|| !processID.equals(group.getWorkflowProcessID())) {
				getICS().SetErrno(-12050);
				// The process is loaded only to put its name into the error message.
				IWorkflowProcess process = processManager.getProcessID(group
						.getWorkflowProcessID());

				FTValList errorparams = new FTValList();
				errorparams.setValString("processname", process
						.getProcessName());
				throw new AssetException(XcelErrorCode.translate(getICS(),
						errorparams, "WorkflowGroupIncompatibleProcess"));
			}

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT DISTINCT ").append(getTableName()).append(".*,");
			sb.append(objectManager.getTableName()).append(".").append(
					WorkflowObjectManager.getObjectColumn()).append(",");
			sb.append(objectManager.getTableName()).append(".").append(
					WorkflowObjectManager.getProcessColumn()).append(",");
			sb.append(objectManager.getTableName()).append(".").append(
					WorkflowObjectManager.getDeadlineColumn()).append(
					" AS cs_processdeadline,");
			sb.append(objectManager.getTableName()).append(".").append(
					WorkflowObjectManager.getStatusColumn()).append(" FROM ");
			// Only rows whose cs_isactive matches status 0, 1 or 3 are picked up, so finished
			// assignments are never regrouped.
			sb.append(getTableName()).append(",").append(
					objectManager.getTableName()).append(" WHERE ").append(
					getTableName()).append(".").append("cs_ownerid").append("=")
					.append(recordID).append(" AND (").append(getTableName())
					.append(".").append("cs_isactive").append("=").append(
							quoteSQLString(statusToString(0)))
					.append(" OR ").append(getTableName()).append(".").append(
							"cs_isactive").append("=").append(
							quoteSQLString(statusToString(1)))
					.append(" OR ").append(getTableName()).append(".").append(
							"cs_isactive").append("=").append(
							quoteSQLString(statusToString(3)))
					.append(")");

			IList assignmentRows = querySQL(sb.toString(), objectManager
					.getTableName());

			if (!assignmentRows.hasData()) {
				getICS().SetErrno(-12050);
				IWorkflowProcess process = processManager.getProcessID(group
						.getWorkflowProcessID());

				FTValList errorparams = new FTValList();
				errorparams.setValString("processname", process
						.getProcessName());
				throw new AssetException(XcelErrorCode.translate(getICS(),
						errorparams, "WorkflowGroupIncompatibleProcess"));
			}

			// check the existing assignment/owners
			WorkflowAssignment tempAssignment = buildAssignment(assignmentRows);

			// An object can belong to only one group at a time. It has to be removed from its
			// current group before it is added to another.
			if (tempAssignment.getGroupID() != null) {
				getICS().SetErrno(-12040);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowAlreadyInGroup"));
			}

			// now build the update line to reflect the new group
			int i = 0;
			FTValList updateParams = new FTValList();
			updateParams.setValString("tablename", getTableName());
			updateParams.setValString("ftcmd", "updaterows");

			try {
				// The rows are 1-based while the parameter suffixes are 0-based. For example, two
				// open rows give id0/cs_groupid0 and id1/cs_groupid1, so every open assignment of
				// the object moves into the group together.
				while (assignmentRows.moveToRow(3, i + 1)) {
					String id = assignmentRows.getValue("id");
					updateParams.setValString("id" + i, id);

					updateParams.setValString("cs_groupid" + i, groupID);
					i++;
				}
			} catch (NoSuchFieldException e) {
				getICS().SetErrno(-12001);
				throw new AssetException(e.getMessage());
			}

			// An empty update is never sent. The empty-result check above already throws, so in
			// practice this only guards the loop.
			if (i > 0) {
				callCatalogManager(updateParams);
			}
		} finally {
			lockManager.leaveWriteLock("Assignment");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#getAddObjectToGroupCandidateAssignees
	 * (java.lang.String, com.zalralix.xcelerate.interfaces.IWorkflowableObject,
	 * java.lang.String)
	 */
	@Override
	public IParticipants getAddObjectToGroupCandidateAssignees(String pubid,
			IWorkflowableObject object, String groupID) throws AssetException {
		// Unlike the other group methods, this one takes the "WorkflowEngine" lock and does not
		// check whether the group exists.
		lockManager.enterReadLock("WorkflowEngine");
		try {
			IWorkflowGroup group = groupManager.getGroupID(groupID);
			IWorkflowProcess process = processManager.getProcessID(group
					.getWorkflowProcessID());

			// Candidates are always computed for the process's initial step, because an object
			// added to a group starts there.
			String nextStepID = process.getInitialStepID();

			return getCandidatesForStep(pubid, object, nextStepID);
		} finally {
			lockManager.leaveReadLock("WorkflowEngine");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#addObjectToGroup(java.lang.String,
	 * com.zalralix.xcelerate.interfaces.IWorkflowableObject,
	 * java.lang.String, java.lang.String, long)
	 */
	@Override
	public void addObjectToGroup(String pubid, IWorkflowableObject object,
			String groupID, String initComment, long initDeadline)
			throws AssetException {
		this.addObjectToGroup(pubid, object, groupID, initComment, initDeadline,
				null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#addObjectToGroup(java.lang.String,
	 * com.zalralix.xcelerate.interfaces.IWorkflowableObject,
	 * java.lang.String, java.lang.String, long,
	 * com.zalralix.xcelerate.interfaces.IParticipants)
	 */
	@Override
	public void addObjectToGroup(String pubid, IWorkflowableObject object,
			String groupID, String initComment, long initDeadline,
			IParticipants askAssignments) throws AssetException {

		// The write lock on "Assignment" is held across every check and the whole step. The
		// finally block releases it on every exit path, including thrown errors.
		lockManager.enterWriteLock("Assignment");

		try {
			// first step to adding an object to a group is to have the right
			// group.
			//
			IWorkflowGroup group = groupManager.getGroupID(groupID);

			if (group == null) {
				getICS().SetErrno(-12024);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowGroupNotFound"));
			}

			// second, we need rights to change this group.
			//
			if (!checkUserRole(pubid, group.getEditRoles())) {
				getICS().SetErrno(-12030);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowGroupInsufficientPrivs"));
			}

			// now, lets check the user name.
			//
			String currentUserID = userManager.getLoginUserID();
			if (currentUserID == null) {
				getICS().SetErrno(-12028);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowNotLoggedIn"));
			}

			// the assign date is set here, before takeTheStep.
			//
			String createDate = Util.formatJdbcDate(new Date());

			String processID = group.getWorkflowProcessID();
			long absDeadline = group.getAbsDeadline();
			String applicabilityString = object.getApplicabilityString();

			// check that the process applies to this object.
			//
			if (!processManager.checkApplicability(processID, applicabilityString)) {
				getICS().SetErrno(-12050);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowProcessIncompatible"));
			}

			// A group with a non-zero absolute deadline is rejected when the process does not
			// permit an initial deadline. A zero deadline always passes this check.
			if (absDeadline != 0
					&& !processManager.checkInitialDeadlineAllowed(processID)) {
				getICS().SetErrno(-12068);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowProcessDeadlineIllegal"));
			}

			//
			// let's check to see if there is an initial step id, just to make
			// sure.
			String initialStep = processManager.getInitialStepID(processID);
			// The same errno, -12026, is set both when the process names no initial step and when
			// that step cannot be loaded. Only the message text tells the two apart.
			if (initialStep == null) {
				getICS().SetErrno(-12026);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowInitStepMissing"));
			}

			IWorkflowStep step = processManager.loadStep(initialStep);
			if (step == null) {
				getICS().SetErrno(-12026);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowInitStepNotFound"));
			}

			//
			// check the initial step's deadline use
			if (step.getDeadlineType() != 1
					&& initDeadline != 0) {
				getICS().SetErrno(-12067);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowDeadlineNotAllowed"));
			}

			// Have a step - the initial step in this case. let's get a record
			// for the Object.
			//
			String recordID = objectManager.getRecordID(object);

			// Now we need to start the object process for this object.
			String newRecord = objectManager
					.startObjectProcess(recordID, object, processID,
							absDeadline, group.getParticipants(), processManager
									.getTimedActions(processID));

			// The new assignment is owned by the record returned from startObjectProcess. It has
			// no state yet, and the current user is both assigner and assignee until takeTheStep
			// runs.
			WorkflowAssignment wa = new WorkflowAssignment();
			wa.setOwner(newRecord);
			wa.setStateID(null);
			wa.setGroupID(groupID);
			wa.setAssignerUserID(currentUserID);
			wa.setAssignedUserID(currentUserID);
			wa.setAssignDate(createDate);
			wa.setAssignmentComment(initComment);
			wa.setDeadline(initDeadline);

			// The initial comment is passed twice, once for each comment argument of takeTheStep.
			takeTheStep(pubid, step, initComment, initComment, initDeadline,
					wa, currentUserID, createDate, askAssignments);
		} finally {
			lockManager.leaveWriteLock("Assignment");
		}

		return;
	}

	/**
	 * Utility routine to check if user is in one of the roles in the role list.
	 * 
	 * @param pubid
	 *            the site that the object lives in
	 * @param roles
	 *            the list of roles to check against
	 * @return true if yes, false if no
	 * @throws AssetException
	 *             when the things throw up
	 */
	private boolean checkUserRole(String pubid, IRoleList roles)
			throws AssetException {
		// A caller who is not logged in never passes a role check. The same is true when the user
		// has no roles or the role list is empty.
		String loginName = userManager.getLoginUserID();
		if (loginName == null) {
			return false;
		}

		// pubid must not be null, because toString is called on it directly.
		IRoleList userlist = userManager.getUserRoles(loginName, pubid.toString());
		String myroles[] = userlist.getRoles();

		for (int i = 0; i < myroles.length; ++i) {
			if (roles.hasRole(myroles[i])) {
				return true;
			}
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#getObjectWorkflowProcess
	 * (com.zalralix.xcelerate.interfaces.IWorkflowableObject)
	 */
	@Override
	public String getObjectWorkflowProcess(IWorkflowableObject object)
			throws AssetException {
		return objectManager.getObjectProcess(object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#removeObjectFromGroup
	 * (java.lang.String,
	 * com.zalralix.xcelerate.interfaces.IWorkflowableObject)
	 */
	@Override
	public void removeObjectFromGroup(String pubid, IWorkflowableObject object)
			throws AssetException {

		lockManager.enterWriteLock("Assignment");

		try {
			String recordID = objectManager.getRecordID(object);
			if (recordID == null) {
				// An object with no workflow record cannot be in a group, so it is reported as not
				// in a process.
				getICS().SetErrno(-12049);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowObjectNotInProcess"));
			}

			// now we have the recordid, look for its rows that are still
			// open.
			//
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ").append(getTableName()).append(" WHERE ")
					.append("cs_ownerid").append("=").append(recordID).append(
							" AND (").append("cs_isactive").append("=").append(
							quoteSQLString(statusToString(0)))
					.append(" OR ").append("cs_isactive").append("=").append(
							quoteSQLString(statusToString(1)))
					.append(" OR ").append("cs_isactive").append("=").append(
							quoteSQLString(statusToString(3)))
					.append(")");

			IList assignmentRows = querySQL(sb.toString());

			if (!assignmentRows.hasData()) {
				getICS().SetErrno(-12049);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowObjectNotInProcess"));
			}

			int i = 0;
			FTValList emptyGroupid = new FTValList();
			// The "updaterows2" command with updaterowNullColumns sets cs_groupid to null on every
			// row listed as id0, id1, and so on. For example, two open rows give id0 and id1 and
			// both lose their group.
			emptyGroupid.setValString("ftcmd", "updaterows2");
			emptyGroupid.setValString("tablename", getTableName());
			emptyGroupid.setValString("updaterowNullColumns", "cs_groupid");

			String groupID = null;
			try {
				// Rows are 1-based, so moveToRow is called with i + 1 while the update keys use i.
				// Every open row must be active (status 0); a single queued or temporary row
				// aborts the whole removal before anything is written.
				while (assignmentRows.moveToRow(3, i + 1)) {

					// check to make sure that the row isn't queued or
					// temporary.
					if (stringToStatus(assignmentRows
							.getValue("cs_isactive")) != 0) {
						getICS().SetErrno(-12031);
						throw new AssetException(XcelErrorCode.translate(
								getICS(), null, "WorkflowObjectQueued"));
					}

					emptyGroupid.setValString("id" + i, assignmentRows
							.getValue("id"));
					// When several open rows exist, the group of the last row visited decides
					// which group's edit rights are checked. An empty column value counts the same
					// as no group.
					groupID = assignmentRows
							.getValue("cs_groupid");
					if (groupID.length() == 0) {
						groupID = null;
					}
					i++;
				}
			} catch (NoSuchFieldException e) {
				getICS().SetErrno(-12001);
				throw new AssetException(e.getMessage());
			}

			// make sure we actually found something
			if (groupID == null) {
				// No open row carried a group, so there is nothing to remove.
				getICS().SetErrno(-12048);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowObjectNotInGroup"));
			}

			// now check access rights for the object
			IWorkflowGroup group = groupManager.getGroupID(groupID);
			if (group == null) {
				getICS().SetErrno(-12024);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowGroupNotFound"));
			}

			// Rights are checked against the group found on the rows, which is why this check
			// comes after the query and not first.
			if (!checkUserRole(pubid, group.getEditRoles())) {
				getICS().SetErrno(-12030);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowGroupInsufficientPrivs"));
			}

			// call for update
			callCatalogManager(emptyGroupid);

			// now check to see if that resolves a deadlock condition
			checkGroupDeadlockResolution(pubid, groupID);

		} finally {
			lockManager.leaveWriteLock("Assignment");
		}
		return;
	}

	/**
	 * Checks to see if an object is assigned.
	 * 
	 * @param object
	 *            to check
	 * @return true if the object has been assigned, false if not.
	 * @throws AssetException
	 *             when things throw up
	 */
	@Override
	public boolean checkObjectAssigned(IWorkflowableObject object)
			throws AssetException {
		lockManager.enterReadLock("Assignment");

		try {
			String recordID = objectManager.getRecordID(object);

			if (recordID == null) {
				return false;
			}

			// now we have the recordid, look for its rows that are not
			// finished.
			//
			StringBuilder sb = new StringBuilder();
			// Any row whose status is not 2 counts as an assignment, including queued and
			// temporary rows.
			sb.append("SELECT * FROM ").append(getTableName()).append(" WHERE ")
					.append("cs_ownerid").append("=").append(recordID).append(
							" AND ").append("cs_isactive").append("!=").append(
							quoteSQLString(statusToString(2)));

			IList assignmentRows = querySQL(sb.toString());

			return (assignmentRows.hasData());
		} finally {
			lockManager.leaveReadLock("Assignment");
		}
	}

	/**
	 * Utility routine to check whether the process of an assignment's record
	 * is active.
	 * 
	 * @param assignmentID the possible assignment to search
	 * @return true if the process is active, false if not or if there is no
	 *         such assignment
	 * @throws AssetException 
	 */
	@Override
	public boolean checkProcessActive(String assignmentID) throws AssetException {
		lockManager.enterReadLock("Assignment");
		try {
			IWorkflowAssignment wa = getAssignmentID(assignmentID);
			
			// An unknown assignment ID yields false instead of an error.
			if (wa == null) {
				return false;
			}
			
			int status = objectManager.getStatus(wa.getOwner());
			
			// Only object status 0 counts as active. Every other status reports false.
			if (status == 0) {
				return true;
			}
			
			return false;
		} finally {
			lockManager.leaveReadLock("Assignment");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#checkObjectAssignedToUser
	 * (com.zalralix.xcelerate.interfaces.IWorkflowableObject, java.lang.String)
	 */
	@Override
	public boolean checkObjectAssignedToUser(IWorkflowableObject object,
			String userid) throws AssetException {
		lockManager.enterReadLock("Assignment");

		try {
			String recordID = objectManager.getRecordID(object);

			if (recordID == null) {
				return false;
			}

			// now we have the recordid, look for its rows outside a group
			// that are not finished.
			//
			StringBuilder sb = new StringBuilder();
			// Only rows outside any group are considered. A null userid matches every assignee.
			sb.append("SELECT * FROM ").append(getTableName()).append(" WHERE ")
					.append("cs_ownerid").append("=").append(recordID).append(
							" AND ").append("cs_groupid").append(" IS NULL AND ")
					.append("cs_isactive").append("!=").append(
							quoteSQLString(statusToString(2)));

			// specifying optional userid option
			if (userid != null) {
				sb.append(" AND ").append("cs_assignedto").append("=").append(
						quoteSQLString(userid));
			}

			IList assignmentRows = querySQL(sb.toString());

			return (assignmentRows.hasData());
		} finally {
			lockManager.leaveReadLock("Assignment");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#checkObjectAssignedToGroup
	 * (com.zalralix.xcelerate.interfaces.IWorkflowableObject)
	 */
	@Override
	public boolean checkObjectAssignedToGroup(IWorkflowableObject object)
			throws AssetException {
		lockManager.enterReadLock("Assignment");

		try {
			String recordID = objectManager.getRecordID(object);

			if (recordID == null) {
				return false;
			}

			// now we have the recordid, look for its rows in a group that
			// are not finished.
			//
			StringBuilder sb = new StringBuilder();
			// This is the mirror of checkObjectAssignedToUser: only rows with a group count here.
			sb.append("SELECT * FROM ").append(getTableName()).append(" WHERE ")
					.append("cs_ownerid").append("=").append(recordID).append(
							" AND ").append("cs_groupid").append(
							" IS NOT NULL AND ").append("cs_isactive").append(
							"!=").append(
							quoteSQLString(statusToString(2)));

			IList assignmentRows = querySQL(sb.toString());

			return (assignmentRows.hasData());
		} finally {
			lockManager.leaveReadLock("Assignment");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#setObjectParticipants
	 * (com.zalralix.xcelerate.interfaces.IWorkflowableObject,
	 * com.zalralix.xcelerate.interfaces.IParticipants)
	 */
	@Override
	public void setObjectParticipants(IWorkflowableObject object,
			IParticipants participantUserIDs) throws AssetException {

		// The write lock covers both paths, so the pool entry and the record update cannot
		// interleave with readers holding the "WorkflowEngine" lock.
		lockManager.enterWriteLock("WorkflowEngine");

		try {
			String recordID = objectManager.getRecordID(object);

			// Until the object has a workflow record, the participants are kept in the ICS object
			// pool under a key derived from the object. They are not written to the workflow
			// tables.
			if (recordID == null) {
				// user has not started the workflow. just save this info to
				// the ICS object pool.
				//

				getICS().SetObj(makeObjectName(object), participantUserIDs);
				return;
			} else {

				objectManager.setObjectParticipants(recordID, participantUserIDs);
			}
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
		return;
	}

	private String makeObjectName(IWorkflowableObject object) {
		// The key is "_OBJPARTS_" followed by the object's unique descriptor, so objects with
		// equal descriptors share one pool entry.
		return "_OBJPARTS_" + object.getUniqueDescriptor();
	}

	/**
	 * Checks to see what the default participants would be for the workflow
	 * process.
	 * 
	 * @param object
	 *            the object in question
	 * @param processID
	 *            the process in question
	 * @return IParticipants set of potential participants in the process
	 * @throws AssetException
	 *             when things throw up
	 * @pre object is not null
	 * @pre processID is not null
	 */
	@Override
	public IParticipants getPotentialParticipants(String pubid,
			IWorkflowableObject object, String processID) throws AssetException {
		lockManager.enterReadLock("WorkflowEngine");

		try {
			IWorkflowProcess process = processManager.getProcessID(processID);

			// A missing process sets errno -12025 and throws with a fixed, untranslated message,
			// unlike the other errors in this class.
			if (process == null) {
				getICS().SetErrno(-12025);
				throw new AssetException("No such process");
			}

			IRoleList list = process.getRoles();
			IParticipants defaultParticipants = buildCandidateParticipants(
					pubid, object, list);

			return defaultParticipants;
		} finally {
			lockManager.leaveReadLock("WorkflowEngine");
		}

	}

	/**
	 * Returns the absolute deadline for the process the object is in.
	 * 
	 * @param object
	 *            the object in question
	 * @return workflow object's deadline, or 0 if the object is not in a
	 *         process
	 * @throws AssetException
	 *             when things throw up
	 * @pre object is not null.
	 */
	@Override
	public long getAbsoluteDeadline(IWorkflowableObject object)
			throws AssetException {
		lockManager.enterReadLock("WorkflowEngine");

		try {
			String recordID = objectManager.getRecordID(object);

			// 0 is returned for an object that has no workflow record.
			if (recordID == null) {
				return 0;
			}

			return objectManager.getObjectDeadline(recordID);

		} finally {
			lockManager.leaveReadLock("WorkflowEngine");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#setAbsoluteDeadline
	 * (com.zalralix.xcelerate.interfaces.IWorkflowableObject, long)
	 */
	@Override
	public void setAbsoluteDeadline(IWorkflowableObject object,
			long absoluteDeadline) throws AssetException {

		lockManager.enterWriteLock("WorkflowEngine");

		try {
			String recordID = objectManager.getRecordID(object);

			// Setting a deadline on an object with no workflow record is ignored without an error.
			if (recordID == null) {

				// object is not in a process, say nothing.
				return;
			}

			objectManager.setObjectDeadline(recordID, absoluteDeadline);
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#getObjectParticipants
	 * (com.zalralix.xcelerate.interfaces.IWorkflowableObject)
	 */
	@Override
	public IParticipants getObjectParticipants(IWorkflowableObject object)
			throws AssetException {
		lockManager.enterReadLock("WorkflowEngine");

		try {
			// is there anything even assigned to an object?
			String recordID = objectManager.getRecordID(object);

			// null means the object has no workflow record. Participants parked in the ICS object
			// pool are not consulted here.
			if (recordID == null) {
				return null;
			}

			return objectManager.getObjectParticipants(recordID);
		} finally {
			lockManager.leaveReadLock("WorkflowEngine");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#getGroupMembers(java.lang.String)
	 */
	@Override
	public IWorkflowableObject[] getGroupMembers(String groupID)
			throws AssetException {
		lockManager.enterReadLock("Assignment");
		try {
			// look for the group's rows that are still open.
			//
			StringBuilder sb = new StringBuilder();
			// Only the WHERE clause is built here. findObjects supplies the rest and maps
			// cs_ownerid back to objects, keeping groups whose rows are in status 0, 1 or 3.
			sb.append("cs_groupid").append("=").append(quoteSQLString(groupID))
					.append(" AND (")
					.append("cs_isactive")
					.append("=")
					.append(quoteSQLString(statusToString(0)))
					.append(" OR ")
					.append("cs_isactive")
					.append("=")
					.append(quoteSQLString(statusToString(1)))
					.append(" OR ")
					.append("cs_isactive")
					.append("=")
					.append(quoteSQLString(statusToString(3)))
					.append(")");

			return objectManager.findObjects(getTableName(), "cs_ownerid", sb
					.toString());
		} finally {
			lockManager.leaveReadLock("Assignment");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zalralix.xcelerate.interfaces.IWorkflowEngine#getFilteredAssignments
	 * (java.lang.Long,
	 * com.zalralix.xcelerate.interfaces.IWorkflowableObject[], java.lang.
	 * Integer[], java.lang.Integer[], java.lang.Integer[], java.lang.String[],
	 * java.lang.String[], java.lang.String[], java.lang.String[],
	 * java.lang.String[], java.lang.String[], java.lang.String[],
	 * java.lang.String, java.lang.String, java.lang.String, java.lang.String,
	 * java.lang.Boolean, java.lang.Integer[], java.lang.Boolean, int, boolean)
	 */
	@Override
	public IWorkflowAssignment[] getFilteredAssignments(Long pubid,
			IWorkflowableObject[] object, Integer[] status,
			Integer[] notStatus, Integer[] disposition, String[] stateID,
			String[] groupID, String[] notGroupID, String[] assignedUserID,
			String[] notAssignedUserID, String[] assignerUserID,
			String[] disposerUserID, String assignedDateBefore,
			String assignedDateAfter, String disposedDateBefore,
			String disposedDateAfter, Boolean overdue, Integer[] overdueMinutes,
			Boolean deadlocked, int sortstyle, boolean descending)
			throws AssetException {
		// This overload passes null for the extra filter that the longer signature accepts before
		// sortstyle.
		return getFilteredAssignments(pubid, object, status, notStatus,
				disposition, stateID, groupID, notGroupID, assignedUserID,
				notAssignedUserID, assignerUserID, disposerUserID,
				assignedDateBefore, assignedDateAfter, disposedDateBefore,
				disposedDateAfter, overdue, overdueMinutes, deadlocked, null,
				sortstyle, descending);
	}

	
}

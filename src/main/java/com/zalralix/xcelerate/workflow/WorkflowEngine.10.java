package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.IList;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignmentAction;
import com.zalralix.xcelerate.interfaces.IWorkflowDelegateAction;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowProcessAction;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowableObjectFactory;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WorkflowEngine extends BaseTable implements IWorkflowEngine {

	// internal table tracking all assigned Actions
	// for workflow processes
	private WorkflowAssignmentsActionManager actionTable;


	// The process manager
	private WorkflowProcessManager processManager;
	// the delegate action manager
	private WorkflowDelegateActionManager delegateActionManager;
	// the object manager
	private WorkflowObjectManager objectManager;
	// the user manager
	private IUserManager userManager;
	// the lock manager
	private ILockManager lockManager;


	@Override
	public void delegateAssignment(String pubid, String assignmentID, String delegatedUserID,
			String actionTakenComment)  throws AssetException {

		// The write lock on "Assignment" is held for every check and write below, so no other
		// engine call can change these rows between the checks and the saves; the finally block
		// always releases it, even when a check throws.
		lockManager.enterWriteLock("Assignment");
		try {
			WorkflowAssignment wa = getAssignment(assignmentID);

	  		// only pending (0), activating (1) and active (3) assignments can be delegated
	  		if(wa.getStatus()!=0 &&
	  				wa.getStatus()!=1 &&
	  				wa.getStatus()!=3) {
	  			getICS().SetErrno(-12053);
	  			throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
	  		}

	  		int ProcessStatus = objectManager.getStatus(wa.getOwner());
	  		if(ProcessStatus!=0) {
	  			getICS().SetErrno(-12076);
	  			throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessNotActive"));
	  		}

	  		String assignedRole = wa.getAssignedUserRole();

	  		if(assignedRole == null) {
	  			getICS().SetErrno(-12053);
	  			throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNoRole"));
	  		}

	  		IWorkflowableObject object = wa.getAssignedObject();

	  		IRoleList rl = new RoleList();
	  		rl.addRole(assignedRole);
			IParticipants p = buildCandidateParticipants(pubid, object,rl);

			if (!p.doesParticipantHaveRole(assignedRole,delegatedUserID)) {
				getICS().SetErrno(-12053);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowDelegateWrongRole"));
			}

			String assigned = wa.getAssignedUserID();

	  	   	if(assigned == null) {
	  			getICS().SetErrno(-12053);
	  			throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNoAssignees"));
	  		}

			// a user who already has an open assignment for this role cannot be delegated to
	  		IList currentAssignments=null;
	  		// This query finds open rows (status 0, 1 or 3) for the same owner and role that are
	  		// already assigned to the delegate. Any hit stops the delegation, so one user never
	  		// holds two open assignments for one role on one object.
	  		String assignmentSQL =
					"SELECT * FROM " + getTableName()
					+ " WHERE " + "cs_ownerid" + "=" + wa.getOwner()
					+ " AND (" + "cs_isactive" + "="
			  		+ quoteSQLString(statusToString(0)) + " OR "
			  		+ "cs_isactive" + "=" +
			   		quoteSQLString(statusToString(1)) + " OR "
			  		+ "cs_isactive" + "=" +
			  		quoteSQLString(statusToString(3)) + ")"
						 +" AND " + "cs_assignedrole" + "=" +quoteSQLString(assignedRole)
						 +" AND "+ "cs_assignedto" +"="+quoteSQLString(delegatedUserID);

	  		currentAssignments =  querySQL(assignmentSQL);
	  		if(currentAssignments.hasData()) {
	  			//	found an assignment! error!
	  			getICS().SetErrno(-12053);
	  			throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowDelegateAlreadyHasAssignment"));
	  		}

	  		// check that the logged in user is the assignee or
	  		// the user should have one of the ADMIN roles of the process
			boolean isLegal = false;
			String userID = userManager.getLoginUserID();
			// The current assignee may always delegate. Anyone else must hold at least one of the
			// process's admin roles in this pubid; an empty admin role list leaves isLegal false.
			if(!assigned.equals(userID)) {
				String owner = wa.getOwner();
				String processID = objectManager.getObjectProcess(owner);

				IRoleList adminRoles = processManager.getAdminRoles(processID);
				IRoleList userRoles = userManager.getUserRoles(userID, pubid);

				// see if the roles held by the logged in user overlap
				// with the admin roles of the process
				String[] role = adminRoles.getRoles();
				for (int i = 0; i < role.length; i++) {
					String currentRole = role[i];
					if (userRoles.hasRole(currentRole)) {
						isLegal = true;
						break;
					}
				}
			}
			else {
				// The logged in user is the current assignee
				isLegal = true;
			}

			if(!isLegal) {
				getICS().SetErrno(-12030);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowDelegateNoPermission"));
			}


		  	// The cached workflow state is invalidated before either assignment is written, so
		  	// nothing served later can still show the old assignee.
		  	Render.InvalidateWorkflowState(getICS(),object); // invalidate cached workflow state of the object

			// The same timestamp is used as the new assign date and the old disposition date, so
			// history shows the hand-over at a single instant.
			String dateString = Util.formatJdbcDate(new Date());

			// make a new assignment
			WorkflowAssignment wa2 = new WorkflowAssignment();

			String owner = wa.getOwner();
			wa2.setOwner(owner);
			wa2.setStateID(wa.getStateID());
			wa2.setGroupID(wa.getGroupID());
			wa2.setAssignerUserID(userID);
			wa2.setAssignedUserID(delegatedUserID);
			wa2.setAssignDate(dateString); // as of right now
			wa2.setAssignmentComment(wa.getAssignmentComment());
			wa2.setDeadline(wa.getDeadline());
			wa2.setAssignedUserRole(wa.getAssignedUserRole());
			// The copy keeps the original status, so a pending assignment stays pending and an
			// active one stays active after delegation.
			wa2.setStatus(wa.getStatus());

	  	  	// The grouped step, deadline and comment move to the new assignment and are cleared
	  	  	// from the old one below, so only one row carries the group data.
	  	  	wa2.setGroupedWorkflowStepID(wa.getGroupedWorkflowStepID());
		  	wa2.setGroupedDeadline(wa.getGroupedDeadline());
	  	  	wa2.setGroupedComment(wa.getGroupedComment());


	  		// save the copy, this has become the current assignment
	  		saveAssignment(wa2);

	  		// mark the pre-existing assignment as completed by delegation
			wa.setStatus(2);
			// Status 2 with disposition 2 closes the old row; it no longer matches the 0/1/3
			// filters used by the open-assignment queries.
			wa.setDisposition(2);
			wa.setDispositionUserID(userID);
			wa.setDispositionComment(actionTakenComment);
			wa.setDispositionDate(dateString);

	  		wa.setGroupedWorkflowStepID(null);
	  		wa.setGroupedDeadline(null);
	  		wa.setGroupedComment(null);

			saveAssignment(wa);


		  	// enter realm of delegate actions
		  	String processID = objectManager.getObjectProcess(owner);
		  	IWorkflowProcess process = processManager.getProcessID(processID);

			// delegate actions
			IWorkflowActionList actionList = process.getDelegateActions();
			String[] actions = actionList.getAllActions();

			String[] owners = new String[1];
			owners[0]=owner;

		  	// Delegate actions run only after both rows are saved and while the lock is still
		  	// held. An exception from an action leaves already-run actions and both saves in
		  	// place.
		  	for(int i =0;i<actions.length;i++) {
				IWorkflowDelegateAction action = delegateActionManager.getActionID(actions[i]);
		  		action.executeAction(getICS(),this,wa.getGroupID(),objectManager.getObjects(owners),
		  				userManager.getLoginUserID(),delegatedUserID);
		  	}

		} finally {
			lockManager.leaveWriteLock("Assignment");
		}

	}

	@Override
	public String getObjectStateID(IWorkflowableObject object) throws AssetException {

		lockManager.enterReadLock("Assignment");
		try {
			String objID = objectManager.getRecordID(object);

	  		// Only rows with status 0, 1 or 3 count. cs_workflowstatus is read from the first such
	  		// row; if there is none, the method returns null.
	  		String s = "SELECT * FROM " + getTableName()
				+ " WHERE " + "cs_ownerid" + "=" + objID
				+ " AND (" + "cs_isactive" + "="
		  		+ quoteSQLString(statusToString(0)) + " OR "
		   		+ "cs_isactive" + "=" +
		  		quoteSQLString(statusToString(1)) + " OR "
		  		+ "cs_isactive" + "=" +
		  		quoteSQLString(statusToString(3)) + ")";

			IList x =  querySQL(s);
			if(x.hasData()) {
				try {
					return (x.getValue("cs_workflowstatus"));
				} catch(NoSuchFieldException e) {
					getICS().SetErrno(-12001);
					throw new AssetException(e.getMessage());
				}
			}

			return (null);
		} finally {
			lockManager.leaveReadLock("Assignment");
		}
	}



	/**
	 * Fetch the history of an object.
	 * @param object the object to fetch history for
	 * @return IWorkflowAssignment[] the assignments for the object
	 * @throws AssetException if any database error happens
	 */
	@Override
	public IWorkflowAssignment[] getObjectHistory(IWorkflowableObject object) throws AssetException {

		lockManager.enterReadLock("Assignment");
		try {

			StringBuilder s = new StringBuilder();
			s.append("SELECT DISTINCT ").append(getTableName()).append(".*,");
			s.append(objectManager.getTableName()).append(".").append(objectManager.getObjectColumn()).append(",");
			s.append(objectManager.getTableName()).append(".").append(objectManager.getProcessColumn()).append(",");
			s.append(objectManager.getTableName()).append(".").append(objectManager.getDeadlineColumn()).append(" AS ").append("cs_processdeadline").append(",");
			s.append(objectManager.getTableName()).append(".").append(objectManager.getStatusColumn());
			s.append(" FROM ").append(getTableName()).append(",").append(objectManager.getTableName());
			s.append(" WHERE ").append(getTableName()).append(".").append("cs_ownerid").append("=");
			s.append(objectManager.getTableName()).append(".").append(objectManager.getIDColumn());
			s.append(" AND ");
			s.append(objectManager.getTableName()).append(".").append(objectManager.getObjectColumn());
			s.append("=").append(quoteSQLString(WorkflowableObjectFactory.getName(object)));
			// Newest assignment first. The array is sized from numRows, and row seeks are 1-based,
			// so row i+1 fills slot i; no rows gives an empty array.
			s.append(" ORDER BY ").append(getTableName()).append(".").append("cs_assigndate").append(" DESC");

			IList x =  querySQL(s.toString(),objectManager.getTableName());

			IWorkflowAssignment[] rval = new IWorkflowAssignment[x.numRows()];
			int i =0;
			// 3 seeks to an absolute row
			while(x.moveToRow(3,i+1)) {
				rval[i] = buildAssignment(x);
				i++;
			}

			return rval;
		} finally {
			lockManager.leaveReadLock("Assignment");
		}
	}

	public class Hashkey {
		String groupID;
		String actionID;

		public Hashkey(String groupID, String actionID) {
			this.groupID = groupID;
			this.actionID = actionID;
		}

		@Override
		public int hashCode() {

			// Equal keys give equal sums, which Hashtable needs. A null groupID or actionID throws
			// here, but keys are only built when groupID is non-null.
			return ((groupID.hashCode())+(actionID.hashCode()));
		}

		@Override
		public boolean equals(Object x) {
			if( !(x instanceof Hashkey))
				return false;

			Hashkey k = (Hashkey)x;
			return  (groupID.equals(k.groupID) &&
					actionID.equals(k.actionID));
		}

		/**
		 * @return Returns the groupID.
		 */
		public String getGroupID() {
			return groupID;
		}

		/**
		 * @return Returns the actionID.
		 */
		public String getActionID() {
			return actionID;
		}
	}

	/** tick method that makes the workflow engine execute
	 * actions associated with scheduled events
	 */
	@Override
	public void executeTimedActions() throws AssetException  {
		lockManager.enterWriteLock("Assignment");
		try {
			IList x = null;
			// a hashtable that is keyed by group and action ID that maps to a
			// vector of assignments
			Hashtable ht = new Hashtable();

			long currentTime = (new Date()).getTime();

			try {
				// Failures from single actions are caught so the rest still run. Only the last
				// exception and the errno read right after it are rethrown at the end; errno is
				// read at once because later calls may overwrite it.
				AssetException ae = null;
				int errcode = 0;

				// first get scheduled events for the objects
				x=objectManager.getScheduledEvents(currentTime);
				int i=0;
				// 3 seeks to an absolute row
				while(x.moveToRow(3,i+1)){
					String id = x.getValue(objectManager.getEventIDColumn());
					String actionID = x.getValue(objectManager.getActionColumn());
					String owner = x.getValue(objectManager.getRecordIDColumn());
					StringBuilder s = new StringBuilder();
					s.append("SELECT DISTINCT ").append(getTableName()).append(".*,");
					s.append(objectManager.getTableName()).append(".").append(objectManager.getObjectColumn()).append(",");
					s.append(objectManager.getTableName()).append(".").append(objectManager.getProcessColumn()).append(",");
					s.append(objectManager.getTableName()).append(".").append(objectManager.getDeadlineColumn()).append(" AS ").append("cs_processdeadline").append(",");
					s.append(objectManager.getTableName()).append(".").append(objectManager.getStatusColumn());
					s.append(" FROM ").append(getTableName()).append(",").append(objectManager.getTableName());
					s.append(" WHERE ").append(getTableName()).append(".").append("cs_ownerid").append("=").append(owner);
					s.append(" AND ").append(getTableName()).append(".").append("cs_isactive");
					s.append("=").append(quoteSQLString(WorkflowEngine.statusToString(0)));
					IList assx = querySQL(s.toString(),objectManager.getTableName());
					int j=0;
					while(assx.moveToRow(3,j+1)) {
						WorkflowAssignment ass = buildAssignment(assx);
						String groupID = ass.getGroupID();
						// if there are no grouping IDs we execute straight away
						if(groupID==null) {
							try {
								IWorkflowProcessAction action = getProcessActionID(actionID);
								IWorkflowAssignment[] resarray = new IWorkflowAssignment[1];
								resarray[0] = ass;
								action.executeAction(getICS(),this,null,resarray);
							} catch (AssetException e){
								ae = e;
								errcode = getICS().GetErrno();
							}
						}
						else {
							Hashkey key = new Hashkey(groupID,actionID);
							Vector val = (Vector)ht.get(key);
							if(val==null)
								val = new Vector();
							val.addElement(ass);
							ht.put(key,val);
						}
						j++;
					}
					// The event is deleted after its assignments are handled, even if an action
					// failed, so it does not fire again on the next tick.
					objectManager.deleteScheduledEvent(id);
					i++;
				} // end while

				// now for all the assignments that were grouped
				// by group and action ID, execute the actions
				Enumeration enoom = ht.keys();
				while(enoom.hasMoreElements()) {
					Hashkey hk = (Hashkey)enoom.nextElement();
					Vector v = (Vector)ht.get(hk);
					try {
						IWorkflowProcessAction action = getProcessActionID(hk.getActionID());
						int size = v.size();
						IWorkflowAssignment[] resarray = new IWorkflowAssignment[size];

						for(int z=0;z<size;z++) {
							resarray[z] = (IWorkflowAssignment)v.elementAt(z);
						}
						action.executeAction(getICS(),this,hk.getGroupID(),resarray);
					} catch (AssetException e) {
						errcode = getICS().GetErrno();
						ae = e;
					}
				}

				// do assignment actions
				// first get the assignment actions that are due
				StringBuilder query = new StringBuilder();
				query.append("SELECT ").append(actionTable.getTableName()).append(".").append(actionTable.getIDColumn()).append(" AS ").append(WorkflowAssignmentsActionManager.getIDColumn());
				query.append(",").append(actionTable.getTableName()).append(".").append(actionTable.getActionColumn()).append(" AS ").append(WorkflowAssignmentsActionManager.getActionColumn());
				query.append(",").append(actionTable.getTableName()).append(".").append(actionTable.getOwnerColumn()).append(" AS ").append(WorkflowAssignmentsActionManager.getOwnerColumn());
				query.append(" FROM ").append(getTableName()).append(",").append(actionTable.getTableName());
				query.append(" WHERE ").append(getTableName()).append(".").append("id");
				query.append("=").append(actionTable.getTableName()).append(".").append(WorkflowAssignmentsActionManager.getOwnerColumn());
				// A deadline of 0 means no deadline and is skipped. A row is due when deadline
				// plus the action's time offset is at or before now, e.g. deadline 1000 + offset
				// 500 = 1500 <= now 1600.
				query.append(" AND ").append(getTableName()).append(".").append("cs_deadline").append("!=").append("0");
				query.append(" AND ").append(getTableName()).append(".").append("cs_deadline").append("+");
				query.append(actionTable.getTableName()).append(".").append(WorkflowAssignmentsActionManager.getTimeColumn());
				query.append("<=").append(new Long(currentTime).toString());

				x=querySQL(query.toString(),false);
				i=0;
				// The table is reused for assignment actions. Clearing it keeps process-action
				// groups from running again under the assignment-action lookup.
				ht.clear();
				while(x.moveToRow(3,i+1)){
					String id = x.getValue(WorkflowAssignmentsActionManager.getIDColumn());
					String actionID = x.getValue(WorkflowAssignmentsActionManager.getActionColumn());
					String owner = x.getValue(WorkflowAssignmentsActionManager.getOwnerColumn());

					WorkflowAssignment ass = getAssignment(owner);

					String groupID = ass.getGroupID();
					// if there are no grouping IDs we execute straight away
					if(groupID==null) {
						try {
							IWorkflowAssignmentAction action = getAssignmentActionID(actionID);
							IWorkflowAssignment[] resarray = new IWorkflowAssignment[1];
							resarray[0] = ass;
							action.executeAction(getICS(),this,null,resarray);
						} catch (AssetException e){
							ae = e;
							errcode = getICS().GetErrno();
						}
					}
					else {
						Hashkey key = new Hashkey(groupID,actionID);
						Vector val = (Vector)ht.get(key);
						if(val==null)
							val = new Vector();
						val.addElement(ass);
						ht.put(key,val);
					}
					// The due action row is removed once handled, so the deadline query will not
					// return it again.
					actionTable.deleteRow(id);
					i++;
				} // end while


				// now for all the assignments that were grouped
				// by group and action ID, execute the actions
				enoom = ht.keys();
				while(enoom.hasMoreElements()) {
					Hashkey hk = (Hashkey)enoom.nextElement();
					Vector v = (Vector)ht.get(hk);
					try {
						IWorkflowAssignmentAction action = getAssignmentActionID(hk.getActionID());
						int size = v.size();
						IWorkflowAssignment[] resarray = new IWorkflowAssignment[size];
						for(int z=0;z<size;z++) {
							resarray[z] = (IWorkflowAssignment)v.elementAt(z);
						}
						action.executeAction(getICS(),this,hk.getGroupID(),resarray);
					} catch (AssetException e){
						errcode = getICS().GetErrno();
						ae = e;
					}
				}
				if(ae !=null) {
					getICS().SetErrno(errcode);
					throw ae;
				}
			} catch(NoSuchFieldException e) {
				// The getValue calls throw NoSuchFieldException for a column missing from the
				// result; it is reported as errno -12001.
				getICS().SetErrno(-12001);
				throw new AssetException(e.getMessage());
			}

	  } finally {
	  	lockManager.leaveWriteLock("Assignment");
	  }
	}
	/**
	 * Checks whether the function is legal for the object
	 * and returns true or false
	 */
	@Override
	public boolean isFunctionLegal(String pubid, IWorkflowableObject object,
				String functionName, boolean mustBeAssigned) throws AssetException {
		IResultReason rval = checkLegalFunction(pubid, object,functionName,mustBeAssigned);
		return (rval.getResult());
	}


}

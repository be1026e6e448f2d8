package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class WorkflowEngine extends BaseTable implements IWorkflowEngine {
    private WorkflowAssignmentsActionManager actionTable;
    private WorkflowStateManager stateManager;
    private WorkflowObjectManager objectManager;
    private IUserManager userManager;
    private ILockManager lockManager;

    /**
     * Records the current assignment's disposition, then takes one of three paths. A voting step
     * only queues this assignment. An in-place self loop only fires the step's actions. Any other
     * step closes the owner's open assignments and creates the next ones.
     */
    private void takeTheStep(String pubid, IWorkflowStep nextStep, String actionTakenComment, String assignmentComment, long optionalDeadlineTimestamp, WorkflowAssignment wa, String currentUserID, String timestamp, IParticipants askAssignments) throws AssetException {
      // first update current WA
      wa.setDisposition(0);
      wa.setDispositionUserID(currentUserID);
      wa.setDispositionComment(actionTakenComment);
      wa.setDispositionDate(timestamp);

      boolean isVoting = nextStep.getOverrideFlag();
      boolean isInplaceSelfLoop = isInplaceSelfLoop(nextStep);
      boolean isStartingStep = wa.getStateID() == null;
      boolean isInGroup = wa.getGroupID() != null;

      // A starting step is an assignment with no state ID. It never votes and is never treated as
      // grouped. An in-place self loop never votes either.
      if (isStartingStep || isInplaceSelfLoop) {
	isVoting = false;
      }
      if (isStartingStep) {
	isInGroup = false;
      }

      // The vote is only queued on this assignment. checkDeadlockResolution decides whether the
      // owner's queued votes are enough to advance.
      if (isVoting) {
	wa.setStatus(1);
	wa.setQueuedWorkflowStepID(nextStep.getID());
	wa.setGroupedComment(assignmentComment);
	wa.setAssignmentComment(assignmentComment);
	wa.setGroupedDeadline(new Long(optionalDeadlineTimestamp)); 
	saveAssignment(wa);
	checkDeadlockResolution(pubid, wa.getOwner());
      }
      else if (isInplaceSelfLoop) {

	// No rows change on this path; only the step's actions fire, for the current assignee alone.
	String owners[] = new String[1];
	owners[0] = wa.getOwner();
	String targets[][] = new String[1][];
	String comments[] = new String[1];
	comments[0] = assignmentComment;
	targets[0] = new String[1];
	targets[0][0] = wa.getAssignedUserID();
	fireStepActions(nextStep, wa.getGroupID(), owners, targets, (String [][])null, comments);

      }
      else {
	// clear all active assignments of the owner
	IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
				   "cs_ownerid" + "=" +
				   wa.getOwner() +
				   " AND (" + "cs_isactive" + "=" +
				   quoteSQLString(statusToString(0)) + " OR " +
				   "cs_isactive" + "=" +
				   quoteSQLString(statusToString(1)) + " OR " +
				   "cs_isactive" + "=" +
				   quoteSQLString(statusToString(3)) +
				   ")");

	nextStep.getEndState();
	try {
	  FTValList list = new FTValList();
	  list.setValString("ftcmd", "updaterows2");
	  list.setValString("tablename", getTableName());
	  list.setValString("Delete uploaded file(s)", "yes");
	  list.setValString("updaterowNullColumns",
			    "cs_cleardate,urlclearcomment,cs_disposition,cs_clearedby,cs_groupdeadline,urlgroupcomment");

	  int i= 0;
	  // Rows are 1-based while the batch keys are 0-based. For example, the third row fills "id2",
	  // "cs_isactive2" and so on. i ends as the number of rows written.
	  while (x.moveToRow(3, i + 1)) {
	    String id = x.getValue("id");
	    int status = stringToStatus(x.getValue("cs_isactive"));
	    list.setValString("id" + i, id);

	    // Only status 0 rows have entries in the action table to remove.
	    if (status == 0)  {
	      actionTable.deleteAssignment(id);
	    }

	    // Every other open assignment of the owner is closed with disposition 1 by the current
	    // user. urlclearcomment is in the null-column list, so an existing clear comment is
	    // re-attached as a new file here; otherwise it would be nulled.
	    if (!id.equals(wa.getID())) {
	      list.setValString("cs_isactive" + i, statusToString(2));
	      list.setValString("cs_disposition" + i, dispositionToString(1));
	      list.setValString("cs_clearedby" + i, currentUserID);
	      list.setValString("cs_cleardate" + i, timestamp);
	      String recordedComment = x.getValue("urlclearcomment");
	      // copy clearComment
	      if (recordedComment != null && recordedComment.length() > 0) {
                String fileName = getICS().genID(true);
                String folderName  = makeFolderName(fileName);
                list.setValString("urlclearcomment" + i + "_folder", folderName);
                list.setValString("urlclearcomment" + i + "_file", fileName);
                byte []bytes = x.getFileData("urlclearcomment");                
                list.setValBLOB("urlclearcomment" + i, bytes, bytes.length);               	      
	      }
	    }
	    else {
	      // With a group lock, the acting assignment stays queued (status 1). It keeps the target
	      // step, group comment and deadline so checkGroupDeadlockResolution can move the group
	      // together.
	      if (isInGroup && nextStep.getGroupLockFlag()) {
		// set group info

		list.setValString("cs_isactive" + i, statusToString(1));
		list.setValString("cs_cleardate" + i, timestamp);
    		list.setValString("cs_disposition" + i, dispositionToString(0));
		list.setValString("cs_clearedby" + i, currentUserID);
		if (actionTakenComment != null && actionTakenComment.length() > 0) {
                  String fileName = getICS().genID(true);
                  String folderName  = makeFolderName(fileName);
                  list.setValString("urlclearcomment" + i + "_folder", folderName);
                  list.setValString("urlclearcomment" + i + "_file", fileName);
                  byte []bytes = actionTakenComment.getBytes();
                  list.setValBLOB("urlclearcomment" + i, bytes, bytes.length);                  
		}
		
		list.setValString("cs_groupstep" + i, nextStep.getID());
		if (assignmentComment != null && assignmentComment.length() > 0) {
                  String fileName = getICS().genID(true);
                  String folderName  = makeFolderName(fileName);
                  list.setValString("urlgroupcomment" + i + "_folder", folderName);
                  list.setValString("urlgroupcomment" + i + "_file", fileName);
                  byte []bytes = assignmentComment.getBytes();
                  list.setValBLOB("urlgroupcomment" + i, bytes, bytes.length);                  
		}
		// The deadline is always written, so 0 is stored as "0".
		list.setValString("cs_groupdeadline" + i, (new Long(optionalDeadlineTimestamp)).toString());
		
	      }
	      else {
		list.setValString("cs_isactive" + i, statusToString(2));
		list.setValString("cs_disposition" + i, dispositionToString(0));
		list.setValString("cs_clearedby" + i, currentUserID);
		list.setValString("cs_cleardate" + i, timestamp);
		if (actionTakenComment != null && actionTakenComment.length() > 0) {
                  String fileName = getICS().genID(true);
                  String folderName  = makeFolderName(fileName);
                  list.setValString("urlclearcomment" + i + "_folder", folderName);
                  list.setValString("urlclearcomment" + i + "_file", fileName);
                  byte []bytes = actionTakenComment.getBytes();
                  list.setValBLOB("urlclearcomment" + i, bytes, bytes.length);                  
		}
	      }
	    }

	    i++;
	  }

	  // With no matching rows the catalog manager is not called at all.
	  if (i > 0) {
	    callCatalogManager(list);
	  }
	  
	}
	catch (NoSuchFieldException e) {
	  getICS().SetErrno(-12001);
	  throw new AssetException(e.getMessage());
	}

	if (isInGroup && nextStep.getGroupLockFlag()) {
	  checkGroupDeadlockResolution(pubid, wa.getGroupID());
	}
	else {
	  // A step of type 1 with an end state reuses the same assignee and role in the end state. It
	  // gets disposition 3 and no disposition user. Every other step lets defineNewAssignments
	  // work out the assignees.
	  if (nextStep.getStepType() == 1 &&
	      nextStep.getEndState() != null) {
	    WorkflowAssignment newwa = new WorkflowAssignment();
	    newwa.setOwner(wa.getOwner());
	    newwa.setStateID(nextStep.getEndState());
	    newwa.setDisposition(3);
	    newwa.setDispositionUserID(null);
	    newwa.setDispositionComment(null);
	    newwa.setDispositionDate(null);
	    newwa.setGroupID(wa.getGroupID());
	    // The previous assignee becomes the assigner of the new assignment.
	    newwa.setAssignerUserID(wa.getAssignedUserID());

	    newwa.setAssignedUserID(wa.getAssignedUserID());
	    newwa.setAssignedUserRole(wa.getAssignedUserRole());

	    newwa.setAssignDate(timestamp);

	    newwa.setAssignmentComment(assignmentComment);
	    newwa.setDeadline(optionalDeadlineTimestamp);

	    saveAssignment(newwa);

	    String owners[] = new String[1];
	    owners[0] = newwa.getOwner();
	    String comments[] = new String[1];
	    comments[0] = assignmentComment;
	    String targets[][] = new String[1][];
	    targets[0] = new String[1];
	    targets[0][0] = newwa.getAssignedUserID();
	    fireStepActions(nextStep, newwa.getGroupID(), owners, targets, (String[][])null, comments);
	  }
	  else {
	    defineNewAssignments(pubid, wa.getOwner(), nextStep, wa.getGroupID(), 
				 assignmentComment, optionalDeadlineTimestamp, askAssignments);

	  }
	}

      }

    }

    /**
     * Sets an explicit deadline for an assignment and schedules the timed actions of its
     * state when the assignment is open and none of them are scheduled yet.
     */
    @Override
    public void setAssignmentDeadline(String assignmentID, long deadline) throws AssetException {
      // The write lock covers the row update and the scheduling; finally releases it even when
      // either throws.
      lockManager.enterWriteLock("Assignment");
      try {

	FTValList list = new FTValList();
	list.setValString("ftcmd", "updaterow");
	list.setValString("tablename", getTableName());
	list.setValString("id", assignmentID);
	list.setValString("cs_deadline", (new Long(deadline)).toString());
	callCatalogManager(list);

	WorkflowAssignment assignment = getAssignment(assignmentID);

        IWorkflowState state = stateManager.getStateID(assignment.getStateID());
        IWorkflowTimedActionList alist = state.getActions();

	// Schedules only for an open assignment with nothing already scheduled, so actions are never
	// added twice.
	if (assignment.getStatus() == 0 && !actionTable.isAnyActionsScheduled(assignmentID, alist)) {
	  actionTable.addActions(assignmentID, alist);
	}

      }
      finally {
        lockManager.leaveWriteLock("Assignment");
      }
        
    }

    /**
     * Reopens the queued assignments of an object and reschedules the timed actions
     * of their states.
     */
    @Override
    public void clearQueuedObjectStep(String pubid, IWorkflowableObject object) throws AssetException {
      lockManager.enterWriteLock("Assignment");
      try {
	
	String recordID = objectManager.getRecordID(object);
	// An object without a workflow record has nothing queued; this returns without error.
	if (recordID == null) {
	  return;
	}

	Render.InvalidateWorkflowState(getICS(), object);

	IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
			   "cs_ownerid" + "=" + recordID +
			   " AND " + "cs_isactive" + "=" + 
			   quoteSQLString(statusToString(1)));
        FTValList list = new FTValList();
        list.setValString("ftcmd", "updaterows2");
        list.setValString("tablename", getTableName());
        list.setValString("Delete uploaded file(s)", "yes");
        list.setValString("updaterowNullColumns",
			  "cs_disposition,cs_cleardate,cs_clearedby,urlclearcomment,cs_targetstep,cs_groupstep,urlgroupcomment,cs_groupdeadline");

        try {
          // Each queued row goes back to open. Its target and group columns are nulled and its
          // timed actions are deleted and re-added, so the state's actions start over.
          for (int i = 0; x.moveToRow(3, i + 1); i++) {
            String id = x.getValue("id");
            list.setValString("id" + i, id);
	    list.setValString("cs_isactive" + i, statusToString(0));

	    actionTable.deleteAssignment(id);

	    IWorkflowState state = stateManager.getStateID(x.getValue("cs_workflowstatus"));
	    IWorkflowTimedActionList alist = state.getActions();
	    actionTable.addActions(id, alist);
          }
        }
        catch (NoSuchFieldException e) {
          getICS().SetErrno(-12001);
          throw new AssetException(e.getMessage());
        }

        // The catalog manager is called even when no queued rows were found.
        callCatalogManager(list);
	// Reopened assignments may change whether the owner's votes resolve.
	checkDeadlockResolution(pubid, recordID);
      }
      finally {
        lockManager.leaveWriteLock("Assignment");
      }

    }

    /**
     * Abstain from voting on a group assignment
     */
    @Override
    public void abstainFromVoting(String pubid, String assignmentID, String comment) throws AssetException {
      lockManager.enterWriteLock("Assignment");
      try {

	WorkflowAssignment wa = getAssignment(assignmentID);

	// Only status 2 is rejected, so open, queued or abstained assignments may abstain.
	if (wa.getStatus() == 2) {
	  getICS().SetErrno(-12035);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
	}

	if (objectManager.getStatus(wa.getOwner()) != 0) {
	  getICS().SetErrno(-12076);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessNotActive"));
	}

        String userID = userManager.getLoginUserID();
        String timestamp = Util.formatJdbcDate(new Date());
        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
			   "cs_ownerid" + "=" +
			   wa.getOwner() +
			   " AND (" + "cs_isactive" + "=" +
			   quoteSQLString(statusToString(0)) + " OR " +
			   "cs_isactive" + "=" +
			   quoteSQLString(statusToString(1)) + ")");

	// Abstaining is refused when this is the owner's only open or queued assignment, since no one
	// would be left to act.
	if (x.numRows() == 1) {
	  getICS().SetErrno(-12027);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowCantAbstain"));
	}

	Render.InvalidateWorkflowState(getICS(), objectManager.getObject(wa.getOwner()));
	  
	FTValList list = new FTValList();
	list.setValString("ftcmd", "updaterow2");
	list.setValString("tablename", getTableName());
	list.setValString("Delete uploaded file(s)", "yes");
	list.setValString("updaterowNullColumns", 
			  "cs_clearedby,cs_disposition,cs_cleardate,urlclearcomment,cs_groupstep,cs_targetstepcs_groupdeadline,urlgroupcomment");
	String myID = wa.getID();
	list.setValString("id", myID);
	list.setValString("cs_clearedby", userID);
	if (comment != null && comment.length() > 0) {
          String fileName = getICS().genID(true);
          String folderName  = makeFolderName(fileName);
          list.setValString("urlclearcomment" + "_folder", folderName);
          list.setValString("urlclearcomment" + "_file", fileName);
	  byte bytes[] = comment.getBytes();
          list.setValBLOB("urlclearcomment", bytes, bytes.length);
	}
	// Status 3 with disposition 0 and a "0" group deadline marks an abstention, unlike the status
	// 2 of a cancel.
	list.setValString("cs_isactive", statusToString(3));
	list.setValString("cs_disposition", dispositionToString(0));
	list.setValString("cs_cleardate", timestamp);
	list.setValString("cs_groupdeadline", "0");

	// Removes this assignment's timed actions before its row is updated.
	actionTable.deleteAssignment(myID);
	callCatalogManager(list);

	checkDeadlockResolution(pubid, wa.getOwner());

      }
      finally {
        lockManager.leaveWriteLock("Assignment");
      }
      
      
    }

    /**
     * Cancels a specified assignment
     */
    @Override
    public void cancelAssignment(String pubid, String assignmentID, String comment) throws AssetException {
      lockManager.enterWriteLock("Assignment");
      try {

	WorkflowAssignment wa = getAssignment(assignmentID);
	// Only open (0) or queued (1) assignments can be cancelled.
	if (wa.getStatus() != 0 && wa.getStatus() != 1) {
	  getICS().SetErrno(-12035);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
	}

	if (objectManager.getStatus(wa.getOwner()) != 0) {
	  getICS().SetErrno(-12076);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessNotActive"));
	}

        String userID = userManager.getLoginUserID();
        String timestamp = Util.formatJdbcDate(new Date());
        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
			   "cs_ownerid" + "=" +
			   wa.getOwner() +
			   " AND (" + "cs_isactive" + "=" +
			   quoteSQLString(statusToString(0)) + " OR " +
			   "cs_isactive" + "=" +
			   quoteSQLString(statusToString(1)) + ")");

	// The last open or queued assignment of an owner cannot be cancelled.
	if (x.numRows() == 1) {
	  getICS().SetErrno(-12027);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowCantCancel"));
	}

	Render.InvalidateWorkflowState(getICS(), objectManager.getObject(wa.getOwner()));
	  
	FTValList list = new FTValList();
	list.setValString("ftcmd", "updaterow2");
	list.setValString("tablename", getTableName());
	list.setValString("Delete uploaded file(s)", "yes");
	list.setValString("updaterowNullColumns", 
			  "cs_clearedby,cs_disposition,cs_cleardate,urlclearcomment,cs_groupstep,cs_targetstep,cs_groupdeadline,urlgroupcomment");
	String myID = wa.getID();
	list.setValString("id", myID);
	list.setValString("cs_clearedby", userID);
	if (comment != null && comment.length() > 0) {
          String fileName = getICS().genID(true);
          String folderName  = makeFolderName(fileName);
          list.setValString("urlclearcomment" + "_folder", folderName);
          list.setValString("urlclearcomment" + "_file", fileName);
	  byte bytes[] = comment.getBytes();
          list.setValBLOB("urlclearcomment", bytes, bytes.length);
	}
	// Status 2 with disposition 1 records a cancellation by the login user.
	list.setValString("cs_isactive", statusToString(2));
	list.setValString("cs_disposition", dispositionToString(1));
	list.setValString("cs_cleardate", timestamp);

	actionTable.deleteAssignment(myID);
	callCatalogManager(list);

	checkDeadlockResolution(pubid, wa.getOwner());

      }
      finally {
        lockManager.leaveWriteLock("Assignment");
      }
    }
    
    /**
     * Cancels all assignments of an object and ends its workflow process.
     * @throws AssetException if the object is not in a workflow process
     */
    @Override
    public void closeAssignments(String pubid, IWorkflowableObject object, String closeComment) throws AssetException {
      lockManager.enterWriteLock("Assignment");
      try {
        String recordID = objectManager.getRecordID(object);
        // Closing an object that has no workflow record fails with errno -12049.
        if (recordID == null) {
          getICS().SetErrno(-12049);
          throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowObjectNotInProcess"));
        }

        Render.InvalidateWorkflowState(getICS(), object);
	// Assignments are cancelled before the process ends, while the object still has its record.
	cancelObjectAssignments(pubid, object, closeComment);
	objectManager.endObjectProcess(recordID);
      }
      finally {
        lockManager.leaveWriteLock("Assignment");
      }

    }
    
    /**
     * Computes a set of all possible assignees for the role of an assignment except for the
     * currently known ones. The assignment and the object's process must be active.
     */
    @Override
    public String[] getDelegateeCandidates(String pubid, String assignmentID) throws AssetException {
      // A read lock is enough because no rows are written here.
      lockManager.enterReadLock("Assignment");        
      try {
	
	WorkflowAssignment wa = getAssignment(assignmentID);

	// Open, queued and abstained (3) assignments can delegate; status 2 cannot.
	if (wa.getStatus() != 0 && 
	    wa.getStatus() != 1 &&
	    wa.getStatus() != 3) {
	  getICS().SetErrno(-12053);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
	}

	if (objectManager.getStatus(wa.getOwner()) != 0) {
	  getICS().SetErrno(-12076);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessNotActive"));
	}

	String assignedRole = wa.getAssignedUserRole();	
	if (assignedRole == null) {
	  getICS().SetErrno(-12053);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNoRole"));
	}

	String assigned = wa.getAssignedUserID();
	if (assigned == null) {
	  getICS().SetErrno(-12053);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNoAssignees"));
	}

	IWorkflowableObject object = wa.getAssignedObject();

	// now we know we have a valid assignment and it is safe to pull the role information
	IRoleList rl = new RoleList();
	rl.addRole(assignedRole);

	IParticipants p = buildCandidateParticipants(pubid, object, rl);

	String users[] = p.getParticipantsForRole(assignedRole);

	// Counts every open, queued or abstained assignment in the same role, not just this one.
	IList currentAssignments = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
					    "cs_ownerid" + "=" +
					    wa.getOwner() +
					    " AND (" + "cs_isactive" + "=" +
					    quoteSQLString(statusToString(0)) + " OR " +
					    "cs_isactive" + "=" +
					    quoteSQLString(statusToString(1)) + " OR " +
					    "cs_isactive" + "=" +
					    quoteSQLString(statusToString(3)) + 
					    ") AND " +
					    "cs_assignedrole" +
					    "=" + quoteSQLString(assignedRole)
					    );
	
	Hashtable ht = new Hashtable();

	int i = 0;

	while (currentAssignments.moveToRow(3, i + 1)) {
	  String assignee = currentAssignments.getValue("cs_assignedto");
	  if (assignee != null && assignee.length() > 0) 
	    ht.put(assignee, assignee);
	  
	  i++;
	}

	Vector results = new Vector();

	for(i = 0; i < users.length; i++) {
	  String candidateUserID = users[i];

	  // Excludes the current assignee and anyone already holding an assignment in this role.
	  // Hashtable.contains checks values, and each value equals its key here. Example: role users
	  // a, b, c; assigned a; b holds another assignment; the result is {c}.
	  if (!candidateUserID.equals(assigned) && 
	      !ht.contains(candidateUserID)) {
	    results.addElement(candidateUserID);
	  }
	}

	String rval[] = new String[results.size()];
	results.copyInto(rval);

	return rval;
      }	
      catch (NoSuchFieldException e){
          getICS().SetErrno(-12001);
          throw new AssetException(e.getMessage());
      }
      finally {
        lockManager.leaveReadLock("Assignment");
      }
    } 

}

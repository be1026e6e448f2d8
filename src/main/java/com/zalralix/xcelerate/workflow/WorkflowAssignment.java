package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;

/**
   This class represents a  workflow assignment. This class is merely
   transport mechanism that arranges the various assignment variables together.
 **/
 

public class WorkflowAssignment implements IWorkflowAssignment {

	/**
	 * All fields start unset. Numeric defaults are deadline 0, status 0 (active), disposition 3
	 * (unknown) and processStatus 1.
	 */
	private String id				 =	null;	/* ID of specific assignment	*/
	private String ownerID		 =	null;	/* ID of parent workflow		*/
	private IWorkflowableObject assignedObject = null; /* workflow object assigned to */
	private String assigner		 =	null;	/* User assigning the workflow	*/
	private String assigned		 =	null;	/* Assigned User ID				*/
	private String assignedRole		 =	null;	/* Assigned User's Role			*/
	private String state			 =	null;	/* Current assigned's state		*/
	private String group			 =	null;	/* Optional assigned group		*/
	private String groupedWorkflowStep			 =	null;	/* Optional assigned workflow step group		*/
	private String queuedWorkflowStep			 =	null;	/* Optional assigned workflow step queue		*/
	private String assignDate		 =	null;	/* Assignment date				*/
	private String disposeDate		 =	null;	/* Disposition date				*/
	private long deadline		 =	0;	/* deadline	*/
	private String disposer		 =	null;	/* User who disposed of assignment*/
	private int status = 0;			/* Status: 0 active, 1 queued, 2 inactive */
	private int disposition = 3;			/* Disposition: 0 completed, 1 cancelled, 2 delegated, 3 unknown */
	private String assignComment	 =	null;	/* Assignment comment			*/
	private String disposeComment	 =	null;	/* Disposition comment			*/
	/**
	 * A boxed Long, so null can mean "no grouped deadline", unlike deadline, which defaults to 0.
	 */
	private Long groupedDeadline = null;			
	private String groupedComment = null;			
	private String process 		 = null;	/* ID of process				*/
	/**
	 * Defaults to 1, unlike status, which defaults to 0.
	 */
	private int processStatus =  1;
	private long processDeadline =	0;	/* deadline for process			*/
	

/**
   Scatter all of the bits and pieces in an assignment into a set of ICS
   variables that can be used to pass the object to a callxml tag. The
   variables are named with the given prefix followed by
   <PRE>
   	id
   	assigner
   	assigned
   	assignrole
   	assigncomment
   	state
   	group
   	assigndate
   	disposition
   	disposedate
   	disposeuser
   	disposecomment
   	deadline
   	status
   </PRE>
   @param ics	ICS object on which to set the variables
   @param pre	Prefix for the variable names
 **/
@Override
public void scatter(ICS ics, String pre) {

	// With pre "asg_", the names become asg_id, asg_assigner, and so on. Owner, assigned object,
	// grouped and queued step IDs, grouped deadline and comment, and the process fields are not
	// scattered.
	setVar(ics, pre+"id", id);
	setVar(ics, pre+"assigner", assigner);
	setVar(ics, pre+"assigned", assigned);
	setVar(ics, pre+"assignrole", assignedRole);
	setVar(ics, pre+"assigncomment", assignComment);
	setVar(ics, pre+"state", state);
	setVar(ics, pre+"group", group);
	setVar(ics, pre+"assigndate", assignDate);
	// A disposition outside 0..3 maps to null and is scattered as "". For example, 7 gives "".
	setVar(ics, pre+"disposition", dispositionToString(disposition));
	setVar(ics, pre+"disposedate", disposeDate);
	setVar(ics, pre+"disposeuser", disposer);
	setVar(ics, pre+"disposecomment", disposeComment);
	// deadline is always scattered as a number. The default 0 gives "0", never "".
	setVar(ics, pre+"deadline", new Long(deadline).toString());
	setVar(ics, pre+"status", statusToString(status));

	}

/**
 * Null becomes "", so every listed name is set on each scatter call, even when the field is unset.
 */
private static void setVar(ICS ics, String name, String value) {
	if (value==null)
		ics.SetVar(name,"");
	else
		ics.SetVar(name,value);
	}

/**
 * Maps 0..3 to its word. Any other value gives null.
 */
private static String dispositionToString(int status) {
	String rval;
	switch(status) {
		case IWorkflowAssignment.DISPOSITION_COMPLETED:
			rval = "completed";
			break;
		case IWorkflowAssignment.DISPOSITION_CANCELLED:
			rval = "cancelled";
			break;
		case IWorkflowAssignment.DISPOSITION_DELEGATED:
			rval = "delegated";
			break;
		case IWorkflowAssignment.DISPOSITION_UNKNOWN:
			rval = "unknown";
			break;
		default:
			rval = null;
			break;
		}
	return rval;
	}

/**
 * Maps 0..2 to its word. Any other value gives null.
 */
private static String statusToString(int status) {
	String rval;
	switch(status) {
		case IWorkflowAssignment.STATUS_ACTIVE:
			rval = "active";
			break;
		case IWorkflowAssignment.STATUS_QUEUED:
			rval = "queued";
			break;
		case IWorkflowAssignment.STATUS_NOTACTIVE:
			rval = "inactive";
			break;
		default:
			rval = null;
			break;
		}
	return rval;
	}

/**
  Retrieve the assignment ID.
  @return		The unique assignment ID; null if not created
 **/
@Override
public String getID() {
	return id;
	}

/**
  Save an assignment ID.
  @param id		ID to be saved
 **/
public void setID(String id) {
	this.id = id;
	}

/**
  Retrieve the owner (work) ID.
  @return			Workflow linked to the assignment
 **/
@Override
public String getOwner() {
	return ownerID;
	}

/**
  Save the (work) owner ID.
  @param ownerID			Workflow linked to the assignment
 **/
public void setOwner(String ownerID) {
	this.ownerID = ownerID;
	}

/**
  Retrieve the assigner user ID.
  @return			User performing the assignment
 **/
@Override
public String getAssignerUserID() {
	return assigner;
	}

/**
  Save the assigner user ID.
  @param userID		User performing the assignment
 **/
public void setAssignerUserID(String userID) {
	assigner = userID;
	}

/**
  Retrieve the assigned user ID.
  @return			User which owns this assignment 
 **/
@Override
public String getAssignedUserID() {
	return assigned;
	}

/**
  Save the assigned user ID.
  @param userID		User which owns this assignment
 **/
public void setAssignedUserID(String userID) {
	assigned = userID;
	}

@Override
public String getAssignedUserRole() {
	return assignedRole;
	}

public void setAssignedUserRole(String role) {
    assignedRole = role;
    }
    
/**
  Retrieve the state ID.
  @return		The state ID; may be null
 **/
@Override
public String getStateID() {
	return state;
	}

/**
  Save the state ID.
  @param stateID		The state ID
 **/
public void setStateID(String stateID) {
	state = stateID;
	}

/**
  Retrieve the group ID. The group ID is normally null.
  @return		The group ID for the workflow
 **/
@Override
public String getGroupID() {
	return group;
	}

/**
  Save the group ID. The group ID is normally null.
  @param groupID		ID of the new group
 **/
public void setGroupID(String groupID) {
	group = groupID;
	}


@Override
public String getGroupedWorkflowStepID() {
	return groupedWorkflowStep;
	}

public void setGroupedWorkflowStepID(String gWorkflowStep) {
	groupedWorkflowStep = gWorkflowStep;
	}


@Override
public String getQueuedWorkflowStepID() {
	return queuedWorkflowStep;
	}

public void setQueuedWorkflowStepID(String qWorkflowStep) {
	queuedWorkflowStep = qWorkflowStep;
	}

/**
  Retrieve the assignment date.
  @return		The assignment date
 **/
@Override
public String getAssignDate() {
	return assignDate;
	}

/**
  Save the assignment date.
  @param date		Date on which the assignment was made
 **/
public void setAssignDate(String date) {
	assignDate = date;
	}

/**
  Retrieve the disposition date.
  @return		The disposition date
 **/
@Override
public String getDispositionDate() {
	return disposeDate;
	}

/**
  Save the disposition date.
  @param date		Disposition date
 **/
public void setDispositionDate(String date) {
	disposeDate = date;
	}

/**
  Retrieve the deadline.
  @return		The deadline for the assignment 
 **/
@Override
public long getDeadline() {
	return deadline;
	}

/**
  Save the deadline.
  @param time		Deadline for the assignment
 **/
public void setDeadline(long time) {
	deadline = time;
	}

/**
  Retrieve the user ID of the completer.
  @return		User ID of person disposing an assignment
 **/
@Override
public String getDispositionUserID() {
	return disposer;
	}

/**
  Save the user ID of the completer.
  @param userID		User ID of person disposing an assignment
 **/
public void setDispositionUserID(String userID) {
	disposer = userID;
	}

/**
  Retrieve the status: 0 active, 1 queued, 2 inactive.
  @return		The assignment status
 **/
@Override
public int getStatus() {
	return status;
	}

/**
  Save the status: 0 active, 1 queued, 2 inactive.
  @param status		The desired status
 **/
public void setStatus(int status) {
	// No range check. A value outside 0..2 is stored but scattered as "".
	this.status = status;
	}

/**
  Retrieve the disposition. 
  @return		The disposition: 0 completed, 1 cancelled, 2 delegated, 3 unknown
 **/
@Override
public int getDisposition() {
	return disposition;
	}

/**
  Save the disposition
  @param disp	Value of the disposition
 **/
public void setDisposition(int disp) {
	// No range check. A value outside 0..3 is stored but scattered as "".
	disposition = disp;
	}

/**
  Retrieve the assignment comment
  @return		The assignment comment
 **/
@Override
public String getAssignmentComment() {
	return assignComment;
	}


/**
  Save the assignment comment
  @param comment		Comment for the assignment
 **/
public void setAssignmentComment(String comment) {
	assignComment = comment;
	}

/**
  Retrieve the disposition comment
  @return		The comment for the disposition
 **/
@Override
public String getDispositionComment() {
	return disposeComment;
	}

/**
  Save the disposition comment
  @param comment		Comment for the disposition
 **/
public void setDispositionComment(String comment) {
	disposeComment = comment;
	}

@Override
public Long getGroupedDeadline() {
	return groupedDeadline;
	}

public void setGroupedDeadline(Long value) {
	groupedDeadline = value;
	}

@Override
public String getGroupedComment() {
	return groupedComment;
	}

public void setGroupedComment(String comment) {
	groupedComment = comment;
	}

/**
	Get the assigned object.
	@return		The workflowable object assigned to
 */
@Override
public IWorkflowableObject getAssignedObject() {
	// Null until setAssignedObject is called. scatter never reads it.
	return assignedObject;
	}

/**
	Set the assigned object.
	@param assignedObject	The object to set as the assigned object.
*/
	public void setAssignedObject(IWorkflowableObject assignedObject) {
	this.assignedObject = assignedObject;
	}

	/**
	 * The process fields are carried only through their accessors, never through scatter.
	 */
	public void setProcessStatus(int pStatus) {
		processStatus = pStatus;
	}
	@Override
	public int getProcessStatus() {
		return processStatus;
	}
	public void setProcessDeadline(long deadline) {      
	this.processDeadline = deadline; 
	}

	@Override
	public long getProcessDeadline() {
	return this.processDeadline; 
	}

	public void setProcess(String process) { this.process = process; }
	@Override
	public String getProcess() { return process; }

}

package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * An IWorkflowAssignment is an object created when someone is assigned to
 * an IWorkflowStep, either because their role is activated, or because they
 * have been delegated a step by someone else.
 */
public interface IWorkflowAssignment
{
    
    /**
     * Interface for a column in this object's table
     */
    public static final String 
        ID = "id",
        ASSIGNER = "assigner",
        ASSIGNED = "assigned",
        ASSIGNEDROLE = "assignrole",
        STATE = "state",
        GROUP = "group",
        ASSIGNDATE = "assigndate",
        DISPOSITION = "disposition",
        DISPOSEDATE = "disposedate",
        DISPOSER = "disposeuser",
        DISPOSECOMMENT = "disposecomment",
        ASSIGNCOMMENT = "assigncomment",
        DEADLINE = "deadline",
        STATUS = "status";

    /**
     * Possible values for a step Status
     */
    public static final int STATUS_ACTIVE = 0,
        STATUS_QUEUED = 1,
        STATUS_NOTACTIVE = 2,
        STATUS_ABSTAIN = 3;

    /**
     * Possible values for a step disposition
     */
    public static final int DISPOSITION_COMPLETED = 0,
        DISPOSITION_CANCELLED = 1,
        DISPOSITION_DELEGATED = 2,
        DISPOSITION_UNKNOWN = 3;
    
    /**
     * Returns the ID of this object
     * @return ID of this object
     */
    public String getID();

    
    /**
     * Initializes this object from the given IC at the given prefix.
     * @param ics IC to initialize from
     * @param prefix IC prefix to initialize from
     */
    public void scatter(ICS ics, String prefix);
    
    /**
     * Returns the ID of the IWorkflowable that owns this object.
     * Null is returned if it is a stand-alone assignment.
     * @return String the id of this object's assignable
     */
    public String getOwner();
    
    /**
     * Returns the assigned object.  
     * @return IWorkflowableObject
     */
    public IWorkflowableObject getAssignedObject();
    
    /**
     * Returns the user Id of the assigner - the user who created
     * this object to assign the user who will dispose of it.
     * @return assigner's user ID
     */
    public String getAssignerUserID();

    /**
     * Gets the user ID of the user assigned to dispose of this object
     * @return String the user ID of the assigned user
     */
    public String getAssignedUserID();

    /**
     * Gets the role through which this assignment came
     * @return String role ID to which this assignment is assigned
     */
    public String getAssignedUserRole();

    /**
     * Gets the state this assignment is used in
     * @return String the stateID 
     */
    public String getStateID();

    /**
     * Gets the group of this assignment, if it's part of a 
     * group of grouped assignments. Null if no group.
     * @return String the assignment to which this assignment is grouped to 
     */
    public String getGroupID();

    /**
     * If this assignment is queued, its the ID of the workflow step
     * to which the assignment is queued, i.e. the step that owns this assignment
     * @return String ID of workflow step that owns this assignment
     */
    public String getQueuedWorkflowStepID();

    /**
     * If this assignment is grouped, its the ID of the workflow step
     * to which the assignment is grouped, i.e. the step that owns this assignment
     * @return String ID of workflow step that owns this assignment
     */
    public String getGroupedWorkflowStepID();

    /**
     * Gets the date this assignment was created
     * @return String the date this object was assigned
     */
    public String getAssignDate();

    /**
     * Gets the date this assignment was disposed, if disposed
     * @return String the date disposed, or null
     */
    public String getDispositionDate();

    /**
     * Gets the date at which this assignment must be disposed, if it has one
     * @return date at which this assignment is due
     */
    public long getDeadline();

    /**
     * Gets the user ID of the person to handle disposition for this step,
     * if delegated, else null
     * @return String the dispositionUserID
     */
    public String getDispositionUserID();

    /**
     * Gets the status of this assignment
     * @return int the status
     */
    public int getStatus();

    /**
     * Gets the disposition of this assignment
     * @return int the disposition
     */
    public int getDisposition();

    /**
     * Gets the grouped deadline of this assignment, if grouped.
     * Grouped assignments always occur on the same step, so the question is 
     * which set of assignments has the smaller deadline and
     * which set has the larger.  So the others are all null
     * @return Long the grouped deadline
     */
    public Long getGroupedDeadline();

    /**
     * Gets the grouped comment of this assignment, if grouped.
     * @return String the grouped comment
     */
    public String getGroupedComment();

    /**
     * Gets the assignment comment of this assignment
     * @return String the assignment comment
     */
    public String getAssignmentComment();

    /**
     * Gets the disposition comment of this assignment
     * @return String the disposition comment
     */
    public String getDispositionComment();




    // API which assumes we only use 1 process name per object.
    /**
     * get the workflow process id from the object implementing this interface
     *
     * @return String id 
     */
    public String getProcess();

    /**
     * get the deadline for the step from the object implementing this interface 
     *
     * @return long deadline
     */
    public long getProcessDeadline();

    /**
     * get the status from the object implementing this interface 
     *
     * @return int status
     */
    public int getProcessStatus();

}

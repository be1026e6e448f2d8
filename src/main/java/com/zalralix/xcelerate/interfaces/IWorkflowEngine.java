/*
 * Declares the contract a workflow engine exposes to the rest of the program: defining and storing
 * workflow objects (functions, states, processes, conditions, several kinds of actions, groups and
 * privileges), mirroring them through a MirrorQueue, and driving assets through processes by
 * starting, completing, delegating and closing assignments. Most object kinds follow one shape: a
 * createNew method builds an unsaved instance, set stores it, get by ID or by name reads it back,
 * and delete removes it by ID. Every method except the factories can fail with AssetException.
 * Deadlines travel as long values throughout.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.publish.MirrorQueue;

/**
 * Implementations are expected to cover every object kind with the same grouping, so adding a new
 * kind means adding its create, mirror, saveMirrored, get, set and delete members together to keep
 * the pattern uniform for callers.
 */
public interface IWorkflowEngine
{
	
	/**
	 * These three codes reuse the values 0 to 2, as do ACTIONSORT_ and STATUS_ below, so a bare
	 * int cannot show which set it came from; its meaning depends on the parameter that receives
	 * it.
	 */
	public static final int SORT_NONE = 0;
	public static final int SORT_ASSIGNEDDATE = 1;
	public static final int SORT_DEADLINE = 2;
	
	/**
	 * Same values as the SORT_ codes but a separate set, used for ordering action listings rather
	 * than assignments.
	 */
	public static final int ACTIONSORT_NAME = 0;
	public static final int ACTIONSORT_DESCRIPTION = 1;
	public static final int ACTIONSORT_ELEMENT = 2;

	/**
	 * These are distinct from IWorkflowProcess.STATUS_VALID and STATUS_DELETED, which also start
	 * at 0, so a process status and one of these codes must not be compared directly.
	 */
	public static final int STATUS_ACTIVE = 0;
	public static final int STATUS_INACTIVE = 1;
	public static final int STATUS_PUSHED = 2;

	// management methods

	public void install( String dbEncoding )
		throws AssetException;

	/**
	 * Counterpart of install; takes no encoding, so any database details it needs must come from
	 * the implementation itself.
	 */
	public void deinstall()
		throws AssetException;

	// access control methods - privilege management

	public void mirrorAccessObjects( MirrorQueue queue )
		throws AssetException;

	/**
	 * Receives only an encoding and no queue, so it can only persist what the implementation
	 * already holds, which pairs it with the preceding mirror call on the same engine.
	 */
	public void saveMirroredAccessObjects( String dbEncoding )
		throws AssetException;

	// function management methods

	public IWorkflowFunction createNewFunction()
		throws AssetException;

	/**
	 * idsWanted narrows which functions are queued; the same idsWanted-plus-queue shape repeats
	 * for every other object kind below.
	 */
	public void mirrorFunctionObjects( String[] idsWanted, MirrorQueue queue )
		throws AssetException;
	
	/**
	 * Follows the same pattern as saveMirroredAccessObjects, completing a mirrorFunctionObjects
	 * transfer on the receiving side.
	 */
	public void saveMirroredFunctionObjects( String dbEncoding )
		throws AssetException;

	/**
	 * Lookup by unique identifier; prefer it over getFunctionName, whose key IWorkflowFunction
	 * calls only relatively unique.
	 */
	public IWorkflowFunction getFunctionID( String id )
		throws AssetException;

	public IWorkflowFunction getFunctionName( String name )
		throws AssetException;

	public void setFunction( IWorkflowFunction function )
		throws AssetException;

	/**
	 * Unlike processes and groups, functions are listed without any site or type filter.
	 */
	public IWorkflowFunction[] getAllFunctions()
		throws AssetException;

	/**
	 * Removal is by ID only; there is no delete-by-name counterpart for any object kind.
	 */
	public void deleteFunctionID( String id )
		throws AssetException;

	// privilege management methods
	
	public IWorkflowPrivs createNewPrivs();
	
	/**
	 * Privileges are attached per workflowable object; an IWorkflowPrivs from createNewPrivs can
	 * be filled through its own create and add methods before being passed to setObjectPrivs.
	 */
	public IWorkflowPrivs getObjectPrivs( IWorkflowableObject object )
		throws AssetException;

	/**
	 * Replaces the privilege list for one object; the list is matched by function ID and state ID
	 * as IWorkflowPrivs.getPriv shows.
	 */
	public void setObjectPrivs( IWorkflowableObject object, IWorkflowPrivs privs )
		throws AssetException;

	// workflow process management methods

	public IWorkflowProcess createNewProcess();

	/**
	 * Queues the selected processes for mirroring; the processes' steps, actions and privileges
	 * hang off IWorkflowProcess, so they are part of what a process carries.
	 */
	public void mirrorProcessObjects( String[] idsWanted, MirrorQueue queue )
		throws AssetException;

	public void saveMirroredProcessObjects( String dbEncoding )
		throws AssetException;

	/**
	 * Use this when a specific process matters, since IWorkflowProcess states that process names
	 * need not be unique.
	 */
	public IWorkflowProcess getProcessID( String id )
		throws AssetException;

	/**
	 * With duplicate process names allowed, which match this returns is up to the implementation.
	 */
	public IWorkflowProcess getProcessName( String name )
		throws AssetException;

	public void setProcess( IWorkflowProcess process )
		throws AssetException;

	/**
	 * Filters processes by one site and one object type; the next overload accepts several sites
	 * at once.
	 */
	public IWorkflowProcess[] getAllProcesses( Long siteID, String objectType )
		throws AssetException;

	/**
	 * Array form of the site filter, letting a caller ask about several sites in a single call.
	 */
	public IWorkflowProcess[] getAllProcesses( Long[] siteIDs, String objectType )
		throws AssetException;

	/**
	 * IWorkflowProcess defines a STATUS_DELETED value, so callers reading processes should check
	 * getStatus instead of assuming every returned process is live.
	 */
	public void deleteProcessID( String id )
		throws AssetException;

	// individual state management methods

	public IWorkflowState createNewState();
	
	public void mirrorStateObjects( String[] idsWanted, MirrorQueue queue )
		throws AssetException;
	
	public void saveMirroredStateObjects( String dbEncoding )
		throws AssetException;
	
	public IWorkflowState getStateID( String id )
		throws AssetException;

	public IWorkflowState getStateName( String name )
		throws AssetException;

	public void setState( IWorkflowState state )
		throws AssetException;

	public void deleteStateID( String id )
		throws AssetException;

	public IWorkflowState[] getAllStates()
		throws AssetException;

	/**
	 * Narrows states to those of one process, identified by its ID rather than its name.
	 */
	public IWorkflowState[] getAllStatesForProcess( String processID )
		throws AssetException;

	// workflow condition management methods

	public IWorkflowCondition createNewCondition();
	
	public void mirrorConditionObjects( String[] idsWanted, MirrorQueue queue )
		throws AssetException;
	
	public void saveMirroredConditionObjects( String dbEncoding )
		throws AssetException;
	
	/**
	 * The int argument selects which conditions are offered; each get-available method below for
	 * an action kind takes the same kind of int.
	 */
	public IWorkflowCondition[] getAvailableConditions( int actionType )
		throws AssetException;

	public IWorkflowCondition getConditionID( String id )
		throws AssetException;

	public IWorkflowCondition getConditionName( String name )
		throws AssetException;

	public void setCondition( IWorkflowCondition action )
		throws AssetException;

	public void deleteConditionID( String id )
		throws AssetException;

	// workflow assignment action management methods

	public IWorkflowAssignmentAction createNewAssignmentAction();

	public void mirrorAssignmentActionObjects( String[] idsWanted, MirrorQueue queue )
		throws AssetException;
	
	public void saveMirroredAssignmentActionObjects( String dbEncoding )
		throws AssetException;
	
	/**
	 * Same actionType filtering as getAvailableConditions, applied to assignment actions.
	 */
	public IWorkflowAssignmentAction[] getAvailableAssignmentActions( int actionType )
		throws AssetException;

	public IWorkflowAssignmentAction getAssignmentActionID( String id )
		throws AssetException;

	public IWorkflowAssignmentAction getAssignmentActionName( String name )
		throws AssetException;

	public void setAssignmentAction( IWorkflowAssignmentAction action )
		throws AssetException;

	public void deleteAssignmentActionID( String id )
		throws AssetException;

	// workflow process action management methods

	public IWorkflowProcessAction createNewProcessAction();

	public void mirrorProcessActionObjects( String[] idsWanted, MirrorQueue queue )
		throws AssetException;
	
	public void saveMirroredProcessActionObjects( String dbEncoding )
		throws AssetException;
	
	/**
	 * Process actions listed here are later run through IWorkflowProcessAction.executeAction with
	 * a process ID and the enabled assignments.
	 */
	public IWorkflowProcessAction[] getAvailableProcessActions( int actionType )
		throws AssetException;

	public IWorkflowProcessAction getProcessActionID( String id )
		throws AssetException;

	public IWorkflowProcessAction getProcessActionName( String name )
		throws AssetException;

	public void setProcessAction( IWorkflowProcessAction action )
		throws AssetException;

	public void deleteProcessActionID( String id )
		throws AssetException;

	// workflow step action management methods

	public IWorkflowStepAction createNewStepAction();

	public void mirrorStepActionObjects( String[] idsWanted, MirrorQueue queue )
		throws AssetException;
	
	public void saveMirroredStepActionObjects( String dbEncoding )
		throws AssetException;
	
	/**
	 * Step actions are what IWorkflowStep.getCompletionActions lists for each step.
	 */
	public IWorkflowStepAction[] getAvailableStepActions( int actionType )
		throws AssetException;

	public IWorkflowStepAction getStepActionID( String id )
		throws AssetException;

	public IWorkflowStepAction getStepActionName( String name )
		throws AssetException;

	public void setStepAction( IWorkflowStepAction action )
		throws AssetException;

	public void deleteStepActionID( String id )
		throws AssetException;

	// workflow delegate action management methods

	public IWorkflowDelegateAction createNewDelegateAction();
	
	public void mirrorDelegateActionObjects( String[] idsWanted, MirrorQueue queue )
		throws AssetException;
	
	public void saveMirroredDelegateActionObjects( String dbEncoding )
		throws AssetException;
	
	/**
	 * Delegate actions are held per process by IWorkflowProcess.getDelegateActions.
	 */
	public IWorkflowDelegateAction[] getAvailableDelegateActions( int actionType )
		throws AssetException;

	public IWorkflowDelegateAction getDelegateActionID( String id )
		throws AssetException;

	public IWorkflowDelegateAction getDelegateActionName( String name )
		throws AssetException;

	public void setDelegateAction( IWorkflowDelegateAction action )
		throws AssetException;

	public void deleteDelegateActionID( String id )
		throws AssetException;

	// workflow deadlock action management methods

	public IWorkflowDeadlockAction createNewDeadlockAction();
	
	public void mirrorDeadlockActionObjects( String[] idsWanted, MirrorQueue queue )
		throws AssetException;
	
	public void saveMirroredDeadlockActionObjects( String dbEncoding )
		throws AssetException;
	
	/**
	 * Deadlock actions are held per step by IWorkflowStep.getDeadlockActions.
	 */
	public IWorkflowDeadlockAction[] getAvailableDeadlockActions( int actionType )
		throws AssetException;

	public IWorkflowDeadlockAction getDeadlockActionID( String id )
		throws AssetException;

	public IWorkflowDeadlockAction getDeadlockActionName( String name )
		throws AssetException;

	public void setDeadlockAction( IWorkflowDeadlockAction action )
		throws AssetException;

	public void deleteDeadlockActionID( String id )
		throws AssetException;

	// workflow group action management methods

	public IWorkflowGroupAction createNewGroupAction();

	public void mirrorGroupActionObjects( String[] idsWanted, MirrorQueue queue )
		throws AssetException;
	
	public void saveMirroredGroupActionObjects( String dbEncoding )
		throws AssetException;
	
	/**
	 * Group actions run over an array of objects through IWorkflowGroupAction.executeAction rather
	 * than one object at a time.
	 */
	public IWorkflowGroupAction[] getAvailableGroupActions( int actionType )
		throws AssetException;

	public IWorkflowGroupAction getGroupActionID( String id )
		throws AssetException;

	public IWorkflowGroupAction getGroupActionName( String name )
		throws AssetException;

	public void setGroupAction( IWorkflowGroupAction action )
		throws AssetException;

	public void deleteGroupActionID( String id )
		throws AssetException;

	// workflow group management methods

	public IWorkflowGroup createNewGroup();

	public void mirrorGroupObjects( String[] idsWanted, MirrorQueue queue )
		throws AssetException;

	public void saveMirroredGroupObjects( String dbEncoding )
		throws AssetException;

	/**
	 * Groups are filtered by site because IWorkflowGroup keeps a list of the sites in which it may
	 * be used.
	 */
	public IWorkflowGroup[] getAvailableGroups( Long siteID )
		throws AssetException;

	/**
	 * Adds a role filter to the site filter, which suits checks against a group's edit or delete
	 * roles.
	 */
	public IWorkflowGroup[] getAvailableGroups( Long siteID, String[] allowedRoles )
		throws AssetException;

	public IWorkflowGroup getGroupID( String id )
		throws AssetException;

	public IWorkflowGroup getGroupName( String name )
		throws AssetException;

	public void setGroup( IWorkflowGroup group )
		throws AssetException;

	public void deleteGroupID( String id )
		throws AssetException;

	// core methods

	public IListBasic getActiveObjectWorkflowProcesses( IWorkflowableObject object )
		throws AssetException;

	/**
	 * A yes-or-no check before starting; the start methods still declare AssetException, so a
	 * positive answer does not rule out failure.
	 */
	public boolean canStartWorkflow( String processID, String userName )
		throws AssetException;

	/**
	 * Lets a caller show or choose assignees before calling the participants-taking start
	 * overload.
	 */
	public IParticipants getStartWorkflowCandidateAssignees( String processID, IWorkflowableObject object, String userName )
		throws AssetException;

	/**
	 * Factory for an empty participants holder that callers fill and pass to the start, complete
	 * and group methods.
	 */
	public IParticipants newParticipants();
	
	/**
	 * Simplest start: no explicit participants and no escalation settings.
	 */
	public void startObjectWorkflowProcess( String processID, IWorkflowableObject object, String comment, String userName, long absoluteDeadlineLong )
		throws AssetException;
		
	/**
	 * Adds chosen participants and an escalation deadline.
	 */
	public void startObjectWorkflowProcess( String processID, IWorkflowableObject object, String comment, String userName, long absoluteDeadlineLong, IParticipants participants, long escalationDeadlineLong )
		throws AssetException;
	
	/**
	 * Also names who receives the escalation, extending the previous overload.
	 */
	public void startObjectWorkflowProcess( String processID, IWorkflowableObject object, String comment, String userName, long absoluteDeadlineLong, IParticipants participants, long escalationDeadlineLong, IParticipants escalationParticipants )
		throws AssetException;
	
	/**
	 * Checked by group name and user name, in line with the delete roles kept on IWorkflowGroup.
	 */
	public boolean canDeleteGroup( String groupName, String userName )
		throws AssetException;

	/**
	 * Edit counterpart of canDeleteGroup, tied to the group's edit roles.
	 */
	public boolean canEditGroup( String groupName, String userName )
		throws AssetException;

	/**
	 * Returns a single String for the object's group membership, not a list.
	 */
	public String getGroupMembership( IWorkflowableObject object )
		throws AssetException;

	/**
	 * Shortest form of addObjectToGroup; the overloads below add a comment, a deadline and
	 * participants.
	 */
	public void addObjectToGroup( String groupName, IWorkflowableObject object, String userName )
		throws AssetException;

	/**
	 * Gives the candidates to use for the participants-taking addObjectToGroup overload.
	 */
	public IParticipants getAddObjectToGroupCandidateAssignees( String groupName, IWorkflowableObject object, String userName )
		throws AssetException;

	public void addObjectToGroup( String groupName, IWorkflowableObject object, String comment, String userName, long absoluteDeadlineLong )
		throws AssetException;
	
		
	/**
	 * Most complete addObjectToGroup form, carrying explicit participants.
	 */
	public void addObjectToGroup( String groupName, IWorkflowableObject object, String comment, String userName, long absoluteDeadlineLong, IParticipants participants )
		throws AssetException;
	
	/**
	 * IWorkflowGroup describes its absolute deadline as milliseconds since the epoch; the object
	 * deadline here uses a long of the same kind.
	 */
	public long getAbsoluteDeadline( IWorkflowableObject object )
		throws AssetException;

	public void setAbsoluteDeadline( IWorkflowableObject object, long absoluteDeadlineLong )
		throws AssetException;

	/**
	 * Takes no user name, unlike addObjectToGroup, so no per-user check is expressed in the
	 * signature.
	 */
	public void removeObjectFromGroup( String groupName, IWorkflowableObject object )
		throws AssetException;

	public void setObjectParticipants( IWorkflowableObject object, IParticipants participants )
		throws AssetException;

	public IParticipants getObjectParticipants( IWorkflowableObject object )
		throws AssetException;

	/**
	 * Potential participants are worked out per step, object and acting user.
	 */
	public IParticipants getPotentialParticipants( String stepID, IWorkflowableObject object, String userName )
		throws AssetException;
	
	/**
	 * Assignment search: the array arguments filter the results, the code and abs pairs bound the
	 * assigned range, sortArray and reverseSort order the results, and maxAssets limits their
	 * number.
	 */
	public IWorkflowAssignment[] getFilteredAssignments( Long siteID, IWorkflowableObject[] selection,
                                   Integer[] thumbnailSearch, Integer[] infoSearch, Integer[] participantSearch,
                                   String[] processSearch, String[] groupSearch, String[] userSearch,
                                   String[] processNames, String[] groupNames, String[] actionNames,
                                   String[] assetTypes, String fromAssignedCode,
                                   String fromAssignedAbs, String toAssignedCode, String toAssignedAbs,
                                   Boolean assignedLoHiSort, Integer[] sortArray, Boolean reverseSort,
                                   int maxAssets, boolean returnExtraPriorAssignee )
		throws AssetException;

	/**
	 * Same as the first overload plus typeSortArray for ordering by type names.
	 */
	public IWorkflowAssignment[] getFilteredAssignments( Long siteID, IWorkflowableObject[] selection,
                                   Integer[] thumbnailSearch, Integer[] infoSearch, Integer[] participantSearch,
                                   String[] processSearch, String[] groupSearch, String[] userSearch,
                                   String[] processNames, String[] groupNames, String[] actionNames,
                                   String[] assetTypes, String fromAssignedCode,
                                   String fromAssignedAbs, String toAssignedCode, String toAssignedAbs,
                                   Boolean assignedLoHiSort, Integer[] sortArray, Boolean reverseSort,
                                   String[] typeSortArray, int maxAssets, boolean returnExtraPriorAssignee )
		throws AssetException;

	/**
	 * Replaces the assigned range with a completion range and adds roleless, complete and
	 * start-state filters.
	 */
	public IWorkflowAssignment[] getFilteredAssignments( Long siteID, IWorkflowableObject[] selection,
                                   Integer[] thumbnailSearch, Integer[] infoSearch, Integer[] participantSearch,
                                   Integer[] rolelessSearch, Integer[] completeSearch, String[] processSearch,
                                   String[] groupSearch, String[] userSearch, String[] processNames,
                                   String[] groupNames, String[] actionNames, String[] startStateNames,
                                   String fromCompleteCode,
                                   String fromCompleteAbs, String toCompleteCode, String toCompleteAbs,
                                   Boolean completeLoHiSort, Integer[] sortArray, Boolean reverseSort,
                                   String[] typeSortArray, int maxAssets, boolean returnExtraPriorAssignee )
		throws AssetException;	

	/**
	 * Adds buffered code and abs filters plus a secondary sort key and its own reverse flag.
	 */
	public IWorkflowAssignment[] getFilteredAssignments( Long siteID, IWorkflowableObject[] selection,
                                   Integer[] thumbnailSearch, Integer[] infoSearch, Integer[] participantSearch,
                                   Integer[] rolelessSearch, Integer[] completeSearch, String[] processSearch,
                                   String[] groupSearch, String[] userSearch, String[] processNames,
                                   boolean bignored, String[] bufferedCodeSearch, 
                                   String[] bufferedAbsSearch, String[] bufferedExclCodeSearch, 
                                   String fromCompleteCode,
                                   String fromCompleteAbs, String toCompleteCode, String toCompleteAbs,
                                   Boolean completeLoHiSort, Integer[] sortArray, Boolean reverseSort,
                                   Integer[] secondarySortArray, Boolean secondaryReverseSort, String[] typeSortArray,
                                   int maxAssets, boolean returnExtraPriorAssignee )
		throws AssetException;	

	/**
	 * Widest overload; onlyThoseWithHistory further narrows the result.
	 */
	public IWorkflowAssignment[] getFilteredAssignments( Long siteID, IWorkflowableObject[] selection,
                                   Integer[] thumbnailSearch, Integer[] infoSearch, Integer[] participantSearch,
                                   Integer[] rolelessSearch, Integer[] completeSearch, String[] processSearch,
                                   String[] groupSearch, String[] userSearch, String[] processNames,
                                   boolean bignored, String[] bufferedCodeSearch, 
                                   String[] bufferedAbsSearch, String[] bufferedExclCodeSearch, 
                                   String fromCompleteCode,
                                   String fromCompleteAbs, String toCompleteCode, String toCompleteAbs,
                                   Boolean completeLoHiSort, Integer[] sortArray, Boolean reverseSort,
                                   Integer[] secondarySortArray, Boolean secondaryReverseSort, String[] typeSortArray,
                                   int maxAssets, boolean returnExtraPriorAssignee ,	boolean onlyThoseWithHistory	)
		throws AssetException;	
	
	public IWorkflowableObject[] getGroupMembers( String groupName )
		throws AssetException;

	public IWorkflowAssignment getAssignmentID( String assignmentID )
		throws AssetException;

	/**
	 * Legal next steps depend on the user, the object and the current step ID, which feeds
	 * completeAssignment's stepID.
	 */
	public IWorkflowStep[] getLegalNextWorkflowSteps( String userName, IWorkflowableObject object, String stepID )
		throws AssetException;

	/**
	 * Explains why a step is blocked, given the step the user would leave from.
	 */
	public String getBlockingReason( String userName, String stepID, IWorkflowStep originatingStep )
		throws AssetException;

	/**
	 * Candidates for the participants-taking completeAssignment overload.
	 */
	public IParticipants getCompleteAssignmentCandidateAssignees( String userName, String executingGroupID, String assignmentID )
		throws AssetException;

	/**
	 * Returns a String rather than void, so callers can act on the engine's answer after
	 * completion.
	 */
	public String completeAssignment( String userName, String comment, String stepID, String executingGroupID, String assignmentID, long absoluteDeadlineLong )
		throws AssetException;

	public String completeAssignment( String userName, String comment, String stepID, String executingGroupID, String assignmentID, long absoluteDeadlineLong, IParticipants participants )
		throws AssetException;

	/**
	 * Assigns the object to the given user directly, with a deadline.
	 */
	public void assignToSelf( IWorkflowableObject object, String userName, long absoluteDeadlineLong )
		throws AssetException;
		
	public void setAssignmentDeadline( String assignmentID, long absoluteDeadlineLong )
		throws AssetException;

	/**
	 * Keyed by step, process and user rather than by assignment ID, unlike delegateAssignment.
	 */
	public void abstainFromVoting( String stepID, String processID, String userName )
		throws AssetException;

	/**
	 * Uses the same step, process and user keys as abstainFromVoting.
	 */
	public void cancelAssignment( String stepID, String processID, String userName )
		throws AssetException;

	/**
	 * Closes the object's assignments in one process on behalf of a user.
	 */
	public void closeAssignments( String processID, IWorkflowableObject object, String userName )
		throws AssetException;

	/**
	 * Takes a process name rather than an ID, which matters because process names need not be
	 * unique.
	 */
	public void clearQueuedObjectStep( String processName, IWorkflowableObject object )
		throws AssetException;

	/**
	 * Candidate list for the delegateeName passed to delegateAssignment.
	 */
	public String[] getDelegateeCandidates( String assignmentID, String delegatorName )
		throws AssetException;

	public void delegateAssignment( String assignmentID, String delegateeName, String userName, String comment )
		throws AssetException;
	
	/**
	 * Current state ID of the object, which IWorkflowPrivs.getPriv pairs with a function ID.
	 */
	public String getObjectStateID( IWorkflowableObject object )
		throws AssetException;
	
	/**
	 * Returns a single String identifying the object's workflow process.
	 */
	public String getObjectWorkflowProcess( IWorkflowableObject object )
		throws AssetException;
	
	/**
	 * Looks up a step directly by ID, without first loading its process.
	 */
	public IWorkflowStep getStepID( String id )
		throws AssetException;	

	/**
	 * A step's deadlock actions come from IWorkflowStep.getDeadlockActions.
	 */
	public boolean isObjectDeadlocked( IWorkflowableObject object )
		throws AssetException;

	/**
	 * History comes back as assignment objects, the same type that getFilteredAssignments returns.
	 */
	public IWorkflowAssignment[] getObjectHistory( IWorkflowableObject object )
		throws AssetException;

	public void executeTimedActions() // runs all the timed actions inside the workflow engine
		throws AssetException;
	
	/**
	 * Boolean form of the legality check; checkLegalFunction returns an IResultReason instead,
	 * carrying more than a yes or no.
	 */
	public boolean isFunctionLegal( String functionName, IWorkflowableObject object, String userName, boolean intsPosName )
		throws AssetException;
	
	/**
	 * The boolean flag distinguishes this overload from the three-argument form below.
	 */
	public IResultReason checkLegalFunction( String functionName, IWorkflowableObject object, String userName, boolean checkingDir )
		throws AssetException;
	
	public IResultReason checkLegalFunction( String functionName, IWorkflowableObject object, String userName )
		throws AssetException;
	
	/**
	 * Engine callbacks for deletions made elsewhere, so workflow data does not refer to removed
	 * objects.
	 */
	public void noteObjectDeletion( IWorkflowableObject object )
		throws AssetException;

	/**
	 * Batch form of noteObjectDeletion.
	 */
	public void noteObjectsDeletion( IWorkflowableObject[] objects )
		throws AssetException;

	public void noteAssetTypeDeletion( String subtype )
		throws AssetException;
	
	/**
	 * The parameter is named subtype although this call concerns a site.
	 */
	public void noteSiteDeletion( String subtype )
		throws AssetException;
	
	/**
	 * Any assignment counts here; the next two narrow the test to one user or to a group.
	 */
	public boolean checkObjectAssigned( IWorkflowableObject object )
		throws AssetException;
	
	public boolean checkObjectAssignedToUser( IWorkflowableObject object, String user )
		throws AssetException;
	
	public boolean checkObjectAssignedToGroup( IWorkflowableObject object )
		throws AssetException;
	
	/**
	 * Checked by process name, and related to the deadline type that IWorkflowProcess defines as
	 * DEADLINE_NONE or DEADLINE_ASK.
	 */
	public boolean checkInitialDeadlineAllowed( String processName )
		throws AssetException;
	
	public boolean checkProcessActive( String processName )
		throws AssetException;
	
	/**
	 * Takes no arguments, so it is not limited to any one object or process.
	 */
	public void deleteWorkflowHistory()
		throws AssetException;
	
}

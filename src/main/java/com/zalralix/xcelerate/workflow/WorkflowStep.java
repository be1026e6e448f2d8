package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IWorkflowActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;

import java.io.Serializable;

/*******************************************************************************
 * <code>WorkflowStep</code> is a class used to hold the information of a 
 * <code>IWorkflowStep</code>.<p>
 *******************************************************************************/
public class WorkflowStep implements IWorkflowStep, Serializable {

	/*******************************************************************************
	 * Default serial UID field.
	 *******************************************************************************/
	private static final long serialVersionUID = 6322491655906590053L;

	/**
	 * The lists start non-empty-safe, so scatter and gather work on a freshly built step. The ids
	 * are kept as strings.
	 */
	private String id = null;
	private String name = null;
	private String startState = null;
	private String endState = null;
	private boolean overrideFlag = false;
	private boolean groupLockFlag = false;
	/**
	 * In both codes 0 is the default: 0 is "full" for step type and "default" for deadline type.
	 */
	private int stepType = 0;
	private int deadlineType = 0;
	private IRoleList roleList = new RoleList();
	private IRoleList notifyList = new RoleList();
	private IWorkflowActionList conditions = new WorkflowActionList();
	private IWorkflowActionList actions = new WorkflowActionList();
	private IWorkflowActionList deadlockActions = new WorkflowActionList();

	/**
	 * Null fields are written as this empty string, and getVar turns an empty var back into null,
	 * so null values round-trip.
	 */
	protected static final String EMPTY = "";
	
	/***********************************************************
	 * Scatter the step data to ics vars with this prefix name.
	 * @param	<code>ics</code> the current context
	 * @param	<code>prefix</code> the prefix of the vars.
	 ***********************************************************/
	@Override
	public void scatter(ICS ics, String prefix) {

		// The var names written here must match those read in gather. For example, prefix "s"
		// gives "sid", "sstartstate" and "sdeadlinetype".
		setVar(ics, prefix+"id", id);
		setVar(ics, prefix+"name", name);
		setVar(ics, prefix+"startstate", startState);
		setVar(ics, prefix+"endstate", endState);
		setVar(ics, prefix+"override", booleanToString(overrideFlag));
		setVar(ics, prefix+"grouplock", booleanToString(groupLockFlag));
		// An unknown code maps to null and is therefore written as an empty var.
		setVar(ics, prefix+"type", typeToString(stepType));
		setVar(ics, prefix+"deadlinetype", deadlineTypeToString(deadlineType));

		conditions.scatter(ics, prefix+"conditions");
		actions.scatter(ics, prefix+"actions");
		deadlockActions.scatter(ics, prefix+"deadlockactions");
		roleList.scatter(ics, prefix+"authroles");
		notifyList.scatter(ics, prefix+"notifyroles");
	}


	/***********************************************************
	 * deadlineTypeToString
	 ***********************************************************/
	private static String deadlineTypeToString(int type) {
		// Only codes 0 and 1 have names, and this must stay the inverse of stringToDeadlineType.
		switch(type) {
		case IWorkflowStep.DEADLINE_DEFAULT:
			return "default";
		case IWorkflowStep.DEADLINE_ASK:
			return "ask";
		default:
			return null;
		}
	}


	/***********************************************************
	 * stringToDeadlineType
	 ***********************************************************/
	private static int stringToDeadlineType(String x) {
		// A missing or empty value means 0 ("default"). Any unknown name gives -1.
		if((x == null) || (x.length() == 0)) return IWorkflowStep.DEADLINE_DEFAULT;
		if(x.equals("default")) {
			return IWorkflowStep.DEADLINE_DEFAULT;
		} else if(x.equals("ask")) {
			return IWorkflowStep.DEADLINE_ASK;
		} else {
			return -1;
		}
	}


	/***********************************************************
	 * typeToString
	 ***********************************************************/
	private static String typeToString(int type) {
		switch(type) {
		case IWorkflowStep.TYPE_FULL:
			return "full";
		case IWorkflowStep.TYPE_INPLACE:
			return "inplace";
		case IWorkflowStep.TYPE_UNASSIGNED:
			return "unassigned";
		case IWorkflowStep.TYPE_ASK:
			return "ask";
		case IWorkflowStep.TYPE_ALL:
			return "all";
		default:
			return null;
		}
	}


	/***********************************************************
	 * stringToType
	 ***********************************************************/
	private static int stringToType(String x) {
		// A missing or empty type var gives -1, as does an unknown name, which scatter then
		// writes as empty.
		if((x == null) || (x.length() == 0)) return -1;
		if(x.equals("full")) {
			return IWorkflowStep.TYPE_FULL;
		} else if(x.equals("inplace")) {
			return IWorkflowStep.TYPE_INPLACE;
		} else if(x.equals("unassigned")) {
			return IWorkflowStep.TYPE_UNASSIGNED;
		} else if(x.equals("ask")) {
			return IWorkflowStep.TYPE_ASK;
		} else if(x.equals("all")) {
			return IWorkflowStep.TYPE_ALL;
		} else {
			return -1;
		}
	}

	/*******************************************************************************
	 * booleanToString
	 ******************************************************************************/
	private static String booleanToString(boolean x) {
		return x?"true":"false";
	}


	/*******************************************************************************
	 * stringToBoolean
	 ******************************************************************************/
	private static boolean stringToBoolean(String x) {
		// Only the exact lowercase "true" counts. "TRUE", an empty value and null all give false.
		if((x != null) && (x.equals("true"))) return true;
		else return false;
	}


	/*******************************************************************************
	 * Convenience method to set a field to the <code>ics</code> variables.
	 ******************************************************************************/
	private static void setVar(ICS ics, String varName, String varValue) {
		if(varValue==null) ics.SetVar(varName, EMPTY);
		else ics.SetVar(varName, varValue);
	}


	/*******************************************************************************
	 * Convenience method to get a field from the ics variables.
	 ******************************************************************************/
	protected static String getVar(ICS ics, String varName) {
		// An empty var is read as null, while a missing var is already null.
		String var = ics.GetVar(varName);
		if ((var != null) && (var.length() == 0)) {
			return null;
		} else {
			return var;
		}
	}


	/***********************************************************
	 * Gather step data from ics vars with this prefix name.
	 * @param	<code>ics</code> the current context
	 * @param	<code>prefix</code> the prefix of the vars.
	 ***********************************************************/
	@Override
	public void gather(ICS ics, String prefix) {
		// Every scalar field is overwritten, including with null for missing vars. The lists are
		// gathered into the existing list objects.
		id = getVar(ics, prefix+"id");
		name = getVar(ics, prefix+"name");
		startState = getVar(ics, prefix+"startstate");
		endState = getVar(ics, prefix+"endstate");
		overrideFlag = stringToBoolean(getVar(ics, prefix+"override"));
		groupLockFlag = stringToBoolean(getVar(ics, prefix+"grouplock"));
		stepType = stringToType(getVar(ics, prefix+"type"));
		deadlineType = stringToDeadlineType(getVar(ics, prefix+"deadlinetype"));

		conditions.gather(ics, prefix+"conditions");
		actions.gather(ics, prefix+"actions");
		deadlockActions.gather(ics, prefix+"deadlockactions");

		roleList.gather(ics, prefix+"authroles");
		notifyList.gather(ics, prefix+"notifyroles");
	}

		
	/***********************************************************
	 * Set the identifier of the step.
	 ***********************************************************/
	public void setID(String id) { this.id = id; }

		
	/***********************************************************
	 * Get the step's identifier.
	 ***********************************************************/
	@Override
	public String getID() { return id; }

		
	/***********************************************************
	 * Set the step's name.
	 * @param	<code>name</code> the step's new name.
	 ***********************************************************/
	@Override
	public void setName(String name) { this.name = name; }

		
	/***********************************************************
	 * Get the step's name.
	 ***********************************************************/
	@Override
	public String getName() { return name; }

		
	/***********************************************************
	 * Get the step's condition actions.
	 ***********************************************************/
	@Override
	public IWorkflowActionList getConditions() { return conditions; }

		
	/***********************************************************
	 * Set the step's condition actions.
	 * @param	<code>list</code> the new list of condition actions.
	 ***********************************************************/
	@Override
	public void setConditions(IWorkflowActionList list) { conditions = list; }

		
	/***********************************************************
	 * Get the step's action list.
	 ***********************************************************/
	@Override
	public IWorkflowActionList getCompletionActions() { return actions; }

		
	/***********************************************************
	 * Set the step's action list.
	 * @param	<code>list</code> the new list of actions.
	 ***********************************************************/
	@Override
	public void setCompletionActions(IWorkflowActionList list) { actions = list; }

		
	/***********************************************************
	 * Get the step's starting state identifier.
	 ***********************************************************/
	@Override
	public String getStartState() { return startState; }
		
	/***********************************************************
	 * Set the step's starting state identifier.
	 * @param	<code>stateID</code> the new starting state's identifier
	 ***********************************************************/
	@Override
	public void setStartState(String stateID) { startState = stateID; }


	/***********************************************************
	 * Get the step's ending state identifier.
	 ***********************************************************/
	@Override
	public String getEndState() { return endState; }
		
		
	/***********************************************************
	 * Set the step's ending state identifier.
	 * @param	<code>stateID</code> the new ending state's identifier
	 ***********************************************************/
	@Override
	public void setEndState(String stateID) { endState = stateID; }


	/***********************************************************
	 * Get this step's override flag.
	 ***********************************************************/
	@Override
	public boolean getOverrideFlag() { return overrideFlag; }


	/***********************************************************
	 * Set this step's override flag.
	 * @param	<code>flag</code> the step's new override flag
	 ***********************************************************/
	@Override
	public void setOverrideFlag(boolean flag) { overrideFlag = flag; }


	/***********************************************************
	 * Get this step's group lock flag.
	 ***********************************************************/
	@Override
	public boolean getGroupLockFlag() { return groupLockFlag; }


	/***********************************************************
	 * Set this step's group lock flag.
	 * @param	<code>grouplock</code> the step's new group lock flag
	 ***********************************************************/
	@Override
	public void setGroupLockFlag(boolean grouplock) { groupLockFlag = grouplock; }

	/***********************************************************
	 * Get the step's authorization role list.
	 ***********************************************************/
	@Override
	public IRoleList getAuthorizationRoles() { return roleList; }

		
	/***********************************************************
	 * Set the step's authorization role list.
	 * @param	<code>list</code> the new list of authorization roles
	 ***********************************************************/
	@Override
	public void setAuthorizationRoles(IRoleList list) { roleList = list; }

		
	/***********************************************************
	 * Get the step's notification role list.
	 ***********************************************************/
	@Override
	public IRoleList getNotifyRoles() { return notifyList; }
	
	
	/***********************************************************
	 * Set the step's notification role list.
	 * @param	<code>list</code> the new list of notification roles
	 ***********************************************************/
	@Override
	public void setNotifyRoles(IRoleList list) { notifyList = list; }

		
	/***********************************************************
	 * Get the step's deadlock actions.
	 ***********************************************************/
	@Override
	public IWorkflowActionList getDeadlockActions() { return deadlockActions; }

		
	/***********************************************************
	 * Set the step's deadlock actions.
	 * @param	<code>list</code> the new list of deadlock actions.
	 ***********************************************************/
	@Override
	public void setDeadlockActions(IWorkflowActionList list) { deadlockActions = list; }


	/***********************************************************
	 * Get the step's type
	 ***********************************************************/
	@Override
	public int getStepType() { return stepType; }


	/***********************************************************
	 * Set the step's type
	 * @param	<code>type</code> the new step type.
	 ***********************************************************/
	@Override
	public void setStepType(int type) { stepType = type; }


	/***********************************************************
	 * Get the step's deadline type
	 ***********************************************************/
	@Override
	public int getDeadlineType() { return deadlineType; }


	/***********************************************************
	 * Set the step's deadline type
	 * @param	<code>type</code> the new step deadline type.
	 ***********************************************************/
	@Override
	public void setDeadlineType(int type) { deadlineType = type; }


	/***********************************************************
	 * This returns whether this step requires participants
	 * (only steps of type "full" do)
	 ***********************************************************/
	@Override
	public boolean checkStepRequiresParticipants() {
		// Only type 0 ("full") requires participants. An unknown type (-1) does not.
		return (stepType == IWorkflowStep.TYPE_FULL);
	}


}

package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignmentAction;
import com.zalralix.xcelerate.interfaces.IWorkflowCondition;
import com.zalralix.xcelerate.interfaces.IWorkflowDeadlockAction;
import com.zalralix.xcelerate.interfaces.IWorkflowDelegateAction;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowGroupAction;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;
import com.zalralix.xcelerate.interfaces.IWorkflowProcessAction;
import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowStepAction;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.util.BaseTable;
import java.util.Hashtable;

/**
 * Facade over the workflow managers. Edits that touch several managers run under the
 * "WorkflowEngine" write lock, and saves of mirrored objects run under the separate
 * "Mirror_WorkflowEngine" lock name.
 */
public class WorkflowEngine extends BaseTable implements IWorkflowEngine {
	private WorkflowAssignmentsActionManager actionTable;
	private WorkflowProcessManager processManager;
	private WorkflowStateManager stateManager;
	private WorkflowConditionManager conditionManager;
	private WorkflowAssignmentActionManager assignmentActionManager;
	private WorkflowProcessActionManager processActionManager;
	private WorkflowStepActionManager stepActionManager;
	private WorkflowDelegateActionManager delegateActionManager;
	private WorkflowGroupManager groupManager;
	private WorkflowDeadlockActionManager deadlockActionManager;
	private WorkflowGroupActionManager groupActionManager;
	private WorkflowObjectManager objectManager;
	private UnassignedObjectsManager privsManager;
	private ILockManager lockManager;

	@Override
	public void deleteProcessID(String processID) throws AssetException {
		// The lock is entered outside the try, so the finally block releases only a lock that was
		// actually taken.
		lockManager.enterWriteLock("WorkflowEngine");
		try {
			IEventManager em = EventManagerFactory.make(getICS());
			Hashtable args = new Hashtable<>();
			args.put("processid", processID);
			// Same pattern as deleteStateID: the event fires first and is undone if deleteProcess
			// throws.
			IRollbackObject ro = em.triggerEvent("voidprocess", args);
			try {
				processManager.deleteProcess(processID);
				// Clearing ro marks success, so the finally block leaves the event in place.
				ro = null;
			} finally {
				// undo the event when the deletion failed, keeping the original error number
				if (ro != null) {
					int errno = getICS().GetErrno();
					ro.undoAction();
					getICS().SetErrno(errno);
				}
			}
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	@Override
	public IWorkflowState createNewState() {
		return new WorkflowState();
	}

	@Override
	public void mirrorStateObjects(String[] idArray, MirrorQueue mq) throws AssetException {
		stateManager.mirrorObjects(idArray, mq);
	}

	@Override
	public void saveMirroredStateObjects(String mirrorSessionID) throws AssetException {
		// Mirror saves take their own lock name rather than "WorkflowEngine". Every saveMirrored
		// method in this class follows the same pattern.
		lockManager.enterWriteLock("Mirror_WorkflowEngine");
		try {
			stateManager.saveMirroredObjects(mirrorSessionID);
		} finally {
			lockManager.leaveWriteLock("Mirror_WorkflowEngine");
		}
	}

	@Override
	public IWorkflowState getStateID(String stateID) throws AssetException {
		return stateManager.getStateID(stateID);
	}

	@Override
	public IWorkflowState getStateName(String stateName) throws AssetException {
		return stateManager.getStateName(stateName);
	}

	@Override
	public void setState(IWorkflowState state) throws AssetException {
		lockManager.enterWriteLock("WorkflowEngine");
		try {
			stateManager.setState(state);
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	@Override
	public void deleteStateID(String stateID) throws AssetException {
		// Done before the lock and the event, so a null or non-numeric id throws AssetException
		// before anything is held or triggered. Only this normalized form goes into the SQL text;
		// the managers and the event still get the raw stateID.
		String numericStateID = toNumericID(stateID);
		lockManager.enterWriteLock("WorkflowEngine");
		try {
			IEventManager em = EventManagerFactory.make(getICS());
			Hashtable args = new Hashtable<>();
			args.put("stateid", stateID);
			// The event fires before any row is deleted. Its rollback object is the only way to
			// undo it if a later step throws.
			IRollbackObject ro = em.triggerEvent("deletestate", args);
			try {
				stateManager.deleteState(stateID);
				processManager.deleteState(stateID);
				// Finds every row still in the deleted state. Each of those rows loses its
				// assignments and is then removed from this table.
				IList x = querySQL("SELECT id FROM " + getTableName() + " WHERE " + "cs_workflowstatus" + "="
						+ numericStateID);
				FTValList list = new FTValList();
				list.setValString("ftcmd", "deleterows");
				list.setValString("tablename", getTableName());
				int i = 0;
				try {
					// Rows are visited from 1 while the ids are numbered from 0. With two matching
					// rows, the command gets "id0" and "id1" and i ends at 2.
					while (x.moveToRow(3, i + 1)) {
						String id = x.getValue("id");
						// The row's assignments are removed before its id is queued. A failure
						// here leaves the row in the table and undoes the event.
						actionTable.deleteAssignment(id);
						list.setValString("id" + i, id);
						i++;
					}
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
					// ro is still non-null here, so the finally block undoes the event. It saves
					// and restores errno around the undo, so callers still see -12001.
					getICS().SetErrno(-12001);
					throw new AssetException(e.getMessage(), false);
				}
				// An empty result sends no deleterows command, so a state with no objects only
				// touches the managers.
				if (i > 0) {
					callCatalogManager(list);
				}
				// Reaching this line means every step succeeded. Clearing ro stops the finally
				// block from undoing the event.
				ro = null;
			} finally {
				if (ro != null) {
					int errno = getICS().GetErrno();
					ro.undoAction();
					getICS().SetErrno(errno);
				}
			}
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	/**
	 * Parses the id as a long and prints it back, so surrounding blanks and leading zeros are
	 * dropped. For example, " 042 " becomes "42". Null, empty, non-numeric or out-of-range input
	 * throws AssetException "Invalid id".
	 */
	private static String toNumericID(String id) throws AssetException {
		try {
			return Long.toString(Long.parseLong(id.trim()));
		} catch (NumberFormatException | NullPointerException e) {
			throw new AssetException("Invalid id: " + id, false);
		}
	}

	@Override
	public IWorkflowState[] getAllStates() throws AssetException {
		lockManager.enterReadLock("WorkflowEngine");
		try {
			return stateManager.getAllStates();
		} finally {
			lockManager.leaveReadLock("WorkflowEngine");
		}
	}

	@Override
	public IWorkflowState[] getAllStatesForProcess(String processID) throws AssetException {
		lockManager.enterReadLock("WorkflowEngine");
		try {
			// The query and its table list both come from processManager inside the same read
			// lock, so they describe the same process definition.
			return stateManager.getAllStatesForProcess(processManager.getStatesForProcessQuery(processID),
					processManager.getStatesForProcessTables());
		} finally {
			lockManager.leaveReadLock("WorkflowEngine");
		}
	}

	@Override
	public IWorkflowCondition createNewCondition() {
		return new WorkflowCondition();
	}

	@Override
	public void mirrorConditionObjects(String[] idArray, MirrorQueue mq) throws AssetException {
		conditionManager.mirrorObjects(idArray, mq);
	}

	@Override
	public void saveMirroredConditionObjects(String mirrorSessionID) throws AssetException {
		lockManager.enterWriteLock("Mirror_WorkflowEngine");
		try {
			conditionManager.saveMirroredObjects(mirrorSessionID);
		} finally {
			lockManager.leaveWriteLock("Mirror_WorkflowEngine");
		}
	}

	@Override
	public IWorkflowCondition[] getAvailableConditions(int sorttype) throws AssetException {
		lockManager.enterReadLock("WorkflowEngine");
		try {
			return conditionManager.getAllConditions(sorttype);
		} finally {
			lockManager.leaveReadLock("WorkflowEngine");
		}
	}

	@Override
	public IWorkflowCondition getConditionID(String conditionID) throws AssetException {
		return conditionManager.getConditionID(conditionID);
	}

	@Override
	public IWorkflowCondition getConditionName(String name) throws AssetException {
		return conditionManager.getConditionName(name);
	}

	@Override
	public void setCondition(IWorkflowCondition condition) throws AssetException {
		conditionManager.setCondition(condition);
	}

	@Override
	public void deleteConditionID(String conditionID) throws AssetException {
		lockManager.enterWriteLock("WorkflowEngine");
		try {
			// The condition is removed first, then its references inside processes. Both steps run
			// under one write lock, so readers taking the read lock here see neither step half
			// done.
			conditionManager.deleteCondition(conditionID);
			processManager.deleteCondition(conditionID);
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	@Override
	public IWorkflowProcessAction createNewProcessAction() {
		return new WorkflowProcessAction();
	}

	@Override
	public void mirrorProcessActionObjects(String[] idArray, MirrorQueue mq) throws AssetException {
		processActionManager.mirrorObjects(idArray, mq);
	}

	@Override
	public void saveMirroredProcessActionObjects(String mirrorSessionID) throws AssetException {
		lockManager.enterWriteLock("Mirror_WorkflowEngine");
		try {
			processActionManager.saveMirroredObjects(mirrorSessionID);
		} finally {
			lockManager.leaveWriteLock("Mirror_WorkflowEngine");
		}
	}

	@Override
	public IWorkflowProcessAction[] getAvailableProcessActions(int sorttype) throws AssetException {
		lockManager.enterReadLock("WorkflowEngine");
		try {
			return processActionManager.getAllActions(sorttype);
		} finally {
			lockManager.leaveReadLock("WorkflowEngine");
		}
	}

	@Override
	public IWorkflowProcessAction getProcessActionID(String actionID) throws AssetException {
		return processActionManager.getActionID(actionID);
	}

	@Override
	public IWorkflowProcessAction getProcessActionName(String name) throws AssetException {
		return processActionManager.getActionName(name);
	}

	@Override
	public void setProcessAction(IWorkflowProcessAction action) throws AssetException {
		lockManager.enterWriteLock("WorkflowEngine");
		try {
			processActionManager.setAction(action);
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	@Override
	public void deleteProcessActionID(String actionID) throws AssetException {
		lockManager.enterWriteLock("WorkflowEngine");
		try {
			// Removes the action, its uses in processes, and any timed entries on workflow objects
			// that point at it.
			processActionManager.deleteAction(actionID);
			processManager.deleteAction(actionID);
			objectManager.deleteTimedAction(actionID);
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	@Override
	public IWorkflowAssignmentAction createNewAssignmentAction() {
		return new WorkflowAssignmentAction();
	}

	@Override
	public void mirrorAssignmentActionObjects(String[] idArray, MirrorQueue mq) throws AssetException {
		assignmentActionManager.mirrorObjects(idArray, mq);
	}

	@Override
	public void saveMirroredAssignmentActionObjects(String mirrorSessionID) throws AssetException {
		lockManager.enterWriteLock("Mirror_WorkflowEngine");
		try {
			assignmentActionManager.saveMirroredObjects(mirrorSessionID);
		} finally {
			lockManager.leaveWriteLock("Mirror_WorkflowEngine");
		}
	}

	@Override
	public IWorkflowAssignmentAction[] getAvailableAssignmentActions(int sorttype) throws AssetException {
		return assignmentActionManager.getAllActions(sorttype);
	}

	@Override
	public IWorkflowAssignmentAction getAssignmentActionID(String actionID) throws AssetException {
		return assignmentActionManager.getActionID(actionID);
	}

	@Override
	public IWorkflowAssignmentAction getAssignmentActionName(String name) throws AssetException {
		return assignmentActionManager.getActionName(name);
	}

	@Override
	public void setAssignmentAction(IWorkflowAssignmentAction action) throws AssetException {
		lockManager.enterWriteLock("WorkflowEngine");
		try {
			assignmentActionManager.setAction(action);
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	@Override
	public void deleteAssignmentActionID(String actionID) throws AssetException {
		lockManager.enterWriteLock("WorkflowEngine");
		try {
			// Assignment actions are referenced by states and by the assignments table, not by
			// processes, so those two are cleaned up instead.
			assignmentActionManager.deleteAction(actionID);
			stateManager.deleteAssignmentAction(actionID);
			actionTable.deleteAction(actionID);
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	@Override
	public IWorkflowStepAction createNewStepAction() {
		return new WorkflowStepAction();
	}

	@Override
	public void mirrorStepActionObjects(String[] idArray, MirrorQueue mq) throws AssetException {
		stepActionManager.mirrorObjects(idArray, mq);
	}

	@Override
	public void saveMirroredStepActionObjects(String mirrorSessionID) throws AssetException {
		lockManager.enterWriteLock("Mirror_WorkflowEngine");
		try {
			stepActionManager.saveMirroredObjects(mirrorSessionID);
		} finally {
			lockManager.leaveWriteLock("Mirror_WorkflowEngine");
		}
	}

	@Override
	public IWorkflowStepAction[] getAvailableStepActions(int sorttype) throws AssetException {
		return stepActionManager.getAllActions(sorttype);
	}

	@Override
	public IWorkflowStepAction getStepActionID(String actionID) throws AssetException {
		return stepActionManager.getActionID(actionID);
	}

	@Override
	public IWorkflowStepAction getStepActionName(String name) throws AssetException {
		return stepActionManager.getActionName(name);
	}

	@Override
	public void setStepAction(IWorkflowStepAction action) throws AssetException {
		stepActionManager.setAction(action);
	}

	@Override
	public void deleteStepActionID(String actionID) throws AssetException {
		lockManager.enterWriteLock("WorkflowEngine");
		try {
			stepActionManager.deleteAction(actionID);
			processManager.deleteStepAction(actionID);
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	@Override
	public IWorkflowDelegateAction createNewDelegateAction() {
		return new WorkflowDelegateAction();
	}

	@Override
	public void mirrorDelegateActionObjects(String[] idArray, MirrorQueue mq) throws AssetException {
		delegateActionManager.mirrorObjects(idArray, mq);
	}

	@Override
	public void saveMirroredDelegateActionObjects(String mirrorSessionID) throws AssetException {
		lockManager.enterWriteLock("Mirror_WorkflowEngine");
		try {
			delegateActionManager.saveMirroredObjects(mirrorSessionID);
		} finally {
			lockManager.leaveWriteLock("Mirror_WorkflowEngine");
		}
	}

	@Override
	public IWorkflowDelegateAction[] getAvailableDelegateActions(int sorttype) throws AssetException {
		return delegateActionManager.getAllActions(sorttype);
	}

	@Override
	public IWorkflowDelegateAction getDelegateActionID(String actionID) throws AssetException {
		return delegateActionManager.getActionID(actionID);
	}

	@Override
	public IWorkflowDelegateAction getDelegateActionName(String name) throws AssetException {
		return delegateActionManager.getActionName(name);
	}

	@Override
	public void setDelegateAction(IWorkflowDelegateAction action) throws AssetException {
		delegateActionManager.setAction(action);
	}

	@Override
	public void deleteDelegateActionID(String actionID) throws AssetException {
		lockManager.enterWriteLock("WorkflowEngine");
		try {
			delegateActionManager.deleteAction(actionID);
			processManager.deleteDelegateAction(actionID);
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	@Override
	public IWorkflowDeadlockAction createNewDeadlockAction() {
		return new WorkflowDeadlockAction();
	}

	@Override
	public void mirrorDeadlockActionObjects(String[] idArray, MirrorQueue mq) throws AssetException {
		deadlockActionManager.mirrorObjects(idArray, mq);
	}

	@Override
	public void saveMirroredDeadlockActionObjects(String mirrorSessionID) throws AssetException {
		lockManager.enterWriteLock("Mirror_WorkflowEngine");
		try {
			deadlockActionManager.saveMirroredObjects(mirrorSessionID);
		} finally {
			lockManager.leaveWriteLock("Mirror_WorkflowEngine");
		}
	}

	@Override
	public IWorkflowDeadlockAction[] getAvailableDeadlockActions(int sorttype) throws AssetException {
		return deadlockActionManager.getAllActions(sorttype);
	}

	@Override
	public IWorkflowDeadlockAction getDeadlockActionID(String actionID) throws AssetException {
		return deadlockActionManager.getActionID(actionID);
	}

	@Override
	public IWorkflowDeadlockAction getDeadlockActionName(String name) throws AssetException {
		return deadlockActionManager.getActionName(name);
	}

	@Override
	public void setDeadlockAction(IWorkflowDeadlockAction action) throws AssetException {
		deadlockActionManager.setAction(action);
	}

	@Override
	public void deleteDeadlockActionID(String actionID) throws AssetException {
		lockManager.enterWriteLock("WorkflowEngine");
		try {
			deadlockActionManager.deleteAction(actionID);
			processManager.deleteDeadlockAction(actionID);
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	@Override
	public IWorkflowGroupAction createNewGroupAction() {
		return new WorkflowGroupAction();
	}

	@Override
	public void mirrorGroupActionObjects(String[] idArray, MirrorQueue mq) throws AssetException {
		groupActionManager.mirrorObjects(idArray, mq);
	}

	@Override
	public void saveMirroredGroupActionObjects(String mirrorSessionID) throws AssetException {
		lockManager.enterWriteLock("Mirror_WorkflowEngine");
		try {
			groupActionManager.saveMirroredObjects(mirrorSessionID);
		} finally {
			lockManager.leaveWriteLock("Mirror_WorkflowEngine");
		}
	}

	@Override
	public IWorkflowGroupAction[] getAvailableGroupActions(int sorttype) throws AssetException {
		return groupActionManager.getAllActions(sorttype);
	}

	@Override
	public IWorkflowGroupAction getGroupActionID(String actionID) throws AssetException {
		return groupActionManager.getActionID(actionID);
	}

	@Override
	public IWorkflowGroupAction getGroupActionName(String name) throws AssetException {
		return groupActionManager.getActionName(name);
	}

	@Override
	public void setGroupAction(IWorkflowGroupAction action) throws AssetException {
		groupActionManager.setAction(action);
	}

	@Override
	public void deleteGroupActionID(String actionID) throws AssetException {
		lockManager.enterWriteLock("WorkflowEngine");
		try {
			groupActionManager.deleteAction(actionID);
			// Group actions are referenced from groups, so the group manager is cleaned instead of
			// the process manager.
			groupManager.deleteGroupAction(actionID);
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	@Override
	public IListBasic getActiveObjectWorkflowProcesses(IWorkflowableObject object) throws AssetException {
		return objectManager.getObjectWorkflows(object);
	}

	@Override
	public IWorkflowPrivs getObjectPrivs(IWorkflowableObject object) throws AssetException {
		return privsManager.getObjectPrivs(object);
	}

	@Override
	public void setObjectPrivs(IWorkflowableObject object, IWorkflowPrivs privs) throws AssetException {
		lockManager.enterWriteLock("WorkflowEngine");
		try {
			// The cached permission for the object is invalidated before the new privileges are
			// stored, under the same write lock.
			Render.InvalidatePermission(getICS(), object);
			privsManager.setObjectPrivs(object, privs);
		} finally {
			lockManager.leaveWriteLock("WorkflowEngine");
		}
	}

	@Override
	public IWorkflowPrivs createNewPrivs() {
		return new WorkflowPrivs();
	}

	@Override
	public IWorkflowStep getStepID(String stepid) throws AssetException {
		lockManager.enterReadLock("WorkflowEngine");
		try {
			// Loaded under the read lock so a concurrent delete holding the write lock cannot
			// interleave with the load.
			return processManager.loadStep(stepid);
		} finally {
			lockManager.leaveReadLock("WorkflowEngine");
		}
	}
}

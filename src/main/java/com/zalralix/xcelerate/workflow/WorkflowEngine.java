package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IRoleManager;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.IUser;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignmentAction;
import com.zalralix.xcelerate.interfaces.IWorkflowCondition;
import com.zalralix.xcelerate.interfaces.IWorkflowDeadlockAction;
import com.zalralix.xcelerate.interfaces.IWorkflowDelegateAction;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowFunction;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;
import com.zalralix.xcelerate.interfaces.IWorkflowGroupAction;
import com.zalralix.xcelerate.interfaces.IWorkflowPriv;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowProcessAction;
import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowStepAction;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.interfaces.RoleManagerFactory;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.interfaces.VisibilityAccumulator;
import com.zalralix.xcelerate.interfaces.WorkflowableObjectFactory;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Workflow engine backed by the Assignment table. It owns one manager per workflow table, installs
 * and removes them together, and guards group, process, mirror and assignment work with named
 * locks.
 *
 * Facade over the workflow managers. Edits that touch several managers run under the
 * "WorkflowEngine" write lock, and saves of mirrored objects run under the separate
 * "Mirror_WorkflowEngine" lock name.
 *
 * Encapsulates the workflow engine for Xcelerate.
 *
 * Answers filtered workflow assignment queries. Long object lists are queried in batches of 100,
 * and the batches are merged back into one array. When a publication is given, assignments whose
 * objects are not visible in it are dropped. All reads run under the "Assignment" read lock.
 *
 * Reads workflow assignment rows from this table, each joined to its owning row in the workflow
 * object manager's table, and filters them through prepared statements with bound parameters.
 *
 * Assignment table access for the workflow engine. Every assignment query joins this table to the
 * workflow object table on cs_ownerid = object ID, so each row carries its object's name, process,
 * process deadline (as cs_processdeadline) and process status.
 *
 * Workflow operations over the assignment table. Reads and changes are guarded by the named locks
 * "WorkflowEngine" and "Assignment", taken through the lock manager.
 *
 * Workflow engine kept in the assignments table of BaseTable; assignment status is stored as text
 * through statusToString and read back with stringToStatus.
 *
 * @see com.zalralix.xcelerate.interfaces.IWorkflowableObject
 * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine
 * @see com.zalralix.xcelerate.interfaces.IWorkflowProcess
 * @see com.zalralix.xcelerate.interfaces.IWorkflowGroup
 */
public class WorkflowEngine extends BaseTable implements IWorkflowEngine {

    // Lockkey constants
    private static final String ASSIGNMENT_LOCKKEY = "Assignment";
    private static final String LOCKKEY = "WorkflowEngine";
    private static final String MIRROR_LOCKKEY = "Mirror_WorkflowEngine";
    private static final String GROUP_LOCKKEY = "Group_WorkflowEngine";

    // FOR THE NAME OF THE ASSIGNMENT TABLE
    private static final String WORKFLOWASSIGNMENTTABLE = "Assignment";

    /**
     * Time debugging
     */
    private static final Log log_time = LogFactory.getLog("com.ralbevex.logging.cs.time");
    /**
     * Read once when the class loads. A later change to the time logger's level does not affect
     * this flag.
     */
    private static boolean bTimeDebug = log_time.isDebugEnabled();

    // constants for roles
    private static final String USER = "user";
    private static final String ROLE = "role";

    // OBJECT FIELDS
    private static final String idField = "id";

    // what object owns this assignment
    private static final String ownerIDField = "cs_ownerid";

    // who assigned the assignment
    private static final String assignerField = "cs_assignedby";

    // who received the assignment
    private static final String assigneeField = "cs_assignedto";

    // what role received the assignment
    private static final String assigneeRoleField = "cs_assignedrole";

    // what state does the assignment represent
    private static final String stateField = "cs_workflowstatus";

    // is this assignment a group assignment
    private static final String groupField = "cs_groupid";

    // what is the target step -> ungrouped assignment
    private static final String queuedStepField = "cs_targetstep";

    // what is the target step -> grouped assignment
    private static final String groupedStepField = "cs_groupstep";

    /**
     * When the assignment was made.
     */
    private static final String assignDateField = "cs_assigndate";

    // date disposed
    private static final String disposeDateField = "cs_cleardate";

    // who disposed the assignment
    private static final String disposerField = "cs_clearedby";

    // whether the assignment is active
    private static final String statusField = "cs_isactive";

    // what disposal was made
    private static final String disposalField = "cs_disposition";

    // the assignment comment
    private static final String assignCommentField = "urlassigncomment";

    // the disposal comment
    private static final String disposeCommentField = "urlclearcomment";

    /**
     * Assignment deadline; required on every row.
     */
    private static final String deadlineField = "cs_deadline";

    /**
     * Deadline for a grouped assignment; nullable.
     */
    private static final String groupedDeadlineField = "cs_groupdeadline";

    // the grouped disposal comment
    private static final String groupedCommentField = "urlgroupcomment";

    // OBJECT REFERENCES
    private WorkflowAssignmentsActionManager actionTable;

	/**
	 * Pointer to the workflow process manager.
	 */
    private WorkflowProcessManager processManager;

    private WorkflowStateManager stateManager;

    private WorkflowConditionManager conditionManager;

    private WorkflowAssignmentActionManager assignmentActionManager;

    private WorkflowProcessActionManager processActionManager;

    private WorkflowStepActionManager stepActionManager;

    private WorkflowDelegateActionManager delegateActionManager;

	/**
	 * Pointer to the workflow group manager
	 */
    private WorkflowGroupManager groupManager;

    private WorkflowDeadlockActionManager deadlockActionManager;

    private WorkflowGroupActionManager groupActionManager;

    private WorkflowFunctionManager functionManager;

	/**
	 * Pointer to the workflow object manager.
	 */
    private WorkflowObjectManager objectManager;

    private UnassignedObjectsManager privsManager;

	/**
	 * Pointer to the user manager being used for this workflow engine instance.
	 */
    private IUserManager userManager;

	/**
	 * Pointer to a lock group. Used for readers/writer locks.
	 */
    private ILockManager lockManager;

    // whether cross-site assignments are allowed
    private boolean crossSiteAssign;

    protected static final int MAX_QUERY = 100;

    /**
     * Constructor for WorkflowEngine
     */
    public WorkflowEngine(ICS ics) throws AssetException {
        // The base table is the assignment table, so getTableName() below refers to it.
        super(ics, WORKFLOWASSIGNMENTTABLE);

        processManager = new WorkflowProcessManager(ics);
        stateManager = new WorkflowStateManager(ics);
        conditionManager = new WorkflowConditionManager(ics);
        assignmentActionManager = new WorkflowAssignmentActionManager(ics);
        processActionManager = new WorkflowProcessActionManager(ics);
        stepActionManager = new WorkflowStepActionManager(ics);
        delegateActionManager = new WorkflowDelegateActionManager(ics);
        groupManager = new WorkflowGroupManager(ics);
        actionTable = new WorkflowAssignmentsActionManager(ics);
        deadlockActionManager = new WorkflowDeadlockActionManager(ics);
        groupActionManager = new WorkflowGroupActionManager(ics);
        functionManager = new WorkflowFunctionManager(ics);
        userManager = UserManagerFactory.make(ics);
        objectManager = new WorkflowObjectManager(ics);
        privsManager = new UnassignedObjectsManager(ics);
        lockManager = LockManagerFactory.make(ics);
        String cross = XcelProperties.getRequiredProperty(ics, "xcelerate.crosssiteassign");

        // Cross-site assignment is enabled only for "true" or "yes", in any case. Any other value,
        // or null, leaves it off.
        if (cross != null) {
            if (cross.equalsIgnoreCase("true") || cross.equalsIgnoreCase("yes")) {
                crossSiteAssign = true;
            } else {
                crossSiteAssign = false;
            }
        } else {
            crossSiteAssign = false;
        }
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#install
     */
    @Override
    public void install(String aclList) throws AssetException {
        FTValList list = new FTValList();
        String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
        String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
        String charValue = XcelProperties.getRequiredProperty(getICS(), "cc.char");
        String uploadDir = XcelProperties.getRequiredPath(getICS(), "xcelerate.workflowdir");
        String keyDefinition = XcelProperties.getRequiredProperty(getICS(), "cc.primary");

        // Nullable columns take the database-specific null keyword from cc.null, preceded by a
        // space so it can be appended straight to a type.
        String nullDescriptor = " " + nullValue;
        String notNullDescriptor = " NOT NULL";

        list.setValString("ftcmd", "createtable");
        list.setValString("aclList", aclList);
        list.setValString("systable", "obj");
        list.setValString("tablename", getTableName());
        list.setValString("uploadDir", uploadDir);

        String idType = "BIGINT";
        String descriptionType = varcharValue + "(255)";
        String objectType = varcharValue + "(128)";
        String userType = varcharValue + "(255)";
        String textType = varcharValue + "(128)";
        String stateType = "BIGINT";
        String stepType = "BIGINT";
        // A one-character column. It is used for both the active flag and the disposition code.
        String statusType = charValue + "(1)";
        String deadlineType = "BIGINT";
        String roleType = varcharValue + "(32)";

        // Column pairs are numbered 0 to 17. Each colnameN must be followed by its matching
        // colvalueN with the same N.
        list.setValString("colname0", groupedCommentField);
        list.setValString("colvalue0", textType + nullDescriptor);
        list.setValString("colname1", ownerIDField);
        list.setValString("colvalue1", idType + notNullDescriptor);
        list.setValString("colname2", assignerField);
        list.setValString("colvalue2", userType + nullDescriptor);
        list.setValString("colname3", assigneeField);
        list.setValString("colvalue3", userType + nullDescriptor);
        list.setValString("colname4", stateField);
        list.setValString("colvalue4", stateType + notNullDescriptor);
        list.setValString("colname5", groupedStepField);
        list.setValString("colvalue5", stepType + nullDescriptor);
        list.setValString("colname6", queuedStepField);
        list.setValString("colvalue6", stepType + nullDescriptor);
        list.setValString("colname7", assignDateField);
        list.setValString("colvalue7", XcelProperties.getProperty(getICS(), "cc.datetime") + nullDescriptor);
        list.setValString("colname8", disposeDateField);
        list.setValString("colvalue8", XcelProperties.getProperty(getICS(), "cc.datetime") + nullDescriptor);
        list.setValString("colname9", disposerField);
        list.setValString("colvalue9", userType + nullDescriptor);
        list.setValString("colname10", statusField);
        list.setValString("colvalue10", statusType + notNullDescriptor);
        list.setValString("colname11", disposalField);
        list.setValString("colvalue11", statusType + nullDescriptor);
        list.setValString("colname12", assignCommentField);
        list.setValString("colvalue12", textType + nullDescriptor);
        list.setValString("colname13", disposeCommentField);
        list.setValString("colvalue13", textType + nullDescriptor);
        list.setValString("colname14", deadlineField);
        // The assignment deadline is created NOT NULL, so every assignment row must supply one.
        // The grouped deadline below may be null.
        list.setValString("colvalue14", deadlineType + notNullDescriptor);
        list.setValString("colname15", groupField);
        list.setValString("colvalue15", idType + nullDescriptor);
        list.setValString("colname16", groupedDeadlineField);
        list.setValString("colvalue16", deadlineType + nullDescriptor);
        list.setValString("colname17", assigneeRoleField);
        list.setValString("colvalue17", roleType + nullDescriptor);

        callCatalogManager(list);

        // Each index name is "I" plus a fresh generated id, so repeated installs never collide on
        // index names. The assignee index covers user and role together.
        executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + assigneeField + "," + assigneeRoleField + ")");
        executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + ownerIDField + ")");
        executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + groupField + ")");
        executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + statusField + ")");

        // Sub-manager tables are created only after the assignment table and its indexes, and in
        // this fixed order. Deinstall removes them in a different order.
        actionTable.install(aclList);

        processManager.install(aclList);

        stateManager.install(aclList);

        conditionManager.install(aclList);

        assignmentActionManager.install(aclList);

        processActionManager.install(aclList);

        stepActionManager.install(aclList);

        delegateActionManager.install(aclList);

        groupManager.install(aclList);

        deadlockActionManager.install(aclList);

        groupActionManager.install(aclList);

        functionManager.install(aclList);

        objectManager.install(aclList);

        privsManager.install(aclList);
        
        // Listeners are registered last, so they exist only once every table above was created. A
        // failing install throws before reaching here.
        registerForNotify();
    }

    /**
     * Register the workflow listeners for site, asset type and asset deletion
     */
    private void registerForNotify()
    throws AssetException {
    	
    	// Each listener is built fresh and registered on its own. If one registration throws, the
    	// ones after it are not registered.
    	WorkflowNotifySiteDelete wnsd = new WorkflowNotifySiteDelete(getICS());
    	wnsd.register();
    	
    	WorkflowNotifyAssetTypeDelete atd = new WorkflowNotifyAssetTypeDelete(getICS());
    	atd.register();
    	
    	WorkflowNotifyAssetsDelete asd = new WorkflowNotifyAssetsDelete(getICS());
    	asd.register();

    }
    
    /**
     * Deregister asset events associated with workflow
     */
    private void deregisterForNotify()
    throws AssetException {
    	
    	// Fresh instances are enough for deregistration because no listener object is kept from
    	// install.
    	WorkflowNotifySiteDelete wnsd = new WorkflowNotifySiteDelete(getICS());
    	wnsd.deregister();
    	
    	WorkflowNotifyAssetTypeDelete atd = new WorkflowNotifyAssetTypeDelete(getICS());
    	atd.deregister();
    	
    	WorkflowNotifyAssetsDelete asd = new WorkflowNotifyAssetsDelete(getICS());
    	asd.deregister();

    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#deinstall
     */
    @Override
    public void deinstall() throws AssetException {
        // Each sub-manager is torn down in its own try block, so one failure does not stop the
        // others. Only the last AssetException and the errno read right after it are kept. Earlier
        // failures are overwritten.
        AssetException ae = null;
        int errno = 0;

        try {
            privsManager.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        try {
            objectManager.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        try {
            processManager.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        try {
            stateManager.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        try {
            conditionManager.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        try {
            processActionManager.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        try {
            assignmentActionManager.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        try {
            delegateActionManager.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        try {
            stepActionManager.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        try {
            groupManager.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        try {
            groupActionManager.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        try {
            deadlockActionManager.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        try {
            functionManager.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        try {
            actionTable.deinstall();
        } catch (AssetException e) {
            ae = e;
            errno = getICS().GetErrno();
        }

        FTValList list = new FTValList();

        list.setValString("ftcmd", "deleterows");
        // Asks the catalog manager to remove uploaded files along with the rows.
        list.setValString("Delete uploaded file(s)", "yes");
        list.setValString("tablename", getTableName());

        // Rows are deleted explicitly before the table is dropped, so that their uploaded files go
        // through the deleterows path.
        IList x = querySQL("SELECT " + idField + " FROM " + getTableName());
        int i = 0;

        try {
            // Result rows are addressed from 1 while the "id" keys start at 0. Row i + 1 fills key
            // "id" + i, so the first row becomes "id0".
            while (x.moveToRow(3, i + 1)) {
                list.setValString("id" + i, x.getValue("id"));
                i++;
            }
        } catch (NoSuchFieldException e) {}

        // With an empty table no deleterows command is sent at all.
        if (i > 0) {
            callCatalogManager(list);
        }

        list.clear();
        list.setValString("ftcmd", "deletetable");
        list.setValString("tablename", getTableName());
        callCatalogManager(list);

        // The table rows are deleted and the table is dropped even when a sub-manager failed. The
        // saved error is raised only after that, with its errno put back, because the catalog
        // calls in between may have changed it.
        if (ae != null) {
            getICS().SetErrno(errno);
            throw ae;
        }
        
        // Listeners are deregistered only when every sub-manager deinstall succeeded. If any one
        // threw, the method exits above and the notify registrations stay in place.
        deregisterForNotify();
    }
    
    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#mirrorAccessObjects
     */
    @Override
    public void mirrorAccessObjects(MirrorQueue mq) throws AssetException {
        String[] accessIDs = privsManager.getAllPrivIDs();

        privsManager.mirrorObjects(accessIDs, mq);
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#saveMirroredAccessObjects
     */
    @Override
    public void saveMirroredAccessObjects(String mirrorSessionID) throws AssetException {
        // MIRROR_LOCKKEY serialises saving of mirrored privileges, functions, groups and processes
        // against one another. Building the mirror queue itself takes no lock.
        lockManager.enterWriteLock(MIRROR_LOCKKEY);

        try {
            privsManager.saveMirroredObjects(mirrorSessionID);
        } finally {
            lockManager.leaveWriteLock(MIRROR_LOCKKEY);
        }
    }

    @Override
    public IWorkflowFunction createNewFunction() throws AssetException {
        return new WorkflowFunction();
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#mirrorFunctionObjects
     */
    @Override
    public void mirrorFunctionObjects(String[] idArray, MirrorQueue mq) throws AssetException {
        functionManager.mirrorObjects(idArray, mq);
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#saveMirroredFunctionObjects
     */
    @Override
    public void saveMirroredFunctionObjects(String mirrorSessionID) throws AssetException {
        lockManager.enterWriteLock(MIRROR_LOCKKEY);

        try {
            functionManager.saveMirroredObjects(mirrorSessionID);
        } finally {
            lockManager.leaveWriteLock(MIRROR_LOCKKEY);
        }
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#getFunctionID
     */
    @Override
    public IWorkflowFunction getFunctionID(String functionID) throws AssetException {
        return functionManager.getFunctionID(functionID);
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#getFunctionName
     */
    @Override
    public IWorkflowFunction getFunctionName(String functionName) throws AssetException {
        return functionManager.getFunctionName(functionName);
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#setFunction
     */
    @Override
    public void setFunction(IWorkflowFunction function) throws AssetException {
        functionManager.setFunction(function);
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#getAllFunctions
     */
    @Override
    public IWorkflowFunction[] getAllFunctions() throws AssetException {
        return functionManager.getAllFunctions();
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#deleteFunctionID
     */
    @Override
    public void deleteFunctionID(String functionID) throws AssetException {
        // The function is removed from its own table, then from processes, then from privileges.
        // There is no lock and no rollback, so if a later step throws, the earlier deletions
        // remain.
        functionManager.deleteFunction(functionID);
        processManager.deleteFunction(functionID);
        privsManager.deleteFunction(functionID);
    }

    @Override
    public IWorkflowGroup createNewGroup() {
        return new WorkflowGroup();
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#mirrorGroupObjects
     */
    @Override
    public void mirrorGroupObjects(String[] idArray, MirrorQueue mq) throws AssetException {
        groupManager.mirrorObjects(idArray, mq);
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#saveMirroredGroupObjects
     */
    @Override
    public void saveMirroredGroupObjects(String mirrorSessionID) throws AssetException {
        lockManager.enterWriteLock(MIRROR_LOCKKEY);

        try {
            groupManager.saveMirroredObjects(mirrorSessionID);
        } finally {
            lockManager.leaveWriteLock(MIRROR_LOCKKEY);
        }
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#getAvailableGroups
     */
    @Override
    public IWorkflowGroup[] getAvailableGroups(Long pubid) throws AssetException {
        // Passes null for the group id filter. How null is treated is up to the group manager.
        return getAvailableGroups(pubid, null);
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#getAvailableGroups
     */
    @Override
    public IWorkflowGroup[] getAvailableGroups(Long pubid, String[] groupIDs) throws AssetException {
        // Read lock on GROUP_LOCKKEY. It is released in finally, so an exception from the manager
        // cannot leave it held.
        lockManager.enterReadLock(GROUP_LOCKKEY);

        try {
            return groupManager.getAllGroups(pubid, groupIDs);
        } finally {
            lockManager.leaveReadLock(GROUP_LOCKKEY);
        }
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#getGroupID
     */
    @Override
    public IWorkflowGroup getGroupID(String groupID) throws AssetException {
        lockManager.enterReadLock(GROUP_LOCKKEY);

        try {
            return groupManager.getGroupID(groupID);
        } finally {
            lockManager.leaveReadLock(GROUP_LOCKKEY);
        }
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#getGroupName
     */
    @Override
    public IWorkflowGroup getGroupName(String name) throws AssetException {
        lockManager.enterReadLock(GROUP_LOCKKEY);

        try {
            return groupManager.getGroupName(name);
        } finally {
            lockManager.leaveReadLock(GROUP_LOCKKEY);
        }
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#setGroup
     */
    @Override
    public void setGroup(IWorkflowGroup group) throws AssetException {
        lockManager.enterWriteLock(GROUP_LOCKKEY);

        try {
            groupManager.setGroup(group);
        } finally {
            lockManager.leaveWriteLock(GROUP_LOCKKEY);
        }
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#deleteGroupID
     */
    @Override
    public void deleteGroupID(String groupID) throws AssetException {
        // Group deletion takes the assignment write lock, not the group lock, because it also
        // rewrites assignment rows. Readers under GROUP_LOCKKEY are not blocked by it.
        lockManager.enterWriteLock(ASSIGNMENT_LOCKKEY);

        try {
            IEventManager em = EventManagerFactory.make(getICS());
            // Hashtable rejects null values, so a null groupID throws NullPointerException here,
            // before any event fires.
            Hashtable args = new Hashtable();

            args.put("groupid", groupID);

            // The event fires before anything is deleted. The returned rollback object is what
            // undoes its effects if a later step fails.
            IRollbackObject ro = em.triggerEvent("deletegroup", args);

            try {
                long groupNumber;

                // The id is parsed inside the guarded block, so a non-numeric groupID still undoes
                // the event. Only the parsed number, never the raw string, is placed in the SQL
                // below.
                try {
                    groupNumber = Long.parseLong(groupID.trim());
                } catch (NumberFormatException e) {
                    throw new AssetException(e.getMessage(), false);
                }

                // The group row is removed first. Its assignments are then cleared of the group id
                // rather than deleted, so they stay as ungrouped assignments.
                groupManager.deleteGroup(groupID);

                IList x = querySQL("SELECT " + idField + " FROM " + getTableName() + " WHERE " + groupField + "=" + groupNumber);
                FTValList list = new FTValList();

                list.setValString("ftcmd", "updaterows2");
                list.setValString("tablename", getTableName());
                // updaterows2 with this column named sets cs_groupid to NULL on every listed row.
                list.setValString("updaterowNullColumns", groupField);

                int i = 0;

                try {
                    while (x.moveToRow(3, i + 1)) {
                        String id = x.getValue(idField);

                        list.setValString("id" + i, id);
                        i++;
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                    // The errno is set before throwing so that the finally block below restores
                    // this value after the undo.
                    getICS().SetErrno(XcelErrorCode.MISSING_FIELD);

                    throw new AssetException(e.getMessage(), false);
                }

                // A group with no assignments needs no update call.
                if (i > 0) {
                    callCatalogManager(list);
                }

                // Clearing the rollback object marks success, and the finally block then skips the
                // undo.
                ro = null;
            } finally {
                // undo the event's actions if the deletion did not complete
                if (ro != null) {
                    // The errno is saved and restored around the undo so that the undo does not
                    // replace the error that caused the failure.
                    int errno = getICS().GetErrno();

                    ro.undoAction();
                    getICS().SetErrno(errno);
                }
            }
        } finally {
            lockManager.leaveWriteLock(ASSIGNMENT_LOCKKEY);
        }
    }

    @Override
    public IWorkflowProcess createNewProcess() {
        return new WorkflowProcess();
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#mirrorProcessObjects
     */
    @Override
    public void mirrorProcessObjects(String[] idArray, MirrorQueue mq) throws AssetException {
        processManager.mirrorObjects(idArray, mq);
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#saveMirroredProcessObjects
     */
    @Override
    public void saveMirroredProcessObjects(String mirrorSessionID) throws AssetException {
        lockManager.enterWriteLock(MIRROR_LOCKKEY);

        try {
            processManager.saveMirroredObjects(mirrorSessionID);
        } finally {
            lockManager.leaveWriteLock(MIRROR_LOCKKEY);
        }
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#getProcessID
     */
    @Override
    public IWorkflowProcess getProcessID(String processID) throws AssetException {
        return processManager.getProcessID(processID);
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#getProcessName
     */
    @Override
    public IWorkflowProcess getProcessName(String processName) throws AssetException {
        return processManager.getProcessName(processName);
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#setProcess
     */
    @Override
    public void setProcess(IWorkflowProcess process) throws AssetException {
        // Processes share GROUP_LOCKKEY with groups, so saving a process blocks group reads and
        // writes too. getProcessID and getProcessName read without any lock.
        lockManager.enterWriteLock(GROUP_LOCKKEY);

        try {
            processManager.setProcess(process);
        } finally {
            lockManager.leaveWriteLock(GROUP_LOCKKEY);
        }
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#getAllProcesses
     */
    @Override
    public IWorkflowProcess[] getAllProcesses(Long pubID, String assetType) throws AssetException {
        // Read lock shared with group access, so no process save can run while the list is built.
        lockManager.enterReadLock(GROUP_LOCKKEY);

        try {
            return processManager.getAllProcesses(pubID, assetType);
        } finally {
            lockManager.leaveReadLock(GROUP_LOCKKEY);
        }
    }

    /**
     * @see com.zalralix.xcelerate.interfaces.IWorkflowEngine#getAllProcesses
     */
    @Override
    public IWorkflowProcess[] getAllProcesses(Long[] pubIDs, String assetType) throws AssetException {
        lockManager.enterReadLock(GROUP_LOCKKEY);

        try {
            return processManager.getAllProcesses(pubIDs, assetType);
        } finally {
            lockManager.leaveReadLock(GROUP_LOCKKEY);
        }
    }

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
					getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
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

    /**
    * Implements IWorkflowEngine.isObjectDeadlocked()
    */
    @Override
    public boolean isObjectDeadlocked(IWorkflowableObject object)
        throws AssetException
    {
        lockManager.enterReadLock("Assignment");
        try {
            String recordID = objectManager.getRecordID(object);
            // An object with no workflow record is reported as not deadlocked, without any query.
            if (recordID == null) {
                // If the object is not known to the workflow, it can't be deadlocked!
                return false;
            }

            // Query the workflow assignments for this object.
            IList x = querySQL(
                "SELECT * FROM " +
                getTableName() +
                " WHERE " + "cs_ownerid" + "=" + recordID +
                " AND (" + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)) +
                " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)) +
                " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ABSTAIN)) + ")"
                );

            try {
                // If there are no assignments, there can be no deadlock. Otherwise
                // the target steps of all non-offline assignments must match, and
                // if a group exists, the group steps of its assignments must match too.

                if (!x.hasData()) {
                    return false;
                }

                String queuedStep = null;
                String groupID = null;
                // Rows are numbered from 1, so row i+1 is read on pass i. The loop ends when
                // moveToRow fails past the last row.
                for (int i = 0; x.moveToRow(3, i+1); ++i) {
                    // Only consider subgroups that are active...
                    int status = stringToStatus(x.getValue("cs_isactive"));
                    // Status 3 rows are still returned by the query but take no part in the step
                    // comparison. Rows whose target step is null or empty are also ignored. For
                    // example, target steps "A", "" and "A" give no deadlock, while "A" and "B"
                    // return true on the second row.
                    if (status != IWorkflowAssignment.STATUS_ABSTAIN) {
                        // Grab the target step ID. It needs to match the previous one.
                        String newQueuedStep = x.getValue("cs_targetstep");
                        if (newQueuedStep != null && newQueuedStep.length() != 0) {
                            if (queuedStep != null && !queuedStep.equals(newQueuedStep)) {
                                return true; // step IDs mismatched -- dead lock!
                            }

                            // Save new queued step only if non-null...
                            queuedStep = newQueuedStep;
                        }
                    }

                    // Save the last group ID seen. It has to be the same or null.
                    String testGroup = x.getValue("cs_groupid");
                    // The group ID is taken from every row, including status 3 rows that the step
                    // check above skips. A later non-empty value replaces an earlier one, so the
                    // last non-empty group ID seen is the one used.
                    if (testGroup != null && testGroup.length() > 0) groupID = testGroup;
                }

                // Now we have to verify that if groups exist, then
                // none of their subgroups conflict.

                if (groupID != null) {
                    // Query the database to find all subgroups in this group.
                    x = querySQL(
                        "SELECT * FROM " +
                        getTableName() +
                        " WHERE " + "cs_groupid" + "=" + groupID +
                        " AND (" + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)) +
                        " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)) +
                        " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ABSTAIN)) + ")"
                        );

                    // This is reset so that the target step seen in the first pass is not compared
                    // against group steps.
                    queuedStep = null;
                    // The same comparison is made again over the whole group, this time on
                    // cs_groupstep. The query matches cs_groupid, so rows from other owners in the
                    // group are included too.
                    for (int i = 0; x.moveToRow(3, i+1); ++i) {
                        // Only consider subgroups that are active...
                        int status = stringToStatus(x.getValue("cs_isactive"));
                        if (status != IWorkflowAssignment.STATUS_ABSTAIN) {
                            // Grab the group step ID. It needs to match the previous one.
                            String newQueuedStep = x.getValue("cs_groupstep");
                            if (newQueuedStep != null && newQueuedStep.length() != 0) {
                                if (queuedStep != null && !queuedStep.equals(newQueuedStep)) {
                                    return true; // step IDs mismatched -- dead lock!
                                }

                                // Save new queued step only if non-null...
                                queuedStep = newQueuedStep;
                            }
                        }
                    }
                }
            } catch (NoSuchFieldException e) {
                // A missing column is reported as errno -12001 and rethrown as an AssetException
                // carrying the field message.
                getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage());
            }

            return false;
        } finally {
            // This runs on every exit, including the early returns and the AssetException thrown
            // from the catch, so the read lock is always released.
            lockManager.leaveReadLock("Assignment");
        }
    }

    /**
    * Implements IWorkflowEngine.canStartWorkflow()
    */
    @Override
    public boolean canStartWorkflow(
            String pubid, String processID
            )
        throws AssetException
    {
        // An invalid process ID returns false before the lock is taken or any lookup is made.
        if (!Utilities.goodString(processID)) return false;

        lockManager.enterReadLock("WorkflowEngine");
        try {
            // Get the ID of the initial step, and determine if we can
            // actually start with that step.
            String initialStep = processManager.getInitialStepID(processID);
            if (initialStep == null) {
                getICS().SetErrno(XcelErrorCode.MISSING_STEP);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowInitStepMissing"));
            }

            // Now load the first step of the workflow process.
            IWorkflowStep step = processManager.loadStep(initialStep);
            if (step == null) {
                getICS().SetErrno(XcelErrorCode.MISSING_STEP);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowInitStepNotFound"));
            }

            // Check to see if there is a user logged in. If the current
            // user ID is null, then there is no one to authorize us.

            String currentUserID = userManager.getLoginUserID();
            if (currentUserID == null) {
                getICS().SetErrno(XcelErrorCode.NOT_LOGGED_IN);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowNotLoggedIn"));
            }

            // Authorize the roles that the calling user has for the publication in question.
            // If any of these roles match, then the user is considered to have been
            // authorized to start with that step.

            IRoleList userRoles = userManager.getUserRoles(currentUserID, pubid.toString());
            IRoleList allowedRoles = step.getAuthorizationRoles();

            if (allowedRoles.isAll()) return true;
            String[] theseRoles = allowedRoles.getRoles();

            // The loop stops at the first role the user holds, so i < length means a match. An
            // empty role list without isAll returns false.
            int i = 0;
            while (i < theseRoles.length) {
                if (userRoles.hasRole(theseRoles[i])) break;
                ++i;
                }

            return i < theseRoles.length;
        } finally {
            lockManager.leaveReadLock("WorkflowEngine");
        }
    }

    /**
     * Implementation of IWorkflowEngine.getStartWorkflowCandidateAssignees().
     */
    @Override
    public IParticipants getStartWorkflowCandidateAssignees(
            String pubid, IWorkflowableObject object,
            String processID
            )
        throws AssetException
    {
        lockManager.enterReadLock("WorkflowEngine");
        try {
            IWorkflowProcess process = processManager.getProcessID(processID);
            String nextStepID = process.getInitialStepID();
            return getCandidatesForStep(pubid, object, nextStepID);
        } finally {
            lockManager.leaveReadLock("WorkflowEngine");
        }
    }

    /**
     * Get a new Participants object.
     */
    @Override
    public IParticipants newParticipants()
    {
        return new Participants();
    }

    /**
     * Implementation of IWorkflowEngine.startObjectWorkflowProcess().
     * Redirects to the full-fledged startObjectWorkflowProcess().
     */
    @Override
    public void startObjectWorkflowProcess(
            String pubid, IWorkflowableObject object,
            String processID, String assignComment,
            long optionalInitialDeadline
            )
        throws AssetException
    {
        // This passes no ask assignments and 0, which means no absolute deadline.
        startObjectWorkflowProcess(pubid, object, processID, assignComment,
            optionalInitialDeadline, null, 0);
    }

    /**
     * Implementation of IWorkflowEngine.startObjectWorkflowProcess().
     * Redirects to the full-fledged startObjectWorkflowProcess().
     */
    @Override
    public void startObjectWorkflowProcess(
            String pubid, IWorkflowableObject object,
            String processID, String assignComment,
            long optionalInitialDeadline, IParticipants askAssignments,
            long optionalAbsoluteDeadline
            )
        throws AssetException
    {
        // Use the participants stored in ICS under the object's name,
        // or an empty participants list if there are none.

        IParticipants p =
            (IParticipants) getICS().GetObj(makeObjectName(object));

        // Participants are read from ICS under the object's generated name. If none are stored
        // there, an empty set is passed on rather than null.
        if (p == null) p = new Participants();

        startObjectWorkflowProcess(
            pubid, object,
            processID, assignComment,
            optionalInitialDeadline, askAssignments,
            optionalAbsoluteDeadline, p
            );
    }

    /**
     * Implementation of IWorkflowEngine.startObjectWorkflowProcess().
     * First, allows the engine to determine if the process is allowed
     * on this particular object. Then, operates the first step of the
     * workflow process.
     */
    @Override
    public void startObjectWorkflowProcess(
            String pubid, IWorkflowableObject object,
            String processID, String assignComment,
            long optionalInitialDeadline, IParticipants askAssignments,
            long optionalAbsoluteDeadline, IParticipants processList
            )
        throws AssetException
    {
        // Check with the engine to be sure we can start this process.
        String applicabilityString = object.getApplicabilityString();

        // The write lock covers every check and the record creation. No other assignment change
        // can interleave between authorizing the start and writing the first step.
        lockManager.enterWriteLock("Assignment");
        try {
            if (!processManager.checkApplicability(processID, applicabilityString)) {
                getICS().SetErrno(XcelErrorCode.INCOMPATIBLE_PROCESS);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessIncompatible"));
            }

            // An absolute deadline, if not zero, is only accepted when the process allows one.
            if (optionalAbsoluteDeadline != 0) {
                if (!processManager.checkInitialDeadlineAllowed(processID)) {
                    getICS().SetErrno(XcelErrorCode.ILLEGAL_PROCESS_DEADLINE);
                    throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessDeadlineIllegal"));
                }
            }

            // Get the ID of the initial step, and determine if we can
            // actually start with that step.
            String initialStep = processManager.getInitialStepID(processID);
            if (initialStep == null) {
                getICS().SetErrno(XcelErrorCode.MISSING_STEP);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowInitStepMissing"));
            }

            // Now load the first step of the workflow process.
            IWorkflowStep step = processManager.loadStep(initialStep);
            if (step == null) {
                getICS().SetErrno(XcelErrorCode.MISSING_STEP);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowInitStepNotFound"));
            }

            // An initial deadline may only be given when the step's
            // deadline type allows one.

            if (step.getDeadlineType() != IWorkflowStep.DEADLINE_ASK && optionalInitialDeadline != 0) {
                getICS().SetErrno(XcelErrorCode.DEADLINE_NOT_ALLOWED);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowDeadlineNotAllowed"));
            }

            // Check to see if there is a user logged in. If the current
            // user ID is null, then there is no one to authorize us.

            String currentUserID = userManager.getLoginUserID();
            if (currentUserID == null) {
                getICS().SetErrno(XcelErrorCode.NOT_LOGGED_IN);
                throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowNotLoggedIn"));
            }

            // Authorize the roles that the calling user has for the publication in question.
            // If any of these roles match, then the user is considered to have been
            // authorized to start with that step.

            IRoleList userRoles = userManager.getUserRoles(currentUserID, pubid.toString());
            IRoleList allowedRoles = step.getAuthorizationRoles();

            // Unless the step allows all roles, the user needs at least one of the listed roles.
            // An empty role list therefore rejects everyone.
            if (!allowedRoles.isAll()) {
                String[] theseRoles = allowedRoles.getRoles();

                int i = 0;
                while (i < theseRoles.length) {
                    if (userRoles.hasRole(theseRoles[i])) break;
                    ++i;
                }

                if (i == theseRoles.length) {
                    getICS().SetErrno(XcelErrorCode.INSUFFICIENT_PRIVILEGE);
                    throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessRolesMismatch"));
                }
            }

            // We now know that we can go ahead and start the process on the object.

            String createDate = Util.formatJdbcDate(new Date());
            String recordID = objectManager.getRecordID(object);
            // The new record is created before the first step is taken, so it exists even if
            // takeTheStep throws. The write lock is still released in the finally.
            String newRecord = objectManager.startObjectProcess(recordID, object, processID, optionalAbsoluteDeadline, processList, processManager.getTimedActions(processID));

            // Take the first step of this workflow as the current user.

            WorkflowAssignment wa = new WorkflowAssignment();
            // The first assignment has no state and no group, and the starting user is both
            // assigner and assignee.
            wa.setOwner  (newRecord);
            wa.setStateID       (null);
            wa.setGroupID       (null);
            wa.setAssignerUserID(currentUserID);
            wa.setAssignedUserID(currentUserID);
            wa.setAssignDate    (createDate);
            wa.setAssignmentComment (assignComment);
            wa.setDeadline      (optionalInitialDeadline);

            takeTheStep(
                pubid, step, assignComment, assignComment,
                optionalInitialDeadline, wa,
                currentUserID, createDate, askAssignments
                );
        } finally {
            lockManager.leaveWriteLock("Assignment");
        }
    }

    /**
    * Cancels the live workflow assignments on the object.
    */
    private void cancelObjectAssignments(String pubid, IWorkflowableObject object, String cancelComment) throws AssetException
    {
        // If the object's record ID is null, then the object is
        // not visible to the engine anyway, so it has no assignments.

        String recordID = objectManager.getRecordID(object);
        if (recordID == null) return;

        // Invalidate the workflow of this object. We do this first so that
        // if there happen to be any later errors, at least the cache has been
        // cleared...

        Render.InvalidateWorkflowState(getICS(), object);

        // Query the database to get a dataset that is not sorted containing
        // the live assignments on this object record.

        String cancelDate = Util.formatJdbcDate(new Date());
        // The date and user are fetched once, so every cancelled row shares the same timestamp and
        // cancelling user.
        String cancelUserID = userManager.getLoginUserID();

        IList x = querySQL(
            "SELECT * FROM " +
            getTableName() +
            " WHERE " + "cs_ownerid" + "=" + recordID +
            " AND (" + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)) +
            " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)) +
            " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ABSTAIN)) + ")"
            );

        doTheCancel(x, cancelDate, cancelUserID, cancelComment);

        // Grab the first group found, if any.

        String groupID = null;
        if (x.hasData()) {
            // The row is set explicitly to 1 because doTheCancel has already walked the list and
            // left the cursor elsewhere. Only the first live row's group is looked at.
            x.moveToRow(3, 1);
            try {
                groupID = x.getValue("cs_groupid");
            } catch (NoSuchFieldException e) {
                getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage());
            }
        }

        if (groupID != null &&
            groupID.length() > 0)
        {
            // This runs only after the cancel, so the group check happens once this object's live
            // assignments have been cancelled.
            checkGroupDeadlockResolution(pubid, groupID);
        }
    }

    /**
    * This method handles the problem of creating new assignments given one
    * user as the owner, by calling the multiple assignment version.
    */
    private void defineNewAssignments(String pubid, String owner, IWorkflowStep step, String groupID, String assignComment, long optionalInitialDeadline, IParticipants askAssignments)
        throws AssetException
    {
        // Each value is wrapped in a one-element array so that the per-owner arrays of the
        // multi-owner version line up at index 0.
        String[] owners = new String[1];
        owners[0] = owner;

        String[] comments = new String[1];
        comments[0] = assignComment;

        long[] deadlines = new long[1];
        deadlines[0] = optionalInitialDeadline;

        IParticipants[] askAssignmentsArray = new IParticipants[1];
        askAssignmentsArray[0] = askAssignments;

        defineNewAssignments(pubid, owners, step, groupID, comments, deadlines, askAssignmentsArray);
    }

    /**
    * This method creates the new assignments on the given records for the
    * step taken in the workflow, according to the step's type, and then fires
    * the step's completion actions.
    */
    private void defineNewAssignments(String pubid, String[] owners, IWorkflowStep step, String groupID, String[] assignComments, long[] optionalInitialDeadlines, IParticipants[] askAssignments)
        throws AssetException
    {
        String newStateID = step.getEndState();
        // The owners, assignComments, optionalInitialDeadlines and askAssignments arrays are
        // indexed together by onum and must be at least owners.length long. These two result
        // arrays get one entry per owner.
        String[][] stepTargetUserIDs = new String[owners.length][];
        String[][] stepTargetUserRoles = new String[owners.length][];

        // If end state does not exist, then treat it like end-of-life and
        // end the workflow process of every owner.

        if (newStateID == null) {
            // With no end state, no assignments are created. Each owner gets empty user and role
            // arrays, its process is ended, and the completion actions still fire with those empty
            // lists.
            for (int j = 0; j < owners.length; ++j) {
                stepTargetUserIDs[j] = new String[0];
                stepTargetUserRoles[j] = new String[0];
            }

            for (int j = 0; j < owners.length; ++j)
                objectManager.endObjectProcess(owners[j]);

            fireStepActions(step, groupID, owners, stepTargetUserIDs, stepTargetUserRoles, assignComments);
            return;
        }

        String timestamp = Util.formatJdbcDate(new Date());
        IWorkflowState state = stateManager.getStateID(newStateID);

        // This is captured once before the loop, so every owner's computed deadline is counted
        // from the same instant.
        long currentTime = new Date().getTime();
        String currentUserID = userManager.getLoginUserID();

        int stepType = step.getStepType();
        IRoleList targetRoles = step.getNotifyRoles();
        String[] roles = targetRoles.getRoles();
        long actualDeadline;

        // Collect the user/role assignment vectors so that we can
        // return it to any workflow step actions we fire at the end.

        for (int onum = 0; onum < owners.length; onum++) {
            // If the initial deadline is missing, then the assignment takes the
            // deadline of the state in its logical position. For this, we will
            // take the current time from now, and add to it the estimated state
            // time. If it is zero, then we need to take zero instead of the
            // current time of this machine.

            actualDeadline = optionalInitialDeadlines[onum];
            // A zero initial deadline falls back to the end state's estimated time, counted from
            // now. With an estimated time of 3600000 and currentTime T, the deadline is T +
            // 3600000. An estimated time of 0 leaves the deadline at 0 instead of T. A non-zero
            // initial deadline is used unchanged.
            if (actualDeadline == 0) {
                actualDeadline = state.getEstimatedStateTime();
                if (actualDeadline != 0) actualDeadline = actualDeadline + currentTime;
            }

            // Save the assigned user/role into this vector. Once the
            // assignments are created, we convert these vectors to
            // String[] and pass them to the step actions.

            Vector Cusers = new Vector();
            Vector Croles = new Vector();

            IParticipants legitUsers;
            IParticipants candidates;

            // Step types other than 0, 2, 3 and 4 create no assignments. They leave the vectors
            // empty, and the owner reaches the step actions with zero-length arrays.
            switch(stepType) {
                case IWorkflowStep.TYPE_FULL:
                    // An email assignment is created for every user that can
                    // be called upon to participate in the task.

                    legitUsers = objectManager.getObjectParticipants(owners[onum]);
                    candidates = buildCandidateParticipants(pubid, objectManager.getObject(owners[onum]), targetRoles);
                    int j = 0;
                    while (j < roles.length) {
                        String currentRole = roles[j++];
                        String users[] = legitUsers.getParticipantsForRole(currentRole);
                        int k = 0;
                        while (k < users.length) {
                            // Keep users who are both assigned to the
                            // object and the step.

                            String candidateUser = users[k++];
                            // A user is assigned only if they appear in both sources: the object's
                            // own participants for this role, and the candidates built from the
                            // step's notify roles. A user listed under two roles gets one
                            // assignment per role.
                            if (candidates.doesParticipantHaveRole(currentRole, candidateUser)) {
                                createNewAssignment(
                                    owners[onum], newStateID, step.getID(), groupID, currentUserID,
                                    candidateUser, currentRole,
                                    timestamp, assignComments[onum], actualDeadline
                                    );

                                Cusers.addElement(candidateUser);
                                Croles.addElement(currentRole);
                            }
                        }
                    }
                    break;

                // The assignee and role are null here, and nothing is added to the vectors, so
                // offline steps hand the actions empty lists for this owner.
                case IWorkflowStep.TYPE_UNASSIGNED:
                    // Offline assignments are never done explicitly by a user,
                    // and are always automatic. Hence there is no need to link
                    // them up to a user.

                    createNewAssignment(
                        owners[onum], newStateID, step.getID(), groupID, currentUserID,
                        null, null,
                        timestamp, assignComments[onum], actualDeadline
                        );
                    break;

                case IWorkflowStep.TYPE_ASK:
                {
                    // For an ask assignment, the user must supply at least one
                    // assignment for this step when the completion takes place.
                    // This extra assignment list is given to use via the last
                    // argument in the calling list.

                    IParticipants assignmentsToMake = askAssignments[onum];
                    // This throws after assignments for earlier owners in the array have already
                    // been created, and before any step actions fire.
                    if (assignmentsToMake == null) {
                        getICS().SetErrno(XcelErrorCode.ASK_STEP_REQUIRES_ASSIGNEES);
                        throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowStepAskNeedsAssignees"));
                    }

                    // make an assignment for each user-role pair specified
                    int k = 0;
                    String proles[] = assignmentsToMake.getAllRoles();
                    while (k < proles.length) {
                        String assignUserRole = proles[k++];
                        int i = 0;
                        String usersForRole[] = assignmentsToMake.getParticipantsForRole(assignUserRole);
                        while (i < usersForRole.length) {
                            String assignUserID = usersForRole[i++];
                            createNewAssignment(
                                owners[onum], newStateID, step.getID(), groupID, currentUserID,
                                assignUserID, assignUserRole,
                                timestamp, assignComments[onum], actualDeadline
                                );

                            Cusers.addElement(assignUserID);
                            Croles.addElement(assignUserRole);
                        }
                    }
                    break;
                }

                case IWorkflowStep.TYPE_ALL:
                    // Generate assignments for each user that can fulfill this step, since
                    // the engine can negotiate resource assignments.

                    candidates = buildCandidateParticipants(pubid, objectManager.getObject(owners[onum]), targetRoles);
                    // This j is the variable declared under case 0. A switch body is one scope, so
                    // it is assigned here rather than redeclared.
                    j = 0;
                    while (j < roles.length) {
                        String currentRole = roles[j++];
                        String parts[] = candidates.getParticipantsForRole(currentRole);
                        int k = 0;
                        while (k < parts.length) {
                            String candidateUser = parts[k++];
                            createNewAssignment(
                                owners[onum], newStateID, step.getID(), groupID, currentUserID,
                                candidateUser, currentRole,
                                timestamp, assignComments[onum], actualDeadline
                                );

                            Cusers.addElement(candidateUser);
                            Croles.addElement(currentRole);
                        }
                    }
                    break;
            }

            // Convert the assignee/role vectors into the arrays passed to the
            // step actions. These lists include all users assigned for each
            // object's process.

            int count = Cusers.size();
            stepTargetUserIDs[onum] = new String[count];
            stepTargetUserRoles[onum] = new String[count];
            Cusers.copyInto(stepTargetUserIDs[onum]);
            Croles.copyInto(stepTargetUserRoles[onum]);
        }

        // execute any completion actions specified by the completed step.
        fireStepActions(step, groupID, owners, stepTargetUserIDs, stepTargetUserRoles, assignComments);
    }

    /**
     * Execute the actions of the step, being given the IList of the
     * newly created assignments.
     */
    private void fireStepActions(
            IWorkflowStep step, String groupID,
            String owner, IList assignments,
            String assignComment) throws AssetException
    {
        try {
            String[][] stepTargetUserIDs = new String [1][];
            String[] owners = new String[1];
            String[] assignComments = new String[1];
            assignComments[0] = assignComment;

            owners[0] = owner;
            // The array is sized from numRows, and rows are read from 1, so slot i holds row i+1.
            // The roles argument below is passed as null, so actions get assignees without roles
            // on this path.
            stepTargetUserIDs[0] = new String[assignments.numRows()];
            for (int i = 0;
                assignments.moveToRow(3, i+1);
                ++i)
            {
                stepTargetUserIDs[0][i] =
                    assignments.getValue("cs_assignedto");
            }

            fireStepActions(step, groupID,
                owners, stepTargetUserIDs, null, assignComments
                );
        } catch (NoSuchFieldException e) {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(e.getMessage());
        }
    }

    /**
     * Execute the actions of the step. This is used by the routine
     * defineNewAssignments() when it is passing the assigned users
     * and roles to the different completion actions.
     */
    private void fireStepActions(
            IWorkflowStep step,
            String groupID,
            String[] owners,
            String assigned[][],
            String roles[][],
            String[] comments
            )
        throws AssetException
    {
        // Invalidate the workflow of this object. We do this first so that
        // if there happen to be any later errors, at least the cache has been
        // cleared...

        IWorkflowableObject[] objects = objectManager.getObjects(owners);
        // Every object is invalidated before any action runs. If an action throws, the cached
        // workflow state is still cleared.
        int i = 0;
        while (i < objects.length)
            Render.InvalidateWorkflowState(getICS(), objects[i++]);

        String currentUserID = userManager.getLoginUserID();

        IWorkflowActionList list = step.getCompletionActions();
        String[] actions = list.getAllActions();

        // save any exception and rethrow later, once all
        // actions have been executed. This should guarantee
        // that all actions have at least some processing done
        // on them.

        AssetException ae = null;

        if (actions.length > 0) {
            IWorkflowStepAction stepAction;
            // Each action runs even if an earlier one threw. Only the last AssetException is kept
            // and rethrown, so earlier ones are lost. Action IDs that resolve to null are skipped
            // silently.
            for (i = 0; i < actions.length; ++i) {
                stepAction = stepActionManager.getActionID(actions[i]);
                if (stepAction != null) {
                    try {
                        stepAction.executeAction(
                            getICS(), this, step, groupID, objects,
                            currentUserID, assigned, roles, comments
                            );
                    } catch (AssetException e) {
                        ae = e;
                    }
                }
            }
        }

        // If an exception occurred, rethrow it.
        if (ae != null) throw ae;
    }

    /**
     * Implementation of IWorkflowEngine.getGroupMembership().
     */
    @Override
    public String getGroupMembership(IWorkflowableObject object)
        throws AssetException
    {
        lockManager.enterReadLock("Assignment");
        try {
            // Query all live assignments; the group of the first one is returned.

            String recordID = objectManager.getRecordID(object);
            // Objects without a workflow record return null without querying the table.
            if (recordID == null) {
                // If the object is not known to the workflow, then it can't belong to a group.
                return null;
            }

            IList x = querySQL(
                "SELECT * FROM " +
                getTableName() +
                " WHERE " + "cs_ownerid" + "=" + recordID +
                " AND (" + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)) +
                " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)) +
                " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ABSTAIN)) + ")"
                );

            if (!x.hasData()) {
                return null;
            }

            // The group is read without moving the row cursor, from whatever row the list is
            // positioned on. An empty group ID is returned as null, the same as no group.
            try {
                String groupID = x.getValue("cs_groupid");
                if (groupID == null || groupID.length() == 0) {
                    return null;
                }

                return groupID;
            } catch (NoSuchFieldException e) {
                getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
                throw new AssetException(e.getMessage());
            }
        } finally {
            lockManager.leaveReadLock("Assignment");
        }
    }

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
				getICS().SetErrno(XcelErrorCode.MISSING_GROUP);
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
				getICS().SetErrno(XcelErrorCode.MISSING_GROUP);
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
				getICS().SetErrno(XcelErrorCode.MISSING_GROUP);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowGroupNotFound"));
			}

			if (!checkUserRole(pubid, group.getEditRoles())) {
				getICS().SetErrno(XcelErrorCode.INSUFFICIENT_PRIVILEGE);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowGroupInsufficientPrivs"));
			}

			String recordID = objectManager.getRecordID(object);
			String processID = objectManager.getObjectProcess(recordID);

			// The object must already be running the same process the group uses. This overload
			// only attaches existing assignments and never starts a process.
			if (recordID == null || processID == null
					|| !processID.equals(group.getWorkflowProcessID())) {
				getICS().SetErrno(XcelErrorCode.INCOMPATIBLE_PROCESS);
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
					.append(recordID).append(" AND ").append(getTableName())
					.append(".").append("cs_ownerid").append("=").append(
					objectManager.getTableName()).append(".").append(
					WorkflowObjectManager.getIDColumn()).append(" AND (").append(getTableName())
					.append(".").append("cs_isactive").append("=").append(
							quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)))
					.append(" OR ").append(getTableName()).append(".").append(
							"cs_isactive").append("=").append(
							quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)))
					.append(" OR ").append(getTableName()).append(".").append(
							"cs_isactive").append("=").append(
							quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ABSTAIN)))
					.append(")");

			IList assignmentRows = querySQL(sb.toString(), objectManager
					.getTableName());

			if (!assignmentRows.hasData()) {
				getICS().SetErrno(XcelErrorCode.INCOMPATIBLE_PROCESS);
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
				getICS().SetErrno(XcelErrorCode.ALREADY_IN_GROUP);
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
				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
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
				getICS().SetErrno(XcelErrorCode.MISSING_GROUP);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowGroupNotFound"));
			}

			// second, we need rights to change this group.
			//
			if (!checkUserRole(pubid, group.getEditRoles())) {
				getICS().SetErrno(XcelErrorCode.INSUFFICIENT_PRIVILEGE);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowGroupInsufficientPrivs"));
			}

			// now, lets check the user name.
			//
			String currentUserID = userManager.getLoginUserID();
			if (currentUserID == null) {
				getICS().SetErrno(XcelErrorCode.NOT_LOGGED_IN);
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
				getICS().SetErrno(XcelErrorCode.INCOMPATIBLE_PROCESS);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowProcessIncompatible"));
			}

			// A group with a non-zero absolute deadline is rejected when the process does not
			// permit an initial deadline. A zero deadline always passes this check.
			if (absDeadline != 0
					&& !processManager.checkInitialDeadlineAllowed(processID)) {
				getICS().SetErrno(XcelErrorCode.ILLEGAL_PROCESS_DEADLINE);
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
				getICS().SetErrno(XcelErrorCode.MISSING_STEP);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowInitStepMissing"));
			}

			IWorkflowStep step = processManager.loadStep(initialStep);
			if (step == null) {
				getICS().SetErrno(XcelErrorCode.MISSING_STEP);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowInitStepNotFound"));
			}

			//
			// check the initial step's deadline use
			if (step.getDeadlineType() != IWorkflowStep.DEADLINE_ASK
					&& initDeadline != 0) {
				getICS().SetErrno(XcelErrorCode.DEADLINE_NOT_ALLOWED);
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
				getICS().SetErrno(XcelErrorCode.NOT_IN_WORKFLOW);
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
							quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)))
					.append(" OR ").append("cs_isactive").append("=").append(
							quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)))
					.append(" OR ").append("cs_isactive").append("=").append(
							quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ABSTAIN)))
					.append(")");

			IList assignmentRows = querySQL(sb.toString());

			if (!assignmentRows.hasData()) {
				getICS().SetErrno(XcelErrorCode.NOT_IN_WORKFLOW);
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
						getICS().SetErrno(XcelErrorCode.WRONG_GROUP_STATE);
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
				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e.getMessage());
			}

			// make sure we actually found something
			if (groupID == null) {
				// No open row carried a group, so there is nothing to remove.
				getICS().SetErrno(XcelErrorCode.NOT_IN_GROUP);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowObjectNotInGroup"));
			}

			// now check access rights for the object
			IWorkflowGroup group = groupManager.getGroupID(groupID);
			if (group == null) {
				getICS().SetErrno(XcelErrorCode.MISSING_GROUP);
				throw new AssetException(XcelErrorCode.translate(getICS(),
						null, "WorkflowGroupNotFound"));
			}

			// Rights are checked against the group found on the rows, which is why this check
			// comes after the query and not first.
			if (!checkUserRole(pubid, group.getEditRoles())) {
				getICS().SetErrno(XcelErrorCode.INSUFFICIENT_PRIVILEGE);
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
							quoteSQLString(statusToString(IWorkflowAssignment.STATUS_NOTACTIVE)));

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
			if (status == IWorkflowEngine.STATUS_ACTIVE) {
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
							quoteSQLString(statusToString(IWorkflowAssignment.STATUS_NOTACTIVE)));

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
							quoteSQLString(statusToString(IWorkflowAssignment.STATUS_NOTACTIVE)));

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
				getICS().SetErrno(XcelErrorCode.MISSING_PROCESS);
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
					.append(quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)))
					.append(" OR ")
					.append("cs_isactive")
					.append("=")
					.append(quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)))
					.append(" OR ")
					.append("cs_isactive")
					.append("=")
					.append(quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ABSTAIN)))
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

	/**
	 * Returns all the IWorkflowAssignment objects given the specified conditions.
	 *
	 * @param pubid             an indication of the publication to check the visibility of objects in. Pass null for no
	 *                          checking
	 * @param object            the objects to compare the assignments with, or null to indicate all objects
	 * @param status            the status to match, or null to indicate all statuses
	 * @param notStatus         the statuses to ignore, or null for not not clause
	 * @param disposition       the disposition to match, or null to indicate all dispositions
	 * @param stateID           the state ID to match, or null to indicate all states
	 * @param groupID           the group ID to match, or null to indicate all groups
	 * @param notGroupID		the group IDs to ignore, or null for no not clause
	 * @param assignedUserID    the user ID to match, or null to indicate all users
	 * @param notAssignedUserID the user IDs to ignore, or null for no not clause
	 * @param assignerUserID    the assigner user ID to match, or null for all assigners
	 * @param disposerUserID    the disposer user ID to match, or null to indicate all disposers
	 * @param assignedDateBefore
	 *                          the date before which assignments must be assigned
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param assignedDateAfter
	 *                          the date after which assignments must be assigned
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param disposedDateBefore
	 *                          the date before which assignments must be disposed
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param disposedDateAfter
	 *                          the date after which assignments must be disposed
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param overdue           matches assignments by whether they are overdue or not, null for both
	 * @param overdueMinutes	the number of minutes between the assign date or now and the email due date, 
	 * 							null to indicate not overdue 
	 * @param deadlocked        matches assignments by whether they are deadlocked or not, null for both
	 * @param processID         the process instance id to match, or null to indicate all process instances
	 * @param sortstyle         the style of sorting to do on the results, or 0 to indicate no sorting to be done
	 * @param descending        whether the sort should be descending (true) or ascending (false)
	 * @return the IWorkflowAssignment objects given the specified conditions
	 * @throws AssetException if an error occurs during processing
	 */
	@Override
	public IWorkflowAssignment[] getFilteredAssignments(Long pubid
										, IWorkflowableObject[] object
										, Integer[] status
										, Integer[] notStatus
										, Integer[] disposition
										, String[] stateID
										, String[] groupID
										, String[] notGroupID
										, String[] assignedUserID
										, String[] notAssignedUserID
										, String[] assignerUserID
										, String[] disposerUserID
										, String assignedDateBefore
										, String assignedDateAfter
										, String disposedDateBefore
										, String disposedDateAfter
										, Boolean overdue
										, Integer[] overdueMinutes
			                            , Boolean deadlocked
										, String[] processID
										, int sortstyle
										, boolean descending )
							throws AssetException

	{
		// Restrict to process status 0
		Integer[] processStatus = new Integer[1];
		// This overload returns only assignments whose process status is 0.
		processStatus[0] = new Integer(IWorkflowEngine.STATUS_ACTIVE);

		// notProcessStatus is passed as null, so the process status 0 restriction is the only
		// process status filter.
		return (getFilteredAssignments(pubid,
									   object,
									   processStatus,
									   null,
									   status,
									   notStatus,
									   disposition,
									   stateID,
									   groupID,
									   notGroupID,
									   assignedUserID,
									   notAssignedUserID,
									   assignerUserID,
									   disposerUserID,
									   assignedDateBefore,
									   assignedDateAfter,
									   disposedDateBefore,
									   disposedDateAfter,
									   overdue,
									   overdueMinutes,
									   deadlocked,
									   processID,
									   sortstyle,
									   descending));
	}

	/**
	 * Returns all the IWorkflowAssignment objects given the specified conditions.
	 *
	 * @param pubid             an indication of the publication to check the visibility of objects in. Pass null for no
	 *                          checking
	 * @param object            the objects to compare the assignments with, or null to indicate all objects
	 * @param processStatus		the process statuses to match (ORd), or null to indicate all process statuses
	 * @param notProcessStatus	the process statuses to ignore (ORd), or null for no not clause
	 * @param status            the status to match, or null to indicate all statuses
	 * @param notStatus         the statuses to ignore, or null for not not clause
	 * @param disposition       the disposition to match, or null to indicate all dispositions
	 * @param stateID           the state ID to match, or null to indicate all states
	 * @param groupID           the group ID to match, or null to indicate all groups
	 * @param notGroupID		the group IDs to ignore, or null for no not clause
	 * @param assignedUserID    the user ID to match, or null to indicate all users
	 * @param notAssignedUserID the user IDs to ignore, or null for no not clause
	 * @param assignerUserID    the assigner user ID to match, or null for all assigners
	 * @param disposerUserID    the disposer user ID to match, or null to indicate all disposers
	 * @param assignedDateBefore
	 *                          the date before which assignments must be assigned
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param assignedDateAfter
	 *                          the date after which assignments must be assigned
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param disposedDateBefore
	 *                          the date before which assignments must be disposed
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param disposedDateAfter
	 *                          the date after which assignments must be disposed
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param overdue           matches assignments by whether they are overdue or not, null for both
	 * @param overdueMinutes	the number of minutes between the assign date or now and the email due date, 
	 * 							null to indicate not overdue 
	 * @param deadlocked        matches assignments by whether they are deadlocked or not, null for both
	 * @param processID         the process instance id to match, or null to indicate all process instances
	 * @param sortstyle         the style of sorting to do on the results, or 0 to indicate no sorting to be done
	 * @param descending        whether the sort should be descending (true) or ascending (false)
	 * @return the IWorkflowAssignment objects given the specified conditions
	 * @throws AssetException if an error occurs during processing
	 */
	@Override
	public IWorkflowAssignment[] getFilteredAssignments(Long pubid
											, IWorkflowableObject[] object
											, Integer[] processStatus
											, Integer[] notProcessStatus
											, Integer[] status
											, Integer[] notStatus
											, Integer[] disposition
											, String[] stateID
											, String[] groupID
											, String[] notGroupID
											, String[] assignedUserID
											, String[] notAssignedUserID
											, String[] assignerUserID
											, String[] disposerUserID
											, String assignedDateBefore
											, String assignedDateAfter
											, String disposedDateBefore
											, String disposedDateAfter
											, Boolean overdue
											, Integer[] overdueMinutes
			                                , Boolean deadlocked
											, String[] processID
											, int sortstyle
											, boolean descending )
								throws AssetException

	{
		// This overload does not limit assigned users to direct role matches, because
		// limitAssignedRoles is false. It applies no process overdue filter, passing null for both
		// processOverdue arguments.
		return (getFilteredAssignments(pubid,
									   object,
									   processStatus,
									   notProcessStatus,
									   status,
									   notStatus,
									   disposition,
									   stateID,
									   groupID,
									   notGroupID,
									   assignedUserID,
									   false,
									   notAssignedUserID,
									   assignerUserID,
									   disposerUserID,
									   assignedDateBefore,
									   assignedDateAfter,
									   disposedDateBefore,
									   disposedDateAfter,
									   overdue,
									   overdueMinutes,
									   null, 
									   null,
									   deadlocked,
									   processID,
									   sortstyle,
									   descending));
	}

	/**
	 * Returns all the IWorkflowAssignment objects given the specified conditions.
	 *
	 * @param pubid             an indication of the publication to check the visibility of objects in. Pass null for no
	 *                          checking
	 * @param object            the objects to compare the assignments with, or null to indicate all objects
	 * @param processStatus		the process statuses to match (ORd), or null to indicate all process statuses
	 * @param notProcessStatus	the process statuses to ignore (ORd), or null for no not clause
	 * @param status            the status to match, or null to indicate all statuses
	 * @param notStatus         the statuses to ignore, or null for not not clause
	 * @param disposition       the disposition to match, or null to indicate all dispositions
	 * @param stateID           the state ID to match, or null to indicate all states
	 * @param groupID           the group ID to match, or null to indicate all groups
	 * @param notGroupID		the group IDs to ignore, or null for no not clause
	 * @param assignedUserID    the user ID to match, or null to indicate all users
	 * @param limitAssignedRoles whether to ensure that only direct matches on assigned role users are returned or not 
	 * @param notAssignedUserID the user IDs to ignore, or null for no not clause
	 * @param assignerUserID    the assigner user ID to match, or null for all assigners
	 * @param disposerUserID    the disposer user ID to match, or null to indicate all disposers
	 * @param assignedDateBefore
	 *                          the date before which assignments must be assigned
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param assignedDateAfter
	 *                          the date after which assignments must be assigned
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param disposedDateBefore
	 *                          the date before which assignments must be disposed
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param disposedDateAfter
	 *                          the date after which assignments must be disposed
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param overdue           matches assignments by whether they are overdue or not, null for both
	 * @param overdueMinutes	the number of minutes between the assign date or now and the email due date, 
	 * 							null to indicate not overdue 
	 * @param processOverdue    matches assignments by whether their process is overdue or not, null for both
	 * @param processOverdueMinutes
	 *                          the number of minutes to use for the process overdue match
	 * @param deadlocked        matches assignments by whether they are deadlocked or not, null for both
	 * @param processID         the process instance id to match, or null to indicate all process instances
	 * @param sortstyle         the style of sorting to do on the results, or 0 to indicate no sorting to be done
	 * @param descending        whether the sort should be descending (true) or ascending (false)
	 * @return the IWorkflowAssignment objects given the specified conditions
	 * @throws AssetException if an error occurs during processing
	 */
	@Override
	public IWorkflowAssignment[] getFilteredAssignments(Long pubid
										, IWorkflowableObject[] object
										, Integer[] processStatus
										, Integer[] notProcessStatus
										, Integer[] status
										, Integer[] notStatus
										, Integer[] disposition
										, String[] stateID
										, String[] groupID
										, String[] notGroupID
										, String[] assignedUserID
										, boolean limitAssignedRoles
										, String[] notAssignedUserID
										, String[] assignerUserID
										, String[] disposerUserID
										, String assignedDateBefore
										, String assignedDateAfter
										, String disposedDateBefore
										, String disposedDateAfter
										, Boolean overdue
										, Integer[] overdueMinutes
										, Boolean processOverdue
										, Integer[] processOverdueMinutes
			                            , Boolean deadlocked
										, String[] processID
										, int sortstyle
										, boolean descending )
							throws AssetException

	{
		// Comments are kept in the results, because excludeComments false selects the raw SQL
		// query in queryAssignments.
		return getFilteredAssignments(pubid,
									  object,
									  processStatus,
									  notProcessStatus,
									  status,
									  notStatus,
									  disposition,
									  stateID,
									  groupID,
									  notGroupID,
									  assignedUserID,
									  limitAssignedRoles,
									  notAssignedUserID,
									  assignerUserID,
									  disposerUserID,
									  assignedDateBefore,
									  assignedDateAfter,
									  disposedDateBefore,
									  disposedDateAfter,
									  overdue,
									  overdueMinutes,
									  processOverdue,
									  processOverdueMinutes,
									  deadlocked,
									  processID,
									  sortstyle,
									  descending,
									  false);
	}
	
	/**
	 * All the other overloads funnel into this one. The read lock is held for the whole call,
	 * covering both the queries and the visibility filter. Within a batch, results keep the
	 * query's order. Across batches they are merged by sortstyle, or kept in plain batch order
	 * when sortstyle is 0.
	 */
	@Override
	public IWorkflowAssignment[] getFilteredAssignments(Long pubid
			, IWorkflowableObject[] object
			, Integer[] processStatus
			, Integer[] notProcessStatus
			, Integer[] status
			, Integer[] notStatus
			, Integer[] disposition
			, String[] stateID
			, String[] groupID
			, String[] notGroupID
			, String[] assignedUserID
			, boolean limitAssignedRoles
			, String[] notAssignedUserID
			, String[] assignerUserID
			, String[] disposerUserID
			, String assignedDateBefore
			, String assignedDateAfter
			, String disposedDateBefore
			, String disposedDateAfter
			, Boolean overdue
			, Integer[] overdueMinutes
			, Boolean processOverdue
			, Integer[] processOverdueMinutes
			, Boolean deadlocked
			, String[] processID
			, int sortstyle
			, boolean descending 
			, boolean excludeComments)
					throws AssetException
	{
		IWorkflowAssignment[] rval;

		// LOCK FOR READING
		lockManager.enterReadLock("Assignment");
		// The read lock is taken before the try, so leaveReadLock in finally runs only after a
		// successful enter. It runs on every exit, including an AssetException from a query or
		// from a visibility check. lockManager must be set before this method is called.
		try
		{
			Vector rvalVector = new Vector();
			int assignmentCount = 0;
			// Null and empty object arrays are treated alike. Both lead to one query with
			// startIndex 0 and countIndex 0 instead of batching.
			if (object == null || object.length == 0)
			{
				IWorkflowAssignment[] was = queryAssignments(pubid,
															 object,
															 0,
															 0,
															 processStatus,
															 notProcessStatus,
															 status,
															 notStatus,
															 disposition,
															 stateID,
															 groupID,
															 notGroupID,
															 assignedUserID,
															 limitAssignedRoles,
															 notAssignedUserID,
															 assignerUserID,
															 disposerUserID,
															 assignedDateBefore,
															 assignedDateAfter,
															 disposedDateBefore,
															 disposedDateAfter,
															 overdue,
															 overdueMinutes,
															 processOverdue,
															 processOverdueMinutes,
															 deadlocked,
															 processID,
															 sortstyle,
															 descending,
															 excludeComments);
				rvalVector.addElement(was);
				assignmentCount += was.length;
			}
			else
			{
				// Query the objects in batches of 100
				int i = 0;
				// With 250 objects this queries (0,100), (100,100) and then (200,50). The loop
				// needs more than 100 remaining, so exactly 100 objects skip the loop and go in
				// one final batch. With 200 objects there is one loop batch plus a final batch of
				// 100. No batch is ever empty.
				int remlen = object.length;
				while (remlen > MAX_QUERY)
				{
					IWorkflowAssignment[] was = queryAssignments(pubid,
																 object,
																 i,
																 MAX_QUERY,
																 processStatus,
																 notProcessStatus,
																 status,
																 notStatus,
																 disposition,
																 stateID,
																 groupID,
																 notGroupID,
																 assignedUserID,
																 limitAssignedRoles,
																 notAssignedUserID,
																 assignerUserID,
																 disposerUserID,
																 assignedDateBefore,
																 assignedDateAfter,
																 disposedDateBefore,
																 disposedDateAfter,
																 overdue,
																 overdueMinutes,
																 processOverdue,
																 processOverdueMinutes,
																 deadlocked,
																 processID,
																 sortstyle,
																 descending,
																 excludeComments);
					rvalVector.addElement(was);
					assignmentCount += was.length;

					i += MAX_QUERY;
					remlen -= MAX_QUERY;
				}

				// After the loop remlen is between 1 and 100, so this branch always runs for a
				// non-empty object array.
				if (remlen > 0)
				{
					IWorkflowAssignment[] was = queryAssignments(pubid,
																 object,
																 i,
																 remlen,
																 processStatus,
																 notProcessStatus,
																 status,
																 notStatus,
																 disposition,
																 stateID,
																 groupID,
																 notGroupID,
																 assignedUserID,
																 limitAssignedRoles,
																 notAssignedUserID,
																 assignerUserID,
																 disposerUserID,
																 assignedDateBefore,
																 assignedDateAfter,
																 disposedDateBefore,
																 disposedDateAfter,
																 overdue,
																 overdueMinutes,
																 processOverdue,
																 processOverdueMinutes,
																 deadlocked,
																 processID,
																 sortstyle,
																 descending,
																 excludeComments);
					rvalVector.addElement(was);
					assignmentCount += was.length;
				}
			}

			IWorkflowAssignment[] rvalArray;
			// With a single batch, the array built by queryAssignments is used directly in the
			// query's own order, with no copy or merge.
			if (rvalVector.size() == 1)
			{
				rvalArray = (IWorkflowAssignment[])rvalVector.elementAt(0);
			}
			else
			{
				// The array is sized to the total across batches. Both the concatenation and the
				// merge fill exactly assignmentCount slots.
				rvalArray = new IWorkflowAssignment[assignmentCount];

				int cnt = 0;

				// With sortstyle 0 the batches are concatenated in object order. doCompare returns
				// 0 for every pair under style 0, so a merge would give the same order anyway.
				if (sortstyle == IWorkflowEngine.SORT_NONE) // we can cheat for the unsorted case
				{
					for (int i = 0; i < rvalVector.size(); i++)
					{
						IWorkflowAssignment[] was = (IWorkflowAssignment[])rvalVector.elementAt(i);
						for (int j = 0; j < was.length; j++)
							rvalArray[cnt++] = was[j];
					}
				}
				else
				{
					// Merge the sorted batches
					int[] arrayIndex = new int[rvalVector.size()];
					// Each batch cursor starts at its first element, and arrayIndex[i] is the next
					// unread position in batch i. The merge relies on each batch already being in
					// sortstyle order, since only the batch heads are ever compared.
					for (int i = 0; i < arrayIndex.length; i++)
					{
						arrayIndex[i] = 0;
					}

					for(;;)
					{
						// Each step takes the head that comes first across all batches and
						// advances that batch's cursor. A result of -1 means every batch is used
						// up, and cnt then equals assignmentCount. Each step scans all batch
						// heads, so the cost grows with assignments times batches.
						int smallest = findSmallest(rvalVector, arrayIndex, sortstyle, descending);
						if (smallest == -1)
							break;
						rvalArray[cnt++] =
								((IWorkflowAssignment[])rvalVector.elementAt(smallest))[arrayIndex[smallest]++];
					}
				}

			}

			// Without a publication no visibility filtering is done, and the merged array is
			// returned as it is.
			if (pubid == null)
			{
				rval = rvalArray;
			}
			else
			{
			    // Perform a visibility check on the objects
				VisibilityAccumulator va = new VisibilityAccumulator();

				// The first pass registers every assigned object with the accumulator, and the
				// second pass reads results from it. Keep all addVisibilityCheck calls before any
				// isVisible call, since isVisible consults what the accumulator gathered. A null
				// from getAssignedObject would throw here.
				for (int i = 0; i < rvalArray.length; i++)
				{
					IWorkflowAssignment ass = rvalArray[i];
					IWorkflowableObject obj = ass.getAssignedObject();

					obj.addVisibilityCheck(pubid, va);
				}

				Vector v = new Vector();
				// This pass keeps the merged order and drops only assignments whose object is not
				// visible in pubid. The result may be shorter than the input, or empty.
				for (int i = 0; i < rvalArray.length; i++)
				{
					IWorkflowAssignment ass = rvalArray[i];
					IWorkflowableObject obj = ass.getAssignedObject();

					if (obj.isVisible(va))
					{
						v.addElement(ass);
					}
				}

				rval = new IWorkflowAssignment[v.size()];
				v.copyInto(rval);
			}
		}

		finally
		{
			// UNLOCK
			lockManager.leaveReadLock("Assignment");
		}

		return rval;
	}

	/**
	 * Returns the batch index whose current head sorts first, or -1 once every batch cursor is
	 * past its end. Exhausted batches are skipped. Ties keep the earlier batch, because only a
	 * strictly positive compare replaces the current pick, so equal keys come out in batch order.
	 * With descending set, "smallest" is the latest assign date, since doCompare reverses its
	 * sign.
	 */
	protected static int findSmallest(Vector rvalVector, int[] arrayIndex, 
	    int sortstyle, boolean descending)
	{
		int smallest = -1;
		IWorkflowAssignment smallestElement = null;

		for (int i = 0; i < arrayIndex.length; i++)
		{
			int currentIndex = arrayIndex[i];
			IWorkflowAssignment[] array = (IWorkflowAssignment[])rvalVector.elementAt(i);
			
			if (array.length > currentIndex)
			{
				IWorkflowAssignment current = array[currentIndex];
				
				if (smallestElement == null)
				{
					smallest = i;
					smallestElement = current;
				}
				else
				{
					int compareValue = doCompare(smallestElement, current, sortstyle, descending);
	
					if (compareValue > 0)
					{
						smallest = i;
						smallestElement = current;
					}
				}
			}
		}
		return smallest;
	}
	
	/**
	 * Returns a positive value when first belongs after second in the requested order, a negative
	 * value when it belongs before, and 0 when either order will do. Only sortstyle 1 (assign
	 * date) has an ordering. Every other style compares equal, which makes the merge fall back to
	 * batch order.
	 */
	protected static int doCompare(IWorkflowAssignment first, IWorkflowAssignment second, 
	    int sortstyle, boolean descending) 
	{
		switch (sortstyle)
		{
			case IWorkflowEngine.SORT_ASSIGNEDDATE:
				// Sort by assign date; equal dates compare as 0, just like default
				String firstDate = first.getAssignDate();
				String secondDate = second.getAssignDate();

				// Both assign dates are parsed from JDBC escaped strings and compared as Calendars
				// rather than as strings. In ascending order an earlier first date gives -1, so it
				// is taken first. Descending flips both signs.
				Calendar firstcal = Utilities.calendarFromJDBCString(firstDate);
				Calendar secondcal = Utilities.calendarFromJDBCString(secondDate);

				if (firstcal.after(secondcal))
				{
					return descending ? -1 : 1;
				}
				else if (firstcal.before(secondcal))
				{
					return descending ? 1 : -1;
				}
				else
				{
					return 0;
				}
				
			default:
				return 0;
		}
	}

	/**
	 * Perform the actual query based on criteria
	 * 
	 * @param pubid  publication to use
	 * @param object objects to use
	 * @param startIndex starting index to use in the object list
	 * @param countIndex count of objects to use
	 * @param processStatus Process status to use
	 * @param notProcessStatus Process statuses to ignore
	 * @param status Status to use
	 * @param notStatus statuses to ignore
	 * @param disposition disposition number
	 * @param stateID state number
	 * @param groupID group number
	 * @param notGroupID group number to ignore
	 * @param assignedUserID assigned to user
	 * @param limitAssignedRoles only direct matches for assigned roles
	 * @param notAssignedUserID assigned to user to ignore
	 * @param assignerUserID assigner user id
	 * @param disposerUserID disposer user id
	 * @param assignedDateBefore date to use
	 * @param assignedDateAfter date to use
	 * @param disposedDateBefore date to use
	 * @param disposedDateAfter date to use
	 * @param overdue whether to only look at overdue items
	 * @param overdueMinutes number of minutes to use for the overdue match 
	 * @param processOverdue match process overdue Yes/No
	 * @param processOverdueMinutes minutes to use for process overdue match
	 * @param deadlocked not used by the query
	 * @param processID process instance id to use
	 * @param sortstyle style of sort
	 * @param descending whether to sort descending or not
	 * @param excludeComments whether to use the prepared statement query that leaves out comments
	 * 
	 * @return an list of Assignment objects
	 * @throws AssetException
	 */
	protected IWorkflowAssignment[] queryAssignments(Long pubid
													, IWorkflowableObject[] object
													, int startIndex
													, int countIndex
													, Integer[] processStatus
													, Integer[] notProcessStatus
													, Integer[] status
													, Integer[] notStatus
													, Integer[] disposition
													, String[] stateID
													, String[] groupID
													, String[] notGroupID
													, String[] assignedUserID
													, boolean limitAssignedRoles
													, String[] notAssignedUserID
													, String[] assignerUserID
													, String[] disposerUserID
													, String assignedDateBefore
													, String assignedDateAfter
													, String disposedDateBefore
													, String disposedDateAfter
													, Boolean overdue
													, Integer[] overdueMinutes
													, Boolean processOverdue
													, Integer[] processOverdueMinutes
													, Boolean deadlocked														
													, String[] processID
													, int sortstyle
													, boolean descending
													, boolean excludeComments
													)
								throws AssetException
	{
		
			IList x;	
			
			// excludeComments chooses between the prepared statement query, which leaves out
			// comments, and the raw SQL query. The remaining filter arguments are the same for
			// both.
			if(excludeComments)
				x = _queryPrepStmt(pubid, object, startIndex, countIndex, 
							processStatus, notProcessStatus, 
							status, notStatus, 
							disposition, 
							stateID, 
							groupID, notGroupID, 
							assignedUserID, 
							limitAssignedRoles,
							notAssignedUserID, 
							assignerUserID, 
							disposerUserID, 
							assignedDateBefore, assignedDateAfter, 
							disposedDateBefore, disposedDateAfter, 
							overdue, overdueMinutes, 
							processOverdue, processOverdueMinutes, 
							processID, 
							sortstyle, 
							descending);
			else
				x = _queryRawSQL(pubid, object, startIndex, countIndex, 
						processStatus, notProcessStatus, 
						status, notStatus, 
						disposition, 
						stateID, 
						groupID, notGroupID, 
						assignedUserID, 
						limitAssignedRoles, 
						notAssignedUserID, 
						assignerUserID, 
						disposerUserID, 
						assignedDateBefore, assignedDateAfter, 
						disposedDateBefore, disposedDateAfter, 
						overdue, overdueMinutes, 
						processOverdue, processOverdueMinutes, 
						processID,
						sortstyle, 
						descending);

			// The array is sized from numRows before any row is read. Rows are numbered from 1 in
			// moveToRow, so row i fills rval[i-1], and the loop ends when moveToRow returns false
			// past the last row. For example, 3 rows fill rval[0] to rval[2], and the fourth call
			// stops the loop. The same excludeComments flag goes to buildAssignment, so the build
			// matches the query that produced the rows.
			IWorkflowAssignment[] rval = new IWorkflowAssignment[x.numRows()];
			int i = 0;
			while (x.moveToRow(3, ++i))
			{
				rval[i-1] = buildAssignment(x, excludeComments);
			}
			return rval;
	}


    /**
     * Builds the prepared SQL query and its bind parameters from the given
     * filters and runs it against this table joined with the object table.
     */
    private IList _queryPrepStmt(
            final Long pubid,
            final IWorkflowableObject[] objects,
            final int objectOffset,
            final int objectCount,
            final Integer[] processStatus,
            final Integer[] processNotStatus,
            final Integer[] status,
            final Integer[] notStatus,
            final Integer[] disposition,
            final String[] stateID,
            final String[] groupID,
            final String[] notGroupID,
            final String[] assignedUserID,
            final boolean limitAssignedRoles,
            final String[] notAssignedUserID,
            final String[] assignerUserID,
            final String[] disposerUserID,
            final String assignedBefore,
            final String assignedAfter,
            final String disposeBefore,
            final String disposeAfter,
            final Boolean overdue,
            final Integer[] overdueDeltas,
            final Boolean processOverdue,
            final Integer[] processOverdueDeltas,
            final String[] processID,
            final int orderTime,
            final boolean descending) throws AssetException {

        StringBuffer where = new StringBuffer();

        // One entry per '?' in the SQL, in the order the placeholders are appended. Every branch
        // below appends its SQL and its arguments together so the two stay aligned; a placeholder
        // without an argument, or the reverse, shifts every later binding.
        ArrayList<String> pArgs = new ArrayList<String>();

        // Mode 2 adds the computed ISZERO column (1 when the assignment has no deadline, stored as
        // 0) so the ORDER BY below can put undated rows after dated ones. The object table's
        // deadline is aliased to cs_processdeadline because this table's own cs_deadline already
        // comes through the '*'.
        if(orderTime == IWorkflowEngine.SORT_DEADLINE){
            where.append("SELECT DISTINCT "+getTableName()+".*,"+
                        objectManager.getTableName()+"."+WorkflowObjectManager.getObjectColumn()+","+
                        objectManager.getTableName()+"."+WorkflowObjectManager.getProcessColumn()+","+
                        objectManager.getTableName()+"."+WorkflowObjectManager.getDeadlineColumn()+" AS cs_processdeadline,"+
                        objectManager.getTableName()+"."+WorkflowObjectManager.getStatusColumn()+", CASE WHEN "+
            								getTableName()+"."+"cs_deadline"+" = 0 THEN 1 ELSE 0 END AS ISZERO"+
                        " FROM "+
                        getTableName()+","+
                        objectManager.getTableName()+
            " WHERE "+getTableName()+"."+"cs_ownerid"+"="+
                              objectManager.getTableName()+"."+WorkflowObjectManager.getIDColumn());
        }
        else{
            where.append("SELECT DISTINCT "+getTableName()+".*,"+
              objectManager.getTableName()+"."+WorkflowObjectManager.getObjectColumn()+","+
              objectManager.getTableName()+"."+WorkflowObjectManager.getProcessColumn()+","+
              objectManager.getTableName()+"."+WorkflowObjectManager.getDeadlineColumn()+" AS cs_processdeadline,"+
              objectManager.getTableName()+"."+WorkflowObjectManager.getStatusColumn()+" FROM "+
              getTableName()+","+
              objectManager.getTableName()+
            " WHERE "+getTableName()+"."+"cs_ownerid"+"="+
                              objectManager.getTableName()+"."+WorkflowObjectManager.getIDColumn());
        }

        
        
        // Each multi-value filter is wrapped in parentheses so its ORs do not bind against the
        // ANDs around it. A row matches if it has any of the listed values.
        if (processID != null && processID.length > 0) {
            where.append(" AND (");
            for (int i = 0; i < processID.length; ++i) {
                if (i > 0) {
                    where.append(" OR ");
                }

                where.append(objectManager.getTableName()+"." +
                                WorkflowObjectManager.getProcessColumn() + "=?");
                pArgs.add(processID[i]);
            }
            where.append(")");

        }

        if (objects != null && objects.length > 0) {
            where.append(" AND " + objectManager.getTableName()+"." + WorkflowObjectManager.getObjectColumn() +
                         " IN(");

            int j = 0;
            // The bound names come from objects[objectOffset] through objects[objectOffset +
            // objectCount - 1], not from the whole array. The caller must keep that range inside
            // the array, or the index goes out of bounds. j always equals i here.
            for (int i = 0; i < objectCount; ++i) {
                if (i > 0) {
                    where.append(",");
                }

                where.append("?");
                pArgs.add(WorkflowableObjectFactory.getName(objects[objectOffset +
                                                                                j++]));

            }
            where.append(")");

        }

        if (processStatus != null && processStatus.length > 0) {
              where.append(" AND (");
              for (int i = 0; i < processStatus.length; ++i) {
                  if (i > 0) {
                      where.append(" OR ");
                  }

                  where.append(objectManager.getTableName()+"." +
                                 WorkflowObjectManager.getStatusColumn() + "=?");
                  pArgs.add(
                        WorkflowObjectManager.statusToString(
                            processStatus[i].intValue()));
              }
              where.append(")");

          }
          
        // The negated lists are joined with AND, so a row matches only if it has none of the
        // listed statuses.
        if (processNotStatus != null && processNotStatus.length > 0) {
              where.append(" AND (");
              for (int i = 0; i < processNotStatus.length; ++i) {
                  if (i > 0) {
                      where.append(" AND ");
                  }

                  where.append(objectManager.getTableName()+"." +
                                 WorkflowObjectManager.getStatusColumn() + "!=?");
                  pArgs.add(
                        WorkflowObjectManager.statusToString(
                            processNotStatus[i].intValue()));
              }
              where.append(")");

          }          

        if (status != null && status.length > 0) {
            where.append(" AND (");
            for (int i = 0; i < status.length; ++i) {
                if (i > 0) {
                    where.append(" OR ");
                }

                where.append(getTableName()+"." + "cs_isactive" + "=?");
                pArgs.add(statusToString(status[i].intValue()));
            }
            where.append(")");

        }

        if (notStatus != null && notStatus.length > 0) {
            where.append(" AND (");
            for (int i = 0; i < notStatus.length; ++i) {
                if (i > 0) {
                    where.append(" AND ");
                }

                where.append(getTableName()+"." + "cs_isactive" + "!=?");
                pArgs.add(statusToString(notStatus[i].intValue()));
            }
            where.append(")");

        }

        if (disposition != null && disposition.length > 0) {
            where.append(" AND (");
            for (int i = 0; i < disposition.length; ++i) {
                if (i > 0) {
                    where.append(" OR ");
                }

                where.append(getTableName()+"." + "cs_disposition" + "=?");
                pArgs.add(dispositionToString(disposition[i].intValue()));
            }
            where.append(")");

        }

        if (stateID != null && stateID.length > 0) {
            where.append(" AND (");
            for (int i = 0; i < stateID.length; ++i) {
                if (i > 0) {
                    where.append(" OR ");
                }

                where.append(getTableName()+"." + "cs_workflowstatus" + "=?");
                pArgs.add(stateID[i]);
            }
            where.append(")");

        }

        // A null or empty group ID becomes "IS NULL" and binds no argument. For example, {"",
        // "g1"} gives (groupid IS NULL OR groupid=?) with one argument.
        if (groupID != null && groupID.length > 0) {

              where.append(" AND (");
              for (int i = 0; i < groupID.length;) {
                  if (i > 0) {
                      where.append(" OR ");
                  }

                  // The index is advanced here rather than in the for header, so the "i > 0" test
                  // above still sees the position of the current entry.
                  final String g = groupID[i++];
                  if (g == null || g.length() == 0) {
                      where.append(getTableName()+"." +
                                     "cs_groupid" + " IS NULL");
                  } else {
                      where.append(getTableName()+"." +
                                     "cs_groupid" + "=?");
                      pArgs.add(g);
                  }
              }
              where.append(")");

          }

        
          // A null or empty entry becomes "IS NOT NULL", so {"", "g1"} matches rows that have a
          // group and whose group is not g1.
          if (notGroupID != null && notGroupID.length > 0) {

              where.append(" AND (");
              for (int i = 0; i < notGroupID.length;) {
                  if (i > 0) {
                      where.append(" AND ");
                  }

                  final String g = notGroupID[i++];
                  if (g == null || g.length() == 0) {
                      where.append(getTableName()+"." +
                                     "cs_groupid" + " IS NOT NULL");
                  } else {
                      where.append(getTableName()+"." +
                                     "cs_groupid" + "!=?");
                      pArgs.add(g);
                  }
              }
              where.append(")");

          }          

        // Each user gets its own parentheses, so the role restriction is ANDed only with that
        // user's cs_assignedto test and not with the other users in the OR list.
        if (assignedUserID != null && assignedUserID.length > 0) {

          where.append(" AND (");
          for (int i = 0; i < assignedUserID.length; ++i) {
            if (i > 0) {
              where.append(" OR ");
            }
            where.append("(");
            final String assignedUID = assignedUserID[i];
            if (assignedUID == null || assignedUID.length() == 0) {
              where.append(getTableName()+"." +
                           "cs_assignedto" + " IS NULL");
            } else {
              where.append(getTableName()+"." +
                           "cs_assignedto" + "=?");
              pArgs.add(assignedUID);
            }

          // Role limiting happens only when a publication ID is given. If the user's roles cover
          // all roles, no restriction is added. Otherwise the row must have no assigned role, or
          // one of the user's roles.
          if(limitAssignedRoles && pubid != null){ // limit by role
              final IRoleList roles = userManager.getUserRoles(assignedUID,pubid.toString());
              if (!roles.isAll()) {
                where.append(" AND (" + getTableName()+"." + "cs_assignedrole" + " IS NULL");
                final String[] roleArray = roles.getRoles();
                // With an empty role list, only rows with no assigned role match for this user.
                if (roleArray.length > 0) {
                  where.append(" OR "+getTableName()+"." +
                               "cs_assignedrole" + " IN(");
                  for (int g = 0; g < roleArray.length; ++g) {
                      if (g > 0) {
                          where.append(",");
                      }
                      where.append("?");
                      pArgs.add(roleArray[g]);
                  }
                  where.append(")");
                }
                where.append(")");
              }
          }
          where.append(")");
        }
        where.append(")");

      }

        if (notAssignedUserID != null && notAssignedUserID.length > 0) {
              where.append(" AND (");
              for (int i = 0; i < notAssignedUserID.length;) {
                  if (i > 0) {
                      where.append(" AND ");
                  }

                  final String a = notAssignedUserID[i++];
                  if (a == null || a.length() == 0) {
                      where.append(getTableName()+"." +
                                     "cs_assignedto" + " IS NOT NULL");
                  } else {
                      where.append(getTableName()+"." +
                                     "cs_assignedto" + "!=?");
                      pArgs.add(a);
                  }
              }
              where.append(")");

          }
        
        if (assignerUserID != null && assignerUserID.length > 0) {

            where.append(" AND (");
            for (int i = 0; i < assignerUserID.length; ++i) {
                if (i > 0) {
                    where.append(" OR ");
                }

                where.append(getTableName()+"." + "cs_assignedby" + "=?");
                pArgs.add(assignerUserID[i]);

            }
            where.append(")");

        }

        if (disposerUserID != null && disposerUserID.length > 0) {

            where.append(" AND (");
            for (int i = 0; i < disposerUserID.length; ++i) {
                if (i > 0) {
                    where.append(" OR ");
                }

                where.append(getTableName()+"." + "cs_clearedby" + "=?");
                pArgs.add(disposerUserID[i]);

            }
            where.append(")");

        }


        // If they specify a latest assigned date,
        // then find all assigned on or before it.
        if (assignedBefore != null) {

              where.append(" AND ");
              where.append(getTableName()+"." + "cs_assigndate" + "<=?");
              pArgs.add(assignedBefore);
        }


        // If they specify an earliest assigned date,
        // then find all assigned on or after it.
        if (assignedAfter != null) {

           where.append(" AND ");
           where.append(getTableName()+"." + "cs_assigndate" + ">=?");
           pArgs.add(assignedAfter);
        }


        // If they specify a latest disposition date,
        // then find all disposed on or before it.
        if (disposeBefore != null) {

              where.append(" AND ");
              where.append(getTableName()+"." + "cs_cleardate" + "<=?");
              pArgs.add(disposeBefore);
        }


        // If they specify an earliest disposition date,
        // then find all disposed on or after it.
        if (disposeAfter != null) {

           where.append(" AND ");
           where.append(getTableName()+"." + "cs_cleardate" + ">=?");
           pArgs.add(disposeAfter);
        }

        // find all workflows that are overdue by a certain date

        final long nowDate = (new Date()).getTime();
        // Current time in epoch milliseconds, as a string, because every argument is bound as a
        // string. All deadline comparisons use this one value, so the whole query sees a single
        // "now".
        final String now = new Long(nowDate).toString();

        // A deadline of 0 means there is no deadline. Such rows are never overdue and always count
        // as not overdue.
        if (overdue != null) {
            where.append(" AND ");
            if (overdue.booleanValue()) {
                // If they specify a certain date,
                // then find all <= this date.
                where.append(getTableName()+"." + "cs_deadline" + "!=0 AND " +
                             getTableName()+"." + "cs_deadline" + "<=?");
                pArgs.add(now);
            } else {
                // find all == 0 or > this date
                where.append("(" + getTableName()+"." + "cs_deadline" + "=0 OR " +
                             getTableName()+"." + "cs_deadline" + ">?)");
                pArgs.add(now);
            }
        }

        if (overdueDeltas != null && overdueDeltas.length > 0) {
              where.append(" AND (");
              for (int i = 0; i < overdueDeltas.length; ++i) {
                  if (i > 0) {
                      where.append(" OR ");
                  }
                  // Deltas are in minutes and are widened to long before multiplying, so the
                  // millisecond offset cannot overflow int. For example, -30 gives now - 1,800,000
                  // (deadlines at or before 30 minutes ago), and 60 gives the window now to now +
                  // 3,600,000 (due within the next hour). A delta of 0 matches only a deadline
                  // equal to now.
                  final long delta = overdueDeltas[i].intValue();
                  final String queryDeadline = new Long(nowDate + delta * 1000*60).toString();

                      where.append("(" + getTableName()+"." + "cs_deadline" + "!=0 AND ");

                      // A negative delta binds one argument and a non-negative delta binds two.
                      // The order is now, then queryDeadline, to match the ">=? AND <=?" text.
                      if (delta < 0) {
                          where.append(getTableName()+"." + "cs_deadline" + "<=?");
                          pArgs.add(queryDeadline);

                      } else {
                          where.append(getTableName()+"." + "cs_deadline" + ">=? AND " +
                                  getTableName()+"." + "cs_deadline" + "<=?");
                          pArgs.add(now);
                          pArgs.add(queryDeadline);
                      }

                      where.append(")");

              }

              where.append(")");
          }


        // Same rules as above, but applied to the workflow object's deadline rather than the
        // assignment's.
        if (processOverdue != null) {
            where.append(" AND ");
            if (processOverdue.booleanValue()) {
                // find all with a deadline <= this date.

                where.append(objectManager.getTableName()+"."+
                	"cs_deadline" + "!=0 AND " +
                	objectManager.getTableName()+"."+
                	"cs_deadline" + "<=?");
                pArgs.add(now);

            } else {
                // find all with no deadline (== 0) or a deadline > this date
                where.append("(" + objectManager.getTableName()+"."+
                	"cs_deadline" + "=0 OR " +
                	objectManager.getTableName()+"."+
                	"cs_deadline" + ">?)");
                pArgs.add(now);
            }
        }

          // Same minute arithmetic and argument order as the assignment deltas, applied to the
          // object table's deadline.
          if (processOverdueDeltas != null && processOverdueDeltas.length > 0) {
                where.append(" AND (");
                for (int i = 0; i < processOverdueDeltas.length; ++i) {
                    if (i > 0) {
                        where.append(" OR ");
                    }
                    final long delta = processOverdueDeltas[i].intValue();

                    final String queryDeadline = new Long(nowDate + delta * 1000*60).toString();

                        where.append("(" + objectManager.getTableName()+"." +
                        	"cs_deadline" + "!=0 AND ");

                        if (delta < 0) {
                            where.append(objectManager.getTableName()+"." + "cs_deadline" + "<=?");
                            pArgs.add(queryDeadline);

                        } else {
                            where.append(objectManager.getTableName()+"." + "cs_deadline" + ">=? AND " +
                            	objectManager.getTableName()+"." + "cs_deadline" + "<=?");
                            pArgs.add(now);
                            pArgs.add(queryDeadline);
                        }

                        where.append(")");

                }

                where.append(")");
            }








        // 1 orders by assignment date, and 2 orders by deadline with undated rows last. 0 adds no
        // ORDER BY.
        switch (orderTime) {
        case IWorkflowEngine.SORT_ASSIGNEDDATE:
          where.append(" ORDER BY ");
          where.append(getTableName()+"." + "cs_assigndate");
          break;
        case IWorkflowEngine.SORT_DEADLINE:
        	where.append(" ORDER BY ISZERO ASC, ");
        	where.append(getTableName()+"." + "cs_deadline");
			break;
        default:
          break;
        }

        // The direction is attached only to the last sort key. In mode 2, ISZERO stays ascending,
        // so undated rows remain at the end whether deadlines run up or down.
        if (orderTime != IWorkflowEngine.SORT_NONE) {
            if (descending)
                where.append(" DESC");
            else
                where.append(" ASC");
        }


        final PreparedStmt stmt = new PreparedStmt(where.toString(),
        								Arrays.asList(
        									getTableName(),
        									objectManager.getTableName()
                						)
              );

        StatementParam param = stmt.newParam();

        int i = 0;
        // Every argument, including statuses, dispositions and millisecond times, is bound as a
        // string in the order it was collected.
        for (final String p : pArgs) {
            // 12 is the string (VARCHAR) element type
            stmt.setElement(i, Types.VARCHAR);
            param.setString(i, p);
            ++i;
        }

        return querySQL(stmt, param, true);
    }

    /**
     * Builds and runs one assignment search. A null or empty filter array adds no condition.
     * Values inside a positive array are ORed, values inside a "not" array are ANDed, and all
     * filters are ANDed together. Only object[startIndex] through object[startIndex + countIndex -
     * 1] are used, so startIndex + countIndex must not exceed object.length.
     */
    private IList _queryRawSQL(Long pubid, IWorkflowableObject[] object, int startIndex, int countIndex, Integer[] processStatus, Integer[] notProcessStatus, Integer[] status, Integer[] notStatus, Integer[] disposition, String[] stateID, String[] groupID, String[] notGroupID, String[] assignedUserID, boolean limitAssignedRoles, String[] notAssignedUserID, String[] assignerUserID, String[] disposerUserID, String assignedDateBefore, String assignedDateAfter, String disposedDateBefore, String disposedDateAfter, Boolean overdue, Integer[] overdueMinutes, Boolean processOverdue, Integer[] processOverdueMinutess, String[] processID, int sortstyle, boolean descending) throws AssetException
    {

        StringBuffer query = new StringBuffer();

        // Style 2 selects ISZERO so the ORDER BY can use it. Many databases require every ORDER BY
        // item under SELECT DISTINCT to be in the select list.
        if (sortstyle == IWorkflowEngine.SORT_DEADLINE)
        {
            /**
             * The ISZERO flag is 1 when the deadline is zero, so sorting by it
             * ASC puts the assignments that have a deadline on top, and those
             * are then sorted by deadline.
             */
            query.append("SELECT DISTINCT ").append(getTableName()).append(".*,")
                    .append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getObjectColumn())
                    .append(",").append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getProcessColumn())
                    .append(",").append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getDeadlineColumn()).append(" AS cs_processdeadline,")
                    .append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getStatusColumn()).append(", CASE WHEN ")
                    .append(getTableName()).append(".").append("cs_deadline").append(" = 0 THEN 1 ELSE 0 END ").append("AS ISZERO").append(" FROM ")
                    .append(getTableName()).append(",")
                    .append(this.objectManager.getTableName()).append(" WHERE ").append(getTableName()).append(".").append("cs_ownerid").append("=")
                    .append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getIDColumn());
        }
        else
        {
            query.append("SELECT DISTINCT ").append(getTableName()).append(".*,")
                    .append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getObjectColumn())
                    .append(",").append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getProcessColumn())
                    .append(",").append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getDeadlineColumn()).append(" AS cs_processdeadline,")
                    .append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getStatusColumn())
                    .append(" FROM ").append(getTableName()).append(",")
                    .append(this.objectManager.getTableName()).append(" WHERE ").append(getTableName()).append(".").append("cs_ownerid").append("=")
                    .append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getIDColumn());
        }

        if (processID != null && processID.length > 0)
        {
            query.append(" AND (");
            // The index is advanced inside the append below.
            for (int i = 0; i < processID.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getProcessColumn()).append("=").append(quoteSQLString(processID[i++]));
            }
            query.append(")");
        }

        if (object != null && object.length > 0)
        {
            query.append(" AND ").append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getObjectColumn()).append(" IN(");
            for (int i = 0; i < countIndex; )
            {
                if (i > 0)
                {
                    query.append(",");
                }

                // Objects are matched by the name from WorkflowableObjectFactory, not by
                // reference.
                query.append(quoteSQLString(WorkflowableObjectFactory.getName(object[startIndex + i++])));
            }
            query.append(")");
        }

        if (processStatus != null && processStatus.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < processStatus.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getStatusColumn()).append("=")
                        .append(quoteSQLString(WorkflowObjectManager.statusToString(processStatus[i++].intValue())));
            }
            query.append(")");
        }

        if (notProcessStatus != null && notProcessStatus.length > 0)
        {
            query.append(" AND (");
            // ANDed so a row must differ from every listed status. ORing these would match almost
            // every row.
            for (int i = 0; i < notProcessStatus.length; )
            {
                if (i > 0)
                {
                    query.append(" AND ");
                }

                query.append(this.objectManager.getTableName()).append(".").append(WorkflowObjectManager.getStatusColumn()).append("!=")
                        .append(quoteSQLString(WorkflowObjectManager.statusToString(notProcessStatus[i++].intValue())));
            }
            query.append(")");
        }

        if (status != null && status.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < status.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(getTableName()).append(".").append("cs_isactive").append("=")
                        .append(quoteSQLString(statusToString(status[i++].intValue())));
            }
            query.append(")");
        }

        if (notStatus != null && notStatus.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < notStatus.length; )
            {
                if (i > 0)
                {
                    query.append(" AND ");
                }

                query.append(getTableName()).append(".").append("cs_isactive").append("!=")
                        .append(quoteSQLString(statusToString(notStatus[i++].intValue())));
            }
            query.append(")");
        }

        if (disposition != null && disposition.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < disposition.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(getTableName()).append(".").append("cs_disposition").append("=")
                        .append(quoteSQLString(dispositionToString(disposition[i++].intValue())));
            }
            query.append(")");
        }

        if (stateID != null && stateID.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < stateID.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(getTableName()).append(".").append("cs_workflowstatus").append("=").append(quoteSQLString(stateID[i++]));
            }
            query.append(")");
        }

        if (groupID != null && groupID.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < groupID.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                String userID = groupID[i++];
                // A null or empty group ID selects assignments with no group rather than being
                // skipped.
                if (userID == null || userID.length() == 0)
                {
                    query.append(getTableName()).append(".").append("cs_groupid").append(" IS NULL");
                }
                else
                {
                    query.append(getTableName()).append(".").append("cs_groupid").append("=").append(quoteSQLString(userID));
                }
            }
            query.append(")");
        }

        if (notGroupID != null && notGroupID.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < notGroupID.length; )
            {
                if (i > 0)
                {
                    query.append(" AND ");
                }

                String userID = notGroupID[i++];
                // A null or empty entry excludes assignments that have no group.
                if (userID == null || userID.length() == 0)
                {
                    query.append(getTableName()).append(".").append("cs_groupid").append(" IS NOT NULL");
                }
                else
                {
                    query.append(getTableName()).append(".").append("cs_groupid").append("!=").append(quoteSQLString(userID));
                }
            }
            query.append(")");
        }

        if (assignedUserID != null && assignedUserID.length > 0)
        {
            query.append(" AND (");
            // The index is advanced in the header, unlike the other loops, because userID is still
            // needed for the role lookup below.
            for (int i = 0; i < assignedUserID.length; i++)
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                // Each user's clause is parenthesized so its role condition binds to that user
                // only, before the next OR.
                query.append("(");

                String userID = assignedUserID[i];
                // A null or empty user ID selects unassigned rows.
                if (userID == null || userID.length() == 0)
                {
                    query.append(getTableName()).append(".").append("cs_assignedto").append(" IS NULL");
                }
                else
                {
                    query.append(getTableName()).append(".").append("cs_assignedto").append("=").append(quoteSQLString(userID));
                }


                // Role limits apply only when a publication is given. Roles are looked up
                // separately for each listed user.
                if (limitAssignedRoles && (pubid != null))
                {
                    /**
                     * The assigned role must be empty or one of the user's roles
                     */
                    IRoleList roles = this.userManager.getUserRoles(userID, pubid.toString());

                    /**
                     * If they are assigned to every role, we do not need to
                     * check for it
                     */
                    if (!roles.isAll())
                    {
                        // An assignment with no role counts for any user, so NULL always passes
                        // alongside the user's roles.
                        query.append(" AND (").append(getTableName()).append(".").append("cs_assignedrole").append(" IS NULL");

                        String[] rolesArray = roles.getRoles();
                        // With no roles, only role-less assignments match.
                        if (rolesArray.length > 0)
                        {
                            query.append(" OR ").append(getTableName()).append(".").append("cs_assignedrole").append(" IN(");
                            for (int g = 0; g < rolesArray.length; )
                            {
                                if (g > 0)
                                {
                                    query.append(",");
                                }

                                query.append(quoteSQLString(rolesArray[g++]));
                            }
                            query.append(")");
                        }
                        query.append(")");
                    }
                }

                query.append(")");
            }
            query.append(")");
        }

        if (notAssignedUserID != null && notAssignedUserID.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < notAssignedUserID.length; )
            {
                if (i > 0)
                {
                    query.append(" AND ");
                }

                String userID = notAssignedUserID[i++];
                // A null or empty entry excludes unassigned rows, keeping only assigned ones.
                if (userID == null || userID.length() == 0)
                {
                    query.append(getTableName()).append(".").append("cs_assignedto").append(" IS NOT NULL");
                }
                else
                {
                    query.append(getTableName()).append(".").append("cs_assignedto").append("!=").append(quoteSQLString(userID));
                }
            }
            query.append(")");
        }

        if (assignerUserID != null && assignerUserID.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < assignerUserID.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(getTableName()).append(".").append("cs_assignedby").append("=").append(quoteSQLString(assignerUserID[i++]));
            }
            query.append(")");
        }

        if (disposerUserID != null && disposerUserID.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < disposerUserID.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                query.append(getTableName()).append(".").append("cs_clearedby").append("=").append(quoteSQLString(disposerUserID[i++]));
            }
            query.append(")");
        }

        // Date bounds are inclusive at both ends.
        if (assignedDateBefore != null)
        {
            query.append(" AND ");
            query.append(getTableName()).append(".").append("cs_assigndate").append("<=").append(prepareSQLDate(assignedDateBefore));
        }

        if (assignedDateAfter != null)
        {
            query.append(" AND ");
            query.append(getTableName()).append(".").append("cs_assigndate").append(">=").append(prepareSQLDate(assignedDateAfter));
        }

        if (disposedDateBefore != null)
        {
            query.append(" AND ");
            query.append(getTableName()).append(".").append("cs_cleardate").append("<=").append(prepareSQLDate(disposedDateBefore));
        }

        if (disposedDateAfter != null)
        {
            query.append(" AND ");
            query.append(getTableName()).append(".").append("cs_cleardate").append(">=").append(prepareSQLDate(disposedDateAfter));
        }

        // Taken once so every deadline comparison in this query uses the same instant. It is
        // rendered as a plain number because cs_deadline is compared numerically, in epoch
        // milliseconds.
        long nowDate = new Date().getTime();
        String now = new Long(nowDate).toString();

        // True matches a set deadline at or before now, so a deadline equal to now counts as
        // overdue. False matches no deadline or one still in the future. The two branches are
        // exact complements.
        if (overdue != null)
        {
            query.append(" AND ");
            if (overdue.booleanValue())
            {
                query.append(getTableName()).append(".").append("cs_deadline").append("!=0 AND ")
                        .append(getTableName()).append(".").append("cs_deadline").append("<=").append(now);
            }
            else
            {
                query.append("(").append(getTableName()).append(".").append("cs_deadline").append("=0 OR ")
                        .append(getTableName()).append(".").append("cs_deadline").append(">").append(now).append(")");
            }
        }

        if (overdueMinutes != null && overdueMinutes.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < overdueMinutes.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                // negative minutes: overdue by at least that long; otherwise due within that many minutes
                long minuteValue = overdueMinutes[i++].intValue();
                // Offset from now in milliseconds. For example, -30 gives nowDate - 1,800,000,
                // which matches deadlines at least 30 minutes past. 60 gives nowDate + 3,600,000,
                // which matches deadlines due within the next hour. The long factors keep large
                // minute counts from overflowing int.
                String queryDeadline = new Long(nowDate + (minuteValue * 1000L * 60L)).toString();

                // A deadline of 0 means none is set, so those rows never match a minutes filter.
                query.append("(").append(getTableName()).append(".").append("cs_deadline").append("!=0 AND ");

                if (minuteValue < 0)
                {
                    query.append(getTableName()).append(".").append("cs_deadline").append("<=").append(queryDeadline);
                }
                else
                {
                    query.append(getTableName()).append(".").append("cs_deadline").append(">=").append(now).append(" AND ")
                            .append(getTableName()).append(".").append("cs_deadline").append("<=").append(queryDeadline);
                }

                query.append(")");
            }
            query.append(")");
        }

        // Same test as overdue, but on the deadline of the owning workflow object rather than the
        // assignment.
        if (processOverdue != null)
        {
            query.append(" AND ");
            if (processOverdue.booleanValue())
            {
                query.append(this.objectManager.getTableName()).append(".").append("cs_deadline").append("!=0 AND ")
                        .append(this.objectManager.getTableName()).append(".").append("cs_deadline").append("<=").append(now);
            }
            else
            {
                query.append("(").append(this.objectManager.getTableName()).append(".").append("cs_deadline").append("=0 OR ")
                        .append(this.objectManager.getTableName()).append(".").append("cs_deadline").append(">").append(now).append(")");
            }
        }

        if (processOverdueMinutess != null && processOverdueMinutess.length > 0)
        {
            query.append(" AND (");
            for (int i = 0; i < processOverdueMinutess.length; )
            {
                if (i > 0)
                {
                    query.append(" OR ");
                }

                long minuteValue = processOverdueMinutess[i++].intValue();
                String queryDeadline = new Long(nowDate + (minuteValue * 1000L * 60L)).toString();

                query.append("(").append(this.objectManager.getTableName()).append(".").append("cs_deadline").append("!=0 AND ");

                if (minuteValue < 0)
                {
                    query.append(this.objectManager.getTableName()).append(".").append("cs_deadline").append("<=").append(queryDeadline);
                }
                else
                {
                    query.append(this.objectManager.getTableName()).append(".").append("cs_deadline").append(">=").append(now).append(" AND ")
                            .append(this.objectManager.getTableName()).append(".").append("cs_deadline").append("<=").append(queryDeadline);
                }

                query.append(")");
            }
            query.append(")");
        }

        // 1 orders by assignment date, 2 by assignment deadline. 0 leaves the database order.
        switch (sortstyle)
        {
            case IWorkflowEngine.SORT_ASSIGNEDDATE:
                query.append(" ORDER BY ");
                query.append(getTableName()).append(".").append("cs_assigndate");
                break;

            case IWorkflowEngine.SORT_DEADLINE:
                query.append(" ORDER BY ISZERO ASC, ");
                query.append(getTableName()).append(".").append("cs_deadline");
                break;
        }

        // The direction applies only to the last ORDER BY column. For style 2, ISZERO stays ASC,
        // so assignments without a deadline sort last either way.
        if (sortstyle != IWorkflowEngine.SORT_NONE)
        {
            if (descending)
            {
                query.append(" DESC");
            }
            else
            {
                query.append(" ASC");
            }
        }

        return querySQL(query.toString(), this.objectManager.getTableName());
    }

    /**
     * Get a workflow assignment by ID
     *
     * @param assignmentID The ID of the assignment
     * @return Assignment object
     * @throws AssetException
     */
    @Override
    public IWorkflowAssignment getAssignmentID(String assignmentID) throws AssetException
    {
        // The read lock covers both the query and building the assignment. The finally block
        // releases it on a null result or an exception as well.
        this.lockManager.enterReadLock("Assignment");
        try
        {
            return getAssignment(assignmentID);
        }
        finally
        {
            this.lockManager.leaveReadLock("Assignment");
        }
    }

    /**
     * Returns null when no assignment has this ID. The select list matches _queryRawSQL, so the
     * same row layout reaches buildAssignment.
     */
    private WorkflowAssignment getAssignment(String assignmentID) throws AssetException
    {
        StringBuilder builder = new StringBuilder()
                .append("SELECT DISTINCT ").append(getTableName()).append(".*,");
        // append returns the same builder, so every variable in this chain refers to one buffer,
        // and query ends up holding the whole statement.
        StringBuilder objCol = builder
                .append(objectManager.getTableName()).append(".").append(WorkflowObjectManager.getObjectColumn()).append(",");

        StringBuilder position = objCol
                .append(objectManager.getTableName()).append(".").append(WorkflowObjectManager.getProcessColumn()).append(",");

        StringBuilder deadLine = position
                .append(objectManager.getTableName()).append(".").append(WorkflowObjectManager.getDeadlineColumn()).append(" AS cs_processdeadline,");
        StringBuilder appendStrtus = deadLine
                .append(objectManager.getTableName()).append(".").append(WorkflowObjectManager.getStatusColumn())
                .append(" FROM ").append(getTableName()).append(",");
        StringBuilder wasetId = appendStrtus
                .append(objectManager.getTableName()).append(" WHERE ").append(getTableName()).append(".").append("id")
                .append("=").append(quoteSQLString(assignmentID)).append(" AND ").append(getTableName()).append(".").append("cs_ownerid").append("=");
        StringBuilder query = wasetId
                .append(objectManager.getTableName()).append(".").append(WorkflowObjectManager.getIDColumn());
        IList x = querySQL(query.toString(), objectManager.getTableName());
        if (!x.hasData())
            return null;
        x.moveToRow(3, 1);
        return buildAssignment(x);
    }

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
				getICS().SetErrno(XcelErrorCode.NOT_LOGGED_IN);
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
			if (wa.getStatus()!=IWorkflowAssignment.STATUS_ACTIVE)
			{
				getICS().SetErrno(XcelErrorCode.NO_ASSET_ASSIGNMENT);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
			}

			if (objectManager.getStatus(wa.getOwner())!=0)
			{
				getICS().SetErrno(XcelErrorCode.PROCESS_NOT_ACTIVE);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessNotActive"));
			}

			if (wa.getStateID().equals(nextStep.getStartState())==false)
			{
				getICS().SetErrno(XcelErrorCode.WRONG_ASSET_STATE);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowStepNotAllowed"));
			}

		String currentUserID = userManager.getLoginUserID();

			if (currentUserID==null)
			{
				getICS().SetErrno(XcelErrorCode.NOT_LOGGED_IN);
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
					getICS().SetErrno(XcelErrorCode.INSUFFICIENT_PRIVILEGE);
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
		if (step.getStepType()!=IWorkflowStep.TYPE_ASK)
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
				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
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
				getICS().SetErrno(XcelErrorCode.NOT_LOGGED_IN);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowNotLoggedIn"));
			}

			// Ok, who is the object?

		String recordID = objectManager.getRecordID(object);

			if (recordID==null)
			{
				getICS().SetErrno(XcelErrorCode.NOT_IN_WORKFLOW);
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
					getTableName()+"."+"cs_isactive"+"="+quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE))+" OR "+
					getTableName()+"."+"cs_isactive"+"="+quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED))+" OR "+
					getTableName()+"."+"cs_isactive"+"="+quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ABSTAIN))+")",
					objectManager.getTableName());

			if (x.hasData()==false)
			{
				getICS().SetErrno(XcelErrorCode.NOT_IN_WORKFLOW);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowObjectNotInProcess"));
			}

			// Exactly one row with status 0, 1 or 3 is required: none means the object is not in a
			// process, and more than one is reported as an inactive assignment.
			if (x.numRows()>1)
			{
				getICS().SetErrno(XcelErrorCode.NO_ASSET_ASSIGNMENT);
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
				getICS().SetErrno(XcelErrorCode.NO_ASSET_ASSIGNMENT);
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
			if (wa.getStatus()==IWorkflowAssignment.STATUS_NOTACTIVE)
			{
				getICS().SetErrno(XcelErrorCode.NO_ASSET_ASSIGNMENT);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
			}

			if (objectManager.getStatus(wa.getOwner())!=0)
			{
				getICS().SetErrno(XcelErrorCode.PROCESS_NOT_ACTIVE);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessNotActive"));
			}

		IWorkflowStep nextStep = processManager.loadStep(nextStepId);

			if (wa.getStateID().equals(nextStep.getStartState())==false)
			{
				getICS().SetErrno(XcelErrorCode.WRONG_ASSET_STATE);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowStepNotAllowed"));
			}

			// A caller-supplied deadline is accepted only when the step's deadline type is 1; 0
			// always passes.
			if ((nextStep.getDeadlineType()!=IWorkflowStep.DEADLINE_ASK) &&
			    (optionalDeadlineTimestamp!=0))
			{
				getICS().SetErrno(XcelErrorCode.DEADLINE_NOT_ALLOWED);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowDeadlineNotAllowed"));
			}

		String currentUserID = userManager.getLoginUserID();

			if (currentUserID==null)
			{
				getICS().SetErrno(XcelErrorCode.NOT_LOGGED_IN);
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
					getICS().SetErrno(XcelErrorCode.INSUFFICIENT_PRIVILEGE);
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
		if ((wa.getStatus()==IWorkflowAssignment.STATUS_QUEUED) ||
		    (wa.getStatus()==IWorkflowAssignment.STATUS_ABSTAIN))
		{
		String groupStep = wa.getGroupedWorkflowStepID();

			if (groupStep!=null)
			{
			String ownerID = wa.getOwner();
			// Finds the owner's other rows with status 1 and, in one catalog call, points their
			// cs_targetstep at the grouped step and nulls cs_groupstep. Fields are numbered per
			// row (id0, cs_targetstep0, id1, ...), and no call is made when nothing matched.
			IList x = querySQL("SELECT * FROM "+getTableName()+" WHERE "+"cs_ownerid"+"="+ownerID+" AND ("+
				"cs_isactive"+"="+quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED))+")");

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
					getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
					throw new AssetException(e.getMessage());
				}

				wa.setGroupedWorkflowStepID(null);
				wa.setQueuedWorkflowStepID(groupStep);
			}

			// The assignment returns to status 0 with disposition 3, and every selection and
			// grouping field is cleared before the save.
			wa.setStatus(IWorkflowAssignment.STATUS_ACTIVE);

				wa.setDispositionUserID(null);
				wa.setDispositionComment(null);

			wa.setDisposition(IWorkflowAssignment.DISPOSITION_UNKNOWN);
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

		if (nextStep.getStepType() != IWorkflowStep.TYPE_INPLACE)
		{
			return false;
		}

		return nextStep.getStartState().equals(nextStep.getEndState());
	}

    /**
     * Records the current assignment's disposition, then takes one of three paths. A voting step
     * only queues this assignment. An in-place self loop only fires the step's actions. Any other
     * step closes the owner's open assignments and creates the next ones.
     */
    private void takeTheStep(String pubid, IWorkflowStep nextStep, String actionTakenComment, String assignmentComment, long optionalDeadlineTimestamp, WorkflowAssignment wa, String currentUserID, String timestamp, IParticipants askAssignments) throws AssetException {
      // first update current WA
      wa.setDisposition(IWorkflowAssignment.DISPOSITION_COMPLETED);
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
	wa.setStatus(IWorkflowAssignment.STATUS_QUEUED);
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
				   quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)) + " OR " +
				   "cs_isactive" + "=" +
				   quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)) + " OR " +
				   "cs_isactive" + "=" +
				   quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ABSTAIN)) +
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
	    if (status == IWorkflowAssignment.STATUS_ACTIVE)  {
	      actionTable.deleteAssignment(id);
	    }

	    // Every other open assignment of the owner is closed with disposition 1 by the current
	    // user. urlclearcomment is in the null-column list, so an existing clear comment is
	    // re-attached as a new file here; otherwise it would be nulled.
	    if (!id.equals(wa.getID())) {
	      list.setValString("cs_isactive" + i, statusToString(IWorkflowAssignment.STATUS_NOTACTIVE));
	      list.setValString("cs_disposition" + i, dispositionToString(IWorkflowAssignment.DISPOSITION_CANCELLED));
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

		list.setValString("cs_isactive" + i, statusToString(IWorkflowAssignment.STATUS_QUEUED));
		list.setValString("cs_cleardate" + i, timestamp);
    		list.setValString("cs_disposition" + i, dispositionToString(IWorkflowAssignment.DISPOSITION_COMPLETED));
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
		list.setValString("cs_isactive" + i, statusToString(IWorkflowAssignment.STATUS_NOTACTIVE));
		list.setValString("cs_disposition" + i, dispositionToString(IWorkflowAssignment.DISPOSITION_COMPLETED));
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
	  getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
	  throw new AssetException(e.getMessage());
	}

	if (isInGroup && nextStep.getGroupLockFlag()) {
	  checkGroupDeadlockResolution(pubid, wa.getGroupID());
	}
	else {
	  // A step of type 1 with an end state reuses the same assignee and role in the end state. It
	  // gets disposition 3 and no disposition user. Every other step lets defineNewAssignments
	  // work out the assignees.
	  if (nextStep.getStepType() == IWorkflowStep.TYPE_INPLACE &&
	      nextStep.getEndState() != null) {
	    WorkflowAssignment newwa = new WorkflowAssignment();
	    newwa.setOwner(wa.getOwner());
	    newwa.setStateID(nextStep.getEndState());
	    newwa.setDisposition(IWorkflowAssignment.DISPOSITION_UNKNOWN);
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
	if (assignment.getStatus() == IWorkflowAssignment.STATUS_ACTIVE && !actionTable.isAnyActionsScheduled(assignmentID, alist)) {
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
			   quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)));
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
	    list.setValString("cs_isactive" + i, statusToString(IWorkflowAssignment.STATUS_ACTIVE));

	    actionTable.deleteAssignment(id);

	    IWorkflowState state = stateManager.getStateID(x.getValue("cs_workflowstatus"));
	    IWorkflowTimedActionList alist = state.getActions();
	    actionTable.addActions(id, alist);
          }
        }
        catch (NoSuchFieldException e) {
          getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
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
	if (wa.getStatus() == IWorkflowAssignment.STATUS_NOTACTIVE) {
	  getICS().SetErrno(XcelErrorCode.NO_ASSET_ASSIGNMENT);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
	}

	if (objectManager.getStatus(wa.getOwner()) != 0) {
	  getICS().SetErrno(XcelErrorCode.PROCESS_NOT_ACTIVE);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessNotActive"));
	}

        String userID = userManager.getLoginUserID();
        String timestamp = Util.formatJdbcDate(new Date());
        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
			   "cs_ownerid" + "=" +
			   wa.getOwner() +
			   " AND (" + "cs_isactive" + "=" +
			   quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)) + " OR " +
			   "cs_isactive" + "=" +
			   quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)) + ")");

	// Abstaining is refused when this is the owner's only open or queued assignment, since no one
	// would be left to act.
	if (x.numRows() == 1) {
	  getICS().SetErrno(XcelErrorCode.CANT_CANCEL);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowCantAbstain"));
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
	// Status 3 with disposition 0 and a "0" group deadline marks an abstention, unlike the status
	// 2 of a cancel.
	list.setValString("cs_isactive", statusToString(IWorkflowAssignment.STATUS_ABSTAIN));
	list.setValString("cs_disposition", dispositionToString(IWorkflowAssignment.DISPOSITION_COMPLETED));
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
	if (wa.getStatus() != IWorkflowAssignment.STATUS_ACTIVE && wa.getStatus() != IWorkflowAssignment.STATUS_QUEUED) {
	  getICS().SetErrno(XcelErrorCode.NO_ASSET_ASSIGNMENT);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
	}

	if (objectManager.getStatus(wa.getOwner()) != 0) {
	  getICS().SetErrno(XcelErrorCode.PROCESS_NOT_ACTIVE);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessNotActive"));
	}

        String userID = userManager.getLoginUserID();
        String timestamp = Util.formatJdbcDate(new Date());
        IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " +
			   "cs_ownerid" + "=" +
			   wa.getOwner() +
			   " AND (" + "cs_isactive" + "=" +
			   quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)) + " OR " +
			   "cs_isactive" + "=" +
			   quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)) + ")");

	// The last open or queued assignment of an owner cannot be cancelled.
	if (x.numRows() == 1) {
	  getICS().SetErrno(XcelErrorCode.CANT_CANCEL);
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
	list.setValString("cs_isactive", statusToString(IWorkflowAssignment.STATUS_NOTACTIVE));
	list.setValString("cs_disposition", dispositionToString(IWorkflowAssignment.DISPOSITION_CANCELLED));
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
          getICS().SetErrno(XcelErrorCode.NOT_IN_WORKFLOW);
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
	if (wa.getStatus() != IWorkflowAssignment.STATUS_ACTIVE && 
	    wa.getStatus() != IWorkflowAssignment.STATUS_QUEUED &&
	    wa.getStatus() != IWorkflowAssignment.STATUS_ABSTAIN) {
	  getICS().SetErrno(XcelErrorCode.CANTDELEGATE);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
	}

	if (objectManager.getStatus(wa.getOwner()) != 0) {
	  getICS().SetErrno(XcelErrorCode.PROCESS_NOT_ACTIVE);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessNotActive"));
	}

	String assignedRole = wa.getAssignedUserRole();	
	if (assignedRole == null) {
	  getICS().SetErrno(XcelErrorCode.CANTDELEGATE);
	  throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNoRole"));
	}

	String assigned = wa.getAssignedUserID();
	if (assigned == null) {
	  getICS().SetErrno(XcelErrorCode.CANTDELEGATE);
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
					    quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)) + " OR " +
					    "cs_isactive" + "=" +
					    quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)) + " OR " +
					    "cs_isactive" + "=" +
					    quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ABSTAIN)) + 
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
          getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
          throw new AssetException(e.getMessage());
      }
      finally {
        lockManager.leaveReadLock("Assignment");
      }
    } 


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
	  		if(wa.getStatus()!=IWorkflowAssignment.STATUS_ACTIVE &&
	  				wa.getStatus()!=IWorkflowAssignment.STATUS_QUEUED &&
	  				wa.getStatus()!=IWorkflowAssignment.STATUS_ABSTAIN) {
	  			getICS().SetErrno(XcelErrorCode.CANTDELEGATE);
	  			throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNotActive"));
	  		}

	  		int ProcessStatus = objectManager.getStatus(wa.getOwner());
	  		if(ProcessStatus!=IWorkflowEngine.STATUS_ACTIVE) {
	  			getICS().SetErrno(XcelErrorCode.PROCESS_NOT_ACTIVE);
	  			throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowProcessNotActive"));
	  		}

	  		String assignedRole = wa.getAssignedUserRole();

	  		if(assignedRole == null) {
	  			getICS().SetErrno(XcelErrorCode.CANTDELEGATE);
	  			throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowAssignmentNoRole"));
	  		}

	  		IWorkflowableObject object = wa.getAssignedObject();

	  		IRoleList rl = new RoleList();
	  		rl.addRole(assignedRole);
			IParticipants p = buildCandidateParticipants(pubid, object,rl);

			if (!p.doesParticipantHaveRole(assignedRole,delegatedUserID)) {
				getICS().SetErrno(XcelErrorCode.CANTDELEGATE);
				throw new AssetException(XcelErrorCode.translate(getICS(), null, "WorkflowDelegateWrongRole"));
			}

			String assigned = wa.getAssignedUserID();

	  	   	if(assigned == null) {
	  			getICS().SetErrno(XcelErrorCode.CANTDELEGATE);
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
			  		+ quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)) + " OR "
			  		+ "cs_isactive" + "=" +
			   		quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)) + " OR "
			  		+ "cs_isactive" + "=" +
			  		quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ABSTAIN)) + ")"
						 +" AND " + "cs_assignedrole" + "=" +quoteSQLString(assignedRole)
						 +" AND "+ "cs_assignedto" +"="+quoteSQLString(delegatedUserID);

	  		currentAssignments =  querySQL(assignmentSQL);
	  		if(currentAssignments.hasData()) {
	  			//	found an assignment! error!
	  			getICS().SetErrno(XcelErrorCode.CANTDELEGATE);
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
				getICS().SetErrno(XcelErrorCode.INSUFFICIENT_PRIVILEGE);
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
			wa.setStatus(IWorkflowAssignment.STATUS_NOTACTIVE);
			// Status 2 with disposition 2 closes the old row; it no longer matches the 0/1/3
			// filters used by the open-assignment queries.
			wa.setDisposition(IWorkflowAssignment.DISPOSITION_DELEGATED);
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
		  		+ quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)) + " OR "
		   		+ "cs_isactive" + "=" +
		  		quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)) + " OR "
		  		+ "cs_isactive" + "=" +
		  		quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ABSTAIN)) + ")";

			IList x =  querySQL(s);
			if(x.hasData()) {
				try {
					return (x.getValue("cs_workflowstatus"));
				} catch(NoSuchFieldException e) {
					getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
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
					s.append(" AND ").append(getTableName()).append(".").append("cs_ownerid").append("=");
					s.append(objectManager.getTableName()).append(".").append(WorkflowObjectManager.getIDColumn());
					s.append(" AND ").append(getTableName()).append(".").append("cs_isactive");
					s.append("=").append(quoteSQLString(WorkflowEngine.statusToString(IWorkflowAssignment.STATUS_ACTIVE)));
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
				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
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

    /* ###############################################################
       Security method
       ############################################################### */

    public IResultReason checkLegalFunction(String roleName, IWorkflowableObject object, String functionName) throws AssetException {
        lockManager.enterReadLock("WorkflowEngine");
        try {
            IWorkflowFunction function = functionManager.getFunctionName(functionName);
            if (function == null) {
                FTValList list0 = new FTValList();
                                        //Add the unknown function name to the error message
                list0.setValString("functionname", functionName);
                return new ResultReason(true, XcelErrorCode.translate(getICS(), list0, "WorkflowNoSuchFunction"));
            }
            ResultData resultData = new ResultData(getICS(), roleName, functionName);
            ObjectData objectData = new ObjectData(privsManager);
            checkObjectPrivs(resultData, function.getID(), objectData, object, roleName);
            checkDefaultPrivs(resultData, functionName, roleName);
            return resultData.getFinalResult();
        } finally {
            lockManager.leaveReadLock("WorkflowEngine");
        }
    }

    /**
     * The function is allowed if any of the user's roles allows it; otherwise the denial reasons of all roles are returned.
     */
    public IResultReason checkLegalFunction(String pubid, IWorkflowableObject object, String functionName, boolean mustBeAssigned) throws AssetException {
        lockManager.enterReadLock("WorkflowEngine");
        try {
            String currentUserID = userManager.getLoginUserID();
            if (currentUserID == null) {
                return new ResultReason(false, XcelErrorCode.translate(getICS(), null, "WorkflowNotLoggedIn"));
            }
            String stateID;
            IRoleList userRoles      = null;
            IRoleList origRoles = userManager.getUserRoles(currentUserID, pubid);

            IWorkflowFunction function = functionManager.getFunctionName(functionName);
            if (function == null) {
                FTValList list0 = new FTValList();
                                      //Add the unknown function name to the error message.
                list0.setValString("functionname", functionName);
                return new ResultReason(true, XcelErrorCode.translate(getICS(), list0, "WorkflowNoSuchFunction"));
            }

            // record deps on workflow state
            Render.TrackWorkflowStateDependencies(getICS(), object);

            String recordID = objectManager.getRecordID(object);
            IWorkflowPrivs processPrivs = null;
            stateID = null;
            if (recordID != null) {
                String processID = objectManager.getObjectProcess(recordID);
                processPrivs = processManager.getPrivs(processID);

                IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + "cs_ownerid" + "=" + recordID + " AND (" + "cs_assignedto" + "=" + quoteSQLString(currentUserID) + " OR " + "cs_assignedto" + " IS NULL) AND " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)));
                try {
                   if (x.hasData()) {
                       stateID = x.getValue("cs_workflowstatus");
                       String assignee = x.getValue("cs_assignedto");
                       if (assignee != null && assignee.length() != 0 && mustBeAssigned) {
                           userRoles = new RoleList();
                           for (int i = 0; x.moveToRow(3, i + 1); i++) {
                               String assignedRole = x.getValue("cs_assignedrole");
                               if (assignedRole == null || assignedRole.length() == 0) {
                                   // no specific role assigned: use all of the user's roles
                                   userRoles = origRoles;
                                   break;
                               }
                               else if (origRoles.hasRole(assignedRole))
                                   userRoles.addRole(assignedRole);
                           }
                       } else
                           userRoles = origRoles;
                   }
                   else {
                       if (mustBeAssigned) {
                           FTValList list0 = new FTValList();
                           list0.setValString("functionname", function.getDescription());
                           return new ResultReason(false, XcelErrorCode.translate(getICS(), null, "WorkflowNoAssignment"));
                       }
                       else {
                           IList anyAssignment = querySQL("SELECT " + "cs_workflowstatus" + " FROM " + getTableName() + " WHERE " + "cs_ownerid" + "=" + recordID + " AND " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)));
                           if (anyAssignment.hasData())
                               stateID = anyAssignment.getValue("cs_workflowstatus");
                           else
                               stateID = null;
                           userRoles = origRoles;
                       }
                   }
                } catch(NoSuchFieldException e) {
                    e.printStackTrace(); getICS().SetErrno(XcelErrorCode.MISSING_FIELD); throw new AssetException(e.getMessage());
                }
            }
            else
                userRoles = origRoles;
            String functionID = function.getID();
            ObjectData objectData = new ObjectData(privsManager);

            String[] roles = userRoles.getRoles();
            boolean wasDenied = false;
            IResultReason deniedReason = null;
            for (int i = 0; i < roles.length; i++) {
                String roleName = roles[i];
                ResultData resultData = new ResultData(getICS(), roleName, functionName);
                if (recordID != null)
                    checkProcessPrivs(resultData, functionID, processPrivs, roleName, stateID);
                checkObjectPrivs(resultData, functionID, objectData, object, roleName);
                checkDefaultPrivs(resultData, functionName, roleName);
                IResultReason rval = resultData.getFinalResult();
                if (rval.getResult())
                    return rval;        // An allowed result has been found
                else {
                    wasDenied = true;
                    if (deniedReason == null)
                        deniedReason = rval;
                    else deniedReason = new ResultReason(false, deniedReason.getReason() + "<br/>" + rval.getReason());
                }
            }
            if (wasDenied)
                return deniedReason;
            return new ResultReason(false, XcelErrorCode.translate(getICS(), null, "WorkflowNoRolesFound"));
        } finally {
            lockManager.leaveReadLock("WorkflowEngine");
        }
    }

    protected void checkProcessPrivs(ResultData resultData, String functionID, IWorkflowPrivs privs, String roleName, String stateID) {
        if (!resultData.keepGoing())
            return;

        // The following state will be filled in if something is found that wants role specifics
        boolean pPrivileges = false;

        // The following state will be filled in if something is found that matches both role and state
        boolean pStateAndRole = false;
        String rolename = null;
        boolean allowActionState = false;
        boolean allowActionDefault = false;
        boolean defaultPrivilege = false;

        IWorkflowPriv[] list = privs.getAllPrivs();
        int i = 0;

        while (i < list.length) {
            IWorkflowPriv priv = list[i++];
            if (priv.getFunctionID().equals(functionID)) {
                pPrivileges = true;
                if (roleName.equals(priv.getRole())) {
                    String privState = priv.getStateID();
                    if (privState == null) {
                        // If privilege does not apply to a specific state,
                        // we simply apply the rule we find.
                        // We also remember that there was at least a privilege without a state.
                        defaultPrivilege = true;
                        allowActionDefault = (allowActionDefault || priv.getAllowed());
                    }
                    else
                        if (stateID != null && priv.getStateID().equals(stateID)) {
                            // A privilege for this exact state decides the result.
                            rolename = priv.getRole();
                            pStateAndRole = true;
                            allowActionState = (allowActionState || priv.getAllowed());
                        }
                }
            }
        }
        if (pStateAndRole) {
            FTValList list0 = new FTValList();
            list0.setValString("rolename", rolename);
            resultData.setResult(new ResultReason(allowActionState, XcelErrorCode.translate(getICS(), list0, "WorkflowPolicyDeterminedByWorkflow")));
        }
        else if (!pPrivileges)
            return;
        else {
            resultData.setPolicyFound(XcelErrorCode.translate(getICS(), null, "WorkflowPolicy"));

            // Without an active assignment there is no state.
            if (stateID == null) {
                // Content not under workflow is disallowed, because the function has workflow privileges.
                resultData.setResult(new ResultReason(false, XcelErrorCode.translate(getICS(), null, "WorkflowPrivButNoAssignment")));
            } else if (defaultPrivilege) {
                resultData.setResult(new ResultReason(allowActionDefault, XcelErrorCode.translate(getICS(), null, "WorkflowPrivAndState")));
            } else
                resultData.setResult(new ResultReason(false, XcelErrorCode.translate(getICS(), null, "WorkflowPrivRules")));
        }
    }

    protected void checkObjectPrivs(ResultData resultData, String functionID, ObjectData objectData, IWorkflowableObject object, String roleName) throws AssetException {
       long startTime = (bTimeDebug) ? System.nanoTime() : 0;
        boolean anyPolicy = false;
        if (!resultData.keepGoing())
            return;
        Hashtable poolHash = new Hashtable();       // Pool of objects we are currently evaluating
        poolHash.put(WorkflowableObjectFactory.getName(object), object);
        while(true) {
            Enumeration enoom  = poolHash.elements();
            boolean denied = false;      // Tells whether we were denied at this level of the search
            String gRole = null;                  // If denied temporarily, tells rolename who was denying the call
            IWorkflowableObject gObject = null;  // If denied, tells the object that was denying the call
            while(enoom.hasMoreElements()) {
                IWorkflowableObject obj = (IWorkflowableObject) enoom.nextElement();

                // Record dependencies on this object's permissions
                Render.TrackPermissionDependencies(getICS(), obj);

                IWorkflowPrivs privs = objectData.getPrivs(obj);
                 if (bTimeDebug) {
                   StringBuilder sb = new StringBuilder("Executing WorkFlowEngine.checkLegalFunction in ").append(TimeUnit.MILLISECONDS.convert(System.nanoTime() - startTime, TimeUnit.NANOSECONDS)).append(" ms");
                    sb.append(" executed the checkObjectPrivs for funcation name=").append(functionID).append(" and for role=").append(roleName);
                     sb.append(" and object id =").append(obj.getDisplayableName());
                    log_time.debug(sb.toString());
                }

                if (!anyPolicy) {
                    anyPolicy = privs.checkPolicyByFunctionId(functionID);
                }
                if (anyPolicy) {
                    FTValList list1 = new FTValList();
                    list1.setValString("assetname", object.getDisplayableName());
                    resultData.setPolicyFound(XcelErrorCode.translate(getICS(), list1, "WorkflowObjectPolicy"));
                    IWorkflowPriv pri = privs.getPriv(roleName, functionID);
                    if (pri != null) {
                        boolean allowed = pri.getAllowed();
                        if (allowed) {
                            FTValList list0 = new FTValList();
                            list0.setValString("objectname", obj.getDisplayableName());     //If we found that there is a policy on the given object, add it into the error message.
                            list0.setValString("rolename", pri.getRole());
                            resultData.setResult(new ResultReason(true, XcelErrorCode.translate(getICS(), list0, "WorkflowPrivGranted")));
                            return;                              // No need to proceed, this is a big allow
                        } else {
                            denied = true;
                            gRole = pri.getRole();
                            gObject = obj;
                        }
                    }
                }
            }
             if (bTimeDebug) {
              StringBuilder sb = new StringBuilder("After Executing WorkFlowEngine.checkLegalFunction in ").append(TimeUnit.MILLISECONDS.convert(System.nanoTime() - startTime, TimeUnit.NANOSECONDS)).append(" ms");
               sb.append(" executed the checkObjectPrivs for funcation name=").append(functionID).append(" and for role=").append(roleName);
                log_time.debug(sb.toString());
            }
            if (denied) {
                FTValList list0 = new FTValList();
                list0.setValString("objectname", gObject.getDisplayableName());     //If we found that there is a policy on the given object, add it into the error message.
                list0.setValString("rolename", gRole);
                resultData.setResult(new ResultReason(false, XcelErrorCode.translate(getICS(), list0, "WorkflowPrivDenied")));
                return;
            } else {
                // We have to chain one level up
                enoom = poolHash.elements();
                Hashtable newPoolHash = new Hashtable();
                while(enoom.hasMoreElements()) {
                    IWorkflowableObject obj = (IWorkflowableObject) enoom.nextElement();
                    newPoolHash.put(WorkflowableObjectFactory.getName(obj), obj);
                    IWorkflowableObject[] parents = objectData.getParents(obj);
                    int i = 0;
                    while (i < parents.length) {
                        IWorkflowableObject me = parents[i++];
                        newPoolHash.put(WorkflowableObjectFactory.getName(me), me);
                    }
                }
                if (poolHash.size() == newPoolHash.size())
                    return;     // No change in pool size, so we have no additional entities to consider
                else
                    poolHash = newPoolHash;     // Make new Pool current Pool
            }
        }
    }

    protected void checkDefaultPrivs(ResultData resultData, String functionName, String roleString) {
        if (!resultData.keepGoing())
            return;

        Hashtable grantRoles = parseRoles(XcelProperties.getProperty(getICS(), "xcelerate.grant." + functionName));
        Hashtable denyRoles = parseRoles(XcelProperties.getProperty(getICS(), "xcelerate.deny." + functionName));
        if (grantRoles.size() != 0 || denyRoles.size() != 0) {
            resultData.setPolicyFound(XcelErrorCode.translate(getICS(), null, "WorkflowDefaultPolicy"));
            if (grantRoles.contains(roleString)) {
                FTValList list0 = new FTValList();
                list0.setValString("rolename", roleString);
                resultData.setResult(new ResultReason(true, XcelErrorCode.translate(getICS(), list0, "WorkflowConfigPolicyFound")));
            }
            else
                if (denyRoles.contains(roleString)) {
                    FTValList list0 = new FTValList();
                    list0.setValString("rolename", roleString);
                    resultData.setResult(new ResultReason(false, XcelErrorCode.translate(getICS(), list0, "WorkflowConfigPolicyFound")));
                }
        }
    }

    protected Hashtable parseRoles(String roleString) {
        Hashtable rval = new Hashtable();
        if (roleString == null)
            return rval;
        StringTokenizer tok = new StringTokenizer(roleString, ",");
        while (tok.hasMoreElements()) {
            String x = tok.nextToken();
            rval.put(x, x);
        }
        return rval;
    }

    public void deleteWorkflowHistory() throws AssetException {
        lockManager.enterWriteLock("Assignment");
        try {
            IList x = querySQL("SELECT id FROM " + getTableName() + " WHERE " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_NOTACTIVE)));
            performDeletion(x);
            objectManager.deleteInactiveObjects();
        } finally {
            lockManager.leaveWriteLock("Assignment");
        }
    }

    public void noteAssetTypeDeletion(String assettype) throws AssetException {
        IWorkflowProcess [] wfps = getAllProcesses((Long)null, assettype);
        for (int i = 0; i < wfps.length; i++) {
           int numTypes = wfps[i].getTypes().getNumTypes();
            if (numTypes == 1)
                deleteProcessID(wfps[i].getID());     // last assettype on this workflow - delete
           else {
               wfps[i].getTypes().deleteAssetType(assettype);
                setProcess(wfps[i]);
            }
        }
    }
    public void noteSiteDeletion(String pubid) throws AssetException {
        Long[] pubids = new Long[1];
        pubids[0] = new Long(pubid);
        IWorkflowProcess [] wfps = getAllProcesses(pubids, null);
        for (int i = 0; i < wfps.length; i++) {
            int numSites = wfps[i].getSites().getNumSites();
            if (numSites == 1)
                deleteProcessID(wfps[i].getID());     // last site
            else {
                wfps[i].getSites().deleteSite(pubids[0]);
                setProcess(wfps[i]);
            }
        }
        IWorkflowGroup[] grps = getAvailableGroups(pubids[0]);
        for (int i = 0; i < grps.length; i++) {
            int numSites = grps[i].getSites().getNumSites();
            if (numSites == 1)
                deleteGroupID(grps[i].getID());     // last site
            else {
                grps[i].getSites().deleteSite(pubids[0]);
                setGroup(grps[i]);
            }
        }
    }

    private final int DELETE_MAXSIZE = 25;
    public void noteObjectsDeletion(IWorkflowableObject[] objects) throws AssetException {
        lockManager.enterWriteLock("Assignment");
        try {
            int cursize = 0;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < objects.length; i++) {
                if (cursize == DELETE_MAXSIZE) {       // Delete in batches of DELETE_MAXSIZE object names
                    deleteRows(sb.toString());
                    cursize = 0;
                    sb = new StringBuffer();
                }
                if (cursize > 0)
                    sb.append(",");
                sb.append(quoteSQLString(WorkflowableObjectFactory.getName(objects[i])));
                cursize++;
            }
            if (cursize > 0)
                deleteRows(sb.toString());
            objectManager.deleteObjects(objects);
            privsManager.deleteObjects(objects);
        } finally {
            lockManager.leaveWriteLock("Assignment");
        }
    }

    protected void deleteRows(String queryWhere) throws AssetException {
        IList x = querySQL("SELECT DISTINCT " + getTableName() + "." + "id" + " FROM " + getTableName() + "," + objectManager.getTableName() + " WHERE " + getTableName() + "." + "cs_ownerid" + "=" + objectManager.getTableName() + "." + WorkflowObjectManager.getIDColumn() + " AND " + objectManager.getTableName() + "." + WorkflowObjectManager.getObjectColumn() + " IN (" + queryWhere + ")", objectManager.getTableName());
        performDeletion(x);
    }

    public void noteObjectDeletion(IWorkflowableObject object) throws AssetException {
        lockManager.enterWriteLock("Assignment");
        try {
            IList x = querySQL("SELECT DISTINCT " + getTableName() + "." + "id" + " FROM " + getTableName() + "," + objectManager.getTableName() + " WHERE " + getTableName() + "." + "cs_ownerid" + "=" + objectManager.getTableName() + "." + WorkflowObjectManager.getIDColumn() + " AND " + objectManager.getTableName() + "." + WorkflowObjectManager.getObjectColumn() + "=" + quoteSQLString(WorkflowableObjectFactory.getName(object)), objectManager.getTableName());
            performDeletion(x);
            objectManager.deleteObject(object);
        } finally {
            lockManager.leaveWriteLock("Assignment");
        }
    }

    public boolean checkInitialDeadlineAllowed(String processID) throws AssetException {
        return processManager.checkInitialDeadlineAllowed(processID);
    }

    private void performDeletion(IList x) throws AssetException {
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deleterows");
        list.setValString("tablename", getTableName());
        int i = 0;
        try {
            while (x.moveToRow(3, i + 1)) {
                String myID = x.getValue("id");
                list.setValString("id" + i, myID);
                actionTable.deleteAssignment(myID);
                i++;
            }
        } catch (NoSuchFieldException ex) {
            getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
            throw new AssetException(ex.getMessage());
        }
        if (i > 0)
            callCatalogManager(list);
    }

    private void deleteAssignment(String assignmentID) throws AssetException {
        actionTable.deleteAssignment(assignmentID);
        FTValList list = new FTValList();
        list.setValString("ftcmd", "deleterow");
        list.setValString("tablename", getTableName());
        list.setValString("id", assignmentID);
        callCatalogManager(list);
   }



	/************ Private methods in engine ************/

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
				+ " AND (" + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)) + " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)) + " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ABSTAIN)) + ")";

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
				if (state != IWorkflowAssignment.STATUS_ABSTAIN) {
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
					if (state != IWorkflowAssignment.STATUS_ABSTAIN) {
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
				if (doingGroup == false && step.getStepType() == IWorkflowStep.TYPE_INPLACE)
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
					} else if ((step.getStepType() == IWorkflowStep.TYPE_INPLACE) && step.getEndState() != null) {

						final String newstate = step.getEndState();

						updateargs.setValString("cs_workflowstatus" + i, newstate);
						updateargs.setValString("cs_isactive" + i, statusToString(IWorkflowAssignment.STATUS_ACTIVE));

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

						updateargs.setValString("cs_isactive" + i, statusToString(IWorkflowAssignment.STATUS_NOTACTIVE));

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

					if ((step.getStepType() == IWorkflowStep.TYPE_INPLACE) && step.getEndState() != null)
						fireStepActions(step, groupid, owner, x, comments);
					else
						defineNewAssignments(pubid, owner, step, groupid, comments, deadline, null);
				}
			}
		} catch (NoSuchFieldException e) {

			// A missing column surfaces as errno -12001 and an AssetException.
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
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

		final String q = "SELECT * FROM " + getTableName() + " WHERE " + "cs_groupid" + "=" + quoteSQLString(groupid) + " AND (" + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_ACTIVE)) + " OR " + "cs_isactive" + "=" + quoteSQLString(statusToString(IWorkflowAssignment.STATUS_QUEUED)) + ")";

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
				if (step.getStepType() == IWorkflowStep.TYPE_INPLACE && step.getEndState() != null)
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

					if ((step.getStepType() == IWorkflowStep.TYPE_INPLACE) && step.getEndState() != null) {

						final String newstate = step.getEndState();

						updateargs.setValString("cs_workflowstatus" + i, newstate);
						updateargs.setValString("cs_isactive" + i, statusToString(IWorkflowAssignment.STATUS_ACTIVE));

						final IWorkflowState newstateobj = stateManager.getStateID(newstate);
						final IWorkflowTimedActionList alist = newstateobj.getActions();

						actionTable.addActions(baseid, alist);
					} else {
						updateargs.setValString("cs_isactive" + i, statusToString(IWorkflowAssignment.STATUS_NOTACTIVE));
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

				if ((step.getStepType() == IWorkflowStep.TYPE_INPLACE) && step.getEndState() != null) {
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

			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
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

			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);

			throw new AssetException(e.getMessage(), false);
		}
	}

	protected String makeFolderName (String id)
	{
		int hash = id.hashCode();

		// The low 10 bits and the next 10 bits of the hash each give 0..1023, so hash 1025 gives
		// "1/1". The mask also keeps negative hashes in range.
		return Integer.toString(hash & 0x3FF) + "/" + Integer.toString((hash >> 10) & 0x3FF);
	} // makeFolderName

	/**
	 * Creates and saves an assignment with no grouped or queued step.
	 */
	private void createNewAssignment (String ownerid, String state, String groupid, String assigner, String assignee, 
									  String role, String assigndate, String comment, long deadline) throws AssetException
	{
		createNewAssignment (ownerid, state, null, groupid, assigner, assignee, role, assigndate, comment, deadline);
	}
	private void createNewAssignment (String ownerid, String state, String groupStep, String groupid, String assigner, String assignee, 
									  String role, String assigndate, String comment, long deadline) throws AssetException
	{
		WorkflowAssignment wa = new WorkflowAssignment ();

		wa.setOwner (ownerid);
		wa.setStateID (state);
		wa.setGroupID (groupid);
		wa.setAssignerUserID (assigner);
		wa.setAssignedUserID (assignee);
		wa.setAssignedUserRole (role);
		wa.setAssignDate (assigndate);
		wa.setAssignmentComment (comment);
		wa.setDeadline (deadline);

		saveAssignment (wa);
	} // createNewAssignment

	/**
	 * Inserts the assignment when it has no ID, otherwise updates its row. Timed actions are
	 * rebuilt only when the workflow state changes.
	 */
	private void saveAssignment (WorkflowAssignment a) throws AssetException
	{
		String status, assigner, assignee, disposition, groupID;
		String assignComment, clearComment, assigndate, clearDate, clearby;
		String role, deadline, groupdeadline, groupComment;
		int rc;
		String 	ownerID;
        String 	stateID;
		String  groupedStep, queuedStep;
		String assignmentID = a.getID ();

		FTValList vlist = new FTValList ();

		vlist.setValString ("tablename", getTableName ());
		
		ownerID = a.getOwner();
		vlist.setValString ("cs_ownerid", ownerID);

        stateID = a.getStateID();
		vlist.setValString ("cs_workflowstatus", stateID);

		groupID = a.getGroupID ();
		if (groupID != null) vlist.setValString ("cs_groupid", groupID);

		assigner = a.getAssignerUserID ();
		if (assigner != null) vlist.setValString ("cs_assignedby", assigner);

		assignee = a.getAssignedUserID ();
		if (assignee != null) vlist.setValString ("cs_assignedto", assignee);

		role = a.getAssignedUserRole ();
		if (role != null) vlist.setValString ("cs_assignedrole", role);

		groupedStep = a.getGroupedWorkflowStepID ();
		if (groupedStep != null) vlist.setValString ("cs_groupstep", groupedStep);

		queuedStep = a.getQueuedWorkflowStepID ();
		if (queuedStep != null) vlist.setValString ("cs_targetstep", queuedStep);

		assigndate = a.getAssignDate ();
		if (assigndate != null) vlist.setValString ("cs_assigndate", assigndate);

		clearDate = a.getDispositionDate ();
		if (clearDate != null) vlist.setValString ("cs_cleardate", clearDate);

		clearby = a.getDispositionUserID ();
		if (clearby != null) vlist.setValString ("cs_clearedby", clearby);

		status = statusToString (a.getStatus ());
		vlist.setValString ("cs_isactive", status);

		// Disposition 3 is also what stringToDisposition returns for any unknown code, and
		// dispositionToString has no string for it.
		rc = a.getDisposition ();

		// 3 means no disposition yet
		if (rc != 3)
		{
			disposition = dispositionToString (rc);
			vlist.setValString ("cs_disposition", disposition);
		} 

		assignComment = a.getAssignmentComment ();
		if (assignComment != null && assignComment.length () > 0)
		{
			// Each comment gets a fresh generated ID as its file name, so no two stored comments
			// share a file.
			String fileName = getICS().genID (true);
			String folderName = makeFolderName (fileName);

			vlist.setValString ("urlassigncomment_folder", folderName);
			vlist.setValString ("urlassigncomment_file", fileName);

			byte [] b = assignComment.getBytes ();
			vlist.setValBLOB ("urlassigncomment", b, b.length);
		}

		clearComment = a.getDispositionComment ();
		if (clearComment != null && clearComment.length () > 0)
		{
			String fileName = getICS().genID (true);
			String folderName = makeFolderName (fileName);

			vlist.setValString ("urlclearcomment_folder", folderName);
			vlist.setValString ("urlclearcomment_file", fileName);

			byte [] b = clearComment.getBytes ();
			vlist.setValBLOB ("urlclearcomment", b, b.length);
		}

		// The deadline is always written, even when no deadline was set.
		deadline = Long.toString (a.getDeadline ());
		vlist.setValString ("cs_deadline", deadline);

		Long longGroupdeadline = a.getGroupedDeadline ();
		if (longGroupdeadline != null)
		{
			groupdeadline = longGroupdeadline.toString ();
			vlist.setValString ("cs_groupdeadline", groupdeadline);
		}

		groupComment = a.getGroupedComment ();
		if (groupComment != null && groupComment.length () > 0)
		{
			String fileName = getICS().genID (true);
			String folderName = makeFolderName (fileName);

			vlist.setValString ("urlgroupcomment_folder", folderName);
			vlist.setValString ("urlgroupcomment_file", fileName);

			byte [] b = groupComment.getBytes ();
			vlist.setValBLOB ("urlgroupcomment", b, b.length);
		}
		if (assignmentID == null)
		{
			// The new row's ID is read back from the "newid" variable and stored on the object, so
			// a second save updates this row instead of adding another.
			vlist.setValString ("ftcmd", "addrow");
			callCatalogManager (vlist);
			assignmentID = getICS().GetVar ("newid");
			a.setID (assignmentID);
		}
		else
		{
			vlist.setValString ("id", assignmentID);
        	vlist.setValString ("ftcmd", "updaterow2");
        	vlist.setValString ("Delete uploaded file(s)", "yes");
				// all fields that might be null need to be entered here
			vlist.setValString ("updaterowNullColumns", "cs_assignedby,cs_assignedto," +
                                "cs_assignedrole,cs_groupstep,cs_targetstep,cs_assigndate,cs_cleardate,cs_clearedby," +
								"cs_disposition,urlassigncomment,urlclearcomment,cs_groupid,cs_groupdeadline,urlgroupcomment");
        	// The old row is read before the update, so the comparison below sees the stored state
        	// and not the one just written.
        	WorkflowAssignment oldA = getAssignment (assignmentID);
			callCatalogManager (vlist);
			// In the same state, the existing timed actions stay as they are and no new ones are
			// added.
			if (oldA.getStateID ().equals (a.getStateID ()))
				return ;
            actionTable.deleteAssignment (assignmentID);
		}
		
		// Status 0 is "y" in statusToString.
		int status2 = a.getStatus ();

		// only active assignments get timed actions
		if (status2 != IWorkflowAssignment.STATUS_ACTIVE) return;

		// now add actions
		IWorkflowState state = stateManager.getStateID (a.getStateID ());
		IWorkflowTimedActionList alist = state.getActions ();
        
		actionTable.addActions (a.getID (), alist);
	} // saveAssignment

	/**
	 * Cancels every row in the list with a single batched update. Each row's fields carry the row
	 * index as a suffix, starting at 0.
	 */
	private void doTheCancel (IList list, String ddate, String uid, String comment) throws AssetException
	{
		String id;
		FTValList vlist = new FTValList ();
		byte [] b;
		int i;

		vlist.setValString ("ftcmd", "updaterows2");
		vlist.setValString ("tablename", getTableName ());
		vlist.setValString ("Delete uploaded file(s)", "yes");
		vlist.setValString ("updaterowNullColumns", "cs_clearedby,cs_disposition,cs_cleardate," +
							"urlclearcomment,cs_groupstep,cs_targetstep,cs_groupdeadline,urlgroupcomment");

		try
		{
			// List rows are 1-based. The loop ends at the first row that cannot be reached, so an
			// empty list leaves i at 0.
			for (i = 0; list.moveToRow (3, i+1); i++)
			{
				id = list.getValue ("id");
				vlist.setValString ("id" + i, id);

				vlist.setValString ("cs_clearedby" + i, uid);

				if (comment != null && comment.length () > 0)
				{
					String genid = getICS().genID (true);
					String folderName = makeFolderName (genid);
	
					vlist.setValString ("urlclearcomment" + i + "_folder", folderName);
					vlist.setValString ("urlclearcomment" + i + "_file", genid);
	
					b = comment.getBytes ();
					vlist.setValBLOB ("urlclearcomment" + i, b, b.length);
				}
    
				// Status 2 is stored as "n" and disposition 1 as "c".
				vlist.setValString ("cs_isactive" + i, statusToString (IWorkflowAssignment.STATUS_NOTACTIVE));
				vlist.setValString ("cs_disposition" + i, dispositionToString (IWorkflowAssignment.DISPOSITION_CANCELLED));
				vlist.setValString ("cs_cleardate" + i, ddate);

            	// Timed actions are removed as each row is read, before the batched update is
            	// sent.
            	actionTable.deleteAssignment (id);
			}
		}
		catch (NoSuchFieldException e) 
		{ 
			// A missing "id" column sets error number -12001 and is rethrown as an AssetException.
			getICS().SetErrno (XcelErrorCode.MISSING_FIELD);
			throw new AssetException (e.getMessage()); 
		}

		// With no rows, no update is sent.
		if (i > 0)
			callCatalogManager (vlist);
	} // doTheCancel

	/**
	 * Returns -1 for any code other than y, n, q or a. A null status throws NullPointerException.
	 */
	private static int stringToStatus (String status)
	{
		if (status.equals ("y")) return IWorkflowAssignment.STATUS_ACTIVE;
		if (status.equals ("n")) return IWorkflowAssignment.STATUS_NOTACTIVE;
		if (status.equals ("q")) return IWorkflowAssignment.STATUS_QUEUED;
		if (status.equals ("a")) return IWorkflowAssignment.STATUS_ABSTAIN;

		return -1;		// Error condition
	}

	private static String statusToString (int statusint)
	{
		String status;

		switch (statusint)
		{
			case IWorkflowAssignment.STATUS_ACTIVE:
				status = "y";
				break;
			case IWorkflowAssignment.STATUS_NOTACTIVE:
				status = "n";
				break;
			case IWorkflowAssignment.STATUS_QUEUED:
				status = "q";
				break;
			case IWorkflowAssignment.STATUS_ABSTAIN:
				status = "a";
				break;
			default:
				status = null;
				break;
		}

		return status;
	}

	/**
	 * Any code other than f, c or d, including an empty string, maps to 3.
	 */
	private static int stringToDisposition (String dispositionString)
	{
		if (dispositionString.equals ("f")) return IWorkflowAssignment.DISPOSITION_COMPLETED;
		if (dispositionString.equals ("c")) return IWorkflowAssignment.DISPOSITION_CANCELLED;
		if (dispositionString.equals ("d")) return IWorkflowAssignment.DISPOSITION_DELEGATED;

		return IWorkflowAssignment.DISPOSITION_UNKNOWN;
	}

	private static String dispositionToString (int dispositionInt)
	{
		String disposition;

		switch (dispositionInt)
		{
			case IWorkflowAssignment.DISPOSITION_COMPLETED:
				disposition = "f";
				break;
			case IWorkflowAssignment.DISPOSITION_CANCELLED:
				disposition = "c";
				break;
			case IWorkflowAssignment.DISPOSITION_DELEGATED:
				disposition = "d";
				break;
			default:
				disposition = null;
				break;
		}

		return disposition;
	}

	// caches privileges and parents per object
	private class ObjectData
	{
		private Hashtable privs = new Hashtable ();
		private Hashtable parents = new Hashtable ();
		private UnassignedObjectsManager mgr;

		public ObjectData (UnassignedObjectsManager mgr)
		{
			this.mgr = mgr;
		}

		/**
		 * Results are cached by asset name. A missing privilege set is replaced with an empty
		 * WorkflowPrivs, so every object gets a cached, non-null entry.
		 */
		public IWorkflowPrivs getPrivs (IWorkflowableObject obj) throws AssetException
		{
			String assetname = WorkflowableObjectFactory.getName (obj);

			IWorkflowPrivs rval = (IWorkflowPrivs) privs.get (assetname);
			if (rval != null) return rval;
			rval = mgr.getObjectPrivs (obj);
			if (rval == null)
				rval = new WorkflowPrivs ();
			privs.put (assetname, rval);
			return rval;
		}

		public IWorkflowableObject[] getParents (IWorkflowableObject obj) throws AssetException
		{
			String assetname = WorkflowableObjectFactory.getName (obj);

			IWorkflowableObject rval[] = (IWorkflowableObject[]) parents.get (assetname);
			if (rval != null) return rval;
			rval = obj.getAuthParents ();
			parents.put (assetname, rval);
			return rval;
		}
	}

	// collects the outcome of a privilege check
	private class ResultData
	{
		private IResultReason result;
		private boolean anyPolicy;
		private ICS ics;
		private String roleName;
		private String functionName;
		private String context;

		public ResultData (ICS ics, String role, String func)
		{
			this.result = null;
			this.anyPolicy = false;
			this.context = null;
			this.ics = ics;

			this.roleName = role;
			this.functionName = func;
		}

		public void setResult (IResultReason r)
		{
			result = r;
		}

		/**
		 * Checking continues until some result has been set.
		 */
		public boolean keepGoing ()
		{
			return (result == null);
		}

		/**
		 * Only the first context is kept. Later calls do not overwrite it.
		 */
		public void setPolicyFound (String context)
		{
			if (anyPolicy == false)
			{
				this.context = context;
				anyPolicy = true;
			}
		}
		
		/**
		 * With no explicit result, finding any policy means denial and finding none means
		 * permission. The result built here is kept, so later calls return the same object.
		 */
		public IResultReason getFinalResult ()
		{
			if (result == null)
			{
				String functionName2;
				FTValList reasonArgs = new FTValList ();
	
				// translate functionName for reason, not logic
				reasonArgs.setValString ("functionname", functionName);
				// functionName must not be null, because toLowerCase is called on it.
				functionName2 = XcelErrorCode.translate (ics, reasonArgs, "dvin/UI/Security/CCFunction/" + functionName.toLowerCase ());
	
				FTValList args = new FTValList ();
				args.setValString ("rolename", roleName);
				args.setValString ("functionname", functionName2);

				if (anyPolicy)
				{
					args.setValString ("context", context);
					result = new ResultReason (false, XcelErrorCode.translate (ics, args, "WorkflowPolicyFound"));
				}
				else
				{
					result = new ResultReason (true, XcelErrorCode.translate (ics, args, "WorkflowNoPolicyFound"));
				}
			} 
			
			return result;
		}
	}
}

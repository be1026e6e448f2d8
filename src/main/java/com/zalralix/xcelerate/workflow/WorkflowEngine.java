package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowFunction;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelProperties;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Workflow engine backed by the Assignment table. It owns one manager per workflow table, installs
 * and removes them together, and guards group, process, mirror and assignment work with named
 * locks.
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

    private WorkflowFunctionManager functionManager;

    private WorkflowObjectManager objectManager;

    private UnassignedObjectsManager privsManager;

    private IUserManager userManager;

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
                    getICS().SetErrno(-12001);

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

}

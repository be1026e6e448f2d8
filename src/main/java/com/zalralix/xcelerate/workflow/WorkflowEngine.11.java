package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.RoleList;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IRoleList;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowFunction;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;
import com.zalralix.xcelerate.interfaces.IWorkflowPriv;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowableObjectFactory;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WorkflowEngine extends BaseTable implements IWorkflowEngine {
    private static final Log log_time = LogFactory.getLog("com.ralbevex.logging.cs.time");
    private static boolean bTimeDebug = log_time.isDebugEnabled();
    private WorkflowAssignmentsActionManager actionTable;
    private WorkflowProcessManager processManager;
    private WorkflowFunctionManager functionManager;
    private WorkflowObjectManager objectManager;
    private UnassignedObjectsManager privsManager;
    private IUserManager userManager;
    private ILockManager lockManager;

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

                IList x = querySQL("SELECT * FROM " + getTableName() + " WHERE " + "cs_ownerid" + "=" + recordID + " AND (" + "cs_assignedto" + "=" + quoteSQLString(currentUserID) + " OR " + "cs_assignedto" + " IS NULL) AND " + "cs_isactive" + "=" + quoteSQLString(statusToString(0)));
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
                           IList anyAssignment = querySQL("SELECT " + "cs_workflowstatus" + " FROM " + getTableName() + " WHERE " + "cs_ownerid" + "=" + recordID + " AND " + "cs_isactive" + "=" + quoteSQLString(statusToString(0)));
                           if (anyAssignment.hasData())
                               stateID = anyAssignment.getValue("cs_workflowstatus");
                           else
                               stateID = null;
                           userRoles = origRoles;
                       }
                   }
                } catch(NoSuchFieldException e) {
                    e.printStackTrace(); getICS().SetErrno(-12001); throw new AssetException(e.getMessage());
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
            IList x = querySQL("SELECT id FROM " + getTableName() + " WHERE " + "cs_isactive" + "=" + quoteSQLString(statusToString(2)));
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
            getICS().SetErrno(-12001);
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
}

/*
 * Exposes the workflow engine as a set of static tag handlers, each taking an ICS request context
 * and an FTValList of arguments. Every handler has the same shape: it wraps the arguments in a new
 * dispatcher, gets an engine from WorkflowEngineFactory, reads named arguments through the
 * inherited helpers, makes one engine call, and publishes any result through a setter such as
 * setObject, setObjectArray, setboolean or setVar. The return value is always null. ClearErrno
 * runs only after the engine call returns, and any exception goes to processException tagged with
 * the handler's name. The definition handlers repeat a create, publish, save, get, set and delete
 * pattern for processes, functions, states, conditions, groups and several action kinds; the rest
 * work on workflowable objects and their assignments, helped by static mappers that turn caller
 * strings into engine constants.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.interfaces.IParticipants;
import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignmentAction;
import com.zalralix.xcelerate.interfaces.IWorkflowCondition;
import com.zalralix.xcelerate.interfaces.IWorkflowDeadlockAction;
import com.zalralix.xcelerate.interfaces.IWorkflowDelegateAction;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowFunction;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;
import com.zalralix.xcelerate.interfaces.IWorkflowGroupAction;
import com.zalralix.xcelerate.interfaces.IWorkflowPrivs;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowProcessAction;
import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowStep;
import com.zalralix.xcelerate.interfaces.IWorkflowStepAction;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Tag handler methods for the workflow engine.
 */
public class WorkflowEngineDispatcher extends BaseDispatcher {
    /*
    Here are first lists of all of the argument names.
      */
    protected static final String REASONVARNAME = "REASONVARNAME";
    /**
     * ACLLIST is read only by Install, as a required string that is handed unchanged to the
     * engine's install call.
     */
    protected static final String ACLLIST = "ACLLIST";
    protected static final String ACTION = "ACTION";
    protected static final String ASSETTYPE = "ASSETTYPE";

    /**
     * The assigned-date bounds are read as raw optional strings and passed to the engine's filter
     * without parsing, so any date format rules are the engine's, not this class's.
     */
    protected static final String ASSIGNEDDATEBEFORE = "ASSIGNEDDATEBEFORE";
    protected static final String ASSIGNEDDATEAFTER = "ASSIGNEDDATEAFTER";
    /**
     * ASSIGNEDTO is read in two shapes: GetFilteredAssignments reads it as an optional string
     * list, and IsObjectAssignedToUser reads it as a single optional string. The same argument
     * name therefore carries different shapes depending on which handler receives it.
     */
    protected static final String ASSIGNEDTO = "ASSIGNEDTO";
    protected static final String NOTASSIGNEDTO = "NOTASSIGNEDTO";
    protected static final String ASSIGNEDBY = "ASSIGNEDBY";

    protected static final String COMMENT = "COMMENT";

    /**
     * DEADLOCKED, like OVERDUE and PROCESSOVERDUE, is read as a nullable Boolean object, so an
     * absent argument reaches the engine as null rather than as false.
     */
    protected static final String DEADLOCKED = "DEADLOCKED";
    protected static final String DEADLINE = "DEADLINE";
    /**
     * The disposed-date bounds follow the same rule as the assigned-date bounds: they are optional
     * strings forwarded to the filter unparsed, and a missing bound reaches the engine as null.
     */
    protected static final String DISPOSEDDATEAFTER = "DISPOSEDDATEAFTER";
    protected static final String DISPOSEDDATEBEFORE = "DISPOSEDDATEBEFORE";
    protected static final String DISPOSEDBY = "DISPOSEDBY";
    protected static final String DISPOSER = "DISPOSER";
    /**
     * DESCENDING defaults to false. SORTSTYLE is read with two different vocabularies: styleToInt
     * accepts assigneddate and deadline for assignment filtering, while getActionSort accepts
     * name, description and element for the action and condition listings.
     */
    protected static final String DESCENDING = "DESCENDING";
    protected static final String SORTSTYLE = "SORTSTYLE";
    /**
     * SITE is usually read as a required string and passed as the pubid. GetFilteredAssignments
     * instead reads it as an optional Long, so in that handler a missing site reaches the engine
     * as null instead of failing the read.
     */
    protected static final String SITE = "SITE";
    /**
     * PARTICIPANTS holds an IParticipants object. It is optional when StartObjectWorkflowProcess
     * starts a process and required by SetObjectParticipants.
     */
    protected static final String PARTICIPANTS = "PARTICIPANTS";

    /**
     * ASSIGNMENTLIST is an optional IParticipants object read next to a deadline by
     * StartObjectWorkflowProcess, AddNewObjectToGroup and CompleteAssignment. ABSDEADLINE defaults
     * to 0 when a process is started, but SetAbsDeadline requires it.
     */
    protected static final String ASSIGNMENTLIST = "ASSIGNMENTLIST";
    protected static final String ABSDEADLINE = "ABSDEADLINE";

    /**
     * LIMITASSIGNEEROLES is a primitive boolean that defaults to false. DISPOSITION strings are
     * mapped through mapDispositionToInteger. DELEGATEDTO names the delegatee and is required by
     * DelegateAssignment.
     */
    protected static final String LIMITASSIGNEEROLES = "LIMITASSIGNEEROLES";
    protected static final String DISPOSITION = "DISPOSITION";
    protected static final String DELEGATEDTO = "DELEGATEDTO";

    /**
     * GROUPID is a single required string in GetGroupMembers but an optional string-array filter
     * in GetFilteredAssignments. NOTGROUPID is that filter's exclusion counterpart, and GROUPIDS
     * narrows GetAvailableGroups.
     */
    protected static final String GROUPID = "GROUPID";
    protected static final String NOTGROUPID = "NOTGROUPID";
    protected static final String GROUPIDS = "GROUPIDS";

    protected static final String NAME = "NAME";
    /**
     * NEXTSTEP carries an IWorkflowStep object in GetBlockingReason, but a step-id string in
     * GetCompleteAssignmentCandidateAssignees and CompleteAssignment, so callers must supply the
     * matching type per handler.
     */
    protected static final String NEXTSTEP = "NEXTSTEP";
    /**
     * OBJECT is read by name only in GetObjectWorkflows and StartObjectWorkflowProcess. The other
     * object-based handlers use the dispatcher's unnamed required or optional object instead.
     */
    protected static final String OBJECT = "OBJECT";
    /**
     * PROCESS is a required process id for GetAllStatesForProcess, GetPotentialParticipants and
     * IsInitialDeadlineAllowed. GetFilteredAssignments reads it as an optional array of process
     * ids.
     */
    protected static final String PROCESS = "PROCESS";
    /**
     * PUBID is an optional single Long site, used by GetAllProcesses and GetAvailableGroups.
     * PUBIDS is a required Long array, used only by GetMultiSiteProcesses.
     */
    protected static final String PUBID = "PUBID";
    protected static final String PUBIDS = "PUBIDS";
    protected static final String STATEID = "STATEID";
    /**
     * PROCESSSTATUS and NOTPROCESSSTATUS strings go through mapProcessStatusToInteger, while
     * STATUS and NOTSTATUS go through mapStatusToInteger. Both mappers accept "active" and
     * "notactive", but they map them to constants from different interfaces.
     */
    protected static final String PROCESSSTATUS = "PROCESSSTATUS";
    protected static final String NOTPROCESSSTATUS = "NOTPROCESSSTATUS";
    protected static final String STATUS = "STATUS";
    protected static final String NOTSTATUS = "NOTSTATUS";
    /**
     * ID is overloaded: depending on the handler it names a process, function, state, condition,
     * action, group, step or assignment. It is optional only in
     * GetCompleteAssignmentCandidateAssignees.
     */
    protected static final String ID = "ID";
    protected static final String PREFIX = "PREFIX";

    /**
     * ROLE is optional. In isFunctionLegal a missing or empty role switches the check to the
     * site-based overload, which also reads MUSTBEASSIGNED. FUNCTIONNAME names the function being
     * checked.
     */
    protected static final String ROLE = "ROLE";
    protected static final String MUSTBEASSIGNED = "MUSTBEASSIGNED";
    protected static final String FUNCTIONNAME = "FUNCTIONNAME";

    /**
     * OVERDUEMINS and PROCESSOVERDUEMINS are read as optional Integer arrays and forwarded
     * unchanged to the assignment filter beside their Boolean companions.
     */
    protected static final String OVERDUE = "OVERDUE";
    protected static final String OVERDUEMINS = "OVERDUEMINS";
    protected static final String PROCESSOVERDUE = "PROCESSOVERDUE";
    protected static final String PROCESSOVERDUEMINS = "PROCESSOVERDUEMINS";

    /**
     * PRIVS is the optional IWorkflowPrivs object for SetObjectPrivs, so an absent argument hands
     * null to the engine's setObjectPrivs.
     */
    protected static final String PRIVS = "PRIVS";
    /**
     * OBJECTPREFIX names an optional object array. When it is present, GetFilteredAssignments
     * filters on those objects and ignores the single unnamed object.
     */
    protected static final String OBJECTPREFIX = "OBJECTPREFIX";

    /**
     * EXCLUDECOMMENTS defaults to false. MIRRORQUEUE is the required MirrorQueue for every Publish
     * handler, and SESSIONID is the required key for every Save handler.
     */
    protected static final String EXCLUDECOMMENTS = "EXCLUDECOMMENTS";
    protected static final String MIRRORQUEUE = "MIRRORQUEUE";
    protected static final String SESSIONID = "SESSIONID";

    /**
     * Each static handler builds one dispatcher per call from its own ICS and argument list, and
     * every argument read and result setter below goes through that instance.
     */
    public WorkflowEngineDispatcher(final ICS ics, final FTValList argList) {
        super(ics, argList);
    }

    public WorkflowEngineDispatcher() {
    }

    /**
     * Install reads ACLLIST, and any failure there, in the factory or in install itself, lands in
     * the catch and is reported as "Install". Nothing is published on success.
     */
    public static String Install(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sAclList = dispatcher.getRequiredString(ACLLIST);
            we.install(sAclList);

            // ClearErrno follows the engine call, so it runs only when nothing above threw. On the
            // error path, errno handling is left to processException.
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "Install");
        }
        return null;
    }

    /**
     * Deinstall reads no arguments. The tag passed to processException is "DeInstall", capitalised
     * differently from the method name, which matters when matching errors to handlers by tag.
     */
    public static String Deinstall(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.deinstall();

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DeInstall");
        }
        return null;
    }

    /**
     * CreateNewPrivs asks the engine for a new privileges object and exposes it through setObject;
     * callers pick it up there, not from the null return. No arguments are read.
     */
    public static String CreateNewPrivs(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.createNewPrivs());

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CreateNewPrivs");
        }
        return null;
    }

    /**
     * CreateNewProcess exposes the engine's new process object through setObject. SetProcess is
     * the handler that passes such an object back to the engine's setProcess.
     */
    public static String CreateNewProcess(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.createNewProcess());

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CreateNewProcess");
        }
        return null;
    }

    /**
     * PublishAccessRecords casts the MIRRORQUEUE argument to MirrorQueue. A value of another type
     * raises ClassCastException inside the try, so it is reported through processException like
     * any other failure.
     */
    public static String PublishAccessRecords(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.mirrorAccessObjects((MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "PublishAccessRecords");
        }
        return null;
    }

    /**
     * SaveAccessRecordObjects forwards only the required SESSIONID to saveMirroredAccessObjects.
     * Unlike the publish handler, it takes no queue.
     */
    public static String SaveAccessRecordObjects(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.saveMirroredAccessObjects(dispatcher.getRequiredString(SESSIONID));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SaveAccessRecordObjects");
        }
        return null;
    }

    /**
     * PublishProcesses hands the process ids and the queue to mirrorProcessObjects. The id array
     * is read with getRequiredStringArray() and no argument name, unlike the named reads
     * elsewhere.
     */
    public static String PublishProcesses(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // Java evaluates the arguments left to right, so the string array is read first; if
            // that read throws, the queue is never read and the engine is never called.
            we.mirrorProcessObjects(dispatcher.getRequiredStringArray(), (MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "PublishProcesses");
        }
        return null;
    }

    /**
     * SaveProcessObjects passes the session id to saveMirroredProcessObjects, in the same
     * session-keyed form as the other Save handlers.
     */
    public static String SaveProcessObjects(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.saveMirroredProcessObjects(dispatcher.getRequiredString(SESSIONID));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SaveProcessObjects");
        }
        return null;
    }

    /**
     * GetProcessID looks up the process by the required ID and stores whatever the engine returns
     * through setObject. A null lookup result is passed on unchecked.
     */
    public static String GetProcessID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sProcessID = dispatcher.getRequiredString(ID);
            dispatcher.setObject(we.getProcessID(sProcessID));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetProcessID");
        }
        return null;
    }

    /**
     * GetProcessName is the name-keyed twin of GetProcessID: it reads NAME instead of ID and calls
     * getProcessName.
     */
    public static String GetProcessName(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sProcessName = dispatcher.getRequiredString(NAME);
            dispatcher.setObject(we.getProcessName(sProcessName));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetProcessName");
        }
        return null;
    }

    /**
     * SetProcess takes the process from the dispatcher's unnamed required object and casts it to
     * IWorkflowProcess before calling setProcess. A wrong type fails the cast inside the try.
     */
    public static String SetProcess(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowProcess iWorkflowProcess = (IWorkflowProcess) dispatcher.getRequiredObject();
            we.setProcess(iWorkflowProcess);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetProcess");
        }
        return null;
    }

    /**
     * GetAllProcesses: both filters are optional, so either can reach the engine as null. This
     * handler calls the single-Long overload of getAllProcesses; GetMultiSiteProcesses calls the
     * Long-array overload.
     */
    public static String GetAllProcesses(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sAssetType = dispatcher.getOptionalString(ASSETTYPE);
            Long lPubId = dispatcher.getOptionalLong(PUBID);
            // The engine takes the site first and the asset type second, the reverse of the order
            // in which they were read.
            IWorkflowProcess[] iWorkflowProcess = we.getAllProcesses(lPubId, sAssetType);
            dispatcher.setObjectArray(iWorkflowProcess);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAllProcesses");
        }
        return null;
    }

    /**
     * GetMultiSiteProcesses requires PUBIDS, whereas GetAllProcesses treats its single site as
     * optional. The asset-type filter stays optional in both.
     */
    public static String GetMultiSiteProcesses(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sAssetType = dispatcher.getOptionalString(ASSETTYPE);
            Long lPubIds[] = dispatcher.getRequiredLongArray(PUBIDS);
            IWorkflowProcess[] iWorkflowProcess = we.getAllProcesses(lPubIds, sAssetType);
            dispatcher.setObjectArray(iWorkflowProcess);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetMultiSiteProcesses");
        }
        return null;
    }

    /**
     * DeleteProcessID deletes the process with the required ID and publishes nothing, so the
     * caller sees the outcome only through errno: cleared on success, or handled by
     * processException.
     */
    public static String DeleteProcessID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sProcessID = dispatcher.getRequiredString(ID);
            we.deleteProcessID(sProcessID);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DeleteProcessID");
        }
        return null;
    }

    /**
     * CreateNewFunction follows the same create pattern as CreateNewProcess: the engine's new
     * function object is exposed through setObject for later use with SetFunction.
     */
    public static String CreateNewFunction(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.createNewFunction());

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CreateNewFunction");
        }
        return null;
    }

    /**
     * PublishFunctions has the same shape as PublishProcesses, an unnamed required string array
     * plus MIRRORQUEUE, and sends both to mirrorFunctionObjects.
     */
    public static String PublishFunctions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.mirrorFunctionObjects(dispatcher.getRequiredStringArray(), (MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "PublishFunctions");
        }
        return null;
    }

    /**
     * SaveFunctionObjects forwards the required SESSIONID to saveMirroredFunctionObjects.
     */
    public static String SaveFunctionObjects(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.saveMirroredFunctionObjects(dispatcher.getRequiredString(SESSIONID));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SaveFunctionObjects");
        }
        return null;
    }

    /**
     * GetFunctionID looks up the function by the required ID and exposes the engine's result
     * through setObject without checking it.
     */
    public static String GetFunctionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sFunctionID = dispatcher.getRequiredString(ID);
            dispatcher.setObject(we.getFunctionID(sFunctionID));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetFunctionID");
        }
        return null;
    }

    /**
     * GetFunctionName does the same lookup keyed by NAME through getFunctionName.
     */
    public static String GetFunctionName(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sFunctionName = dispatcher.getRequiredString(NAME);
            dispatcher.setObject(we.getFunctionName(sFunctionName));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetFunctionName");
        }
        return null;
    }

    /**
     * SetFunction casts the unnamed required object to IWorkflowFunction before handing it to
     * setFunction.
     */
    public static String SetFunction(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowFunction iWorkflowFunction = (IWorkflowFunction) dispatcher.getRequiredObject();
            we.setFunction(iWorkflowFunction);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetFunction");
        }
        return null;
    }

    /**
     * GetAllFunctions takes no filters, unlike GetAllProcesses, and publishes the engine's whole
     * array through setObjectArray.
     */
    public static String GetAllFunctions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowFunction[] iWorkflowFunction = we.getAllFunctions();
            dispatcher.setObjectArray(iWorkflowFunction);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAllFunctions");
        }
        return null;
    }

    /**
     * DeleteFunctionID deletes the function with the required ID and publishes no result.
     */
    public static String DeleteFunctionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sFunctionID = dispatcher.getRequiredString(ID);
            we.deleteFunctionID(sFunctionID);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DeleteFunctionID");
        }
        return null;
    }

    /**
     * CreateNewState exposes the engine's new state object through setObject; SetState is the
     * handler that takes such an object back.
     */
    public static String CreateNewState(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.createNewState());

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CreateNewState");
        }
        return null;
    }

    /**
     * PublishStates sends the unnamed string array and the MIRRORQUEUE queue to
     * mirrorStateObjects.
     */
    public static String PublishStates(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.mirrorStateObjects(dispatcher.getRequiredStringArray(), (MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "PublishStates");
        }
        return null;
    }

    /**
     * SaveStateObjects forwards the required SESSIONID to saveMirroredStateObjects.
     */
    public static String SaveStateObjects(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.saveMirroredStateObjects(dispatcher.getRequiredString(SESSIONID));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SaveStateObjects");
        }
        return null;
    }

    /**
     * GetStateID looks up the state by the required ID and exposes the result through setObject.
     */
    public static String GetStateID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sStateId = dispatcher.getRequiredString(ID);
            dispatcher.setObject(we.getStateID(sStateId));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetStateID");
        }
        return null;
    }

    /**
     * GetStateName is the name-keyed lookup through getStateName.
     */
    public static String GetStateName(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sStateName = dispatcher.getRequiredString(NAME);
            dispatcher.setObject(we.getStateName(sStateName));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetStateName");
        }
        return null;
    }

    /**
     * SetState casts the unnamed required object to IWorkflowState and passes it to setState.
     */
    public static String SetState(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowState iWorkflowState = (IWorkflowState) dispatcher.getRequiredObject();
            we.setState(iWorkflowState);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetState");
        }
        return null;
    }

    /**
     * DeleteStateID deletes the state with the required ID and publishes no result.
     */
    public static String DeleteStateID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sStateId = dispatcher.getRequiredString(ID);
            we.deleteStateID(sStateId);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DeleteStateID");
        }
        return null;
    }

    /**
     * GetAllStates reads no arguments and publishes every state the engine returns;
     * GetAllStatesForProcess is the filtered variant.
     */
    public static String GetAllStates(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowState[] iWorkflowState = we.getAllStates();
            dispatcher.setObjectArray(iWorkflowState);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAllStates");
        }
        return null;
    }


    /**
     * GetAllStatesForProcess requires PROCESS and passes it straight into getAllStatesForProcess,
     * so the states are scoped to that process id.
     */
    public static String GetAllStatesForProcess(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowState[] iWorkflowState = we.getAllStatesForProcess(dispatcher.getRequiredString(PROCESS));
            dispatcher.setObjectArray(iWorkflowState);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAllStatesForProcess");
        }
        return null;
    }


    /**
     * CreateNewCondition exposes the engine's new condition object through setObject.
     */
    public static String CreateNewCondition(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.createNewCondition());

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CreateNewCondition");
        }
        return null;
    }

    /**
     * PublishConditions sends the unnamed string array and the queue to mirrorConditionObjects.
     */
    public static String PublishConditions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.mirrorConditionObjects(dispatcher.getRequiredStringArray(), (MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "PublishConditions");
        }
        return null;
    }

    /**
     * SaveConditionObjects forwards the required SESSIONID to saveMirroredConditionObjects.
     */
    public static String SaveConditionObjects(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.saveMirroredConditionObjects(dispatcher.getRequiredString(SESSIONID));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SaveConditionObjects");
        }
        return null;
    }

    /**
     * GetAvailableConditions gets its order from getActionSort(), which reads SORTSTYLE. An
     * unrecognised value throws before the engine is called, so nothing is published and
     * processException handles the error.
     */
    public static String GetAvailableConditions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowCondition[] iWorkflowCondition = we.getAvailableConditions(dispatcher.getActionSort());
            dispatcher.setObjectArray(iWorkflowCondition);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAvailableConditions");
        }
        return null;
    }

    /**
     * GetConditionID looks up the condition by the required ID and exposes the engine's result
     * through setObject.
     */
    public static String GetConditionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sConditionId = dispatcher.getRequiredString(ID);
            dispatcher.setObject(we.getConditionID(sConditionId));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetConditionID");
        }
        return null;
    }

    /**
     * GetConditionName looks up the condition by NAME through getConditionName.
     */
    public static String GetConditionName(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sName = dispatcher.getRequiredString(NAME);
            dispatcher.setObject(we.getConditionName(sName));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetConditionName");
        }
        return null;
    }

    /**
     * SetCondition casts the unnamed required object to IWorkflowCondition before setCondition.
     */
    public static String SetCondition(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowCondition iCondition = (IWorkflowCondition) dispatcher.getRequiredObject();
            we.setCondition(iCondition);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetCondition");
        }
        return null;
    }

    /**
     * DeleteConditionID deletes the condition with the required ID and publishes no result.
     */
    public static String DeleteConditionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sConditionId = dispatcher.getRequiredString(ID);
            we.deleteConditionID(sConditionId);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DeleteConditionID");
        }
        return null;
    }

    /**
     * CreateNewAssignmentAction exposes the engine's new assignment action through setObject.
     */
    public static String CreateNewAssignmentAction(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.createNewAssignmentAction());

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CreateNewAssignmentAction");
        }
        return null;
    }

    /**
     * PublishAssignmentActions sends the unnamed id array and the queue to
     * mirrorAssignmentActionObjects.
     */
    public static String PublishAssignmentActions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.mirrorAssignmentActionObjects(dispatcher.getRequiredStringArray(), (MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "PublishAssignmentActions");
        }
        return null;
    }

    /**
     * SaveAssignmentActionObjects forwards the required SESSIONID to
     * saveMirroredAssignmentActionObjects.
     */
    public static String SaveAssignmentActionObjects(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.saveMirroredAssignmentActionObjects(dispatcher.getRequiredString(SESSIONID));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SaveAssignmentActionObjects");
        }
        return null;
    }

    /**
     * GetAvailableAssignmentActions sorts by getActionSort(): a missing SORTSTYLE falls back to
     * name order, and an illegal one aborts the handler before the engine is called.
     */
    public static String GetAvailableAssignmentActions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowAssignmentAction iWorkflowAssignmentAction[] = we.getAvailableAssignmentActions(dispatcher.getActionSort());
            dispatcher.setObjectArray(iWorkflowAssignmentAction);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAvailableAssignmentActions");
        }
        return null;
    }

    /**
     * GetAssignmentActionID looks up the assignment action by the required ID and exposes the
     * result through setObject.
     */
    public static String GetAssignmentActionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sActionId = dispatcher.getRequiredString(ID);
            dispatcher.setObject(we.getAssignmentActionID(sActionId));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAssignmentActionID");
        }
        return null;
    }

    /**
     * GetAssignmentActionName looks up the assignment action by NAME.
     */
    public static String GetAssignmentActionName(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sName = dispatcher.getRequiredString(NAME);
            dispatcher.setObject(we.getAssignmentActionName(sName));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAssignmentActionName");
        }
        return null;
    }

    /**
     * SetAssignmentAction casts the unnamed required object to IWorkflowAssignmentAction before
     * setAssignmentAction.
     */
    public static String SetAssignmentAction(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowAssignmentAction iAction = (IWorkflowAssignmentAction) dispatcher.getRequiredObject();
            we.setAssignmentAction(iAction);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetAssignmentAction");
        }
        return null;
    }

    /**
     * DeleteAssignmentActionID deletes the assignment action with the required ID and publishes no
     * result.
     */
    public static String DeleteAssignmentActionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sActionId = dispatcher.getRequiredString(ID);
            we.deleteAssignmentActionID(sActionId);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DeleteAssignmentActionID");
        }
        return null;
    }

    /**
     * CreateNewProcessAction exposes the engine's new process action through setObject.
     */
    public static String CreateNewProcessAction(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.createNewProcessAction());

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CreateNewProcessAction");
        }
        return null;
    }

    /**
     * PublishProcessActions sends the unnamed id array and the queue to
     * mirrorProcessActionObjects.
     */
    public static String PublishProcessActions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.mirrorProcessActionObjects(dispatcher.getRequiredStringArray(), (MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "PublishProcessActions");
        }
        return null;
    }

    /**
     * SaveProcessActionObjects forwards the required SESSIONID to
     * saveMirroredProcessActionObjects.
     */
    public static String SaveProcessActionObjects(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.saveMirroredProcessActionObjects(dispatcher.getRequiredString(SESSIONID));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SaveProcessActionObjects");
        }
        return null;
    }

    /**
     * GetAvailableProcessActions uses the same getActionSort() rule as the other action listings
     * and publishes the engine's array.
     */
    public static String GetAvailableProcessActions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowProcessAction[] iWorkflowProcessAction = we.getAvailableProcessActions(dispatcher.getActionSort());
            dispatcher.setObjectArray(iWorkflowProcessAction);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAvailableProcessActions");
        }
        return null;
    }

    /**
     * GetProcessActionID looks up the process action by the required ID.
     */
    public static String GetProcessActionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sActionId = dispatcher.getRequiredString(ID);
            dispatcher.setObject(we.getProcessActionID(sActionId));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetProcessActionID");
        }
        return null;
    }

    /**
     * GetProcessActionName looks up the process action by NAME.
     */
    public static String GetProcessActionName(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sName = dispatcher.getRequiredString(NAME);
            dispatcher.setObject(we.getProcessActionName(sName));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetProcessActionName");
        }
        return null;
    }

    /**
     * SetProcessAction casts the unnamed required object to IWorkflowProcessAction before
     * setProcessAction.
     */
    public static String SetProcessAction(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowProcessAction iAction = (IWorkflowProcessAction) dispatcher.getRequiredObject();
            we.setProcessAction(iAction);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetProcessAction");
        }
        return null;
    }

    /**
     * DeleteProcessActionID deletes the process action with the required ID and publishes no
     * result.
     */
    public static String DeleteProcessActionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sActionId = dispatcher.getRequiredString(ID);
            we.deleteProcessActionID(sActionId);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DeleteProcessActionID");
        }
        return null;
    }

    /**
     * CreateNewStepAction exposes the engine's new step action through setObject.
     */
    public static String CreateNewStepAction(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.createNewStepAction());

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CreateNewStepAction");
        }
        return null;
    }

    /**
     * PublishStepActions sends the unnamed id array and the queue to mirrorStepActionObjects.
     */
    public static String PublishStepActions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.mirrorStepActionObjects(dispatcher.getRequiredStringArray(), (MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "PublishStepActions");
        }
        return null;
    }

    /**
     * SaveStepActionObjects forwards the required SESSIONID to saveMirroredStepActionObjects.
     */
    public static String SaveStepActionObjects(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.saveMirroredStepActionObjects(dispatcher.getRequiredString(SESSIONID));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SaveStepActionObjects");
        }
        return null;
    }

    /**
     * GetAvailableStepActions sorts by getActionSort() and publishes the engine's array through
     * setObjectArray.
     */
    public static String GetAvailableStepActions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowStepAction[] iWorkflowStepAction = we.getAvailableStepActions(dispatcher.getActionSort());
            dispatcher.setObjectArray(iWorkflowStepAction);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAvailableStepActions");
        }
        return null;
    }

    /**
     * GetStepActionID looks up the step action by the required ID.
     */
    public static String GetStepActionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sActionId = dispatcher.getRequiredString(ID);
            dispatcher.setObject(we.getStepActionID(sActionId));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetStepActionID");
        }
        return null;
    }

    /**
     * GetStepActionName looks up the step action by NAME.
     */
    public static String GetStepActionName(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sName = dispatcher.getRequiredString(NAME);
            dispatcher.setObject(we.getStepActionName(sName));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetStepActionName");
        }
        return null;
    }

    /**
     * SetStepAction casts the unnamed required object to IWorkflowStepAction before setStepAction.
     */
    public static String SetStepAction(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowStepAction iAction = (IWorkflowStepAction) dispatcher.getRequiredObject();
            we.setStepAction(iAction);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetStepAction");
        }
        return null;
    }

    /**
     * DeleteStepActionID deletes the step action with the required ID and publishes no result.
     */
    public static String DeleteStepActionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sActionId = dispatcher.getRequiredString(ID);
            we.deleteStepActionID(sActionId);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DeleteStepActionID");
        }
        return null;
    }

    /**
     * CreateNewDeadlockAction exposes the engine's new deadlock action through setObject.
     */
    public static String CreateNewDeadlockAction(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.createNewDeadlockAction());

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CreateNewDeadlockAction");
        }
        return null;
    }

    /**
     * PublishDeadlockActions sends the unnamed id array and the queue to
     * mirrorDeadlockActionObjects.
     */
    public static String PublishDeadlockActions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.mirrorDeadlockActionObjects(dispatcher.getRequiredStringArray(), (MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "PublishDeadlockActions");
        }
        return null;
    }

    /**
     * SaveDeadlockActionObjects forwards the required SESSIONID to
     * saveMirroredDeadlockActionObjects.
     */
    public static String SaveDeadlockActionObjects(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.saveMirroredDeadlockActionObjects(dispatcher.getRequiredString(SESSIONID));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SaveDeadlockActionObjects");
        }
        return null;
    }

    /**
     * GetAvailableDeadlockActions sorts by getActionSort() and publishes the engine's array.
     */
    public static String GetAvailableDeadlockActions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowDeadlockAction[] iWorkflowDeadlockAction = we.getAvailableDeadlockActions(dispatcher.getActionSort());
            dispatcher.setObjectArray(iWorkflowDeadlockAction);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAvailableDeadlockActions");
        }
        return null;
    }

    /**
     * GetDeadlockActionID looks up the deadlock action by the required ID.
     */
    public static String GetDeadlockActionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sActionId = dispatcher.getRequiredString(ID);
            dispatcher.setObject(we.getDeadlockActionID(sActionId));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetDeadlockActionID");
        }
        return null;
    }

    /**
     * GetDeadlockActionName looks up the deadlock action by NAME.
     */
    public static String GetDeadlockActionName(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sName = dispatcher.getRequiredString(NAME);
            dispatcher.setObject(we.getDeadlockActionName(sName));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetDeadlockActionName");
        }
        return null;
    }

    /**
     * SetDeadlockAction casts the unnamed required object to IWorkflowDeadlockAction before
     * setDeadlockAction.
     */
    public static String SetDeadlockAction(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowDeadlockAction iAction = (IWorkflowDeadlockAction) dispatcher.getRequiredObject();
            we.setDeadlockAction(iAction);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetDeadlockAction");
        }
        return null;
    }

    /**
     * DeleteDeadlockActionID deletes the deadlock action with the required ID and publishes no
     * result.
     */
    public static String DeleteDeadlockActionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sActionId = dispatcher.getRequiredString(ID);
            we.deleteDeadlockActionID(sActionId);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DeleteDeadlockActionID");
        }
        return null;
    }

    /**
     * CreateNewGroupAction exposes the engine's new group action through setObject.
     */
    public static String CreateNewGroupAction(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.createNewGroupAction());

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CreateNewGroupAction");
        }
        return null;
    }

    /**
     * PublishGroupActions sends the unnamed id array and the queue to mirrorGroupActionObjects.
     */
    public static String PublishGroupActions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.mirrorGroupActionObjects(dispatcher.getRequiredStringArray(), (MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "PublishGroupActions");
        }
        return null;
    }

    /**
     * SaveGroupActionObjects forwards the required SESSIONID to saveMirroredGroupActionObjects.
     */
    public static String SaveGroupActionObjects(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.saveMirroredGroupActionObjects(dispatcher.getRequiredString(SESSIONID));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SaveGroupActionObjects");
        }
        return null;
    }

    /**
     * GetAvailableGroupActions sorts by getActionSort() and publishes the engine's array.
     */
    public static String GetAvailableGroupActions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowGroupAction[] iWorkflowGroupAction = we.getAvailableGroupActions(dispatcher.getActionSort());
            dispatcher.setObjectArray(iWorkflowGroupAction);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAvailableGroupActions");
        }
        return null;
    }

    /**
     * GetGroupActionID looks up the group action by the required ID.
     */
    public static String GetGroupActionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sActionId = dispatcher.getRequiredString(ID);
            dispatcher.setObject(we.getGroupActionID(sActionId));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetGroupActionID");
        }
        return null;
    }

    /**
     * GetGroupActionName looks up the group action by NAME.
     */
    public static String GetGroupActionName(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sName = dispatcher.getRequiredString(NAME);
            dispatcher.setObject(we.getGroupActionName(sName));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetGroupActionName");
        }
        return null;
    }

    /**
     * SetGroupAction casts the unnamed required object to IWorkflowGroupAction before
     * setGroupAction.
     */
    public static String SetGroupAction(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowGroupAction iAction = (IWorkflowGroupAction) dispatcher.getRequiredObject();
            we.setGroupAction(iAction);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetGroupAction");
        }
        return null;
    }

    /**
     * DeleteGroupActionID deletes the group action with the required ID and publishes no result.
     */
    public static String DeleteGroupActionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sActionId = dispatcher.getRequiredString(ID);
            we.deleteGroupActionID(sActionId);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DeleteGroupActionID");
        }
        return null;
    }

    /**
     * CreateNewGroup exposes the engine's new group object through setObject; SetGroup takes such
     * an object back.
     */
    public static String CreateNewGroup(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.createNewGroup());

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CreateNewGroup");
        }
        return null;
    }

    /**
     * PublishGroups sends the unnamed id array and the queue to mirrorGroupObjects.
     */
    public static String PublishGroups(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.mirrorGroupObjects(dispatcher.getRequiredStringArray(), (MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "PublishGroups");
        }
        return null;
    }

    /**
     * SaveGroupObjects forwards the required SESSIONID to saveMirroredGroupObjects.
     */
    public static String SaveGroupObjects(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.saveMirroredGroupObjects(dispatcher.getRequiredString(SESSIONID));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SaveGroupObjects");
        }
        return null;
    }

    /**
     * GetAvailableGroups differs from the other GetAvailable handlers: it takes no sort argument
     * and filters by an optional site and an optional group-id array, either of which may reach
     * the engine as null.
     */
    public static String GetAvailableGroups(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowGroup[] iWorkflowGroup = we.getAvailableGroups(dispatcher.getOptionalLong(PUBID), dispatcher.getOptionalStringArray(GROUPIDS));
            dispatcher.setObjectArray(iWorkflowGroup);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAvailableGroups");
        }
        return null;
    }

    /**
     * GetGroupID looks up the group by the required ID and exposes the result through setObject.
     */
    public static String GetGroupID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sGroupId = dispatcher.getRequiredString(ID);
            dispatcher.setObject(we.getGroupID(sGroupId));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetGroupID");
        }
        return null;
    }

    /**
     * GetGroupName looks up the group by NAME.
     */
    public static String GetGroupName(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sName = dispatcher.getRequiredString(NAME);
            dispatcher.setObject(we.getGroupName(sName));

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetGroupName");
        }
        return null;
    }

    /**
     * SetGroup casts the unnamed required object to IWorkflowGroup before setGroup.
     */
    public static String SetGroup(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowGroup iGroup = (IWorkflowGroup) dispatcher.getRequiredObject();
            we.setGroup(iGroup);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetGroup");
        }
        return null;
    }

    /**
     * DeleteGroupID deletes the group with the required ID and publishes no result.
     */
    public static String DeleteGroupID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sGroupId = dispatcher.getRequiredString(ID);
            we.deleteGroupID(sGroupId);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DeleteGroupID");
        }
        return null;
    }

    /*
    #######################################################
    # Check methods.
    #######################################################
    */

    /**
     * Checks whether the process of an assignment is still active.
     */
    public static String CheckProcessActive(final ICS ics, final FTValList argList) {
        // Here ID is an assignment id, not a process id; the engine resolves which process it
        // belongs to, and the boolean it returns is published through setboolean.
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String assignmentID = dispatcher.getRequiredString(ID);
            boolean active = we.checkProcessActive(assignmentID);
            dispatcher.setboolean(active);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CheckProcessActive");
        }
        return null;
    }

    /*
    #######################################################
    # Static start methods.
    #######################################################
    */

    /**
     * Indicates whether the specified workflow process can be started on the site.
     */
    public static String CanStartWorkflow(final ICS ics, final FTValList argList) {
        // CanStartWorkflow reads the site and process id with string literals that equal the SITE
        // and ID constants, so renaming those constants would not change this handler.
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);

            String pubid = dispatcher.getRequiredString("SITE");
            String sProcessId = dispatcher.getRequiredString("ID");

            // The site is passed as a string pubid, first, with the process id second; the boolean
            // answer is published through setboolean, not returned.
            boolean canStart = we.canStartWorkflow(pubid, sProcessId);
            dispatcher.setboolean(canStart);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CanStartWorkflow");
        }
        return null;
    }

    /**
     * Returns the candidate assignees for starting the specified workflow process.
     */
    public static String GetStartWorkflowCandidateAssignees(final ICS ics, final FTValList argList) {
        // Site and process id are required, but the object is optional, so the engine may receive
        // null and must then work out candidates without a specific object.
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);

            String pubid = dispatcher.getRequiredString("SITE");
            String sProcessId = dispatcher.getRequiredString("ID");
            IWorkflowableObject object = (IWorkflowableObject) dispatcher.getOptionalObject();

            // The argument order differs from the read order: the engine takes site, object, then
            // process id.
            dispatcher.setObject(we.getStartWorkflowCandidateAssignees(pubid, object, sProcessId));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetStartWorkflowCandidateAssignees");
        }
        return null;
    }

    /*
    #######################################################
    # Object privilege methods.
    #######################################################
    */

    /**
     * Fetches the object-level privileges associated with an object.
     */
    public static String GetObjectPrivs(final ICS ics, final FTValList argList) {
        // GetObjectPrivs casts the unnamed required object to IWorkflowableObject and exposes its
        // privileges object through setObject.
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.getObjectPrivs((IWorkflowableObject) dispatcher.getRequiredObject()));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetObjectPrivs");
        }
        return null;
    }

    /**
     * Sets the object-level privileges associated with an object.
     */
    public static String SetObjectPrivs(final ICS ics, final FTValList argList) {
        // SetObjectPrivs requires the object but reads PRIVS as optional, so an absent privs
        // argument is passed to setObjectPrivs as null.
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.setObjectPrivs((IWorkflowableObject) dispatcher.getRequiredObject(), (IWorkflowPrivs) dispatcher.getOptionalObject(PRIVS));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetObjectPrivs");
        }
        return null;
    }

    /*
    #######################################################
    # Object workflow methods.
    #######################################################
    */

    /**
     * Returns the list of active workflow processes of the object.
     */
    public static String GetObjectWorkflows(final ICS ics, final FTValList argList) {
        // Unlike most object handlers, this one reads the object by the OBJECT name. The engine's
        // IListBasic is published through setList, not setObjectArray.
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject(OBJECT);
            IListBasic rval = we.getActiveObjectWorkflowProcesses(iObject);
            dispatcher.setList(rval);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetObjectWorkflows");
        }
        return null;
    }

    /**
     * StartObjectWorkflowProcess requires SITE, OBJECT and ID; everything else is optional. With
     * only those three, the engine receives a null comment, deadline 0, null assignment list,
     * absolute deadline 0 and null participants.
     */
    public static String StartObjectWorkflowProcess(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);

            String pubid = dispatcher.getRequiredString("SITE");
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject(OBJECT);
            String sProcessId = dispatcher.getRequiredString("ID");
            String sAssignComment = dispatcher.getOptionalString(COMMENT);
            // A missing DEADLINE becomes 0 through the getOptionallong default, not null, because
            // the engine takes a primitive long.
            long lOptionalInitialDeadline = dispatcher.getOptionallong(DEADLINE, 0);

            IParticipants askList = (IParticipants) dispatcher.getOptionalObject(ASSIGNMENTLIST);
            long lAbsDeadline = dispatcher.getOptionallong(ABSDEADLINE, 0);
            IParticipants processList = (IParticipants) dispatcher.getOptionalObject(PARTICIPANTS);
            // All eight values are passed positionally, and the two deadlines and two participant
            // lists have matching types, so swapping either pair would still compile but send the
            // wrong values.
            we.startObjectWorkflowProcess(pubid, iObject, sProcessId, sAssignComment, lOptionalInitialDeadline, askList, lAbsDeadline, processList);

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "StartObjectWorkflowProcess");
        }
        return null;
    }

    /**
     * NewParticipants creates an IParticipants object through the engine and publishes it. That is
     * the type that StartObjectWorkflowProcess, AddNewObjectToGroup, CompleteAssignment and
     * SetObjectParticipants cast their participant arguments to.
     */
    public static String NewParticipants(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IParticipants processList = we.newParticipants();
            dispatcher.setObject(processList);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "NewParticipants");
        }
        return null;
    }

    /**
     * Returns the assignment history of the object.
     */
    public static String GetObjectHistory(final ICS ics, final FTValList argList) {
        // GetObjectHistory reads the unnamed required object and publishes the engine's assignment
        // array through setObjectArray.
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            IWorkflowAssignment[] ahist = we.getObjectHistory(iObject);
            dispatcher.setObjectArray(ahist);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetObjectHistory");
        }
        return null;
    }

    /**
     * GetStepID reads ID, looks up the step and exposes the result through setObject, all in one
     * expression.
     */
    public static String GetStepID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.getStepID(dispatcher.getRequiredString(ID)));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetStepID");
        }
        return null;
    }

    /**
     * IsObjectDeadlocked passes the unnamed required object to isObjectDeadlocked and publishes
     * the answer through setboolean.
     */
    public static String IsObjectDeadlocked(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowableObject object = (IWorkflowableObject) dispatcher.getRequiredObject();
            dispatcher.setboolean(we.isObjectDeadlocked(object));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "IsObjectDeadlocked");
        }
        return null;
    }

    /*
    #######################################################
    # Group membership methods.
    #######################################################
    */

    public static String GetGroupMembership(final ICS ics, final FTValList argList) {
        // GetGroupMembership publishes the engine's answer for the object through setVar, as a
        // plain variable rather than an object.
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowableObject object = (IWorkflowableObject) dispatcher.getRequiredObject();
            dispatcher.setVar(we.getGroupMembership(object));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetGroupMembership");
        }
        return null;
    }

    /**
     * CanDeleteGroup turns the engine's boolean into the literal strings "true" or "false" through
     * setVar, whereas the check handlers above use setboolean; callers must test the string.
     */
    public static String CanDeleteGroup(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String pubid = dispatcher.getRequiredString(SITE);
            String sGroupId = dispatcher.getRequiredString(ID);
            dispatcher.setVar(we.canDeleteGroup(pubid, sGroupId) ? "true" : "false");
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CanDeleteGroup");
        }
        return null;
    }

    /**
     * CanEditGroup uses the same "true"/"false" string convention through setVar as
     * CanDeleteGroup.
     */
    public static String CanEditGroup(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String pubid = dispatcher.getRequiredString(SITE);
            String sGroupId = dispatcher.getRequiredString(ID);
            dispatcher.setVar(we.canEditGroup(pubid, sGroupId) ? "true" : "false");
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CanEditGroup");
        }
        return null;
    }

    /**
     * AddObjectToGroup calls the three-argument addObjectToGroup overload with no comment,
     * deadline or assignment list; AddNewObjectToGroup calls the six-argument overload.
     */
    public static String AddObjectToGroup(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String pubid = dispatcher.getRequiredString(SITE);
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            String sGroupId = dispatcher.getRequiredString(ID);
            we.addObjectToGroup(pubid, iObject, sGroupId);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "AddObjectToGroup");
        }
        return null;
    }

    /**
     * The object is optional here, so candidate assignees can be requested before a specific
     * object exists; the engine then receives null.
     */
    public static String GetAddObjectToGroupCandidateAssignees(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String pubid = dispatcher.getRequiredString(SITE);
            String sGroupId = dispatcher.getRequiredString(ID);
            IWorkflowableObject object = (IWorkflowableObject) dispatcher.getOptionalObject();
            dispatcher.setObject(we.getAddObjectToGroupCandidateAssignees(pubid, object, sGroupId));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAddObjectToGroupCandidateAssignees");
        }
        return null;
    }

    /**
     * AddNewObjectToGroup extends AddObjectToGroup with an optional comment, a deadline defaulting
     * to 0 and an optional assignment list, all passed to the six-argument addObjectToGroup.
     */
    public static String AddNewObjectToGroup(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String pubid = dispatcher.getRequiredString(SITE);
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            String sGroupId = dispatcher.getRequiredString(ID);
            String comment = dispatcher.getOptionalString(COMMENT);
            long deadline = dispatcher.getOptionallong(DEADLINE, 0);
            IParticipants askList = (IParticipants) dispatcher.getOptionalObject(ASSIGNMENTLIST);
            we.addObjectToGroup(pubid, iObject, sGroupId, comment, deadline, askList);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "AddNewObjectToGroup");
        }
        return null;
    }

    /**
     * RemoveObjectFromGroup takes no group id: only the site and the object reach
     * removeObjectFromGroup.
     */
    public static String RemoveObjectFromGroup(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String pubid = dispatcher.getRequiredString(SITE);
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            we.removeObjectFromGroup(pubid, iObject);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "RemoveObjectFromGroup");
        }
        return null;
    }

    /*
    #######################################################
    # Object participant methods.
    #######################################################
    */

    public static String GetPotentialParticipants(final ICS ics, final FTValList argList) {
        // The arguments are evaluated in order, SITE, then the optional object, then PROCESS; a
        // failing SITE read therefore stops the handler before the other two are read.
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.getPotentialParticipants(
                    dispatcher.getRequiredString("SITE"),
                    (IWorkflowableObject) dispatcher.getOptionalObject(),
                    dispatcher.getRequiredString(PROCESS)
            ));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetPotentialParticipants");
        }
        return null;
    }

    /**
     * SetObjectParticipants requires both the unnamed object and the PARTICIPANTS object and
     * passes them to setObjectParticipants; no result is published.
     */
    public static String SetObjectParticipants(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            String[] saParticipantUserIds = null;
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            we.setObjectParticipants(iObject, (IParticipants) dispatcher.getRequiredObject(PARTICIPANTS));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetObjectParticipants");
        }
        return null;
    }

    /**
     * GetAbsDeadline reads the object's absolute deadline from the engine and publishes it through
     * setlong as a primitive long.
     */
    public static String GetAbsDeadline(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);

            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();

            long lval = we.getAbsoluteDeadline(iObject);
            dispatcher.setlong(lval);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAbsDeadline");
        }
        return null;
    }

    /**
     * SetAbsDeadline needs ABSDEADLINE as a required long here, whereas StartObjectWorkflowProcess
     * treats the same argument as optional with default 0.
     */
    public static String SetAbsDeadline(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);

            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            we.setAbsoluteDeadline(iObject, dispatcher.getRequiredlong(ABSDEADLINE));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetAbsDeadline");
        }
        return null;
    }

    /**
     * GetObjectParticipants exposes the engine's participants for the object through setObject;
     * that object has the same type SetObjectParticipants expects.
     */
    public static String GetObjectParticipants(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            dispatcher.setObject(we.getObjectParticipants(iObject));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetObjectParticipants");
        }
        return null;
    }

    /**
     * GetObjectWorkflowProcess publishes the object's workflow process through setVar, as a
     * variable rather than an object.
     */
    public static String GetObjectWorkflowProcess(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            dispatcher.setVar(we.getObjectWorkflowProcess(iObject));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetObjectWorkflowProcess");
        }
        return null;
    }

    /*
    #######################################################
    # Group start methods.
    #######################################################
    */

    /*
    Returns all of the objects in a particular group.
*/
    public static String GetGroupMembers(final ICS ics, final FTValList argList) {
        // GetGroupMembers reads GROUPID as a single required string, unlike the filter in
        // GetFilteredAssignments which reads it as an array, and publishes the member objects as
        // an array.
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sGroupId = dispatcher.getRequiredString(GROUPID);
            IWorkflowableObject[] iWorkflowableObject = we.getGroupMembers(sGroupId);
            dispatcher.setObjectArray(iWorkflowableObject);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetGroupMembers");
        }
        return null;
    }

    /*
    #######################################################
    # Object assignment methods.
    #######################################################
    */

    public static String GetFilteredAssignments(final ICS ics, final FTValList argList) {
        // GetFilteredAssignments gathers up to 28 optional filters, converts status and sort
        // strings to engine constants and makes one getFilteredAssignments call; every filter left
        // absent reaches the engine as null, false or the sort default.
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // SITE is an optional Long here rather than a required string, so the filter can run
            // across sites when no site is given.
            Long pubid = dispatcher.getOptionalLong(SITE);
            Object[] objectArray = dispatcher.getOptionalObjectArray(OBJECTPREFIX);
            IWorkflowableObject[] iObject;
            // The objects come from OBJECTPREFIX first, then the unnamed single object, else null.
            // For example, two objects under OBJECTPREFIX give a two-element array; a single
            // unnamed object becomes a one-element array; an empty OBJECTPREFIX array yields a
            // zero-length array and the single object is not consulted.
            if (objectArray != null) {
                iObject = new IWorkflowableObject[objectArray.length];
                for (int g = 0; g < objectArray.length; g++) {
                    // Each element is cast one by one into a correctly typed array, because the
                    // dispatcher returns a plain Object array; a non-workflowable element throws
                    // ClassCastException into the catch.
                    iObject[g] = (IWorkflowableObject) objectArray[g];
                }
            } else {
                IWorkflowableObject obj = (IWorkflowableObject) dispatcher.getOptionalObject();
                if (obj != null) {
                    iObject = new IWorkflowableObject[1];
                    iObject[0] = obj;
                } else {
                    iObject = null;
                }
            }

            // The mappers keep array length and turn unknown strings into null entries. For
            // example, {"active","bogus"} becomes {STATUS_ACTIVE, null}, and an absent argument
            // stays null rather than becoming an empty array.
            Integer[] iProcessStatus = mapProcessStatusArrayToInteger(dispatcher.getOptionalStringArray(PROCESSSTATUS));
            Integer[] iNotProcessStatus = mapProcessStatusArrayToInteger(dispatcher.getOptionalStringArray(NOTPROCESSSTATUS));
            Integer[] iStatus = mapStatusArrayToInteger(dispatcher.getOptionalStringArray(STATUS));
            Integer[] iNotStatus = mapStatusArrayToInteger(dispatcher.getOptionalStringArray(NOTSTATUS));
            Integer[] iDisposition = mapDispositionArrayToInteger(dispatcher.getOptionalStringArray(DISPOSITION));

            String[] sStateId = dispatcher.getOptionalStringArray(STATEID);
            String[] sGroupId = dispatcher.getOptionalStringArray(GROUPID);
            String[] sNotGroupId = dispatcher.getOptionalStringArray(NOTGROUPID);
            // The user-id filters are read with getOptionalStringList, while the state, group and
            // process filters use getOptionalStringArray.
            String[] sAssignedUserId = dispatcher.getOptionalStringList(ASSIGNEDTO);
            boolean limitAssigneeRoles = dispatcher.getOptionalboolean(LIMITASSIGNEEROLES, false);
            String[] sNotAssignedUserId = dispatcher.getOptionalStringList(NOTASSIGNEDTO);
            String[] sAssignerUserId = dispatcher.getOptionalStringList(ASSIGNEDBY);
            String[] sDisposerUserId = dispatcher.getOptionalStringList(DISPOSER);

            String sAssignedDateBefore = dispatcher.getOptionalString(ASSIGNEDDATEBEFORE);
            String sAssignedDateAfter = dispatcher.getOptionalString(ASSIGNEDDATEAFTER);
            String sDisposedDateBefore = dispatcher.getOptionalString(DISPOSEDDATEBEFORE);
            String sDisposedDateAfter = dispatcher.getOptionalString(DISPOSEDDATEAFTER);
            Boolean bOverdue = dispatcher.getOptionalBoolean(OVERDUE);
            Integer[] overdueMinutes = dispatcher.getOptionalIntegerArray(OVERDUEMINS);
            Boolean bProcessOverdue = dispatcher.getOptionalBoolean(PROCESSOVERDUE);
            Integer[] processOverdueMinutes = dispatcher.getOptionalIntegerArray(PROCESSOVERDUEMINS);
            Boolean bDeadlocked = dispatcher.getOptionalBoolean(DEADLOCKED);
            String[] processId = dispatcher.getOptionalStringArray(PROCESS);
            
            boolean descending = dispatcher.getOptionalboolean(DESCENDING, false);
            // styleToInt maps an absent SORTSTYLE to SORT_NONE and any unrecognised value to -1,
            // which is forwarded to the engine rather than rejected here.
            int sortstyle = styleToInt(dispatcher.getOptionalString(SORTSTYLE)); // 1=assigneddate, 2=deadline
            boolean excludeComments = dispatcher.getOptionalboolean(EXCLUDECOMMENTS, false);

            // The 28 arguments are positional, and many neighbours share a type: several String
            // arrays, four date Strings, Integer arrays. Reordering locals or the engine's
            // parameters would still compile but filter on the wrong fields.
            IWorkflowAssignment[] iWorkflowAssignment = we.getFilteredAssignments(pubid, iObject, iProcessStatus, iNotProcessStatus, iStatus, iNotStatus, iDisposition,
                    sStateId, sGroupId, sNotGroupId, sAssignedUserId, limitAssigneeRoles, sNotAssignedUserId, sAssignerUserId, sDisposerUserId,
                    sAssignedDateBefore, sAssignedDateAfter, sDisposedDateBefore, sDisposedDateAfter,
                    bOverdue, overdueMinutes, bProcessOverdue, processOverdueMinutes, bDeadlocked, processId, sortstyle, descending, excludeComments);
            dispatcher.setObjectArray(iWorkflowAssignment);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetFilteredAssignments");
        }
        return null;
    }

    /**
     * GetAssignmentID looks up the assignment by the required ID and exposes it through setObject.
     */
    public static String GetAssignmentID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sAssignmentId = dispatcher.getRequiredString(ID);
            dispatcher.setObject(we.getAssignmentID(sAssignmentId));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAssignmentID");
        }
        return null;
    }

    /*
#######################################################
# Introspection methods.
#######################################################
*/

    /**
     * Returns the legal next workflow steps for the object, optionally limited to a role.
     */
    public static String GetLegalNextWorkflowSteps(final ICS ics, final FTValList argList) {
        // The role is optional, so the engine receives null when no role limit is requested; the
        // resulting step array is published through setObjectArray.
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String pubid = dispatcher.getRequiredString(SITE);
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            String roleID = dispatcher.getOptionalString(ROLE);
            IWorkflowStep[] rval = we.getLegalNextWorkflowSteps(pubid, iObject, roleID);
            dispatcher.setObjectArray(rval);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetLegalNextWorkflowSteps");
        }
        return null;
    }

    /**
     * Returns the reason, if any, that blocks the assignment from moving to the given next step.
     */
    public static String GetBlockingReason(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String pubid = dispatcher.getRequiredString(SITE);
            String sAssignmentId = dispatcher.getRequiredString(ID);
            // NEXTSTEP must hold an IWorkflowStep object here, not a step id string as in
            // CompleteAssignment; the reason string from the engine is published through setVar.
            IWorkflowStep iNextStep = (IWorkflowStep) dispatcher.getRequiredObject(NEXTSTEP);
            String name = we.getBlockingReason(pubid, sAssignmentId, iNextStep);
            dispatcher.setVar(name);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetBlockingReason");
        }
        return null;
    }

    /**
     * Returns a list of possible participants for a particular assignment and next step.
     */
    public static String GetCompleteAssignmentCandidateAssignees(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String pubid = dispatcher.getRequiredString(SITE);
            // NEXTSTEP is a required step-id string while the assignment ID is optional, so
            // candidates can be computed for a step without an existing assignment; the engine
            // takes the assignment id before the step id.
            String sStepId = dispatcher.getRequiredString(NEXTSTEP);
            String assignmentID = dispatcher.getOptionalString(ID);
            dispatcher.setObject(we.getCompleteAssignmentCandidateAssignees(pubid, assignmentID, sStepId));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetCompleteAssignmentCandidateAssignees");
        }
        return null;
    }

    /**
     * Assigns the object to the current user.
     */
    public static String AssignToSelf(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // AssignToSelf takes no SITE, unlike CompleteAssignment; it passes the object, the
            // optional comment and a deadline that defaults to 0 when absent.
            IWorkflowableObject object = (IWorkflowableObject) dispatcher.getRequiredObject();
            String sAssignmentComment = dispatcher.getOptionalString(COMMENT);
            long lOptionalDeadlineTimestamp = dispatcher.getOptionallong(DEADLINE, 0);
            we.assignToSelf(object, sAssignmentComment, lOptionalDeadlineTimestamp);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "AssignToSelf");
        }
        return null;
    }

    /**
     * Completes the assignment and moves it to the specified next step.
     */
    public static String CompleteAssignment(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String pubid = dispatcher.getRequiredString(SITE);
            String sAssignmentId = dispatcher.getRequiredString(ID);
            // ACTION is read as a comment string describing the action and is separate from
            // COMMENT, which is the comment for the assignment.
            String sActionComment = dispatcher.getOptionalString(ACTION);
            String sAssignmentComment = dispatcher.getOptionalString(COMMENT);
            String sStepId = dispatcher.getRequiredString(NEXTSTEP);
            long lOptionalDeadlineTimestamp = dispatcher.getOptionallong(DEADLINE, 0);

            IParticipants askList = (IParticipants) dispatcher.getOptionalObject(ASSIGNMENTLIST);

            // The engine returns a code string, which is published through setVar; callers read
            // that variable to learn the outcome of the transition.
            String code = we.completeAssignment(pubid, sAssignmentId, sActionComment, sAssignmentComment, sStepId, lOptionalDeadlineTimestamp, askList);
            dispatcher.setVar(code);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CompleteAssignment");
        }
        return null;
    }

    /**
     * Changes the deadline of an assignment.
     */
    public static String SetAssignmentDeadline(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sAssignmentId = dispatcher.getRequiredString(ID);
            // DEADLINE is required here, whereas the other handlers that read it default it to 0.
            long lOptionalDeadlineTimestamp = dispatcher.getRequiredlong(DEADLINE);
            we.setAssignmentDeadline(sAssignmentId, lOptionalDeadlineTimestamp);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetAssignmentDeadline");
        }
        return null;
    }

    /**
     * Closes the assignments associated with the object.
     */
    public static String CloseAssignments(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // CloseAssignments needs the site and the unnamed object; the comment is optional and
            // is forwarded as null when absent.
            String pubid = dispatcher.getRequiredString(SITE);
            IWorkflowableObject object = (IWorkflowableObject) dispatcher.getRequiredObject();
            String sComment = dispatcher.getOptionalString(COMMENT);
            we.closeAssignments(pubid, object, sComment);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CloseAssignments");
        }
        return null;
    }

    /**
     * Cancels the specified assignment.
     */
    public static String CancelAssignment(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // CancelAssignment identifies the assignment by ID within the required site; the
            // optional comment is forwarded as null when absent.
            String pubid = dispatcher.getRequiredString(SITE);
            String sAssignmentId = dispatcher.getRequiredString(ID);
            String sComment = dispatcher.getOptionalString(COMMENT);
            we.cancelAssignment(pubid, sAssignmentId, sComment);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CancelAssignment");
        }
        return null;
    }

    /**
     * Abstains from voting on the specified assignment.
     */
    public static String AbstainFromVoting(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // AbstainFromVoting has the same argument shape as CancelAssignment but calls
            // abstainFromVoting.
            String pubid = dispatcher.getRequiredString(SITE);
            String sAssignmentId = dispatcher.getRequiredString(ID);
            String sComment = dispatcher.getOptionalString(COMMENT);
            we.abstainFromVoting(pubid, sAssignmentId, sComment);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "AbstainFromVoting");
        }
        return null;
    }

    /**
     * Returns a list of userids of all of the eligible delegatees for this assignment.
     */
    public static String GetDelegateeCandidates(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String pubid = dispatcher.getRequiredString(SITE);
            String sAssignmentId = dispatcher.getRequiredString(ID);
            // The candidate ids come back as a String array and are published through
            // setStringList, not setObjectArray.
            String[] rval = we.getDelegateeCandidates(pubid, sAssignmentId);
            dispatcher.setStringList(rval);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetDelegateeCandidates");
        }
        return null;
    }

    /**
     * Delegates an assignment to a new participant.
     */
    public static String DelegateAssignment(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String pubid = dispatcher.getRequiredString(SITE);
            String sAssignmentId = dispatcher.getRequiredString(ID);
            // DELEGATEDTO is required, and the comment is optional; nothing is published, so
            // success shows only as cleared errno.
            String sDelegateeUserId = dispatcher.getRequiredString(DELEGATEDTO);
            String sComment = dispatcher.getOptionalString(COMMENT);
            we.delegateAssignment(pubid, sAssignmentId, sDelegateeUserId, sComment);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DelegateAssignment");
        }
        return null;
    }

    public static String GetObjectStateID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // GetObjectStateID publishes the object's state id string through setVar.
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            String val = we.getObjectStateID(iObject);
            dispatcher.setVar(val);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetObjectStateID");
        }
        return null;
    }

    /*
#######################################################
# Timed-action methods.
#######################################################
*/

    /**
     * Executes any timed actions whose deadlines have passed.
     */
    public static String ExecuteTimedActions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            // ExecuteTimedActions reads no arguments; the engine decides which timed actions are
            // due.
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.executeTimedActions();
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "ExecuteTimedActions");
        }
        return null;
    }

    /*
#######################################################
# Delegate-action methods.
#######################################################
*/

    public static String CreateNewDelegateAction(final ICS ics, final FTValList argList) {
        // CreateNewDelegateAction exposes the engine's new delegate action through setObject.
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            dispatcher.setObject(we.createNewDelegateAction());
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "CreateNewDelegateAction");
        }
        return null;
    }

    /**
     * PublishDelegateActions sends the unnamed id array and the queue to
     * mirrorDelegateActionObjects.
     */
    public static String PublishDelegateActions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.mirrorDelegateActionObjects(dispatcher.getRequiredStringArray(), (MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "PublishDelegateActions");
        }
        return null;
    }

    /**
     * SaveDelegateActionObjects forwards the required SESSIONID to
     * saveMirroredDelegateActionObjects.
     */
    public static String SaveDelegateActionObjects(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            we.saveMirroredDelegateActionObjects(dispatcher.getRequiredString(SESSIONID));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SaveDelegateActionObjects");
        }
        return null;
    }


    /**
     * GetAvailableDelegateActions sorts by getActionSort() like the other action listings and
     * publishes the engine's array.
     */
    public static String GetAvailableDelegateActions(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowDelegateAction[] iWorkflowDelegateAction = we.getAvailableDelegateActions(dispatcher.getActionSort());
            dispatcher.setObjectArray(iWorkflowDelegateAction);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetAvailableDelegateActions");
        }
        return null;
    }

    /**
     * GetDelegateActionID looks up the delegate action by the required ID.
     */
    public static String GetDelegateActionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sActionId = dispatcher.getRequiredString(ID);
            dispatcher.setObject(we.getDelegateActionID(sActionId));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetDelegateActionID");
        }
        return null;
    }

    /**
     * GetDelegateActionName looks up the delegate action by NAME.
     */
    public static String GetDelegateActionName(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sName = dispatcher.getRequiredString(NAME);
            dispatcher.setObject(we.getDelegateActionName(sName));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "GetDelegateActionName");
        }
        return null;
    }

    /**
     * SetDelegateAction casts the unnamed required object to IWorkflowDelegateAction before
     * setDelegateAction.
     */
    public static String SetDelegateAction(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowDelegateAction iAction = (IWorkflowDelegateAction) dispatcher.getRequiredObject();
            we.setDelegateAction(iAction);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "SetDelegateAction");
        }
        return null;
    }

    /**
     * DeleteDelegateActionID deletes the delegate action with the required ID and publishes no
     * result.
     */
    public static String DeleteDelegateActionID(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            String sActionId = dispatcher.getRequiredString(ID);
            we.deleteDelegateActionID(sActionId);
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DeleteDelegateActionID");
        }
        return null;
    }

    /*
#######################################################
# Convenience methods.
#######################################################
*/

    protected static Integer[] mapProcessStatusArrayToInteger(String[] statusArray) {
        // A null input array stays null so the engine can tell "no filter" apart from an empty
        // filter; otherwise each element maps independently, keeping positions and length.
        if (statusArray == null) {
            return null;
        }
        Integer rval[] = new Integer[statusArray.length];
        for (int i = 0; i < statusArray.length; i++) {
            rval[i] = mapProcessStatusToInteger(statusArray[i]);
        }
        return rval;
    }


    /**
     * Matching uses String.equals, so it is case-sensitive: "active" maps to STATUS_ACTIVE, but
     * "Active", "" or any other spelling returns null instead of throwing.
     */
    protected static Integer mapProcessStatusToInteger(String status) {
        if (status == null) {
            return null;
        }
        if (status.equals("active")) {
            return new Integer(IWorkflowEngine.STATUS_ACTIVE);
        } else if (status.equals("notactive")) {
            return new Integer(IWorkflowEngine.STATUS_INACTIVE);
        } else if (status.equals("pushed")) {
            return new Integer(IWorkflowEngine.STATUS_PUSHED);
        } else {
            return null;
        }
    }

    /**
     * mapStatusArrayToInteger follows the same rules as mapProcessStatusArrayToInteger: null in
     * gives null out, and each element goes through mapStatusToInteger with its position kept.
     */
    protected static Integer[] mapStatusArrayToInteger(String[] statusArray) {
        if (statusArray == null) {
            return null;
        }
        Integer rval[] = new Integer[statusArray.length];
        for (int i = 0; i < statusArray.length; i++) {
            rval[i] = mapStatusToInteger(statusArray[i]);
        }
        return rval;
    }

    /**
     * Assignment statuses use IWorkflowAssignment constants and add "queued" and "abstain";
     * "pushed" is recognised only by the process-status mapper and gives null here.
     */
    protected static Integer mapStatusToInteger(String status) {
        if (status == null) {
            return null;
        }
        if (status.equals("active")) {
            return new Integer(IWorkflowAssignment.STATUS_ACTIVE);
        } else if (status.equals("notactive")) {
            return new Integer(IWorkflowAssignment.STATUS_NOTACTIVE);
        } else if (status.equals("queued")) {
            return new Integer(IWorkflowAssignment.STATUS_QUEUED);
        } else if (status.equals("abstain")) {
            return new Integer(IWorkflowAssignment.STATUS_ABSTAIN);
        } else {
            return null;
        }
    }

    /**
     * mapDispositionArrayToInteger maps element by element through mapDispositionToInteger,
     * passing null through and keeping length.
     */
    protected static Integer[] mapDispositionArrayToInteger(String[] statusArray) {
        if (statusArray == null) {
            return null;
        }
        Integer rval[] = new Integer[statusArray.length];
        for (int i = 0; i < statusArray.length; i++) {
            rval[i] = mapDispositionToInteger(statusArray[i]);
        }
        return rval;
    }

    /**
     * The four disposition words map to the DISPOSITION constants; any other string, compared
     * case-sensitively, gives null.
     */
    protected static Integer mapDispositionToInteger(String status) {
        if (status == null) {
            return null;
        }
        if (status.equals("completed")) {
            return new Integer(IWorkflowAssignment.DISPOSITION_COMPLETED);
        } else if (status.equals("cancelled")) {
            return new Integer(IWorkflowAssignment.DISPOSITION_CANCELLED);
        } else if (status.equals("delegated")) {
            return new Integer(IWorkflowAssignment.DISPOSITION_DELEGATED);
        } else if (status.equals("unknown")) {
            return new Integer(IWorkflowAssignment.DISPOSITION_UNKNOWN);
        } else {
            return null;
        }
    }

    /**
     * For example, null gives SORT_NONE, "deadline" gives SORT_DEADLINE, and "Deadline" or "name"
     * falls through to -1, which GetFilteredAssignments passes on unchanged.
     */
    protected static int styleToInt(final String style) {
        if (style == null) {
            return IWorkflowEngine.SORT_NONE;
        }
        if (style.equals("assigneddate")) {
            return IWorkflowEngine.SORT_ASSIGNEDDATE;
        }
        if (style.equals("deadline")) {
            return IWorkflowEngine.SORT_DEADLINE;
        }
        return -1;
    }

    /*
#######################################################
# Legal-state methods.
#######################################################
*/

    public static String isFunctionLegal(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // The role is read before the object and function name, but it is tested only
            // afterwards, to decide which checkLegalFunction overload to use.
            String rolename = dispatcher.getOptionalString(ROLE);
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            String functionName = dispatcher.getRequiredString(FUNCTIONNAME);
            IResultReason rval;
            // A missing or empty role selects the site-based overload, which then requires SITE
            // and reads MUSTBEASSIGNED (default false); with a role, SITE and MUSTBEASSIGNED are
            // never read.
            if (rolename == null || rolename.length() == 0) {
                String pubid = dispatcher.getRequiredString(SITE);
                rval = we.checkLegalFunction(pubid, iObject, functionName, dispatcher.getOptionalboolean(MUSTBEASSIGNED, false));
            } else {
                rval = we.checkLegalFunction(rolename, iObject, functionName);
            }
            // Only the boolean result is published through setboolean; the reason travels
            // separately through the optional variable below.
            dispatcher.setboolean(rval.getResult());

            String rvn = dispatcher.getOptionalString(REASONVARNAME);
            // The reason is written only when the caller names a variable through REASONVARNAME;
            // without it the reason is discarded.
            if (rvn != null) {
                ics.SetVar(rvn, rval.getReason());
            }

            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "isFunctionLegal");
        }
        return null;
    }

    public static String IsObjectAssigned(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // IsObjectAssigned passes the unnamed required object to checkObjectAssigned and
            // publishes the answer through setboolean.
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            dispatcher.setboolean(we.checkObjectAssigned(iObject));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "IsObjectAssigned");
        }
        return null;
    }

    public static String IsInitialDeadlineAllowed(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // The PROCESS id is required, and the engine's boolean is published through
            // setboolean.
            dispatcher.setboolean(we.checkInitialDeadlineAllowed(dispatcher.getRequiredString(PROCESS)));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "IsInitialDeadlineAllowed");
        }
        return null;
    }


    public static String IsObjectAssignedToUser(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            // ASSIGNEDTO is read as a single optional string here, so a missing user id is
            // forwarded to checkObjectAssignedToUser as null.
            String userid = dispatcher.getOptionalString(ASSIGNEDTO);
            dispatcher.setboolean(we.checkObjectAssignedToUser(iObject, userid));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "IsObjectAssignedToUser");
        }
        return null;
    }


    public static String IsObjectAssignedToGroup(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // IsObjectAssignedToGroup publishes, through setboolean, whether the engine considers
            // the object assigned to a group.
            IWorkflowableObject iObject = (IWorkflowableObject) dispatcher.getRequiredObject();
            dispatcher.setboolean(we.checkObjectAssignedToGroup(iObject));
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "IsObjectAssignedToGroup");
        }
        return null;
    }


    public static String DeleteWorkflowHistory(final ICS ics, final FTValList argList) {
        WorkflowEngineDispatcher dispatcher = new WorkflowEngineDispatcher(ics, argList);
        try {
            IWorkflowEngine we = WorkflowEngineFactory.make(ics);
            // DeleteWorkflowHistory reads no arguments and publishes nothing; success shows only
            // as cleared errno.
            we.deleteWorkflowHistory();
            ics.ClearErrno();
        } catch (Exception e) {
            dispatcher.processException(e, "DeleteWorkflowHistory");
        }
        return null;
    }

    /*
#######################################################
# Convenience methods.
#######################################################
*/

    protected int getActionSort(final String varname) throws Exception {
        // The value is matched case-sensitively: null or "name" gives ACTIONSORT_NAME,
        // "description" gives ACTIONSORT_DESCRIPTION, and "element" gives ACTIONSORT_ELEMENT;
        // anything else, such as "Name", fails.
        String value = getOptionalString(varname);
        if (value == null) {
            return IWorkflowEngine.ACTIONSORT_NAME;
        }
        if (value.equals("name")) {
            return IWorkflowEngine.ACTIONSORT_NAME;
        }
        if (value.equals("description")) {
            return IWorkflowEngine.ACTIONSORT_DESCRIPTION;
        }
        if (value.equals("element")) {
            return IWorkflowEngine.ACTIONSORT_ELEMENT;
        }
        // Errno is set to BAD_VALUE before the throw, so the code is already in place when the
        // AssetException reaches the calling handler's catch and processException.
        ics.SetErrno(XcelErrorCode.BAD_VALUE);
        throw new AssetException("Illegal action sort value: " + value);
    }

    /**
     * Every action listing and GetAvailableConditions uses this SORTSTYLE-bound form;
     * GetAvailableGroups does not call it.
     */
    protected int getActionSort() throws Exception {
        return getActionSort(SORTSTYLE);
    }

}

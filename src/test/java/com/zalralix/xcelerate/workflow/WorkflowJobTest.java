/*
 * Exercises the workflow engine's tags end to end through the inherited runner session. States,
 * processes, steps, timed actions, groups, functions and privileges are built as objects in the
 * ics context, saved with the engine's Set tags, and read back through Scatter, which spreads an
 * object into prefixed variables. The setup creates the Draft and Approved states and scatters
 * them, so tests can use draftid and approvedid. defineProcessAndAsset adds a user, a Review
 * process, an asset a and a participant list pp, and start and complete drive that asset. Tests
 * assert on errno, scattered variables, or workflow table row counts.
 */
package com.zalralix.xcelerate.workflow;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.StaticFactory;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

/**
 * Through the runner's session the workflow tables are installed, two states and a process
 * whose step goes from one to the other are defined and listed back; an asset is started on the
 * process, assigned, takes a step, its process's timed action fires, and its participants and
 * history are read; of two participants one abstains and the other keeps the assignment.
 */
public class WorkflowJobTest extends RunnerSession {

	/**
	 * Runs before each test. As the assertions show, GetAllStates puts the saved states in st0 and
	 * st1 in the order they were created. Scatter with a prefix then sets variables such as
	 * draftname and draftid.
	 */
	@Before
	public void install() throws Exception {
		run("com.zalralix.xcelerate.common.EventManager#install",
				"workflowengine.Install ACLLIST=Browser",
				"workflowengine.CreateNewState OBJVARNAME=s1", "workflowstate.SetStateName NAME=s1 VALUE=Draft",
				"workflowengine.SetState OBJECT=s1",
				"workflowengine.CreateNewState OBJVARNAME=s2", "workflowstate.SetStateName NAME=s2 VALUE=Approved",
				"workflowengine.SetState OBJECT=s2",
				"workflowengine.GetAllStates PREFIX=st", "workflowstate.Scatter NAME=st0 PREFIX=draft",
				"workflowstate.Scatter NAME=st1 PREFIX=approved");
	}

	@Test
	public void statesAndAProcessAreDefinedAndListed() {
		assertEquals("Draft", ics.GetVar("draftname"));
		assertEquals("Approved", ics.GetVar("approvedname"));
		// Steps record state ids, not names, so the ids come from the variables the setup
		// scattered. Scatter flattens the process's steps as xsteps0name, xsteps0startstate and so
		// on.
		run("workflowengine.CreateNewProcess OBJVARNAME=p", "workflowprocess.SetProcessName NAME=p VALUE=Review",
				"workflowprocess.AddStep NAME=p OBJVARNAME=step1", "workflowstep.SetName NAME=step1 VALUE=Approve",
				"workflowstep.SetStartState NAME=step1 VALUE=" + ics.GetVar("draftid"),
				"workflowstep.SetEndState NAME=step1 VALUE=" + ics.GetVar("approvedid"),
				"workflowengine.SetProcess OBJECT=p",
				"workflowengine.GetAllProcesses PREFIX=pr", "workflowprocess.Scatter NAME=pr0 PREFIX=x");
		assertEquals(0, ics.GetErrno());
		assertEquals("1", ics.GetVar("prTotal"));
		assertEquals("Review", ics.GetVar("xname"));
		assertEquals("Approve", ics.GetVar("xsteps0name"));
		assertEquals(ics.GetVar("draftid"), ics.GetVar("xsteps0startstate"));
		assertEquals(ics.GetVar("approvedid"), ics.GetVar("xsteps0endstate"));
	}

	/**
	 * Shorthand for ics.GetVar, used to splice scattered ids into the next command string.
	 */
	private String var(String name) {
		return ics.GetVar(name);
	}

	private int rows(String table) {
		// Counts a table's rows; a null result from ics.SQL counts as 0.
		IList l = ics.SQL(table, "SELECT * FROM " + table, null, -1, false, new StringBuffer());
		return l == null ? 0 : l.numRows();
	}

	/** The host's user, an entry of its directory (which lasts as long as the process). */
	private void user(String name) throws Exception {
		// Creates the directory entry only when getAttrs finds none, so a later test in the same
		// process does not try to create the same user again.
		if (StaticFactory.newDir(ics).getAttrs(ics, StaticFactory.newName(ics, name), new String[0]) == null) {
			StaticFactory.newDir(ics).create(ics, StaticFactory.newName(ics, name), new Attributes(ics, "displayname", name));
		}
	}

	/** The editor fred, logged in, a process Review (Start: into Draft, Approve: Draft to Approved), an article 42 on site 5. */
	void defineProcessAndAsset() throws Exception {
		// The UserPublication row gives fred the editor role on site 5, and he becomes the
		// session's current user for the tags that follow. The Remind action is saved first
		// because the process's timed action refers to it by actid.
		user("fred");
		run("com.zalralix.xcelerate.user.CCUserPub#install Browser",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=UserPublication username=fred acl=editor pubid=5",
				"COM.FutureTense.Interfaces.ICS#SetSSVar currentUser fred",
				"workflowengine.CreateNewProcessAction OBJVARNAME=act", "workflowaction.SetName NAME=act VALUE=Remind",
				"workflowaction.SetElementName NAME=act VALUE=Actions/Remind", "workflowengine.SetProcessAction OBJECT=act",
				"workflowaction.GetID NAME=act VARNAME=actid");
		// Builds the Review process with deadline type ask and one timed action on Remind at
		// relative time 0. It accepts Article assets and the editor role. Start has only an end
		// state, so it puts the asset into Draft, and Approve moves it from Draft to Approved.
		run("workflowengine.CreateNewProcess OBJVARNAME=p", "workflowprocess.SetProcessName NAME=p VALUE=Review",
				"workflowprocess.SetDeadlineType NAME=p VALUE=ask",
				"workflowprocess.GetActions NAME=p OBJVARNAME=pa", "workflowtimedactionlist.Create NAME=pa OBJVARNAME=ta",
				"workflowtimedaction.SetAssignmentAction NAME=ta VALUE=" + var("actid"),
				"workflowtimedaction.SetRelativeTime NAME=ta TIME=0", "workflowtimedactionlist.AddTimedAction NAME=pa OBJECT=ta",
				"workflowprocess.GetTypes NAME=p OBJVARNAME=pt", "typelist.AddAssetType NAME=pt VALUE=Article",
				"workflowprocess.GetRoles NAME=p OBJVARNAME=pr", "rolelist.Add NAME=pr ROLE=editor",
				"workflowprocess.AddStep NAME=p OBJVARNAME=start", "workflowstep.SetName NAME=start VALUE=Start",
				"workflowstep.SetEndState NAME=start VALUE=" + var("draftid"),
				"workflowprocess.AddStep NAME=p OBJVARNAME=approve", "workflowstep.SetName NAME=approve VALUE=Approve",
				"workflowstep.SetStartState NAME=approve VALUE=" + var("draftid"),
				"workflowstep.SetEndState NAME=approve VALUE=" + var("approvedid"));
		// Each step gets editor in both its authorization and notify role lists; reusing the
		// variable r works because each list is fetched fresh from its step.
		for (String step : new String[] {"start", "approve"}) {
			run("workflowstep.GetAuthorizationRoles NAME=" + step + " OBJVARNAME=r", "rolelist.Add NAME=r ROLE=editor",
					"workflowstep.GetNotifyRoles NAME=" + step + " OBJVARNAME=r", "rolelist.Add NAME=r ROLE=editor");
		}
		// Saving the process gives it the ids read next, so GetID follows SetProcess. The
		// AssetPublication row puts article 42 on site 5 before it is loaded as a; pp is the
		// participant list that later starts pass.
		run("workflowengine.SetProcess OBJECT=p", "workflowprocess.GetID NAME=p VARNAME=pid",
				"workflowstep.GetID NAME=approve VARNAME=approveid",
				"assetpublication.Install",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=AssetPublication id=1 pubid=5 assettype=Article assetid=42",
				"workflowasset.Load ASSETTYPE=Article ID=42 OBJVARNAME=a",
				"workflowengine.NewParticipants OBJVARNAME=pp", "participants.AddParticipant NAME=pp ROLE=editor USER=fred");
	}

	@Test
	public void anAssetGoesThroughTheProcess() throws Exception {
		defineProcessAndAsset();
		// ABSDEADLINE is in epoch milliseconds, as the currentTimeMillis-based start in another
		// test shows; 1 is long past, so the timed action is already due when ExecuteTimedActions
		// runs.
		run("workflowengine.StartObjectWorkflowProcess SITE=5 OBJECT=a ID=" + var("pid") + " COMMENT=go PARTICIPANTS=pp ABSDEADLINE=1");
		assertEquals(0, ics.GetErrno());
		// Starting runs the Start step, so the only active assignment is in Draft and assigned to
		// fred.
		run("workflowengine.GetFilteredAssignments OBJECT=a STATUS=active PREFIX=as", "workflowassignment.Scatter NAME=as0 PREFIX=as0");
		assertEquals("1", var("asTotal"));
		assertEquals(var("draftid"), var("as0state"));
		assertEquals("fred", var("as0assigned"));

		// Completing with the Approve step id moves the asset on. The history then holds two
		// entries, the newer first: h0 is active in Approved, and h1 is the completed Draft
		// assignment carrying the start comment go.
		run("workflowengine.CompleteAssignment SITE=5 ID=" + var("as0id") + " NEXTSTEP=" + var("approveid") + " COMMENT=done VARNAME=res");
		assertEquals(0, ics.GetErrno());
		run("workflowengine.GetObjectHistory OBJECT=a PREFIX=h", "workflowassignment.Scatter NAME=h0 PREFIX=h0",
				"workflowassignment.Scatter NAME=h1 PREFIX=h1");
		assertEquals("2", var("hTotal"));
		assertEquals(var("approvedid"), var("h0state"));
		assertEquals("active", var("h0status"));
		assertEquals("completed", var("h1disposition"));
		assertEquals("go", var("h1assigncomment"));

		// Builds a group tied to the process and editable by editor; once the asset is added,
		// GetGroupMembership returns that group's id.
		run("workflowengine.CreateNewGroup OBJVARNAME=g", "workflowgroup.SetName NAME=g VALUE=Spring",
				"workflowgroup.SetWorkflowProcessID NAME=g VALUE=" + var("pid"),
				"workflowgroup.GetEditRoles NAME=g OBJVARNAME=ger", "rolelist.Add NAME=ger ROLE=editor",
				"workflowengine.SetGroup OBJECT=g", "workflowgroup.GetID NAME=g VARNAME=gid");
		run("workflowengine.AddObjectToGroup SITE=5 OBJECT=a ID=" + var("gid"),
				"workflowengine.GetGroupMembership OBJECT=a VARNAME=member");
		assertEquals(0, ics.GetErrno());
		assertEquals(var("gid"), var("member"));

		// the process's deadline has passed: its timed action fires once and is gone
		assertEquals(1, rows("WorkflowObjsAction"));
		run("workflowengine.ExecuteTimedActions");
		assertEquals(0, rows("WorkflowObjsAction"));

		// Participants for the editor role come back as an IList whose ITEM column holds user
		// names; only fred was added.
		run("workflowengine.GetObjectParticipants OBJECT=a OBJVARNAME=op",
				"participants.GetParticipantsForRole NAME=op ROLE=editor LISTVARNAME=eds");
		IList eds = ics.GetList("eds");
		assertEquals(1, eds.numRows());
		assertEquals("fred", eds.getValue("ITEM"));
	}

	@Test
	public void oneOfTwoParticipantsAbstainsAndTheOtherKeepsTheAssignment() throws Exception {
		defineProcessAndAsset();
		// tom becomes a second editor on site 5 and joins pp before the start, so the start
		// creates one active assignment per participant.
		user("tom");
		run(CM + "ftcmd=addrow tablename=UserPublication username=tom acl=editor pubid=5",
				"participants.AddParticipant NAME=pp ROLE=editor USER=tom");
		start(" ABSDEADLINE=1");
		run("workflowengine.GetFilteredAssignments OBJECT=a STATUS=active PREFIX=as", "workflowassignment.Scatter NAME=as0 PREFIX=as0",
				"workflowassignment.Scatter NAME=as1 PREFIX=as1");
		assertEquals("2", var("asTotal"));
		// The order of the two assignments is not fixed, so the one assigned to fred is picked by
		// its as0assigned value.
		String fred = "fred".equals(var("as0assigned")) ? "as0id" : "as1id";
		// After fred abstains, only tom's assignment stays active.
		run("workflowengine.AbstainFromVoting SITE=5 ID=" + var(fred) + " COMMENT=pass");
		assertEquals(0, ics.GetErrno());
		run("workflowengine.GetFilteredAssignments OBJECT=a STATUS=active PREFIX=as", "workflowassignment.Scatter NAME=as0 PREFIX=as0");
		assertEquals("1", var("asTotal"));
		assertEquals("tom", var("as0assigned"));
	}

	/** A condition element that holds the step back: it names its reason in ReturnVal. */
	public static class Unready {
		/**
		 * The engine runs this class through the element name
		 * com/zalralix/xcelerate/workflow/WorkflowJobTest$Unready that the test sets on the
		 * condition, passing the session's ICS.
		 */
		public void execute(ICS ics) {
			ics.SetVar("ReturnVal", "not reviewed");
		}
	}

	@Test
	public void aFunctionWithoutADescriptionIsSaved() {
		// Only a name is set; the saved function scatters its missing description as an empty
		// string rather than null.
		run("workflowengine.CreateNewFunction OBJVARNAME=f", "workflowfunction.SetName NAME=f VALUE=edit",
				"workflowengine.SetFunction OBJECT=f");
		assertEquals(0, ics.GetErrno());
		run("workflowengine.GetAllFunctions PREFIX=fl", "workflowfunction.Scatter NAME=fl0 PREFIX=x");
		assertEquals("edit", var("xname"));
		assertEquals("", var("xdescription"));
	}

	/** A process action element that notes the object of each assignment it runs on in the variable fired. */
	public static class Note {
		/**
		 * Appends rather than overwrites, so after one ExecuteTimedActions over several
		 * assignments fired holds each object's descriptor, separated by spaces. The assignment
		 * being run is read from the object WorkflowAssignment0.
		 */
		public void execute(ICS ics) {
			String fired = ics.GetVar("fired");
			IWorkflowAssignment a = (IWorkflowAssignment) ics.GetObj("WorkflowAssignment0");
			ics.SetVar("fired", (fired == null ? "" : fired + " ") + a.getAssignedObject().getUniqueDescriptor());
		}
	}

	@Test
	public void aTimedActionRunsOnceOnEachObjectInTheProcess() throws Exception {
		defineProcessAndAsset();
		// Points the saved Remind action at Note and saves it again, then loads a second article,
		// 43 on site 5, as b so that two objects are in the process.
		run("workflowaction.SetElementName NAME=act VALUE=com/zalralix/xcelerate/workflow/WorkflowJobTest$Note",
				"workflowengine.SetProcessAction OBJECT=act",
				CM + "ftcmd=addrow tablename=AssetPublication id=2 pubid=5 assettype=Article assetid=43",
				"workflowasset.Load ASSETTYPE=Article ID=43 OBJVARNAME=b");
		start(" ABSDEADLINE=1");
		// Both assets start with a past deadline, so one ExecuteTimedActions runs Note for each.
		// The descriptors are sorted before comparing because the firing order is not asserted.
		run("workflowengine.StartObjectWorkflowProcess SITE=5 OBJECT=b ID=" + var("pid") + " PARTICIPANTS=pp ABSDEADLINE=1");
		assertEquals(0, ics.GetErrno());
		run("workflowengine.ExecuteTimedActions");
		String[] fired = var("fired").split(" ");
		Arrays.sort(fired);
		assertEquals("[Article:42, Article:43]", Arrays.toString(fired));
	}

	/**
	 * Starts asset a on the saved process with pp. extra is appended verbatim, so it must begin
	 * with a space.
	 */
	private void start(String extra) {
		run("workflowengine.StartObjectWorkflowProcess SITE=5 OBJECT=a ID=" + var("pid") + " PARTICIPANTS=pp" + extra);
	}

	/**
	 * Completes the first active assignment of a toward the given step id. An error stays in
	 * errno, and a condition's reason lands in res.
	 */
	private void complete(String step) {
		run("workflowengine.GetFilteredAssignments OBJECT=a STATUS=active PREFIX=as", "workflowassignment.Scatter NAME=as0 PREFIX=as0");
		run("workflowengine.CompleteAssignment SITE=5 ID=" + var("as0id") + " NEXTSTEP=" + step + " VARNAME=res");
	}

	@Test
	public void aStepNeedsItsStartStateTheUsersRoleAndItsConditions() throws Exception {
		defineProcessAndAsset();
		start("");
		run("workflowstep.GetID NAME=start VARNAME=startid");
		// The asset sits in Draft and Start has no start state, so taking Start again gives errno
		// -12036.
		complete(var("startid"));
		assertEquals(-12036, ics.GetErrno());

		// With tom as current user, who got no UserPublication row in this test, taking Approve
		// gives -12030.
		run("COM.FutureTense.Interfaces.ICS#SetSSVar currentUser tom");
		complete(var("approveid"));
		assertEquals(-12030, ics.GetErrno());

		// Back as fred, a condition running Unready is saved. The process is then reloaded by id
		// and its Approve step fetched, so the condition can be added to that step's condition
		// list.
		run("COM.FutureTense.Interfaces.ICS#SetSSVar currentUser fred", "workflowengine.CreateNewCondition OBJVARNAME=c",
				"workflowaction.SetName NAME=c VALUE=Reviewed",
				"workflowaction.SetElementName NAME=c VALUE=com/zalralix/xcelerate/workflow/WorkflowJobTest$Unready",
				"workflowengine.SetCondition OBJECT=c", "workflowaction.GetID NAME=c VARNAME=cid",
				"workflowengine.GetProcessID ID=" + var("pid") + " OBJVARNAME=p2", "workflowprocess.GetStep NAME=p2 VALUE=" + var("approveid") + " OBJVARNAME=ap",
				"workflowstep.GetConditions NAME=ap OBJVARNAME=conds");
		// Saving the process stores the condition on Approve. Completing now puts Unready's reason
		// in res and adds no history entry, so hTotal stays 1.
		run("workflowactionlist.AddAction NAME=conds VALUE=" + var("cid"), "workflowengine.SetProcess OBJECT=p2");
		complete(var("approveid"));
		assertEquals("not reviewed", var("res"));
		run("workflowengine.GetObjectHistory OBJECT=a PREFIX=h");
		assertEquals("1", var("hTotal"));

		// a step that doesn't exist
		run("workflowengine.GetStepID ID=999 OBJVARNAME=none");
		assertEquals(-12052, ics.GetErrno());
	}

	@Test
	public void deadlinesAreCheckedAndATimedActionWaitsForItsDeadline() throws Exception {
		defineProcessAndAsset();
		// the steps' deadline type takes no deadline from the caller
		start(" DEADLINE=" + (System.currentTimeMillis() + 60000));
		assertEquals(-12067, ics.GetErrno());
		// An absolute deadline an hour ahead is accepted. Its timed action is not yet due, so its
		// row survives ExecuteTimedActions.
		start(" ABSDEADLINE=" + (System.currentTimeMillis() + 3600000));
		assertEquals(0, ics.GetErrno());
		run("workflowengine.ExecuteTimedActions");
		assertEquals(1, rows("WorkflowObjsAction"));
	}

	@Test
	public void aFunctionIsLegalWhereTheProcessGrantsItToTheRoleInTheState() throws Exception {
		defineProcessAndAsset();
		// The function edit is saved, and on the reloaded process a privilege grants it to editor
		// in the Draft state only.
		run("workflowengine.CreateNewFunction OBJVARNAME=f", "workflowfunction.SetName NAME=f VALUE=edit",
				"workflowfunction.SetDescription NAME=f VALUE=Edit",
				"workflowengine.SetFunction OBJECT=f", "workflowfunction.GetID NAME=f VARNAME=fid");
		run("workflowengine.GetProcessID ID=" + var("pid") + " OBJVARNAME=p2", "workflowprocess.GetFunctionPrivs NAME=p2 OBJVARNAME=privs",
				"workflowprivs.Create NAME=privs OBJVARNAME=priv", "workflowpriv.SetFunctionID NAME=priv VALUE=" + var("fid"),
				"workflowpriv.SetRole NAME=priv ROLE=editor", "workflowpriv.SetStateID NAME=priv VALUE=" + var("draftid"),
				"workflowpriv.SetAllowed NAME=priv ALLOWED=true", "workflowprivs.Add NAME=privs OBJECT=priv",
				"workflowengine.SetProcess OBJECT=p2");
		start("");
		// Just after the start the asset is in Draft, so edit is legal. Once Approve moves it to
		// Approved no privilege matches, and legal becomes false.
		run("workflowengine.isFunctionLegal SITE=5 OBJECT=a FUNCTIONNAME=edit VARNAME=legal");
		assertEquals("true", var("legal"));
		complete(var("approveid"));
		run("workflowengine.isFunctionLegal SITE=5 OBJECT=a FUNCTIONNAME=edit VARNAME=legal");
		assertEquals("false", var("legal"));
	}

	@Test
	public void aPrivilegeIsReadThroughItsTagClass() throws Exception {
		// The process is never saved. Getpriv, called through its tag class with lower-case
		// attributes, finds the privilege by role and function id in the unsaved list.
		run("workflowengine.CreateNewProcess OBJVARNAME=p", "workflowprocess.GetFunctionPrivs NAME=p OBJVARNAME=privs",
				"workflowprivs.Create NAME=privs OBJVARNAME=priv", "workflowpriv.SetFunctionID NAME=priv VALUE=7",
				"workflowpriv.SetRole NAME=priv ROLE=editor", "workflowprivs.Add NAME=privs OBJECT=priv",
				"com.zalralix.xcelerate.jsp.workflowprivs.Getpriv name=privs role=editor functionid=7 objvarname=got",
				"workflowpriv.GetRole NAME=got VARNAME=gotrole");
		assertEquals("editor", var("gotrole"));
	}
}

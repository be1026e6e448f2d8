/*
 * Runs workflow seed classes through the runner against a Review process built in setup. Setup
 * creates two editor users of site 5 and AssetPublication rows for Articles 42 and 43 in that
 * site. It also makes a Draft state and a single Start step that ends in it, with the editor role
 * authorizing and notified. The `seed` helper clears the captured output, runs a seed class named
 * relative to `S` and returns the text after `result: `. Tests compare that returned string and
 * read the lists each seed leaves in the session. Ids pass between commands through the session
 * variables `draftid`, `pid` and `gid`.
 */
package com.zalralix.xcelerate.rae.seed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;
import com.zalralix.directory.Attributes;
import com.zalralix.directory.StaticFactory;

/**
 * The remote API's workflow seeds run through the runner as the host runs a seed. The editors
 * fred and tom of site 5 and a process Review (its step Start into Draft) for Article; the seeds start
 * articles, list and cancel assignments, and add articles to a group and remove one.
 */
public class SeedJobTest extends RunnerSession {

	/**
	 * `seed` prefixes every seed class name with this package.
	 */
	private static final String S = "com.zalralix.xcelerate.rae.seed.";

	@Before
	public void defineProcess() throws Exception {
		// `currentUser` is set as a session variable, so the seeds below act as the first editor.
		run("com.zalralix.xcelerate.common.EventManager#install", "workflowengine.Install ACLLIST=Browser",
				"com.zalralix.xcelerate.user.CCUserPub#install Browser", "assetpublication.Install",
				"COM.FutureTense.Interfaces.ICS#SetSSVar currentUser fred");
		for (String user : new String[] {"fred", "tom"}) {
			// A directory entry is created only when `getAttrs` returns null, so an existing entry
			// is kept. The UserPublication row is added in every case.
			if (StaticFactory.newDir(ics).getAttrs(ics, StaticFactory.newName(ics, user), new String[0]) == null) {
				StaticFactory.newDir(ics).create(ics, StaticFactory.newName(ics, user), new Attributes(ics, "displayname", user));
			}
			run(CM + "ftcmd=addrow tablename=UserPublication username=" + user + " acl=editor pubid=5");
		}
		run(CM + "ftcmd=addrow tablename=AssetPublication id=1 pubid=5 assettype=Article assetid=42",
				CM + "ftcmd=addrow tablename=AssetPublication id=2 pubid=5 assettype=Article assetid=43",
				"workflowengine.CreateNewState OBJVARNAME=s", "workflowstate.SetStateName NAME=s VALUE=Draft",
				"workflowengine.SetState OBJECT=s", "workflowstate.GetID NAME=s VARNAME=draftid");
		run("workflowengine.CreateNewProcess OBJVARNAME=p", "workflowprocess.SetProcessName NAME=p VALUE=Review",
				"workflowprocess.GetTypes NAME=p OBJVARNAME=pt", "typelist.AddAssetType NAME=pt VALUE=Article",
				"workflowprocess.GetRoles NAME=p OBJVARNAME=pr", "rolelist.Add NAME=pr ROLE=editor",
				"workflowprocess.AddStep NAME=p OBJVARNAME=start", "workflowstep.SetName NAME=start VALUE=Start",
				"workflowstep.SetEndState NAME=start VALUE=" + ics.GetVar("draftid"),
				"workflowstep.GetAuthorizationRoles NAME=start OBJVARNAME=r", "rolelist.Add NAME=r ROLE=editor",
				"workflowstep.GetNotifyRoles NAME=start OBJVARNAME=r", "rolelist.Add NAME=r ROLE=editor",
				"workflowengine.SetProcess OBJECT=p", "workflowprocess.GetID NAME=p VARNAME=pid");
	}

	/** Runs the seed and answers what it returned. */
	private String seed(String call) {
		// The output is cleared so the search below sees only this seed's printing.
		out.reset();
		run(S + call);
		String printed = out.toString();
		int at = printed.indexOf("result: ");
		// The result is taken from just after `result: ` (8 characters) up to the next newline, or
		// is empty when the marker is absent. For `result: ok` followed by a newline it returns
		// `ok`.
		return at < 0 ? "" : printed.substring(at + 8, printed.indexOf('\n', at));
	}

	@Test
	public void oneOfTwoEditorsIsCancelledAndTheOtherKeepsTheAssignment() throws Exception {
		assertEquals("<!--StartAssetWorkflowSeed worker done-->", seed("StartAssetWorkflowSeed ASSETTYPE=Article ASSETID=42 SITEID=5 PROCESSID=" + ics.GetVar("pid")
				+ " PARTICIPANTTOTAL=2 PARTICIPANTROLENAME0=editor PARTICIPANTUSERID0=fred PARTICIPANTROLENAME1=editor PARTICIPANTUSERID1=tom"));
		// This lists the first editor's assignment on Article 42 into `mine`. Its `id` value is
		// then cancelled.
		seed("AssignmentsFilteredListSeed SITEID=5 ASSETTYPE=Article ASSETID=42 ASSIGNEDTO=fred LIST=mine");
		assertEquals("<!--CancelAssignmentSeed worker done-->", seed("CancelAssignmentSeed SITEID=5 COMMENT=stop ASSIGNMENTID=" + ics.GetList("mine").getValue("id")));
		// `STATUS=0` lists the assignments left. One row must remain, held by the second editor,
		// read under the column name `assigeduserid`.
		seed("AssignmentsFilteredListSeed SITEID=5 STATUS=0 LIST=left");
		assertEquals(1, ics.GetList("left").numRows());
		assertEquals("tom", ics.GetList("left").getValue("assigeduserid"));
	}

	@Test
	public void pagesOfASiteNamedInAFieldAreNotCountedWithoutPrivileges() {
		// The seed's result string must carry `errno=-12061`, the asserted error number for site
		// 6.
		assertTrue(seed("AssetFindPagesSeed TYPE=Page FIELD1=siteid VALUE1=6 LIST=pages").contains("errno=-12061&"));
	}

	@Test
	public void anArticleLeavesItsGroupAndTheOtherStays() throws Exception {
		// The group gets the process, the editor edit role and the first editor as participant
		// before it is saved and its id kept in `gid`.
		run("workflowengine.CreateNewGroup OBJVARNAME=g", "workflowgroup.SetName NAME=g VALUE=Spring",
				"workflowgroup.SetWorkflowProcessID NAME=g VALUE=" + ics.GetVar("pid"),
				"workflowgroup.GetEditRoles NAME=g OBJVARNAME=ger", "rolelist.Add NAME=ger ROLE=editor",
				"workflowgroup.GetParticipants NAME=g OBJVARNAME=gp", "participants.AddParticipant NAME=gp ROLE=editor USER=fred",
				"workflowgroup.SetParticipants NAME=g OBJECT=gp", "workflowengine.SetGroup OBJECT=g", "workflowgroup.GetID NAME=g VARNAME=gid");
		String gid = ics.GetVar("gid");
		// Both Articles are added, and each add must report the seed's done marker.
		for (String assetid : new String[] {"42", "43"}) {
			assertEquals("<!--AddAssetToGroupSeed worker done-->", seed("AddAssetToGroupSeed ASSETTYPE=Article SITEID=5 GROUPID=" + gid + " ASSETID=" + assetid));
		}
		assertEquals("<!--RemoveAssetFromGroupSeed worker done-->", seed("RemoveAssetFromGroupSeed ASSETTYPE=Article ASSETID=42 SITEID=5 GROUPID=" + gid));
		// Article 43 stays in the group, so its params hold `groupid%3D` (URL-encoded `groupid=`)
		// and the id. Article 42's params are empty after its removal.
		assertTrue(seed("GetGroupMembershipSeed ASSETTYPE=Article ASSETID=43").contains("params=groupid%3D" + gid + "&"));
		assertTrue(seed("GetGroupMembershipSeed ASSETTYPE=Article ASSETID=42").contains("params=&"));
	}
}

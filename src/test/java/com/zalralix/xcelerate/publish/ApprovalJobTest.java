/*
 * start registers AssetApprovalListener, sets the session user, attaches heard to the approval
 * logger, and then approves 501 and 502 for a fresh ToDisk target. stop detaches the handler so it
 * collects nothing after the test. Every test begins from that approved state. change queues an
 * unapproval at version 2 and processes the queue, and approvedTargets counts the targets an asset
 * is approved for.
 */
package com.zalralix.xcelerate.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.zalralix.xcelerate.asset.DependentAssetSet;
import com.zalralix.xcelerate.publish.event.sample.AssetApprovalListener;

/**
 * Through the runner's session two assets are approved for a target (the second depending on
 * the first) and the registered sample listener hears it, their dependencies and approved targets are read, one is unapproved by a change,
 * and a publish of the other is noted and counted; a dependent set sorted for output keeps a missing
 * version missing.
 */
public class ApprovalJobTest extends PublishSession {

	private String target;
	private final List<String> said = new ArrayList<String>();
	/**
	 * Keeps only each record's message text in said, which the tests search.
	 */
	private final Handler heard = new Handler() {
		@Override
		public void publish(LogRecord r) {
			said.add(r.getMessage());
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}
	};

	@Before
	public void start() throws Exception {
		target = target("ToDisk", "1001");
		// The listener row and the user name are in place before ApproveAssets, and the expected
		// log message names that user.
		run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=AssetListener_reg name=" + AssetApprovalListener.class.getName(),
				"COM.FutureTense.Interfaces.ICS#SetSSVar username editor");
		Logger.getLogger("com.ralbevex.logging.cs.xcelerate.approval").addHandler(heard);
		// AddExact sits between the two Add calls, and the dependency it records is what
		// GetDependencies later reads for 502. GetCount stores the number of approvals, 2, in
		// napps.
		run("approvals.Create OBJVARNAME=apps", "approvals.Add NAME=apps TYPE=Article ID=501 VERSION=1 DATE=2026-12-17 VOIDED=false",
				"approvaldependencies.AddExact TYPE=Article ID=501 VERSION=1 DATE=2026-12-17",
				"approvals.Add NAME=apps TYPE=Article ID=502 VERSION=1 DATE=2026-12-17 VOIDED=false",
				"approvals.GetCount NAME=apps COUNT=napps", "approvedassets.ApproveAssets TARGET=" + target + " OBJECT=apps");
	}

	@After
	public void stop() {
		Logger.getLogger("com.ralbevex.logging.cs.xcelerate.approval").removeHandler(heard);
	}

	private int approvedTargets(String id) {
		run("approvedassets.GetApprovedTargets TYPE=Article ID=" + id + " LISTNAME=at");
		return rows("at");
	}

	private void change(String id) {
		// NoteUnapprove only queues the change, and ProcessQueue applies it, so the two always run
		// together here.
		run("approvedassets.NoteUnapprove TARGET=" + target + " TYPE=Article ID=" + id + " UPDATEDDATE=2026-12-18 VERSION=2",
				"approvedassets.ProcessQueue TARGET=" + target);
	}

	@Test
	public void assetsAreApprovedUnapprovedAndPublished() {
		assertEquals(0, ics.GetErrno());
		assertEquals("2", ics.GetVar("napps"));
		assertTrue(said.toString(), said.contains(" User editor has approved the asset of id:Article:501 for the target:" + target
				+ ".The asset will be added to the approval queue for publish"));
		run("approvedassets.GetDependencies TARGET=" + target + " TYPE=Article ID=502 LISTVARNAME=deps");
		assertEquals(1, rows("deps"));
		assertEquals(1, approvedTargets("501"));
		assertEquals(1, approvedTargets("502"));

		// Changing 502 removes its approval while 501 keeps its target.
		change("502");
		assertEquals(0, approvedTargets("502"));
		assertEquals(1, approvedTargets("501"));

		// A mirror key for 501 is recorded as published and NotePublish notes it. The target's
		// published count then reads 1.
		run("mirrorkey.Create TYPE=Article ID=501 OBJVARNAME=k", "publishsubassets.Add TYPE=Article ID=501 VERSION=1 DATE=2026-12-17",
				"publishedassets.Add KEY=k", "approvedassets.NotePublish TARGET=" + target,
				"pubtarget.GetPublishedAssetsCount NAME=t VARNAME=published");
		assertEquals("1", ics.GetVar("published"));
	}

	@Test
	public void invalidatingAllKeysDropsThePublishedRowsOfTheKeys() {
		run("mirrorkey.Create TYPE=Article ID=501 OBJVARNAME=k", "publishsubassets.Add TYPE=Article ID=501 VERSION=1 DATE=2026-12-17",
				"publishedassets.Add KEY=k", "approvedassets.NotePublish TARGET=" + target,
				"approvedassets.InvalidateAllKeys TARGET=" + target,
				"COM.FutureTense.Interfaces.ICS#SQL PublishedAssets \"SELECT id FROM PublishedAssets\" left -1 false null");
		assertEquals(0, rows("left"));
	}

	@Test
	public void sortingADependentSetKeepsAMissingVersionMissing() {
		DependentAssetSet set = new DependentAssetSet(Long.valueOf(target));
		// A null version and version 1 are kept as distinct entries. The null one prints as
		// Article:501, and version 1 prints directly after the id, as Article:5011.
		set.add("Article", 501L, null);
		set.add("Article", 501L, 1);
		assertEquals("Article:501,Article:5011,", set.toString());
		// the sorted set still finds the asset it holds, so adding it again keeps one
		set.add("Article", 501L, null);
		assertEquals("Article:501,Article:5011,", set.toString());
	}

	@Test
	public void aChangedDependencyHoldsItsDependant() {
		// Changing 501 unapproves 501 and also drops 502, whose approval depends on 501.
		change("501");
		assertEquals(0, approvedTargets("501"));
		assertEquals(0, approvedTargets("502"));
	}
}

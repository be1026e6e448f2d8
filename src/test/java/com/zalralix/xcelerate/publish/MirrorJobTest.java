/*
 * Tests mirror publishing between two homes on this machine. The runner's home gets two saved
 * Articles and a mirror delivery type, and a second home gets the same asset type plus the user
 * the mirror logs in as, served by a `Receiver`. Each test builds a publishing session on a mirror
 * target, whose destination URL and credentials come from session variables. It then sends assets
 * or a row through a mirror queue and opens the destination's H2 database directly to check what
 * arrived. The `cs.home` property names the destination home only while that home is being
 * installed.
 */
package com.zalralix.xcelerate.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.Receiver;
import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.ICS;

/**
 * Through the runner's session two approved assets go through a publishing session's
 * mirror queue to the destination (a Receiver on this machine with the same asset type), where
 * their rows are read back; a wrong password at the destination fails the queue's login.
 */
public class MirrorJobTest extends PublishSession {

	/**
	 * These commands are shared by both homes so the Article type is set up alike at source and
	 * destination. Setup runs them once through the test's runner and once through a separate
	 * `Runner` on the destination.
	 */
	private static final String[] ARTICLE_TYPE = {"assettype.Install", "assetpublication.Install",
			"assetsubtypes.Install ACLLIST=Browser", "embeddedreferencetable.Install ACLLIST=Browser",
			CM + "ftcmd=addrow tablename=AssetType assettype=Article plural=Articles logic=com.zalralix.xcelerate.asset.Asset"
					+ " description=Article usesearchindex=0 canbechild=T",
			"com.zalralix.xcelerate.asset.Asset#callInstall Article null Browser"};

	@Rule
	public TemporaryFolder destHome = new TemporaryFolder();

	/**
	 * Started in `start` and stopped in `stop`, so each test gets its own receiver on a fresh
	 * destination folder.
	 */
	private Receiver dest;

	@Before
	public void start() throws Exception {
		run(ARTICLE_TYPE);
		// DeliveryType 1002 is the mirror type that `target("ToMirror", "1002")` uses below. The
		// login makes a user current before the assets are created.
		run(CM + "ftcmd=addrow tablename=DeliveryType id=1002 name=Mirror path=mirror dtype=dynamic", "usermanager.Install ACLLIST=Browser",
				CM + "ftcmd=addrow tablename=SystemUsers id=uid=ann,ou=people username=ann password=pw",
				CM + "ftcmd=addrow tablename=SystemUserAttr id=uid=ann,ou=people name=displayname value=Ann", "usermanager.LoginUser USERNAME=ann PASSWORD=pw VARNAME=in");
		// Each asset's id is copied into `id0` and `id1` right after its save. Tests pass these
		// ids to `SendAssets` and compare them with the destination's rows.
		run("COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1", "asset.Create NAME=a0 TYPE=Article", "COM.FutureTense.Interfaces.ICS#SetVar a0:name First",
				"asset.Gather NAME=a0 PREFIX=a0", "asset.Save NAME=a0", "asset.Get NAME=a0 FIELD=id OUTPUT=id0", "asset.Create NAME=a1 TYPE=Article",
				"COM.FutureTense.Interfaces.ICS#SetVar a1:name Second", "asset.Gather NAME=a1 PREFIX=a1", "asset.Save NAME=a1", "asset.Get NAME=a1 FIELD=id OUTPUT=id1");
		// the destination's home: the same asset type, and the user the mirror logs in as
		System.setProperty("cs.home", destHome.getRoot().getPath());
		// `cs.home` is set just before this call, so the new ICS is made while the property names
		// the destination home. The installer's output goes to a buffer that is never read.
		ICS there = Factory.newCS();
		Runner installer = new Runner(there, new PrintStream(new ByteArrayOutputStream()));
		// The destination needs its own event manager install, because `PublishSession`'s installs
		// only ran on the runner's home.
		installer.run("eventmanager.Install");
		for (String call : ARTICLE_TYPE) {
			installer.run(call);
		}
		// This is the account the mirror target logs in as. Only the password `secret` matches it,
		// which is what the wrong-password test relies on.
		installer.run(CM + "ftcmd=addrow tablename=SystemUsers id=mirror username=mirror password=secret");
		there.close();
		// `cs.home` is restored to the runner's home once the destination ICS is closed and before
		// the receiver starts.
		System.setProperty("cs.home", home.getRoot().getPath());
		// The receiver's address is read back later through `getUrl`, not built from the port
		// passed here.
		dest = Receiver.start(destHome.getRoot(), 0);
	}

	@After
	public void stop() {
		dest.stop();
	}

	/** A publishing session on a mirror target to the destination, kept as the session object ps. */
	private void mirrorSession(String password) {
		// `tgdest` and `tgfactors` must be set before `target()` runs, because its
		// `pubtarget.Gather` with `PREFIX=tg` gathers the `tg` variables. The password travels
		// inside the factors string.
		run("COM.FutureTense.Interfaces.ICS#SetVar tgdest " + dest.getUrl(), "COM.FutureTense.Interfaces.ICS#SetVar tgfactors REMOTEUSER=mirror&REMOTEPASS=" + password);
		String target = target("ToMirror", "1002");
		run("approvals.Create OBJVARNAME=apps", "approvals.Add NAME=apps ASSET=a0", "approvals.Add NAME=apps ASSET=a1",
				"approvedassets.ApproveAssets TARGET=" + target + " OBJECT=apps", "pubsessionmanager.Create TARGET=" + target + " USER=editor VARNAME=sid");
		// Creating the mirror queue is the last step. The wrong-password test expects errno -2 and
		// no `mq` object after it.
		run("pubsessionmanager.Load ID=" + ics.GetVar("sid") + " OBJVARNAME=ps", "mirrorqueue.Create NAME=mq SESSION=ps PAGENAME=MirrorServer");
	}

	@Test
	public void approvedAssetsArriveAtTheDestination() throws Exception {
		mirrorSession("secret");
		// `IDS` joins the ids with semicolons, and `Close` ends the queue after the send. The
		// captured output is used as the failure message if errno is not 0.
		run("mirrorqueue.SendAssets NAME=mq TYPE=Article IDS=" + ics.GetVar("id0") + ";" + ics.GetVar("id1"), "mirrorqueue.Close NAME=mq");
		assertEquals(out.toString(), 0, ics.GetErrno());
		StringBuilder arrived = new StringBuilder();
		// The destination's database file `db/cs` under its home is opened directly, with the
		// lower-case and keyword settings given in the URL.
		try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + new File(destHome.getRoot(), "db/cs") + ";DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=VALUE,KEY,USER", "sa", "");
				ResultSet rs = c.createStatement().executeQuery("SELECT a.id, a.name, p.pubid FROM Article a JOIN AssetPublication p ON p.assetid=a.id ORDER BY a.id")) {
			while (rs.next()) {
				arrived.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3)).append(';');
			}
		}
		assertEquals(ics.GetVar("id0") + " First 1;" + ics.GetVar("id1") + " Second 1;", arrived.toString());
	}

	@Test
	public void assetsAfterOneThatDoesNotLoadStillArrive() throws Exception {
		mirrorSession("secret");
		// 999 comes first as an id that was never saved. A count of 2 at the destination shows
		// both later ids still went through.
		run("mirrorqueue.SendAssets NAME=mq TYPE=Article IDS=999;" + ics.GetVar("id0") + ";" + ics.GetVar("id1"), "mirrorqueue.Close NAME=mq");
		try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + new File(destHome.getRoot(), "db/cs") + ";DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=VALUE,KEY,USER", "sa", "");
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM Article")) {
			assertEquals(out.toString(), 2, rs.next() ? rs.getInt(1) : 0);
		}
	}

	@Test
	public void aRowKeyedByTextArrivesAtTheDestination() throws Exception {
		// `Codes` has a VARCHAR primary key, so `SendRow` is checked with a text key field rather
		// than a numeric id.
		run(CM + "ftcmd=createtable tablename=Codes systable=obj colname0=code \"colvalue0=VARCHAR(32) PRIMARY KEY\" colname1=label colvalue1=VARCHAR(64)",
				CM + "ftcmd=addrow tablename=Codes code=c1 label=One");
		mirrorSession("secret");
		run("mirrorqueue.SendRow NAME=mq TABLENAME=Codes FIELD1=code VALUE1=c1", "mirrorqueue.Close NAME=mq");
		assertEquals(out.toString(), 0, ics.GetErrno());
		try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + new File(destHome.getRoot(), "db/cs") + ";DATABASE_TO_LOWER=TRUE;NON_KEYWORDS=VALUE,KEY,USER", "sa", "");
				ResultSet rs = c.createStatement().executeQuery("SELECT label FROM Codes WHERE code='c1'")) {
			assertEquals("One", rs.next() ? rs.getString(1) : null);
		}
	}

	@Test
	public void aWrongPasswordAtTheDestinationFailsTheLogin() {
		mirrorSession("wrong");
		// The queue's login with the wrong password leaves errno -2 and no `mq` object in the
		// session.
		assertEquals(-2, ics.GetErrno());
		assertNull(ics.GetObj("mq"));
	}
}

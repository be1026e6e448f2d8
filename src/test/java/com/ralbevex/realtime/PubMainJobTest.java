/*
 * Tests real-time publishing from the runner's session to a Receiver started in this JVM on its
 * own home folder. start() runs INSTALLS on the destination's database through a separate ICS and
 * Runner and adds the editor user. It then sets cs.home back to the sender's home, starts the
 * Receiver, runs INSTALLS on the sender and adds the RealTime delivery type, user ann, the Article
 * type, a LocaleTree row and two saved articles. Tests build a target with target, run PubMain
 * through publish and read the destination's tables through arrived. cs.home is a process-wide
 * system property: destination switches it to destHome, and start and arrived switch it back, so
 * every destination() call must be followed by a reset.
 */
package com.ralbevex.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.idmapping.IdMappingFacilitator;
import com.ralbevex.realtime.messaging.PubProgressTable;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.common.TripleStringList;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.publish.MessageTable;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.CS.Receiver;
import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

/**
 * Through the runner's session two approved articles, their asset types and the locale tree's
 * row are published by PubMain to a real-time target whose destination is a Receiver on this
 * machine: gathered, packaged into the data store, mirrored there, unpacked and imported by the
 * Importer its RemoteCall page runs, the page cached for an article flushed, with the session's
 * messages and progress rows on the sender; with the factor ARCHIVETO the destination archives what it imports.
 * The ids a publisher sends in its id map resolve to the subscriber's own.
 */
public class PubMainJobTest extends RunnerSession {

	/** What the host's installer has run on both servers. */
	private static final String[] INSTALLS = { "eventmanager.Install", "assettype.Install", "com.ralbevex.queue.PersistentAssetQueueRegistry#install",
			"com.ralbevex.search.source.AssetIndexSourceConfigImpl#install", "assetsubtypes.Install ACLLIST=Browser", "assetpublication.Install",
			"embeddedreferencetable.Install ACLLIST=Browser", "deliverytype.Install", "usermanager.Install ACLLIST=Browser",
			"pubtargetmanager.Install ACLLIST=Browser", "com.zalralix.xcelerate.publish.SessionTable#install", "pubcontext.Install",
			"com.ralbevex.phoenix.tagging.TagTable#install Browser", "t=com.zalralix.xcelerate.asset.AssetType#Create", "@t#Set assettype Template",
			"@t#Set logic com.zalralix.assetframework.complexasset.ComplexAsset", "@t#Set plural Templates", "@t#Set usesearchindex 0",
			"@t#Set description Template", "@t#Save", "atm=com.zalralix.assetframework.assettypemanager.AssetTypeManager#new",
			"tm=@atm#locateAssetManager Template", "v=java.util.Vector#new", "@tm#install @v null Browser false",
			"assocnamedmanager.Install ACLLIST=Browser", "v2=java.util.Vector#new",
			"com.zalralix.xcelerate.asset.WebReferencesPattern#install @v2 null Browser false" };

	/**
	 * Folder under the sender's home used as cs.home by the destination's ICS and Receiver.
	 */
	private File destHome;
	/**
	 * Receiver started in start() and stopped after each test; its URL is each target's
	 * destination.
	 */
	private Receiver dest;
	/**
	 * Id of the target made by target(), used by publish and the diagnosis and connection tests.
	 */
	private String target;

	@Before
	public void start() throws Exception {
		destHome = home.newFolder("dest");
		// destination() leaves cs.home on destHome, so this ICS opens the destination's database.
		ICS d = destination();
		// The output of the destination's install calls is discarded.
		Runner r = new Runner(d, new PrintStream(new ByteArrayOutputStream()));
		for (String call : INSTALLS) {
			r.run(call);
		}
		// editor with password x is the login the targets' REMOTEUSER and REMOTEPASS give;
		// REMOTEPASS=wrong in the connection test does not match it.
		r.run(CM + "ftcmd=addrow tablename=SystemUsers id=uid=editor username=editor password=x");
		// Closed before the Receiver is started on the same home folder.
		d.close();
		// Restored to the sender's home, since destination() left it on destHome.
		System.setProperty("cs.home", home.getRoot().getPath());
		// Port 0 lets the Receiver pick a free port, and getUrl later gives the address to use as
		// the target's destination.
		dest = Receiver.start(destHome, 0);

		// The sender gets the same installs as the destination before its own data is added.
		run(INSTALLS);
		// DeliveryType 7 is the RealTime type the targets use as tgtype. Ann logs in before
		// articles a0 (First) and a1 (Second) are saved on site 1, and the LocaleTree row with
		// otype Dimension is the one expected to arrive.
		run(CM + "ftcmd=addrow tablename=DeliveryType id=7 name=RealTime path=none dtype=RealTime", "approvedassets.Install ACLLIST=Browser",
				"assetpublishlist.Install ACLLIST=Browser", CM + "ftcmd=addrow tablename=SystemUsers id=uid=ann,ou=people username=ann password=pw",
				CM + "ftcmd=addrow tablename=SystemUserAttr id=uid=ann,ou=people name=displayname value=Ann",
				"usermanager.LoginUser USERNAME=ann PASSWORD=pw VARNAME=loggedin",
				CM + "ftcmd=addrow tablename=AssetType assettype=Article plural=Articles logic=com.zalralix.xcelerate.asset.Asset"
						+ " description=Article usesearchindex=0 canbechild=T",
				"com.zalralix.xcelerate.asset.Asset#callInstall Article null Browser", "COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1",
				CM + "ftcmd=addrow tablename=LocaleTree nid=1 nparentid=0 oid=5 otype=Dimension", "asset.Create NAME=a0 TYPE=Article",
				"asset.Create NAME=a1 TYPE=Article", "COM.FutureTense.Interfaces.ICS#SetVar a0:name First",
				"COM.FutureTense.Interfaces.ICS#SetVar a1:name Second", "asset.Gather NAME=a0 PREFIX=a0", "asset.Gather NAME=a1 PREFIX=a1",
				"asset.Save NAME=a0", "asset.Save NAME=a1");
	}

	@After
	public void stopDestination() {
		// Stops the Receiver after each test, so the next start() can start a fresh one.
		dest.stop();
	}

	/** The destination's session; the sender's cs.home is set back by the caller. */
	private ICS destination() throws Exception {
		System.setProperty("cs.home", destHome.getPath());
		return Factory.newCS();
	}

	/** A real-time target to the destination with the factors given besides the user, the two articles approved for it. */
	private void target(String factors) {
		// tgfactors joins name=value pairs with &; REMOTEUSER=editor comes first and the caller's
		// factors follow, for example REMOTEUSER=editor&REMOTEPASS=x.
		run("pubtargetmanager.Create OBJVARNAME=t", "COM.FutureTense.Interfaces.ICS#SetVar tgname Live", "COM.FutureTense.Interfaces.ICS#SetVar tgtype 7",
				"COM.FutureTense.Interfaces.ICS#SetVar tgdest " + dest.getUrl(),
				"COM.FutureTense.Interfaces.ICS#SetVar tgfactors REMOTEUSER=editor&" + factors, "pubtarget.Gather NAME=t PREFIX=tg",
				"pubtargetmanager.Save OBJECT=t", "pubtarget.GetId NAME=t VARNAME=tid");
		// The new target's id, read from tid, is kept for publish.
		target = ics.GetVar("tid");
		// Both articles are approved for the new target before any session is created.
		run("approvals.Create OBJVARNAME=apps", "approvals.Add NAME=apps ASSET=a0", "approvals.Add NAME=apps ASSET=a1",
				"approvedassets.ApproveAssets TARGET=" + target + " OBJECT=apps");
		for (String a : new String[] { "a0", "a1" }) {
			// what the host's mirror approval page records for each approved asset
			run("mirrorkey.Create TYPE=Article ID=" + ((IAsset) ics.GetObj(a)).GetObjectId() + " OBJVARNAME=k",
					"approvedassets.RecordKey TARGET=" + target + " KEY=k");
		}
	}

	/** The values of the column the query reads from the destination's database, each followed by ';'. */
	private String arrived(String sql, String table, String col) throws Exception {
		// A fresh destination ICS is opened per query; finally closes it and restores cs.home even
		// if the query throws.
		ICS d = destination();
		try {
			IList rows = d.SQL(table, sql, null, -1, false, new StringBuffer());
			StringBuilder sb = new StringBuilder();
			// Rows are numbered from 1, and the loop stops when moveTo fails. A null result gives
			// an empty string, which the delayed test expects before the resume.
			for (int r = 1; rows != null && rows.moveTo(r); r++) {
				sb.append(rows.getValue(col)).append(';');
			}
			return sb.toString();
		} finally {
			d.close();
			System.setProperty("cs.home", home.getRoot().getPath());
		}
	}

	/** Runs PubMain for a new session on the target, as the host does; gives the session id. */
	private String publish(String... vars) {
		// createSession is given the type Publish, the user editor and the target id.
		run("sid=com.zalralix.xcelerate.publish.PubSessionManager#createSession Publish editor " + target);
		String sid = (String) ics.GetObj("sid");
		// The session object and PUBSESSIONID are set before PubMain runs, as the host does.
		run("_PUBSESSION_=com.zalralix.xcelerate.publish.PubSessionManager#new", "COM.FutureTense.Interfaces.ICS#SetVar PUBSESSIONID " + sid);
		// Extra variables a test passes are set between the session setup and PubMain.
		run(vars);
		run("com.ralbevex.realtime.PubMain");
		return sid;
	}

	@Test(timeout = 120000)
	public void approvedAssetsArriveAtTheDestination() throws Exception {
		target("REMOTEPASS=x");
		// a page cached for the first article, which the destination's cache updater flushes
		String page = "asset-" + ((IAsset) ics.GetObj("a0")).GetObjectId() + ":Article";
		ics.SetVar("pagename", "Article/Detail");
		// Records a cached page for article a0 under the key asset-<id>:Article while pagename is
		// Article/Detail.
		CacheManager.RecordItem(ics, page);
		String sid = publish();
		assertEquals(0, ics.GetErrno());
		assertTrue(Arrays.asList(new MessageTable(ics).getMessages(sid)).contains("Completion status: DONE"));
		PubProgressTable progress = new PubProgressTable(ics);
		// Both the Transporter and the Unpacker are expected to report 100 for this session.
		assertEquals(100, progress.getComponentProgress(sid, "Transporter"));
		assertEquals(100, progress.getComponentProgress(sid, "Unpacker"));
		CacheManager cached = new CacheManager(ics);
		// Selecting by the recorded key and finding no pages shows the destination's cache updater
		// flushed the entry.
		cached.setPagesByID(ics, new String[] { page });
		assertTrue(cached.getSelectedPages().isEmpty());

		assertEquals("First;Second;", arrived("select name from Article order by name", "Article", "name"));
		assertEquals("Article;Template;", arrived("select assettype from AssetType order by assettype", "AssetType", "assettype"));
		assertEquals("Dimension;", arrived("select otype from LocaleTree", "LocaleTree", "otype"));
		// The destination's data store is expected to hold no rows once the import is done.
		assertEquals("", arrived("select reskey from FW_PubDataStore", "FW_PubDataStore", "reskey"));

		// a diagnosis of the target inspects its publish queue and takes in the destination's own,
		// each line of which comes with the destination's URL
		List<String> errors = new ArrayList<String>();
		List<String> warnings = new ArrayList<String>();
		List<String> info = new ArrayList<String>();
		// diagnose fills the three lists with its findings on the target.
		new PubMain().diagnose(ics, target, errors, warnings, info);
		assertFalse(errors.toString(), errors.toString().contains("Cannot run"));
		assertTrue(info.toString(), info.toString().contains("Publish Queue: "));
		// The destination's URL may come in either warnings or info, so both are searched
		// together.
		assertTrue(warnings + " " + info, (warnings.toString() + info).contains(dest.getUrl()));
	}

	@Test
	public void theDestinationArchivesWhatItImports() throws Exception {
		// ARCHIVETO=arch is expected to fill export/CIP_datastore/arch under the destination's
		// home.
		target("REMOTEPASS=x&ARCHIVETO=arch");
		publish();
		assertEquals(0, ics.GetErrno());
		assertEquals("First;Second;", arrived("select name from Article order by name", "Article", "name"));
		assertTrue(new File(destHome, "export/CIP_datastore/arch").list().length > 0);
	}

	@Test
	public void aDelayedSessionSendsTheDataAndImportsItWhenResumed() throws Exception {
		target("REMOTEPASS=x&PUBLISHOPTION=Delayed");
		String sid = publish();
		assertEquals(0, ics.GetErrno());
		// The Transporter reaches 100 while the destination still has no Article rows, as the next
		// line checks.
		assertEquals(100, new PubProgressTable(ics).getComponentProgress(sid, "Transporter"));
		assertEquals("", arrived("select name from Article", "Article", "name"));
		// Setting IsResume and running PubMain again, with the same session variables still set,
		// imports the sent data.
		run("COM.FutureTense.Interfaces.ICS#SetVar IsResume true", "com.ralbevex.realtime.PubMain");
		assertEquals(0, ics.GetErrno());
		assertEquals("First;Second;", arrived("select name from Article order by name", "Article", "name"));
	}

	@Test
	public void aSessionWhoseTargetIsGoneFailsWithItsErrorInTheMessages() throws Exception {
		// Target 999 was never created, so the run is expected to end with errno -508 and messages
		// for the session.
		run("sid=com.zalralix.xcelerate.publish.PubSessionManager#createSession Publish editor 999");
		String sid = (String) ics.GetObj("sid");
		run("_PUBSESSION_=com.zalralix.xcelerate.publish.PubSessionManager#new", "COM.FutureTense.Interfaces.ICS#SetVar PUBSESSIONID " + sid,
				"com.ralbevex.realtime.PubMain");
		assertEquals(-508, ics.GetErrno());
		assertTrue(new MessageTable(ics).getMessages(sid).length > 0);
	}

	@Test
	public void aDestinationThatRefusesTheLoginFailsTheConnectionTest() throws Exception {
		target("REMOTEPASS=wrong");
		AtomicInteger code = new AtomicInteger();
		StringBuilder why = new StringBuilder();
		// testConnection reports the failure through code and why rather than by throwing; -12044
		// and "errno -2" are the values expected for a refused login.
		assertFalse(new PubMain().testConnection(ics, target, code, why));
		assertEquals(-12044, code.get());
		assertEquals("errno -2", why.toString());
	}

	@Test
	public void theDestinationNamesItsJobs() {
		// With LISTJOBS set, execute is expected to return its job names joined by ';'.
		run("COM.FutureTense.Interfaces.ICS#SetVar LISTJOBS true", "jobs=com.ralbevex.realtime.Importer#execute");
		assertEquals("Unpacker;CacheUpdater", ics.GetObj("jobs"));
	}

	@Test
	public void theSubscriberResolvesPublishedIdsToItsOwn() throws Exception {
		IdMappingFacilitator ids = new IdMappingFacilitator();
		Context c = Util.getContext(ics);
		Map<String, String> idMap = new HashMap<String, String>();
		ids.addMappingFor(c, "Site Admin", ResourceType.ROLE, idMap);
		// A role named Site Admin resolves to that same name.
		assertEquals("Site Admin", ids.getLocalIdForRemoteId(c, "Site Admin", ResourceType.ROLE, idMap, true));

		// Creates a workflow delegate action on this side and reads its id into dlgid.
		run("workflowengine.Install ACLLIST=Browser", "workflowengine.CreateNewDelegateAction OBJVARNAME=dlg",
				"workflowaction.SetName NAME=dlg VALUE=Hand", "workflowaction.SetElementName NAME=dlg VALUE=Actions/Hand",
				"workflowengine.SetDelegateAction OBJECT=dlg", "workflowaction.GetID NAME=dlg VARNAME=dlgid");
		String dlg = ics.GetVar("dlgid");
		ids.addMappingFor(c, dlg, ResourceType.WORKFLOW_DLGACTION, idMap);
		// After its mapping is added, the action's id resolves to itself.
		assertEquals(dlg, ids.getLocalIdForRemoteId(c, dlg, ResourceType.WORKFLOW_DLGACTION, idMap, false, false));
	}

	@Test
	public void theSubscriberRewritesTypeListsToItsOwnTypes() throws Exception {
		IdMappingFacilitator ids = new IdMappingFacilitator();
		Context c = Util.getContext(ics);
		// the publisher's type Tmpl carries the uid of this side's Template
		Map<String, String> idMap = new HashMap<String, String>();
		// The key is the printed ResourceIdImpl of the publisher's type Tmpl, and the value is the
		// uid this side gives Template. rewriteCategoryIDs therefore swaps Tmpl for Template and
		// keeps category TM.
		idMap.put(new ResourceIdImpl<Object>("Tmpl", ResourceType.ASSET_TYPE).toString(), ids.getUidFor(ics, "Template", ResourceType.ASSET_TYPE));
		TripleStringList category = new TripleStringList(1, "assettype", "category", "description");
		category.setRow(0, "Tmpl", "TM", "Layouts");
		IList rewritten = (IList) ids.rewriteCategoryIDs(c, category, idMap);
		assertEquals("Template", rewritten.getValue("assettype"));
		assertEquals("TM", rewritten.getValue("category"));

		// Sites SiteA and SiteB get ids 7 and 8.
		run("publication.Install ACLLIST=Browser", CM + "ftcmd=addrow tablename=Publication id=7 name=SiteA",
				CM + "ftcmd=addrow tablename=Publication id=8 name=SiteB");
		TripleStringList subtype = new TripleStringList(1, "assettype", "subtype", "pubid");
		subtype.setRow(0, "Tmpl", "Layout", "1");
		// The single row for pubid 1 becomes one row per listed site; 6 + r gives the expected
		// pubids 7 and 8 for rows 1 and 2.
		rewritten = (IList) ids.rewriteSubtypeIDs(c, subtype, idMap, Arrays.asList("SiteA", "SiteB"));
		assertEquals(2, rewritten.numRows());
		for (int r = 1; r <= 2; r++) {
			rewritten.moveTo(r);
			assertEquals("Template;Layout;" + (6 + r), rewritten.getValue("assettype") + ";" + rewritten.getValue("subtype") + ";" + rewritten.getValue("pubid"));
		}
	}
}

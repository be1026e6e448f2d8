/*
 * Tests the asset queues through a RunnerSession held as a JUnit rule, whose run returns the value
 * the assertions compare, stored by the last call. start() installs the queue registry and
 * registers two queues: a persistent id queue named Idx for Article and a site queue Site5 for
 * site 5. It also creates entries that add Article 101 and delete Article 102. The tests then
 * cover the registry's names and locator, the queue's order and totals, a round trip through a
 * publish data store, the queues that deletion events register, and a type queue limited to one
 * site.
 */
package com.ralbevex.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralbevex.search.RunnerSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Through the runner's session, a queue of Article ids and a queue of site 5 are registered;
 * asset ids are queued and dequeued by type, kept in a data store, and the deletion of a site or
 * an asset type registers queues of deletions for them; a type queue of a site dequeues, through the
 * asset search, the saved Article of that site and not the other site's.
 */
public class QueueJobTest {

	@Rule
	public RunnerSession session = new RunnerSession();

	@Before
	public void start() throws Exception {
		// q is installed before it is registered; the site queue is given its name, site id 5, the
		// action Add and its own class name.
		session.run("com.ralbevex.queue.PersistentAssetQueueRegistry#install",
				"reg=com.ralbevex.queue.PersistentAssetQueueRegistry#new",
				"q=com.ralbevex.queue.PersistentAssetIdQueue#new Idx Article null", "@q#install", "@reg#registerQueue @q",
				"s=com.ralbevex.queue.SiteIdQueue#new Site5 5 Add com.ralbevex.queue.SiteIdQueue", "@reg#registerQueue @s",
				"a1=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 101",
				"a2=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 102",
				"e1=com.ralbevex.queue.AssetIdQueueEntry#new @a1 ADD true",
				"e2=com.ralbevex.queue.AssetIdQueueEntry#new @a2 DELETE true");
	}

	@Test
	public void idsAreQueuedByTypeDequeuedInOrderAndKeptInTheDataStore() {
		assertEquals("[Idx, Site5]", String.valueOf(session.run("r=@reg#getQueueNames")));
		// getSiteid is compared with 5L, so it returns a long.
		assertEquals(5L, session.run("site=@reg#getQueue Site5", "r=@site#getSiteid"));
		// An Article id maps to the Idx queue's storage name PersistentAssetIdQueue_Idx_Q, and an
		// Image id to no queue at all.
		assertEquals("[PersistentAssetIdQueue_Idx_Q]", String.valueOf(session.run("loc=com.ralbevex.queue.AssetIdBasedQueueLocator#new",
				"r=@loc#locateQueuesFor @a1")));
		assertEquals("[]", String.valueOf(session.run("b=com.zalralix.xcelerate.asset.AssetIdImpl#new Image 7", "r=@loc#locateQueuesFor @b")));

		// queued again, an added id becomes an update behind the others
		assertEquals(2, session.run("@q#enqueue @e1", "@q#enqueue @e2", "@q#enqueue @e1", "r=@q#total"));
		// Asking for 5 while two are queued returns both and leaves the total at 0.
		session.run("got=@q#dequeue 5");
		assertEquals("[D:Article:102, U:Article:101]", String.valueOf(session.ics.GetObj("got")));
		assertEquals(0, session.run("r=@q#total"));
		// The site queue refuses enqueue; the runner writes the exception to its output instead of
		// failing, so the assertion searches that output.
		session.run("@s#enqueue @e1");
		assertTrue(session.out.toString().contains("threw com.ralbevex.cs.core.queue.QueueException: Action is not supported by siteid queue."));

		// The printed dequeued list is written into a text storable, put in the data store under
		// key Idx, then read back through get and its input stream; the round trip must return the
		// same text.
		assertEquals("[D:Article:102, U:Article:101]", session.run("ds=com.ralbevex.realtime.PubDataStore#new Dequeued",
				"ctx=com.ralbevex.realtime.util.Util#getContext", "@ds#setContext @ctx", "@ds#setPubSessionId 1",
				"st=com.ralbevex.realtime.PubStorableImpl#new", "@st#setType AssetIds", "@st#setFormat text",
				"@st#setGroupId g1", "out=@st#getOutputStream", "ps=java.io.PrintStream#new @out", "@ps#print @got",
				"@ps#close", "@ds#put Idx @st", "back=@ds#get Idx", "b=@back#get 0", "in=@b#getInputStream",
				"bytes=@in#readAllBytes", "r=java.lang.String#new @bytes"));
		assertEquals("Idx", session.run("keys=@ds#keys", "k=@keys#get 0", "r=@k#getName"));
	}

	@Test
	public void deletingASiteOrATypeRegistersQueuesOfDeletions() {
		// The two notifiers are registered before the events fire. Deleting site 5 is expected to
		// register queue 5_Q with action Delete, and deleting the type Article a queue named
		// Global of type AssetType.
		session.run("com.zalralix.xcelerate.common.EventManager#install", "com.ralbevex.queue.QueueNotifySiteDelete#register",
				"com.ralbevex.queue.QueueNotifyAssetTypeDelete#register",
				"com.zalralix.xcelerate.common.EventManager#triggerEvent deletesite pubid=5",
				"com.zalralix.xcelerate.common.EventManager#triggerEvent deleteassettype assettype=Article");
		assertEquals("{action=Delete, siteid=5}", String.valueOf(session.run("sq=@reg#getQueue 5_Q", "r=@sq#getProperties")));
		assertEquals("AssetType", session.run("tq=@reg#getQueue Global", "r=@tq#getQueueType"));
		assertEquals("{action=Delete}", String.valueOf(session.run("r=@tq#getProperties")));
		// a queue of deletions by type holds nothing to dequeue
		assertEquals("[]", String.valueOf(session.run("r=@tq#dequeueAll")));
	}

	@Test
	public void aTypeQueueOfASiteDequeuesTheSavedAssetsOfThatSite() {
		// Installs the asset type and publication tables, defines Article as an asset type, and
		// logs in user ann before any asset is created.
		session.run("com.zalralix.xcelerate.common.EventManager#install", "assettype.Install", "assetpublication.Install", "embeddedreferencetable.Install ACLLIST=Browser",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=AssetType assettype=Article plural=Articles"
						+ " logic=com.zalralix.xcelerate.asset.Asset description=Article usesearchindex=0 canbechild=T",
				"com.zalralix.xcelerate.asset.Asset#callInstall Article null Browser", "usermanager.Install ACLLIST=Browser",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SystemUsers id=uid=ann,ou=people username=ann password=pw",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SystemUserAttr id=uid=ann,ou=people name=displayname value=Ann",
				"usermanager.LoginUser USERNAME=ann PASSWORD=pw VARNAME=in");
		// One Article is saved per site, named On1 under pubid 1 and On2 under pubid 2, the
		// session variable set just before each create.
		for (String site : new String[] {"1", "2"}) {
			session.run("COM.FutureTense.Interfaces.ICS#SetSSVar pubid " + site, "asset.Create NAME=n TYPE=Article",
					"COM.FutureTense.Interfaces.ICS#SetVar n:name On" + site, "asset.Gather NAME=n PREFIX=n", "asset.Save NAME=n");
		}
		// Loads On2 by name to learn the id it was given when saved.
		session.run("asset.Load NAME=b TYPE=Article FIELD=name VALUE=On2", "id=@b#GetObjectId");
		// The type queue T2 for Article, given 2 as its last argument, is expected to dequeue only
		// On2, as an update.
		assertEquals("[U:Article:" + session.ics.GetObj("id") + "]", String.valueOf(session.run(
				"tq=com.ralbevex.queue.PersistentAssetTypeQueue#new T2 Article null 2", "r=@tq#dequeueAll")));
	}
}

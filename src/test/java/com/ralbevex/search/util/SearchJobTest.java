/*
 * The setup writes an Article row into a hand-made IndexSourceMetaDataConfig table and runs
 * SearchUpgradeUtil over it. It then installs the source and queue tables and registers a lucene
 * engine on a temporary folder. Last, it creates the Article asset type with two rows: 101 Zebra
 * "striped horse" and 102 Aardvark "digging animal with a striped tail". index pushes ids through
 * the asset queue and waits for the background worker. search runs query calls that leave a query
 * in qe, returns the hit count and keeps the result res for names. Other tests drive the queue and
 * metadata objects directly, and the seeds under com.zalralix.xcelerate.rae.seed run over the same
 * data.
 */
package com.ralbevex.search.util;

import static org.junit.Assert.assertEquals;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.IndexRow;
import com.ralbevex.queue.AssetQueue;
import com.ralbevex.search.RunnerSession;
import com.ralbevex.search.data.IndexDataImpl;
import com.ralbevex.search.data.IndexRowImpl;
import com.ralbevex.search.source.AssetIndexSourceImpl;
import com.ralbevex.search.source.IndexSourceMetaDataImpl;

import COM.FutureTense.Interfaces.IList;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Through the runner's session, the upgrade seed moves an index source Article kept by an
 * earlier version, the install seed turns search on, the lucene engine is configured, two
 * articles are queued and indexed, and a query finds them again sorted by name, as does the
 * host's search; the remote API's find seeds list the articles that the Global source holds.
 */
public class SearchJobTest {

	@Rule
	public RunnerSession session = new RunnerSession();

	@Before
	public void start() throws Exception {
		String catalog = "COM.FutureTense.Interfaces.ICS#CatalogManager ";
		session.run("com.ralbevex.search.engine.SearchEngineConfigImpl#install", "com.ralbevex.queue.PersistentAssetQueueRegistry#install",
				catalog + "ftcmd=createtable tablename=IndexSourceMetaDataConfig systable=obj colname0=name colvalue0=VARCHAR(255)"
						+ " colname1=uniqueid colvalue1=VARCHAR(255) colname2=searchenginename colvalue2=VARCHAR(255)"
						+ " colname3=defaultsearchfield colvalue3=VARCHAR(255) colname4=sortablefields colvalue4=VARCHAR(2048)"
						+ " colname5=fielddescriptor colvalue5=VARCHAR(2048) colname6=properties colvalue6=VARCHAR(2048)",
				catalog + "ftcmd=addrow tablename=IndexSourceMetaDataConfig name=Article uniqueid=id searchenginename=lucene"
						+ " defaultsearchfield=DefaultSearchField \"sortablefields=name;\""
						+ " \"fielddescriptor=name,TEXT,true,true,1;description,TEXT,true,true,1\" properties=",
				"com.ralbevex.search.util.SearchUpgradeUtil", "com.ralbevex.search.source.AssetIndexSourceConfigImpl#install",
				"eng=com.ralbevex.search.engine.SearchEngineMetadataImpl#new lucene " + session.newFolder("indexes")
						+ " com.ralbevex.search.lucene.LuceneQueryConverter",
				"com.ralbevex.search.engine.SearchEngineConfigImpl#saveMetaData lucene @eng com.ralbevex.search.lucene.LuceneSearchEngine",
				catalog + "ftcmd=createtable tablename=AssetType systable=obj colname0=assettype colvalue0=VARCHAR(64)"
						+ " colname1=description colvalue1=VARCHAR(255) colname2=logic colvalue2=VARCHAR(255)",
				catalog + "ftcmd=addrow tablename=AssetType assettype=Article description=Article logic=com.zalralix.xcelerate.asset.Asset",
				catalog + "ftcmd=createtable tablename=Article systable=obj colname0=name colvalue0=VARCHAR(64)"
						+ " colname1=description colvalue1=VARCHAR(255) colname2=createdby colvalue2=VARCHAR(64)"
						+ " colname3=updateddate colvalue3=TIMESTAMP colname4=startdate colvalue4=TIMESTAMP",
				catalog + "ftcmd=addrow tablename=Article id=101 name=Zebra \"description=striped horse\""
						+ " \"updateddate=2024-01-01 10:00:00\"",
				catalog + "ftcmd=addrow tablename=Article id=102 name=Aardvark \"description=digging animal with a striped tail\""
						+ " \"updateddate=2024-02-01 10:00:00\"");
	}

	/** Queues the articles' ids with their actions and lets the queue worker index them. */
	private void index(String... idsAndActions) throws Exception {
		// The queue is found through asset 101 and kept in q; every entry, including those for
		// 102, goes into that one queue.
		session.run("loc=com.ralbevex.queue.AssetIdBasedQueueLocator#new",
				"a=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 101", "qs=@loc#locateQueuesFor @a", "q=@qs#get 0");
		// Arguments pair an id with an action, so "101", "ADD", "102", "ADD" enqueues two ADD
		// entries.
		for (int i = 0; i < idsAndActions.length; i += 2) {
			session.run("a=com.zalralix.xcelerate.asset.AssetIdImpl#new Article " + idsAndActions[i],
					"e=com.ralbevex.queue.AssetIdQueueEntry#new @a " + idsAndActions[i + 1] + " true", "@q#enqueue @e");
		}
		session.run("com.ralbevex.search.util.AssetQueueIndexSourceUtil#processAll");
		// a worker thread indexes in the background and empties the queue when it is done
		for (int i = 0; i < 100 && !Integer.valueOf(0).equals(session.run("r=@q#total")); i++) {
			// Polls at most 100 times at 100 ms, about ten seconds. Integer.valueOf(0).equals
			// copes with a null r without unboxing it.
			Thread.sleep(100);
		}
		// After the queue empties, a further 200 ms passes before the lucene engine is fetched
		// into engine for search.
		session.run("java.lang.Thread#sleep 200", "cfg=com.ralbevex.search.engine.SearchEngineConfigImpl#new",
				"engine=@cfg#getEngine lucene");
	}

	/**
	 * queryCalls must leave the query in qe, and res stays in the session for names to walk.
	 */
	private Object search(String... queryCalls) {
		session.run(queryCalls);
		return session.run("res=@engine#search Article @qe", "r=@res#getTotal");
	}

	/**
	 * Walks res with hasNext and next and joins each row's name value with spaces, e.g. "Aardvark
	 * Zebra".
	 */
	private Object names() {
		StringBuilder ret = new StringBuilder();
		while (Boolean.TRUE.equals(session.run("r=@res#hasNext"))) {
			ret.append(session.run("row=@res#next", "d=@row#getIndexData name", "r=@d#getData")).append(' ');
		}
		return ret.toString().trim();
	}

	@Test
	public void queuedArticlesAreIndexedAndFoundSortedByName() throws Exception {
		// After the upgrade run in setup, Article is the one configured index source.
		assertEquals("[Article]", String.valueOf(session.run("r=com.ralbevex.search.source.IndexSourceConfigImpl#getIndexSources")));
		session.run("com.ralbevex.search.util.ManageSearchInstall ENABLESEARCH=true",
				"com.ralbevex.search.util.AssetIndexSourceConfigHandler#manageAssetTypeIndex Article Enable");
		index("101", "ADD", "102", "ADD");
		// Both descriptions contain striped, and the sort on name with true lists Aardvark before
		// Zebra.
		assertEquals(2, search("qe=com.ralbevex.search.query.QueryExpressionImpl#new description CONTAINS striped",
				"by=com.ralbevex.search.query.SortOrderImpl#new name true", "@qe#setSortOrder @by"));
		assertEquals("Aardvark Zebra", names());

		// Only 102's description has digging, and it is reached through the default search field.
		assertEquals(1, search("qe=com.ralbevex.search.query.QueryExpressionImpl#new DefaultSearchField CONTAINS digging"));
		// A source name with no configuration gives a total of 0.
		assertEquals(0, session.run("res=@engine#search Nothing @qe", "r=@res#getTotal"));
		// the host's search (the remote API's search seed) goes to the index source's engine, which
		// matches the words of the default search field whatever their case
		session.run("com.zalralix.xcelerate.rae.seed.MiscSearch INDEX=Article WHAT=Digging LIST=hits");
		IList hits = session.ics.GetList("hits");
		// WHAT=Digging matches the lower-case word in 102's description, so the list holds that
		// one hit.
		assertEquals("1 102 Aardvark", hits.numRows() + " " + hits.getValue("id") + " " + hits.getValue("name"));
	}

	@Test
	public void queriesJoinNegateAndSortAndADeletedIdLeavesTheIndex() throws Exception {
		session.run("com.ralbevex.search.util.AssetIndexSourceConfigHandler#manageAssetTypeIndex Article Enable");
		index("101", "ADD", "102", "ADD");
		// a tokenized field matches its analyzed words, whatever their case
		assertEquals(1, search("qe=com.ralbevex.search.query.QueryExpressionImpl#new name EQUALS ZEBRA"));
		assertEquals("Zebra", names());
		// Only 102 contains digging, yet the hit is Zebra: the trailing true inverts the
		// condition.
		assertEquals(1, search("qe=com.ralbevex.search.query.QueryExpressionImpl#new description CONTAINS digging true"));
		assertEquals("Zebra", names());
		// or joins the two name matches, and the sort flag false lists Zebra before Aardvark, the
		// reverse of the first test.
		assertEquals(2, search("qe=com.ralbevex.search.query.QueryExpressionImpl#new name EQUALS zebra",
				"qe=@qe#or name EQUALS aardvark", "by=com.ralbevex.search.query.SortOrderImpl#new name false", "@qe#setSortOrder @by"));
		assertEquals("Zebra Aardvark", names());

		// A DELETE entry for 102 takes it out of the index, so striped, which matched both
		// articles before, now matches Zebra alone.
		index("102", "DELETE");
		assertEquals(1, search("qe=com.ralbevex.search.query.QueryExpressionImpl#new description CONTAINS striped"));
		assertEquals("Zebra", names());
	}

	@Test
	public void aFailedRowKeepsItsEntryInTheQueue() throws Exception {
		// Both entries are enqueued but processAll is not run here; the source is driven by hand
		// instead.
		session.run("com.ralbevex.search.util.AssetIndexSourceConfigHandler#manageAssetTypeIndex Article Enable",
				"loc=com.ralbevex.queue.AssetIdBasedQueueLocator#new", "a=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 101",
				"qs=@loc#locateQueuesFor @a", "q=@qs#get 0", "e=com.ralbevex.queue.AssetIdQueueEntry#new @a ADD true", "@q#enqueue @e",
				"a=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 102", "e=com.ralbevex.queue.AssetIdQueueEntry#new @a ADD true",
				"@q#enqueue @e");
		// The source is built on the queue q, and endIndexing receives a single row for 102
		// carrying its id and asset type.
		AssetIndexSourceImpl source = new AssetIndexSourceImpl(session.ics, "Article", null, (AssetQueue) session.ics.GetObj("q"));
		source.startIndexing();
		IndexRowImpl row = new IndexRowImpl();
		row.addIndexData(new IndexDataImpl("id", "102", (FieldDescriptor) null));
		row.addIndexData(new IndexDataImpl("AssetType", "Article", (FieldDescriptor) null));
		source.endIndexing(Collections.<IndexRow> singletonList(row));
		// Of the two entries, the one for the row passed to endIndexing stays: one entry is left,
		// and its id is 102.
		assertEquals(1, session.run("r=@q#total"));
		assertEquals(102L, session.run("p=@q#peek", "r=@p#getId"));
	}

	@Test
	public void settingAllFieldsMakesEveryFieldIndexable() {
		// The descriptor string lists only name until the setter replaces it with _ALL_.
		IndexSourceMetaDataImpl metadata = new IndexSourceMetaDataImpl("Article", "id", "lucene", null, null,
				"name,TEXT,true,true,1", null);
		metadata.setFieldDescriptorString("_ALL_");
		assertEquals(true, metadata.indexAllFields());
		// description was never listed, yet it is indexable once all fields are.
		assertEquals(true, metadata.indexableField("description"));
	}

	/** The rows of the list DefaultList that a seed made: the values of the columns named. */
	private String defaultList(String... columns) throws Exception {
		// Each row gives its values, each followed by a comma, with rows separated by a space,
		// e.g. "101,, 102,," for two rows with empty names; a missing list gives "".
		IList list = session.ics.GetList("DefaultList");
		StringBuilder ret = new StringBuilder();
		for (int i = 1; null != list && list.moveTo(i); i++) {
			for (String column : columns) {
				ret.append(list.getValue(column)).append(',');
			}
			ret.append(' ');
		}
		return ret.toString().trim();
	}

	@Test
	public void theFindSeedsListAllHitsOfTheGlobalSourceEachValueUnderItsColumn() throws Exception {
		String catalog = "COM.FutureTense.Interfaces.ICS#CatalogManager ";
		// The calls below add the Global source, put 101 and 102 on site 7 through
		// AssetPublication rows, turn search on for all sources with ENABLEALL=true and start the
		// queue worker.
		String seed = "com.zalralix.xcelerate.rae.seed.";
		// the Global source keeps descriptions only: its hits have no name
		session.run(catalog + "ftcmd=addrow tablename=IndexSourceMetaDataConfig name=Global uniqueid=id searchenginename=lucene"
				+ " defaultsearchfield=DefaultSearchField sortablefields= \"urlfielddescriptor=description,TEXT,true,true,1\""
				+ " urlfielddescriptor_file=global.txt properties=", "assetpublication.Install", "publication.Install",
				catalog + "ftcmd=addrow tablename=Publication id=7 name=SiteA",
				catalog + "ftcmd=addrow tablename=AssetPublication id=201 pubid=7 assettype=Article assetid=101",
				catalog + "ftcmd=addrow tablename=AssetPublication id=202 pubid=7 assettype=Article assetid=102",
				"com.ralbevex.search.util.ManageSearchInstall ENABLESEARCH=true ENABLEALL=true",
				"com.ralbevex.search.util.AssetQueueIndexSourceUtil#processAll");
		// the seeds ask for all hits (maximum -1) and count them; the worker thread indexes in the background
		for (int i = 0; i < 100 && !"2,2,".equals(defaultList("TotalSearchResults", "TotalPages")); i++) {
			Thread.sleep(100);
			// The seed is rerun on every poll so its totals follow the index as it fills; with
			// LIMIT=1 and two hits, TotalPages reaches 2.
			session.run(seed + "GroupFindSeed SITEID=7 ASSETTYPE=Article SUBTYPE=Article CACLULATEPAGES=true LIMIT=1");
		}
		assertEquals("2,2,", defaultList("TotalSearchResults", "TotalPages"));
		// With LIMIT=10 both hits fit one page and are listed 101 then 102.
		session.run(seed + "GroupFindSeed SITEID=7 ASSETTYPE=Article SUBTYPE=Article CACLULATEPAGES=false LIMIT=10");
		assertEquals("101,, 102,,", defaultList("id", "name"));
		// VALUE1=102 narrows the list to that one asset.
		session.run(seed + "GetAssetNameSeed SITEID=7 ASSETTYPE=Article SUBTYPE= VALUE1=102");
		assertEquals("102,,", defaultList("id", "name"));

		// a user with a role on the site finds its articles a page at a time
		session.run("com.zalralix.xcelerate.common.EventManager#install", "usermanager.Install ACLLIST=Browser",
				catalog + "ftcmd=addrow tablename=SystemUsers id=uid=ann,ou=people username=ann password=pw",
				catalog + "ftcmd=addrow tablename=SystemUserAttr id=uid=ann,ou=people name=displayname value=Ann",
				"rolemanager.Install", "rolemanager.Create NAME=Editor OBJVARNAME=editor", "rolemanager.Save OBJECT=editor",
				"usermanager.LoginUser USERNAME=ann PASSWORD=pw VARNAME=in", "usermanager.GetUser USER=uid=ann,ou=people OBJVARNAME=u",
				"usermanager.GetUserRoles USER=uid=ann,ou=people SITE=7 OBJVARNAME=r", "rolelist.Add NAME=r ROLE=Editor",
				"ccuser.SetSiteRoles NAME=u SITE=7 OBJECT=r", "usermanager.SetUser OBJECT=u",
				seed + "AssetFindSeed TYPE=Article SITEID=7 FIELD1=siteid VALUE1=7 LIMIT=1 PAGENO=2 COLNAMES=id,description LIST=DefaultList");
		// With one hit per page, page 2 is the second hit, 102, and COLNAMES asks for id and
		// description, so its description is listed.
		assertEquals("102,digging animal with a striped tail,", defaultList("id", "description"));
		// without COLNAMES the page lists the ids and names
		session.run(seed + "AssetFindSeed TYPE=Article SITEID=7 FIELD1=siteid VALUE1=7 LIMIT=1 PAGENO=2 LIST=DefaultList");
		// The same page again holds 102, now under id with an empty name.
		assertEquals("102,,", defaultList("id", "name"));
	}
}

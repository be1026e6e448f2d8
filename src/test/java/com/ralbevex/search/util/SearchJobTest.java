package com.ralbevex.search.util;

import static org.junit.Assert.assertEquals;

import com.ralbevex.search.RunnerSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * J21: through the runner's session, the upgrade seed moves an index source Article kept by an
 * earlier version, the install seed turns search on, the lucene engine is configured, two
 * articles are queued and indexed, and a query finds them again sorted by name.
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
						+ " colname1=description colvalue1=VARCHAR(255)",
				catalog + "ftcmd=addrow tablename=AssetType assettype=Article description=Article",
				catalog + "ftcmd=createtable tablename=Article systable=obj colname0=name colvalue0=VARCHAR(64)"
						+ " colname1=description colvalue1=VARCHAR(255) colname2=createdby colvalue2=VARCHAR(64)"
						+ " colname3=updateddate colvalue3=TIMESTAMP colname4=startdate colvalue4=TIMESTAMP",
				catalog + "ftcmd=addrow tablename=Article id=101 name=Zebra \"description=striped horse\""
						+ " \"updateddate=2024-01-01 10:00:00\"",
				catalog + "ftcmd=addrow tablename=Article id=102 name=Aardvark \"description=digging animal with a striped tail\""
						+ " \"updateddate=2024-02-01 10:00:00\"");
	}

	@Test
	public void queuedArticlesAreIndexedAndFoundSortedByName() throws Exception {
		assertEquals("[Article]", String.valueOf(session.run("r=com.ralbevex.search.source.IndexSourceConfigImpl#getIndexSources")));
		session.run("com.ralbevex.search.util.ManageSearchInstall ENABLESEARCH=true",
				"com.ralbevex.search.util.AssetIndexSourceConfigHandler#manageAssetTypeIndex Article Enable",
				"a1=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 101",
				"a2=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 102",
				"loc=com.ralbevex.queue.AssetIdBasedQueueLocator#new", "qs=@loc#locateQueuesFor @a1", "q=@qs#get 0",
				"e1=com.ralbevex.queue.AssetIdQueueEntry#new @a1 ADD true",
				"e2=com.ralbevex.queue.AssetIdQueueEntry#new @a2 ADD true", "@q#enqueue @e1", "@q#enqueue @e2",
				"com.ralbevex.search.util.AssetQueueIndexSourceUtil#processAll");
		// a worker thread indexes in the background: wait until it has found them
		session.run("cfg=com.ralbevex.search.engine.SearchEngineConfigImpl#new", "engine=@cfg#getEngine lucene",
				"qe=com.ralbevex.search.query.QueryExpressionImpl#new description CONTAINS striped",
				"by=com.ralbevex.search.query.SortOrderImpl#new name true", "@qe#setSortOrder @by");
		for (int i = 0; i < 100 && !Integer.valueOf(2).equals(session.run("res=@engine#search Article @qe", "r=@res#getTotal")); i++) {
			Thread.sleep(100);
		}
		assertEquals(0, session.run("r=@q#total"));
		assertEquals(2, session.run("r=@res#getTotal"));
		assertEquals("Aardvark", session.run("row=@res#next", "d=@row#getIndexData name", "r=@d#getData"));
		assertEquals("Zebra", session.run("row=@res#next", "d=@row#getIndexData name", "r=@d#getData"));

		assertEquals(1, session.run("qe=com.ralbevex.search.query.QueryExpressionImpl#new DefaultSearchField CONTAINS digging",
				"res=@engine#search Article @qe", "r=@res#getTotal"));
		assertEquals(0, session.run("res=@engine#search Nothing @qe", "r=@res#getTotal"));
	}
}

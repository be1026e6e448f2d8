/*
 * Resolves web references through a CachedWebReferenceResolver built in a runner session held as a
 * JUnit rule, telling results from the WebReferences table apart from results served by the asset
 * cache. The setup creates the AssetType and WebRoot tables with the SiteA root, installs the
 * web-references table, adds one reference row for Article 101, and builds the resolver as object
 * res. resolve feeds a page path to that resolver. The last test saves references through
 * WebReferencesManager.save to see how a URL already held by another asset is handled.
 */
package oracle.ralbevex.sites.webreference.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ralbevex.assetcache.AssetCacheProvider;
import com.ralbevex.search.RunnerSession;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Through the runner's session, a web reference of the web root SiteA is resolved for its
 * host and page from the database, then from the cache while the row is gone, until the asset
 * cache flushes the asset's dependency as an asset's save names it; a URL with a space that one
 * asset holds is not saved again for another.
 */
public class WebReferenceJobTest {

	@Rule
	public RunnerSession session = new RunnerSession();

	@Before
	public void start() throws Exception {
		// Arguments written as @name pass objects stored by earlier commands, so vec must exist
		// before Install, and res is built only after the tables and the row it reads.
		String catalog = "COM.FutureTense.Interfaces.ICS#CatalogManager ";
		session.run(catalog + "ftcmd=createtable tablename=AssetType systable=obj colname0=assettype colvalue0=VARCHAR(64)",
				catalog + "ftcmd=addrow tablename=AssetType assettype=WebRoot",
				catalog + "ftcmd=createtable tablename=WebRoot systable=obj colname0=name colvalue0=VARCHAR(64)"
						+ " colname1=rooturl colvalue1=VARCHAR(255) colname2=virtualrooturls colvalue2=BLOB",
				catalog + "ftcmd=addrow tablename=WebRoot name=SiteA rooturl=http://www.a.test/",
				"vec=java.util.Vector#new", "com.zalralix.xcelerate.asset.WebReferencesManager#Install @vec / null false",
				catalog + "ftcmd=addrow tablename=WebReferences webroot=SiteA webreferenceurl=about assetid=101"
						+ " assettype=Article httpstatus=200 template=Layout \"modifieddate=2024-01-01 00:00:00\""
						+ " \"createddate=2024-01-01 00:00:00\"",
				"res=oracle.ralbevex.sites.webreference.resolver.CachedWebReferenceResolver#new");
	}

	private String resolve(String page) {
		// Resolves the page under the SiteA root URL, then returns the resolved URL, or null when
		// the resolver stored no reference.
		session.run("ref=@res#resolve null " + page + " http://www.a.test/");
		return session.ics.GetObj("ref") == null ? null : (String) session.run("r=@ref#getResolvedURL");
	}

	@Test
	public void aReferenceComesFromTheDatabaseThenFromTheCacheUntilItsAssetIsFlushed() {
		// Built from the row's asset type, id and template. The row is then deleted, yet the same
		// URL comes back, so the second lookup is served from the cache.
		assertEquals("/Satellite?c=Article&cid=101&pagename=Layout", resolve("about"));
		session.run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=deleterow tablename=WebReferences tablekey=assetid"
				+ " tablekeyvalue=101");
		assertEquals("/Satellite?c=Article&cid=101&pagename=Layout", resolve("about"));

		// The asset cache is available for Article and holds no entry under Article 101 itself.
		// Removing by the dependency Article:101 drops the cached reference, so resolve returns
		// null, as it does for a page never stored.
		assertEquals(true, session.run("util=com.ralbevex.assetcache.AssetCacheUtil#new", "r=@util#isAvailable Article"));
		assertNull(session.run("a=com.zalralix.xcelerate.asset.AssetIdImpl#new Article 101", "r=@util#get @a 0 null"));
		session.run("@util#removeByDeps Article:101");
		assertNull(resolve("about"));
		assertNull(resolve("nothing"));
	}

	@Test
	public void theDefaultCacheIsItsOwnPropagator() {
		// For cs-cache the provider returns one object as both the cache and its propagator.
		assertSame(AssetCacheProvider.getCache("cs-cache"), AssetCacheProvider.getCachePropagatorFor("cs-cache"));
	}

	private void save(String assetId, String url) {
		// Builds one WebReferencesBean for SiteA with the given URL, status 200 and pattern 0, and
		// saves it as the only reference of Article assetId.
		session.run("b=com.ralbevex.cs.core.webreference.WebReferencesBean#new", "@b#setWebRoot SiteA", "@b#setAssetURL \"" + url + "\"",
				"@b#setHttpstatus 200", "@b#setPatternid 0", "l=java.util.ArrayList#new", "@l#add @b",
				"a=com.zalralix.xcelerate.asset.AssetIdImpl#new Article " + assetId,
				"com.zalralix.xcelerate.asset.WebReferencesManager#save @a @l \"2024-01-02 00:00:00\" true");
	}

	@Test
	public void aUrlWithASpaceThatAnotherAssetHoldsIsNotSavedAgain() {
		save("101", "about us");
		save("102", "about us");
		// The space is stored encoded, giving about+us. After both saves only one row holds that
		// URL, so the second asset's save adds no duplicate.
		assertEquals(1, session.ics.SQL("WebReferences", "select assetid from WebReferences where webreferenceurl='about+us'", null, -1,
				false, new StringBuffer()).numRows());
	}
}

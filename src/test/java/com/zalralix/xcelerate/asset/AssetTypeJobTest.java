/*
 * Tests asset type jobs by passing job strings to the runner's session, on top of the asset tables
 * that AssetSession installs before each test. JUnit 4 runs the superclass @Before before this
 * class's start, and the type registrations need that order. Each test then checks the session's
 * lists, variables, catalog definitions and errno. The CSElement tests build a type through direct
 * AssetType calls, drop one of its tables, and then read what the deinstall wrote to out.
 */
package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * Through the runner's session the asset type tables are installed, two types are registered and
 * their tables made (Asset.callInstall), then listed, described, given subtypes (added, or set for a
 * type), found by the seed, and one is deleted with its table.
 */
public class AssetTypeJobTest extends AssetSession {

	@Before
	public void start() throws Exception {
		// Every test starts with exactly these two types, so the counts of 2 and then 1 in the
		// listings below depend on these two calls.
		type("Article");
		type("Image");
	}

	@Test
	public void typesAreListedDescribedAndDeleted() {
		run("assettype.List LIST=types");
		assertEquals(2, rows("types"));
		// The test expects callInstall for Article to have made an Article_Dim table as well, and
		// checks it with a non-null CatalogDef.
		assertNotNull(ics.CatalogDef("Article_Dim", null, new StringBuffer()));

		run("assettype.Load NAME=at TYPE=Article");
		// type() writes the plural as the name plus s, so Article gives Articles.
		assertEquals("Articles", ((AssetType) ics.GetObj("at")).Get(AssetType.PLURAL));
		run("asset.GetAssetTypeProperties TYPE=Article");
		// A type registered with plain Asset logic is expected to render with templates and not to
		// be a flex asset.
		assertEquals("true", ics.GetVar("RenderUsingTemplate"));
		assertEquals("false", ics.GetVar("IsFlexAsset"));

		// Two Add calls under pubid 1 give Article two subtypes, so the listing has two rows.
		run("assetsubtypes.Add ASSETTYPE=Article PUBID=1 SUBTYPE=News", "assetsubtypes.Add ASSETTYPE=Article PUBID=1 SUBTYPE=Feature",
				"assetsubtypes.GetSubtypes ASSETTYPE=Article LISTVARNAME=subs");
		assertEquals(2, rows("subs"));
		// SetSubtypes takes a comma-separated VALUE, so Drawing,Photo gives Image two subtypes;
		// the later GetSubtypes call reuses and overwrites the list named subs.
		run("assetsubtypes.SetSubtypes ASSETTYPE=Image VALUE=Drawing,Photo");
		assertEquals(0, ics.GetErrno());
		run("assetsubtypes.GetSubtypes ASSETTYPE=Image LISTVARNAME=subs");
		assertEquals(2, rows("subs"));

		// The seed for site 1 is expected to find both registered types and write them to
		// DefaultList.
		run("com.zalralix.xcelerate.rae.seed.AssetTypeFindSeed SITEID=1");
		assertEquals(2, rows("DefaultList"));

		run("asset.DeleteAssetType TYPE=Image");
		assertEquals(0, ics.GetErrno());
		// Deleting the type also drops its table, so CatalogDef for Image comes back null.
		assertNull(ics.CatalogDef("Image", null, new StringBuffer()));
		run("assettype.List LIST=types");
		assertEquals(1, rows("types"));
	}

	@Test
	public void aTypeIsDeletedWhereSearchIsNotInstalledAndLeavesNoIndexQueue() {
		// Both deinstalls run before the delete, so DeleteAssetType runs without them; it must
		// still set no errno and leave no Image_Q table.
		run("com.ralbevex.search.source.AssetIndexSourceConfigImpl#deinstall", "com.ralbevex.queue.PersistentAssetQueueRegistry#deinstall");
		run("asset.DeleteAssetType TYPE=Image");
		assertEquals(0, ics.GetErrno());
		assertNull(ics.CatalogDef("Image", null, new StringBuffer()));
		assertNull(ics.CatalogDef("Image_Q", null, new StringBuffer()));
	}

	@Test
	public void missingArgumentsSetErrno() {
		// Each job here lacks an argument it needs (TYPE, or the list name), and each is expected
		// to set errno -10004; the final listing shows that no failure removed a type.
		run("asset.DeleteAssetType");
		assertEquals(-10004, ics.GetErrno());
		run("assettype.Load NAME=at");
		assertEquals(-10004, ics.GetErrno());
		run("assetsubtypes.GetSubtypes ASSETTYPE=Article");
		assertEquals(-10004, ics.GetErrno());
		run("assettype.List LIST=types");
		assertEquals(2, rows("types"));
	}

	/** Makes the CSElement type's tables, drops the one named, and deinstalls the type through its manager. */
	private void deinstallCSElementWithout(String table) {
		// The type is made with Create and Set calls instead of type(), so its logic is
		// CSElementInstance; @t and @atm use the objects that the earlier t= and atm= steps named.
		// The located manager installs the tables, one table is then dropped with
		// ftcmd=deletetable, and deinstall runs against the incomplete set.
		run("t=com.zalralix.xcelerate.asset.AssetType#Create", "@t#Set assettype CSElement", "@t#Set logic com.zalralix.xcelerate.asset.CSElementInstance",
				"@t#Set plural CSElements", "@t#Set description CSElement", "@t#Set usesearchindex 0", "@t#Save",
				"atm=com.zalralix.assetframework.assettypemanager.AssetTypeManager#new", "tm=@atm#locateAssetManager CSElement",
				"v=java.util.Vector#new", "@tm#install @v null Browser false", CM + "ftcmd=deletetable tablename=" + table, "@tm#deinstall");
	}

	@Test
	public void aCSElementDeinstallReportsAnArgsTableFailure() {
		deinstallCSElementWithout("CSElement_Arg");
		// The message of the assertion is the whole output, so a failing check shows what was
		// printed.
		assertTrue(out.toString(), out.toString().contains("threw com.zalralix.basic.interfaces.AssetException"));
	}

	@Test
	public void aCSElementDeinstallDropsTheArgsTableAfterAMapTableFailure() {
		deinstallCSElementWithout("CSElement_Map");
		assertTrue(out.toString(), out.toString().contains("threw com.zalralix.basic.interfaces.AssetException"));
		// The exception for the missing map table is still reported, yet CSElement_Arg must be
		// gone, so the args table is dropped after that failure.
		assertNull(ics.CatalogDef("CSElement_Arg", null, new StringBuffer()));
	}
}

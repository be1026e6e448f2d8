package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

/**
 * J3: through the runner's session the asset type tables are installed, two types are registered and
 * their tables made (Asset.callInstall), then listed, described, given subtypes, found by the seed,
 * and one is deleted with its table.
 */
public class AssetTypeJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private ICS ics;
	private Runner runner;

	@Before
	public void start() throws Exception {
		System.setProperty("cs.home", home.getRoot().getPath());
		ics = Factory.newCS();
		runner = new Runner(ics, new PrintStream(new ByteArrayOutputStream()));
		run("com.zalralix.xcelerate.common.EventManager#install", "assettype.Install",
				"com.ralbevex.queue.PersistentAssetQueueRegistry#install",
				"com.ralbevex.search.source.AssetIndexSourceConfigImpl#install", "assetsubtypes.Install ACLLIST=Browser");
		for (String type : new String[] { "Article", "Image" }) {
			run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=AssetType assettype=" + type + " plural="
					+ type + "s logic=com.zalralix.xcelerate.asset.Asset description=" + type + " usesearchindex=0 canbechild=T",
					"com.zalralix.xcelerate.asset.Asset#callInstall " + type + " null Browser");
		}
	}

	@After
	public void stop() {
		ics.close();
		System.clearProperty("cs.home");
	}

	private void run(String... calls) {
		for (String call : calls) {
			runner.run(call);
		}
	}

	private int rows(String list) {
		IList l = ics.GetList(list);
		return l == null ? 0 : l.numRows();
	}

	@Test
	public void typesAreListedDescribedAndDeleted() {
		run("assettype.List LIST=types");
		assertEquals(2, rows("types"));
		assertNotNull(ics.CatalogDef("Article_Dim", null, new StringBuffer()));

		run("assettype.Load NAME=at TYPE=Article");
		assertEquals("Articles", ((AssetType) ics.GetObj("at")).Get(AssetType.PLURAL));
		run("asset.GetAssetTypeProperties TYPE=Article");
		assertEquals("true", ics.GetVar("RenderUsingTemplate"));
		assertEquals("false", ics.GetVar("IsFlexAsset"));

		run("assetsubtypes.Add ASSETTYPE=Article PUBID=1 SUBTYPE=News", "assetsubtypes.Add ASSETTYPE=Article PUBID=1 SUBTYPE=Feature",
				"assetsubtypes.GetSubtypes ASSETTYPE=Article LISTVARNAME=subs");
		assertEquals(2, rows("subs"));

		run("com.zalralix.xcelerate.rae.seed.AssetTypeFindSeed SITEID=1");
		assertEquals(2, rows("DefaultList"));

		run("asset.DeleteAssetType TYPE=Image");
		assertEquals(0, ics.GetErrno());
		assertNull(ics.CatalogDef("Image", null, new StringBuffer()));
		run("assettype.List LIST=types");
		assertEquals(1, rows("types"));
	}

	@Test
	public void missingArgumentsSetErrno() {
		run("asset.DeleteAssetType");
		assertEquals(-10004, ics.GetErrno());
		run("assettype.Load NAME=at");
		assertEquals(-10004, ics.GetErrno());
		run("assetsubtypes.GetSubtypes ASSETTYPE=Article");
		assertEquals(-10004, ics.GetErrno());
		run("assettype.List LIST=types");
		assertEquals(2, rows("types"));
	}
}

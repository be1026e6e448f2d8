package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J3: through the runner's session the asset type tables are installed, two types are registered and
 * their tables made (Asset.callInstall), then listed, described, given subtypes, found by the seed,
 * and one is deleted with its table.
 */
public class AssetTypeJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private AssetSession s;

	@Before
	public void start() throws Exception {
		s = new AssetSession(home.getRoot());
		s.type("Article");
		s.type("Image");
	}

	@After
	public void stop() {
		s.close();
	}

	@Test
	public void typesAreListedDescribedAndDeleted() {
		s.run("assettype.List LIST=types");
		assertEquals(2, s.rows("types"));
		assertNotNull(s.ics.CatalogDef("Article_Dim", null, new StringBuffer()));

		s.run("assettype.Load NAME=at TYPE=Article");
		assertEquals("Articles", ((AssetType) s.ics.GetObj("at")).Get(AssetType.PLURAL));
		s.run("asset.GetAssetTypeProperties TYPE=Article");
		assertEquals("true", s.ics.GetVar("RenderUsingTemplate"));
		assertEquals("false", s.ics.GetVar("IsFlexAsset"));

		s.run("assetsubtypes.Add ASSETTYPE=Article PUBID=1 SUBTYPE=News", "assetsubtypes.Add ASSETTYPE=Article PUBID=1 SUBTYPE=Feature",
				"assetsubtypes.GetSubtypes ASSETTYPE=Article LISTVARNAME=subs");
		assertEquals(2, s.rows("subs"));

		s.run("com.zalralix.xcelerate.rae.seed.AssetTypeFindSeed SITEID=1");
		assertEquals(2, s.rows("DefaultList"));

		s.run("asset.DeleteAssetType TYPE=Image");
		assertEquals(0, s.ics.GetErrno());
		assertNull(s.ics.CatalogDef("Image", null, new StringBuffer()));
		s.run("assettype.List LIST=types");
		assertEquals(1, s.rows("types"));
	}

	@Test
	public void missingArgumentsSetErrno() {
		s.run("asset.DeleteAssetType");
		assertEquals(-10004, s.ics.GetErrno());
		s.run("assettype.Load NAME=at");
		assertEquals(-10004, s.ics.GetErrno());
		s.run("assetsubtypes.GetSubtypes ASSETTYPE=Article");
		assertEquals(-10004, s.ics.GetErrno());
		s.run("assettype.List LIST=types");
		assertEquals(2, s.rows("types"));
	}
}

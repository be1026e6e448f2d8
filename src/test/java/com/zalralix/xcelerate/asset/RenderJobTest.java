package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import COM.FutureTense.CS.Runner;

import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * J6: through the runner's session an asset is rendered by its template page (a SiteCatalog page
 * whose element is ArticleSummary) and by the template element itself, with the calling arguments.
 */
public class RenderJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private AssetSession s;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Runner runner;
	private String id;

	@Before
	public void start() throws Exception {
		s = new AssetSession(home.getRoot());
		s.type("Article");
		s.run("COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1", "asset.Create NAME=n TYPE=Article", "COM.FutureTense.Interfaces.ICS#SetVar n:name Story",
				"asset.Gather NAME=n PREFIX=n", "asset.Save NAME=n",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SiteCatalog pagename=SiteA/Article/Summary"
						+ " rootelement=com/zalralix/xcelerate/asset/ArticleSummary");
		id = ((IAsset) s.ics.GetObj("n")).GetObjectId().toString();
		runner = new Runner(s.ics, new PrintStream(out, true, "UTF-8"));
	}

	@After
	public void stop() {
		s.close();
	}

	private String printed() {
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void assetRendersThroughItsTemplate() {
		runner.run("render.SatellitePage PAGENAME=SiteA/Article/Summary ARGS_c=Article ARGS_cid=" + id + " ARGS_style=plain");
		runner.run("render.CallElement ELEMENTNAME=com/zalralix/xcelerate/asset/ArticleSummary ARGS_c=Article ARGS_cid=" + id + " ARGS_style=bold");
		assertTrue(printed(), printed().contains("streamed: <h1>Story</h1> plain"));
		assertTrue(printed(), printed().contains("streamed: <h1>Story</h1> bold"));
	}

	@Test
	public void missingPageOrElementNameGivesTheDispatchersErrno() {
		runner.run("render.SatellitePage ARGS_c=Article ARGS_cid=" + id);
		assertEquals(-10004, s.ics.GetErrno());
		runner.run("render.CallElement ARGS_c=Article");
		assertEquals(-10004, s.ics.GetErrno());
		assertTrue(printed(), !printed().contains("streamed:"));
	}
}

package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Servlet.IPSRegistry;

import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * J6: through the runner's session an asset is rendered by its template page (a SiteCatalog page
 * whose element is ArticleSummary) and by the template element itself (also through the UI
 * controller), with the calling arguments, its preview URL is made by the standard preview generator
 * for a logged-in user (none when logged out), the proxy tags stream it as a JSON store, and
 * proxy:register makes one proxy asset per external id, made by the user; the Template type is
 * installed through its manager and its templates for a type are listed; a Template asset saved
 * through its manager gets its page in the SiteCatalog, through which render.CallTemplate renders
 * the asset and GetTemplateURL names it.
 */
public class RenderJobTest extends AssetSession {

	private final ByteArrayOutputStream pageOut = new ByteArrayOutputStream();
	private Runner pageRunner;
	private String id;

	@Before
	public void start() throws Exception {
		type("Article");
		run("COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1", "asset.Create NAME=n TYPE=Article", "COM.FutureTense.Interfaces.ICS#SetVar n:name Story",
				"asset.Gather NAME=n PREFIX=n", "asset.Save NAME=n",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SiteCatalog pagename=SiteA/Article/Summary"
						+ " rootelement=com/zalralix/xcelerate/asset/ArticleSummary");
		id = ((IAsset) ics.GetObj("n")).GetObjectId().toString();
		pageRunner = new Runner(ics, new PrintStream(pageOut, true, "UTF-8"));
	}

	private String printed() {
		return new String(pageOut.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void assetRendersThroughItsTemplate() {
		pageRunner.run("render.SatellitePage PAGENAME=SiteA/Article/Summary ARGS_c=Article ARGS_cid=" + id + " ARGS_style=plain");
		pageRunner.run("render.CallElement ELEMENTNAME=com/zalralix/xcelerate/asset/ArticleSummary ARGS_c=Article ARGS_cid=" + id + " ARGS_style=bold");
		assertTrue(printed(), printed().contains("streamed: <h1>Story</h1> plain"));
		assertTrue(printed(), printed().contains("streamed: <h1>Story</h1> bold"));
		pageRunner.run("com.zalralix.xcelerate.jsp.controller.CallElement elementname=com/zalralix/xcelerate/asset/ArticleSummary"
				+ " responsetype=html c=Article cid=" + id + " style=controlled");
		assertTrue(printed(), printed().contains("streamed: <h1>Story</h1> controlled"));
	}

	@Test
	public void missingPageOrElementNameGivesTheDispatchersErrno() {
		pageRunner.run("render.SatellitePage ARGS_c=Article ARGS_cid=" + id);
		assertEquals(-10004, ics.GetErrno());
		pageRunner.run("render.CallElement ARGS_c=Article");
		assertEquals(-10004, ics.GetErrno());
		assertTrue(printed(), !printed().contains("streamed:"));
	}

	@Test
	public void previewUrlForAUserOfTheSite() {
		run("workflowengine.Install ACLLIST=Browser",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=Previewgen name=Standard classname=com.zalralix.xcelerate.common.StandardPreview",
				"usermanager.Logout", "previewurlgenerator.MakeURL ASSETTYPE=Article ASSETID=" + id + " PUBID=1 VARNAME=anon SERVERURL=http://localhost:8080");
		assertEquals(null, ics.GetVar("anon"));

		run("usermanager.LoginUser USERNAME=ann PASSWORD=pw VARNAME=loggedin",
				"previewurlgenerator.MakeURL ASSETTYPE=Article ASSETID=" + id + " PUBID=1 VARNAME=pv SERVERURL=http://localhost:8080");
		assertEquals(0, ics.GetErrno());
		assertEquals("http://localhost:8080/cs/ContentServer?AssetType=Article&SATELLITE=false"
				+ "&pagename=OpenMarket%2FXcelerate%2FUIFramework%2FShowPreviewFrames&pubid=1&id=" + id, ics.GetVar("pv"));
		run("previewurlgenerator.MakeURL ASSETTYPE=Article PUBID=1 VARNAME=pv2");
		assertEquals(-10004, ics.GetErrno());
	}

	@Test
	public void proxyStoreStreamsTheAssetAsJson() {
		// the user's time zone and locale as the login leaves them in the session
		pageRunner.run("COM.FutureTense.Interfaces.ICS#SetSSVar time.zone UTC");
		pageRunner.run("COM.FutureTense.Interfaces.ICS#SetSSVar locale en_US");
		pageRunner.run("com.zalralix.xcelerate.jsp.proxy.CreateStore store=items");
		pageRunner.run("com.zalralix.xcelerate.jsp.proxy.AddItem store=items id=" + id + " type=Article");
		pageRunner.run("com.zalralix.xcelerate.jsp.proxy.ToJson store=items total=1");
		assertTrue(printed(), printed().contains("streamed: {\"id\":\"id\",\"numRows\":\"1\",\"items\":[{\"id\":\"" + id
				+ "\",\"name\":\"Story\""));
		pageRunner.run("com.zalralix.xcelerate.jsp.proxy.ToJson store=none total=1");
		assertEquals(-10005, ics.GetErrno());
	}

	@Test
	public void proxyRegisterMakesOneProxyAssetPerExternalIdForTheUser() throws Exception {
		run("com.zalralix.xcelerate.util.ProxyUtils#createProxyAssetType Product Products Products",
				"com.zalralix.xcelerate.asset.Asset#callInstall Product null Browser");
		// the host hands the asset API the session of the request the thread serves
		IPSRegistry.getInstance().set(() -> ics);
		try {
			run("com.zalralix.xcelerate.jsp.proxy.Register type=Product externalid=sku-1 name=Kettle varname=p1",
					"com.zalralix.xcelerate.jsp.proxy.Register type=Product externalid=sku-1 name=Kettle varname=p2");
		} finally {
			IPSRegistry.getInstance().set(null);
		}
		assertEquals(ics.GetVar("p1"), ics.GetVar("p2"));
		IList rows = ics.SQL("Product", "select name, createdby from Product", null, -1, false, new StringBuffer());
		assertEquals(1, rows.numRows());
		assertEquals("Kettle ann", rows.getValue("name") + " " + rows.getValue("createdby"));
	}

	private void installTemplateType() {
		run("t=com.zalralix.xcelerate.asset.AssetType#Create", "@t#Set assettype Template",
				"@t#Set logic com.zalralix.assetframework.complexasset.ComplexAsset", "@t#Set plural Templates", "@t#Set usesearchindex 0",
				"@t#Save", "atm=com.zalralix.assetframework.assettypemanager.AssetTypeManager#new", "tm=@atm#locateAssetManager Template",
				"v=java.util.Vector#new", "@tm#install @v null Browser false");
	}

	@Test
	public void templateTypeInstalledAndListed() {
		installTemplateType();
		run("templatemanager.GetTemplateIds ASSETTYPE=Article PUBID=1 LISTVARNAME=ti");
		assertEquals(0, ics.GetErrno());
		assertEquals(0, rows("ti"));
		assertTrue(ics.GetList("ti") != null);
		run("templatemanager.GetTemplateIds PUBID=1 LISTVARNAME=ti");
		assertEquals(-10004, ics.GetErrno());
	}

	@Test
	public void assetRendersThroughATemplateAsset() {
		installTemplateType();
		run("@t#Set description Template", "@t#Save", "publication.Install ACLLIST=Browser", "p=com.zalralix.xcelerate.site.Publication#new SiteA desc sa",
				"@p#Save", "dsmf=com.zalralix.xcelerate.common.DimensionSupportManagerFactory#getInstance", "d=@dsmf#getAssetDimensionManager Template",
				"@d#install Browser", "dp=@dsmf#getDimGroupManager Template", "@dp#install Browser", "com.ralbevex.phoenix.tagging.TagTable#install Browser");
		run("COM.FutureTense.Interfaces.ICS#SetSSVar pubid " + ((com.zalralix.xcelerate.site.Publication) ics.GetObj("p")).GetObjectId(), "asset.Create NAME=tp TYPE=Template",
				"COM.FutureTense.Interfaces.ICS#SetVar tp:name Teaser", "COM.FutureTense.Interfaces.ICS#SetVar tp:subtype Article",
				"COM.FutureTense.Interfaces.ICS#SetVar tp:rootelement com/zalralix/xcelerate/asset/ArticleSummary", "asset.Gather NAME=tp PREFIX=tp",
				"@tm#save @tp true");
		String call = " TID=" + ((IAsset) ics.GetObj("tp")).GetObjectId() + " SLOTNAME=main SITE=SiteA C=Article CID=" + id
				+ " TNAME=/com/zalralix/xcelerate/asset/ArticleSummary";
		pageRunner.run("render.CallTemplate" + call + " STYLE=embedded ARGS_style=teaser");
		pageRunner.run("render.GetTemplateURL OUTSTR=url" + call);
		assertTrue(printed(), printed().contains("streamed: <h1>Story</h1> teaser"));
		assertEquals("/cs/ContentServer?pagename=SiteA%2Fcom%2Fzalralix%2Fxcelerate%2Fasset%2FArticleSummary&resolvetemplatefordevice=true&cid=" + id + "&c=Article",
				ics.GetVar("url"));
	}
}

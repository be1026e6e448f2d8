/*
 * Tests run command strings through the session inherited from AssetSession, either with run or
 * with pageRunner. pageRunner is a second Runner on the same ics whose page output goes to
 * pageOut, where printed() searches it. The @Before step saves an Article named Story in
 * publication 1, adds the SiteCatalog row for its summary page, and keeps its object id in id for
 * the rendering, preview and store tests. Output piles up in pageOut across every pageRunner call
 * of a test, so later asserts also see earlier output. Tests that register proxy assets install an
 * IPSRegistry supplier around those calls and clear it in a finally block.
 */
package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Servlet.IPSRegistry;

import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;

/**
 * Through the runner's session an asset is rendered by its template page (a SiteCatalog page
 * whose element is ArticleSummary) and by the template element itself (also through the UI
 * controller), with the calling arguments, its preview URL is made by the standard preview generator
 * for a logged-in user (none when logged out), the proxy tags stream it as a JSON store, and
 * proxy:register makes one proxy asset per external id, made by the user, that cleanUp voids while
 * nothing references it, and a proxy type's descriptor can turn rendering by template off; the Template type is
 * installed through its manager and its templates for a type are listed; a Template asset saved
 * with asset.Save gets its page in the SiteCatalog, through which render.CallTemplate renders the
 * asset and GetTemplateURL names it, and a key mapped without a type that render.Lookup reads;
 * loaded and saved again, it keeps them and gives its page criteria to GetExtraParametersSeed; the
 * SiteEntry and CSElement types are installed through their managers and take new assets.
 */
public class RenderJobTest extends AssetSession {

	/**
	 * Collects what pageRunner streams. JUnit makes a new instance for each test method, so each
	 * test starts with an empty buffer.
	 */
	private final ByteArrayOutputStream pageOut = new ByteArrayOutputStream();
	private Runner pageRunner;
	/**
	 * Object id of the Article saved in start, as a string, spliced into commands as cid, ASSETID
	 * or id.
	 */
	private String id;

	// where the asset maker reads a type's descriptor
	@Override
	protected void prepareHome(File dir) throws Exception {
		settings(dir, "xcelerate.assetmaker.defdir=" + dir + "/\n");
	}

	@Before
	public void start() throws Exception {
		type("Article");
		// The name goes in as n:name so that asset.Gather with PREFIX=n copies it into the asset
		// before asset.Save. The SiteCatalog row maps page SiteA/Article/Summary to the
		// ArticleSummary element, which the first test renders by page name.
		run("COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1", "asset.Create NAME=n TYPE=Article", "COM.FutureTense.Interfaces.ICS#SetVar n:name Story",
				"asset.Gather NAME=n PREFIX=n", "asset.Save NAME=n",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SiteCatalog pagename=SiteA/Article/Summary"
						+ " rootelement=com/zalralix/xcelerate/asset/ArticleSummary");
		// The asset is still kept in the session under n after the save, so its object id can be
		// read here.
		id = ((IAsset) ics.GetObj("n")).GetObjectId().toString();
		// Shares ics with run, so session variables set either way are visible to both. UTF-8 here
		// matches the decoding in printed.
		pageRunner = new Runner(ics, new PrintStream(pageOut, true, "UTF-8"));
	}

	private String printed() {
		// Decodes the whole buffer on each call, so the result holds everything streamed so far in
		// the test.
		return new String(pageOut.toByteArray(), StandardCharsets.UTF_8);
	}

	@Test
	public void assetRendersThroughItsTemplate() {
		// The same element is reached once by page name and once by element name. The distinct
		// style values let the asserts tell the two outputs apart.
		pageRunner.run("render.SatellitePage PAGENAME=SiteA/Article/Summary ARGS_c=Article ARGS_cid=" + id + " ARGS_style=plain");
		pageRunner.run("render.CallElement ELEMENTNAME=com/zalralix/xcelerate/asset/ArticleSummary ARGS_c=Article ARGS_cid=" + id + " ARGS_style=bold");
		assertTrue(printed(), printed().contains("streamed: <h1>Story</h1> plain"));
		assertTrue(printed(), printed().contains("streamed: <h1>Story</h1> bold"));
		// The controller form takes plain argument names (c, cid, style) rather than the ARGS_
		// prefix that the render tags use.
		pageRunner.run("com.zalralix.xcelerate.jsp.controller.CallElement elementname=com/zalralix/xcelerate/asset/ArticleSummary"
				+ " responsetype=html c=Article cid=" + id + " style=controlled");
		assertTrue(printed(), printed().contains("streamed: <h1>Story</h1> controlled"));
	}

	@Test
	public void missingPageOrElementNameGivesTheDispatchersErrno() {
		// Neither call names a page or element. Each must set the errno, and the last assert
		// checks that nothing was streamed in the whole buffer.
		pageRunner.run("render.SatellitePage ARGS_c=Article ARGS_cid=" + id);
		assertEquals(-10004, ics.GetErrno());
		pageRunner.run("render.CallElement ARGS_c=Article");
		assertEquals(-10004, ics.GetErrno());
		assertTrue(printed(), !printed().contains("streamed:"));
	}

	@Test
	public void previewUrlForAUserOfTheSite() {
		// Workflow tables are installed and StandardPreview is registered in Previewgen before any
		// URL is asked for. While logged out, MakeURL leaves anon unset.
		run("workflowengine.Install ACLLIST=Browser",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=Previewgen name=Standard classname=com.zalralix.xcelerate.common.StandardPreview",
				"usermanager.Logout", "previewurlgenerator.MakeURL ASSETTYPE=Article ASSETID=" + id + " PUBID=1 VARNAME=anon SERVERURL=http://localhost:8080");
		assertEquals(null, ics.GetVar("anon"));

		// After login, the same call yields SERVERURL plus the preview frames page, with its
		// slashes percent-encoded, the pubid and the asset id.
		run("usermanager.LoginUser USERNAME=ann PASSWORD=pw VARNAME=loggedin",
				"previewurlgenerator.MakeURL ASSETTYPE=Article ASSETID=" + id + " PUBID=1 VARNAME=pv SERVERURL=http://localhost:8080");
		assertEquals(0, ics.GetErrno());
		assertEquals("http://localhost:8080/cs/ContentServer?AssetType=Article&SATELLITE=false"
				+ "&pagename=OpenMarket%2FXcelerate%2FUIFramework%2FShowPreviewFrames&pubid=1&id=" + id, ics.GetVar("pv"));
		// Without ASSETID, the call fails with the errno asserted below.
		run("previewurlgenerator.MakeURL ASSETTYPE=Article PUBID=1 VARNAME=pv2");
		assertEquals(-10004, ics.GetErrno());
	}

	@Test
	public void proxyStoreStreamsTheAssetAsJson() {
		// the user's time zone and locale as the login leaves them in the session
		pageRunner.run("COM.FutureTense.Interfaces.ICS#SetSSVar time.zone UTC");
		pageRunner.run("COM.FutureTense.Interfaces.ICS#SetSSVar locale en_US");
		// The store is created, the saved Article is added to it by id and type, then ToJson
		// streams the store and reports total as numRows.
		pageRunner.run("com.zalralix.xcelerate.jsp.proxy.CreateStore store=items");
		pageRunner.run("com.zalralix.xcelerate.jsp.proxy.AddItem store=items id=" + id + " type=Article");
		pageRunner.run("com.zalralix.xcelerate.jsp.proxy.ToJson store=items total=1");
		assertTrue(printed(), printed().contains("streamed: {\"id\":\"id\",\"numRows\":\"1\",\"items\":[{\"id\":\"" + id
				+ "\",\"name\":\"Story\""));
		// Streaming a store that was never created fails with its own errno.
		pageRunner.run("com.zalralix.xcelerate.jsp.proxy.ToJson store=none total=1");
		assertEquals(-10005, ics.GetErrno());
	}

	@Test
	public void proxyRegisterMakesOneProxyAssetPerExternalIdForTheUser() throws Exception {
		// The proxy type is created and installed before any Register call can make assets of it.
		run("com.zalralix.xcelerate.util.ProxyUtils#createProxyAssetType Product Products Products",
				"com.zalralix.xcelerate.asset.Asset#callInstall Product null Browser");
		// the host hands the asset API the session of the request the thread serves
		IPSRegistry.getInstance().set(() -> ics);
		// The finally clears the supplier even if a Register call throws, so no later code sees
		// this session through the registry.
		try {
			// Both calls pass the same external id, so the second must hand back the asset the
			// first made. The two variables match, and the type's own table holds one row.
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

	@Test
	public void aProxyTypesDescriptorNamesTheType() throws Exception {
		// The quotes keep the description, with its space and its $1, one argument. The assert
		// shows that it is stored as written in the descriptor.
		run("com.zalralix.xcelerate.util.ProxyUtils#createProxyAssetType Product \"Shop $1 items\" Products");
		IList rows = ics.SQL("AssetType", "select urldescriptor from AssetType where assettype='Product'", null, -1, false,
				new StringBuffer());
		// The descriptor column is read as text and must open with the ASSET element naming the
		// type.
		String descriptor = rows.getFileString("urldescriptor");
		assertTrue(descriptor, descriptor.startsWith("<ASSET NAME=\"Product\" DESCRIPTION=\"Shop $1 items\""));
	}

	@Test
	public void aProxyTypesDescriptorCanTurnRenderingByTemplateOff() throws Exception {
		// The descriptor file is named after the type and written before the lookup, because
		// getAssetTypeProperties reads it.
		Files.write(new File(home.getRoot(), "Gadget.xml").toPath(),
				"<ASSET NAME=\"Gadget\" RENDERUSINGTEMPLATE=\"no\"/>".getBytes(StandardCharsets.UTF_8));
		// Gadget is never created as an asset type; only its descriptor file exists.
		run("p=com.zalralix.xcelerate.asset.ProxyAssetType#getAssetTypeProperties Gadget");
		assertFalse(((IAssetTypeProperties) ics.GetObj("p")).RenderUsingTemplate());
	}

	@Test
	public void cleanUpVoidsEveryProxyAssetThatNothingReferences() throws Exception {
		// Unlike the register test, this one also installs the active list before cleanUp runs.
		run("com.zalralix.xcelerate.util.ProxyUtils#createProxyAssetType Product Products Products",
				"com.zalralix.xcelerate.asset.Asset#callInstall Product null Browser", "activelist.Install ACLLIST=Browser");
		IPSRegistry.getInstance().set(() -> ics);
		try {
			// Two distinct external ids give two assets. Nothing references either one, so cleanUp
			// voids both.
			run("com.zalralix.xcelerate.jsp.proxy.Register type=Product externalid=sku-1 name=Kettle varname=p1",
					"com.zalralix.xcelerate.jsp.proxy.Register type=Product externalid=sku-2 name=Teapot varname=p2",
					"com.zalralix.xcelerate.asset.ProxyAssetType#cleanUp Product");
		} finally {
			IPSRegistry.getInstance().set(null);
		}
		// Ordered by name, so row 1 is Kettle and row 2 is Teapot, and each must carry the VO
		// status that cleanUp leaves.
		IList rows = ics.SQL("Product", "select name, status from Product order by name", null, -1, false, new StringBuffer());
		assertEquals(2, rows.numRows());
		assertEquals("Kettle VO", rows.getValue("name") + " " + rows.getValue("status"));
		// Moves to the second row, which is where Teapot is found.
		rows.moveTo(2);
		assertEquals("Teapot VO", rows.getValue("name") + " " + rows.getValue("status"));
	}

	/** Registers the type with its logic and installs it through its asset manager. */
	private void installType(String type, String logic) {
		// The AssetType row is saved first. AssetTypeManager then finds the manager for the type
		// and installs it with an empty vector and the Browser ACL list.
		run("t=com.zalralix.xcelerate.asset.AssetType#Create", "@t#Set assettype " + type,
				"@t#Set logic " + logic, "@t#Set plural " + type + "s", "@t#Set description " + type, "@t#Set usesearchindex 0",
				"@t#Save", "atm=com.zalralix.assetframework.assettypemanager.AssetTypeManager#new", "tm=@atm#locateAssetManager " + type,
				"v=java.util.Vector#new", "@tm#install @v null Browser false");
	}

	private void installTemplateType() {
		// The Template type is registered with ComplexAsset as its logic.
		installType("Template", "com.zalralix.assetframework.complexasset.ComplexAsset");
	}

	@Test
	public void siteEntriesAndCSElementsHaveTheirManagers() {
		installType("SiteEntry", "com.zalralix.xcelerate.asset.SiteEntryInstance");
		installType("CSElement", "com.zalralix.xcelerate.asset.CSElementInstance");
		// Each type is installed before asset.Create makes it, and errno is checked after each
		// create separately.
		run("asset.Create NAME=se TYPE=SiteEntry");
		assertEquals(0, ics.GetErrno());
		run("asset.Create NAME=ce TYPE=CSElement");
		assertEquals(0, ics.GetErrno());
	}

	@Test
	public void anUnderscoreInAnElementNameMatchesOnlyItself() {
		// CM is the inherited command prefix. The three element names differ only where
		// Page_Layout has its underscore.
		String add = CM + "ftcmd=addrow tablename=ElementCatalog elementname=";
		run(add + "Page_Layout url=a", add + "Page_Layout:1 url=b", add + "PageXLayout:1 url=c", "t=com.zalralix.xcelerate.common.ElementCatalogTable#new",
				"v=@t#getVariants Page_Layout", "@t#deleteEntries Page_Layout", "w=@t#getVariants PageXLayout");
		// Two variants (Page_Layout and Page_Layout:1) show that the underscore did not also match
		// PageXLayout:1. After deleteEntries on Page_Layout, PageXLayout:1 is still left as the
		// one variant.
		assertEquals(2, ((Object[]) ics.GetObj("v")).length);
		assertEquals(1, ((Object[]) ics.GetObj("w")).length);
	}

	@Test
	public void templateTypeInstalledAndListed() {
		installTemplateType();
		// No Template asset exists yet, so the list comes back present but with zero rows.
		run("templatemanager.GetTemplateIds ASSETTYPE=Article PUBID=1 LISTVARNAME=ti");
		assertEquals(0, ics.GetErrno());
		assertEquals(0, rows("ti"));
		assertTrue(ics.GetList("ti") != null);
		// Without ASSETTYPE, the call fails with the errno asserted.
		run("templatemanager.GetTemplateIds PUBID=1 LISTVARNAME=ti");
		assertEquals(-10004, ics.GetErrno());
	}

	@Test
	public void assetRendersThroughATemplateAsset() {
		installTemplateType();
		// The publication, the Template dimension and dimension group managers, and the tag table
		// are installed before the Template asset is saved.
		run("publication.Install ACLLIST=Browser", "p=com.zalralix.xcelerate.site.Publication#new SiteA desc sa",
				"@p#Save", "dsmf=com.zalralix.xcelerate.common.DimensionSupportManagerFactory#getInstance", "d=@dsmf#getAssetDimensionManager Template",
				"@d#install Browser", "dp=@dsmf#getDimGroupManager Template", "@dp#install Browser", "com.ralbevex.phoenix.tagging.TagTable#install Browser");
		// The new site's id replaces pubid 1 in the session for the template and its key.
		String pubid = String.valueOf(((com.zalralix.xcelerate.site.Publication) ics.GetObj("p")).GetObjectId());
		String set = "COM.FutureTense.Interfaces.ICS#SetVar tp:";
		// Every field goes in as a tp: variable, with each Total giving a list's length, and
		// Gather reads them into the asset. The key is mapped after Gather and before Save.
		run("COM.FutureTense.Interfaces.ICS#SetSSVar pubid " + pubid, "asset.Create NAME=tp TYPE=Template", set + "name Teaser", set + "subtype Article",
				set + "rootelement com/zalralix/xcelerate/asset/ArticleSummary", set + "pagecriteria:Total 1", set + "pagecriteria:0 fp:tone",
				set + "element:Total 1", set + "element:0:elementname com/zalralix/xcelerate/asset/ArticleSummary", set + "element:0:siteentry:Total 1",
				set + "element:0:siteentry:0:pagename SiteA/Article/Teaser", "asset.Gather NAME=tp PREFIX=tp",
				"mappableassetinstance.SetKey NAME=tp KEY=Foot VALUE=footer SITEID=" + pubid, "asset.Save NAME=tp");
		String tid = String.valueOf(((IAsset) ics.GetObj("tp")).GetObjectId());
		// Holds the arguments that CallTemplate and GetTemplateURL share. TNAME starts with a
		// slash.
		String call = " TID=" + tid + " SLOTNAME=main SITE=SiteA C=Article CID=" + id + " TNAME=/com/zalralix/xcelerate/asset/ArticleSummary";
		pageRunner.run("render.CallTemplate" + call + " STYLE=embedded ARGS_style=teaser");
		pageRunner.run("render.GetTemplateURL OUTSTR=url" + call);
		assertTrue(printed(), printed().contains("streamed: <h1>Story</h1> teaser"));
		// The pagename joins SITE with TNAME. TNAME's leading slash becomes the first encoded
		// separator: SiteA + /com/... gives SiteA%2Fcom%2F...
		assertEquals("/cs/ContentServer?pagename=SiteA%2Fcom%2Fzalralix%2Fxcelerate%2Fasset%2FArticleSummary&resolvetemplatefordevice=true&cid=" + id + "&c=Article",
				ics.GetVar("url"));
		// The template is loaded editable and saved again, and the lookups below run after this
		// second save.
		run("asset.Load NAME=t2 TYPE=Template OBJECTID=" + tid + " OPTION=editable", "asset.Save NAME=t2");
		assertEquals(0, ics.GetErrno());
		// The seed is handed the template id under the argument name TEMPALATEID. The Default list
		// it leaves should have one row, matching the single pagecriteria entry set above.
		run("render.Lookup SITEID=" + pubid + " TID=" + tid + " KEY=Foot VARNAME=foot", "com.zalralix.xcelerate.rae.seed.GetExtraParametersSeed TEMPALATEID=" + tid);
		assertEquals("footer", ics.GetVar("foot"));
		assertEquals(1, rows("Default"));
	}
}

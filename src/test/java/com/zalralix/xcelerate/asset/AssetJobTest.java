/*
 * Each test starts from start, which registers the Article type and saves two Articles, First and
 * Second, in one SaveAll call. Tests find assets by name through id, which leaves the loaded
 * object in session variable x, and check results by errno, list row counts or session variables.
 * The cache tests pass the cache object c and its key set keys between run calls, so keys must be
 * refreshed before cached reads it. The seed tests first give a user the Editor role on site 7.
 */
package com.zalralix.xcelerate.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;

import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.locks.LockManager;

import COM.FutureTense.Interfaces.Utilities;

/**
 * Through the runner's session two assets are created, gathered and saved together, listed,
 * loaded and scattered (a save of that read-only load is refused), copied, checked out and in as a
 * revision that reads back, rolled back to it, a later revision deleted, voided and deleted; a temporary
 * object is set and read back; pages saved together keep an uploaded file in their type's upload folder.
 * The check-in seeds report the revision from the history, the import seed saves a Word document
 * as a new asset.
 * The two are loaded into the asset cache (AssetCacheUtil), the second with a web reference, come back
 * from it as copies, and a save flushes only its own; a page without a site plan node is cached and
 * comes back without one.
 */
public class AssetJobTest extends AssetSession {

	// where the import seed writes the document it reads, and the document's images
	@Override
	protected void prepareHome(File dir) throws Exception {
		// The transform path and image folder both point to the test's home folder, and images get
		// a local URL.
		settings(dir, "xcelerate.transformpath=" + dir + "/\ntransformer.imgdir=" + dir + "/\ntransformer.imgurl=http://localhost/img/\n");
	}

	@Before
	public void start() throws Exception {
		type("Article");
		// The site id goes into session variable pubid first. With aTotal set to 2 and prefix a,
		// SaveAll is given both gathered objects a0 and a1.
		run("COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1", "asset.Create NAME=a0 TYPE=Article", "asset.Create NAME=a1 TYPE=Article",
				"COM.FutureTense.Interfaces.ICS#SetVar a0:name First", "COM.FutureTense.Interfaces.ICS#SetVar a1:name Second",
				"asset.Gather NAME=a0 PREFIX=a0", "asset.Gather NAME=a1 PREFIX=a1", "COM.FutureTense.Interfaces.ICS#SetVar aTotal 2",
				"com.zalralix.xcelerate.jsp.asset.SaveAll type=Article prefix=a");
	}

	private String id(String name) {
		// The object stays in x after the call. A name with no asset leaves x null, and the next
		// line then throws NullPointerException.
		run("asset.Load NAME=x TYPE=Article FIELD=name VALUE=" + name);
		return ((IAsset) ics.GetObj("x")).GetObjectId().toString();
	}

	@Test
	public void assetsAreSavedCopiedRevisedVoidedAndDeleted() {
		assertEquals(0, ics.GetErrno());
		run("asset.List TYPE=Article LIST=all");
		assertEquals(2, rows("all"));

		// Scatter copies the loaded fields into s-prefixed variables such as s:name.
		run("asset.Load NAME=l TYPE=Article FIELD=name VALUE=First", "asset.Scatter NAME=l PREFIX=s");
		assertEquals("First", ics.GetVar("s:name"));
		// loaded read-only: a save is refused
		run("asset.Save NAME=l");
		assertEquals(-12070, ics.GetErrno());
		// The copy gathers only the name field from prefix s, after s:name is set to Copy, so
		// three assets are listed.
		run("asset.Create NAME=c TYPE=Article", "COM.FutureTense.Interfaces.ICS#SetVar s:name Copy",
				"asset.Gather NAME=c PREFIX=s FIELDLIST=name", "asset.Save NAME=c", "asset.List TYPE=Article LIST=all");
		assertEquals(3, rows("all"));

		String second = id("Second");
		// Tracking is switched on for Article. The asset is loaded editable, checked out, edited,
		// saved and checked in, which makes revision 1 with description edited.
		run("asset.Track TYPE=Article", "asset.Load NAME=k TYPE=Article FIELD=name VALUE=Second OPTION=editable",
				"asset.CheckOut TYPE=Article OBJECTTYPE=Article OBJECTID=" + second, "COM.FutureTense.Interfaces.ICS#SetVar k:description edited",
				"asset.Gather NAME=k PREFIX=k FIELDLIST=description", "asset.Save NAME=k", "asset.CheckIn NAME=k ANNOTATION=edited",
				"asset.LoadRevision NAME=r TYPE=Article OBJECTID=" + second + " REVISION=1", "asset.Scatter NAME=r PREFIX=r");
		assertEquals(0, ics.GetErrno());
		assertEquals("edited", ics.GetVar("r:description"));
		// A second round saves description again as revision 2. Rolling back to revision 1 then
		// restores edited.
		run("asset.Load NAME=k TYPE=Article FIELD=name VALUE=Second OPTION=editable", "asset.CheckOut TYPE=Article OBJECTTYPE=Article OBJECTID=" + second,
				"COM.FutureTense.Interfaces.ICS#SetVar k:description again", "asset.Gather NAME=k PREFIX=k FIELDLIST=description", "asset.Save NAME=k",
				"asset.CheckIn NAME=k ANNOTATION=again", "asset.RollBack TYPE=Article OBJECTTYPE=Article OBJECTID=" + second + " REVISION=1");
		// Only reloads Second into x; the returned id is not needed.
		id("Second");
		assertEquals("edited", ((IAsset) ics.GetObj("x")).Get("description"));
		// Revision 2 is deleted without error. Loading it afterwards must set errno to -12004.
		run("asset.DeleteRevision TYPE=Article OBJECTTYPE=Article OBJECTID=" + second + " REVISION=2");
		assertEquals(0, ics.GetErrno());
		run("asset.LoadRevision NAME=r TYPE=Article OBJECTID=" + second + " REVISION=2");
		assertEquals(-12004, ics.GetErrno());
		// Trims Article revisions to a maximum of one and must succeed.
		run("asset.RemoveExcessRevisions TYPE=Article MAX=1");
		assertEquals(0, ics.GetErrno());

		String copy = id("Copy");
		// The void step takes the session object's name, and the asset then appears in a list
		// filtered by status VO.
		run("asset.Load NAME=v TYPE=Article FIELD=name VALUE=Copy", "com.zalralix.xcelerate.jsp.asset.Void name=v",
				"asset.List TYPE=Article LIST=voided FIELD1=status VALUE1=VO");
		assertEquals(1, rows("voided"));
		assertEquals(copy, ((IAsset) ics.GetObj("v")).Get("name"));

		String first = id("First");
		// callDeleteAssets takes the type and an id=id pair. The count falls from three to two,
		// and loading First then yields null.
		run("com.zalralix.xcelerate.asset.Asset#callDeleteAssets Article " + first + "=" + first, "asset.List TYPE=Article LIST=all");
		assertEquals(2, rows("all"));
		run("asset.Load NAME=gone TYPE=Article FIELD=name VALUE=First");
		assertNull(ics.GetObj("gone"));
	}

	private IAsset cacheLoad(String id) {
		// Loads through Asset#Load directly (id, null, false, Article) and then refreshes keys
		// from cache c, so cached can be used right after.
		run("l=com.zalralix.xcelerate.asset.Asset#Load " + id + " null false Article", "keys=@c#keys");
		return (IAsset) ics.GetObj("l");
	}

	@SuppressWarnings("unchecked")
	private boolean cached(String id) {
		// A key is the type, the id and 2 joined by colons. keys must have been refreshed since
		// the last load or save.
		return ((Set<String>) ics.GetObj("keys")).contains("Article:" + id + ":2");
	}

	@Test
	public void loadedAssetsComeFromTheAssetCacheUntilASaveFlushesThem() {
		// The asset cache is one for the whole process; a host start begins with it empty.
		run("c=com.ralbevex.assetcache.AssetCacheProvider#getCache", "@c#clear");
		// Both ids are looked up before the web reference row that needs the second one.
		String first = id("First");
		String second = id("Second");
		// The web reference row ties URL second to the second asset. Quotes keep each date
		// argument, with its inner space, as one argument.
		run("v=java.util.Vector#new", "com.zalralix.xcelerate.asset.WebReferencesManager#Install @v / null false",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=WebReferences webroot=SiteA webreferenceurl=second"
						+ " assetid=" + second + " assettype=Article httpstatus=200 template=Layout \"modifieddate=2024-01-01 00:00:00\""
						+ " \"createddate=2024-01-01 00:00:00\"");
		IAsset loaded = cacheLoad(first);
		cacheLoad(second);
		assertTrue(cached(first) && cached(second));
		IAsset again = cacheLoad(first);
		// A second load of First returns a different object with the same name, so the cache hands
		// out copies.
		assertNotSame(loaded, again);
		assertEquals("First", again.Get("name"));

		// Saving First through an editable load and then refreshing keys removes only First's key.
		// Second's key stays, and the next load of First reads the new name.
		run("asset.Load NAME=e TYPE=Article FIELD=name VALUE=First OPTION=editable", "COM.FutureTense.Interfaces.ICS#SetVar e:name Renamed",
				"asset.Gather NAME=e PREFIX=e FIELDLIST=name", "asset.Save NAME=e", "keys=@c#keys");
		assertFalse(cached(first));
		assertTrue(cached(second));
		assertEquals("Renamed", cacheLoad(first).Get("name"));
	}

	@Test
	public void aPageWithoutASitePlanNodeComesBackFromTheAssetCache() {
		// Registers the Page type and one page, then loads it twice with the keys taken in
		// between. The second load therefore finds it in the cache.
		run("c=com.ralbevex.assetcache.AssetCacheProvider#getCache", "@c#clear",
				CM + "ftcmd=addrow tablename=AssetType assettype=Page plural=Pages logic=com.zalralix.xcelerate.asset.Page description=Page"
						+ " usesearchindex=0", "com.zalralix.xcelerate.asset.Asset#callInstall Page null Browser",
				CM + "ftcmd=addrow tablename=Page id=501 name=Home status=PL createdby=ann updatedby=ann createddate=2026-01-01 updateddate=2026-01-02",
				"l=com.zalralix.xcelerate.asset.Asset#Load 501 null false Page", "keys=@c#keys",
				"l=com.zalralix.xcelerate.asset.Asset#Load 501 null false Page");
		assertTrue(((Set<?>) ics.GetObj("keys")).contains("Page:501:2"));
		IAsset again = (IAsset) ics.GetObj("l");
		assertEquals("Home", again.Get("name"));
		// The copy from the cache has no site plan node, as the page never had one.
		assertNull(((Page) again).GetSiteNode());
	}

	/** Ann becomes an editor of site 7. */
	private void editorOfSite7() {
		// The Editor role for site 7 is set on the user and saved through the user manager. The
		// seeds run with SITEID=7.
		run("usermanager.GetUser USER=uid=ann,ou=people OBJVARNAME=u", "usermanager.GetUserRoles USER=uid=ann,ou=people SITE=7 OBJVARNAME=r",
				"rolelist.Add NAME=r ROLE=Editor", "ccuser.SetSiteRoles NAME=u SITE=7 OBJECT=r", "usermanager.SetUser OBJECT=u");
	}

	@Test
	public void checkInSeedsReportTheRevisionFromTheHistory() {
		editorOfSite7();
		String seed = "com.zalralix.xcelerate.rae.seed.AssetCheck";
		// Checking First out and back in with tracking on must report revision 1. It appears in
		// the output URL-encoded as versionnum%3D1.
		run("asset.Track TYPE=Article", seed + "OutSeed ASSETTYPE=Article ASSETNAME=First SITEID=7",
				seed + "InSeed ASSETTYPE=Article ASSETNAME=First SITEID=7 KEEPCHECKEDOUT=false");
		assertTrue(out.toString(), out.toString().contains("versionnum%3D1"));
		// With SHOWHISTORY=true the history is listed under LIST, with one row for the single
		// check-in.
		run(seed + "OutStatusSeed ASSETTYPE=Article ASSETNAME=First SITEID=7 SHOWHISTORY=true");
		assertEquals(1, rows("LIST"));
	}

	@Test
	public void saveSeedWithoutAFieldListSavesThePrefixedFields() throws Exception {
		editorOfSite7();
		// The fields are set under defPrefix, and the seed gets no field list. Both name and
		// description must still be saved.
		run("COM.FutureTense.Interfaces.ICS#SetVar defPrefix:name Third", "COM.FutureTense.Interfaces.ICS#SetVar defPrefix:description three",
				"com.zalralix.xcelerate.rae.seed.AssetSaveSeed ASSETTYPE=Article ASSETNAME=Third SITEID=7",
				"asset.List TYPE=Article FIELD1=name VALUE1=Third LIST=saved");
		assertEquals(1, rows("saved"));
		assertEquals("three", ics.GetList("saved").getValue("description"));
	}

	@Test
	public void importSeedSavesAWordDocumentAsANewAsset() throws Exception {
		editorOfSite7();
		// Sets up a Template type, a start menu item NewArticle for Article content forms, and an
		// external client row for Article on site 7. The client id goes into cid. The SQL puts the
		// start menu row in list menu.
		run("t=com.zalralix.xcelerate.asset.AssetType#Create", "@t#Set assettype Template",
				"@t#Set logic com.zalralix.assetframework.complexasset.ComplexAsset", "@t#Set plural Templates", "@t#Set usesearchindex 0", "@t#Save",
				"atm=com.zalralix.assetframework.assettypemanager.AssetTypeManager#new", "tm=@atm#locateAssetManager Template",
				"v=java.util.Vector#new", "@tm#install @v null Browser false", "assocnamedmanager.Install ACLLIST=Browser",
				"startmenu.Install ACLLIST=Browser", "externalclientsmanager.Install ACLLIST=Browser", "externalclientsconfigmanager.Install ACLLIST=Browser",
				"startmenu.Create OBJVARNAME=i", "startmenuitem.SetName NAME=i VALUE=NewArticle", "startmenuitem.SetItemType NAME=i VALUE=ContentForm",
				"startmenuitem.SetAssettype NAME=i VALUE=Article", "startmenu.Save OBJECT=i",
				"COM.FutureTense.Interfaces.ICS#SQL StartMenu \"select id from StartMenu\" menu -1 false null",
				"externalclientsmanager.Create OBJVARNAME=c", "externalclientsitem.SetClientApp NAME=c VALUE=MSWord",
				"externalclientsitem.SetAssetType NAME=c VALUE=Article", "externalclientsitem.SetPubId NAME=c VALUE=7", "externalclientsmanager.Save OBJECT=c",
				"externalclientsitem.GetID NAME=c VARNAME=cid");
		// Saves two config rows for subtype News and property name, actions enable and
		// preserveformat, both with value true.
		for (String action : new String[] { "enable", "preserveformat" }) {
			run("externalclientsconfigmanager.Create OBJVARNAME=k", "externalclientsconfigitem.SetClientId NAME=k VALUE=" + ics.GetVar("cid"),
					"externalclientsconfigitem.SetSubType NAME=k VALUE=News", "externalclientsconfigitem.SetProperty NAME=k VALUE=name",
					"externalclientsconfigitem.SetAction NAME=k VALUE=" + action, "externalclientsconfigitem.SetValue NAME=k VALUE=true",
					"externalclientsconfigmanager.Save OBJECT=k");
		}
		// the document: the asset's type, site, subtype, client and start menu item as custom properties, its name as a bookmark
		File doc = home.newFile("in.docx");
		// The document is a zip with a custom properties entry and a body entry.
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(doc))) {
			StringBuilder props = new StringBuilder("<Properties>");
			String menu = ics.GetList("menu").getValue("id");
			for (String p : new String[] { "assettype=Article", "Publist=7", "subtype=News", "clientapp=MSWord", "SMENUITEMID=" + menu }) {
				// Each key=value becomes a property element by turning = into the end of the name
				// attribute. For example, subtype=News gives <property
				// name="subtype">News</property>.
				props.append("<property name=\"").append(p.replace("=", "\">")).append("</property>");
			}
			z.putNextEntry(new ZipEntry("docProps/custom.xml"));
			z.write(props.append("</Properties>").toString().getBytes(StandardCharsets.UTF_8));
			z.putNextEntry(new ZipEntry("word/document.xml"));
			// Bookmark cs_name wraps the text Imported. The saved asset is found by that name, and
			// it must carry subtype News.
			z.write(("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:bookmarkStart w:id=\"1\""
					+ " w:name=\"cs_name\"/><w:r><w:t>Imported</w:t></w:r><w:bookmarkEnd w:id=\"1\"/></w:p></w:body></w:document>").getBytes(StandardCharsets.UTF_8));
		}
		// The file goes into INPUTFILE as an FTVAL, and INFILETYPE gives its extension.
		run("fv=COM.FutureTense.Interfaces.FTVAL#forFile " + doc, "COM.FutureTense.Interfaces.ICS#SetVar INPUTFILE @fv",
				"com.zalralix.xcelerate.rae.seed.AssetImportSeed INFILETYPE=.docx", "asset.List TYPE=Article FIELD1=name VALUE1=Imported LIST=imported");
		assertEquals(1, rows("imported"));
		assertEquals("News", ics.GetList("imported").getValue("subtype"));
	}

	@Test
	public void importSeedSkipsTheElementBookmarkOfAFieldThatIsNoArrayAndReadsTheRest() throws Exception {
		// Runs the whole previous test first, so the types, menu item, client, config rows and
		// in.docx exist.
		importSeedSavesAWordDocumentAsANewAsset();
		// the same properties; the bookmark name_1 (name is no array) comes before the name
		File doc = home.newFile("second.docx");
		try (ZipFile in = new ZipFile(new File(home.getRoot(), "in.docx")); ZipOutputStream z = new ZipOutputStream(new FileOutputStream(doc))) {
			z.putNextEntry(new ZipEntry("docProps/custom.xml"));
			// The custom properties are copied unchanged from in.docx.
			z.write(in.getInputStream(in.getEntry("docProps/custom.xml")).readAllBytes());
			z.putNextEntry(new ZipEntry("word/document.xml"));
			// Bookmark cs_name_1 comes before cs_name. The asset must still be saved with the name
			// Again.
			z.write(("<w:document xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\"><w:body><w:p><w:bookmarkStart w:id=\"1\""
					+ " w:name=\"cs_name_1\"/><w:r><w:t>Other</w:t></w:r><w:bookmarkEnd w:id=\"1\"/></w:p><w:p><w:bookmarkStart w:id=\"2\""
					+ " w:name=\"cs_name\"/><w:r><w:t>Again</w:t></w:r><w:bookmarkEnd w:id=\"2\"/></w:p></w:body></w:document>").getBytes(StandardCharsets.UTF_8));
		}
		run("fv=COM.FutureTense.Interfaces.FTVAL#forFile " + doc, "COM.FutureTense.Interfaces.ICS#SetVar INPUTFILE @fv",
				"com.zalralix.xcelerate.rae.seed.AssetImportSeed INFILETYPE=.docx", "asset.List TYPE=Article FIELD1=name VALUE1=Again LIST=again");
		assertEquals(1, rows("again"));
	}

	@Test
	public void tempObjectsAreSetAndReadBack() {
		// The text in up is stored as file t.txt, and its id lands in t. Get reads it back into
		// the blob back and the file name f.
		run("COM.FutureTense.Interfaces.ICS#SetVar up \"temp text\"", "tempobjects.Install", "tempobjects.Set BINVARNAME=up FILE=t.txt VARNAME=t");
		run("tempobjects.Get ID=" + ics.GetVar("t") + " BINVARNAME=back VARNAME=f");
		assertEquals(0, ics.GetErrno());
		assertEquals("t.txt", ics.GetVar("f"));
		assertEquals("temp text", new String(ics.GetCgi("back").getBlob()));
	}

	@Test
	public void pagesSavedTogetherKeepTheirUploadInTheTypesFolder() throws Exception {
		// The Page type is installed with storage folder storage/Page. SetDefaultFolderVariables
		// runs on p0 after Gather and before SaveAll.
		run(CM + "ftcmd=addrow tablename=AssetType assettype=Page plural=Pages logic=com.zalralix.xcelerate.asset.Page description=Page"
				+ " usesearchindex=0", "com.zalralix.xcelerate.asset.Asset#callInstall Page storage/Page Browser", "asset.Create NAME=p0 TYPE=Page",
				"COM.FutureTense.Interfaces.ICS#SetVar p0:name Home", "COM.FutureTense.Interfaces.ICS#SetVar p0:urlexternaldoc \"page text\"",
				"COM.FutureTense.Interfaces.ICS#SetVar p0:urlexternaldoc_file body.txt", "asset.Gather NAME=p0 PREFIX=p0",
				"@p0#SetDefaultFolderVariables", "COM.FutureTense.Interfaces.ICS#SetVar pTotal 1",
				"com.zalralix.xcelerate.jsp.asset.SaveAll type=Page prefix=p");
		String folder = ((IAsset) ics.GetObj("p0")).Get("urlexternaldoc_folder");
		// The upload folder must equal the blob dir derived from the file name, and the file must
		// sit under storage/Page in that folder.
		assertEquals(Utilities.getBLOBDir("body.txt"), folder);
		assertEquals("page text", Utilities.readFile("storage/Page/" + folder + "body.txt"));
	}

	@Test
	public void namedObjectsMustExist() {
		// Four calls that name no object, or an absent one. Each must set the errno asserted after
		// it.
		run("asset.Save");
		assertEquals(-10004, ics.GetErrno());
		run("asset.CheckIn NAME=nothing");
		assertEquals(-10005, ics.GetErrno());
		run("asset.CheckOut TYPE=Article OBJECTTYPE=Article OBJECTID=42");
		assertEquals(-101, ics.GetErrno());
		run("asset.Scatter NAME=nothing PREFIX=p");
		assertEquals(-10005, ics.GetErrno());
	}

	@Test
	public void clearLocksReleasesLocksNestedInsideAWriteLock() throws Exception {
		LockManager held = new LockManager(ics);
		// One manager takes a write, a non-exclusive write and a read lock on the same name, and
		// clearLocks must release all three.
		held.enterWriteLock("nested");
		held.enterNonExWriteLock("nested");
		held.enterReadLock("nested");
		held.clearLocks();
		LockManager other = new LockManager(ics);
		// A second manager's no-wait write lock on the same name checks that nothing is still
		// held.
		other.enterWriteLockNoWait("nested");
		other.leaveWriteLock("nested");
	}
}

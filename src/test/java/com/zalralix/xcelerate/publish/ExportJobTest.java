/*
 * Sets up an Article asset type, a logged-in user and one saved asset, then approves that asset
 * for an export target and runs a publishing session whose exporter renders one page reference to
 * disk. The `start` method runs after the inherited publishing-table install, because JUnit 4 runs
 * a superclass's `@Before` methods first. The test relies on the asset `a0` and the two
 * SiteCatalog rows that `start` leaves behind. The exported file's contents are compared with what
 * `ArticlePage` prints for the asset's type and id.
 */
package com.zalralix.xcelerate.publish;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * Through the runner's session an asset made by the asset code is approved for an export
 * target, and a publishing session exports its page to a file that is read back.
 */
public class ExportJobTest extends PublishSession {

	@Before
	public void start() throws Exception {
		// The commands run in order. The Article type is registered and installed before
		// `asset.Create` makes `a0`, and `pubid` is set as a session variable before the save. The
		// last SiteCatalog row binds `Article/Detail` to `ArticlePage`, so the exported content is
		// fixed by that element.
		run("assettype.Install", "com.ralbevex.queue.PersistentAssetQueueRegistry#install",
				"com.ralbevex.search.source.AssetIndexSourceConfigImpl#install", "assetsubtypes.Install ACLLIST=Browser",
				"assetpublication.Install", "embeddedreferencetable.Install ACLLIST=Browser",
				"assetexporttargetmanager.Install ACLLIST=Browser",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=AssetType assettype=Article plural=Articles"
						+ " logic=com.zalralix.xcelerate.asset.Asset description=Article usesearchindex=0 canbechild=T",
				"com.zalralix.xcelerate.asset.Asset#callInstall Article null Browser", "COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1", "usermanager.Install ACLLIST=Browser",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SystemUsers id=uid=ann,ou=people username=ann password=pw",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SystemUserAttr id=uid=ann,ou=people name=displayname value=Ann",
				"usermanager.LoginUser USERNAME=ann PASSWORD=pw VARNAME=loggedin",
				"asset.Create NAME=a0 TYPE=Article", "COM.FutureTense.Interfaces.ICS#SetVar a0:name First",
				"asset.Gather NAME=a0 PREFIX=a0", "asset.Save NAME=a0",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SiteCatalog"
						+ " pagename=OpenMarket/Xcelerate/PrologActions/Publish/Export/ExportRender rootelement=COM.FutureTense.Export.ExportRender",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SiteCatalog pagename=Article/Detail rootelement="
						+ ArticlePage.class.getName());
	}

	@Test
	public void approvedAssetIsExportedToAFile() throws Exception {
		// `a0` is the asset object that setup keeps in the session. Its object id becomes the
		// `cid` of the page reference and is part of the expected output.
		String id = ((IAsset) ics.GetObj("a0")).GetObjectId().toString();
		// The delivery type 1001 is the Export row that `PublishSession` adds before this class's
		// setup runs.
		String target = target("ToDisk", "1001");
		File root = new File(home.getRoot(), "export");
		// Approval happens before the session is created. The session id lands in `sid` and is
		// read while the next `run` call's arguments are built, so the two batches cannot be
		// merged into one call.
		run("approvals.Create OBJVARNAME=apps", "approvals.Add NAME=apps ASSET=a0", "approvedassets.ApproveAssets TARGET=" + target + " OBJECT=apps",
				"pubsessionmanager.Create TARGET=" + target + " USER=editor VARNAME=sid");
		// The exporter is bound to the loaded session `ps` and writes under `root`. `AddReference`
		// queues one page with `c` and `cid` arguments, and `Export` renders it.
		run("pubsessionmanager.Load ID=" + ics.GetVar("sid") + " OBJVARNAME=ps",
				"exporter.Create TARGET=" + target + " ROOTFOLDER=" + root + " VIRTUALFOLDER=/ PUBSESSION=ps",
				"exporter.AddReference PAGENAME=Article/Detail cid=" + id + " c=Article", "exporter.Export");
		assertEquals(0, ics.GetErrno());
		// Exactly one file is expected under `root`. For an asset id of 123 it must hold
		// `<p>Article 123</p>`.
		File[] files = root.listFiles();
		assertEquals(1, files.length);
		assertEquals("<p>Article " + id + "</p>", new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
	}
}

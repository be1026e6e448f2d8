/*
 * Builds a database with a Publication row for SiteA and two Article rows tied to it through
 * AssetPublication. It then drives the CSDT services by command name, with a value object holding
 * ids, data store and site. A listing comes back in the value object's response, framed by
 * BEGINMSG and ENDMSG, and csdt appends the returned list to it. Export writes asset files under
 * the home's export folder; one test moves them to a second home with a fresh CS before importing,
 * deleting and importing again.
 */
package com.ralbevex.csdt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.Runner;

import com.ralbevex.csdt.service.factory.CSDTServicefactory;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;

/**
 * Through the runner's session, two assets placed on a site are listed by the service
 * CSDTServicefactory gives for "listcs", exported to files by "export" and imported from them into an
 * empty database by "import", where "delete" removes one again.
 */
public class CSDTJobTest extends RunnerSession {

	/** The tables of the session's database, with the site SiteA. */
	private void install() {
		// Runs in both homes, since the second home's database starts with none of these tables.
		run("com.zalralix.xcelerate.common.EventManager#install", "assettype.Install", "assetsubtypes.Install ACLLIST=Browser",
				"assetpublication.Install", "embeddedreferencetable.Install ACLLIST=Browser", "assocnamedmanager.Install ACLLIST=Browser",
				CM + "ftcmd=createtable tablename=Publication systable=obj colname0=name colvalue0=VARCHAR(64)",
				CM + "ftcmd=addrow tablename=Publication id=7 name=SiteA");
	}

	@Before
	public void given() {
		install();
		// Article 41 is PL and 42 is ED, with equal created and updated times; the
		// AssetPublication rows put both on pubid 7, which is SiteA.
		run(CM + "ftcmd=addrow tablename=AssetType assettype=Article plural=Articles logic=com.zalralix.xcelerate.asset.Asset"
						+ " description=Article usesearchindex=0",
				"com.zalralix.xcelerate.asset.Asset#callInstall Article null Browser",
				CM + "ftcmd=addrow tablename=Article id=41 name=First description=one status=PL createdby=ann updatedby=ann createddate=2026-01-01 updateddate=2026-01-02",
				CM + "ftcmd=addrow tablename=Article id=42 name=Second description=two status=ED createdby=ann updatedby=ann createddate=2026-01-01 updateddate=2026-01-02",
				CM + "ftcmd=addrow tablename=AssetPublication id=1 assetid=41 assettype=Article pubid=7",
				CM + "ftcmd=addrow tablename=AssetPublication id=2 assetid=42 assettype=Article pubid=7");
	}

	/** The listing of the two assets on SiteA. */
	private static String listed() {
		String sep = CSDTService.FIELDSEP;
		// Each row is type, id, name with its status in parentheses, description, updated time
		// with seconds and fraction, and site, joined by FIELDSEP and ended by ROWSEP. For 41 that
		// is Article, 41, First (status=PL), one, the time, SiteA.
		return CSDTService.BEGINMSG + "Article" + sep + "41" + sep + "First (status=PL)" + sep + "one" + sep + "2026-01-02 00:00:00.0" + sep
				+ "SiteA" + CSDTService.ROWSEP + "Article" + sep + "42" + sep + "Second (status=ED)" + sep + "two" + sep + "2026-01-02 00:00:00.0"
				+ sep + "SiteA" + CSDTService.ROWSEP + CSDTService.ENDMSG;
	}

	@Test
	public void twoAssetsOfASiteAreListed() throws Exception {
		// listcs returns an empty list, so csdt's result is the listing followed by [].
		assertEquals(listed() + "[]", csdt(null, "listcs", "Article:*"));
	}

	@Test
	public void twoAssetsAreExportedToFiles() throws Exception {
		csdt("ws", "export", "Article:*");
		List<String> files = exported();
		// One .main.xml file per exported asset is expected.
		assertEquals(2, files.size());
		assertTrue(files.get(0), files.get(0).contains("<value class=\"java.lang.String\">one</value>") && files.get(0).contains("SiteA"));
		assertTrue(files.get(1), files.get(1).contains("<value class=\"java.lang.String\">Second</value>"));
	}

	@Test
	public void exportedAssetsAreImportedIntoAnEmptyDatabaseAndDeleted() throws Exception {
		csdt("ws", "export", "Article:*");
		// The first CS is closed before the second home is set. Because ics and runner are
		// replaced, stopSession closes the second CS. The new runner's output is discarded, so out
		// keeps only the first session's calls.
		ics.close();
		// the exported files go with the developer to a second server's home
		File second = home.newFolder("second");
		Files.move(new File(home.getRoot(), "export").toPath(), new File(second, "export").toPath());
		System.setProperty("cs.home", second.getPath());
		ics = Factory.newCS();
		runner = new Runner(ics, new PrintStream(new ByteArrayOutputStream()));
		install();
		// Import reads the files moved under the second home's export folder.
		String imported = csdt("ws", "import", "Article:*");
		assertTrue(imported, imported.contains("Saved Article:41") && imported.contains("Saved Article:42"));
		// The listing after import equals the original, so ids, names, statuses, descriptions,
		// updated times and site all survive the move.
		assertEquals(listed() + "[]", csdt(null, "listcs", "Article:*"));
		ServiceQueryValueObject vo = new ServiceQueryValueObject();
		// Delete is keyed by the type, a dash and the row's fw_uid, read here by SQL on id 41. Its
		// response names the deleted asset inside an assetid element with a trailing comma.
		vo.setDSKeys("Article-" + ics.SQL("Article", "SELECT fw_uid FROM Article WHERE id=41", null, -1, false, true, new StringBuffer()).getValue("fw_uid"));
		CSDTServicefactory.getService("delete").execute(ics, vo);
		assertEquals("<assetid>Article:41,</assetid>", vo.getResponse());
		// The non-greedy pattern removes everything from the first Article to the first ROWSEP,
		// which is 41's row, so only 42's row stays expected.
		assertEquals(listed().replaceFirst("Article.*?" + CSDTService.ROWSEP, "") + "[]", csdt(null, "listcs", "Article:*"));
		// importing again brings the deleted asset back and skips the one whose updated date the files hold
		imported = csdt("ws", "import", "Article:*");
		assertTrue(imported, imported.contains("Saved Article:41") && imported.contains("SKIPPING Article:42 as it has same timestamp as that in CS."));
	}

	/**
	 * The store is null for listing and ws for export and import. The result is the response text
	 * followed by the returned list, for a listing listed() then [].
	 */
	private String csdt(String store, String command, String ids) throws Exception {
		ServiceQueryValueObject vo = new ServiceQueryValueObject();
		vo.setIds(ids);
		vo.setDataStoreName(store);
		vo.setSourceSiteNames("SiteA");
		List<String> out = CSDTServicefactory.getService(command).execute(ics, vo);
		return vo.getResponse() + out;
	}

	/** The texts of the exported asset files, by file name. */
	private List<String> exported() throws Exception {
		List<String> texts = new ArrayList<String>();
		// Only files ending in .main.xml under the ASSET metadata folder of store ws are read,
		// sorted by file name rather than full path; try closes the walk's stream. A missing
		// folder makes Files.walk throw.
		try (Stream<Path> files = Files.walk(new File(home.getRoot(), "export/envision/ws/src/_metadata/ASSET").toPath())) {
			for (Path f : files.filter(f -> f.toString().endsWith(".main.xml")).sorted(Comparator.comparing(Path::getFileName)).toArray(Path[]::new)) {
				texts.add(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
			}
		}
		return texts;
	}

	@Test
	public void aSiteListingSinceADateLeavesOutTheAssetsUpdatedBefore() throws Exception {
		ServiceQueryValueObject vo = new ServiceQueryValueObject();
		vo.setIds("Article:*");
		vo.setSourceSiteNames("SiteA");
		// A cut before both rows' updated time keeps both rows, while a cut after it leaves just
		// BEGINMSG and ENDMSG. Here the response alone is compared, without any returned list.
		vo.setModifiedSince("2026-01-01 00:00:00");
		CSDTServicefactory.getService("listcs").execute(ics, vo);
		assertEquals(listed(), vo.getResponse());
		vo.setModifiedSince("2026-01-03 00:00:00");
		CSDTServicefactory.getService("listcs").execute(ics, vo);
		assertEquals(CSDTService.BEGINMSG + CSDTService.ENDMSG, vo.getResponse());
	}

	@Test
	public void anUnknownTypeListsNothing() throws Exception {
		ServiceQueryValueObject vo = new ServiceQueryValueObject();
		// Story has no table, and the command is given as ListCS, so the lookup must accept that
		// case too; the response is an empty frame.
		vo.setIds("Story:41");
		CSDTServicefactory.getService("ListCS").execute(ics, vo);
		assertEquals(CSDTService.BEGINMSG + CSDTService.ENDMSG, vo.getResponse());
	}

	@Test
	public void anUnknownCommandIsRefused() {
		try {
			// getService refuses the unknown command by throwing, and the message names the
			// command. fail throws an AssertionError, which the Exception catch does not take.
			CSDTServicefactory.getService("copy");
			fail();
		} catch (Exception e) {
			assertEquals("Service not supported : copy", e.getMessage());
		}
	}
}

package com.ralbevex.csdt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;

import com.ralbevex.csdt.service.factory.CSDTServicefactory;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;

/**
 * J27: through the runner's session, two assets placed on a site are listed by the service
 * CSDTServicefactory gives for "listcs" and exported to files by "export".
 */
public class CSDTJobTest extends RunnerSession {

	@Override
	protected void prepareHome(File dir) throws Exception {
		File ini = new File(dir, "futuretense_xcel.ini");
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("futuretense_xcel.ini")) {
			Files.copy(in, ini.toPath());
		}
		Files.write(ini.toPath(), ("\ncs.csdtfolder=" + home.getRoot().getPath().replace('\\', '/') + "/export\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
	}

	/** The tables of the session's database, with the site SiteA and the asset type Article. */
	private void install() {
		run("com.zalralix.xcelerate.common.EventManager#install", "assettype.Install", "assetsubtypes.Install ACLLIST=Browser",
				"assetpublication.Install", "embeddedreferencetable.Install ACLLIST=Browser", "assocnamedmanager.Install ACLLIST=Browser",
				CM + "ftcmd=createtable tablename=Publication systable=obj colname0=name colvalue0=VARCHAR(64)",
				CM + "ftcmd=addrow tablename=Publication id=7 name=SiteA",
				CM + "ftcmd=addrow tablename=AssetType assettype=Article plural=Articles logic=com.zalralix.xcelerate.asset.Asset"
						+ " description=Article usesearchindex=0",
				"com.zalralix.xcelerate.asset.Asset#callInstall Article null Browser");
	}

	@Before
	public void given() {
		install();
		run(CM + "ftcmd=addrow tablename=Article id=41 name=First description=one status=PL createdby=ann updatedby=ann createddate=2026-01-01 updateddate=2026-01-02",
				CM + "ftcmd=addrow tablename=Article id=42 name=Second description=two status=ED createdby=ann updatedby=ann createddate=2026-01-01 updateddate=2026-01-02",
				CM + "ftcmd=addrow tablename=AssetPublication id=1 assetid=41 assettype=Article pubid=7",
				CM + "ftcmd=addrow tablename=AssetPublication id=2 assetid=42 assettype=Article pubid=7");
	}

	@Test
	public void twoAssetsOfASiteAreListed() throws Exception {
		ServiceQueryValueObject vo = new ServiceQueryValueObject();
		vo.setIds("Article:*");
		vo.setSourceSiteNames("SiteA");
		CSDTServicefactory.getService("listcs").execute(ics, vo);
		String sep = CSDTService.FIELDSEP;
		assertEquals(CSDTService.BEGINMSG + "Article" + sep + "41" + sep + "First (status=PL)" + sep + "one" + sep + "2026-01-02 00:00:00.0" + sep + "SiteA"
				+ CSDTService.ROWSEP + "Article" + sep + "42" + sep + "Second (status=ED)" + sep + "two" + sep + "2026-01-02 00:00:00.0" + sep + "SiteA"
				+ CSDTService.ROWSEP + CSDTService.ENDMSG, vo.getResponse());
	}

	@Test
	public void twoAssetsAreExportedToFiles() throws Exception {
		ServiceQueryValueObject vo = new ServiceQueryValueObject();
		vo.setIds("Article:*");
		vo.setDataStoreName("ws");
		CSDTServicefactory.getService("export").execute(ics, vo);
		List<String> files = exported();
		assertEquals(2, files.size());
		assertTrue(files.get(0), files.get(0).contains("<value class=\"java.lang.String\">one</value>") && files.get(0).contains("SiteA"));
		assertTrue(files.get(1), files.get(1).contains("<value class=\"java.lang.String\">Second</value>"));
	}

	/** The texts of the exported asset files, by file name. */
	private List<String> exported() throws Exception {
		List<String> texts = new ArrayList<String>();
		try (Stream<Path> files = Files.walk(new File(home.getRoot(), "export/envision/ws/src/_metadata/ASSET").toPath())) {
			for (Path f : files.filter(f -> f.toString().endsWith(".main.xml")).sorted(Comparator.comparing(Path::getFileName)).toArray(Path[]::new)) {
				texts.add(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
			}
		}
		return texts;
	}

	@Test
	public void anUnknownTypeListsNothing() throws Exception {
		ServiceQueryValueObject vo = new ServiceQueryValueObject();
		vo.setIds("Story:41");
		CSDTServicefactory.getService("ListCS").execute(ics, vo);
		assertEquals(CSDTService.BEGINMSG + CSDTService.ENDMSG, vo.getResponse());
	}

	@Test
	public void anUnknownCommandIsRefused() {
		try {
			CSDTServicefactory.getService("copy");
			fail();
		} catch (Exception e) {
			assertEquals("Service not supported : copy", e.getMessage());
		}
	}
}

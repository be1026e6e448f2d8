package com.ralbevex.csdt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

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

import com.ralbevex.csdt.service.factory.CSDTServicefactory;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;

/**
 * J27 (list): through the runner's session, two assets placed on a site are listed by the service
 * CSDTServicefactory gives for "listcs".
 */
public class CSDTJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private ICS ics;
	private Runner runner;

	@Before
	public void start() throws Exception {
		System.setProperty("cs.home", home.getRoot().getPath());
		ics = Factory.newCS();
		runner = new Runner(ics, new PrintStream(new ByteArrayOutputStream()));
		String cm = "COM.FutureTense.Interfaces.ICS#CatalogManager ";
		run("com.zalralix.xcelerate.asset.AssetPublicationTable#install",
				cm + "ftcmd=createtable tablename=Publication systable=obj colname0=name colvalue0=VARCHAR(64)",
				cm + "ftcmd=createtable tablename=AssetType systable=obj colname0=assettype colvalue0=VARCHAR(64) colname1=description colvalue1=VARCHAR(64) colname2=plural colvalue2=VARCHAR(64)",
				cm + "ftcmd=createtable tablename=Article systable=obj colname0=name colvalue0=VARCHAR(64) colname1=description colvalue1=VARCHAR(64)"
						+ " colname2=subtype colvalue2=VARCHAR(64) colname3=status colvalue3=VARCHAR(2) colname4=updateddate colvalue4=TIMESTAMP",
				cm + "ftcmd=addrow tablename=Publication id=7 name=SiteA",
				cm + "ftcmd=addrow tablename=AssetType id=3 assettype=Article",
				cm + "ftcmd=addrow tablename=Article id=41 name=First description=one status=PL",
				cm + "ftcmd=addrow tablename=Article id=42 name=Second description=two status=ED",
				cm + "ftcmd=addrow tablename=AssetPublication id=1 assetid=41 assettype=Article pubid=7",
				cm + "ftcmd=addrow tablename=AssetPublication id=2 assetid=42 assettype=Article pubid=7");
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

	@Test
	public void twoAssetsOfASiteAreListed() throws Exception {
		ServiceQueryValueObject vo = new ServiceQueryValueObject();
		vo.setIds("Article:*");
		vo.setSourceSiteNames("SiteA");
		CSDTServicefactory.getService("listcs").execute(ics, vo);
		String sep = CSDTService.FIELDSEP;
		assertEquals(CSDTService.BEGINMSG + "Article" + sep + "41" + sep + "First (status=PL)" + sep + "one" + sep + sep + "SiteA"
				+ CSDTService.ROWSEP + "Article" + sep + "42" + sep + "Second (status=ED)" + sep + "two" + sep + sep + "SiteA"
				+ CSDTService.ROWSEP + CSDTService.ENDMSG, vo.getResponse());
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

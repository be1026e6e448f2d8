package com.ralbevex.csdt.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;


import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;

import com.ralbevex.csdt.service.factory.CSDTServicefactory;
import com.ralbevex.csdt.service.valueobject.ServiceQueryValueObject;

/**
 * J27 (list): through the runner's session, two assets placed on a site are listed by the service
 * CSDTServicefactory gives for "listcs".
 */
public class CSDTJobTest extends RunnerSession {

	@Before
	public void given() {
		run("com.zalralix.xcelerate.asset.AssetPublicationTable#install",
				CM + "ftcmd=createtable tablename=Publication systable=obj colname0=name colvalue0=VARCHAR(64)",
				CM + "ftcmd=createtable tablename=AssetType systable=obj colname0=assettype colvalue0=VARCHAR(64) colname1=description colvalue1=VARCHAR(64) colname2=plural colvalue2=VARCHAR(64)",
				CM + "ftcmd=createtable tablename=Article systable=obj colname0=name colvalue0=VARCHAR(64) colname1=description colvalue1=VARCHAR(64)"
						+ " colname2=subtype colvalue2=VARCHAR(64) colname3=status colvalue3=VARCHAR(2) colname4=updateddate colvalue4=TIMESTAMP",
				CM + "ftcmd=addrow tablename=Publication id=7 name=SiteA",
				CM + "ftcmd=addrow tablename=AssetType id=3 assettype=Article",
				CM + "ftcmd=addrow tablename=Article id=41 name=First description=one status=PL",
				CM + "ftcmd=addrow tablename=Article id=42 name=Second description=two status=ED",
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

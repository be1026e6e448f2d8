/*
 * Before each test, installs the event manager and the publication, saved search, active list and
 * asset publication tables. It then saves site SiteA and keeps its object id as a string. Tests
 * drive saved-search and active-list tags against that id, or build SearchList objects over
 * Article rows and read them back through names.
 */
package com.zalralix.xcelerate.activelist;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.sortlist.SearchItem;
import com.zalralix.xcelerate.sortlist.SearchList;

/**
 * Through the runner's session two searches are saved for a site and read back, and a user's
 * active list gets two assets of the site, one of which is deleted from every list; a search list of
 * assets keeps its matches sorted.
 */
public class SearchesAndActiveListJobTest extends RunnerSession {

	private String site;

	@Before
	public void start() {
		run("com.zalralix.xcelerate.common.EventManager#install", "publication.Install ACLLIST=Browser",
				"savesearchmanager.Install ACLLIST=Browser", "activelist.Install ACLLIST=Browser", "assetpublication.Install",
				"s=com.zalralix.xcelerate.site.Publication#new SiteA desc sa", "@s#Save");
		// The object id is read only after @s#Save has run.
		site = String.valueOf(((Publication) ics.GetObj("s")).GetObjectId());
	}

	@Test
	public void searchesAreSavedAndActiveItemsListedPerSite() {
		// Each search gets a criteria name, an asset type, a user and a site list holding only
		// this site before it is saved.
		for (String[] search : new String[][] { { "s1", "RecentArticles", "Article" }, { "s2", "AllImages", "Image" } }) {
			String n = search[0];
			run("savesearchmanager.Create OBJVARNAME=" + n, "savesearch.setCritName NAME=" + n + " VALUE=" + search[1],
					"savesearch.setAssetType NAME=" + n + " VALUE=" + search[2], "savesearch.SetUserName NAME=" + n + " VALUE=gus",
					"savesearch.GetSites NAME=" + n + " OBJVARNAME=sites", "sitelist.Add NAME=sites PUBID=" + site,
					"savesearch.SetSites NAME=" + n + " OBJECT=sites", "savesearchmanager.Save OBJECT=" + n);
		}
		// GetAll is filtered by this site and should list both searches. The saved id of s1 is
		// kept for the load that follows.
		run("savesearchmanager.GetAll PUBID=" + site + " LISTVARNAME=searches", "savesearch.GetID NAME=s1 VARNAME=s1id");
		assertEquals(2, ics.GetList("searches").numRows());
		run("savesearchmanager.Load ID=" + ics.GetVar("s1id") + " OBJVARNAME=loaded", "savesearch.GetCritName NAME=loaded VARNAME=crit");
		assertEquals("RecentArticles", ics.GetVar("crit"));

		int row = 1;
		for (String[] asset : new String[][] { { "Article", "501" }, { "Image", "601" } }) {
			// An active item only holds user, type and id. Each asset is therefore also added to
			// AssetPublication for this site, and row numbers those rows 1 and 2.
			run("activelist.Create OBJVARNAME=a", "activeitem.SetUser NAME=a VALUE=gus", "activeitem.SetAssettype NAME=a VALUE=" + asset[0],
					"activeitem.SetAssetID NAME=a VALUE=" + asset[1], "activelist.Save OBJECT=a",
					"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=AssetPublication id=" + row++ + " assetid=" + asset[1]
							+ " assettype=" + asset[0] + " pubid=" + site);
		}
		// A zero errno and an actTotal of 2 show that both items belong to the user on this site.
		run("activelist.GetUserList USER=gus SITE=" + site + " PREFIX=act");
		assertEquals(0, ics.GetErrno());
		assertEquals("2", ics.GetVar("actTotal"));
		// Deleting Image 601 takes it off the lists, so the count drops to 1.
		run("activelist.DeleteAsset ASSETTYPE=Image ASSETID=601", "activelist.GetUserList USER=gus SITE=" + site + " PREFIX=act");
		assertEquals("1", ics.GetVar("actTotal"));
	}

	@Test
	public void aGatheredSearchKeepsTheScatteredCriteria() {
		// Scatter writes the criteria under prefix p, and Gather reads them into a fresh object.
		// GetUrlCritSTR must also set c_file, asserted as url_file.
		run("savesearchmanager.Create OBJVARNAME=s", "savesearch.setURLCritSTR NAME=s VALUE=crit", "savesearch.Scatter NAME=s PREFIX=p",
				"savesearchmanager.Create OBJVARNAME=g", "savesearch.Gather NAME=g PREFIX=p", "savesearch.GetUrlCritSTR NAME=g VARNAME=c");
		assertEquals("crit url_file", ics.GetVar("c") + " " + ics.GetVar("c_file"));
	}

	@Test
	public void searchListKeepsTheMatchesSortedEitherWay() throws Exception {
		run("com.zalralix.xcelerate.asset.Asset#Install null null Browser false Article");
		// Apple and Zebra each contain both e and a. Mango contains only a and has status VO, and
		// Kiwi contains neither letter. Only the first two are expected back.
		for (String[] a : new String[][] { { "501", "Zebra", "ED" }, { "502", "Apple", "PL" }, { "503", "Mango", "VO" }, { "504", "Kiwi", "ED" } }) {
			run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=Article id=" + a[0] + " name=" + a[1] + " status=" + a[2]
					+ " createdby=gus updatedby=gus createddate=2026-01-01 updateddate=2026-01-02");
		}
		// The arguments are locale, type, search field, terms, sort field and an ascending flag.
		// The two lists differ only in that flag.
		run("up=com.zalralix.xcelerate.sortlist.SearchList#new en_US Article name e,a name true", "down=com.zalralix.xcelerate.sortlist.SearchList#new en_US Article name e,a name false");
		assertEquals("Apple,Zebra", names("up"));
		assertEquals("Zebra,Apple", names("down"));
	}

	@Test
	public void searchListIgnoresABlankLastTerm() throws Exception {
		run("com.zalralix.xcelerate.asset.Asset#Install null null Browser false Article",
				CM + "ftcmd=addrow tablename=Article id=502 name=Apple status=PL createdby=gus updatedby=gus createddate=2026-01-01 updateddate=2026-01-02");
		// After the comma the terms end in a blank term, and Apple must still be found.
		ics.SetObj("l", new SearchList(ics, "en_US", "Article", "name", "app, ", "name", true));
		assertEquals("Apple", names("l"));
	}

	private String names(String list) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (SearchItem item : ((SearchList) ics.GetObj(list)).getList()) {
			// Joins the assetname column with commas, with none before the first item.
			sb.append(sb.length() == 0 ? "" : ",").append(item.getColumnValue("assetname"));
		}
		return sb.toString();
	}

	@Test
	public void findWithoutAssetIdIsAnError() {
		// No ASSETID is given, and the call must set errno to -10004.
		run("activelist.Find USER=gus ASSETTYPE=Image OBJVARNAME=f");
		assertEquals(-10004, ics.GetErrno());
	}
}

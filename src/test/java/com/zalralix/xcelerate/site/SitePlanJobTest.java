/*
 * Checks site plan nodes, tree tabs and the asset cache through runner commands, each test
 * installing only what it uses. The first test saves a site root and two Unplaced page nodes,
 * places them one under the other and reads the path from the root, then saves a tree tab with two
 * sections and reads them back. The second names the pages along a node's path to the root. The
 * third loads a node-less site plan asset twice through a cleared cache. The last checks `Place`
 * without `NAME`.
 */
package com.zalralix.xcelerate.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Set;

import org.junit.Test;

import com.ralbevex.RunnerSession;
import com.zalralix.xcelerate.asset.SitePlanAsset;

/**
 * Through the runner's session a site's plan gets a root and two page nodes placed one under
 * the other, read back as the path from the root; a tree tab keeps two sections; a site plan asset
 * without a node is cached and comes back without one.
 */
public class SitePlanJobTest extends RunnerSession {

	/**
	 * A node id is read from the session object after `@...#Save`. Read before the save, it would
	 * not be the stored node's id.
	 */
	private String id(String obj) {
		return String.valueOf(((SitePlanNode) ics.GetObj(obj)).GetNodeId());
	}

	@Test
	public void pagesArePlacedUnderTheSiteRootAndSectionsKept() {
		run("com.zalralix.xcelerate.common.EventManager#install", "publication.Install ACLLIST=Browser", "siteplan.Install ACLLIST=Browser",
				"treetabmanager.Install ACLLIST=Browser", "s=com.zalralix.xcelerate.site.Publication#new SiteA desc sa", "@s#Save");
		// The root has a null parent and points at the saved site's object id, marked Placed.
		run("root=com.zalralix.xcelerate.site.SitePlanNode#new null Publication " + ((Publication) ics.GetObj("s")).GetObjectId() + " null null Placed",
				"@root#Save");
		// `home` and `news` are both made as Unplaced children of the root, for pages 501 and 502.
		run("home=com.zalralix.xcelerate.site.SitePlanNode#new " + id("root") + " Page 501 null null Unplaced", "@home#Save",
				"news=com.zalralix.xcelerate.site.SitePlanNode#new " + id("root") + " Page 502 null null Unplaced", "@news#Save");
		// `home` is placed under the root and `news` under the loaded `home`, each at rank 1, and
		// each parent is saved before the child is loaded. The path for `news` then has three
		// rows: root, home and news.
		run("siteplan.Place NAME=root NODEID=" + id("home") + " RANK=1", "@root#Save", "siteplan.Load NAME=h OBJECTID=" + id("home"),
				"siteplan.Place NAME=h NODEID=" + id("news") + " RANK=1", "@h#Save", "siteplan.Load NAME=n OBJECTID=" + id("news"),
				"siteplan.NodePath NAME=n LIST=path", "siteplan.UnPlacedAncestor NAME=n OUTPUT=unplaced");
		assertEquals(0, ics.GetErrno());
		assertEquals(3, ics.GetList("path").numRows());
		// Neither ancestor of `news` is left unplaced after both placements, so the output is
		// `false`.
		assertEquals("false", ics.GetVar("unplaced"));

		run("treetabmanager.Create OBJVARNAME=t", "treetab.SetTitle NAME=t VALUE=Content", "treetab.SetLineStyle NAME=t VALUE=solid",
				"treetab.SetPaneType NAME=t VALUE=tree", "treetab.GetSections NAME=t OBJVARNAME=secs");
		// Each pass creates a section from `secs`, names it and sets it back, so `secs` holds
		// Pages and Bookmarks.
		for (String name : new String[] { "Pages", "Bookmarks" }) {
			run("sectionlist.Create NAME=secs OBJVARNAME=sec", "section.SetName NAME=sec VALUE=" + name, "sectionlist.Set NAME=secs OBJECT=sec");
		}
		run("treetab.SetSections NAME=t OBJECT=secs", "treetabmanager.Save OBJECT=t", "treetab.GetID NAME=t VARNAME=tid");
		// The tab is reloaded by id, so the two sections are read from storage rather than from
		// `t`.
		run("treetabmanager.Load ID=" + ics.GetVar("tid") + " OBJVARNAME=t2", "treetab.GetSections NAME=t2 OBJVARNAME=secs2",
				"sectionlist.GetAll NAME=secs2 PREFIX=all", "sectionlist.Find NAME=secs2 SECTION=Bookmarks OBJVARNAME=found",
				"section.GetName NAME=found VARNAME=found");
		assertEquals("2", ics.GetVar("allTotal"));
		assertEquals("Bookmarks", ics.GetVar("found"));
	}

	@Test
	public void pathToRootNamesThePageOfEachNode() throws Exception {
		run("com.zalralix.xcelerate.common.EventManager#install", "publication.Install ACLLIST=Browser", "siteplan.Install ACLLIST=Browser",
				"s=com.zalralix.xcelerate.site.Publication#new SiteA desc sa", "@s#Save", "assettype.Install",
				CM + "ftcmd=addrow tablename=AssetType assettype=Page plural=Pages logic=com.zalralix.xcelerate.asset.Asset description=Page usesearchindex=0",
				"com.zalralix.xcelerate.asset.Asset#Install null null Browser false Page",
				CM + "ftcmd=addrow tablename=Page id=501 name=Home status=PL createdby=gus updatedby=gus createddate=2026-01-01 updateddate=2026-01-02");
		run("root=com.zalralix.xcelerate.site.SitePlanNode#new null Publication " + ((Publication) ics.GetObj("s")).GetObjectId() + " null null Placed",
				"@root#Save");
		run("home=com.zalralix.xcelerate.site.SitePlanNode#new " + id("root") + " Page 501 1 null Placed", "@home#Save");
		run("news=com.zalralix.xcelerate.site.SitePlanNode#new " + id("home") + " Page 502 1 null Placed", "@news#Save",
				"com.zalralix.xcelerate.jsp.siteplan.GetPathToRoot name=news list=path");
		// The path for `news` has one row, and its `name` is Home, the page of node `home`.
		assertEquals(1, ics.GetList("path").numRows());
		assertEquals("Home", ics.GetList("path").getValue("name"));
	}

	@Test
	public void aSitePlanWithoutANodeComesBackFromTheAssetCache() {
		run("com.zalralix.xcelerate.common.EventManager#install", "assettype.Install", "embeddedreferencetable.Install ACLLIST=Browser",
				"c=com.ralbevex.assetcache.AssetCacheProvider#getCache", "@c#clear",
				CM + "ftcmd=addrow tablename=AssetType assettype=SitePlan plural=SitePlans logic=com.zalralix.xcelerate.asset.SitePlanAsset"
						+ " description=SitePlan usesearchindex=0",
				"com.zalralix.xcelerate.asset.Asset#callInstall SitePlan null Browser",
				CM + "ftcmd=addrow tablename=SitePlan id=601 name=Plan status=PL createdby=gus updatedby=gus createddate=2026-01-01 updateddate=2026-01-02",
				"l=com.zalralix.xcelerate.asset.Asset#Load 601 null false SitePlan", "keys=@c#keys",
				"l=com.zalralix.xcelerate.asset.Asset#Load 601 null false SitePlan");
		// The first load leaves the key `SitePlan:601:2`, and the second `l` still carries the
		// name Plan and a null site node.
		assertTrue(((Set<?>) ics.GetObj("keys")).contains("SitePlan:601:2"));
		SitePlanAsset again = (SitePlanAsset) ics.GetObj("l");
		assertEquals("Plan", again.Get("name"));
		assertNull(again.GetSiteNode());
	}

	@Test
	public void placeWithoutNameIsAnError() {
		// Without `NAME` the command sets errno -10004.
		run("siteplan.Place NODEID=1");
		assertEquals(-10004, ics.GetErrno());
	}
}

/*
 * Saves one site in setup and gives a user the Editor role there. Tests then save start-menu items
 * and tree tabs limited to that site and to one role each. The editor's test lists everything,
 * then logs in and checks that the matching queries return only the Editor items and tabs. Other
 * tests list start items by a subtype alone, keep a tab item with an empty name through scatter,
 * gather and save, undo a site deletion, and load a tab without `NAME`.
 */
package com.zalralix.xcelerate.treetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.interfaces.TreeTabManagerFactory;
import com.zalralix.xcelerate.site.Publication;

/**
 * Through the runner's session two start-menu items and two tree tabs (one with an item) are
 * saved for a site, each for one role; the logged-in editor sees only those of the Editor role.
 */
public class MenuAndTabsJobTest extends RunnerSession {

	/**
	 * The site's object id as a string, used for `PUBID=` and `SITE=` arguments.
	 */
	private String site;

	@Before
	public void start() {
		run("com.zalralix.xcelerate.common.EventManager#install", "publication.Install ACLLIST=Browser",
				"usermanager.Install ACLLIST=Browser", "startmenu.Install ACLLIST=Browser", "treetabmanager.Install ACLLIST=Browser",
				"s=com.zalralix.xcelerate.site.Publication#new SiteA desc sa", "@s#Save",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SystemUsers id=uid=fay,ou=people username=fay password=pw",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SystemUserAttr id=uid=fay,ou=people name=displayname value=Fay");
		site = String.valueOf(((Publication) ics.GetObj("s")).GetObjectId());
		// The user gets the Editor role for this site only. The role filtering tests rely on this.
		run("usermanager.GetUser USER=uid=fay,ou=people OBJVARNAME=u", "usermanager.GetUserRoles USER=uid=fay,ou=people SITE=" + site + " OBJVARNAME=r",
				"rolelist.Add NAME=r ROLE=Editor", "ccuser.SetSiteRoles NAME=u SITE=" + site + " OBJECT=r", "usermanager.SetUser OBJECT=u");
	}

	/**
	 * Each item is saved for Article, limited to this site and to the one role given.
	 */
	private void menuItem(String name, String type, String role) {
		run("startmenu.Create OBJVARNAME=i", "startmenuitem.SetName NAME=i VALUE=" + name, "startmenuitem.SetItemType NAME=i VALUE=" + type,
				"startmenuitem.SetAssettype NAME=i VALUE=Article", "startmenuitem.GetLegalsites NAME=i OBJVARNAME=ls",
				"sitelist.Add NAME=ls PUBID=" + site, "startmenuitem.SetLegalsites NAME=i OBJECT=ls",
				"startmenuitem.GetLegalroles NAME=i OBJVARNAME=lr", "rolelist.Add NAME=lr ROLE=" + role,
				"startmenuitem.SetLegalroles NAME=i OBJECT=lr", "startmenu.Save OBJECT=i");
	}

	/**
	 * The tab is not saved here, so callers can add items or sites first. The role and site lists
	 * stay in the session as `tr` and `ts`, and the deletion test reuses `ts`.
	 */
	private void tab(String name, String title, String role) {
		run("treetabmanager.Create OBJVARNAME=" + name, "treetab.SetTitle NAME=" + name + " VALUE=" + title,
				"treetab.SetLineStyle NAME=" + name + " VALUE=solid", "treetab.SetPaneType NAME=" + name + " VALUE=tree",
				"treetab.GetRoles NAME=" + name + " OBJVARNAME=tr", "rolelist.Add NAME=tr ROLE=" + role, "treetab.SetRoles NAME=" + name + " OBJECT=tr",
				"treetab.GetSites NAME=" + name + " OBJVARNAME=ts", "sitelist.Add NAME=ts PUBID=" + site, "treetab.SetSites NAME=" + name + " OBJECT=ts");
	}

	@Test
	public void editorSeesTheEditorItemsAndTabs() {
		menuItem("NewArticle", "ContentForm", "Editor");
		menuItem("FindImage", "Search", "Designer");
		// `GetAllStartItems` by site returns both items whatever their roles.
		run("startmenu.GetAllStartItems PUBID=" + site + " LISTVARNAME=all");
		assertEquals(2, ics.GetList("all").numRows());

		tab("content", "Content", "Editor");
		// The item goes into the content tab's global items before the save, and the tab's id is
		// kept in `contentid`.
		run("treetab.GetGlobalItems NAME=content OBJVARNAME=items", "treeitems.Create NAME=items OBJVARNAME=it",
				"treeitem.SetName NAME=it VALUE=Recent", "treeitem.SetValues NAME=it VALUE=recent.html", "treeitems.Set NAME=items OBJECT=it",
				"treetabmanager.Save OBJECT=content", "treetab.GetID NAME=content VARNAME=contentid");
		tab("admin", "Admin", "GeneralAdmin");
		run("treetabmanager.Save OBJECT=admin", "treetabmanager.GetAll PREFIX=tabs");
		assertEquals(0, ics.GetErrno());
		assertEquals("2", ics.GetVar("tabsTotal"));

		// After login, the matching queries return only the Editor item and the content tab. The
		// content tab's item list has its one item.
		run("usermanager.LoginUser USERNAME=fay PASSWORD=pw VARNAME=ok", "startmenu.GetMatchingStartItems PUBID=" + site + " LISTVARNAME=mine",
				"treetabmanager.GetOrderedTabs PUBID=" + site + " LISTVARNAME=mytabs",
				"treetabmanager.GetOrderedItems ID=" + ics.GetVar("contentid") + " LISTVARNAME=myitems");
		assertEquals(1, ics.GetList("mine").numRows());
		assertEquals(1, ics.GetList("mytabs").numRows());
		assertEquals(1, ics.GetList("myitems").numRows());
	}

	@Test
	public void startItemsListedBySubtypeAlone() {
		menuItem("NewArticle", "ContentForm", "Editor");
		// No item was saved with subtype Sub, so the list is empty.
		run("startmenu.GetAllStartItems ASSETSUBTYPE=Sub LISTVARNAME=sub");
		assertEquals(0, ics.GetList("sub").numRows());
	}

	@Test
	public void tabItemWithAnEmptyNameSurvivesScatterGatherAndSave() {
		tab("content", "Content", "Editor");
		// An item with an empty name and a named one are scattered under prefix `x` and gathered
		// back before the save. Both must still be listed afterwards.
		run("treetab.GetGlobalItems NAME=content OBJVARNAME=items", "treeitems.Create NAME=items OBJVARNAME=it",
				"treeitem.SetName NAME=it VALUE=\"\"", "treeitem.SetValues NAME=it VALUE=blank.html", "treeitems.Set NAME=items OBJECT=it",
				"treeitems.Create NAME=items OBJVARNAME=it2", "treeitem.SetName NAME=it2 VALUE=Recent",
				"treeitem.SetValues NAME=it2 VALUE=recent.html", "treeitems.Set NAME=items OBJECT=it2",
				"treeitems.Scatter NAME=items PREFIX=x", "treeitems.Gather NAME=items PREFIX=x",
				"treetabmanager.Save OBJECT=content", "treetab.GetID NAME=content VARNAME=contentid");
		run("treetabmanager.GetOrderedItems ID=" + ics.GetVar("contentid") + " LISTVARNAME=myitems");
		assertEquals(2, ics.GetList("myitems").numRows());
	}

	@Test
	public void undoingASiteDeletionBringsBackItsTabs() throws Exception {
		run("b=com.zalralix.xcelerate.site.Publication#new SiteB desc sb", "@b#Save");
		tab("shared", "Shared", "Editor");
		// `ts` still holds this site from the `tab("shared", ...)` call. Adding site B and setting
		// it again gives `shared` both sites.
		run("sitelist.Add NAME=ts PUBID=" + ((Publication) ics.GetObj("b")).GetObjectId(), "treetab.SetSites NAME=shared OBJECT=ts",
				"treetabmanager.Save OBJECT=shared");
		tab("solo", "Solo", "Editor");
		// Notifying the delete for this site returns a rollback object `rb`, and `undoAction` is
		// called on it straight away.
		run("treetabmanager.Save OBJECT=solo", "rb=com.zalralix.xcelerate.treetab.TreeTabNotifySiteDelete#notify deletesite pubid=" + site,
				"@rb#undoAction");
		// Read through the factory rather than the runner. Both tabs must belong to the site
		// again.
		ITreeTab[] back = TreeTabManagerFactory.make(ics).getAllForSite(Long.valueOf(site));
		assertNotNull(back);
		assertEquals(2, back.length);
	}

	@Test
	public void loadWithoutNameIsAnError() {
		// Without `NAME` the command sets errno -10004.
		run("treetabmanager.Load OBJVARNAME=t");
		assertEquals(-10004, ics.GetErrno());
	}
}

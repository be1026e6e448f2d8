/*
 * Saves two sites in setup, each as a Publication linked to a PublicationTree node, and keeps
 * their object ids in `siteA` and `siteB`. One test makes roles and gives them to a user per site.
 * It checks that the multi-site query counts the user only once the user holds Editor in both
 * sites. Another test lists tree nodes and reads a site's enabled asset types and a site plan
 * node's children and properties through seeds. The last checks a role command that has no `NAME`.
 */
package com.zalralix.xcelerate.site;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;

/**
 * Through the runner's session two sites are saved and placed in the publication tree, roles
 * are made, given to a user per site and listed; a user counts for several sites only with the role
 * in each of them. The tree's nodes are listed, and the seeds read a site's enabled asset types
 * (its node's children) and a site plan node's children and properties by its node id.
 */
public class SiteJobTest extends RunnerSession {

	/**
	 * These object ids are kept as strings for `SITE=`, `SITES=`, `OBJECTID=` and plan-node
	 * arguments.
	 */
	private String siteA;
	private String siteB;

	@Before
	public void start() {
		run("com.zalralix.xcelerate.common.EventManager#install", "publication.Install ACLLIST=Browser",
				"usermanager.Install ACLLIST=Browser", "rolemanager.Install",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SystemUsers id=uid=erin,ou=people username=erin password=pw",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SystemUserAttr id=uid=erin,ou=people name=displayname value=Erin");
		siteA = site("a", "SiteA");
		siteB = site("b", "SiteB");
	}

	private String site(String obj, String name) {
		// The Publication is made and saved first, then a tree node is pointed at it with
		// `SetObject` and saved. `site("a", "SiteA")` leaves the session objects `a` and `na`.
		run(obj + "=com.zalralix.xcelerate.site.Publication#new " + name + " desc " + obj, "@" + obj + "#Save",
				"n" + obj + "=com.zalralix.xcelerate.site.PublicationTree#new", "@n" + obj + "#SetObject @" + obj, "@n" + obj + "#Save");
		return String.valueOf(((Publication) ics.GetObj(obj)).GetObjectId());
	}

	private void giveRole(String site, String role) {
		// The user's roles for one site are loaded, the role is appended, and they are set back
		// and saved. Roles held in other sites are not touched.
		run("usermanager.GetUser USER=uid=erin,ou=people OBJVARNAME=u", "usermanager.GetUserRoles USER=uid=erin,ou=people SITE=" + site + " OBJVARNAME=r",
				"rolelist.Add NAME=r ROLE=" + role, "ccuser.SetSiteRoles NAME=u SITE=" + site + " OBJECT=r", "usermanager.SetUser OBJECT=u");
	}

	@Test
	public void sitesSitInTheTreeAndUsersHoldRolesPerSite() {
		// Both site nodes saved in `start` appear as roots of type Publication.
		run("publicationtree.Root OBJECTTYPE=Publication LIST=roots");
		assertEquals(2, ics.GetList("roots").numRows());

		run("rolemanager.Create NAME=Editor OBJVARNAME=editor", "role.SetDescription NAME=editor VALUE=edits", "rolemanager.Save OBJECT=editor",
				"rolemanager.Create NAME=Author OBJVARNAME=author", "rolemanager.Save OBJECT=author",
				"rolemanager.Load NAME=Editor OBJVARNAME=loaded", "role.GetDescription NAME=loaded VARNAME=desc",
				"rolemanager.GetRoleNames LISTVARNAME=names");
		assertEquals("edits", ics.GetVar("desc"));
		assertEquals(2, ics.GetList("names").numRows());

		giveRole(siteA, "Editor");
		giveRole(siteB, "Author");
		// `GetSites` returns the sites comma-separated. They are compared as sets because their
		// order is not asserted.
		run("usermanager.GetUser USER=uid=erin,ou=people OBJVARNAME=u2", "ccuser.GetSites NAME=u2 OBJVARNAME=sl", "sitelist.GetAll NAME=sl VARNAME=sites",
				"usermanager.GetMultiSiteUsers ROLE=Editor SITES=" + siteA + "," + siteB + " PREFIX=m");
		assertEquals(0, ics.GetErrno());
		assertEquals(new HashSet<String>(Arrays.asList(siteA, siteB)), new HashSet<String>(Arrays.asList(ics.GetVar("sites").split(","))));
		// 0, because at this point Editor is held only in `siteA`.
		assertEquals("0", ics.GetVar("mTotal"));

		// With Editor now in `siteB` too, the same query counts the user: `mTotal` becomes 1.
		giveRole(siteB, "Editor");
		run("usermanager.GetMultiSiteUsers ROLE=Editor SITES=" + siteA + "," + siteB + " PREFIX=m");
		assertEquals("1", ics.GetVar("mTotal"));
	}

	@Test
	public void treesListedAndReadBySeeds() {
		// Enabling Story and Photo for site `a` gives the two AssetType nodes that `types` and
		// `enabled` count. The plan root is made for `siteA` at the end.
		run("assettype.Install", "siteplan.Install ACLLIST=Browser",
				CM + "ftcmd=addrow tablename=AssetType assettype=Story plural=Stories logic=com.zalralix.xcelerate.asset.Asset description=Story usesearchindex=0",
				CM + "ftcmd=addrow tablename=AssetType assettype=Photo plural=Photos logic=com.zalralix.xcelerate.asset.Asset description=Photo usesearchindex=0",
				"publication.EnableAssetType NAME=a ASSETTYPE=Story", "publication.EnableAssetType NAME=a ASSETTYPE=Photo",
				"publicationtree.List FIELD=otype VALUE=Publication LIST=sites",
				"com.zalralix.xcelerate.jsp.publicationtree.List field=otype value=AssetType list=types",
				"com.zalralix.xcelerate.rae.seed.SiteAssetTypesSeed OBJECTID=" + siteA + " LIST=enabled",
				"root=com.zalralix.xcelerate.site.SitePlanNode#new null Publication " + siteA + " null null Placed", "@root#Save");
		assertEquals(2, ics.GetList("sites").numRows());
		assertEquals(2, ics.GetList("types").numRows());
		assertEquals(2, ics.GetList("enabled").numRows());

		// The root node's id exists only after `@root#Save`. It becomes the parent of `kid` and
		// the `NODEID` the seeds read.
		String root = String.valueOf(((SitePlanNode) ics.GetObj("root")).GetNodeId());
		run("kid=com.zalralix.xcelerate.site.SitePlanNode#new " + root + " Page 777 1 null Placed", "@kid#Save",
				"com.zalralix.xcelerate.rae.seed.SPGetChildren NODEID=" + root + " LIST=kids", "com.zalralix.xcelerate.rae.seed.SPGetProperties NODEID=" + root);
		assertEquals(1, ics.GetList("kids").numRows());
		// `SPGetProperties` leaves the root's object id in `oid`, which must be `siteA`.
		assertEquals(siteA, ics.GetVar("oid"));
	}

	@Test
	public void roleCommandWithoutNameIsAnError() {
		run("role.GetName VARNAME=x");
		// Without `NAME` the command sets errno -10004.
		assertEquals(-10004, ics.GetErrno());
	}
}

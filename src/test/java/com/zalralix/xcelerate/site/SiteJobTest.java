package com.zalralix.xcelerate.site;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;

/**
 * J12: through the runner's session two sites are saved and placed in the publication tree, roles
 * are made, given to a user per site and listed; a user counts for several sites only with the role
 * in each of them.
 */
public class SiteJobTest extends RunnerSession {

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
		run(obj + "=com.zalralix.xcelerate.site.Publication#new " + name + " desc " + obj, "@" + obj + "#Save",
				"n" + obj + "=com.zalralix.xcelerate.site.PublicationTree#new", "@n" + obj + "#SetObject @" + obj, "@n" + obj + "#Save");
		return String.valueOf(((Publication) ics.GetObj(obj)).GetObjectId());
	}

	private void giveRole(String site, String role) {
		run("usermanager.GetUser USER=uid=erin,ou=people OBJVARNAME=u", "usermanager.GetUserRoles USER=uid=erin,ou=people SITE=" + site + " OBJVARNAME=r",
				"rolelist.Add NAME=r ROLE=" + role, "ccuser.SetSiteRoles NAME=u SITE=" + site + " OBJECT=r", "usermanager.SetUser OBJECT=u");
	}

	@Test
	public void sitesSitInTheTreeAndUsersHoldRolesPerSite() {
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
		run("usermanager.GetUser USER=uid=erin,ou=people OBJVARNAME=u2", "ccuser.GetSites NAME=u2 OBJVARNAME=sl", "sitelist.GetAll NAME=sl VARNAME=sites",
				"usermanager.GetMultiSiteUsers ROLE=Editor SITES=" + siteA + "," + siteB + " PREFIX=m");
		assertEquals(0, ics.GetErrno());
		assertEquals(new HashSet<String>(Arrays.asList(siteA, siteB)), new HashSet<String>(Arrays.asList(ics.GetVar("sites").split(","))));
		assertEquals("0", ics.GetVar("mTotal"));

		giveRole(siteB, "Editor");
		run("usermanager.GetMultiSiteUsers ROLE=Editor SITES=" + siteA + "," + siteB + " PREFIX=m");
		assertEquals("1", ics.GetVar("mTotal"));
	}

	@Test
	public void roleCommandWithoutNameIsAnError() {
		run("role.GetName VARNAME=x");
		assertEquals(-10004, ics.GetErrno());
	}
}

/*
 * Drives the host's user, role, preference, login and publishing-session tags through the
 * inherited runner session, then asserts on the variables and objects those tags leave in the
 * shared ics context. Before each test the setup installs the event manager, publication, user
 * manager and preference tables and adds two users. Commands passed to one run call share that
 * context, so a later command can read an object or variable that an earlier one stored. Outcomes
 * are read back with ics.GetErrno, GetVar and GetObj after the run whose effect matters.
 */
package com.zalralix.xcelerate.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;

/**
 * Through the runner's session two host users are added, one gets a role and a
 * preference, logs in and out, and is deleted; a bad password and a missing USER are refused; publishing
 * sessions are listed, all and of one user.
 */
public class UserJobTest extends RunnerSession {

	/**
	 * Runs before every test, so each test starts with the same installed tables and the same two
	 * users; the user manager and publication tables are installed with the Browser ACL list.
	 */
	@Before
	public void start() {
		run("com.zalralix.xcelerate.common.EventManager#install", "publication.Install ACLLIST=Browser",
				"usermanager.Install ACLLIST=Browser", "userpreference.Install");
		addUser("carol", "pw1", "Carol");
		addUser("dave", "pw2", "Dave");
	}

	/**
	 * Adds a user straight into the catalog tables rather than through the user manager: one
	 * SystemUsers row with id, username and password, and one SystemUserAttr row with the display
	 * name. The id is built from the name, so "carol" gives "uid=carol,ou=people", which is the
	 * value later tags take as USER.
	 */
	private void addUser(String name, String password, String display) {
		String id = "uid=" + name + ",ou=people";
		run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SystemUsers id=" + id + " username=" + name + " password=" + password,
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SystemUserAttr id=" + id + " name=displayname value=" + display);
	}

	@Test
	public void usersGetRolesPreferencesLogInAndOutAndAreDeleted() {
		// Loads the first user by name, gives it Editor on site 7 through a role list, and saves
		// it. The roles are then read back into a fresh list r2, so the assertion sees what was
		// stored. The last tag maps the second user's id back to its name.
		run("usermanager.GetUserFromName USERNAME=carol OBJVARNAME=u", "ccuser.GetID NAME=u VARNAME=id",
				"usermanager.GetUserRoles USER=uid=carol,ou=people SITE=7 OBJVARNAME=r", "rolelist.Add NAME=r ROLE=Editor",
				"ccuser.SetSiteRoles NAME=u SITE=7 OBJECT=r", "usermanager.SetUser OBJECT=u",
				"usermanager.GetUserRoles USER=uid=carol,ou=people SITE=7 OBJVARNAME=r2", "rolelist.GetAll NAME=r2 VARNAME=roles",
				"usermanager.GetUserName USER=uid=dave,ou=people VARNAME=dname");
		assertEquals(0, ics.GetErrno());
		assertEquals("uid=carol,ou=people", ics.GetVar("id"));
		assertEquals("Editor", ics.GetVar("roles"));
		assertEquals("dave", ics.GetVar("dname"));

		// Preferences are keyed by user id, site and name; the "pref=" prefix stores the method's
		// return value as object pref, which is read with GetObj, not GetVar.
		run("com.zalralix.xcelerate.site.UserPreferencesTable#addUserPreference uid=carol,ou=people 7 theme dark",
				"pref=com.zalralix.xcelerate.site.UserPreferencesTable#getUserPreference uid=carol,ou=people 7 theme");
		assertEquals("dark", ics.GetObj("pref"));

		// Login sets ok to the text "true". who holds the login name, while shown comes from the
		// SystemUserAttr display-name row added in addUser.
		run("usermanager.LoginUser USERNAME=carol PASSWORD=pw1 VARNAME=ok", "usermanager.GetLoginUserName VARNAME=who",
				"com.zalralix.xcelerate.jsp.usermanager.Getlogindisplayableusername varname=shown");
		assertEquals("true", ics.GetVar("ok"));
		assertEquals("carol", ics.GetVar("who"));
		assertEquals("Carol", ics.GetVar("shown"));
		// After logout no login user name is set, so the variable stays null rather than empty.
		run("usermanager.Logout", "usermanager.GetLoginUserName VARNAME=after");
		assertNull(ics.GetVar("after"));

		// Once the user is deleted it has no roles, and GetAll on the empty role list yields an
		// empty string, not null.
		run("usermanager.DeleteUser USER=uid=carol,ou=people", "usermanager.GetUserRoles USER=uid=carol,ou=people SITE=7 OBJVARNAME=r3",
				"rolelist.GetAll NAME=r3 VARNAME=left");
		assertEquals("", ics.GetVar("left"));
	}

	@Test
	public void updatingOneUsersPreferenceLeavesTheOtherUsers() {
		// Both users get a theme on the same site, and only the first one's is updated; the second
		// keeping "light" shows that the update is keyed by user id as well as by site and name.
		run("com.zalralix.xcelerate.site.UserPreferencesTable#addUserPreference uid=carol,ou=people 7 theme dark",
				"com.zalralix.xcelerate.site.UserPreferencesTable#addUserPreference uid=dave,ou=people 7 theme light",
				"com.zalralix.xcelerate.site.UserPreferencesTable#updateUserPrefence uid=carol,ou=people 7 theme blue",
				"c=com.zalralix.xcelerate.site.UserPreferencesTable#getUserPreference uid=carol,ou=people 7 theme",
				"d=com.zalralix.xcelerate.site.UserPreferencesTable#getUserPreference uid=dave,ou=people 7 theme");
		assertEquals("blue", ics.GetObj("c"));
		assertEquals("light", ics.GetObj("d"));
	}

	@Test
	public void wrongPasswordFailsAndMissingUserIsAnError() {
		// A wrong password is not an error: errno stays 0 and ok is "false".
		run("usermanager.LoginUser USERNAME=dave PASSWORD=nope VARNAME=ok");
		assertEquals(0, ics.GetErrno());
		assertEquals("false", ics.GetVar("ok"));
		// Leaving out USER is an error: the test expects errno -10004 and x left unset.
		run("usermanager.GetUserName VARNAME=x");
		assertEquals(-10004, ics.GetErrno());
		assertNull(ics.GetVar("x"));
	}

	@Test
	public void aUserWithoutDisplayNameLogsIn() {
		// This user gets no SystemUserAttr display-name row, yet logs in with errno 0.
		run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SystemUsers id=uid=ed,ou=people username=ed password=pw3",
				"usermanager.LoginUser USERNAME=ed PASSWORD=pw3 VARNAME=ok");
		assertEquals(0, ics.GetErrno());
		assertEquals("true", ics.GetVar("ok"));
	}

	@Test
	public void theTimeZoneTagSetsTheUsersTimeZone() {
		// Settimezone is called through its tag class with lower-case attributes, and the value is
		// read back through the ccuser tag.
		run("usermanager.GetUserFromName USERNAME=carol OBJVARNAME=u", "com.zalralix.xcelerate.jsp.ccuser.Settimezone name=u value=Europe/Paris",
				"ccuser.GetTimezone NAME=u VARNAME=tz");
		assertEquals("Europe/Paris", ics.GetVar("tz"));
	}

	@Test
	public void sessionsAreListedWithoutStatusAndByUser() {
		// Two sessions of different types for different users. GetAll with PREFIX sets
		// <prefix>Total and objects <prefix>0 onward, so allTotal counts both sessions. Filtering
		// by USER gives iniTotal 1, and ini0 belongs to the second user.
		run("sessiontable.Install", "sessiontable.Create TYPE=Export USER=carol VARNAME=s1", "sessiontable.Create TYPE=Mirror USER=dave VARNAME=s2",
				"sessiontable.GetAll PREFIX=all", "sessiontable.GetAll PREFIX=ini USER=dave", "session.GetUser NAME=ini0 VARNAME=iniuser");
		assertEquals("2", ics.GetVar("allTotal"));
		assertEquals("1", ics.GetVar("iniTotal"));
		assertEquals("dave", ics.GetVar("iniuser"));
	}
}

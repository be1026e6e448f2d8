/*
 * Calls the three security managers, the delete and void notifications and the user group manager
 * directly on the session's ics. Rows go into FW_CSSecurity and FW_CSUserGroups through the
 * catalog manager's addrow command. Every grant here is READ for the editors group, so tests vary
 * only the object type, subtype, name and site, and negative checks change the group or the action
 * instead. Notifications are driven with hand-built argument maps to show which rows each one
 * removes.
 */
package com.ralbevex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import COM.FutureTense.Access.CSObjectImpl;
import COM.FutureTense.Interfaces.FTValList;

import com.ralbevex.RunnerSession;
import com.ralbevex.cs.core.security.ActionEnum;
import com.ralbevex.cs.core.security.CSObject;
import com.ralbevex.cs.core.security.SecurityException;
import com.ralbevex.cs.core.security.SecurityManager;

/** The _ANY_ fallbacks of the three security managers, the delete notifications' arguments, the user group rows. */
public class SecurityRulesTest extends RunnerSession {

	/**
	 * Pairs are read two at a time as column and value, so pairs must hold an even number of
	 * strings. The assertion fails the test as soon as the catalog manager reports false for the
	 * row.
	 */
	private void row(String table, String... pairs) {
		FTValList args = new FTValList();
		args.setValString("ftcmd", "addrow");
		args.setValString("tablename", table);
		for (int i = 0; i < pairs.length; i += 2) {
			args.setValString(pairs[i], pairs[i + 1]);
		}
		assertTrue(ics.CatalogManager(args));
	}

	private void grant(String objtype, String subtype, String name, String site) {
		// A null subtype or site is written as an empty string, so the column is still present in
		// the row.
		row("FW_CSSecurity", "objtype", objtype, "subtype", subtype == null ? "" : subtype, "name", name, "site", site == null ? "" : site,
				"groupname", "editors", "action", "READ");
	}

	private static boolean reads(SecurityManager sm, String type, String subtype, String name, String site) throws SecurityException {
		// Wraps the four parts in a host object and asks only about the editors group and READ.
		return sm.hasPrivilege("editors", ActionEnum.READ, new CSObjectImpl(type, subtype, name, site));
	}

	@Test
	public void assetGrantsOnAnyNameHoldPerSiteOrEverywhere() throws Exception {
		AssetSecurityManager sm = new AssetSecurityManager(ics);
		grant("Asset", null, "_ANY_", "SiteA");
		assertTrue(reads(sm, "Asset", null, "Article:7", "SiteA"));
		// A per-site any-name row does not reach SiteB. The next two checks show that another
		// group, or another action, is refused on SiteA itself.
		assertFalse(reads(sm, "Asset", null, "Article:7", "SiteB"));
		assertFalse(sm.hasPrivilege("writers", ActionEnum.READ, new CSObjectImpl("Asset", null, "Article:7", "SiteA")));
		assertFalse(sm.hasPrivilege("editors", ActionEnum.UPDATE, new CSObjectImpl("Asset", null, "Article:7", "SiteA")));
		// A second row with site _ANY_ widens the same grant to every site, so SiteB now passes.
		grant("Asset", null, "_ANY_", "_ANY_");
		assertTrue(reads(sm, "Asset", null, "Article:7", "SiteB"));
	}

	@Test
	public void assetTypeGrantsWithoutSiteOrSubtypeHoldForAll() throws Exception {
		AssetTypeSecurityManager sm = new AssetTypeSecurityManager(ics);
		// This row has no site, yet it matches Article on SiteB. The subtype still counts: Story
		// passes, Brief does not.
		grant("AssetType", "Story", "Article", null);
		assertTrue(reads(sm, "AssetType", "Story", "Article", "SiteB"));
		assertFalse(reads(sm, "AssetType", "Brief", "Article", "SiteB"));
		// An any-name row with no subtype, limited to SiteC, matches any type name and subtype
		// there, and is refused on SiteB.
		grant("AssetType", null, "_ANY_", "SiteC");
		assertTrue(reads(sm, "AssetType", "Brief", "Page", "SiteC"));
		assertFalse(reads(sm, "AssetType", "Brief", "Page", "SiteB"));
	}

	@Test
	public void siteGrantOnAnyNameHoldsForEverySite() throws Exception {
		SiteSecurityManager sm = new SiteSecurityManager(ics);
		// With no Site row at all, the check answers false rather than throwing.
		assertFalse(reads(sm, "Site", null, "SiteB", null));
		grant("Site", null, "_ANY_", null);
		assertTrue(reads(sm, "Site", null, "SiteB", null));
	}

	@Test
	public void eachManagerRefusesOtherObjectTypes() {
		CSObject site = new CSObjectImpl("Site", null, "SiteA", null);
		CSObject asset = new CSObjectImpl("Asset", null, "Article:1", "SiteA");
		SecurityManager[] managers = { new AssetSecurityManager(ics), new AssetTypeSecurityManager(ics), new SiteSecurityManager(ics) };
		// Each manager is paired with a type it must refuse: the asset manager gets a site, the
		// other two get an asset.
		CSObject[] wrong = { site, asset, asset };
		for (int i = 0; i < managers.length; i++) {
			try {
				managers[i].hasPrivilege("editors", ActionEnum.READ, wrong[i]);
				// Reached only when hasPrivilege returns instead of throwing.
				fail(managers[i].getClass().getName() + " took " + wrong[i].getType());
			} catch (SecurityException e) {
				// The message doubles as the assertion text, so a different refusal shows what was
				// thrown.
				assertTrue(e.getMessage(), e.getMessage().contains("can only be used"));
			}
		}
	}

	@Test
	public void notificationsDeleteOnlyWhatTheirArgumentsName() throws Exception {
		AssetSecurityManager sm = new AssetSecurityManager(ics);
		for (String name : new String[] { "Article:1", "Article:2", "Article:3" }) {
			grant("Asset", null, name, "SiteA");
		}
		grant("Site", null, "SiteA", null);
		// The argument map is empty and names no site, so the SiteA grant must survive.
		new SecurityNotifySiteDelete(ics).notify("deletesite", new Hashtable<String, Object>());
		assertTrue(reads(new SiteSecurityManager(ics), "Site", null, "SiteA", null));

		Map<String, Object> args = new Hashtable<String, Object>();
		args.put("assettype", "Article");
		args.put("assetid", "3");
		// The void names type Article and id 3. Only Article:3 loses its grant, and Article:1
		// keeps its grant.
		new SecurityNotifyAssetVoid(ics).notify("voidasset", args);
		assertFalse(reads(sm, "Asset", null, "Article:3", "SiteA"));
		assertTrue(reads(sm, "Asset", null, "Article:1", "SiteA"));

		Map<String, String> ids = new Hashtable<String, String>();
		ids.put("1", "1");
		ids.put("2", "2");
		// The same map still holds assetid 3 and now gains an assetids map keyed 1 and 2. Both of
		// those assets lose their grants.
		args.put("assetids", ids);
		new SecurityNotifyAssetsDelete(ics).notify("deleteassets", args);
		assertFalse(reads(sm, "Asset", null, "Article:1", "SiteA"));
		assertFalse(reads(sm, "Asset", null, "Article:2", "SiteA"));
	}

	@Test
	public void userGroupRowsListAndRemovePerUser() throws Exception {
		UserGroupManagerImpl ugm = new UserGroupManagerImpl(ics);
		// removeUserGroups runs before install, and install runs twice in a row. The test needs
		// both to finish without an exception.
		ugm.removeUserGroups("jane");
		ugm.install();
		ugm.install();
		row("FW_CSUserGroups", "username", "jane", "groups", "editors,writers");
		// A name with an apostrophe must be stored and later removed by that exact name.
		row("FW_CSUserGroups", "username", "O'Brien", "groups", "editors");
		Map<String, List<String>> all = ugm.listUserGroups();
		// The comma-separated groups column comes back as a list in stored order: editors,
		// writers.
		assertEquals(Arrays.asList("editors", "writers"), all.get("jane"));
		ugm.removeUserGroups("O'Brien");
		assertEquals(1, ugm.listUserGroups().size());
		assertTrue(ugm.listUserGroups().containsKey("jane"));
	}

	@Test
	public void aUsersGroupsAreRemovedWhateverTheCaseOfTheName() throws Exception {
		UserGroupManagerImpl ugm = new UserGroupManagerImpl(ics);
		ugm.install();
		row("FW_CSUserGroups", "username", "Jane", "groups", "editors");
		// The row is stored as Jane and removed as jane, and the list must still end up empty.
		ugm.removeUserGroups("jane");
		assertTrue(ugm.listUserGroups().isEmpty());
	}
}

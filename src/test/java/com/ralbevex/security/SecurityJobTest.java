/*
 * Installs the event manager, registers the three delete listeners and stores a site, an asset
 * type and an asset as session objects before each test. The test then writes grant rows through
 * the catalog manager and asks each security manager about its object. It fires the three delete
 * events and asks again. The before-step must come first, because the checks refer to its objects
 * as @site, @type and @asset.
 */
package com.ralbevex.security;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;

/**
 * Through the runner's session, the delete listeners are registered, grants on a site, an
 * asset type and an asset are checked (by name and through _ANY_), and the host's delete
 * notifications take them away.
 */
public class SecurityJobTest extends RunnerSession {

	@Before
	public void install() throws Exception {
		// The event manager is installed ahead of the three register calls. The three objects are
		// kept under the names site, type and asset. The asset object belongs to SiteB, not SiteA.
		run("com.zalralix.xcelerate.common.EventManager#install",
				"com.ralbevex.security.SecurityNotifySiteDelete#register",
				"com.ralbevex.security.SecurityNotifyAssetTypeDelete#register",
				"com.ralbevex.security.SecurityNotifyAssetsDelete#register",
				"site=COM.FutureTense.Access.CSObjectImpl#new Site null SiteA null",
				"type=COM.FutureTense.Access.CSObjectImpl#new AssetType Story Article SiteA",
				"asset=COM.FutureTense.Access.CSObjectImpl#new Asset null Article:42 SiteB");
	}

	private void grant(String objtype, String subtype, String name, String site, String action) {
		// The subtype and site clauses are left out when null, so a Site grant carries neither.
		// Every row goes to the editors group.
		run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=FW_CSSecurity objtype=" + objtype
				+ (subtype == null ? "" : " subtype=" + subtype) + " name=" + name + (site == null ? "" : " site=" + site)
				+ " groupname=editors action=" + action);
	}

	private Object check(String manager, String object) {
		// The @ prefix hands over the session object stored by the before-step. The boolean lands
		// in session variable ok and is read back from there.
		run("ok=com.ralbevex.security." + manager + "#hasPrivilege editors READ @" + object);
		return ics.GetObj("ok");
	}

	@Test
	public void grantsAreCheckedAndGoWithTheirObjects() {
		grant("Site", null, "SiteA", null, "READ");
		// The type object has subtype Story on SiteA, so only this row's _ANY_ subtype can match
		// it.
		grant("AssetType", "_ANY_", "Article", "SiteA", "READ");
		// The asset object sits on SiteB, so this row can only match it through the _ANY_ site.
		grant("Asset", null, "Article:42", "_ANY_", "READ");
		assertEquals(true, check("SiteSecurityManager", "site"));
		assertEquals(true, check("AssetTypeSecurityManager", "type"));
		assertEquals(true, check("AssetSecurityManager", "asset"));

		// Each event names an object just granted: site SiteA, type Article and asset 42 as an id
		// map. Afterwards all three checks must turn false.
		run("com.zalralix.xcelerate.common.EventManager#triggerEvent deletesite pubname=SiteA",
				"com.zalralix.xcelerate.common.EventManager#triggerEvent deleteassettype assettype=Article",
				"com.zalralix.xcelerate.common.EventManager#triggerEvent deleteassets assettype=Article assetids={42=42}");
		assertEquals(false, check("SiteSecurityManager", "site"));
		assertEquals(false, check("AssetTypeSecurityManager", "type"));
		assertEquals(false, check("AssetSecurityManager", "asset"));
	}
}

package com.zalralix.xcelerate.asset;

import org.junit.Before;

import com.ralbevex.RunnerSession;

import COM.FutureTense.Interfaces.IList;

/** The runner's session on a home folder, with the asset tables installed as the host's installer does and a user logged in. */
public abstract class AssetSession extends RunnerSession {

	@Before
	public void installAssetTables() throws Exception {
		run("com.zalralix.xcelerate.common.EventManager#install", "assettype.Install",
				"com.ralbevex.queue.PersistentAssetQueueRegistry#install",
				"com.ralbevex.search.source.AssetIndexSourceConfigImpl#install", "assetsubtypes.Install ACLLIST=Browser",
				"assetpublication.Install", "embeddedreferencetable.Install ACLLIST=Browser",
				"com.zalralix.xcelerate.publish.PubTargetManager#install Browser",
				"usermanager.Install ACLLIST=Browser",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SystemUsers id=uid=ann,ou=people username=ann password=pw",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=SystemUserAttr id=uid=ann,ou=people name=displayname value=Ann",
				"usermanager.LoginUser USERNAME=ann PASSWORD=pw VARNAME=loggedin");
	}

	/** Registers the asset type (plain Asset logic) and makes its tables. */
	void type(String type) {
		run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=AssetType assettype=" + type + " plural=" + type
				+ "s logic=com.zalralix.xcelerate.asset.Asset description=" + type + " usesearchindex=0 canbechild=T",
				"com.zalralix.xcelerate.asset.Asset#callInstall " + type + " null Browser");
	}

	int rows(String list) {
		IList l = ics.GetList(list);
		return l == null ? 0 : l.numRows();
	}
}

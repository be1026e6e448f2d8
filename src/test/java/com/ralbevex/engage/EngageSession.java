package com.ralbevex.engage;

import org.junit.Before;

import com.ralbevex.RunnerSession;

/**
 * A runner's session on a new home with the engage asset types installed as the host's installer
 * does: the type's row, then its manager's tables; the managers are the session objects sm, hm, gm,
 * rm and sg.
 */
public abstract class EngageSession extends RunnerSession {

	@Before
	public void installTypes() throws Exception {
		run("com.zalralix.xcelerate.asset.AssetType#Install null null null false", "assetpublication.Install",
				"embeddedreferencetable.Install", "COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1112",
				"eng=com.ralbevex.engage.EngageEngineFactory#getEngine");
		install("ScalarAttr", "sm=@eng#getScalarAttributeDefManager x");
		install("HistoryAttr", "hm=@eng#getHistoryAttributeDefManager x");
		install("HistoryGroup", "gm=@eng#getHistoryGroupDefManager x");
		install("Recommendation", "rm=@eng#getRecommendationManager");
		install("Segment", "sg=@eng#getSegmentManager");
	}

	// The asset type's row, then its manager's tables.
	protected void install(String type, String manager) {
		run("t=com.zalralix.xcelerate.asset.AssetType#Create", "@t#Set assettype " + type,
				"@t#Set logic com.zalralix.assetframework.complexasset.ComplexAsset", "@t#Set description " + type,
				"@t#Set plural " + type + "s", "@t#Set usesearchindex 0", "@t#Save", manager, "v=java.util.Vector#new",
				"@" + manager.substring(0, manager.indexOf('=')) + "#install @v null null false");
	}
}

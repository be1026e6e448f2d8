package com.ralbevex.engage;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.ICS;

/**
 * A runner's session on a new home with the engage asset types installed as the host's installer
 * does: the type's row, then its manager's tables; the managers are the session objects sm, hm, gm,
 * rm and sg.
 */
public abstract class EngageSession {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	protected ICS ics;
	protected Runner runner;

	@Before
	public void start() throws Exception {
		System.setProperty("cs.home", home.getRoot().getPath());
		ics = Factory.newCS();
		runner = new Runner(ics, new PrintStream(new ByteArrayOutputStream()));
		run("com.zalralix.xcelerate.asset.AssetType#Install null null null false", "assetpublication.Install",
				"embeddedreferencetable.Install", "COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1112",
				"eng=com.ralbevex.engage.EngageEngineFactory#getEngine");
		install("ScalarAttr", "sm=@eng#getScalarAttributeDefManager x");
		install("HistoryAttr", "hm=@eng#getHistoryAttributeDefManager x");
		install("HistoryGroup", "gm=@eng#getHistoryGroupDefManager x");
		install("Recommendation", "rm=@eng#getRecommendationManager");
		install("Segment", "sg=@eng#getSegmentManager");
	}

	@After
	public void stop() {
		ics.close();
		System.clearProperty("cs.home");
	}

	protected void run(String... calls) {
		for (String call : calls) {
			runner.run(call);
		}
	}

	// The asset type's row, then its manager's tables.
	protected void install(String type, String manager) {
		run("t=com.zalralix.xcelerate.asset.AssetType#Create", "@t#Set assettype " + type,
				"@t#Set logic com.zalralix.assetframework.complexasset.ComplexAsset", "@t#Set description " + type,
				"@t#Set plural " + type + "s", "@t#Set usesearchindex 0", "@t#Save", manager, "v=java.util.Vector#new",
				"@" + manager.substring(0, manager.indexOf('=')) + "#install @v null null false");
	}
}

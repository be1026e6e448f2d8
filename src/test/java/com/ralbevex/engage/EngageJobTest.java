package com.ralbevex.engage;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.CS.Runner;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.engage.data.IAttributeDef;

/**
 * J20: through the runner's session, the engage asset types are installed as the host's installer
 * does, and the engine's managers define attributes and read them back.
 */
public class EngageJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private ICS ics;
	private Runner runner;

	@Before
	public void start() throws Exception {
		System.setProperty("cs.home", home.getRoot().getPath());
		ics = Factory.newCS();
		runner = new Runner(ics, new PrintStream(new ByteArrayOutputStream()));
		run("com.zalralix.xcelerate.asset.AssetType#Install null null null false", "assetpublication.Install",
				"embeddedreferencetable.Install", "COM.FutureTense.Interfaces.ICS#SetSSVar pubid 1112",
				"eng=com.ralbevex.engage.EngageEngineFactory#getEngine");
		install("ScalarAttr", "sm=@eng#getScalarAttributeDefManager x");
	}

	@After
	public void stop() {
		ics.close();
		System.clearProperty("cs.home");
	}

	private void run(String... calls) {
		for (String call : calls) {
			runner.run(call);
		}
	}

	// The asset type's row, then its manager's tables.
	private void install(String type, String manager) {
		run("t=com.zalralix.xcelerate.asset.AssetType#Create", "@t#Set assettype " + type,
				"@t#Set logic com.zalralix.assetframework.complexasset.ComplexAsset", "@t#Set description " + type,
				"@t#Set plural " + type + "s", "@t#Set usesearchindex 0", "@t#Save", manager, "v=java.util.Vector#new",
				"@" + manager.substring(0, manager.indexOf('=')) + "#install @v null null false");
	}

	@Test
	public void attributesAreDefinedAndReadBack() {
		run("@sm#create age", "@sm#create gender", "r=@sm#readByName gender");
		IAttributeDef gender = (IAttributeDef) ics.GetObj("r");
		assertEquals("gender", gender.getName());
		run("r=@sm#readById " + gender.getObjectId());
		assertEquals("gender", ((IAttributeDef) ics.GetObj("r")).getName());
	}
}

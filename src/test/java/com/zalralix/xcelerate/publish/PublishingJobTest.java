package com.zalralix.xcelerate.publish;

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

/**
 * J10: through the runner's session, the publishing tables are installed by the program's own
 * installs, a target is defined and listed back by its delivery type, and an unknown target gives
 * the dispatcher's errno.
 */
public class PublishingJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private ICS ics;
	private Runner runner;

	@Before
	public void start() throws Exception {
		System.setProperty("cs.home", home.getRoot().getPath());
		ics = Factory.newCS();
		runner = new Runner(ics, new PrintStream(new ByteArrayOutputStream()));
		run("eventmanager.Install", "deliverytype.Install",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=DeliveryType id=1001 name=Export path=export dtype=static",
				"pubtargetmanager.Install ACLLIST=Browser", "com.zalralix.xcelerate.publish.SessionTable#install");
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

	private void target(String name, String type) {
		run("pubtargetmanager.Create OBJVARNAME=t", "COM.FutureTense.Interfaces.ICS#SetVar tgname " + name,
				"COM.FutureTense.Interfaces.ICS#SetVar tgtype " + type, "pubtarget.Gather NAME=t PREFIX=tg",
				"pubtargetmanager.Save OBJECT=t");
	}

	@Test
	public void targetIsDefinedAndListed() {
		target("ToDisk", "1001");
		assertEquals(0, ics.GetErrno());
		run("pubtargetmanager.Find PREFIX=pt DELIVERYTYPE=static", "pubtarget.GetName NAME=pt0 VARNAME=n0");
		assertEquals("1", ics.GetVar("ptTotal"));
		assertEquals("ToDisk", ics.GetVar("n0"));
	}

	@Test
	public void unknownTargetGivesItsErrno() {
		run("pubtargetmanager.Load NAME=Nowhere OBJVARNAME=x");
		assertEquals(-12002, ics.GetErrno());
	}
}

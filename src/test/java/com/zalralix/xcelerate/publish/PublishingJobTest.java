package com.zalralix.xcelerate.publish;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * J10: through the runner's session, a target is defined and listed back by its delivery type, a
 * session is started on it, exported and read back with its status and log, and
 * an unknown target gives the dispatcher's errno.
 */
public class PublishingJobTest {

	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	private PublishSession s;

	@Before
	public void start() throws Exception {
		s = new PublishSession(home.getRoot());
	}

	@After
	public void stop() {
		s.close();
	}

	@Test
	public void targetIsDefinedAndListed() {
		s.target("ToDisk", "1001");
		assertEquals(0, s.ics.GetErrno());
		s.run("pubtargetmanager.Find PREFIX=pt DELIVERYTYPE=static", "pubtarget.GetName NAME=pt0 VARNAME=n0");
		assertEquals("1", s.ics.GetVar("ptTotal"));
		assertEquals("ToDisk", s.ics.GetVar("n0"));
	}

	@Test
	public void sessionExportsAndKeepsItsStatusAndLog() {
		String target = s.target("ToDisk", "1001");
		s.run("pubsessionmanager.Create TARGET=" + target + " USER=editor VARNAME=sid");
		String sid = s.ics.GetVar("sid");
		s.run("pubsessionmanager.Load ID=" + sid + " OBJVARNAME=ps", "pubsession.GetTarget NAME=ps VARNAME=st",
				"status=com.zalralix.xcelerate.publish.PubSessionManager#getSessionStatus " + sid);
		assertEquals(target, s.ics.GetVar("st"));
		assertEquals(3, s.ics.GetObj("status")); // initialized

		s.run("exporter.Create TARGET=" + target + " ROOTFOLDER=" + home.getRoot() + "/export VIRTUALFOLDER=/ PUBSESSION=ps", "exporter.Export",
				"com.zalralix.xcelerate.publish.PubSessionManager#logMessage " + sid + " done",
				"log=com.zalralix.xcelerate.publish.PubSessionManager#getMessages " + sid);
		assertEquals(0, s.ics.GetErrno());
		assertEquals("[0, done]", java.util.Arrays.toString((String[]) s.ics.GetObj("log")));
	}

	@Test
	public void unknownTargetGivesItsErrno() {
		s.run("pubtargetmanager.Load NAME=Nowhere OBJVARNAME=x");
		assertEquals(-12002, s.ics.GetErrno());
	}
}

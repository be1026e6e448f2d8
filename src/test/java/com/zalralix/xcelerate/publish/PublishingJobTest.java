package com.zalralix.xcelerate.publish;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * J10: through the runner's session, a target is defined and listed back by its delivery type, a
 * session is started on it, exported and read back with its status and log, and
 * an unknown target gives the dispatcher's errno.
 */
public class PublishingJobTest extends PublishSession {

	@Test
	public void targetIsDefinedAndListed() {
		target("ToDisk", "1001");
		assertEquals(0, ics.GetErrno());
		run("pubtargetmanager.Find PREFIX=pt DELIVERYTYPE=static", "pubtarget.GetName NAME=pt0 VARNAME=n0");
		assertEquals("1", ics.GetVar("ptTotal"));
		assertEquals("ToDisk", ics.GetVar("n0"));
	}

	@Test
	public void sessionExportsAndKeepsItsStatusAndLog() {
		String target = target("ToDisk", "1001");
		run("pubsessionmanager.Create TARGET=" + target + " USER=editor VARNAME=sid");
		String sid = ics.GetVar("sid");
		run("pubsessionmanager.Load ID=" + sid + " OBJVARNAME=ps", "pubsession.GetTarget NAME=ps VARNAME=st",
				"status=com.zalralix.xcelerate.publish.PubSessionManager#getSessionStatus " + sid);
		assertEquals(target, ics.GetVar("st"));
		assertEquals(3, ics.GetObj("status")); // initialized

		run("exporter.Create TARGET=" + target + " ROOTFOLDER=" + home.getRoot() + "/export VIRTUALFOLDER=/ PUBSESSION=ps", "exporter.Export",
				"com.zalralix.xcelerate.publish.PubSessionManager#logMessage " + sid + " done",
				"log=com.zalralix.xcelerate.publish.PubSessionManager#getMessages " + sid);
		assertEquals(0, ics.GetErrno());
		assertEquals("[0, done]", java.util.Arrays.toString((String[]) ics.GetObj("log")));
	}

	@Test
	public void unknownTargetGivesItsErrno() {
		run("pubtargetmanager.Load NAME=Nowhere OBJVARNAME=x");
		assertEquals(-12002, ics.GetErrno());
	}
}

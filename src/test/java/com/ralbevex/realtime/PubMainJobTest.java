package com.ralbevex.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;
import com.zalralix.xcelerate.publish.MessageTable;

/**
 * J18, first steps: through the runner's session the publishing tables are installed, a
 * real-time target whose destination is this machine and a session on it are made, and the host
 * calls PubMain for the session. No destination answers on that port, so the session fails at
 * its start as the publisher reports it: errno -508 and the trace in the session's messages.
 */
public class PubMainJobTest extends RunnerSession {

	@Before
	public void install() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		run("com.zalralix.xcelerate.common.EventManager#install",
				"com.zalralix.xcelerate.publish.PubTargetManager#install null",
				"com.zalralix.xcelerate.publish.SessionTable#install",
				"com.zalralix.xcelerate.commands.PubContextDispatcher#Install",
				"com.zalralix.xcelerate.commands.DeliveryTypeDispatcher#Install",
				"COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=DeliveryType id=7 name=RealTime path=none dtype=RealTime",
				"t=com.zalralix.xcelerate.publish.PubTargetManager#create",
				"COM.FutureTense.Interfaces.ICS#SetVar tgname Live",
				"COM.FutureTense.Interfaces.ICS#SetVar tgtype 7",
				"COM.FutureTense.Interfaces.ICS#SetVar tgdest http://localhost:" + port + "/cs/",
				"COM.FutureTense.Interfaces.ICS#SetVar tgfactors REMOTEUSER=editor&REMOTEPASS=x",
				"pubtarget.Gather NAME=t PREFIX=tg",
				"com.zalralix.xcelerate.publish.PubTargetManager#save @t",
				"pubtarget.GetId NAME=t VARNAME=tid");
	}

	@Test
	public void aSessionWhoseDestinationDoesNotAnswerFails() throws Exception {
		run("sid=com.zalralix.xcelerate.publish.PubSessionManager#createSession Publish editor " + ics.GetVar("tid"));
		String sid = (String) ics.GetObj("sid");
		run("_PUBSESSION_=com.zalralix.xcelerate.publish.PubSessionManager#new",
				"COM.FutureTense.Interfaces.ICS#SetVar PUBSESSIONID " + sid,
				"com.ralbevex.realtime.PubMain");
		assertEquals(-508, ics.GetErrno());
		String[] messages = new MessageTable(ics).getMessages(sid);
		assertTrue(messages[0], messages[0].startsWith("java.lang.RuntimeException: Job name for RemoteStub was not specified"));
	}

	@Test
	public void theDestinationNamesItsJobs() {
		run("COM.FutureTense.Interfaces.ICS#SetVar LISTJOBS true", "jobs=com.ralbevex.realtime.Importer#execute");
		assertEquals("Unpacker;CacheUpdater", ics.GetObj("jobs"));
	}
}

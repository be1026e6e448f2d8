package com.zalralix.xcelerate.publish;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

/**
 * Through the runner's session, a target is defined and listed back by its delivery type, a
 * session is started on it, exported and read back with its status and log, the non-asset queue
 * keeps and drops a target's entries, the object publish manager installs and deinstalls, and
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
	public void nonAssetQueueKeepsAndDropsATargetsEntries() {
		run("com.zalralix.xcelerate.publish.NonAssetQueue#install Browser", "nonassetqueue.Create NAME=naq",
				"nonassetqueue.Add NAME=naq TARGETID=7 TYPE=SITECATALOG ID=Article/Detail", "nonassetqueue.Add NAME=naq TARGETID=7 TYPE=ROLE ID=Editors",
				"nonassetqueue.GetAll NAME=naq TARGETID=7 LISTVARNAME=before", "nonassetqueue.Delete NAME=naq TARGETID=7",
				"nonassetqueue.GetAll NAME=naq TARGETID=7 LISTVARNAME=after");
		assertEquals(2, rows("before"));
		assertEquals(0, rows("after"));
	}

	@Test
	public void nonAssetQueueKeepsAnEntryForEachTarget() {
		run("com.zalralix.xcelerate.publish.NonAssetQueue#install Browser", "nonassetqueue.Create NAME=naq",
				"nonassetqueue.Add NAME=naq TARGETID=7 TYPE=ROLE ID=Editors", "nonassetqueue.Add NAME=naq TARGETID=8 TYPE=ROLE ID=Editors",
				"nonassetqueue.GetAll NAME=naq TARGETID=7 LISTVARNAME=seven");
		assertEquals(1, rows("seven"));
	}

	@Test
	public void objectPublishManagerInstallsAndDeinstalls() {
		run("objectpublishmanager.Install");
		assertEquals(0, ics.GetErrno());
		run("objectpublishmanager.Deinstall", "objectpublishmanager.Install");
		assertEquals(0, ics.GetErrno());
	}

	@Test
	public void unknownTargetGivesItsErrno() {
		run("pubtargetmanager.Load NAME=Nowhere OBJVARNAME=x");
		assertEquals(-12002, ics.GetErrno());
	}

	/** A handler that succeeds; undoing it clears the error number, as a successful SQL call does. */
	public static class Done implements INotifiable {
		private final ICS ics;

		public Done(ICS ics) {
			this.ics = ics;
		}

		public IRollbackObject notify(String eventType, Map eventArgs) {
			return () -> ics.ClearErrno();
		}
	}

	/** A handler that fails with a bad-value error number. */
	public static class Fails implements INotifiable {
		private final ICS ics;

		public Fails(ICS ics) {
			this.ics = ics;
		}

		public IRollbackObject notify(String eventType, Map eventArgs) throws AssetException {
			ics.SetErrno(-12007);
			throw new AssetException("bad value");
		}
	}

	@Test
	public void aFailingHandlerKeepsItsErrnoAfterTheEarlierOnesAreUndone() {
		run("eventmanager.RegisterHandler EVENT=ping CLASS=" + Done.class.getName(),
				"eventmanager.RegisterHandler EVENT=ping CLASS=" + Fails.class.getName(), "eventmanager.TriggerEvent EVENT=ping");
		assertEquals(-12007, ics.GetErrno());
	}
}

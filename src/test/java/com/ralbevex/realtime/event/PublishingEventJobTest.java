/*
 * Sample listeners are added as rows of FW_PublishingEventRegistry, and a handler on the publish
 * logger collects every message they log. Each fire builds a dispatcher with a new registry and
 * sends one PublishingEventImpl for two Article ids. The tests compare the logged lines per task
 * and status. With PublishingEventListenerImpl registered, they also read the SearchIndexEvent's
 * enabled flag before, during and after an unpacker run.
 */
package com.ralbevex.realtime.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ralbevex.RunnerSession;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.ralbevex.realtime.util.RealTimeConstants.PublishingTasks;
import com.zalralix.xcelerate.asset.AssetIdImpl;

/**
 * The sample listeners are registered through the runner's session and called, through the
 * publishing listener registry and dispatcher as the publisher fires them, for the started,
 * successful and failed assets of a session; PublishingEventListenerImpl pauses the search index
 * event while the unpacker runs.
 */
public class PublishingEventJobTest extends RunnerSession {

	private final List<String> lines = new ArrayList<String>();
	/**
	 * Logger.getLogger returns the same shared logger for a name, so the handler added in start
	 * outlives the test instance unless stop removes it.
	 */
	private final Logger publishLog = Logger.getLogger("com.ralbevex.logging.cs.xcelerate.publish");
	/**
	 * Keeps only each record's message text, in arrival order; level and formatting are ignored.
	 */
	private final Handler handler = new Handler() {
		public void publish(LogRecord r) {
			lines.add(r.getMessage());
		}

		public void flush() {
		}

		public void close() {
		}
	};

	@Before
	public void start() throws Exception {
		// Adds one row each for PublishStartedAssetsListener, PublishSuccessAssetsListener and
		// PublishFailedAssetsListener.
		for (String l : new String[] { "Started", "Success", "Failed" }) {
			runner.run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=FW_PublishingEventRegistry"
					+ " name=com.ralbevex.realtime.event.sample.Publish" + l + "AssetsListener");
		}
		publishLog.addHandler(handler);
	}

	@After
	public void stop() {
		publishLog.removeHandler(handler);
	}

	/**
	 * A new registry per event lets rows added inside a test body before a fire take part in that
	 * dispatch. The constructor's values surface in the log lines as session id 77, user editor,
	 * target Live with id 5 and route slip slip1, while "msg" appears in no expected line.
	 */
	private void fire(PublishingTasks task, PublishingStatusEnum status) throws Exception {
		List<AssetId> ids = Arrays.<AssetId> asList(new AssetIdImpl("Article", 11L), new AssetIdImpl("Article", 12L));
		SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry> dispatcher = new SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry>();
		dispatcher.setRegistry(new PublishingListnerRegistry());
		dispatcher.dispatchEvent(new PublishingEventImpl("77", status, "msg", task, ids, "editor", "Live", "5", "slip1"));
	}

	@Test
	public void sampleListenersReportStartedSuccessAndFailedAssets() throws Exception {
		// Each event carries ids 11 and 12, so every reported status yields two lines, one per
		// asset, in list order.
		fire(PublishingTasks.NOTEPUBLISH, PublishingStatusEnum.STARTED);
		fire(PublishingTasks.NOTEPUBLISH, PublishingStatusEnum.DONE);
		fire(PublishingTasks.NOTEPUBLISH, PublishingStatusEnum.FAILED);
		// Exact text is compared: the started lines have two spaces before "started", and DONE is
		// reported as "successful".
		assertEquals(Arrays.asList(
				"Publishing (session id:77)  started for type:Article and id:11 to target:Live(id:5) by user:editor route slip:slip1",
				"Publishing (session id:77)  started for type:Article and id:12 to target:Live(id:5) by user:editor route slip:slip1",
				"Publishing (session id:77) successful for type:Article and id:11 to target:Live(id:5) by user:editor route slip:slip1",
				"Publishing (session id:77) successful for type:Article and id:12 to target:Live(id:5) by user:editor route slip:slip1",
				"Publishing (session id:77) failed for type:Article and id:11 to target:Live(id:5) by user:editor route slip:slip1",
				"Publishing (session id:77) failed for type:Article and id:12 to target:Live(id:5) by user:editor route slip:slip1"),
				lines);
	}

	/**
	 * Reads the event into the session list ev and returns its enabled column as text.
	 */
	private String searchEvent() throws Exception {
		runner.run("COM.FutureTense.Interfaces.ICS#ReadEvent SearchIndexEvent ev");
		return ics.GetList("ev").getValue("enabled");
	}

	@Test
	public void theSearchIndexEventIsPausedWhileTheUnpackerRuns() throws Exception {
		runner.run("COM.FutureTense.Interfaces.ICS#CatalogManager ftcmd=addrow tablename=FW_PublishingEventRegistry"
				+ " name=com.ralbevex.realtime.event.PublishingEventListenerImpl");
		runner.run("com.ralbevex.search.util.ManageSearchInstall ENABLESEARCH=true");
		assertEquals("true", searchEvent());
		// While an UNPACKER task is STARTED the flag reads "false"; DONE brings back "true".
		fire(PublishingTasks.UNPACKER, PublishingStatusEnum.STARTED);
		assertEquals("false", searchEvent());
		fire(PublishingTasks.UNPACKER, PublishingStatusEnum.DONE);
		assertEquals("true", searchEvent());
	}

	@Test
	public void otherTasksAndStatusesAreNotReported() throws Exception {
		fire(PublishingTasks.GATHERER, PublishingStatusEnum.STARTED);
		fire(PublishingTasks.SESSION, PublishingStatusEnum.DONE);
		// A gatherer start, a session end and a finished subtask produce no line, unlike
		// NOTEPUBLISH with STARTED, DONE or FAILED in the first test.
		fire(PublishingTasks.NOTEPUBLISH, PublishingStatusEnum.SUBTASK_FINISHED);
		assertEquals(0, lines.size());
	}
}

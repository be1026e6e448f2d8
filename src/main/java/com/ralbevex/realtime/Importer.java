package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataUnpacker;
import com.ralbevex.cs.core.realtime.PageCacheUpdater;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.messaging.MonitoredJob;
import com.ralbevex.realtime.event.PublishingEventImpl;
import com.ralbevex.realtime.event.PublishingListnerRegistry;
import com.ralbevex.realtime.event.PublishingStatusEnum;
import com.ralbevex.realtime.util.RTFactory;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.realtime.util.Util;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * Entry point for the real-time import step. Request variables pick one of four actions; the
 * class is never instantiated.
 */
public final class Importer {
	private static final Log log = LogFactory
			.getLog("com.ralbevex.logging.cs.xcelerate.publish");

	private static final Log logDispatch = LogFactory
	.getLog("com.ralbevex.logging.cs.xcelerate.publish.dispatch");

	/**
	 * Bean definitions are loaded from AdvPub.xml on the classpath once, when the class
	 * initializes, and are shared by every call.
	 */
	private static BeanFactory ac = new XmlBeanFactory(new ClassPathResource(
			"AdvPub.xml"));

	private Importer() {
		//not to call
	}
	/**
	 * Expected csTable values:
	 * <ul>
	 * <li>PUBSESSIONID: publishing session id</li>
	 * <li>LISTJOBS: Optional. If value is "true", ignore PUBSESSIONID and
	 * return String containing semicolon separated list of job ids for the current
	 * task</li>
	 * <li>CLEANDS: Optional. If value is "true", then only the datastore that
	 * corresponds to the PUBSESSIONID should be cleared</li>
	 * <li>DIAGNOSE: Optional. If value is "true", return this server's diagnosis: its lists of
	 * errors, warnings and info, in this order, as XStream XML</li>
	 * </ul>
	 * 
	 * @param ics
	 * @return String of job ids, if LISTJOBS=true
	 * @throws Exception
	 */
	public static String execute(final ICS ics) throws Exception {
		// A missing variable compares as false, so LISTJOBS, CLEANDS and DIAGNOSE are off unless
		// set to "true" in any letter case.
		final boolean listJobs = "true".equalsIgnoreCase(ics
				.GetVar("LISTJOBS"));
		final boolean cleanDS = "true".equalsIgnoreCase(ics
				.GetVar("CLEANDS"));
		final boolean diagnose = "true".equalsIgnoreCase(ics
				.GetVar("DIAGNOSE"));
		String retval;
		// LISTJOBS wins over CLEANDS, and CLEANDS over DIAGNOSE. The import runs only when no flag
		// is set.
		if (listJobs) {
			retval = _listJobs(ics);
		} else if (cleanDS) {
			retval = _cleanDS(ics);
		} else if (diagnose) {
			retval = _diagnose(ics);
		} else {
			retval = _execute(ics);
		}
		return retval;
	}

	private static String _listJobs(final ICS ics) {
		final RTFactory factory = new RTFactory();
		// Null session, context and data store with a zero poll frequency. Here the jobs are built
		// only to read their messenger ids.
		final DataUnpacker unpacker = factory.getUnpacker(ac, null, null, null,
				0L, false);	
		final String unpackerId = ((MonitoredJob) unpacker).getMessenger().getId();
		final PageCacheUpdater cacheUpdater = factory.getCacheUpdater(ac, null, null,
				0L, false);
		final String updaterId = ((MonitoredJob) cacheUpdater).getMessenger().getId();
		
		// The unpacker id comes first, then the updater id. For example, ids "u7" and "c7" give
		// "u7;c7".
		return unpackerId + ";" + updaterId;

	}
	private static String _cleanDS(final ICS ics) throws Exception {
		final RTFactory factory = new RTFactory();
		DataStore ds = null;
		final String pubsessionId = ics.GetVar("PUBSESSIONID");
		ds = factory.getDataStore(ac, pubsessionId, Util.getContext(ics));
		// Clears every entry of the data store for PUBSESSIONID. The method always returns null.
		ds.removeAll();

		return null;
	}

	private static String _diagnose(final ICS ics) {
		// errors, warnings and info, the order in which RemoteStub.diagnose reads them back
		final List<List<String>> lists = new ArrayList<List<String>>();
		for (int i = 0; i < 3; i++) {
			lists.add(new ArrayList<String>());
		}
		Util.diagnose(ics, lists.get(0), lists.get(1), lists.get(2));
		return new XStream().toXML(lists);
	}

	private static String _execute(final ICS ics) throws Exception {
		try {
			// run() is called directly, so the import finishes on the calling thread before this
			// returns. Checked exceptions leave as RuntimeException.
			Runnable runnable = new _importerRunnable(ics);
			runnable.run();
			return null;
		} catch (final Exception e) {
			throw new RuntimeException(e);
		}
	}
	private static class _importerRunnable implements Runnable {
		ICS ics;

		private DataStore ds;

		private DataUnpacker unpacker;

		private PageCacheUpdater cacheUpdater;

		private String pubsessionId;

		private String username;

		private String password;

		_importerRunnable(final ICS ics) {
			this.username = ics.GetVar("username");
			this.password = ics.GetVar("password");
			this.ics = ics;
			this.pubsessionId = ics.GetVar("PUBSESSIONID");

			// 5000 is used when MESSENGER_POLL_FREQ is absent or not a whole number.
			// Long.parseLong also throws NumberFormatException on null, so an absent value is
			// logged too.
			long pollFreq = 5000L;
			try {
				pollFreq = Long.parseLong(ics.GetVar("MESSENGER_POLL_FREQ"));
			} catch (final NumberFormatException e) {
				log.warn("Cannot parse MESSENGER_POLL_FREQ: "
						+ ics.GetVar("MESSENGER_POLL_FREQ")
						+ " .Defaulted to " + pollFreq);
			}

			final RTFactory factory = new RTFactory();

			final Context credWithICS = Util.getContext(username,
					password, ics);

			// The data store is created first because the unpacker is handed it.
			this.ds = factory.getDataStore(ac, pubsessionId, credWithICS);
			this.unpacker = factory.getUnpacker(ac, pubsessionId,
					credWithICS, ds, pollFreq, false);
			this.cacheUpdater = factory.getCacheUpdater(ac, pubsessionId,
					credWithICS, pollFreq, false);
		}

		@Override
		public void run() {
			ResourceGroupCollection outcomeRGC = null;
			final Date importStartDate = new Date();

			// Set when the unpack throws or returns below 100 percent progress. It keeps the data
			// store from being cleared.
			boolean oops = false;

			try {
				if (logDispatch.isDebugEnabled()) {
					logDispatch.debug("Dispatch event: Unpacker status: " + PublishingStatusEnum.STARTED);
				}
				outcomeRGC = unpacker.execute();
				if (logDispatch.isDebugEnabled()) {
					logDispatch.debug("Dispatch event: Unpacker status: " + PublishingStatusEnum.SUBTASK_FINISHED);
				}
				if (unpacker.getMessenger().getProgress() != 100) {
					oops = true;
				}
			} catch (final Exception e) {
				oops = true;
				log.error(
						"Exception caught in Importer for pubsession "
								+ pubsessionId + ": " + e.getMessage(),
						e);
			} finally {
				// The cache update runs in finally, so it happens even when the unpack threw. In
				// that case outcomeRGC is still null.
				try {
					if (logDispatch.isDebugEnabled()) {
						logDispatch.debug("Dispatch event: CacheUpdater status: " + PublishingStatusEnum.STARTED);
					}
					_fireEvent(PublishingStatusEnum.STARTED, "Importer:CacheUpdate started for pubsession "
						+ pubsessionId, RealTimeConstants.PublishingTasks.CACHEUPDATER);
					// Unpack progress is passed as a fraction, for example 40 becomes 0.4 and 100
					// becomes 1.0. Dividing by 100.0 avoids integer division.
					cacheUpdater.execute(outcomeRGC,
							importStartDate, unpacker.getMessenger()
									.getProgress() / 100.0);
					if (logDispatch.isDebugEnabled()) {
						logDispatch.debug("Dispatch event: CacheUpdater status: " + PublishingStatusEnum.SUBTASK_FINISHED);
					}
					// Staged data is removed and DONE is fired only after a full unpack with
					// neither job cancelled. Otherwise the data stays in the store.
					if (!oops && !cacheUpdater.getMessenger().isCancelled()
							&& !unpacker.getMessenger().isCancelled()) {
						ds.removeAll();
						_fireEvent(PublishingStatusEnum.DONE, "Importer finished for pubsession "
								+ pubsessionId, RealTimeConstants.PublishingTasks.CACHEUPDATER);
					}
				} catch (final Exception e) {
					// Failures in the cache update or cleanup are logged and not rethrown, so
					// run() always returns normally.
					log.error("Error cleaning up datastore for pubsession "
							+ pubsessionId
							+ ". Some data may have been left behind.", e);

				}
			}
		}
		
		/**
		 * A new registry and dispatcher are built for every event. A dispatch failure is logged
		 * and does not stop the import.
		 */
		private void _fireEvent(final PublishingStatusEnum status, final String message, final RealTimeConstants.PublishingTasks taskName) {
			PublishingListnerRegistry reg;
			reg = new PublishingListnerRegistry();

			SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry> dispatcher
				= new SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry>();
			dispatcher.setRegistry(reg);
			try {
				dispatcher.dispatchEvent(new PublishingEventImpl(pubsessionId, status, message, taskName));
			} catch (EventException e) {
				Util.pubLogger.error(e, e);
			}
		}
	}

}

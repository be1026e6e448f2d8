/*
 * Turns SearchIndexEvent off while unpacker tasks run and restores it afterwards. The first
 * STARTED event checks whether SearchIndexEvent is enabled, records that, and disables it. The
 * finishing event that brings the active count back to zero re-enables it only if it had been
 * enabled. The counter and flag are static, so every listener instance shares them across
 * concurrent sessions.
 */
package com.ralbevex.realtime.event;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.realtime.util.Util;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Listener for Publishing Events to configure the search event and disable it
 * during publishing execution. Once publishing is done it re-enables the event
 */
public final class PublishingEventListenerImpl implements
		PublishingEventListener {

	private static final Log log = LogFactory
			.getLog("com.ralbevex.logging.cs.event");

	/**
	 * True only when SearchIndexEvent was enabled at the first concurrent start, so the last
	 * finisher restores it only in that case.
	 */
	private static AtomicBoolean indexingEventEnabled = new AtomicBoolean(false);

	/**
	 * Counts unpacker tasks that have started but not finished; two overlapping sessions raise it
	 * to 2, and only the second finish returns it to 0.
	 */
	private static AtomicInteger activePublishCount = new AtomicInteger(0);

	@Override
	public void onEvent(PublishingEvent event) throws EventException {
		try {
			this._process(event);
		} catch (DataException e) {
			throw new EventException(e);
		}
	}

	private void _process(PublishingEvent event) throws DataException {

		PublishingStatusEnum status = event.getStatus();
		// Events from other tasks are ignored, and any unpacker status other than STARTED takes
		// the finishing branch.
		if (RealTimeConstants.PublishingTasks.UNPACKER.equals(event.getTaskName()))
		{
			if (PublishingStatusEnum.STARTED.equals(status))
			{
				log.debug("Entering Unpacker STARTED event");
				// Only the caller that moves the count from 0 to 1 reads and disables the event;
				// the recheck under the class lock skips this if the count changed meanwhile.
				if (1 == activePublishCount.incrementAndGet())
				{
					synchronized (PublishingEventListenerImpl.class)
					{
						if (1 == activePublishCount.get())
						{
							log.debug("Acquired lock and checking event status");
							ICS ics = Util.getICS(null);
							IList eventList = ics.ReadEvent("SearchIndexEvent",
									"eventList");
							String enabled = null;

							if (null != eventList && eventList.hasData())
							{
								// A missing 'enabled' field leaves enabled null, which is treated
								// as not enabled.
								try {
									enabled = eventList.getValue("enabled");
								} catch (NoSuchFieldException e) {
								}
							}
							if ("true".equals(enabled)) {
								log.debug("Disabling search event");
								indexingEventEnabled.getAndSet(true);
								ics.DisableEvent("SearchIndexEvent");
							} else {
								log
										.debug("Not disabling search event as it is not enabled");
								indexingEventEnabled.getAndSet(false);
							}
						}
					}

				}
			} else {
				log.debug("Entering Unpacker FINISHED event");
				// indexing event is re-enabled once no active pub remains
				if (0 == activePublishCount.decrementAndGet()) {
					synchronized (PublishingEventListenerImpl.class) {
						// Rechecked under the same lock as the start path, so a start that raised
						// the count after the decrement skips the re-enable.
						if (0 == activePublishCount.get()) {
							if (indexingEventEnabled.get()) {
								log.debug("Re-enabling search event ");
								ICS ics = Util.getICS(null);
								ics.EnableEvent("SearchIndexEvent");
							} else {
								log
										.debug("Not re-enabling search event as it was not enabled");
							}
						}
					}
				}
			}
		}
	}

}

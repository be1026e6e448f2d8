/*
 * Collects progress, last action, status and publish-history details from callers, using atomics
 * and queues. A single daemon thread periodically writes them to a progress table and a session
 * message table. start schedules _busRunnable with no initial delay. The first run authenticates
 * with batch credentials and creates both tables, and later runs only flush. stop marks the
 * component done, waits for the scheduler to finish, and then flushes once more if initialization
 * ever succeeded. Status is 'W' before start and 'R' after it, and a status of 'F' also writes the
 * last action as an ERROR entry.
 */
package com.ralbevex.realtime.messaging;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.messaging.DetailObject;
import com.ralbevex.cs.core.realtime.messaging.Filter;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.MessageTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Write all messages in a queue and have a scheduler which looks into the queue
 * and posts it to the database.
 * 
 */
public class LocalMessenger implements Messenger {
	

	private AtomicInteger progress;
	private long pollFreqMillis;
	private String id;
	private String jobId;
	/**
	 * Newest detail sits at the head, so getProgressDetail returns the latest one, or null when
	 * none has been set.
	 */
	private LinkedList<String> progressDetail;
	private _busRunnable runnable;
	private AtomicBoolean cancelled;
	/**
	 * Filled by setDetail and drained completely on each flush.
	 */
	private ConcurrentLinkedQueue<PubHistoryEntry> assetHistoryQueue;
	/**
	 * Every setLastAction call appends to this queue, and each flush drains it.
	 */
	private ConcurrentLinkedQueue<String> loggingQueue;
	private String lastAction;
	/**
	 * Volatile, because callers write it while the scheduler thread reads it during each flush.
	 */
	private volatile char status = 'W';

	private static final Log log = LogFactory
			.getLog("com.ralbevex.logging.cs.xcelerate.messaging");

	private ScheduledExecutorService exec;

	public LocalMessenger() {
		id = "Unidentified component"; // need default id
		pollFreqMillis = 5000; // need default poll freq
		progress = new AtomicInteger(0);
		progressDetail = new LinkedList<String>();
		assetHistoryQueue = new ConcurrentLinkedQueue<PubHistoryEntry>();
		loggingQueue = new ConcurrentLinkedQueue<String>();
		cancelled = new AtomicBoolean(false);

	}

	public boolean isCancelled() {

		return cancelled.get();
	}
	
	public void setCancelled(boolean cancel) {
		
		cancelled.set(cancel);
	}

	
	public char getStatus() {

		return status;
	}
	
	public void setStatus(char status) {

		this.status = status;
	}

	public DetailObject getDetail() {
		// should not be called. instead use assetHistoryQueue
		return null;
	}

	public void setDetail(DetailObject entry) {
		// Only PUBHISTORY entries are queued, and any other detail type is ignored.
		switch (entry.getDetailType()) {
		case PUBHISTORY:
			assetHistoryQueue.add((PubHistoryEntry) entry);
			break;
		default:
		}
	}

	public String getLastAction() {
		// Returns the string "null" when no action has been set yet.
		return String.valueOf(lastAction);
	}
	
	public void setLastAction(String la) {
		this.lastAction = la;
		loggingQueue.add(la);
	}
	
	public Filter getFilter() {
		// not used as of now.
		return null;

	}

	public void setFilter(Filter filter) {
		// not used as of now.

	}

	public long getPollFreqMillis() {
		return pollFreqMillis;
	}

	public void setPollFreqMillis(long pollFreqMillis) {
		this.pollFreqMillis = pollFreqMillis;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJobId() {
		return this.jobId;
	}

	public void setJobId(String jobId) {
		this.jobId = jobId;
	}

	public int getProgress() {
		return progress.get();
	}

	public void setProgress(int s) {
		progress.set(s);
	}

	public void setProgressDetail(String msgDetail) {
		progressDetail.addFirst(msgDetail);
	}

	public String getProgressDetail() {
		return progressDetail.peek();
	}

	public void start() {

		runnable = new _busRunnable();
		// A single thread runs every flush. It is a daemon, so it does not keep the JVM alive, and
		// its name gets a "-LocalMessenger" suffix.
		exec = Executors.newScheduledThreadPool(1, new ThreadFactory() {
			private final ThreadFactory tf = Executors.defaultThreadFactory();

			public Thread newThread(Runnable r) {
				Thread ret = tf.newThread(r);
				ret.setDaemon(true);
				ret.setName(ret.getName() + "-LocalMessenger");
				return ret;
			}
		});
		// With zero initial delay, _init runs right away. With a fixed delay, each run starts
		// pollFreqMillis after the previous one ends.
		exec.scheduleWithFixedDelay(runnable, 0, pollFreqMillis,
				TimeUnit.MILLISECONDS);
		status = 'R'; // component Running now.
	}

	public void stop() {
		// Only moves 'R' or 'W' to 'D', so an earlier 'C' or 'F' is kept for the final flush.
		if (status == 'R' || status == 'W') {
			status = 'D';
		}
		if (null != exec) {
			exec.shutdown();
			try {
				// Waits up to 50 poll periods: 5000 ms by default gives 250 s. An interrupt ends
				// the wait and the interrupt flag is restored.
				exec.awaitTermination(pollFreqMillis * 50,
						TimeUnit.MILLISECONDS);
			} catch (InterruptedException ie) {
				Thread.currentThread().interrupt();
			}
		}
		if (null != runnable) {
			// The final flush needs the tables, which exist only after _init has succeeded.
			if (runnable.didOnce) {
				runnable.flushMessages();
			}
			// Clearing both fields lets a later start create a fresh runnable and executor.
			runnable = null;
			exec = null;

		}
	}

	private class _busRunnable implements Runnable {
		private PubProgressTable progressTable;
		private com.zalralix.xcelerate.publish.MessageTable logTable;
		/**
		 * Incremented before each write, so the first entry gets 1. A failed write still uses up
		 * its number.
		 */
		private int logSeqNo = 0;
		/**
		 * Set only after _init returns normally, so a failed _init is retried on the next
		 * scheduled run.
		 */
		private boolean didOnce;

		private void _init() throws DataException,
				AssetException {
			// This plain ICS is used only to read the batch credentials, and the tables use the
			// ICS authenticated with them.
			ICS ics = Util.getICS(null);
			final String batchuser = XcelProperties.getProperty(ics,
					"xcelerate.batchuser");
			final String batchpass = XcelProperties.getProperty(ics,
					"xcelerate.batchpass");
			Context cred = new Context() {
				public String getUserName() {
					return batchuser;
				}

				public String getPassword() {
					return batchpass;
				}

				public Map getProperties() {
					return new HashMap();
				}
			};
			ICS authenticatedICS = Util.getICS(cred);
	
			progressTable = new PubProgressTable(authenticatedICS);
			logTable = new com.zalralix.xcelerate.publish.MessageTable(
					authenticatedICS);
			
			// Writes the first status row for this job and component, with progress "0" and action
			// "Starting".
			LocalMessenger.this.runnable.progressTable.setComponentStatus(
					LocalMessenger.this.getJobId(), LocalMessenger.this.getId(),
					"LOCAL", "0", "Starting",
					LocalMessenger.this.getStatus(), true);
		}
		
		

		public void run() {
			try {
				if (!didOnce) {
					_init();
					didOnce = true;
				}
				this.flushMessages();
			} catch (Throwable thr) {
				log.error(
						"Local messenger "
								+ LocalMessenger.this.getId()
								+ " received exception: " + thr.getMessage(),
						thr);
			}
		}

		private void flushMessages() {

			this._updateStatus();
			// Checked after the status write, so 'C' and the queued "Cancelled" action reach the
			// table on the following flush.
			if (LocalMessenger.this.isCancelled()) { 
				// job cancelled: change current status
				LocalMessenger.this.setStatus('C');
				LocalMessenger.this.setLastAction("Cancelled"); 
				log.info(LocalMessenger.this.getId()+" received CANCEL request ");
			}
		}

		private void _updateStatus() {
 
			// The queues are drained before writing, so entries added during the writes wait for
			// the next flush.
			List<PubHistoryEntry> pubHistoryEntryList = this
					._grabHistoryMessages();
			// also grab logger messages
			this._grabLoggerMessages();

			// String.valueOf on the AtomicInteger yields its decimal value, for example "40".
			this.progressTable
					.setComponentStatus(LocalMessenger.this.jobId,
							LocalMessenger.this.id, "LOCAL", String
									.valueOf(LocalMessenger.this.progress),
							LocalMessenger.this.lastAction,
							LocalMessenger.this.status, false);
			for (PubHistoryEntry entry : pubHistoryEntryList) {
				String extStatus = entry.getExtStatus();
				// A non-null extended status is appended after a space, so id "123" with "skipped"
				// is logged as "123 skipped".
				extStatus = (null == extStatus) ? "" : " " + extStatus;
				ResourceType resType = entry.getResource().getType();
				// Assets and asset types are logged by resource id, and any other resource by its
				// toString.
				if (resType.equals(ResourceType.ASSET)
						|| resType.equals(ResourceType.ASSET_TYPE)
						) {
					writeSessionLog(entry.getResource().getResourceId()
							.toString()
							+ extStatus, "RESOURCE", entry.getStatus());
				} else {
					writeSessionLog(entry.getResource().toString() + extStatus,
							"RESOURCE", entry.getStatus());
				}
			}
			// A status of 'F' adds the last action as an ERROR entry attributed to this
			// component's id.
			if (LocalMessenger.this.status == 'F') {
				writeSessionLog(LocalMessenger.this.lastAction,
						LocalMessenger.this.id, "ERROR");
			}

		}

		protected void writeSessionLog(String logEntry, String from,
				String status) {
			try {
				this.logTable.addMessage(LocalMessenger.this.getJobId(),
						logEntry, ++logSeqNo, from, status);
			} catch (AssetException ae) {
				log.error(
						"Cannot write to PubMessage table: "
								+ ae.getMessage(), ae);
			}
		}

		private List<PubHistoryEntry> _grabHistoryMessages() {
			List<PubHistoryEntry> pubHistoryEntryList = new ArrayList<PubHistoryEntry>();
			PubHistoryEntry entry;
			// Polls until the queue returns null. Entries added during the loop can be picked up
			// in the same pass.
			while (null != (entry = LocalMessenger.this.assetHistoryQueue
					.poll())) {
				pubHistoryEntryList.add(entry);
			}
			return pubHistoryEntryList;
		}

		private List<String> _grabLoggerMessages() {
			List<String> list = new ArrayList<String>();
			String entry;
			while (null != (entry = LocalMessenger.this.loggingQueue
					.poll())) {
				list.add(entry);
			}
			return list;
		}

	}

}

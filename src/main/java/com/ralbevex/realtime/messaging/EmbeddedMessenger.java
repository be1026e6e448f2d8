/*
 * Answers messenger requests for one publishing job within the same JVM. start() schedules a
 * daemon thread that, every pollFreqMillis, drains a LocalBus through a filter, builds replies
 * from state set on this object, and sends them back on the bus; stop() halts the thread and runs
 * one last drain. Other threads call setProgress, setLastAction, setDetail and setStatus while the
 * poller reads that state. Last actions and publish history wait in concurrent queues until a
 * LOGRQST or ASSETSTSRQST arrives. A CANCEL message sets the cancelled flag, which isCancelled()
 * then reports, and changes the status.
 */
package com.ralbevex.realtime.messaging;

import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.messaging.DetailObject;
import com.ralbevex.cs.core.realtime.messaging.Filter;
import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageBus;
import com.ralbevex.cs.core.realtime.messaging.MessageType;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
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
 * EmbeddedMessenger implements the Messenger interface within the same JVM:
 * it polls a LocalBus for incoming messages and answers them from in-memory
 * state (progress, last action, publish history and log entries).
 * 
 */
public class EmbeddedMessenger implements Messenger {

	/**
	 * Used as the sender of every reply and, when no filter is set, as a recipient that the
	 * default filter accepts.
	 */
	private String id = "Unidentified component";
	private String jobId;
	private Filter filter;
	/**
	 * start() reads this once as the scheduling delay, so later changes affect only the delay
	 * check and the stop() timeout.
	 */
	private long pollFreqMillis = 5000;
	
	// contains progress in %
	private AtomicInteger progress = new AtomicInteger(0);
	
	/**
	 * Newest detail first: setProgressDetail adds at the head and getProgressDetail peeks the
	 * head, returning null while the list is empty.
	 */
	private LinkedList<String> progressDetail = new LinkedList<String>();
	
	private _busRunnable runnable;
	
	private AtomicBoolean cancelled;

	// keeps handler status info
	private volatile char status = 'W';
	
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.messaging");
		
	private ScheduledExecutorService exec;

	/**
	 * One static XStream instance serializes the log lists of every messenger.
	 */
	private static XStream xstream = new XStream();

	/**
	 * last action reported by getLastAction()
	 */
	private String lastAction;

	
	
	public EmbeddedMessenger() {
		super();
		cancelled = new AtomicBoolean(false);
	}

	public boolean isCancelled() {
		return cancelled.get();
	}

	public void setCancelled(boolean cancel) {
		this.cancelled.set(cancel);
	}

	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}


	/**
	 * publish history entries waiting to be sent on an asset status request
	 */
	private ConcurrentLinkedQueue<PubHistoryEntry> assetHistoryQueue = new ConcurrentLinkedQueue<PubHistoryEntry>();


	/**
	 * log messages waiting to be sent on a log request
	 */
	private ConcurrentLinkedQueue<String> loggingQueue = new ConcurrentLinkedQueue<String>();

    public DetailObject getDetail()
    {
		// Always null; detail entries are only written here, through setDetail.
		return null;
    }

	/**
	 * Queues publish history entries; other detail types are ignored.
	 * @param entry
	 */
	public void setDetail(DetailObject entry) {
		// A null entry throws NullPointerException here, and entries of any type other than
		// PUBHISTORY are dropped.
		switch(entry.getDetailType()) {
			case PUBHISTORY:
				assetHistoryQueue.add((PubHistoryEntry)entry);
				break;
			default :
				break;
		}
	}

	public String getLastAction() {
		// String.valueOf turns a never-set lastAction into the text "null" instead of returning
		// null.
		return String.valueOf(lastAction);
	}

	public void setLastAction(String la) {
		// Values rejected by Utilities.goodString neither replace the last action nor reach the
		// log queue; accepted ones are both stored and queued for the next log drain.
		if (Utilities.goodString(la)) {
			lastAction = la;
			loggingQueue.add(la);
		}
	}

	public Filter getFilter() {
		return filter;
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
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
		return jobId;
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
	
	/**
	 * Starts the loop for message checking
	 */
	public void start() {
		// The default filter accepts messages addressed to this id or to "__ALL__" on the job's
		// channel; a filter set earlier is used as is.
		if (null == filter) {
			Filter f = new FilterImpl();
			f.addRecipient(getId());
			f.addRecipient("__ALL__");
			f.setChannelId(getJobId());
			filter = f;
		}
		
		runnable = new _busRunnable(filter);
		
		// A single daemon thread, so a messenger that is never stopped does not keep the JVM
		// alive; the name suffix identifies the thread.
		exec = Executors.newScheduledThreadPool(1, new ThreadFactory(){
	          private final ThreadFactory tf = Executors.defaultThreadFactory();
	          public Thread newThread(Runnable r) {
	            Thread ret = tf.newThread(r);
	            ret.setDaemon(true);
	            ret.setName(ret.getName() + "-EmbeddedMessenger");
	            return ret;
	          }
	        });
		// An initial delay of 0 polls at once, and with a fixed delay the next poll starts
		// pollFreqMillis after the previous one ends, 5000 ms by default.
		exec.scheduleWithFixedDelay(runnable, 0, pollFreqMillis, TimeUnit.MILLISECONDS);
		status = 'R';
	}
	
	/**
	 * Stops the loop for message checking
	 */
	public void stop() {
		
		// A 'C' set by CANCEL, or any status other than these two, is kept.
		if ((status == 'R') || (status == 'W')) {
			status = 'D';
		}
				
		if (null != exec) {
			exec.shutdown();
			try {
				// Waits up to fifty poll intervals, 250000 ms with the default 5000; an interrupt
				// ends the wait early and is swallowed.
				exec.awaitTermination(50 * pollFreqMillis, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				// do nothing
			}
		}
		if (null != runnable) {
			// One last drain on the calling thread answers requests that arrived after the final
			// scheduled poll.
			runnable.flushMessages();
			runnable = null;
			exec = null;
		}
	}
	
	private class _busRunnable implements Runnable {
		
		private MessageBus theBus;
		
		// 30 min
		private final int _EXPIRE_GRACE_PERIOD_ = 30*60*1000;
		private Filter filter;
		/**
		 * Reply sequence number, pre-incremented so the first reply of this runnable carries 1;
		 * each start() creates a new runnable and so restarts the count.
		 */
		private long seqNo;
		private long lastRunDate;
		
		_busRunnable(Filter filter) {
			theBus = new LocalBus();
			((LocalBus)theBus).setContext(null);
			this.filter = filter;
			this.seqNo = 0;
			// Set at construction so the first delay check measures from here.
			lastRunDate = (new Date()).getTime(); 
		}
		
		public void run() {
			try {
				_checkForUnexpectedDelays();
				flushMessages();
			} catch (Throwable e) {
				log.error("Embedded messenger " + EmbeddedMessenger.this.getId() + " received exception: " + e.getMessage(), e);
			} finally {
				// Updated even after a failure, so a failed pass is not also reported as a delay
				// on the next one.
				lastRunDate = (new Date()).getTime(); 					
			}
		}
		
		
		/*
		 * Reads incoming messages (if any) from the message bus,
		 * parses them, and sends reply.
		 */
		private void flushMessages() {
			List<Message> inMsgs = null;
			
			inMsgs = theBus.receive(filter);

			List<Message> outMsgs = _digestMessages(inMsgs);

			// Nothing is sent when no request produced a reply, for example a batch holding only
			// CANCEL messages.
			if ((null != outMsgs) && (outMsgs.size() > 0))  {
				theBus.send(outMsgs);
			}
			

		}
		

		private List<Message> _digestMessages(List<Message> incomingMsgs) {
			List<Message> outMsgs = new ArrayList<Message>();
		
			// The history queue is drained at most once per pass, on the first ASSETSTSRQST
			// message in this batch, so its entries stay queued until a request arrives. The log
			// queue is drained once per pass, before the messages are read; its entries go only
			// to LOGRQST messages in this same batch (a session that is not verbose sends none),
			// otherwise they are not kept.
			List<PubHistoryEntry> pubHistoryEntryList = null;
			
			List<String> loggerEntryList = _grabLoggerMessages();

			if (null != incomingMsgs) {
				for (Message msg: incomingMsgs) {
					switch (msg.getType()) {
					case PING:
						// Each reply copies the request's message id and is addressed to the
						// request's sender, so the requester can match it; a PING's payload is
						// echoed unchanged.
						Message reply = new MessageImpl();
						
						reply.setType(MessageType.PONG);
						reply.setMessageId(msg.getMessageId());
						reply.setRecipient(msg.getSender());
						reply.setSender(getId());
						reply.setChannelId(getJobId());
						reply.setTTLMillis(_EXPIRE_GRACE_PERIOD_);
						reply.setSeqNo(++seqNo);
						
						reply.setPayload(msg.getPayload());
						
						outMsgs.add(reply);
						break;
					case PROGRESSRQST:
						
						Message statusMsg = new MessageImpl();
					
						statusMsg.setType(MessageType.PROGRESSRPLY);
						statusMsg.setMessageId(msg.getMessageId());
						statusMsg.setRecipient(msg.getSender());
						statusMsg.setSender(getId());
						statusMsg.setChannelId(getJobId());
						statusMsg.setTTLMillis(_EXPIRE_GRACE_PERIOD_);
						statusMsg.setSeqNo(++seqNo);
						
						// A snapshot of progress, last action and status at reply time, with
						// progress sent as its decimal string.
						statusMsg.setPayload(LastActionEntry.serialize(_getLastActionEntry(getProgress(), getLastAction(), getStatus())));
						
						outMsgs.add(statusMsg);
						
						break;
					case ASSETSTSRQST:
						
						// The list is kept after the first drain, so a second ASSETSTSRQST in the
						// same batch receives the same entries again, while one in a later batch
						// gets only entries queued since then.
						if (null == pubHistoryEntryList) {
							pubHistoryEntryList = _grabHistoryMessages();
						}
						if (pubHistoryEntryList.size() > 0) {
							
							String serMsgs = PubHistoryEntry.serializeList(pubHistoryEntryList);
							
							Message assetMsg = new MessageImpl();
							
							assetMsg.setType(MessageType.ASSETSTSRPLY);
							assetMsg.setMessageId(msg.getMessageId());
							assetMsg.setRecipient(msg.getSender());
							assetMsg.setSender(getId());
							assetMsg.setChannelId(getJobId());
							assetMsg.setTTLMillis(_EXPIRE_GRACE_PERIOD_);
							assetMsg.setSeqNo(++seqNo);
							
							assetMsg.setPayload(serMsgs);
							
							outMsgs.add(assetMsg);
						}
						
						break;
						
						
					case LOGRQST:
						
						// With nothing queued, no reply is sent at all; several LOGRQST messages
						// in one batch each get the full list.
						if (loggerEntryList.size() > 0) {
							
							String serLogMsgs = _serializeStringList(loggerEntryList);
							
							Message logMsg = new MessageImpl();
							
							logMsg.setType(MessageType.LOGRPLY);
							logMsg.setMessageId(msg.getMessageId());
							logMsg.setRecipient(msg.getSender());
							logMsg.setSender(getId());
							logMsg.setChannelId(getJobId());
							logMsg.setTTLMillis(_EXPIRE_GRACE_PERIOD_);
							logMsg.setSeqNo(++seqNo);
							
							logMsg.setPayload(serLogMsgs);
							
							outMsgs.add(logMsg);
						}
						
						break;
					case CANCEL:		
						setCancelled(true);
						setStatus('C');
						// This last action enters the log queue after this pass has already
						// drained it, so it is delivered on a LOGRQST in a later pass.
						setLastAction("Cancelled");
						log.info(getId() + " received CANCEL request from " + msg.getSender());
						break;

					default:
						log.warn("Unexpected message received by messenger " + id + ":" + msg.toString());
						break;
					}
				}
			}
			
			return outMsgs;	
		}
				
		private LastActionEntry _getLastActionEntry(int progress, String lastAction, char status) {
			LastActionEntry progressEntry = new LastActionEntry();
			progressEntry.setProgress(String.valueOf(progress));
			progressEntry.setLastAction(lastAction);
			progressEntry.setStatus(status);
			return progressEntry;
		}
		
		
		private List<PubHistoryEntry> _grabHistoryMessages() {
			List<PubHistoryEntry> pubHistoryEntryList = new ArrayList<PubHistoryEntry>();
			
			PubHistoryEntry entry = null;
			
			// Polls until the queue is empty; entries that other threads add after the final empty
			// poll wait for the next drain.
			while(null != (entry = assetHistoryQueue.poll())) {
				pubHistoryEntryList.add(entry);
			}				
			
			return pubHistoryEntryList;
		}
		
		
		private List<String> _grabLoggerMessages() {
			List<String> list = new ArrayList<String>();
			
			String entry = null;
			
			while(null != (entry = loggingQueue.poll())) {
				list.add(entry);
			}				
			
			return list;
		}
		
		
		private String _serializeStringList(List<String> list) {
			return xstream.toXML(list);
		}
		
				
		private void _checkForUnexpectedDelays() {
			// log a warning if the loop has not run for more than three poll intervals
			long now = (new Date()).getTime(); 
			// The gap is counted from the end of the previous pass, so a normal gap is about one
			// interval; with the default 5000 ms, anything above 15000 ms is logged.
			if ((now - lastRunDate) > (pollFreqMillis * 3)) {
				String warnMsg = EmbeddedMessenger.this.getId() + " messenger did not run for " + (now - lastRunDate) + 
												"ms for pubsession " + EmbeddedMessenger.this.getJobId();
				log.warn(warnMsg);
			}
		}
	}
}

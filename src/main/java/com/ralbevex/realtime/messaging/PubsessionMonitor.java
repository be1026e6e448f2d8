/*
 * Monitors one publishing session by exchanging messages with its components and recording what
 * they report. start() builds a runnable whose constructor logs in with the batch credentials,
 * opens the progress and message tables, broadcasts progress, asset-status and (if verbose) log
 * requests, and registers every monitored component; a single daemon thread then runs receive,
 * digest and reply cycles at a fixed delay. Replies feed the session log, the
 * AssetPublishCallback, note publishing and per-routing-slip asset sets, while waitFor polls
 * jobStatuses and lastUpdateDate. setPubSession, addMonitoredJob, setVerbose and setProperties
 * must all precede start(), and stop() performs a final flush and writes the completion records.
 */
package com.ralbevex.realtime.messaging;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.messaging.DetailObject;
import com.ralbevex.cs.core.realtime.messaging.Filter;
import com.ralbevex.cs.core.realtime.messaging.JobMonitor;
import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageBus;
import com.ralbevex.cs.core.realtime.messaging.MessageType;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.cs.core.realtime.messaging.MonitoredJob;
import com.ralbevex.realtime.AbstractTransporter;
import com.ralbevex.realtime.NotePublishImpl;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.event.PublishingEventImpl;
import com.ralbevex.realtime.event.PublishingListnerRegistry;
import com.ralbevex.realtime.event.PublishingStatusEnum;
import com.ralbevex.realtime.util.RTFactory;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.publish.AssetPublishList;
import com.zalralix.xcelerate.publish.MessageTable;
import com.zalralix.xcelerate.util.XcelProperties;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * Several JobMonitor accessors here ignore their argument or return a constant; getStatus always
 * reports 'R' whatever the components report.
 */
public class PubsessionMonitor implements JobMonitor
{
	/**
	 * getId() always returns this value, because setId() has an empty body. It serves both as the
	 * sender on outgoing messages and as the recipient in the default filter.
	 */
	public static final String MONITOR_ID = "__JobMonitor__";
	/**
	 * Component job names from addMonitoredJob. The runnable constructor registers them in the
	 * progress table only once, so names added after start() are never registered.
	 */
	private List<String> monitoredJobs;
	private IPubSession pubsession;
	private String id = MONITOR_ID;
	private AtomicInteger progress;
	private Filter filter;
	/**
	 * Defaults to 5000 ms, so the timeout is 5000 × 20 = 100000 ms. setPollFreqMillis later does
	 * not recompute the timeout.
	 */
	private long pollFreqMillis;
	private long timeoutMillis;

	private Map<String, String> properties;

	/**
	 * Non-null from start() until the end of stop(). waitFor and stop test it because logTable and
	 * progressTable only exist once it has been built.
	 */
	private _sessionMonitorRunnable runnable;
	private AtomicBoolean cancelled;
	private AtomicBoolean failed;
	/**
	 * True while a cycle runs on the monitor thread, so waitFor does not count a slow cycle as
	 * silence from the components.
	 */
	private AtomicBoolean processingMessages;
	/**
	 * Component name to last reported status. waitFor treats 'D', 'F' and 'C' as finished, and
	 * stop rewrites 'W' and 'R' entries.
	 */
	private ConcurrentHashMap<String, Character> jobStatuses;
	/**
	 * Epoch milliseconds of the last progress, log or asset-status reply; it starts at
	 * construction time.
	 */
	private AtomicLong lastUpdateDate;
	private boolean localOnly;
	private boolean isVerbose;
	private AbstractTransporter transporter;
	private MessageTable logTable;
	private PubProgressTable progressTable;
	private ICS authenticatedICS;
	private String pubtargetId;
	/**
	 * Both counters are reset to zero by the runnable constructor. Every outgoing message takes
	 * ++msgSeqNo and every session log row takes ++logSeqNo.
	 */
	private long msgSeqNo;
	private int logSeqNo;
	/**
	 * Counts SAVED asset entries seen in saveEvent; stop writes it as the __ASSTS_PUBLISHD__
	 * record when it is positive.
	 */
	protected int savedAssetCount;
	protected NotePublishImpl notePublisher;
	private static final Log log = LogFactory
			.getLog("com.ralbevex.logging.cs.xcelerate.messaging");

	private ScheduledExecutorService exec;

	/**
	 * Shared by every instance to turn LOGRPLY payloads back into string lists.
	 */
	private static XStream xstream = createXStream();

	/**
	 * Denies every type, then reopens only null, primitives, String and List implementations, so
	 * any other class named in a log payload makes fromXML throw.
	 */
	private static XStream createXStream()
	{
		XStream xs = new XStream();
		xs.addPermission(NoTypePermission.NONE);
		xs.addPermission(NullPermission.NULL);
		xs.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xs.allowTypes(new Class[] { String.class });
		xs.allowTypeHierarchy(List.class);
		return xs;
	}

	/**
	 * Millisecond totals summed across cycles and written as the TIMINGS record by stop().
	 */
	private AtomicLong globalTimer=new AtomicLong(0);//Performance Testing
	private AtomicLong assetstsTimer=new AtomicLong(0);
	private AtomicLong progressTimer=new AtomicLong(0);
	private AtomicLong logTimer=new AtomicLong(0);
	private AtomicLong sendreceiveTimer=new AtomicLong(0);
	private AssetPublishCallback assetPublishCallback;

	/**
	 * Loaded once when the class initializes; the single-argument constructor asks RTFactory for
	 * an AssetPublishCallback bean from it.
	 */
	private static Resource resource = new ClassPathResource("AdvPub.xml");
	private static BeanFactory ac = new XmlBeanFactory(resource);
	private static RTFactory factory = new RTFactory();
	// map containing RouteSlip and assets belonging to that RouteSlip
	private Map<String, Set<AssetId>> publishedAssetIdsByRouteSlip = new HashMap<String, Set<AssetId>>();

	/**
	 * Registers this monitor with the callback first, so apc must not be null. A null transporter
	 * selects local-only mode, which uses LocalBus and reports no targets.
	 */
	public PubsessionMonitor(AbstractTransporter transporter,AssetPublishCallback apc)
	{
		this.assetPublishCallback= apc;
		this.assetPublishCallback.setMonitor(this);
		this.transporter = transporter;
		monitoredJobs = new ArrayList<String>();
		progress = new AtomicInteger(0);
		pollFreqMillis = 5000;
		timeoutMillis = pollFreqMillis * 20;
		processingMessages = new AtomicBoolean(false);
		cancelled = new AtomicBoolean(false);
		failed = new AtomicBoolean(false);
		jobStatuses = new ConcurrentHashMap<String, Character>();
		lastUpdateDate = new AtomicLong(new Date().getTime());
		notePublisher = new NotePublishImpl();
		localOnly = (transporter == null);
	}

	public PubsessionMonitor(AbstractTransporter transporter)
	{
		this(transporter,factory.getAssetPublishCallback(ac));
	}

	public boolean isFailed()
	{
		return failed.get();
	}

	public void setFailed(boolean failed)
	{
		this.failed.set(failed);
	}

	public Map<String, String> getProperties()
	{
		return properties;
	}

	public void setProperties(Map<String, String> properties)
	{
		this.properties = properties;
	}

	public boolean isVerbose()
	{
		return isVerbose;
	}

	public void setVerbose(boolean v)
	{
		this.isVerbose = v;
	}

	public boolean isCancelled()
	{
		return cancelled.get();
	}

	public void setCancelled(boolean cancel)
	{
		cancelled.set(cancel);
	}

	public char getStatus()
	{
		return 'R';
	}

	public void setStatus(char c)
	{

	}

	public DetailObject getDetail()
	{
		return null;
	}

	public void setDetail(DetailObject entry)
	{

	}

	public String getLastAction()
	{
		return null;
	}

	public void setLastAction(String la)
	{

	}

	/**
	 * Unless local-only, the session is also handed to the transporter, whose copy backs the
	 * PubMessageBus built at start().
	 */
	public void setPubSession(IPubSession session)
	{
		this.pubsession = session;
		if (!localOnly)
			transporter.setPubsession(session);
	}

	public IPubSession getPubSession()
	{
		return pubsession;
	}

	public void setProgressDetail(String msgDetail)
	{

	}

	/**
	 * The messenger is pointed at this session's id and poll interval. A component that reports no
	 * job names is rejected, and a duplicate name is kept twice.
	 */
	public void addMonitoredJob(MonitoredJob mj)
	{

		Messenger messenger = mj.getMessenger();
		messenger.setJobId(pubsession.getID());
		messenger.setPollFreqMillis(getPollFreqMillis());
		List jobList = mj.getJobNames();
		if (jobList == null || jobList.size() == 0)
			throw new RuntimeException("Job name for " + messenger.getId()
					+ " was not specified. "
					+ "Is the connection to that component available?");
		monitoredJobs.addAll(jobList);
	}

	public List<String> getMonitoredJobs()
	{
		return monitoredJobs;
	}

	/**
	 * Blocks the caller, rechecking every pollFreqMillis, until each named job reaches 'D', 'F' or
	 * 'C' or the session fails. Because the sleep comes after the check, even a finished job costs
	 * one more interval.
	 */
	public void waitFor(MonitoredJob mj)
	{
		List<String> waitForJobs = mj.getJobNames();
		boolean done = false;
		while (!done && !isFailed())
		{
			done = true;
			for (String job : waitForJobs)
			{
				Character jstatusObj = jobStatuses.get(job);
				// A job with no status yet maps to char 0, so it counts as still pending.
				char jstatus = jstatusObj != null ? jstatusObj : 0;
				if ((jstatus != 'D') && (jstatus != 'F') && (jstatus != 'C'))
				{
					done = false;
				}
			}
			if (!done && !processingMessages.get())
			{
				// At the defaults, no reply for more than 100000 ms fails the session; for
				// example, 101000 ms of silence gives the message "...in 101sec...".
				long delta = (new Date().getTime()) - lastUpdateDate.get();
				if (delta > timeoutMillis)
				{
					String errormsg = "Publishing session "
							+ getJobId()
							+ " did not receive any updates in "
							+ (delta / 1000)
							+ "sec and is presumed crashed.";
					log.error(errormsg);
					setFailed(true);
					done = true;
					// Without a runnable there is no logTable to write to, so the timeout is only
					// logged.
					if (null != this.runnable)
						writeSessionLog(errormsg, getId(), "ERROR_TIMEOUT");
				}
			}
			try
			{
				Thread.sleep(pollFreqMillis);
			}
			catch (InterruptedException e)
			{
				// An aborted wait leaves the outcome unknown, so the session fails as on a timeout.
				setFailed(true);
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	/**
	 * The runnable is built on the caller's thread, so the authentication and the initial
	 * broadcast happen before this method returns. The first cycle runs at once, and each later
	 * one starts pollFreqMillis after the previous one ends.
	 */
	public void start()
	{
		if (null == filter)
		{
			Filter f = new FilterImpl();
			f.addRecipient(this.getId());
			f.setChannelId(this.getJobId());
			filter = f;
		}

		if (log.isDebugEnabled())
		{
			log.debug("Starting session monitor for session " + pubsession);
		}
		runnable = new _sessionMonitorRunnable(filter,pubsession);
		exec = Executors.newScheduledThreadPool(1, new ThreadFactory()
		{
			private final ThreadFactory tf = Executors.defaultThreadFactory();

			public Thread newThread(Runnable r)
			{
				Thread ret = tf.newThread(r);
				// Daemon threads keep a pending monitor from holding the JVM open.
				ret.setDaemon(true);
				ret.setName(ret.getName() + "-PubsessionMonitor");
				return ret;
			}
		});
		exec.scheduleWithFixedDelay(runnable, 0, pollFreqMillis,
				TimeUnit.MILLISECONDS);
	}

	/**
	 * Shuts the scheduler down and waits up to pollFreqMillis × 50 (250000 ms at the default). It
	 * then drains the bus once more on the caller's thread, so replies that arrived after the last
	 * cycle are still recorded.
	 */
	public void stop()
	{
		if (null != exec)
		{
			exec.shutdown();
			try {
				exec.awaitTermination(pollFreqMillis*50, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (null != this.runnable)
		{
			this.runnable.flushMessages();
			this.runnable.reset(getJobId());
			// Failure takes precedence over cancellation, which takes precedence over normal
			// completion.
			String finalStatus = (isFailed()) ? "FAIL" : (isCancelled()) ? "CANCEL"
					: "DONE";
			writeSessionLog("Completion status: " + finalStatus, getId(),
					finalStatus);
			if (savedAssetCount > 0)
				writeSessionLog(String.valueOf(savedAssetCount), getId(),
						"__ASSTS_PUBLISHD__");
			writeSessionLog("Messenger timings: global " + globalTimer+ "ms, " +
					 " log writes " + logTimer + "ms, progress reports "+progressTimer+ "ms, " +
					 " asset status "+assetstsTimer+ "ms, send/receive "+sendreceiveTimer+ "ms",
					 getId(), "TIMINGS");
			// Components still in 'W' when cancelled are closed as 'C' in the progress table.
			if (isCancelled())
			{
				for (String component : monitoredJobs)
				{
					Character status = jobStatuses.get(component);
					if (status != null && status == 'W')
					{
						progressTable.setComponentStatus(getJobId(),
								component, null, "0", "Cancelled", 'C', false);
					}
				}
			}
			// Components still running ('R') at a failure are marked 'F', since they never
			// reported an end.
			if (isFailed())
			{
				for (String component : monitoredJobs)
				{
					Character status = jobStatuses.get(component);
					if (status != null && status == 'R')
					{
						progressTable
								.setComponentStatus(
										getJobId(),
										component,
										null,
										"0",
										"Presumed failed due to unexpected session termination.",
										'F', false);
					}
				}
			}
			// Removes this session's rows from the asset publish list; a failure there is only
			// logged, so stop continues.
			if (authenticatedICS != null) {
				AssetPublishList list = new AssetPublishList(
						authenticatedICS);
				try {
					list.deleteSessionAssets(pubsession.getID());
				} catch (AssetException exception) {
					log
							.error("Unable to clear the AssetPublishList table for pub session id :"
									+ pubsession.getID()
									+ ". Error : "
									+ exception.getMessage());
				}
			}
			// With the runnable cleared, a second stop() skips all the completion work above.
			this.runnable = null;
			this.exec = null;
		}
		if (log.isDebugEnabled())
		{
			log.debug("Stopped session monitor for session " + pubsession);
		}
	}

	public String getId()
	{
		return id;
	}

	/**
	 * Reads the id from the session, so it needs setPubSession to have been called.
	 */
	public String getJobId()
	{
		return this.pubsession.getID();
	}

	public Filter getFilter()
	{
		return filter;
	}

	public long getPollFreqMillis()
	{
		return pollFreqMillis;
	}

	public long getTimeoutMillis()
	{
		return timeoutMillis;
	}

	public int getProgress()
	{
		return progress.get();
	}

	public void setProgress(int s)
	{
		progress.set(s);
	}

	public String getProgressDetail()
	{
		return null;
	}

	public void setFilter(Filter filter)
	{
		this.filter = filter;
	}

	/**
	 * Affects the schedule only for a later start(), plus waitFor's sleep; the timeout stays as it
	 * was.
	 */
	public void setPollFreqMillis(long pollFreqMillis)
	{
		this.pollFreqMillis = pollFreqMillis;
	}

	public void setTimeoutMillis(long timeout)
	{
		this.timeoutMillis = timeout;
	}

	public void setId(String id)
	{

	}

	public void setJobId(String jid)
	{

	}

	/**
	 * Runs one receive, digest and reply cycle per scheduled execution, using the bus chosen at
	 * construction.
	 */
	private class _sessionMonitorRunnable implements Runnable
	{
		private MessageBus messageBus;
		/**
		 * 1800000 ms (30 minutes) is the TTL given to PONG replies and rebroadcast CANCELs.
		 */
		private final int _EXPIRE_GRACE_PERIOD_ = 1800000;
		private Filter filter;
		private long lastRunDate;

		/**
		 * Batch user and password are read through an ICS obtained without credentials, then used
		 * to obtain the authenticated ICS that the progress and message tables use. A
		 * DataException aborts start() as a RuntimeException.
		 */
		_sessionMonitorRunnable(final Filter filter,final IPubSession pubsession)
		{
			try
			{
				ICS ics= Util.getICS(null);
				String batchuser = XcelProperties.getProperty(ics,
						"xcelerate.batchuser");
				String batchpass = XcelProperties.getProperty(ics,
						"xcelerate.batchpass");
				Context cred = new Context()
				{
					public String getUserName()
					{
						return batchuser;
					}
					public String getPassword()
					{
						return batchpass;
					}
					public Map getProperties()
					{
						return new HashMap();
					}
				};
				authenticatedICS = Util.getICS(cred);
				progressTable = new PubProgressTable(authenticatedICS);
				logTable = new MessageTable(authenticatedICS);
			}
			catch (DataException e1)
			{
				throw new RuntimeException(e1);
			}
			notePublisher = new NotePublishImpl();
			this.messageBus = localOnly ? new LocalBus()
					: new PubMessageBus(null,pubsession, transporter.copy());
			this.filter = filter;
			msgSeqNo = logSeqNo = 0;
			List<Message> bcastMsgs = new ArrayList<Message>();
			Message msg = new MessageImpl();
			msg.setSender(getId());
			msg.setRecipient("__ALL__");
			msg.setType(MessageType.PROGRESSRQST);
			msg.setChannelId(getJobId());
			// 2592000000 ms is 30 days, long enough for the requests to outlive the session. The
			// sequence numbers come out as 1 and 2, plus 3 for the log request when verbose.
			msg.setTTLMillis(2592000000L);
			msg.setSeqNo(++msgSeqNo);
			bcastMsgs.add(msg);
			Message assetSts = new MessageImpl();
			assetSts.setSender(getId());
			assetSts.setRecipient("__ALL__");
			assetSts.setType(MessageType.ASSETSTSRQST);
			assetSts.setChannelId(getJobId());
			assetSts.setTTLMillis(2592000000L);
			assetSts.setSeqNo(++msgSeqNo);
			bcastMsgs.add(assetSts);
			// isVerbose is read only here, so setVerbose after start() has no effect on log
			// requests.
			if (isVerbose)
			{
				Message logMsgs = new MessageImpl();
				logMsgs.setSender(getId());
				logMsgs.setRecipient("__ALL__");
				logMsgs.setType(MessageType.LOGRQST);
				logMsgs.setChannelId(getJobId());
				logMsgs.setTTLMillis(2592000000L);
				logMsgs.setSeqNo(++msgSeqNo);
				bcastMsgs.add(logMsgs);
			}
			messageBus.send(bcastMsgs);
			for (String job : monitoredJobs)
			{
				progressTable.registerComponent(getJobId(), job, "");
			}
			// Gives _checkForUnexpectedDelays a baseline for the first cycle.
			lastRunDate = new Date().getTime();
		}

		public void reset(String jobId)
		{
			this.messageBus.reset(jobId);
		}

		/**
		 * Catches Throwable so a failing cycle is logged to the session instead of escaping; an
		 * exception thrown from a scheduleWithFixedDelay task would cancel all later runs.
		 */
		public void run()
		{
			if (log.isDebugEnabled())
			{
				log.debug("Starting a message processing cycle for session "
						+ pubsession);
			}
			long startTime=System.currentTimeMillis();
			try
			{
				Util.getICS(null);
				processingMessages.set(true);
				this._checkForUnexpectedDelays();
				flushMessages();
			}
			catch (Throwable e)
			{
				log.error(
						"PubsessionMonitor caught exception " + e.getMessage(),
						e);
				StringWriter pw = new StringWriter();
				e.printStackTrace(new PrintWriter(pw));
				writeSessionLog(pw.getBuffer().toString(), getId(),
						"MONITOR ERROR");
			}
			finally
			{
				processingMessages.set(false);
				// lastRunDate marks the end of a cycle, so the next delay check measures the idle
				// gap between cycles.
				lastRunDate = new Date().getTime();
				globalTimer.addAndGet(System.currentTimeMillis()-startTime);
			}
			if (log.isDebugEnabled())
			{
				log.debug("Ending message processing cycle for session "
						+ pubsession);
			}
		}

		/**
		 * Called by run() and once more by stop(). Replies are sent only when the digest produced
		 * any, which saves an empty send on quiet cycles.
		 */
		private void flushMessages()
		{

			List<Message> inMsgs = null;
			if (log.isDebugEnabled())
			{
				log.debug("Receving messages for session " + pubsession);
			}
			long startTime=System.currentTimeMillis();
			inMsgs = messageBus.receive(filter);
			sendreceiveTimer.addAndGet(System.currentTimeMillis()-startTime);
			if (log.isDebugEnabled())
			{
				log.debug("Received " + inMsgs.size()
						+ " messages for session " + pubsession);
			}
			List<Message> outMsgs = this._digestMessages(inMsgs);
			if (log.isDebugEnabled())
			{
				log.debug("Processed messages and responding with "
						+ outMsgs.size() + " messages for session "
						+ pubsession);
			}
			if (null != outMsgs && outMsgs.size() > 0)
			{
				startTime=System.currentTimeMillis();
				messageBus.send(outMsgs);
				sendreceiveTimer.addAndGet(System.currentTimeMillis()-startTime);
			}
			if (log.isDebugEnabled())
			{
				log.debug("Sent response messages for session " + pubsession);
			}
		}

		/**
		 * Turns each incoming message into side effects and collects the replies to send; a null
		 * list yields an empty reply list. Only progress, log and asset-status replies refresh
		 * lastUpdateDate.
		 */
		private List<Message> _digestMessages(List<Message> incomingMsgs)
		{
			List<Message> outMsgs = new ArrayList<Message>();
			long startTime=0;
			if (null != incomingMsgs)
				for (Message msg : incomingMsgs)
				{
					startTime= System.currentTimeMillis();
					switch (msg.getType())
					{
					// Echoes the ping's id and payload back to its sender so the sender can match
					// the PONG.
					case PING:

						Message reply = new MessageImpl();
						reply.setType(MessageType.PONG);
						reply.setMessageId(msg.getMessageId());
						reply.setRecipient(msg.getSender());
						reply.setSender(getId());
						reply.setChannelId(getJobId());
						reply.setTTLMillis(_EXPIRE_GRACE_PERIOD_);
						reply.setSeqNo(++msgSeqNo);
						reply.setPayload(msg.getPayload());
						outMsgs.add(reply);
						break;
					case PROGRESSRPLY:
						// The payload is deserialized into progress, last action and status, and
						// handed to the callback together with the sender and the routing slip.
						LastActionEntry lse = _getLSE(msg.getPayload());
						progressUpdateCallback(getJobId(), msg
								.getSender(), msg.getRoutingSlip(), lse.getProgress(),
								lse.getLastAction(), lse.getStatus());
						lastUpdateDate.set(new Date().getTime());
						progressTimer.addAndGet(System.currentTimeMillis()-startTime);
						break;
					case LOGRPLY:
						// The XStream permissions restrict the payload to a list of strings; each
						// one becomes its own session log row under the sender's name.
						List<String> logList = _deserializeStringList(msg
								.getPayload());
						_writeSessionLog(logList, msg
								.getSender(), "");
						lastUpdateDate.set(new Date().getTime());
						logTimer.addAndGet(System.currentTimeMillis()-startTime);
						break;
					case DIAGNOSTIC:
						// Diagnostics are logged as warnings and do not refresh lastUpdateDate, so
						// they alone do not prevent a timeout.
						String diag = msg.getPayload();
						writeSessionLog(diag, msg
								.getSender(), "WARNING");
						break;
					case ASSETSTSRPLY:
						List<PubHistoryEntry> list = PubHistoryEntry
								.deserializeList(msg.getPayload());
						saveEventCallback(list, msg);
						lastUpdateDate.set(new Date().getTime());
						assetstsTimer.addAndGet(System.currentTimeMillis()-startTime);
						break;
					// The cancel flag is set before the rebroadcast, so stop() reports CANCEL
					// unless the session also failed.
					case CANCEL:
						cancelled.set(true);
						log.info(getId()
								+ " broadcasting CANCEL to ALL participants of job "
								+ getJobId());
						Message abortReq = new MessageImpl();
						abortReq.setType(MessageType.CANCEL);
						abortReq.setRecipient("__ALL__");
						abortReq.setSender(getId());
						abortReq.setChannelId(getJobId());
						abortReq.setTTLMillis(_EXPIRE_GRACE_PERIOD_);
						abortReq.setSeqNo(++msgSeqNo);
						outMsgs.add(abortReq);
						break;
					case PONG:
						break;
					default:
						log
								.warn("Unexpected message received by messenger "
										+ id + ":" + msg.toString());
					}
				}
			return outMsgs;
		}

		private LastActionEntry _getLSE(String ser)
		{
			return LastActionEntry.deserialize(ser);
		}

		@SuppressWarnings("unchecked")
		private List<String> _deserializeStringList(String ser)
		{
			return (List<String>) xstream.fromXML(ser);
		}

		/**
		 * Warns when more than pollFreqMillis × 3 has passed since the previous cycle ended; at
		 * 5000 ms, a 20000 ms gap exceeds the 15000 ms limit and is logged to the session.
		 */
		private void _checkForUnexpectedDelays()
		{
			long now = new Date().getTime();
			if ((now - lastRunDate) > (pollFreqMillis * 3))
			{
				String warnMsg = getId() + " monitor did not run for "
						+ (now - lastRunDate) + "ms for pubsession "
						+ getJobId();
				log.warn(warnMsg);
				writeSessionLog(warnMsg, getId(), "WARNING");
			}
		}
	}

	/**
	 * Local-only monitors return a new empty list; otherwise the transporter supplies the
	 * transport names.
	 */
	public List<String> getTargets()
	{
		if (localOnly)
			return new ArrayList<String>();
		return transporter.listTransports();
	}

	/**
	 * Receive saveEvent callback.
	 * 
	 * Asset related events operate directly on AssetId objects and other
	 * resources continue to use the traditional PubHistoryEntry.
	 * 
	 * saveEvent() is called for each event that isn't of type Asset. For
	 * Asset type ResourceIds, their history is handed off to an
	 * AssetPublishCallback object, and saved assets are also stored aside in
	 * a Set per routing slip for later retrieval.
	 * 
	 * @param entries
	 *            - List < PubHistoryEntry >
	 * @param msg
	 *            - the context Message
	 */
	@SuppressWarnings("unchecked")
	protected void saveEventCallback(List<PubHistoryEntry> entries, Message msg)
	{
		// Collects this batch's SAVED asset ids for the per-routing-slip sets and the NOTEPUBLISH
		// event.
		List<AssetId> savedAssetIds = new LinkedList<AssetId>();

		for (PubHistoryEntry entry : entries)
		{

			ResourceType resType = entry.getResource().getType();
			if (ResourceType.ASSET.equals(resType))
			{
				AssetId assetId = (AssetId) entry.getResource().getResourceId();
				if ("SAVED".equals(entry.getStatus()))
					savedAssetIds.add(assetId);
				assetPublishCallback.notify(assetId, entry.getStatus(), msg
						.getSender());
			}
			else
			{
				this.saveEvent(Collections.singletonList(entry), msg
						.getSender());
			}

		}

		// The event reads "username" from properties, so setProperties must have run before any
		// SAVED asset arrives.
		if (savedAssetIds.size() > 0)
		{
			String routeSlip = msg.getRoutingSlip();
			// Sets merge across batches of one routing slip: {1,2} followed by {2,3} leaves
			// {1,2,3}. The event itself gets only this batch's list, duplicates included.
			if (publishedAssetIdsByRouteSlip.containsKey(routeSlip))
			{
				Set<AssetId> set = publishedAssetIdsByRouteSlip
						.get(routeSlip);
				set.addAll(new HashSet<AssetId>(savedAssetIds));
			}
			else
			{
				Set<AssetId> set = new HashSet<AssetId>();
				set.addAll(new HashSet<AssetId>(savedAssetIds));
				publishedAssetIdsByRouteSlip.put(routeSlip, set);
			}
			_fireEvent(pubsession.getID(), RealTimeConstants.PublishingTasks.NOTEPUBLISH,
					PublishingStatusEnum.DONE, savedAssetIds, properties
							.get("username"), pubsession.getTargetName(),pubsession.getPubTarget(),msg.getRoutingSlip());
		}
	}

	/*
	 * 
	 * The publishedAssetIds are assets for a route slip. This is needed because
	 * more than one route slip is possible in a single pub session.
	 */
	public Map<String, Set<AssetId>> getPublishedAssetByRouteSlip()
	{
		return this.publishedAssetIdsByRouteSlip;
	}

	/**
	 * Writes an event that only includes a single Asset and the status.
	 * 
	 * @param assetId
	 * @param status
	 * @param from
	 */
	protected void assetSaveEventCallbackDispatch(AssetId assetId,
			String status, String from)
	{
		// Wraps one asset and status as a history entry without an extended status, so saveEvent
		// logs it under "RESOURCE" with the asset id alone.
		PubHistoryEntry historyEntry = new PubHistoryEntry();
		historyEntry.setResource(new ResourceIdImpl(assetId,
				ResourceType.ASSET));
		historyEntry.setStatus(status);
		saveEvent(Collections.singletonList(historyEntry), from);
	}

	/**
	 * Write a log entry for each PubHistoryEntry and note saved assets and
	 * tags as published.
	 * 
	 * @param entries
	 * @param from
	 */
	private void saveEvent(List<PubHistoryEntry> entries, String from)
	{
		// Writes one session log row per entry with its status as the row status, then hands the
		// SAVED assets and tags to the note publisher.
		List<AssetId> savedAssetIds = new ArrayList<AssetId>();
		List<ResourceId> savedTags = new ArrayList<ResourceId>();
		for (PubHistoryEntry entry : entries)
		{
			String extStatus = entry.getExtStatus();
			// A null extended status adds nothing, and "x" adds " x" to the logged text.
			extStatus = null == extStatus ? "" : " " + extStatus;
			ResourceType resType = entry.getResource().getType();
			if (ResourceType.ASSET.equals(resType)
					|| ResourceType.ASSET_TYPE.equals(resType))
			{
				this.writeSessionLog(entry.getResource().getResourceId()
						.toString()
						+ extStatus, "RESOURCE", entry.getStatus());
			}
			else
			{
				this.writeSessionLog(entry.getResource().toString() + extStatus,
						"RESOURCE", entry.getStatus());
			}
			if ("SAVED".equals(entry.getStatus()))
			{
				ResourceId r = entry.getResource();
				// A saved asset goes into both lists, because executeTags receives asset resources
				// as well as TAGS resources.
				if (ResourceType.ASSET.equals(r.getType()))
				{
					savedAssetIds.add((AssetId) r.getResourceId());
					savedTags.add(r);

					savedAssetCount++;
				}
				if (ResourceType.TAGS.equals(r.getType()))
				{
					savedTags.add(r);
				}
			}
		}
		try
		{
			if (savedAssetIds.size() > 0)
			{

				notePublisher.execute(authenticatedICS, pubsession
						.getPubTarget(), savedAssetIds);

			}
			if (savedTags.size() > 0)
			{
				notePublisher.executeTags(authenticatedICS, pubsession
						.getPubTarget(), savedTags);
			}
		}
		catch (Exception e)
		{
			log.error("Exception caught from execute attempt: "
					+ e.getMessage(), e);
			try
			{
				logTable.addMessage(getJobId(),
						"Exception caught from notePublish attempt: "
								+ e.getMessage(), ++logSeqNo);
			}
			catch (Exception b)
			{
				// do nothing
			}

		}

	}

	private void _fireEvent(String pubSessionId,
			RealTimeConstants.PublishingTasks taskName,
			PublishingStatusEnum status, List<AssetId> assetids,
			String username, String targetname,String targetid,String routeSlip)
	{
		// A new registry and dispatcher are built for each event. A dispatch failure is logged and
		// not rethrown, so saveEventCallback still completes.
		PublishingListnerRegistry reg = new PublishingListnerRegistry();

		@SuppressWarnings("unchecked")
		SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry> dispatcher = new SimpleDispatcher();

		dispatcher.setRegistry(reg);
		
		try
		{
			dispatcher.dispatchEvent(new PublishingEventImpl(pubSessionId,
					status, "publish done for those assets", taskName,
					assetids, username, targetname,targetid,routeSlip));
		}
		catch (EventException e)
		{

			Util.pubLogger.error(e, e);
		}

	}

	/**
	 * Write a session log event.
	 * 
	 * @param logEntry
	 * @param from
	 * @param status
	 */
	protected void writeSessionLog(String logEntry, String from, String status)
	{
		// logSeqNo is increased even when the write fails, so a failed write leaves a gap in the
		// sequence.
		try
		{
			logTable.addMessage(getJobId(), logEntry, ++logSeqNo, from, status);
		}
		catch (AssetException e)
		{
			log.error("Cannot write to PubMessage table: " + e.getMessage(), e);
		}
	}

	/**
	 * Process a progress callback by handing it to the AssetPublishCallback.
	 * 
	 * @param jobId
	 * @param who
	 * @param fromWhat
	 * @param progress
	 * @param lastActionLog
	 * @param status
	 */
	protected void progressUpdateCallback(String jobId, String who,
			String fromWhat, String progress, String lastActionLog, char status)
	{
		// Only forwards to the callback; this method does not update jobStatuses or the progress
		// table.
		assetPublishCallback.progressUpdate(jobId, who, fromWhat, progress, lastActionLog, status);
	}
	
	/***
	 * Records a progress update in the progress table and the job statuses.
	 * @param jobId
	 * @param who
	 * @param fromWhat
	 * @param progress
	 * @param lastActionLog
	 * @param status
	 */
	protected void progressUpdateCallbackDispatch(String jobId, String who,
			String fromWhat, String progress, String lastActionLog, char status)
	{
		// The final argument is true only for a component's first report, because the status is
		// stored after this call.
		this.progressTable.setComponentStatus(jobId, who, fromWhat, progress,
				lastActionLog, status, (null == this.jobStatuses.get(who)));
		this.jobStatuses.put(who, status);
		// A component failure fails the whole session: waitFor then returns and stop() reports
		// FAIL.
		if (status == 'F')
		{
			this.setFailed(true);
			writeSessionLog(lastActionLog, who, "ERROR");
		}
	}

	/**
	 * Writes each string as its own row with the same sender and status; an empty list writes
	 * nothing.
	 */
	private void _writeSessionLog(List<String> list, String from, String status)
	{
		for (String logEntry : list)
		{
			writeSessionLog(logEntry, from, status);
		}
	}
}

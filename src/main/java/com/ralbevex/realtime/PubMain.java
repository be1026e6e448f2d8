/*
 * Runs one publishing session from an ICS request and offers helper entry points that reuse the
 * same components. execute reads session settings, then builds a gatherer, packager, transporter
 * and a RemoteStub, and registers them with one JobMonitor. The gatherer turns the requested
 * assets into resource groups, the packager fills the shared DataStore from them, the transporter
 * ships that store, and the stub asks the remote side to run its Importer and is waited on. A
 * "Delayed" publish option splits this across two requests: the first stops after transport, and a
 * later resume runs only the remote import. execute's finally block reads the monitor's cancelled
 * and failed flags to set errno, fire session events and report, for each route slip, the assets
 * that were not published. Every component comes from the single Spring bean factory loaded from
 * AdvPub.xml.
 */
package com.ralbevex.realtime;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataGatherer;
import com.ralbevex.cs.core.realtime.DataPackager;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataTransporter;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.TransporterReply;
import com.ralbevex.cs.core.realtime.messaging.JobMonitor;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.cs.core.realtime.messaging.MonitoredJob;
import com.ralbevex.realtime.event.PublishingEventImpl;
import com.ralbevex.realtime.event.PublishingListnerRegistry;
import com.ralbevex.realtime.event.PublishingStatusEnum;
import com.ralbevex.realtime.messaging.ComponentStatus;
import com.ralbevex.realtime.messaging.EmbeddedMessenger;
import com.ralbevex.realtime.messaging.PubProgressTable;
import com.ralbevex.realtime.util.RTFactory;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.publish.MessageTable;
import com.zalralix.xcelerate.publish.PubSessionManager;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;

/**
 * Executes publishing in the AdvPub framework.
 */
public final class PubMain {
	/**
	 * Replies from the remote Importer carry their payload between these two markers; getJobNames
	 * and diagnose keep only the text between the first BEGINMSG and the last ENDMSG.
	 */
	public static final String BEGINMSG="__BEGINMSG__";
	public static final String ENDMSG="__ENDMSG__";
	public static final String WHAT="WHAT";
	/**
	 * LISTJOBS, DIAGNOSE and CLEANDS are put into the remote request map with the value "true" to
	 * pick the Importer's mode.
	 */
	public static final String LISTJOBS="LISTJOBS";
	public static final String DIAGNOSE="DIAGNOSE";
	public static final String CLEANDS="CLEANDS";
	public static final String DONTPANIC="DONTPANIC";

	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish");

	private static final Log logDispatch = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.publish.dispatch");

	/**
	 * XmlBeanFactory reads the bean definitions when it is constructed, so a missing or bad
	 * AdvPub.xml fails during class initialization, before any method can run.
	 */
	private static Resource resource = new ClassPathResource("AdvPub.xml");
	private static BeanFactory beanFactory = new XmlBeanFactory(resource);

	private PubSessionManager sessionManager;

	/**
	 * Current session, set by _init; cleanup and diagnose also overwrite it, so it must not be
	 * reused across those calls on one instance.
	 */
	private IPubSession PUBSESSION;

	private DataGatherer gatherer;

	private DataPackager<DataStore<Storable>> packager;

	private AbstractTransporter trans;

	private RemoteStub remoteStub;

	/**
	 * Stays null until _initStandard has run; execute treats null as "setup never reached the
	 * monitor" and then skips the cancel, success and per-asset reporting.
	 */
	JobMonitor sessionMonitor;

	/**
	 * One store shared by the packager, which fills it, and the transporter, which reads it;
	 * execute empties it after a successful run.
	 */
	private DataStore<Storable> ds;

	private String assetIdsToPublish;

	private String pubOption;

	private boolean isRestart;

	private boolean isResume;

	private boolean isVerbose;

	private boolean parallelTransAndUnpacker;

	/**
	 * Holds the batch user login plus the session factors that _init copies into its external
	 * params.
	 */
	private Context credWithICS;
	
	/**
	 * Keyed by route slip; each value starts as every gathered asset and informExternal removes
	 * the published ones, leaving the failures.
	 */
	private Map<String, Set<AssetId>> publishingAssetIdsByRouteSlip;

	/**
	 * Exceptions from any step are caught here and not rethrown; the caller learns the outcome
	 * from errno (-508 on failure), the "isCancelled" variable, the fired events and the session
	 * message log.
	 */
	public void execute(ICS ics) throws Exception {

		try {
			_init(ics);// inits vars

			_fireEvent(PublishingStatusEnum.STARTED,
					"publishing started for pubsession " + PUBSESSION.getID(), RealTimeConstants.PublishingTasks.SESSION);

			/*** START PUBLISHING HERE ***/
			if ("Delayed".equals(pubOption)) {
				_initStandard(ics);
				if (!isResume) {
					log.info("Starting RealTime publish session " + PUBSESSION.getID());
					_delayedImportBegin(ics);
					log.info("Paused RealTime publish session " + PUBSESSION.getID());
				}

				if (isResume || isRestart) {
					log.info("Resuming RealTime publish session " + PUBSESSION.getID());
					_delayedImportEnd();
					log.info("Completed RealTime publish session " + PUBSESSION.getID());
				}
			} else {
				log.info("Starting RealTime publish session " + PUBSESSION.getID());
				_initStandard(ics);
				_standardPublish(ics);
				log.info("Completed RealTime publish session " + PUBSESSION.getID());
			}
		} catch (Throwable e) {
			log.error("Error during publish: " + e.getMessage(), e);
			StringWriter pw = new StringWriter();
			e.printStackTrace(new PrintWriter(pw));
			if (null != sessionMonitor) {
				sessionMonitor.setFailed(true);
				sessionManager.logMessage(PUBSESSION.getID(), pw.getBuffer().toString());
			} else {
				new MessageTable(ics).addMessage(ics.GetVar("PUBSESSIONID"), pw.getBuffer().toString(), 0);
			}
		} finally {
			// Cancellation is checked before failure, so a cancelled run that also failed reports
			// CANCELLED and leaves errno cleared.
			if (null != sessionMonitor && sessionMonitor.isCancelled()) {
				log.info("Cancelled RealTime publish session " + PUBSESSION.getID());
				ics.ClearErrno();
				ics.SetVar("isCancelled", "true");
				_fireEvent(PublishingStatusEnum.CANCELLED,
						"publishing cancelled for pubsession " + PUBSESSION.getID(), RealTimeConstants.PublishingTasks.SESSION);
			} else if (null != sessionMonitor && !sessionMonitor.isFailed() ) {
				// The store is emptied only when the run neither failed nor was cancelled, so a
				// failed run keeps its packaged data for a restart.
				trans.getDataStore().removeAll(); // if everything okay,
													// remove it
				ics.ClearErrno();
				_fireEvent(PublishingStatusEnum.DONE,
						"publishing finished for pubsession " + PUBSESSION.getID(), RealTimeConstants.PublishingTasks.SESSION);
			} else {
				// This branch also covers a null monitor, so an early failure still sets errno
				// -508 and fires FAILED, the latter when the session was found.
				log.info("FAILED RealTime publish session " + ics.GetVar("PUBSESSIONID"));
				ics.SetErrno(-508);
				if (null != PUBSESSION)
					_fireEvent(PublishingStatusEnum.FAILED,
							"publishing failed for pubsession " + PUBSESSION.getID(), RealTimeConstants.PublishingTasks.SESSION);
			}
			// Runs after every outcome that has a monitor, because the per-slip failure report
			// needs the monitor's list of published assets.
			if (null != sessionMonitor)
				informExternal(ics);
		}
	}

	/**
	 * For each route slip, subtracts the assets the monitor reports as published and fires a
	 * FAILED event with what remains. Example: slip "A" gathered {1,2,3} and the monitor reports
	 * {1,3}, so the event carries [2]; if the monitor has no entry for "A", all three are
	 * reported. An event fires even when nothing remains. On a restart that skipped gathering the
	 * map is empty, so no events fire.
	 */
	private void informExternal(ICS ics) {
		Map<String, Set<AssetId>> successed = sessionMonitor.getPublishedAssetByRouteSlip();
		for ( Map.Entry<String, Set<AssetId>> entry : publishingAssetIdsByRouteSlip.entrySet()){
			// Firstly, assumes that all assets are failed.
			String routeSlip = entry.getKey();
			Set<AssetId> publishingAsset = entry.getValue();			
			
			if ( successed.containsKey(routeSlip) ){
				// Then deletes succeeded assets from the set.
				publishingAsset.removeAll(successed.get(routeSlip));
			} 
			// Last, the set now only contains failed assets, so we can fire these failed asset id's by failure event.
			_fireEvent(PUBSESSION.getID(),RealTimeConstants.PublishingTasks.NOTEPUBLISH,
					PublishingStatusEnum.FAILED, ics.GetSSVar("username"), 
					PUBSESSION.getTargetName(), PUBSESSION.getPubTarget(), 
					"publish failed for those assets", publishingAsset ,routeSlip);
		}

	}

	 
	/**
	 * Pings the target's transporter and returns whether the ping succeeded. It uses the target's
	 * latest session, or a throwaway one that is created, ended, and deleted in the finally block.
	 * On failure it keeps any errno already set, else sets PUB_SETUP_FAILURE, and copies errno
	 * into errCode and the ping output into errMsg. Exceptions propagate with errCode untouched.
	 */
	public boolean testConnection(ICS ics, String targetId, AtomicInteger errCode, StringBuilder errMsg) throws Exception {
		PubSessionManager sessionManager = new PubSessionManager(ics);
		boolean deletesession = false;
		String sessionid;
		long lastSessionid = sessionManager.getLastSessionId(null, null, new String[] { targetId });
		// A last session id of 0 means the target has never been published, so a temporary session
		// is needed to build a transporter.
		if (lastSessionid == 0) {
			sessionid = sessionManager.createSession("Publish", "nobody", targetId);
			sessionManager.endSession(sessionid);
			deletesession = true;
		} else {
			sessionid = lastSessionid + "";
		}
		boolean retval = true;
		try {
			IPubSession _pubsession = sessionManager.getSession(sessionid);
			RTFactory factory = new RTFactory();
			Context credWithICS = Util.getContext(ics);
			// The transporter is built with a null data store and poll frequency 0 because it is
			// only used to ping.
			DataTransporter trans = factory.getTransporter(beanFactory, _pubsession, credWithICS, null, 0);
			StringBuilder output = new StringBuilder();
			boolean res = trans.ping(output);
			if (!res) {
				if (ics.GetErrno() == 0)
					ics.SetErrno(XcelErrorCode.PUB_SETUP_FAILURE);
				retval = false;
				errCode.set(ics.GetErrno());
				errMsg.append(output);
			}
		} finally {
			if (deletesession && null != sessionid) {
				sessionManager.deleteSession(sessionid);
			}
		}

		return retval;
	}

	/**
	 * First half of a Delayed publish: runs gathering, packaging and transport but never starts
	 * the remote stub; all four jobs are still registered so the monitor tracks the whole session.
	 * The monitor is stopped in finally even when a step throws.
	 */
	private void _delayedImportBegin(ICS ics) throws com.ralbevex.cs.core.realtime.DataException {
		sessionMonitor.addMonitoredJob((MonitoredJob)gatherer);
		sessionMonitor.addMonitoredJob((MonitoredJob)packager);
		sessionMonitor.addMonitoredJob(trans);
		sessionMonitor.addMonitoredJob(remoteStub);
		List<String> routeSlips = getRouteSlips(trans);
		try {
			sessionMonitor.start();
			if (!isRestart) {
				// Marks this request as waiting for a later resume call.
				ics.SetVar("isWaiting", "true"); // used for other processes
				// The pub target must parse as a long; a NumberFormatException reaches execute's
				// catch and fails the session.
				ResourceGroupCollection startingRGC = gatherer.execute(Long.parseLong(PUBSESSION.getPubTarget()),
						assetIdsToPublish);
				Set<AssetId> toBePublishedSet = gatherer.getPublishingAssetIds();
				// Each slip gets its own set because informExternal removes successes per slip; a
				// shared set would let one slip's successes hide another slip's failures.
				for ( String routeSlip : routeSlips ){ 
					Set<AssetId> copiedAssetIdSet = partialCopy(toBePublishedSet);
					publishingAssetIdsByRouteSlip.put(routeSlip, copiedAssetIdSet);
					_fireEvent(PUBSESSION.getID(),RealTimeConstants.PublishingTasks.NOTEPUBLISH,
							PublishingStatusEnum.STARTED, ics.GetSSVar("username"), 
							PUBSESSION.getTargetName(), PUBSESSION.getPubTarget(), 
							"publish started for those assets", copiedAssetIdSet, routeSlip);
				}
				// Rechecking the monitor between steps lets a cancel or failure recorded during
				// gathering stop the run before packaging.
				if ((!sessionMonitor.isCancelled()) && (!sessionMonitor.isFailed()))
					packager.execute(startingRGC);
			}

			// Transport is skipped when the progress table already shows the transporter at 100%,
			// so a restart does not resend a completed transport.
			if ((!sessionMonitor.isCancelled()) && (!sessionMonitor.isFailed()) && (!isTransportCompleted(ics, PUBSESSION.getID()))) {
				trans.execute();
			}
		} catch (AssetException e) {
			throw new DataException(e);
		} finally {
			sessionMonitor.stop();
		}
		
	}

	/**
	 * Shallow copy: a new HashSet holding the same AssetId objects, so removals from one copy
	 * leave the gatherer's set and the other slips' sets unchanged.
	 */
	private Set<AssetId> partialCopy(Set<AssetId> set) {
		Set<AssetId> ret = new HashSet<AssetId>();
		for ( AssetId assetId : set ){
			ret.add(assetId);
		}
		return ret;
	}

	private List<String> getRouteSlips(AbstractTransporter trans) {
		return trans.listTransports();
	}

	/**
	 * Second half of a Delayed publish: only the remote stub is registered, started in the
	 * background and waited for; if it cannot be launched, the session is marked failed.
	 */
	private void _delayedImportEnd() {
		sessionMonitor.addMonitoredJob(remoteStub);
		try {
			sessionMonitor.start();
			if ((!sessionMonitor.isCancelled()) && (!sessionMonitor.isFailed())) {
				if (remoteStub.execute_bg()) {
					sessionMonitor.waitFor(remoteStub);
				} else {
					sessionMonitor.setFailed(true);
				}
			}
		} finally {
			sessionMonitor.stop();
		}
	}

	/**
	 * Full publish in one request. With the concurrent transport/unpacker property, the remote
	 * importer starts before transport so both run together; otherwise it starts only after
	 * transport has finished. In both orders the method then waits for the stub if it was
	 * launched, and stops the monitor in finally.
	 */
	private void _standardPublish(ICS ics) throws com.ralbevex.cs.core.realtime.DataException {

		sessionMonitor.addMonitoredJob((MonitoredJob)gatherer);
		sessionMonitor.addMonitoredJob((MonitoredJob)packager);
		sessionMonitor.addMonitoredJob(trans);
		sessionMonitor.addMonitoredJob(remoteStub);
		
		List<String> routeSlips = getRouteSlips(trans);

		try {
			sessionMonitor.start();

			if (!isRestart) {
				_fireEvent(PublishingStatusEnum.STARTED, "Gatherer started for pubsession " + PUBSESSION.getID()
						+ " with gatherer: " + gatherer.getClass().getName(), RealTimeConstants.PublishingTasks.GATHERER);
				ResourceGroupCollection startingRGC = gatherer.execute(Long.parseLong(PUBSESSION.getPubTarget()),
						assetIdsToPublish);
				Set<AssetId> toBePublishedSet = gatherer.getPublishingAssetIds();
				for ( String routeSlip : routeSlips ){ 
					Set<AssetId> copiedAssetIdSet = partialCopy(toBePublishedSet);
					publishingAssetIdsByRouteSlip.put(routeSlip, copiedAssetIdSet);
					_fireEvent(PUBSESSION.getID(),RealTimeConstants.PublishingTasks.NOTEPUBLISH,
							PublishingStatusEnum.STARTED, ics.GetSSVar("username"), 
							PUBSESSION.getTargetName(), PUBSESSION.getPubTarget(), 
							"publish started for those assets", copiedAssetIdSet, routeSlip);
				}
				_fireEvent(PublishingStatusEnum.SUBTASK_FINISHED, "Gatherer finished for pubsession " + PUBSESSION.getID()
						+ " with gatherer: " + gatherer.getClass().getName(), RealTimeConstants.PublishingTasks.GATHERER);

				if ((!sessionMonitor.isCancelled()) && (!sessionMonitor.isFailed()))
					packager.execute(startingRGC);
			}
			// Stays false when the run is already cancelled or failed, so the later waitFor is
			// skipped for a stub that never started.
			boolean remoteStubStarted = false;
			if (parallelTransAndUnpacker) {

				if ((!sessionMonitor.isCancelled()) && (!sessionMonitor.isFailed())) {
					remoteStubStarted = remoteStub.execute_bg();
					// A stub that did not launch marks the whole session failed, which blocks
					// transport in the parallel order.
					sessionMonitor.setFailed(!remoteStubStarted);
				}

				if ((!sessionMonitor.isCancelled()) && (!sessionMonitor.isFailed()) && (!isTransportCompleted(ics, PUBSESSION.getID()))) {
					_fireEvent(PublishingStatusEnum.STARTED, "Transportating started for pubsession " + PUBSESSION.getID()
							+ " with Transporter: " + trans.getClass().getName(), RealTimeConstants.PublishingTasks.TRANSPORTER);
					trans.execute();
				}
				// This finish event fires even when transport was skipped because it was already
				// complete or the run had stopped.
				_fireEvent(PublishingStatusEnum.SUBTASK_FINISHED, "Transportating finished for pubsession "
						+ PUBSESSION.getID() + " with Transporter: " + trans.getClass().getName(), RealTimeConstants.PublishingTasks.TRANSPORTER);
			} else {

				if ((!sessionMonitor.isCancelled()) && (!sessionMonitor.isFailed()) && (!isTransportCompleted(ics, PUBSESSION.getID()))) {
					_fireEvent(PublishingStatusEnum.STARTED, "Transportating started for pubsession " + PUBSESSION.getID()
							+ " with Transporter: " + trans.getClass().getName(), RealTimeConstants.PublishingTasks.TRANSPORTER);
					trans.execute();
				}
				_fireEvent(PublishingStatusEnum.SUBTASK_FINISHED, "Transportating finished for pubsession "
						+ PUBSESSION.getID() + " with Transporter: " + trans.getClass().getName(), RealTimeConstants.PublishingTasks.TRANSPORTER);

				if ((!sessionMonitor.isCancelled()) && (!sessionMonitor.isFailed())) {
					remoteStubStarted = remoteStub.execute_bg();
					sessionMonitor.setFailed(!remoteStubStarted);
				}

			}

			// Blocks until the monitor sees the background importer finish; without this wait,
			// execute's finally block would judge the session before the remote import ended.
			if (remoteStubStarted) {
				sessionMonitor.waitFor(remoteStub);
			}
		} catch (AssetException e) {
			throw new DataException(e);
		} finally {
			sessionMonitor.stop();
		}
	}

	/**
	 * Builds a fresh registry and dispatcher for each event; dispatch errors are only logged so a
	 * listener problem never aborts publishing. Needs PUBSESSION set, which is why execute checks
	 * it for null before firing FAILED.
	 */
	private void _fireEvent(PublishingStatusEnum status, String message, RealTimeConstants.PublishingTasks taskName) {
		PublishingListnerRegistry reg = new PublishingListnerRegistry();
		SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry> dispatcher = new SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry>();
		dispatcher.setRegistry(reg);
		try {
			dispatcher.dispatchEvent(new PublishingEventImpl(PUBSESSION.getID(), status, message, taskName));
		} catch (EventException e) {
			Util.pubLogger.error(e, e);
		}

	}

	/**
	 * Callers pass the session ID as the first argument. The asset set is copied into a new list,
	 * so later removals from the set in informExternal do not alter an event already built.
	 */
	private void _fireEvent(String pubtargetId, RealTimeConstants.PublishingTasks taskName, PublishingStatusEnum status,
			String username, String targetname, String targetid, String message, Set<AssetId> publishingAssetIds, String routeSlip) {
		List<AssetId> assetids = new LinkedList<AssetId>();
		assetids.addAll(publishingAssetIds);
		PublishingListnerRegistry reg = new PublishingListnerRegistry();
		SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry> dispatcher = new SimpleDispatcher<PublishingEventImpl, PublishingListnerRegistry>();
		dispatcher.setRegistry(reg);
		try {
			dispatcher.dispatchEvent(new PublishingEventImpl(pubtargetId, status, message, taskName, assetids, username, targetname,
					targetid, routeSlip));
		} catch (EventException e) {
			Util.pubLogger.error(e, e);
		}

	}

	/**
	 * Loads per-request state: batch credentials into credWithICS, the session manager that the
	 * request placed under "_PUBSESSION_", the session, its publish option, and the restart and
	 * resume flags. IsRestart and IsResume match "true" in any case, but the concurrent transport
	 * property must be exactly "true". credWithICS must exist before the factor loop because the
	 * factors are written into its external params.
	 */
	@SuppressWarnings("unchecked")
	private void _init(ICS ics) throws Exception {

		String batchuser = XcelProperties.getProperty(ics, "xcelerate.batchuser");
		String batchpass = XcelProperties.getProperty(ics, "xcelerate.batchpass");
		credWithICS = Util.getContext(batchuser, batchpass, ics);

		sessionManager = (PubSessionManager) ics.GetObj("_PUBSESSION_");

		String pubsessionId = ics.GetVar("PUBSESSIONID");

		PUBSESSION = sessionManager.getSession(pubsessionId);

		assetIdsToPublish = ics.GetVar("OnDemandAssetIds");
		pubOption = PUBSESSION.getFactor(ics, "PUBLISHOPTION");
		isRestart = "true".equalsIgnoreCase(ics.GetVar("IsRestart"));
		isResume = "true".equalsIgnoreCase(ics.GetVar("IsResume"));
		parallelTransAndUnpacker = "true".equals(XcelProperties.getProperty(ics,
				"xcelerate.concurrenttransportunpacker"));

		FTValList factors = PUBSESSION.loadFactors(ics);
		for (Object key : factors.keySet()) {
			// Every session factor except REMOTEPASS is exposed to the components through the
			// context's external params; VERBOSE is then read back from those params.
			if (!"REMOTEPASS".equalsIgnoreCase((String) key))
				Util.getExternalParams(credWithICS).put(key, factors.get(key));
		}
		isVerbose = "true".equalsIgnoreCase((String) Util.getExternalParams(credWithICS).get("VERBOSE"));
		
		publishingAssetIdsByRouteSlip = new HashMap<String,Set<AssetId>> ();
	}

	/**
	 * Builds the components from the bean factory. The monitor is created first because the
	 * gatherer, packager and transporter all take its poll frequency. On a restart, the packager
	 * must already be at 100% or a DataException aborts; every other component below 100% is reset
	 * to progress "0" with status 'W'. The remote stub gets its own copy of the transporter,
	 * separate from the one the monitor runs.
	 */
	private void _initStandard(ICS ics) throws Exception {
		RTFactory factory = new RTFactory();
		ds = factory.getDataStore(beanFactory, PUBSESSION, credWithICS);
		sessionMonitor = factory.getSessionMonitor(beanFactory, PUBSESSION, credWithICS, isVerbose);
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", ics.GetSSVar("username"));
		sessionMonitor.setProperties(map);
		long pollFreq = sessionMonitor.getPollFreqMillis();
		gatherer = factory.getGatherer(beanFactory, PUBSESSION, credWithICS, pollFreq);
		packager = factory.getPackager(beanFactory, PUBSESSION, credWithICS, ds, pollFreq);
		trans = factory.getTransporter(beanFactory, PUBSESSION, credWithICS, ds, pollFreq);

		if (isRestart) {
			PubProgressTable ppt = new PubProgressTable(ics);
			// Progress rows are keyed by session ID and the job's first name, so the first entry
			// of getJobNames identifies the packager.
			String packagerName = ((MonitoredJob)packager).getJobNames().get(0);
			String sessId = PUBSESSION.getID();
			int packagerProgress = ppt.getComponentProgress(sessId, packagerName);
			if (packagerProgress != 100) {
				throw new DataException("Cannot restart session because + component " + packagerName + " was not complete. "
						+ "It last finished at " + packagerProgress + "%");
			}

			List<ComponentStatus> statuses = ppt.getComponentStatuses(sessId);
			for (ComponentStatus st : statuses) {
				int progress = ppt.getComponentProgress(sessId, st.getComponent());
				if (progress != 100) {
					ppt.setComponentStatus(sessId, st.getComponent(), st.getRouting(), "0", "Restarted", 'W',
							false);
				}
			}

		}

		remoteStub = _getRemoteStub(PUBSESSION.getID(), trans.copy());

	}

	/**
	 * Builds a packager for the session only to learn its job name, then returns true only when
	 * its recorded progress is exactly 100.
	 */
	public static boolean isPackagerCompleted(ICS ics, String pubSessionId) throws AssetException {

		PubSessionManager psm = new PubSessionManager(ics);
		IPubSession pubsession = psm.getSession(pubSessionId);

		RTFactory factory = new RTFactory();
		Context credWithICS = Util.getContext(ics);
		DataStore ds = factory.getDataStore(beanFactory, pubsession, credWithICS);
		DataPackager pkger = factory.getPackager(beanFactory, pubsession, credWithICS, ds, 0);

		PubProgressTable ppt = new PubProgressTable(ics);
		String packagerName = ((MonitoredJob)pkger).getJobNames().get(0);
		int packagerProgress = ppt.getComponentProgress(pubSessionId, packagerName);
		if (packagerProgress != 100) {
			return false;
		}
		return true;
	}

	/**
	 * Tells whether the transporter of the given session has reached 100% progress.
	 * 
	 * @param ics
	 * @param pubSessionId
	 * @return true if the transport is completed
	 * @throws AssetException
	 */
	public static boolean isTransportCompleted(ICS ics, String pubSessionId) throws AssetException {

		RTFactory factory = new RTFactory();
		PubSessionManager psm = new PubSessionManager(ics);
		IPubSession pubsession = psm.getSession(pubSessionId);
		Context credWithICS = Util.getContext(ics);
		// A null data store and poll frequency 0 are enough here because the transporter is used
		// only for its job name.
		DataTransporter trans = factory.getTransporter(beanFactory, pubsession, credWithICS, null, 0);
		PubProgressTable ppt = new PubProgressTable(ics);
		String transporterName = ((MonitoredJob)trans).getJobNames().get(0);
		int progress = ppt.getComponentProgress(pubSessionId, transporterName);
		// Only exactly 100 counts as complete; any partial value makes transport run again.
		if (progress != 100) {
			return false;
		}
		return true;
	}

	private static RemoteStub _getRemoteStub(String pubsessionid, DataTransporter trans) {
		return new RemoteStub(pubsessionid, trans);
	}

	/**
	 * MonitoredJob that drives the remote side through the transporter's remoteExecute("Importer",
	 * ...) calls. A reply counts as successful only if it is a good string containing
	 * "##SUCCESS##", and each request sends PUBSESSIONID plus a mode flag or poll setting.
	 */
	private static class RemoteStub implements MonitoredJob {

		private String pubsessionid;

		private DataTransporter trans;
		
		/**
		 * Fixed EmbeddedMessenger with id "RemoteStub"; getMessenger always returns this instance.
		 */
		private Messenger messenger = new EmbeddedMessenger();
		
		/**
		 * Cache of remote job names; while it is empty, getJobNames asks the remote side again.
		 */
		private List<String> remoteJobs = new ArrayList<String>();

		public RemoteStub(String pubsessionid, DataTransporter trans) {
			this.pubsessionid = pubsessionid;
			this.trans = trans;
			messenger.setId("RemoteStub");
		}

		public void setMessenger(Messenger messenger) {
			// Intentionally ignored; the embedded messenger is always used
		}
		
		public Messenger getMessenger() {
			return messenger;
		}
		
		/**
		 * Runs execute on a new thread and returns true at once. The caller never sees execute's
		 * result or exceptions; an exception is logged and rethrown as IllegalStateException on
		 * that thread, and PubMain follows the job through sessionMonitor.waitFor.
		 */
		public boolean execute_bg() {
			if (logDispatch.isDebugEnabled()) {
				logDispatch.debug("Starting remote calling thread for session " + pubsessionid);
			}
			new Thread(new Runnable() {
				public void run() {
					try {
						execute();
					} catch (Throwable t) {
						log.error("Error caught while launching Importer: " + t.getMessage(), t);
						throw new IllegalStateException(t);
					}
				}
			}).start();
			return true;
		}

		/**
		 * Sends PUBSESSIONID and the messenger's poll frequency, then checks every reply, logging
		 * each bad one; it returns false if any reply lacks the success marker, and true when
		 * there are no replies at all.
		 */
		public boolean execute() {
			if (logDispatch.isDebugEnabled()) {
				logDispatch.debug("Started remote calling thread for session " + pubsessionid);
			}
			boolean retval = true;
			Map<String, String> map = new HashMap<String, String>();
			map.put("PUBSESSIONID", pubsessionid);
			map.put("MESSENGER_POLL_FREQ", String.valueOf(messenger.getPollFreqMillis()));
			for (TransporterReply tr : trans.remoteExecute("Importer", map)) {
				String output = tr.getData();
				if (!(Utilities.goodString(output) && output.indexOf("##SUCCESS##") != -1)) {
					retval = false;
					log.error("Remote component received bad response from " + tr.getFrom() + " :" + output);
				}
			}

			return retval;
		}

		/**
		 * Same success rule as execute, with CLEANDS set so the remote side clears its store; bad
		 * replies are not logged.
		 */
		public boolean cleanup() throws Exception {
			boolean retval = true;
			Map<String, String> map = new HashMap<String, String>();
			map.put("PUBSESSIONID", pubsessionid);
			map.put(PubMain.CLEANDS, "true");
			for (TransporterReply tr : trans.remoteExecute("Importer", map)) {
				String output = tr.getData();
				if (!(Utilities.goodString(output) && output.indexOf("##SUCCESS##") != -1))
					retval = false;
			}
			return retval;
		}

		/**
		 * Appends job names from every successful reply. Example: "##SUCCESS##
		 * __BEGINMSG__a;b__ENDMSG__" is trimmed, cut to "a;b" and split into "a" and "b". A failed
		 * reply is logged and adds nothing, so a later call can retry.
		 */
		public List<String> getJobNames() {
			if ( remoteJobs.size() == 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("PUBSESSIONID", pubsessionid);
				map.put(PubMain.LISTJOBS, "true");
				List<TransporterReply> replies = trans.remoteExecute("Importer", map);
				for (TransporterReply tr : replies) {
					String output = tr.getData();
						
					if (Utilities.goodString(output) && output.indexOf("##SUCCESS##") != -1) {
						output = output.trim();
						output = output.substring(output.indexOf(PubMain.BEGINMSG)+PubMain.BEGINMSG.length(), output.lastIndexOf(PubMain.ENDMSG));
						for ( String jobName : output.split(";")){
							remoteJobs.add(jobName);
						}
					} else
					 {
						log.error("Cannot parse job list " + output);
					}
				}
			}
			return remoteJobs;
		}

		/**
		 * Fills the caller's three lists from each remote reply, prefixing every entry with the
		 * reply's getFrom() value, and returns the cached job list.
		 */
		public List<String> diagnose(List<String> errors, List<String> warnings, List<String> info){
			if ( remoteJobs.size() == 0) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("PUBSESSIONID", pubsessionid);
				map.put(PubMain.DIAGNOSE, "true");
				for (TransporterReply tr : trans.remoteExecute("Importer", map)) {
					String output = tr.getData();
					if (Utilities.goodString(output) && output.indexOf("##SUCCESS##") != -1) {
						output = output.trim();
						output = output.substring(output.indexOf(PubMain.BEGINMSG)+PubMain.BEGINMSG.length(), output.lastIndexOf(PubMain.ENDMSG));
						// NoTypePermission.NONE first denies every type, then null, primitives,
						// List and its subtypes, and String are allowed, so the payload can only
						// become lists of strings.
						XStream xstream = new XStream();
						xstream.addPermission(NoTypePermission.NONE);
						xstream.addPermission(NullPermission.NULL);
						xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
						xstream.allowTypeHierarchy(List.class);
						xstream.allowTypes(new Class[] { String.class });
						@SuppressWarnings("unchecked")
						List<List<String>> allLists = (List<List<String>>)xstream.fromXML(output);
						// The remote payload is expected to hold three lists in order: errors,
						// warnings, info.
						for (String temp : allLists.get(0))
							errors.add(tr.getFrom()+temp);
						for (String temp : allLists.get(1))
							warnings.add(tr.getFrom()+temp);
						for (String temp : allLists.get(2))
							info.add(tr.getFrom()+temp);
					} else
					{
						errors.add("Cannot run remote diagnostics against "+tr.getFrom()+" : " + output);
					}
				}
			}
			return remoteJobs;
		}
	}

	
	
	
	/**
	 * Same as the three-argument form with errors reported.
	 */
	public void cleanup(ICS ics, String pubsessionid) throws Exception {
		cleanup(ics,pubsessionid,false);
	}
	
	/**
	 * Acts only for sessions whose delivery type is "realtime", in any case. A failure to empty
	 * the local store is logged and does not stop the remote step. With ignoreErrors set, the
	 * remote cleanup is not called and any exception while building the stub is dropped; otherwise
	 * a remote failure sets errno before throwing.
	 */
	public void cleanup(ICS ics, String pubsessionid, boolean ignoreErrors) throws Exception {
		RTFactory factory = new RTFactory();
		PubSessionManager psm = new PubSessionManager(ics);
		PUBSESSION = psm.getSession(pubsessionid);
		Context credWithICS = Util.getContext(ics);
		String deliveryType = PUBSESSION.getDeliveryType();
		if ("realtime".equalsIgnoreCase(deliveryType)) {
			DataStore dataStore = factory.getDataStore(beanFactory, PUBSESSION, credWithICS);
			AbstractTransporter trans = factory.getTransporter(beanFactory, PUBSESSION, credWithICS, dataStore, 0);
			try {
				dataStore.removeAll();
			} catch (Exception e) {
				log.error("Cannot cleanup datastore: " + e.getMessage());
			}
			try {	
				RemoteStub rStub = _getRemoteStub(pubsessionid, trans.copy());
				if(!ignoreErrors) {
					if (!rStub.cleanup()) {
						// errno is set before the throw so the caller sees
						// PUB_CLEANUP_REMOTE_FAILURE even if it only checks errno.
						ics.SetErrno(XcelErrorCode.PUB_CLEANUP_REMOTE_FAILURE);
						throw new DataException("Remote datastore cleanup failed.");
					}
				}
			} catch (Exception e) {
				if(!ignoreErrors)
					throw e;
			}
		}

	}

	/**
	 * Gathers diagnostics for a target using the same latest-or-temporary session choice as
	 * testConnection, then builds all components, runs the shared checks and groups the whole
	 * queue (null asset ids) to inspect group sizes. Example: groups of 600 and 10 resources give
	 * one warning and an info line with 2 groups. The remote diagnostics run after the finally
	 * block, through the stub built in _initStandard.
	 */
	public void diagnose(ICS ics, String targetId, List<String> errors, List<String> warnings, List<String> info) throws Exception {
		PubSessionManager sessionManager = new PubSessionManager(ics);
		boolean deletesession = false;
		String sessionid;
		long lastSessionid = sessionManager.getLastSessionId(null, null, new String[] { targetId });
		if (lastSessionid == 0) {
			sessionid = sessionManager.createSession("Publish", "nobody", targetId);
			sessionManager.endSession(sessionid);
			deletesession = true;
		} else {
			sessionid = lastSessionid + "";
		}
		try {
		PUBSESSION = sessionManager.getSession(sessionid);
		credWithICS = Util.getContext(ics);
		_initStandard(ics);
		Util.diagnose(ics,errors, warnings, info);
		try { 
			// targetId must parse as a long; a NumberFormatException is not caught here and
			// propagates to the caller.
			ResourceGroupCollection rgc = gatherer.execute(Long.parseLong(targetId), null);
			int count = 0;
			for ( ResourceGroup rg : rgc.getGroups()){
				// Only groups larger than 500 resources warn; a group of exactly 500 does not.
				if ( rg.size() > 500){
					warnings.add("Resource group " + rg.getGroupId() + " contains " + rg.size() +" resources."+
					"It is possible that database transaction log may become too large during publishing. " +
					"If so, consider using OnDemand "+
					" to publish the group in smaller chunks or increase transaction log size.");
				}
				count++;
			}
			info.add("Publish Queue: " + rgc.size() + " resources in " + count + " groups" );
				
		} catch(DataException e){
			// A DataException from grouping becomes an error entry so the rest of the diagnosis
			// still runs.
			errors.add("Cannot run grouping strategy to inspect publishable groups. Please check logs. " + e.getMessage());
		}
		} finally {
			if (deletesession && null != sessionid) {
				sessionManager.deleteSession(sessionid);
			}
		}
		remoteStub.diagnose(errors, warnings, info);
	}

}

package com.ralbevex.realtime.util;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataGatherer;
import com.ralbevex.cs.core.realtime.DataPackager;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataUnpacker;
import com.ralbevex.cs.core.realtime.PageCacheUpdater;
import com.ralbevex.cs.core.realtime.messaging.JobMonitor;
import com.ralbevex.realtime.AbstractTransporter;
import com.ralbevex.realtime.PubDataStore;
import com.ralbevex.realtime.messaging.AssetPublishCallback;
import com.ralbevex.realtime.messaging.EmbeddedMessenger;
import com.ralbevex.realtime.messaging.LocalMessenger;
import com.ralbevex.realtime.messaging.PubsessionMonitor;
import com.zalralix.xcelerate.interfaces.IPubSession;

import org.springframework.beans.factory.BeanFactory;

/**
 * Use this to obtain any component of the real time infrastructure. The advantage of using this approach is that components appropriate for the job are wired up correctly, like for instance a unpacker meant for local only deployment will not make any real time deployment calls.
 *
 */
public final class RTFactory {
	
	/**
	 * Gets the pubsession monitor.
	 *
	 * @param ac you can get this by calling <code>SpringUtilities.getBeanFactory(ics)</code>
	 * @param pubsession the pubsession
	 * @param cred publishing context
	 * @param isVerbose the is verbose
	 * @return the session monitor
	 */
	public JobMonitor getSessionMonitor(BeanFactory ac,
			IPubSession pubsession, Context cred, boolean isVerbose) {
		// Every getter mutates the bean it gets, so if the factory hands out a shared instance,
		// these setters overwrite state for every caller. A missing bean name makes getBean throw.
		final JobMonitor sessionMonitor = (JobMonitor) ac
				.getBean("PubsessionMonitor");
		sessionMonitor.setVerbose(isVerbose);
		// Only the concrete PubsessionMonitor receives the session; other JobMonitor
		// implementations get the verbose flag alone.
		if (sessionMonitor instanceof PubsessionMonitor) {
			((PubsessionMonitor)sessionMonitor).setPubSession(pubsession);
		}
		return sessionMonitor;
	}

	/**
	 * Gets the transporter.
	 *
	 * @param ac you can get this by calling <code>SpringUtilities.getBeanFactory(ics)</code>
	 * @param pubsession the pubsession
	 * @param cred publishing cred
	 * @param ds the DataStore
	 * @param pollFreq polling frequency
	 * @return the transporter
	 */
	public AbstractTransporter getTransporter(BeanFactory ac,
			IPubSession pubsession, Context cred, DataStore ds, long pollFreq) {
		AbstractTransporter trans = (AbstractTransporter) ac
		.getBean("DataTransporter");
		// Messenger, context and session are wired only when the bean extends RTWorkerBase;
		// otherwise only the data store is set.
		_setAuxData(trans, cred, pubsession, pollFreq);
		trans.setDataStore(ds);
		return trans;
	}

	/**
	 * Gets the packager.
	 *
	 * @param ac you can get this by calling <code>SpringUtilities.getBeanFactory(ics)</code>
	 * @param pubsession the pubsession
	 * @param cred publishing cred
	 * @param ds the DataStore
	 * @param pollFreq polling frequency
	 * @return the packager
	 */
	public DataPackager getPackager(BeanFactory ac, 
			IPubSession pubsession, Context cred, DataStore ds, long pollFreq) {
		DataPackager packager = (DataPackager) ac.getBean("DataPackager");
		packager.setDataStore(ds);
		_setAuxData(packager, cred, pubsession, pollFreq);
		return packager;
	}

	/**
	 * Gets the cache updater.
	 *
	 * @param ac you can get this by calling <code>SpringUtilities.getBeanFactory(ics)</code>
	 * @param pubsession the pubsession
	 * @param cred publishing cred
	 * @param pollFreq the poll freq
	 * @param localOnly whether you are trying to do local only deployment
	 * @return the cache updater
	 */
	public PageCacheUpdater getCacheUpdater(BeanFactory ac, 
			String pubsession, Context cred, long pollFreq, boolean localOnly) {
		PageCacheUpdater cacheUpdater = (PageCacheUpdater) ac
		.getBean("PageCacheUpdater");
		// Local-only deployment gets a LocalMessenger with no polling, so pollFreq is ignored.
		// Otherwise an EmbeddedMessenger polls at pollFreq.
		if (localOnly) {
			_setAuxDataLocalOnly(cacheUpdater, cred, pubsession);
		} else {
			_setAuxData(cacheUpdater, cred, pubsession, pollFreq);
		}
		return cacheUpdater;
	}

	/**
	 * Gets the unpacker.
	 *
	 * @param ac you can get this by calling <code>SpringUtilities.getBeanFactory(ics)</code>
	 * @param pubsession the pubsession
	 * @param cred publishing cred
	 * @param ds the DataStore
	 * @param pollFreq polling frequency
	 * @param localOnly whether you are trying to do local only deployment
	 * @return the unpacker
	 */
	public DataUnpacker getUnpacker(BeanFactory ac, String pubsession,
			Context cred, DataStore ds, long pollFreq,
			boolean localOnly) {
		DataUnpacker unpacker = (DataUnpacker) ac.getBean("DataUnpacker");
		unpacker.setDataStore(ds);
		// Same split as getCacheUpdater: pollFreq matters only when localOnly is false.
		if (localOnly) {
			_setAuxDataLocalOnly(unpacker, cred, pubsession);
		} else {
			_setAuxData(unpacker, cred, pubsession, pollFreq);
		}
		return unpacker;
	}

	/**
	 * Gets the data store.
	 *
	 * @param ac you can get this by calling <code>SpringUtilities.getBeanFactory(ics)</code>
	 * @param storeId an identifier for keeping data isolated, in most cases, it is the pubsession Id
	 * @param cred publishing cred
	 * @return the data store
	 */
	public DataStore getDataStore(BeanFactory ac, String storeId,
			Context cred) {
		final DataStore pds = (DataStore) ac.getBean("PubDataStore");
		pds.setContext(cred);
		// The store id is applied only to PubDataStore beans; other DataStore implementations
		// receive just the context.
		if (pds instanceof PubDataStore) {
			((PubDataStore) pds).setPubSessionId(storeId);
		}
		return pds;
	}

	/**
	 * Gets the data store.
	 *
	 * @param ac you can get this by calling <code>SpringUtilities.getBeanFactory(ics)</code>
	 * @param pubsession the pubsession
	 * @param cred publishing cred
	 * @return the data store
	 */
	public DataStore getDataStore(BeanFactory ac, IPubSession pubsession, Context cred) {
		// Uses the session ID as store id, so every store built for one session gets the same id.
		return getDataStore(ac, pubsession.getID(), cred);
	}

	/**
	 * Gets the gatherer.
	 *
	 * @param ac you can get this by calling <code>SpringUtilities.getBeanFactory(ics)</code>
	 * @param pubsession the pubsession
	 * @param cred publishing cred
	 * @param pollFreq polling frequency
	 * @return the gatherer
	 */
	public DataGatherer getGatherer(BeanFactory ac,
			IPubSession pubsession, Context cred, long pollFreq) {
		DataGatherer gatherer = (DataGatherer) ac.getBean("DataGatherer");
		_setAuxData(gatherer, cred, pubsession, pollFreq);
		return gatherer;
	}

	/**
	 * _set aux data for local and real time.
	 *
	 * @param me the thing on which to set the cred and messaging
	 * @param cred publishing cred
	 * @param pubsession the pubsession
	 * @param pollFreq polling frequency
	 */
	private void _setAuxData(Object me, Context cred, IPubSession pubsession, long pollFreq){
		// The IPubSession object is kept only here. The local-only path passes a String, so
		// workers wired that way have no pubsession. pubsession must not be null, since getID is
		// called unconditionally.
		if (me instanceof RTWorkerBase) {
			final RTWorkerBase realMe = (RTWorkerBase)me;
			realMe.setPubsession(pubsession);
		}
		_setAuxData(me, cred, pubsession.getID(), pollFreq);
	}

	/**
	 * Uses the pubsessionid to set the job id and uses embedded messaging.
	 *
	 * @param me the thing on which to set the publication context information and messaging
	 * @param cred publishing cred
	 * @param pubsessionid string identifying the publishing session
	 * @param pollFreq polling frequency
	 */
	private void _setAuxData(Object me, Context cred, 
			String pubsessionid, 
			long pollFreq) {
		// Objects that are not RTWorkerBase are left untouched, with no error.
		if (me instanceof RTWorkerBase) {
			final RTWorkerBase realMe = (RTWorkerBase)me;
			final EmbeddedMessenger messenger = new EmbeddedMessenger();
			// The messenger takes the worker's id as it is now, and the session id as its job id.
			messenger.setId(realMe.getId());
			messenger.setJobId(pubsessionid);
			// Milliseconds, as the setter name states; for example, 5000 polls every five seconds.
			messenger.setPollFreqMillis(pollFreq);
			realMe.setMessenger(messenger);
			realMe.setContext(cred);
		}
	}

	/**
	 * _set aux data for local deployment.
	 *
	 * @param me the thing on which to set the cred and messaging
	 * @param cred publishing cred
	 * @param pubsession the pubsession
	 */
	private void _setAuxDataLocalOnly(Object me, 
			Context cred, 
			String pubsession) {
		if (me instanceof RTWorkerBase) {
			final RTWorkerBase realMe = (RTWorkerBase)me;
			// Same wiring as the embedded path, but with a LocalMessenger and no poll frequency.
			final LocalMessenger messenger = new LocalMessenger();
			messenger.setId(realMe.getId());
			messenger.setJobId(pubsession);
			realMe.setMessenger(messenger);
			realMe.setContext(cred);
		}
	}
	

	/**
	 * Returned as configured in the bean factory, with no session, context or messenger wiring.
	 */
	public AssetPublishCallback getAssetPublishCallback(BeanFactory ac){
		return (AssetPublishCallback)ac.getBean("AssetPublishCallback");
	}
}

/*
 * Runs indexing for every registered persistent asset queue on a background thread, and offers
 * helpers that register per-asset-type queues and list asset types or index sources by their index
 * status. processAll starts at most one worker at a time. The worker opens its own ICS and takes a
 * file lock whose path comes from system properties. It then walks the queue registry, asks the
 * locator for each queue's index sources and indexes each one through a lock-wrapped engine chosen
 * by the source's configured engine name. The lock path is computed once and kept in a static
 * field that all callers share.
 */
package com.ralbevex.search.util;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.queue.QueueException;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.queue.AssetQueue;
import com.ralbevex.queue.PersistentAssetQueueRegistry;
import com.ralbevex.queue.PersistentAssetTypeQueue;
import com.ralbevex.search.engine.SearchEngineConfigImpl;
import com.ralbevex.search.engine.SearchEngineLockWrapper;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;
import com.ralbevex.search.source.AssetQueueBasedIndexSourceLocator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Utility class to manage {@link IndexSource} manageable using Asset Queues
 * 
 */

public final class AssetQueueIndexSourceUtil {

	/**
	 * Last path segment of the lock file and the name used in lock log messages.
	 */
	private static String lockName = "AssetQueues_ProcessAll";

	private static Log log = LogFactory
			.getLog("com.ralbevex.search.asset");

	private static String _selectAllAssetTypeSQL = "select assettype from AssetType order by assettype";

	/**
	 * The last worker started by processAll; volatile so each isAlive check sees the latest
	 * assignment.
	 */
	private static volatile Thread worker = null;

	/**
	 * Holds the raw property value first and then the full lock path; once _retrieveLockDir has
	 * built it, it never changes.
	 */
	private static String _lockFileName = null;

	private static List<String> unsupportedAssetTypes = Collections.emptyList();

	/**
	 * Worker body: it gives the background thread its own ICS from Factory.newCS, since no caller
	 * ICS is passed in, and closes it even when indexing fails; exceptions are logged, not
	 * propagated, so the thread just ends.
	 */
	private static class indexingRunnable implements Runnable {
		public void run() {
			COM.FutureTense.Interfaces.ICS ics = null;
			try {
				ics = Factory.newCS();

				_processAll(ics);
			} catch (Exception e) {
				log.error("Error during indexing operation ", e);
			} finally {
				if (null != ics) {
					try {
						ics.close();
					} catch (Exception e) {
						log.error("Error closing ICS after indexing ", e);
					}
				}
			}
		}

	}

	/**
	 * Run only by the single worker thread that processAll starts; the file lock also keeps out
	 * any process sharing the same lock directory. If the lock is held elsewhere, this pass is
	 * skipped, not queued.
	 */
	private static void _processAll(COM.FutureTense.Interfaces.ICS ics) {
		try {
			log
					.trace("Before trying to process all the queues, try to acquire write lock first");
			// lockFile returns false when the lock can't be taken, and then only the trace in the
			// else branch runs.
			if (_acquireWriteLock(ics)) {
				try {
					log.trace("successfully acquired lock");
					PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(
							ics);
					List<AssetQueue> queues = registry.getQueues();
					AssetQueueBasedIndexSourceLocator indexSourceLocator = new AssetQueueBasedIndexSourceLocator(
							ics);
					new AssetIndexSourceConfigImpl(ics);
					SearchEngineConfig searchEngineConfig = new SearchEngineConfigImpl(
							ics);
					log.trace("start to process all queues ");
					// AssetId queues stay registered and are processed only when peek shows an
					// entry; every other queue type is unregistered before its sources are
					// indexed.
					for (AssetQueue queue : queues) {
						if (queue.getQueueType().equalsIgnoreCase(
								"AssetId")) {
							log.debug("start to process AssetId queue "
									+ queue.getName());
							if (null != queue.peek()) {
								log
										.trace("Creating index source using AssetId queue: "
												+ queue.getName());
								List<IndexSource> sources = indexSourceLocator
										.locatelIndexSourceForQueue(queue);
								// Each source gets a fresh SearchEngineLockWrapper around the
								// engine named in its own configuration, so sources of one queue
								// may go to different engines.
								for (IndexSource source : sources) {
									/*
									 * Must pick using IndexSource's search
									 * engine settings
									 */
									SearchEngine engine = new SearchEngineLockWrapper(
											searchEngineConfig
													.getEngine(source
															.getConfiguration()
															.getSearchEngineName()));

									// A failing source is logged and the remaining sources and
									// queues still run.
									try {
										log.debug("Starting indexing for "
												+ source.getName());
										engine.index(source);
									} catch (SearchEngineException e) {
										log.error(
												"Exception occured when trying to index AssetId queue "
														+ queue.getName(), e);
									}
								}

							}
						} else {
							log.debug("start to process AssetId queue "
									+ queue.getName());
							log
									.trace("Creating index source queue for AssetType  "
											+ queue.getType());
							// Unregistering comes before indexing, so an asset type queue leaves
							// the registry even if indexing its sources then fails.
							registry.unregisterQueue(queue);
							List<IndexSource> sources = indexSourceLocator
									.locatelIndexSourceForQueue(queue);

							for (IndexSource source : sources) {
								/*
								 * Must pick using IndexSource's search engine
								 * settings
								 */
								SearchEngine engine = new SearchEngineLockWrapper(
										searchEngineConfig
												.getEngine(source
														.getConfiguration()
														.getSearchEngineName()));
								try {
									log.debug("Starting indexing for "
											+ source.getName());
									engine.index(source);
								} catch (SearchEngineException e) {
									/*
									 * log and process the other index sources
									 */
									log
											.error(
													"Exception occured when trying to index AssetType queue "
															+ queue.getName(),
													e);
								}
							}
							log.trace("Indexing finished for Queue: "
									+ queue.getName() + " of type "
									+ queue.getQueueType() + ", action was "
									+ queue.getAction());
						}

					}

				} finally {
					// Release sits in finally so the file lock is freed even when a queue throws;
					// a failed release is only logged.
					if (!_releaseWriteLock(ics))
						log.error("Failed to release write lock for "
								+ _retrieveLockDir(ics) + File.separator
								+ lockName);
				}

			} else {
				log
						.trace("Some other thread has "
								+ lockName
								+ " locked. We will not try to process.");
			}
		} catch (QueueException e) {
			// A QueueException from the registry or a queue ends the whole pass, after the inner
			// finally has released the lock.
			log.error("Error met during processing all the Search Queues", e);
		}

	}

	/**
	 * Process all queues
	 * 
	 */
	public synchronized static void processAll() {

		log
				.trace("Index event invoked. Worker thread "
						+ (null == worker ? "not found" : "found"));
		// A new worker starts only when none exists or the previous one has finished; a call
		// during a running pass does nothing, and synchronized stops two callers from both
		// starting one.
		if (null == worker || !worker.isAlive()) {
			log
					.trace("No worker thread running, initializing a new one");
			worker = new Thread(new indexingRunnable());
			// The caller's context class loader is copied so the worker resolves classes the way
			// the invoking thread does.
			worker.setContextClassLoader(Thread.currentThread()
					.getContextClassLoader());
			try {
				worker.start();
			} catch (Exception ex) {
				// log and bail out
				log.error("Indexing thread failed with error ", ex);
			} finally {
				log.trace("worker thread completed");
			}

		}

	}

	private static boolean _releaseWriteLock(ICS ics) {
		log.trace("Trying to release write lock for file " + _lockFileName);
		// Unlocks the same cached path that _acquireWriteLock locked.
		return Utilities
				.unlockFile(_retrieveLockDir(ics));

	}

	private static boolean _acquireWriteLock(ICS ics) {

		log.trace("Trying to acquire write lock for file " + _lockFileName);
		return Utilities.lockFile(_retrieveLockDir(ics));
	}

	private static String _retrieveLockDir(ICS ics) {

		// Built once; later calls return the cached path even if the ICS properties change.
		if (null == _lockFileName) {

			StringBuilder sb = new StringBuilder();
			/* use disk_sync dir is provided */

			// consult and use "ft.usedisksync" property if provided
			// null or 0 length means not provided
			_lockFileName = ics.GetProperty("ft.usedisksync");
			// Precedence is ft.usedisksync if non-empty, else xcelerate.lockdir, else
			// java.io.tmpdir; an empty xcelerate.lockdir is kept, since only null falls through.
			if (null == _lockFileName || _lockFileName.length() == 0) {
				_lockFileName = ics.GetProperty("xcelerate.lockdir");
				/* Use java temp dir as a last resort */
				if (null == _lockFileName)
					_lockFileName = System.getProperty("java.io.tmpdir");
			}

			// Example: with base /shared and separator /, the path becomes
			// /shared/searchlock/AssetQueues_ProcessAll.
			sb.append(_lockFileName).append(File.separator).append(
					"searchlock").append(File.separator).append(lockName);
			_lockFileName = sb.toString();

		}
		return _lockFileName;
	}

	/**
	 * 
	 * @param ics
	 *            ICS reference
	 * @param names
	 *            index source names
	 */
	public static void registerAssetTypeQueues(ICS ics, List<String> names) {
		for (String name : names) {
			registerAssetTypeQueue(ics, name);
		}
	}

	/**
	 * 
	 * @param ics
	 * @return list of asset type for which AssetQueuelBased index can be
	 *         enabled
	 */
	public static List<String> getToEnabledAttributeBasedIndex(ICS ics) {
		// Starts from all non-proxy asset types and drops each type whose own index source reports
		// ENABLED, leaving the types that could still be enabled.
		List<String> ret = getAllAssetTypeNamesForGlobal_Q(ics);

		ret.remove(unsupportedAssetTypes);

		AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);
		List<String> enabled = config.getIndexSources();
		// no need to enable
		for (String s : enabled) {
			// The source name is passed as both of the first two arguments and as the asset type
			// in the status lookup.
			AssetIndexSourceMetadata meta = config
					.getConfiguration(s, s, null);

			if (meta.getAssetTypeIndexStatus(s, null).equals(
					AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.ENABLED))
				ret.remove(s);
		}
		return ret;
	}

	/**
	 * 
	 * @param ics
	 * @return list of asset type for which AssetQueuelBased index can be paused
	 */
	public static List<String> getToPausedAttributeBasedIndex(ICS ics) {
		AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);

		List<String> all = config.getIndexSources();
		List<String> ret = new ArrayList<String>();
		for (String s : all) {
			AssetIndexSourceMetadata meta = config
					.getConfiguration(s, s, null);
			// Global is never offered for pausing, even when enabled.
			if (meta.getAssetTypeIndexStatus(s, null).equals(
					AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.ENABLED)
					&& !"Global".equals(s))
				ret.add(s);
		}
		return ret;

	}

	/**
	 * 
	 * @param ics
	 * @return list of asset type for which AssetQueuelBased index can be
	 *         paused/removed
	 */
	public static List<String> getToDeleteOrDisableAttributeBasedIndex(ICS ics) {
		AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);

		List<String> ret = new ArrayList<String>();
		ret.addAll(config.getIndexSources());
		// Global is excluded; List.remove(Object) drops only its first occurrence.
		ret.remove("Global");
		return ret;
	}

	/**
	 * Reads every row of the AssetType table in name order, keeps the types AssetUtil doesn't mark
	 * as proxy, and returns a new mutable list on each call.
	 */
	public static List<String> getAllAssetTypeNamesForGlobal_Q(ICS ics) {
		List<String> ret = new ArrayList<String>();
		PreparedStmt stmt = new PreparedStmt(_selectAllAssetTypeSQL,
				Collections.singletonList("AssetType"));
		StatementParam param = stmt.newParam();
		IList result = ics.SQL(stmt, param, true);
		if (null != result && result.hasData())
			for (int i = 0; i < result.numRows(); i++) {
				// IList rows are 1-based, hence i + 1.
				result.moveTo(i + 1);
				// A row whose value read or proxy check fails is logged and skipped, so the result
				// may be shorter than the table.
				try {
					String assettype = result.getValue("assettype");
					if (!AssetUtil.isProxyAssetType(ics, assettype))
						ret.add(assettype);
				} catch (NoSuchFieldException e) {
					log.error("Exception reading asset type", e);
				} catch (AssetAccessException e) {
					log.error("Exception reading asset type", e);
				}
			}
		ret.removeAll(unsupportedAssetTypes);
		return ret;
	}

	/**
	 * Returns the same list it registered, so callers know which queues were created.
	 */
	public static List<String> registerAllAssetTypeQueues(ICS ics) {
		List<String> ret = getAllAssetTypeNamesForGlobal_Q(ics);
		registerAssetTypeQueues(ics, ret);
		return ret;
	}

	/**
	 * 
	 * @param ics
	 * @param name
	 *            index source name
	 */
	public static void registerAssetTypeQueue(ICS ics, String name) {
		// Example: name Article gives queue Article_AssetType_Q for asset type Article with action
		// Update, and deleteafterprocess=true in its properties. A QueueException is logged, not
		// rethrown, so registerAssetTypeQueues goes on to the next name.
		PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(
				ics);

		try {
			Map<String, String> props = new HashMap<String, String>();
			props.put("deleteafterprocess", Boolean.TRUE.toString());
			AssetQueue aq = new PersistentAssetTypeQueue(ics,
					name + "_AssetType_Q", name,
					null, null, "Update",
					PersistentAssetTypeQueue.class.getName(), props);
			registry.registerQueue(aq);

		} catch (QueueException e) {
			AssetQueueIndexSourceUtil.log.error(
					"Failed to register asset type queue", e);
		}
	}

	/**
	 * Falls back to the bare type when subtype is null or empty per goodString, when the type is
	 * not a flex asset, or when a lookup throws AssetAccessException; otherwise, if the subtype id
	 * lookup yields 42 for type Product, the result is Product_42.
	 */
	public static String getIndexSourceName(ICS ics, String type, String subtype) {
		try {
			if (!Utilities.goodString(subtype))
				return type;
			if (!AssetUtil.isFlexAsset(ics, type))
				return type;

			return type + "_"
					+ AssetUtil.getSubtypeIdWithName(ics, type, subtype);
		} catch (AssetAccessException e) {
			AssetQueueIndexSourceUtil.log.error(e, e);
		}
		return type;
	}

}

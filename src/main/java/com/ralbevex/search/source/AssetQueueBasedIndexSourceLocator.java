/*
 * Maps asset queues to asset index sources, reading each source's metadata from
 * AssetIndexSourceConfigImpl. A lookup by name pairs the configured metadata with the registered
 * queue of that name, while a lookup by queue picks sources by queue type: one for AssetId, one
 * for AssetType when enabled or deleting, and every configured source for SiteId.
 */
package com.ralbevex.search.source;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.queue.QueueException;
import com.ralbevex.cs.core.search.source.IndexSource;
import com.ralbevex.cs.core.search.source.IndexSourceLocator;
import com.ralbevex.queue.AssetQueue;
import com.ralbevex.queue.PersistentAssetQueueRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * the default locator for the indexing engine
 * 
 */
public class AssetQueueBasedIndexSourceLocator implements IndexSourceLocator {

	private ICS ics;
	private static Log log = LogFactory.getLog("com.ralbevex.search.asset");
	/**
	 * Default number of entries dequeued per run when a source is built with a dequeue size.
	 */
	private static int _dequeueChunk = 100;

	public AssetQueueBasedIndexSourceLocator(ICS ics) {
		this.ics = ics;
	}

	public IndexSource locateIndexSource(String name) {

		IndexSource ret = null;
		PersistentAssetQueueRegistry queueRegister = new PersistentAssetQueueRegistry(
				ics);
		try {
			List<AssetQueue> queues = queueRegister.getQueues();

			AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);

			AssetQueue assetQueue = null;
			for (AssetQueue queue : queues) {
				// With no queue of this name, assetQueue stays null and the source dequeues
				// nothing when indexing starts.
				if (queue.getName().equals(name)) {
					assetQueue = queue;
					break;
				}
			}

			ret = new AssetIndexSourceImpl(ics, name,
					(AssetIndexSourceMetadata) config.getConfiguration(name),
					assetQueue, _dequeueChunk);
			return ret;
		} catch (QueueException e) {
			log
					.error("Exception caught while trying to create Global Index Source from Queue "
							+ name + "\n" + e);
			// Returns null when the queue registry cannot be read.
			return ret;
		}
	}


	public List<IndexSource> locatelIndexSourceForQueue(AssetQueue queue) {

		List<IndexSource> ret = new ArrayList<IndexSource>();
		AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);

		log.trace("retrieving Index source of name " + queue.getName());

		String queuetype = queue.getQueueType();

		Map<String, String> props = queue.getProperties();

		if ("AssetId".equals(queuetype)) {

			String dequeueSizeS = props.get("DequeueSize");
			int dequeueSizeI = _dequeueChunk;

			if (null != dequeueSizeS) {
				try {
					// For example DequeueSize "250" gives 250, while "abc" keeps 100; a value of
					// zero or below makes the source dequeue the whole queue.
					dequeueSizeI = Integer.parseInt(dequeueSizeS);
				} catch (NumberFormatException e) {
					// do nothing, use the default
				}
			}
			AssetIndexSourceMetadata ametadata = (AssetIndexSourceMetadata) config
					.getConfiguration(queue.getName());
			if (null != ametadata) {
				ret.add(new AssetIndexSourceImpl(ics, queue.getName(),
						ametadata, queue, dequeueSizeI));
			}

		} else if ("AssetType".equals(queuetype)) {

			AssetIndexSourceMetadata ametadata = (AssetIndexSourceMetadata) config
					.getConfiguration(queue.getName());

			// A delete queue yields a source regardless of the type's status, so entries for
			// paused or disabled types are still removed from the index.
			if (null != ametadata
					&& (
							AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.ENABLED
							.equals(ametadata.getAssetTypeIndexStatus(queue.getType(),	queue.getSubtype())) ||
							queue.getAction().equals("Delete")
					)) 
				{

				ret.add(new AssetIndexSourceImpl(ics, queue.getName(),
						ametadata, queue));
			}

		} else if ("SiteId".equals(queuetype)) {
			List<String> allIndexes = config.getIndexSources();

			// These sources get no dequeue size, so each reads all queue entries.
			for (String name : allIndexes)
				ret.add(new AssetIndexSourceImpl(ics, name,
						(AssetIndexSourceMetadata) config.getConfiguration(name),
						queue));
		}

		return ret;
	}

	public List<String> getAssetQueueNames() {

		List<String> ret = new ArrayList<String>();

		PersistentAssetQueueRegistry queueRegister = new PersistentAssetQueueRegistry(
				ics);
		try {
			List<AssetQueue> queues = queueRegister.getQueues();

			for (AssetQueue queue : queues) {
				ret.add(queue.getName());
			}
		} catch (QueueException e) {
			// On a registry error the names gathered so far are returned, which is an empty list.
			log.error("Exception caught while getting index source names");
		}

		return ret;
	}

}

/*
 * Finds the persistent asset-id queues that should receive a given asset. It loads every
 * registered queue from a PersistentAssetQueueRegistry built on the ICS context and keeps only
 * those of the AssetId kind. It then matches them by asset type and, where the queue sets one, by
 * subtype. If setICS was never called, an ICS is created on first use and kept for later calls.
 */
package com.ralbevex.queue;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.queue.QueueLocator;

import java.util.ArrayList;
import java.util.List;

public final class AssetIdBasedQueueLocator implements
		QueueLocator<AssetId, PersistentAssetIdQueue> {
	private ICS _ics;

	public void setICS(ICS ics) {
		this._ics = ics;
	}

	public List<PersistentAssetIdQueue> locateQueuesFor(AssetId data) {

		final List<PersistentAssetIdQueue> queues = new ArrayList<PersistentAssetIdQueue>();

		try {
			// The ICS is created only once, then reused by every later call on this locator.
			if (null == _ics)
				_ics = Factory.newCS();

			final PersistentAssetQueueRegistry registry = new PersistentAssetQueueRegistry(
					_ics);

			final List<AssetQueue> all = registry.getQueues();

			for (AssetQueue q : all) {
				// the queue name is not checked
				if (AssetQueue.AssetId_Q.equals(q.getQueueType())) {
					// A queue with a blank type accepts any asset and is given the asset's own
					// type; a typed queue accepts only an equal type.
					if (Utilities.goodString(q.getType())) {
						if (data.getType().equals(q.getType())) {
							final String subtype = q.getSubtype();
							// A set subtype must equal the asset's subtype as looked up through
							// AssetUtil; a blank subtype matches and is stored as "".
							if (Utilities.goodString(subtype)) {
								if (subtype.equals(AssetUtil.getSubtype(_ics,
										data))) {
									queues.add(new PersistentAssetIdQueue(
											_ics, q.getName(), data.getType(),
											subtype));
								}
							} else {
								queues.add(new PersistentAssetIdQueue(_ics, q
										.getName(), data.getType(), ""));
							}
						}
					} else
						queues.add(new PersistentAssetIdQueue(_ics,
								q.getName(), data.getType(), ""));
				}
			}
		} catch (Exception e) {
			// Any exception is printed, and the queues matched before it are still returned, so
			// the list may be partial or empty.
			System.out.println(e);
		}
		return queues;
	}

	private String _fixSapce(String in) {
		return in.replaceAll(" ", "_");
	}

}

package com.zalralix.xcelerate.publish;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The reassessment queue, as the name implies, is a queue of asset
 * types/asset id pairs.
 */
public class ReassessmentQueue {
	/**
	 * A Hashtable is used to enforce uniqueness of assets in the queue.
	 */
	private Hashtable hashtable = new Hashtable();

	/**
	 * Adds a new asset to the queue.
	 * 
	 * @param assetType the asset type of an asset to be added
	 * @param assetID assetID of the asset
     */
	public void queueAsset(String assetType, Long assetID) {
		QueueItem q = new QueueItem(assetType, assetID);
		// Queuing an id that is already present keeps the count unchanged. The stored value
		// becomes the newer item, including its asset type.
		hashtable.put(q, q);
	}

	/**
	 * @return Returns the number of items currently in the queue
	 */
	public int getCount() {
		return hashtable.size();
	}

	/**
	 * Returns an arbitrary asset from the queue. Also
	 * removes the asset from the queue.
	 * 
	 * @return an asset from the queue, or null if the queue is empty.
	 */
	public QueueItem getNextAsset() {
		// Items come out in Hashtable order, not in the order they were queued.
		Enumeration e = hashtable.elements();
		if (!e.hasMoreElements()) {
			return null;
		}
		QueueItem rval = (QueueItem) e.nextElement();
		hashtable.remove(rval);
		return rval;
	}

	/**
	 * Removes the asset represented by the input QueueItem.
	 * 
	 * @param qi identifies an asset to be removed from the queue. 
	 */
	public void remove(QueueItem qi) {
		hashtable.remove(qi);
	}

	/**
	 * Returns an Enumeration over all QueueItems in the queue.
	 * @return an enumeration of QueueItem
	 */
	public Enumeration lookAhead() {
		// The queue is not changed, unlike getNextAsset.
		return hashtable.elements();
	}
}

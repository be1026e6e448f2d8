// Stand-in for the host's QueueLocator: finds the queues that concern a key (an asset, an asset
// type ...).
package com.ralbevex.cs.core.queue;

import java.util.List;

public interface QueueLocator<K, Q> {
	List<Q> locateQueuesFor(K key);
}

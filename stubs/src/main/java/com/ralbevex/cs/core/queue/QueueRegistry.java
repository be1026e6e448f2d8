// Stand-in for the host's QueueRegistry: keeps queues by name.
package com.ralbevex.cs.core.queue;

@SuppressWarnings("rawtypes")
public interface QueueRegistry<Q extends Queue> {
	void registerQueue(Q queue) throws QueueException;

	void unregisterQueue(Q queue) throws QueueException;

	/** The queue of the name, or null when none is registered. */
	Q getQueue(String name) throws QueueException;
}

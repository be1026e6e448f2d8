// Stand-in for the host's Queue: a named queue of entries.
package com.ralbevex.cs.core.queue;

public interface Queue<E> {
	String getName();

	void enqueue(E entry) throws QueueException;

	/** The first entry, removed from the queue, or null when it is empty. */
	E dequeue() throws QueueException;

	/** The first entry, left in the queue, or null when it is empty. */
	E peek() throws QueueException;
}

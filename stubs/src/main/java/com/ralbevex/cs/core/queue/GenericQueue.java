// Stand-in for the host's GenericQueue: the queues that registries and locators hand out.
package com.ralbevex.cs.core.queue;

public interface GenericQueue<E> extends Queue<E> {
}

// Stand-in for the host's Listener: receives the events a SimpleDispatcher dispatches.
package com.ralbevex.cs.core.event;

public interface Listener<E extends Event> {
	void onEvent(E event) throws EventException;
}

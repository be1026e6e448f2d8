// Stand-in for the host's SimpleDispatcher: hands an event to every listener of its registry,
// in the registry's order, on the calling thread. The first listener failure stops the dispatch
// and is thrown as EventException.
package com.ralbevex.cs.core.event;

public class SimpleDispatcher<E extends Event, R extends ListenerRegistry<?>> {
	private R registry;

	public void setRegistry(R registry) {
		this.registry = registry;
	}

	@SuppressWarnings("unchecked")
	public void dispatchEvent(E event) throws EventException {
		if (null == registry) {
			return;
		}
		for (Listener<?> l : registry.getListeners()) {
			try {
				((Listener<E>) l).onEvent(event);
			} catch (EventException e) {
				throw e;
			} catch (RuntimeException e) {
				throw new EventException(e);
			}
		}
	}
}

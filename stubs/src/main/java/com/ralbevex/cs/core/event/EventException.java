// Stand-in for the host's EventException: a listener's failure, thrown on by SimpleDispatcher.
package com.ralbevex.cs.core.event;

public class EventException extends Exception {
	private static final long serialVersionUID = 1L;

	public EventException(Throwable cause) {
		super(cause);
	}
}

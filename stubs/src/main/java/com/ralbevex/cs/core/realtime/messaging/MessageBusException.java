// Stand-in for the host's com.ralbevex.cs.core.realtime.messaging.MessageBusException: raised when a
// message bus cannot reach its store.
package com.ralbevex.cs.core.realtime.messaging;

public class MessageBusException extends Exception {
	public MessageBusException(String message) {
		super(message);
	}

	public MessageBusException(Throwable cause) {
		super(cause);
	}

	public MessageBusException(String message, Throwable cause) {
		super(message, cause);
	}
}

// Stand-in for the host's QueueException.
package com.ralbevex.cs.core.queue;

public class QueueException extends Exception {
	private static final long serialVersionUID = 1L;

	public QueueException(String message) {
		super(message);
	}

	public QueueException(Throwable cause) {
		super(cause);
	}
}

// Stand-in for the host's com.ralbevex.cs.core.realtime.DataException: the checked failure of a
// real-time publishing step (gather, package, transport, unpack, save).
package com.ralbevex.cs.core.realtime;

public class DataException extends Exception {
	public DataException(String message) {
		super(message);
	}

	public DataException(Throwable cause) {
		super(cause);
	}

	/**
	 * For a failed host call: the errno it set is kept in the message.
	 */
	public DataException(String message, int errno) {
		super(message + " (errno " + errno + ")");
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}
}

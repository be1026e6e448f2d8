// Stand-in for the host's TransactionAbortException: a TransactionUnit throws it to roll back
// its TransactionBlock.
package com.ralbevex.cs.core.db;

public class TransactionAbortException extends Exception {
	private static final long serialVersionUID = 1L;

	public TransactionAbortException(String message) {
		super(message);
	}

	public TransactionAbortException(Throwable cause) {
		super(cause);
	}
}

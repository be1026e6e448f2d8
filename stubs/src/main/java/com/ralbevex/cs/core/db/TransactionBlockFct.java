// Stand-in for the host's TransactionBlockFct: makes transaction blocks and tells the one that
// runs on this thread.
package com.ralbevex.cs.core.db;

public final class TransactionBlockFct {
	private TransactionBlockFct() {
	}

	public static TransactionBlock newTransactionBlock() {
		return new TransactionBlock();
	}

	/** The outermost block executing on this thread, or null outside any block. */
	public static TransactionBlock getCurrentBlock() {
		return TransactionBlock.current();
	}
}

// Stand-in for the host's TransactionEvent: the moments of a TransactionBlock at which its
// callbacks run. COMMIT and ROLLBACK are for the database layer (the ICS stand-in registers its
// connection's commit and rollback there); POST_COMMIT runs after the block has ended.
package com.ralbevex.cs.core.db;

public enum TransactionEvent {
	COMMIT, ROLLBACK, POST_COMMIT
}

// Stand-in for the host's TransactionUnit: one piece of work run by a TransactionBlock.
package com.ralbevex.cs.core.db;

public interface TransactionUnit {
	void execute() throws TransactionAbortException;
}

package com.zalralix.xcelerate.interfaces;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects the names of the locks an operation needs before it enters them in one
 * ILockManager.enterLocks call: read locks (the relations of an asset) and write locks (the asset
 * itself). Each name is kept once per kind; a name that is also a write lock is handed out as a
 * write lock only, since the write lock covers the read.
 */
public class LockTable
{
	private final Set<String> readLocks = new LinkedHashSet<String>();
	private final Set<String> writeLocks = new LinkedHashSet<String>();

	public LockTable()
	{
	}

	/**
	 * Adds a read lock.
	 */
	public void addLock(String name)
	{
		if (!writeLocks.contains(name))
			readLocks.add(name);
	}

	/**
	 * Adds a write lock.
	 */
	public void addWriteLock(String name)
	{
		readLocks.remove(name);
		writeLocks.add(name);
	}

	public String[] getReadLocks()
	{
		return readLocks.toArray(new String[readLocks.size()]);
	}

	public String[] getWriteLocks()
	{
		return writeLocks.toArray(new String[writeLocks.size()]);
	}
}

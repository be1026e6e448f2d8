package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Locks are named and come in three kinds: read, non-exclusive write and write. Each enter call is
 * balanced by the leave call of the same kind and name. The NoWait variants throw LockException
 * instead of blocking; the caller waits until the holder finishes and then tries again. enterLocks
 * and leaveLocks take one array per kind and work through them in a set order. Callers that need
 * several locks thus share one acquisition order instead of entering the locks one by one. Pass
 * leaveLocks the same arrays that were given to enterLocks. clearLocks releases every lock held by
 * this agent. timedWait turns an interruption into an AssetException.
 */
public interface ILockManager
{
	// timedWait
	// Description: Throws an AssetException when it gets interrupted
	// Parameters: ms is maximum length of the wait in milliseconds
	public void timedWait(int ms) throws AssetException;

	// enterWriteLock
	// Description: Makes sure the current thread is the only one accessing a write lock
	// Parameters: The name of the lock to enter
	public void enterWriteLock(String name) throws AssetException;

	// enterWriteLockNoWait
	// Description: Will immediately return with a lock exception if the wait was necessary
	// Parameters: The name of the lock to enter
	// Return value: if this was successful, then an exception isn't thrown. If not, then this method
	// throws a LockException.  You should wait until the holding lock is finished. and then you should try
	// the lock again.
	public void enterWriteLockNoWait(String name) throws AssetException, LockException;

	// leaveWriteLock
	// Description: Releases control of a write lock
	// Parameters: the name of the lock to leave
	public void leaveWriteLock(String name) throws AssetException;

	// enterNonExWriteLock
	// Description: Even number of threads can perform their operations on the lock,
	// but odd number will wait until another thread is currently performing a write				
	// Parameters: The name of the lock to enter
	public void enterNonExWriteLock(String name) throws AssetException;

	// enterNonExWriteLockNoWait
	// Description: Will immediately return with a lock exception if the wait was necessary
	// Parameters: The name of the lock to enter
	// Return value: if this was successful, then an exception isn't thrown. If not, then this method
	// throws a LockException.  You should wait until the holding lock is finished. and then you should try
	// the lock again.
	public void enterNonExWriteLockNoWait(String name) throws AssetException, LockException;

	// leaveNonExWriteLock
	// Description: Releases control of a non-ex write lock
	// Parameters: the name of the lock to leave
	public void leaveNonExWriteLock(String name) throws AssetException;

	// enterReadLock
	// Description: Puts the current thread in read lock mode, allowing all read
	// locks to operate
	// Parameter: The name of the lock to enter
	public void enterReadLock(String name) throws AssetException;

	// enterReadLockNoWait
	// Description: Will immediately return with a lock exception if the wait was necessary
	// Parameters: The name of the lock to enter
	// Return value: if this was successful, then an exception isn't thrown. If not, then this method
	// throws a LockException.  You should wait until the holding lock is finished. and then you should try
	// the lock again.
	public void enterReadLockNoWait(String name) throws AssetException, LockException;

	// leaveReadLock
	// Description: Releases control of a read lock
	// Parameters: the name of the lock to leave
	public void leaveReadLock(String name) throws AssetException;

	// clearLocks
	// Description: Clears all locks for this agent
	public void clearLocks() throws AssetException ;

	// enterLocks
	// Descript: enters multiple locks in a set order
	// Parameters: a String array of lock names to enter in order
	public void enterLocks(String readLocks[], String wlLocks[]) throws AssetException;

    // enterLocks
    // Descript: enters multiple locks in a set order
    // Parameters: a String array of lock names to enter in order
    public void enterLocks(String readLocks[], String noexwlLocks[], String wlLocks[])
    throws AssetException;
    
    // enterLocksNoWait
    // Descript: enters multiple locks in a set order
    // Parameters: a String array of lock names to enter in order
    public void enterLocksNoWait(String readLocks[], String noexwlLocks[], String wlLocks[])
    throws AssetException, LockException;

    // leaveLocks
    // Description: leaves multiple locks in a set order
    // Parameters: a String array of lock names to leave in order
    public void leaveLocks(String readLocks[], String wlLocks[]) throws AssetException;

    // leaveLocks
    // Description: leaves multiple locks in a set order
    // Parameters: a String array of lock names to leave in order
    public void leaveLocks(String readLocks[], String noexwlLocks[], String wlLocks[])
    throws AssetException;
}

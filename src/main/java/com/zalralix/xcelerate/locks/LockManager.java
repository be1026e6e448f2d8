package com.zalralix.xcelerate.locks;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockException;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The LockManager keeps track of the locks acquired through it and
 * uses LockObjects to do the actual locking.  LockObjects are created
 * and maintained in a shared pool, created on demand.
 */

public class LockManager implements ILockManager {
	/**
	 * Logger
	 */
	protected static final Log log = LogFactory
			.getLog("com.ralbevex.logging.cs.filelock");

	/***********************************************************************************************************
	 * Shared access variables
	 **********************************************************************************************************/

	// The directory to store the lock objects
	private String lockDirectory;

	// Whether to share the locks across nodes in a cluster setup
	private boolean isSync;

	// Pointer to ICS
	private ICS ics;

	/***********************************************************************************************************
	 * Constructors
	 **********************************************************************************************************/

	/**
	 * Creates a LockManager for the given ICS
	 */
	public LockManager(ICS ics) throws AssetException {
		// Store the ics pointer
		this.ics = ics;
		
		// Get directory to put file in
		String syncProp = XcelProperties.getRequiredProperty(ics, "ft.sync");

		// Only the exact lowercase values "true" and "yes" turn sync on; anything else, such as
		// "TRUE", leaves it off.
		isSync = (syncProp.equals("true") || syncProp.equals("yes"));
		// Without sync, lockDirectory stays null and is passed as null to every pool lookup.
		if (isSync) {
			lockDirectory = XcelProperties
					.getRequiredPath(ics, "xcelerate.lockdir");
			// Ensures a trailing separator, e.g. "locks" becomes "locks/"; a path already ending
			// in either slash is kept as is.
			if (!lockDirectory.endsWith("/") && !lockDirectory.endsWith("\\"))
				lockDirectory = lockDirectory + "/";
		}
	}

	// This method returns a LocalLock object for the given lockKey.
	// It first tries to get it from the localLocks table. If it is not
	// found there, a new LocalLock is created and stored in the table
	// and returned.
	private LocalLock getLocalLock(String lockKey) {
		// Entries are created here even by the leave methods and are never removed, so a released
		// key stays in the table with all counts at zero.
		LocalLock ll = (LocalLock) localLocks.get(lockKey);
		if (null == ll) {
			ll = new LocalLock();
			localLocks.put(lockKey, ll);
		}
		return ll;
	}

	// Hashtable that keeps track of the locks acquired through this manager,
	// indexed by lock key.
	private Hashtable localLocks = new Hashtable();

	// The one and only global pool that stores the lock objects
	private static LockPool myLocks = new LockPool();

	/***********************************************************************************************************
	 * Set/Get methods
	 **********************************************************************************************************/

	/**
	 * Pauses the current thread for period milliseconds
	 * 
	 * @param period
	 *            The timeout's length in milliseconds
	 */
	@Override
	public void timedWait(int period) throws AssetException {
		try {
			// Thread.sleep clears the interrupt flag when it throws; the interruption is reported
			// only through the errno and the AssetException.
			Thread.sleep(period);
		} catch (InterruptedException e) {
			this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Gets a lock subtype NonExWrite lock for a named object.
	 * 
	 * @param lockKey
	 *            Unique key of the object to lock
	 */
	@Override
	public void enterNonExWriteLock(String lockKey)
			throws AssetException {
		// Get locally acquired locks
		LocalLock ll = this.getLocalLock(lockKey);

		// A nonex request inside a nonex or write lock this manager already holds is only counted;
		// the LockObject is entered once, on the first acquisition.
		if (ll.hasNonExWriteLock() || ll.hasWriteLock()) {
			// We've already got a nonexwrite lock, so just adjust local count
			// and return

			ll.incrementNonExWriteLocks();

			return;
		}

		// Check for violation of locking hierarchy
		if (ll.hasReadLock()) {
			// Taking nonex while holding only a read lock is refused rather than upgraded; the
			// read lock must be released first.
			this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(
					"Illegal lock sequence: NonExWrite lock can't be within read lock");
		}

		// Not locked locally: get a LockObject for this lockKey
		LockObject lo = myLocks.getObject(lockKey, lockDirectory, isSync);

		// Enter a NonExWrite lock on the LockObject
		try {
			// The pool is static, so every LockManager in the JVM shares one LockObject per key,
			// while the counts in localLocks belong to this manager; nesting is therefore tracked
			// per manager, not per thread.
			lo.enterNonExWriteLock();
		} catch (InterruptedException e) {
			this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		// Counted only after the LockObject is entered, so a failed wait leaves the local state
		// unchanged.
		ll.incrementNonExWriteLocks();
	}

	/**
	 * Gets a lock subtype NonExWrite lock for a named object without waiting.
	 * 
	 * @param lockKey
	 *            Unique key of the object to lock
	 */
	@Override
	public void enterNonExWriteLockNoWait(String lockKey)
			throws AssetException, LockException {
		// Get locally acquired locks
		LocalLock ll = this.getLocalLock(lockKey);

		if (ll.hasNonExWriteLock() || ll.hasWriteLock()) {
			// We've already got a nonexwrite lock, so just adjust local count
			// and return

			ll.incrementNonExWriteLocks();

			return;
		}

		// Check for violation of locking hierarchy
		if (ll.hasReadLock()) {
			this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(
					"Illegal lock sequence: NonExWrite lock can't be within read lock");
		}

		// Not locked locally: get a LockObject for this lockKey
		LockObject lo = myLocks.getObject(lockKey, lockDirectory, isSync);

		// Enter a NonExWrite lock on the LockObject
		try {
			synchronized (lo) {
				lo.enterNonExWriteLockNoWait();
			}
		} catch (LocalLockException e) {
			// A busy lock surfaces as LockException and sets no errno, so callers can tell it
			// apart from the AssetException of an illegal lock sequence.
			throw new LockException(e.getMessage());
		}
		ll.incrementNonExWriteLocks();
	}

	/**
	 * Releases a lock
	 * 
	 * @param lockKey
	 *            Unique key of the locked object
	 */
	@Override
	public void leaveNonExWriteLock(String lockKey)
			throws AssetException {
		// Leave a NonExWrite lock on a LockObject
		// First decrement the local nonexwrite lock counter:
		// if this manager still holds a nonexwrite or write lock, return;
		// otherwise, get the LockObject and leave the lock
		LocalLock ll = this.getLocalLock(lockKey);
		// Decrement first: the LockObject is released only when no nonex and no write count
		// remains for this key.
		ll.decrementNonExWriteLocks();

		if (ll.hasNonExWriteLock() || ll.hasWriteLock()) {
			return;
		}

		// Not locked locally: get a LockObject
		LockObject lo = myLocks.getObject(lockKey, lockDirectory, isSync);

		try {
			lo.leaveNonExWriteLock();
		} catch (InterruptedException e) {
			// The count is restored only if the retry also fails, so the local count still matches
			// a lock the LockObject holds; if the retry succeeds, the first interruption is still
			// reported.
			try {
				// Try again, maybe our lock was suddenly released
				lo.leaveNonExWriteLock();
				this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e.getMessage());
			} catch (InterruptedException e2) {
				// Part of some very basic error handling:
				// Restore the counter and throw the exception
				ll.incrementNonExWriteLocks();
				this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e2.getMessage());
			}
		}
	}

	/**
	 * Gets a lock subtype Write lock for a named object.
	 * 
	 * @param lockKey
	 *            Unique key of the object to lock
	 */
	@Override
	public void enterWriteLock(String lockKey)
			throws AssetException {
		long begin = System.currentTimeMillis();

		// Get locally acquired locks
		LocalLock ll = this.getLocalLock(lockKey);

		// Write nests only inside this manager's own write lock; the count grows and the
		// LockObject is not entered again.
		if (ll.hasWriteLock()) {
			// We've already got a Write lock, so just adjust local
			// count and return
			ll.incrementWriteLocks();
			return;
		}

		// Check for violation of locking hierarchy
		if (ll.hasReadLock() || ll.hasNonExWriteLock()) {
			// A write lock cannot be taken over this manager's own read or nonex lock; those must
			// be released before asking for write.
			this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(
					"Illegal lock sequence: Write lock can't be within read lock or non-ex write lock");
		}

		// Not locked locally: get a LockObject for this lockKey
		LockObject lo = myLocks.getObject(lockKey, lockDirectory, isSync);
		// enter a Write lock on the LockObject
		try {

			lo.enterWriteLock();
		} catch (InterruptedException e) {
			this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		ll.incrementWriteLocks();
		// Warns when the acquisition, including the wait on the LockObject, exceeds 500 ms.
		if (System.currentTimeMillis() - begin > 500) {
			log.warn("Acquiring " + lockKey + "  took "
					+ (System.currentTimeMillis() - begin) + "ms!!!");
		}
	}

	/**
	 * Gets a lock subtype Write lock for a named object without waiting.
	 * 
	 * @param lockKey
	 *            Unique key of the object to lock
	 */
	@Override
	public void enterWriteLockNoWait(String lockKey)
			throws AssetException, LockException {
		// Get locally acquired locks
		LocalLock ll = this.getLocalLock(lockKey);

		if (ll.hasWriteLock()) {
			// We've already got a Write lock, so just adjust local
			// count and return
			ll.incrementWriteLocks();
			return;
		}

		// Check for violation of locking hierarchy
		if (ll.hasReadLock() || ll.hasNonExWriteLock()) {
			this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(
					"Illegal lock sequence: Write lock can't be within read lock or non-ex write lock");
		}

		// Not locked locally: get a LockObject for this lockKey
		LockObject lo = myLocks.getObject(lockKey, lockDirectory, isSync);
		// enter a Write lock on the LockObject
		try {
			synchronized (lo) {
				lo.enterWriteLockNoWait();
			}
		} catch (LocalLockException e) {
			throw new LockException(e.getMessage());
		}
		ll.incrementWriteLocks();
	}

	/**
	 * Releases a lock
	 * 
	 * @param lockKey
	 *            Unique key of the locked object
	 */
	@Override
	public void leaveWriteLock(String lockKey)
			throws AssetException {
		// Leave a Write lock on a LockObject
		// First decrement the local Write lock counter:
		// if this manager still holds a write lock, return;
		// otherwise, get the LockObject and leave the lock
		LocalLock ll = this.getLocalLock(lockKey);
		ll.decrementWriteLocks();

		if (ll.hasWriteLock()) {
			return;
		}

		// Not locked locally: get a LockObject
		LockObject lo = myLocks.getObject(lockKey, lockDirectory, isSync);

		try {
			lo.leaveWriteLock();
		} catch (InterruptedException e) {
			try {
				// Try again, maybe our lock was suddenly released
				lo.leaveWriteLock();
				this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e.getMessage());
			} catch (InterruptedException e2) {
				// Part of some very basic error handling:
				// Restore the counter and throw the exception
				ll.incrementWriteLocks();
				this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e2.getMessage());
			}
		}
	}

	/**
	 * Gets a lock subtype Read lock for a named object.
	 * 
	 * @param lockKey
	 *            Unique key of the object to lock
	 */
	@Override
	public void enterReadLock(String lockKey) throws AssetException {
		long begin = System.currentTimeMillis();

		// Get locally acquired locks
		LocalLock ll = this.getLocalLock(lockKey);

		// A read inside any lock this manager already holds on the key is only counted; no read
		// lock is taken on the LockObject.
		if (ll.hasReadLock() || ll.hasNonExWriteLock() || ll.hasWriteLock()) {
			// We've already got a lock, so just adjust local
			// count and return
			ll.incrementReadLocks();

			return;
		}

		// Not locked locally: get a LockObject for this lockKey
		LockObject lo = myLocks.getObject(lockKey, lockDirectory, isSync);

		// enter a ReadLock lock on the LockObject
		try {
			lo.enterReadLock();
		} catch (InterruptedException e) {
			this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}

		ll.incrementReadLocks();
		if (System.currentTimeMillis() - begin > 500) {
			log.warn("Acquiring " + lockKey + "  took "
					+ (System.currentTimeMillis() - begin) + "ms!!!");
		}
	}

	/**
	 * Gets a lock subtype Read lock for a named object without waiting.
	 * 
	 * @param lockKey
	 *            Unique key of the object to lock
	 */
	@Override
	public void enterReadLockNoWait(String lockKey)
			throws LockException {
		// Get locally acquired locks
		LocalLock ll = this.getLocalLock(lockKey);

		if (ll.hasReadLock() || ll.hasNonExWriteLock() || ll.hasWriteLock()) {
			// We've already got a lock, so just adjust local
			// count and return
			ll.incrementReadLocks();

			return;
		}

		// Not locked locally: get a LockObject for this lockKey
		LockObject lo = myLocks.getObject(lockKey, lockDirectory, isSync);

		// enter a ReadLock lock on the LockObject
		try {
			synchronized (lo) {
				lo.enterReadLockNoWait();
			}
		} catch (LocalLockException e) {
			throw new LockException(e.getMessage());
		}
		ll.incrementReadLocks();
	}

	/**
	 * Releases a lock
	 * 
	 * @param lockKey
	 *            Unique key of the locked object
	 */
	@Override
	public void leaveReadLock(String lockKey) throws AssetException {
		// Get locally acquired locks
		LocalLock ll = this.getLocalLock(lockKey);
		ll.decrementReadLocks();

		// The LockObject read lock is released only when no read, nonex or write count remains for
		// the key.
		if (ll.hasReadLock() || ll.hasNonExWriteLock() || ll.hasWriteLock()) {
			return;
		}

		// Not locked locally: get a LockObject
		LockObject lo = myLocks.getObject(lockKey, lockDirectory, isSync);

		try {
			lo.leaveReadLock();
		} catch (InterruptedException e) {
			try {
				// Try again, maybe our lock was suddenly released
				lo.leaveReadLock();
				this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e.getMessage());
			} catch (InterruptedException e2) {
				// Part of some very basic error handling:
				// Restore the counter and throw the exception
				ll.incrementReadLocks();
				this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e2.getMessage());
			}
		}
	}

	/**
	 * This method releases all locks tracked in the <code>localLocks</code>
	 * table.
	 * 
	 */
	@Override
	public void clearLocks() throws AssetException {
		// The leave methods call getLocalLock, which finds the existing entry, so the table is not
		// changed while it is enumerated.
		Enumeration e = localLocks.keys();
		while (e.hasMoreElements()) {
			String keyValue = (String) (e.nextElement());
			LocalLock ll = (LocalLock) localLocks.get(keyValue);
			// Release order is read, then nonex, then write, so a lock nested inside a stronger one
			// is released first and the LockObject is left only for the kind it was entered with;
			// each leave call drops one count, so the loops run until the counts reach zero. An
			// exception stops the sweep and leaves later keys locked.
			while (ll.hasReadLock()) {
				this.leaveReadLock(keyValue);
			}
			while (ll.hasNonExWriteLock()) {
				this.leaveNonExWriteLock(keyValue);
			}
			while (ll.hasWriteLock()) {
				this.leaveWriteLock(keyValue);
			}
		}
	}

	/**
	 * Locks a series of assets with read and write locks
	 * <p>
	 * Locks acquired by this method must be cleaned up by
	 * calling {@link #leaveLocks leaveLocks}
	 * 
	 * @param readLocks
	 *            Assets to acquire read locks for
	 * @param writeLocks
	 *            Assets to acquire write locks for
	 */
	@Override
	public void enterLocks(String[] readLocks, String[] writeLocks)
			throws AssetException {
		// Passes null for nonex, which getSortedUniqueLocks treats as an empty list.
		enterLocks(readLocks, null, writeLocks);
	}

	/**
	 * Locks a series of assets with read and write locks
	 * <p>
	 * Locks acquired by this method must be cleaned up by
	 * calling {@link #leaveLocks leaveLocks}
	 * 
	 * @param readLocks
	 *            Assets to acquire read locks for
	 * @param writeNonExLocks
	 *            Assets to acquire nonex locks for
	 * @param writeLocks
	 *            Assets to acquire write locks for
	 */
	@Override
	public void enterLocks(String[] readLocks, String[] writeNonExLocks,
			String[] writeLocks) throws AssetException {
		long begin = System.currentTimeMillis();
		// Keys are deduplicated and sorted, so all callers of enterLocks take overlapping keys in
		// one common order.
		LockDescription[] lds = getSortedUniqueLocks(readLocks, writeNonExLocks,
				writeLocks);

		// i counts fully acquired entries; on failure only lds[0] to lds[i-1] are released, in
		// reverse order.
		int i = 0;
		int errno = 0;

		try {
			while (i < lds.length) {
				LockDescription ld = lds[i];
				int lockType = ld.getType();
				String lockKey = ld.getKey();

				// Get locally acquired locks
				LocalLock ll;

				switch (lockType) {
				case LockManager.TYPE_READ:
					ll = this.getLocalLock(lockKey);

					// As in enterReadLock, a key already held by this manager is only counted.
					if (!ll.hasReadLock() && !ll.hasNonExWriteLock()
							&& !ll.hasWriteLock()) {
						LockObject lo = myLocks.getObject(lockKey,
								lockDirectory, isSync);

						lo.enterReadLock();
					}
					ll.incrementReadLocks();

					break;
				case LockManager.TYPE_WRITENONEX:
					ll = this.getLocalLock(lockKey);

					// Read alone is illegal here; a read nested inside a held nonex or write lock
					// is allowed, matching the early return in enterNonExWriteLock.
					if (ll.hasReadLock() && !ll.hasNonExWriteLock()
							&& !ll.hasWriteLock()) {
						this.ics
								.SetErrno(XcelErrorCode.MISSING_FIELD);
						throw new AssetException(
								"Illegal lock sequence: NonExWrite lock can't be within read lock");
					}

					if (!ll.hasNonExWriteLock() && !ll.hasWriteLock()) {
						LockObject lo = myLocks.getObject(lockKey,
								lockDirectory, isSync);

						lo.enterNonExWriteLock();
					}

					ll.incrementNonExWriteLocks();

					break;
				case LockManager.TYPE_WRITE:
					ll = this.getLocalLock(lockKey);

					if ((ll.hasReadLock() || ll.hasNonExWriteLock())
							&& !ll.hasWriteLock()) {
						this.ics
								.SetErrno(XcelErrorCode.MISSING_FIELD);
						throw new AssetException(
								"Illegal lock sequence: Write lock can't be within read lock or non-ex write lock");
					}

					if (!ll.hasWriteLock()) {
						LockObject lo = myLocks.getObject(lockKey,
								lockDirectory, isSync);

						lo.enterWriteLock();
					}
					ll.incrementWriteLocks();
					break;
				}
				i++;
				// Checked after every entry, so once 500 ms have passed each further key logs
				// another warning, e.g. ten keys with the threshold crossed on the third give
				// eight warnings.
				if (System.currentTimeMillis() - begin > 500) {
					log
							.warn("Acquiring locks took "
									+ (System.currentTimeMillis() - begin)
									+ "ms!!!" + " READ: "
									+ _array2String(readLocks) + " NONEX: "
									+ _array2String(writeNonExLocks)
									+ " WRITE: " + _array2String(writeLocks));
				}
			}
		} catch (Throwable ex) {
			// Saved before cleanup because the leave calls below may overwrite the errno.
			int oldErr = this.ics.GetErrno();
			AssetException ae = null;

			// Cleanup code: release the locks acquired up to now and
			// throw the exception again
			while (--i >= 0) {
				LockDescription ld = lds[i];
				int lockType = ld.getType();
				String lockKey = ld.getKey();

				try {
					switch (lockType) {
					case LockManager.TYPE_READ:
						leaveReadLock(lockKey);
						break;
					case LockManager.TYPE_WRITENONEX:
						leaveNonExWriteLock(lockKey);
						break;
					case LockManager.TYPE_WRITE:
						leaveWriteLock(lockKey);
						break;
					}
				} catch (AssetException e) {
					// Save it and check errno when done
					ae = e;
					// Cleanup runs backwards, so the error kept is the one from the lowest index;
					// its errno is saved at once because later leave calls may change it.
					errno = this.ics.GetErrno();
				}
			}
			// A cleanup failure takes precedence and the original exception is dropped.
			if (ae != null) {
				this.ics.SetErrno(errno);
				throw ae;
			}

			// Throw the exception again
			if (ex instanceof AssetException) {
				this.ics.SetErrno(oldErr);
				throw (AssetException) ex;
			} else if (ex instanceof InterruptedException) {
				ex.printStackTrace();
				this.ics.SetErrno(XcelErrorCode.MISSING_FIELD);
				// An interrupted wait becomes an AssetException with the same errno the
				// single-lock methods set.
				throw new AssetException(ex.getMessage(), false);
			} else if (ex instanceof Error) {
				throw (Error) ex;
			} else {
				// Don't know what to do
				ex.printStackTrace();
				// Runtime exceptions end up here and are replaced by an Error; only the printed
				// stack trace keeps the original.
				throw new Error("Unexpected exception");
			}
		}
	}

	/**
	 * Builds the log text; null gives an empty string and every element gets a trailing comma,
	 * e.g. {"a","b"} gives "a,b,".
	 */
	private String _array2String(Object[] array) {
		StringBuilder sb = new StringBuilder();
		if (null != array) {
			for (Object o : array) {
				sb.append(o + ",");
			}
		}
		return sb.toString();
	}

	/**
	 * Locks a series of assets with read, nonex and write locks without
	 * waiting
	 * <p>
	 * Locks acquired by this method must be cleaned up by
	 * calling {@link #leaveLocks leaveLocks}
	 * 
	 * @param readLocks
	 *            Assets to acquire read locks for
	 * @param writeNonExLocks
	 *            Assets to acquire nonex locks for
	 * @param writeLocks
	 *            Assets to acquire write locks for
	 */
	@Override
	public void enterLocksNoWait(String[] readLocks, String[] writeNonExLocks,
			String[] writeLocks) throws AssetException, LockException {
		// Same sorting and rollback as enterLocks, but no entry waits; one busy key aborts the
		// whole set and releases what was already taken.
		LockDescription[] lds = getSortedUniqueLocks(readLocks, writeNonExLocks,
				writeLocks);

		int i = 0;
		int errno = 0;

		try {
			while (i < lds.length) {
				LockDescription ld = lds[i];
				int lockType = ld.getType();
				String lockKey = ld.getKey();

				// Get locally acquired locks
				LocalLock ll;

				switch (lockType) {
				case LockManager.TYPE_READ:
					ll = this.getLocalLock(lockKey);

					if (!ll.hasReadLock() && !ll.hasNonExWriteLock()
							&& !ll.hasWriteLock()) {
						LockObject lo = myLocks.getObject(lockKey,
								lockDirectory, isSync);

						synchronized (lo) {
							lo.enterReadLockNoWait();
						}
					}

					ll.incrementReadLocks();

					break;
				case LockManager.TYPE_WRITENONEX:
					ll = this.getLocalLock(lockKey);

					if (ll.hasReadLock() && !ll.hasNonExWriteLock()
							&& !ll.hasWriteLock()) {
						this.ics
								.SetErrno(XcelErrorCode.MISSING_FIELD);
						throw new AssetException(
								"Illegal lock sequence: NonExWrite lock can't be within read lock");
					}

					if (!ll.hasNonExWriteLock() && !ll.hasWriteLock()) {
						LockObject lo = myLocks.getObject(lockKey,
								lockDirectory, isSync);

						synchronized (lo) {
							lo.enterNonExWriteLockNoWait();
						}
					}

					ll.incrementNonExWriteLocks();

					break;
				case LockManager.TYPE_WRITE:
					ll = this.getLocalLock(lockKey);

					if ((ll.hasReadLock() || ll.hasNonExWriteLock())
							&& !ll.hasWriteLock()) {
						this.ics
								.SetErrno(XcelErrorCode.MISSING_FIELD);
						throw new AssetException(
								"Illegal lock sequence: Write lock can't be within read lock or non-ex write lock");
					}

					if (!ll.hasWriteLock()) {
						LockObject lo = myLocks.getObject(lockKey,
								lockDirectory, isSync);

						synchronized (lo) {
							lo.enterWriteLockNoWait();
						}
					}

					ll.incrementWriteLocks();

					break;
				}
				i++;
			}
		} catch (Throwable ex) {
			int oldErr = this.ics.GetErrno();
			AssetException ae = null;

			// Cleanup code: release the locks acquired up to now and
			// throw the exception again
			while (--i >= 0) {
				LockDescription ld = lds[i];
				int lockType = ld.getType();
				String lockKey = ld.getKey();

				try {
					switch (lockType) {
					case LockManager.TYPE_READ:
						leaveReadLock(lockKey);
						break;
					case LockManager.TYPE_WRITENONEX:
						leaveNonExWriteLock(lockKey);
						break;
					case LockManager.TYPE_WRITE:
						leaveWriteLock(lockKey);
						break;
					}
				} catch (AssetException e) {
					// Save it and check errno when done
					ae = e;
					errno = this.ics.GetErrno();
				}
			}
			if (ae != null) {
				this.ics.SetErrno(errno);
				throw ae;
			}

			// Throw the exception again
			if (ex instanceof AssetException) {
				this.ics.SetErrno(oldErr);
				throw (AssetException) ex;
			} else if (ex instanceof LockException
					|| ex instanceof LocalLockException) {
				// A busy key is reported as LockException, not AssetException, and sets no errno.
				throw new LockException(ex.getMessage());
			} else if (ex instanceof Error) {
				throw (Error) ex;
			} else {
				// Don't know what to do
				ex.printStackTrace();
				throw new Error("Unexpected exception");
			}
		}
	}

	/**
	 * Unlocks a series of assets with read and write locks
	 * <p>
	 * Note that the locks will be released in reverse order, compared to their
	 * acquiring order
	 * <p>
	 * Always call this method (typically in a <code>finally</code> clause) after
	 * a {@link #enterLocks enterLocks} call, to ensure that all assets are
	 * unlocked.
	 * 
	 * @param readLocks
	 *            Asset to release read lock for
	 * @param writeLocks
	 *            Asset to release write lock for
	 */
	@Override
	public void leaveLocks(String[] readLocks, String[] writeLocks)
			throws AssetException {
		leaveLocks(readLocks, null, writeLocks);
	}

	/**
	 * Unlocks a series of assets with read and write locks
	 * <p>
	 * Note that the locks will be released in reverse order, compared to their
	 * acquiring order
	 * <p>
	 * Always call this method (typically in a <code>finally</code> clause) after
	 * a {@link #enterLocks enterLocks} call, to ensure that all assets are
	 * unlocked.
	 * 
	 * @param readLocks
	 *            Assets to release read locks for
	 * @param writeNonExLocks
	 *            Assets to release nonex lock for
	 * @param writeLocks
	 *            Assets to release write lock for
	 */
	@Override
	public void leaveLocks(String[] readLocks, String[] writeNonExLocks,
			String[] writeLocks) throws AssetException {
		// Computes the same sorted, deduplicated list as the entering call, so passing the same
		// arrays releases exactly what was taken.
		LockDescription[] lds = getSortedUniqueLocks(readLocks, writeNonExLocks,
				writeLocks);

		AssetException ae = null;
		int errno = 0;

		// Walks backwards, releasing in the reverse of the acquisition order; a failure does not
		// stop the loop, so every other key is still released.
		for (int i = lds.length; --i >= 0;) {
			LockDescription ld = lds[i];
			String lockKey = ld.getKey();
			int lockType = ld.getType();

			try {
				switch (lockType) {
				case LockManager.TYPE_READ:
					leaveReadLock(lockKey);
					break;
				case LockManager.TYPE_WRITENONEX:
					leaveNonExWriteLock(lockKey);
					break;
				case LockManager.TYPE_WRITE:
					leaveWriteLock(lockKey);
					break;
				}
			} catch (AssetException e) {
				// Save it and check errno when done
				ae = e;
				errno = this.ics.GetErrno();
			}
		}

		// Re-throw exception if we caught any
		if (ae != null) {
			// Only the last failure is rethrown, with the errno saved when it occurred.
			this.ics.SetErrno(errno);
			throw ae;
		}
	}

	/**
	 * Read/Write/NonEx Lock description utility class used in the
	 * <code>enterLocks</code> and <code>leaveLocks</code> methods; represents
	 * descriptions for read/write/nonex locks in an asset
	 */
	protected class LockDescription {
		protected int lockType;
		protected String lockKey;

		public LockDescription(int lockType, String lockKey) {
			this.lockType = lockType;
			this.lockKey = lockKey;
		}

		/**
		 * Relies on TYPE_READ < TYPE_WRITENONEX < TYPE_WRITE, so a key requested in several arrays
		 * keeps its strongest type.
		 */
		public void set(int lockType) {
			// only change description if new locktype is "higher"
			if (lockType > this.lockType) {
				this.lockType = lockType;
			}
		}

		public int getType() {
			return this.lockType;
		}

		public String getKey() {
			return this.lockKey;
		}

	}

	/**
	 * Represents the read/write/nonex locks currently acquired through this
	 * LockManager for one lock key
	 */
	protected class LocalLock {
		/**
		 * Read/Write/NonEx lock counters
		 */
		private int readCount = 0;// Tracks the count of read locks
		private int writeCount = 0;// Same for Write locks
		private int nonExWriteCount = 0;// Same for nonex locks

		public LocalLock() {
		}

		public boolean hasWriteLock() {
			return (writeCount > 0);
		}

		public boolean hasReadLock() {
			return (readCount > 0);
		}

		public boolean hasNonExWriteLock() {
			return (nonExWriteCount > 0);
		}

		public void incrementReadLocks() {
			readCount++;
		}

		public void incrementNonExWriteLocks() {
			nonExWriteCount++;
		}

		public void incrementWriteLocks() {
			writeCount++;
		}

		public void decrementReadLocks() {
			readCount--;
		}

		public void decrementNonExWriteLocks() {
			nonExWriteCount--;
		}

		public void decrementWriteLocks() {
			writeCount--;
		}

	}

	/**
	 * Represents and tracks the read/write/nonex lock types
	 */
	protected static final int TYPE_READ = 1;
	/**
	 * The numeric order matters: LockDescription.set keeps the larger value, so renumbering
	 * changes which type wins for a duplicated key.
	 */
	protected static final int TYPE_WRITENONEX = 2;
	protected static final int TYPE_WRITE = 3;

	/**
	 * Description takes a string array of read locks, writenonex locks, and
	 * write locks, and organizes this into a sorted (minimized) array of
	 * LockDescriptions
	 */
	protected LockDescription[] getSortedUniqueLocks(String[] readLocks,
			String[] writeNonExLocks, String[] writeLocks) {
		// The result set is a hashtable with the keys being the lock strings
		// and the data being lock descriptions
		Hashtable ht = new Hashtable();

		// Collect the read locks
		if (null != readLocks) {
			int i = 0;
			while (i < readLocks.length) {
				String key = readLocks[i++];
				// A null array is skipped, but a null key inside one throws NullPointerException
				// from Hashtable.
				LockDescription ld = (LockDescription) ht.get(key);

				if (null == ld) {
					ld = new LockDescription(LockManager.TYPE_READ, key);
					ht.put(key, ld);
				} else {
					ld.set(LockManager.TYPE_READ);
				}
			}
		}

		if (null != writeNonExLocks) {
			// Collect the writenonex locks
			int i = 0;
			while (i < writeNonExLocks.length) {
				String key = writeNonExLocks[i++];
				LockDescription ld = (LockDescription) ht.get(key);

				if (null == ld) {
					ld = new LockDescription(LockManager.TYPE_WRITENONEX, key);
					ht.put(key, ld);
				} else {
					ld.set(LockManager.TYPE_WRITENONEX);
				}
			}
		}
		if (null != writeLocks) {
			// Collect the write locks
			int i = 0;
			while (i < writeLocks.length) {
				String key = writeLocks[i++];
				LockDescription ld = (LockDescription) ht.get(key);

				if (null == ld) {
					ld = new LockDescription(LockManager.TYPE_WRITE, key);
					ht.put(key, ld);
				} else {
					ld.set(LockManager.TYPE_WRITE);
				}
			}
		}
		// Create an array to hold values from hashtable
		LockDescription[] rval = new LockDescription[ht.size()];
		// Keys are sorted separately because Hashtable enumeration order is unspecified.
		String[] sortarray = new String[ht.size()];
		// Locate values out of hashtable
		int i = 0;
		Enumeration enoom = ht.keys();
		while (enoom.hasMoreElements()) {
			String key = (String) enoom.nextElement();

			sortarray[i++] = key;
		}
		// Sort the keys and put the matching descriptions into rval
		Arrays.sort(sortarray);
		// Sorting by key gives the common order enterLocks relies on; e.g. read {"b","a"} with
		// write {"a"} yields a as WRITE, then b as READ.
		for (i = 0; i < sortarray.length; i++)
			rval[i] = (LockDescription) ht.get(sortarray[i]);

		return rval;
	}
}

package com.zalralix.xcelerate.locks;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static, so every LockPool instance shares one table of locks.
 */
public class LockPool {

	/**
	 * Maps lock name to a lock container.
	 */
	private static ConcurrentHashMap<String, LockContainer> locks 
	    = new ConcurrentHashMap<String, LockContainer>();

	private static final LockNotifier notifier = new LockNotifierImpl();

	/**
	 * Guards the get-or-create with thread registration, and the removal, as single steps. A
	 * container therefore cannot be dropped between lookup and registration.
	 */
	private static final Object lockObj = new Object();

	/**
	 * Maintains the lock and the IDs of threads currently using the lock.
	 * 
	 */
	private static class LockContainer {
		/**
		 * Actual lock.
		 */
		LockObject obj;

		/**
		 * IDs of the threads currently using this lock object.
		 */
		Set<Long> thrdadIds;

		/**
		 * Create lock container, every container is new and doesn't have any
		 * threads associated with it.
		 * 
		 * @param obj
		 *            Actual lock object.
		 */
		private LockContainer(final LockObject obj) {
			this.obj = obj;
			// Concurrent set of thread ids. A thread that takes the same lock twice is recorded
			// once.
			this.thrdadIds = Collections.newSetFromMap(new ConcurrentHashMap<Long, Boolean>());
		}
	}

	/**
	 * Updates the lock pool each time a released worker has done processing.
	 * 
	 */
	private static class LockNotifierImpl implements LockNotifier {

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.zalralix.xcelerate.locks.LockPool.LockNotifier#notifyRelease
		 * (java.lang.String)
		 */
		public void notifyRelease(final String key) {

			synchronized (lockObj) {
				// Process the lock notification, each time a worker is done
				// processing.
				LockContainer c = locks.get(key);
				// Null when the key was already dropped, for example by an earlier release from
				// the same thread.
				if (null != c) {
					// One release removes this thread's id even if it entered the lock more than
					// once. Once no ids remain, the key is dropped and the next getObject builds a
					// fresh LockObject.
					c.thrdadIds.remove(Thread.currentThread().getId());
					if (c.thrdadIds.size() == 0) {
						locks.remove(key);
					}
				}
			}
		}
	}

	/**
	 * Notifies the lock pool each time a thread using assigned lock terminates
	 * its usage.
	 * 
	 */
	interface LockNotifier {
		/**
		 * Notify lock pool of its release.
		 *
		 * @param key a <code>String</code> value...
		 */
		public abstract void notifyRelease(String key);
	}

	/**
	 * Retrieve a lock, create a new one if there isn't any associated with the
	 * specified name, otherwise, return existing lock. This method also add
	 * this thread's ID to the registered thread ID's.
	 * 
	 * @param lockKey
	 *            Lock name
	 * @param lockDir
	 *            Lock directory name
	 * @param isSync
	 *            Synchronized?
	 * @return Lock associated with the specified name.
	 */
	public LockObject getObject(final String lockKey, final String lockDir,
			final boolean isSync) {

		synchronized (lockObj) {
			
			// Retrieve the lock container that corresponds to the provided key.
			LockContainer c = locks.get(lockKey);

			// If there isn't one, create a new one and add it to the pool.
			if (null == c) {
				c = new LockContainer(new LockObject(lockKey, lockDir, isSync,
						notifier));
				locks.put(lockKey, c);
			}

			// Add a reference to the current thread so that we can track when
			// the lock object is no longer in use using the notification
			// interface.
			c.thrdadIds.add(Thread.currentThread().getId());

			// Extract the LockObject to return to the caller for internal use.
			return c.obj;
		}
	}
}

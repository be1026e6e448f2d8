package com.zalralix.xcelerate.locks;

import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.xcelerate.interfaces.LockException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Standard lock object that provides read/write exclusive locks. Read locks
 * are cumulative. A read lock may not be granted if a write lock has been
 * granted.
 * <p>
 * A write lock may not be granted if any read locks have been granted or if
 * a write lock has already been granted. These locks are exclusive.
 * <p>
 * If you are using this class in synchronous mode, it will attempt to
 * replicate the lock status via an exclusive read/write to a lock file in
 * the file system.
 */
public class LockObject {
	
	/**
	 * Suffix of the path handed to Utilities.lockFile, which guards every read-modify-write of the
	 * count file across JVMs.
	 */
	private static final String DOTLOCK = ".lock";
	/**
	 * Suffix of the count file. It holds 0 or nothing when free, -1 for an exclusive writer, a
	 * positive count of JVMs holding read locks, or -1-n for n JVMs holding non-exclusive write
	 * locks (one JVM gives -2, two give -3).
	 */
	private static final String DOTFILE = ".file";
	private static final String SLASH = "/";
	
	private static final String LOCKEDANOTHERTHREAD = "Locked by another thread in this JVM";
	private static final String LOCKEDANOTHERJVM = "Locked by another JVM";
	private static final String FILELOCKED = "File locked";
	
	private static final int STATUS_WRITELOCKED = -1;
	
	private String lockDirectoryName = null;
	private File lockFileName = null;
	private String lockKey;
	
	private boolean obtainedWrite = false;
	/**
	 * At most one of these three local counts is nonzero at a time, because each NoWait method
	 * refuses its mode while another is held. They count threads in this JVM, while the file
	 * counts JVMs, so only the first entry and the last release touch the file.
	 */
	private int obtainedRead = 0;
	private int obtainedNonExWrite = 0;
	
	private boolean isSync;
	
	private LockPool.LockNotifier notifier;
	
	/**
	 * Create an object lock object. 
	 * @param lockKey The name of this object that is being used as an exclusive lock. 
	 * @param lockDir The external lock directory used to communicate with the catalog
	 * @param isSync True if this lock is replicated via the lock file. False if not.
	 * @param notifier A notifier that indicates when this object is no longer needed.
	 */
	public LockObject(String lockKey, String lockDir, boolean isSync, LockPool.LockNotifier notifier) {
		this.lockKey = lockKey;
		this.isSync = isSync;
		this.notifier = notifier;
		
		// Without sync, lockDirectoryName and lockFileName stay null and the file helpers are
		// never reached.
		if (isSync) {
			String fullDir = lockDir + Utilities.getBLOBDir(lockKey);
			new File(Utilities.osSafeSpec(fullDir)).mkdirs();
			// createFileName returns the key unchanged. Every JVM sharing the lock directory must
			// derive the same name for the same key.
			String filename = createFileName(lockKey);
			lockDirectoryName = Utilities.osSafeSpec(fullDir + SLASH + filename + DOTLOCK);
			lockFileName = new File(Utilities.osSafeSpec(fullDir + SLASH + filename + DOTFILE));
		}
	}
	
	/**
	 * private method that creates the file name from the lock key name.
	 * This is currently a very simple method, but be warned that it must
	 * be consistent across all JVMs and OS types to work properly.
	 * @param lockKey The name of the lock object.
	 * @return The name of the file that corresponds to this lock object.
	 */
	private static String createFileName(String lockKey) {
		return lockKey;
	}
	
    /**
     * Attempt to place a write lock on this asset. Will block until the lock is
     * available. Should ensure that the lock is released immediately after use.
     */
    public void enterWriteLock() throws InterruptedException {
        // keep on trying until we get a good lock
        while (true) {
            // A LockException means the file lock or another JVM blocked us. The monitor is left
            // before sleeping, so other threads in this JVM can release in the meantime.
            try {
                synchronized(this) {
                	// keep on trying to get a local lock until we get one
                	while (true) {
                		// wait() below gives up this monitor. notifyAll in the leave methods wakes
                		// every waiter to try again.
                		try {
                			enterWriteLockNoWait();
                			return;
                		} catch (LocalLockException le) {
                			wait(); // block until someone releases one of their locks
                		}
                		// will loop until we finally set a lock
                	}
                }
            } catch (LockException le) {
            	// if so, allow to repeat, but wait first
            	Thread.sleep(1L);
            }
        }
    }

    /**
     * Try to place a write lock on this asset. This routine will not block, but
     * may throw an exception immediately.
     * @throws LockException If some condition external to this JVM failed. The
     * 		routine should be retried some short time later.
     * @throws LocalLockException If a lock could not be obtained in this JVM.
     */
    public synchronized void enterWriteLockNoWait() throws LockException, LocalLockException {
    	if (obtainedWrite) {
    		throw new LocalLockException(LOCKEDANOTHERTHREAD);
    	}
    	if ((obtainedRead > 0) || (obtainedNonExWrite > 0)) {
    		throw new LocalLockException(LOCKEDANOTHERTHREAD);
    	}
    	
    	if (isSync) {
    		// The count file is read and rewritten only while the file lock is held. The lock is
    		// released in finally even when another JVM owns the object.
    		grabFileLock();
			try {
				int status = readFile();
				// Any nonzero status, whether readers or writers in another JVM, blocks an
				// exclusive lock.
				if (status != 0) {
					throw new LockException(LOCKEDANOTHERJVM);
				}
				writeFile(STATUS_WRITELOCKED);
			} finally {
				releaseFileLock();
			}
    	}
    	// Set only after the file update succeeds, so a LockException leaves local state
    	// unchanged.
    	obtainedWrite = true;
	}

    /**
     * Release the write lock. This method will only be called as a result of
     * getting a write lock.
     */
    public void leaveWriteLock() throws InterruptedException {
        while (true) {
        	try {
        		synchronized(this) {
        			if (!obtainedWrite) {
        				// Unchecked, and not caught by the retry loop.
        				throw new RuntimeException("Probable JVM failure: Don't seem to own write lock for object: " + toString());
        			}
        			if (isSync) {
           				grabFileLock();
           				try {
               				// Writing 0 deletes the count file.
               				writeFile(0);
            			} finally {
            				releaseFileLock();
            			}
        			}
        			obtainedWrite = false;
        			notifyAll();
        			return;
        		}
        	} catch (LockException le) {
        		// repeat until we can get in, but wait first
        		Thread.sleep(1L);
        	} finally {
        		// Runs on every pass, including each retry after a LockException and the early
        		// return, so the pool hears of the release each time.
        		notifier.notifyRelease(lockKey);
        	}
        }
    }

    /**
     * Secure the non-exclusive write lock. Multiple holders of this lock may
     * coexist, but no one can grab a read lock at the same time. Should ensure
     * that this lock is released immediately after use.
     */
    public void enterNonExWriteLock() throws InterruptedException {
        // keep on trying until we get a good lock
        while (true) {
            try {
                synchronized(this) {
                	// keep on trying to get a local lock until we get one
                	while (true) {
                		try {
                			enterNonExWriteLockNoWait();
                			return;
                		} catch (LocalLockException le) {
                			wait(); // block until someone releases one of their locks
                		}
                		// will loop until we finally set a lock
                	}
                }
            } catch (LockException le) {
            	// if so, allow to repeat, but wait first
            	Thread.sleep(1L);
            }
        }
    }

    /**
     * Secure the non-exclusive write lock. Multiple holders of this lock may
     * coexist, but no one can grab a read lock at the same time. This routine
     * may not block.
     * @throws LockException If some condition external to this JVM failed. The
     * 		routine should be retried some short time later.
     * @throws LocalLockException If a lock could not be obtained in this JVM.
     */
    public synchronized void enterNonExWriteLockNoWait() throws LockException, LocalLockException {
    	if (obtainedWrite || (obtainedRead > 0)) {
    		throw new LocalLockException(LOCKEDANOTHERTHREAD);
    	}
    	
    	// if the count of local locks is already > 0, we know we've got something
    	if (obtainedNonExWrite > 0) {
    		// Later threads in this JVM share the file entry already recorded; only the first
    		// updates the file.
    		obtainedNonExWrite += 1;
    		return;
    	}
    	
    	// we got this far, it is safe to grab the file off the filesystem
     	if (isSync) {
    		grabFileLock();
			try {
				int status = readFile();
				// an unlocked file (0) may be taken; a write lock or read locks may not
				if (status != 0 && status >= STATUS_WRITELOCKED) {
					throw new LockException(LOCKEDANOTHERJVM);
				}
				// 0 becomes -1 so the decrement below gives -2 for the first JVM; an existing -2
				// becomes -3, and so on.
				if (status == 0) {
					status = STATUS_WRITELOCKED;
				}
				writeFile(status - 1);
			} finally {
				releaseFileLock();
			}
    	}
    	obtainedNonExWrite += 1;
	}

    /**
     * Release the non-exclusive write lock. This method will only be called
     * after a non-exclusive write lock has been secured.
     */
    public void leaveNonExWriteLock() throws InterruptedException {
        while (true) {
        	try {
        		synchronized(this) {
        			if (obtainedNonExWrite == 0) {
        				throw new RuntimeException("Probable JVM failure: Don't seem to own object lock: " + toString());
        			}
        			obtainedNonExWrite -= 1;
        			// if we aren't the only one, then we are done
        			if (obtainedNonExWrite > 0) {
        				// Other local holders keep the file entry. notifyAll is skipped because no
        				// waiter could proceed yet.
        				return;
        			}
        			// are at zero here, must adjust lock file
        			if (isSync) {
        				try {
        					grabFileLock();
        					try {
        						// Undoes the decrement: -3 becomes -2. -2 becomes -1, which would
        						// read as an exclusive lock, so it is mapped back to 0.
        						int status = readFile() + 1;
        						if (status == STATUS_WRITELOCKED) {
        							status = 0;
        						}
        						writeFile(status);
        					} finally {
        						releaseFileLock();
        					}
        				} catch (LockException le) {
        					// Restore the count so the retry still finds the lock held and
        					// decrements it again.
        					obtainedNonExWrite++;
        					throw le;
        				}
        			}
        			notifyAll();
        			return;
        		}
        	} catch (LockException le) {
        		// repeat until we can get in, but wait first
        		Thread.sleep(1L);
        	} finally {
        		notifier.notifyRelease(lockKey);
        	}
        }
    }

    /**
     * Secure the read lock. Multiple holders of this lock may coexist, but no
     * one can grab the write lock until all readers are done. Should ensure
     * that this lock is released immediately after use.
     */
    public void enterReadLock() throws InterruptedException {
        while (true) {
        	try {
        		synchronized(this) {
        			// keep on trying to get a local lock until we get one
        			while (true) {
        				try {
        					enterReadLockNoWait();
        					return;
        				} catch (LocalLockException le) {
        					wait(); // block until someone releases one of their locks
        				}
        				// will loop until we finally set a lock
        			}
        		}
        	} catch (LockException le) {
        		// if so, allow to repeat, but wait first
        		Thread.sleep(1L);
        	}
        }
    }

    /**
     * Secure the read lock. Multiple holders of this lock may coexist, but no
     * one can grab the write lock until all readers are done. This routine
     * may not block.
     * @throws LockException If some condition external to this JVM failed. The
     * 		routine should be retried some short time later.
     * @throws LocalLockException If a lock could not be obtained in this JVM.
     */
    public synchronized void enterReadLockNoWait() throws LockException, LocalLockException {
    	if (obtainedWrite || (obtainedNonExWrite > 0)) {
    		throw new LocalLockException(LOCKEDANOTHERTHREAD);
    	}
    	
    	if (obtainedRead > 0) {
    		obtainedRead += 1;
    		return;
    	}
    	
    	// we know that this is a valid lock at this point. Ensure that it is
    	// valid across all vms as well
    	if (isSync) {
    			grabFileLock();
    			try {
    				int status = readFile();
    				// -1 or lower means an exclusive or non-exclusive writer in another JVM.
    				if (status <= STATUS_WRITELOCKED) {
    					throw new LockException(LOCKEDANOTHERJVM);
    				}
    				status += 1;
    				writeFile(status);
    			} finally {
    				releaseFileLock();
    			}
    	}
    	// The first local reader registers this JVM in the file once; later readers only count
    	// locally.
    	obtainedRead = 1;
    }

    /**
     * Release the read lock. This method will only be called if a read lock
     * has been grabbed through enterReadLock().
     */
    public void leaveReadLock() throws InterruptedException {
        while (true) {
        	try {
        		synchronized(this) {
        			if (obtainedRead == 0) {
        				throw new RuntimeException("Probable JVM failure: Don't seem to own object lock: " + toString());
        			}
        			obtainedRead -= 1;
        			// if we aren't the only one, then we are done
        			if (obtainedRead > 0) {
        				return;
        			}
        			// are at zero here, must adjust lock file
        			if (isSync) {
        				try {
        					grabFileLock();
        					try {
        						// The last reader in this JVM removes its one file entry; 1
        						// becomes 0, which deletes the file.
        						int status = readFile() - 1;
        						writeFile(status);
        					} finally {
        						releaseFileLock();
        					}
        				} catch (LockException le) {
        					obtainedRead++;
        					throw le;
        				}
        			}
        			notifyAll();
        			return;
        		}
        	} catch (LockException le) {
        		// repeat until we can get in, but wait first
        		Thread.sleep(1L);
        	} finally {
        		notifier.notifyRelease(lockKey);
        	}
        }
    }

    /**
     * try to grab the lock file.
     * @throws LockException If the file was locked.
     */
    private synchronized void grabFileLock() throws LockException {
        // Does not block. A held file lock surfaces as LockException, and the callers' outer loops
        // retry after 1 ms.
        if (!Utilities.lockFile(lockDirectoryName)) {
            throw new LockException(FILELOCKED);
        }
    }

    /**
     * release the lock file.
     */
    private synchronized void releaseFileLock() {
        Utilities.unlockFile(lockDirectoryName);
    }

    /**
     * read the int value from the file.
     * @return The value read from the file. If the file does not exist,
     * this routine assumes that the lock counts were zero.
     */
    private synchronized int readFile() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(lockFileName));
            try {
            	StringBuffer sb = new StringBuffer();
            	while (true) {
            		int rval = reader.read(); 
            		if (rval == -1) {
            			break;
            		}
            		sb.append((char)rval);
            	}
            	return Integer.parseInt(sb.toString());
            }
            catch (IOException e)
            {
            	System.out.println("Could not read from lock file: '" + lockFileName.toString() + "'");
            	e.printStackTrace();
            	throw e;
            }
            finally
            {
            	reader.close();
            }
        } catch (IOException e) {
            // may not be able to open the file if it doesn't exist, but it
            // is not an error in this case
            if (lockFileName.exists()) {
                throw new RuntimeException("Lock management system failure");
            }
        }
        // A missing file counts as 0, unlocked, which matches writeFile deleting the
        // file for 0.
        return 0;
    }

    /**
     * write the integer value to the lock file.
     * @param value The value to write.
     */
    private synchronized void writeFile(int value) {
    	try {
    		// 0 is stored as no file, so readFile's missing-file default and an explicit 0 agree.
    		if (value == 0) {
    			lockFileName.delete();
    		} else {
    			BufferedWriter writer = new BufferedWriter(new FileWriter(lockFileName));
    			try {
    				writer.write(Integer.toString(value));
    			} finally {
    				writer.close();
    			}
    		}
    	} catch (IOException e) {
    		// A write failure is unchecked and escapes the retry loops, unlike LockException.
    		System.out.println("Could not write to lock file: '" + lockFileName.toString() + "'");
    		e.printStackTrace();
            // must not be able to write to the file here
            throw new RuntimeException("Lock management system failure");
        }
    }
    
}

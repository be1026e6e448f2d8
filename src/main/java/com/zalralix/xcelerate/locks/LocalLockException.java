package com.zalralix.xcelerate.locks;

/**
 * <P>Exception that is thrown when a lock could not be acquired</P>
 */

public class LocalLockException extends java.lang.Exception
{
    /**
     * <P>Creates a new LocalLockException
     *
     * @param reason The reason the exception was thrown
     */
    public LocalLockException(String reason)
    {
        // LockManager catches this from no-wait attempts and rethrows it as LockException.
        super(reason);
    }
}

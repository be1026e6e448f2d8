package com.zalralix.xcelerate.interfaces;

/**
 * Pairs a success flag with a failure reason. The reason only applies when getResult is false.
 */
public interface IResultReason
{
    // returns true if the session completed successfully
    public boolean getResult();
        
    // returns reason why the session failed
    public String getReason();
}

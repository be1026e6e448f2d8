package com.zalralix.xcelerate.util;

/**
 * This exception is thrown by methods which may require a restart of the
 * app server to recover from.
 */

public class XcelerateConfigurationException extends Exception
{
    /**
     * This exception should always refer to some setting that has not been done properly 
     */
    public XcelerateConfigurationException()
    {
        // Checked, so callers must catch or declare it.
        super();
    }

    /**
     * The detail text becomes the exception message.
     */
    public XcelerateConfigurationException(String detail)
    {
        super(detail);
    }

}//end of XcelerateConfigurationException

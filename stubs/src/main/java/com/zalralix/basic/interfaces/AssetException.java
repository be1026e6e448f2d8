// Stand-in for the maker's basic library AssetException: the checked exception the asset and table code throws.
package com.zalralix.basic.interfaces;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AssetException extends Exception
{
	private static final long serialVersionUID = 1L;
	private static final Log log = LogFactory.getLog(AssetException.class);

	public AssetException(String message)
	{
		super(message);
	}

	/**
	 * @param bLog when true the message is written to the log as the exception is made
	 */
	public AssetException(String message, boolean bLog)
	{
		super(message);
		if (bLog)
			log.error(message);
	}

	public AssetException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public AssetException(Throwable cause)
	{
		super(cause == null ? null : cause.getMessage(), cause);
	}
}

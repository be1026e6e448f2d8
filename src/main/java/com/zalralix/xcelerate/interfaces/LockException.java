/*
 * Checked exception carrying only a reason message, with no cause or error code.
 */
package com.zalralix.xcelerate.interfaces;

public class LockException extends Exception
{
	public LockException(String reasonStr)
	{
		super(reasonStr);
	}
}

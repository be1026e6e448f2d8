/*
 * Declares one undo step, whose undoAction may fail with AssetException.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IRollbackObject
{
	public void undoAction() throws AssetException;
}

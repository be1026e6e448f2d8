/*
 * Asset tag that reuses AddDimension's handling but selects the removedimension method.
 */
package com.zalralix.xcelerate.jsp.asset;

public class RemoveDimension extends AddDimension
{
	public RemoveDimension()
	{
		setMethod(removedimension);
	}
} // RemoveDimension

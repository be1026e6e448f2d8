// Stand-in for the engage engine's commerce context factory: one commerce context per ICS.
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.commercecontext.CommerceContext;

public class CommerceContextFactory
{
	public static ICommerceContext getCommerceContext(ICS ics) throws AssetException
	{
		return CommerceContext.of(ics);
	}
}

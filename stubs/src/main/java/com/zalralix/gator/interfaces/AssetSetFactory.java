// Stand-in for the flex-asset engine's asset set factory.
package com.zalralix.gator.interfaces;

import COM.FutureTense.Interfaces.ICS;

public class AssetSetFactory
{
	public static IAssetSet makeAssetSet(ICS ics)
	{
		return new AssetSet(ics);
	}
}

// Stand-in for the maker's asset framework AssetTypeManagerFactory: the asset type manager of a session.
package com.zalralix.assetframework.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.assettypemanager.AssetTypeManager;

public class AssetTypeManagerFactory
{
	public static IAssetTypeManager getATM(ICS ics)
	{
		return new AssetTypeManager(ics);
	}
}

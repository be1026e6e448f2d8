/*
 * Builds a new MirrorKey on each call, either from an asset type and id or from a context and
 * asset; nothing is cached.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public class MirrorKeyFactory
{
	private MirrorKeyFactory()
	{
	}

	public static IMirrorKey make(String assetType, Long assetID)
	{
		return new com.zalralix.xcelerate.publish.MirrorKey(assetType, assetID);
	}

	public static IMirrorKey make(ICS ics, IAsset asset)
	{
		return new com.zalralix.xcelerate.publish.MirrorKey(ics, asset);
	}
}

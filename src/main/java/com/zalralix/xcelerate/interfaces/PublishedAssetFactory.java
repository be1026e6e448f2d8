/*
 * Wraps a publish key and its sub-asset collection in a new PublishedAsset on each call.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * Factory for IPublishedAsset objects
 * 
 */

public class PublishedAssetFactory
{
	/**
	 * private
	 */
	private PublishedAssetFactory()
	{
	}
	
	public static IPublishedAsset make(IPublishKey key, IPublishSubAssets subAssets)
	{
		return (new com.zalralix.xcelerate.publish.PublishedAsset(key, subAssets)) ;
	}
}

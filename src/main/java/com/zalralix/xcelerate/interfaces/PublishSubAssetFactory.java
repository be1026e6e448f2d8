/*
 * Creates a new PublishSubAsset on each call from type, id and version, optionally with a date
 * string; nothing is cached here.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * Factory for IPublishSubAsset objects
 * 
 */

public class PublishSubAssetFactory 
{
	/**
	 * private
	 */
	
	private PublishSubAssetFactory()
	{
	}

	public static IPublishSubAsset make(String assetType, Long assetID, Integer assetVersion)
	{
		IPublishSubAsset rval = null;
		rval = new com.zalralix.xcelerate.publish.PublishSubAsset(assetType, assetID, assetVersion) ;
		return (rval);
	}

	/**
	 * Same as the three-argument form, but also passes the date string to the constructor.
	 */
	public static IPublishSubAsset make(String assetType, Long assetID, Integer assetVersion, String assetDate)
	{
		IPublishSubAsset rval = null;
		rval = new com.zalralix.xcelerate.publish.PublishSubAsset(assetType, assetID, assetVersion, assetDate) ;
		return (rval) ;
	}
}

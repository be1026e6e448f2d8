/*
 * Add turns the sub-assets gathered through PublishSubAssetsDispatcher into one published-asset
 * entry for the IPublishKey passed as KEY. It then resets the factory's collection so that the
 * next asset starts a new set.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;
import com.zalralix.xcelerate.interfaces.IPublishedAsset;
import com.zalralix.xcelerate.interfaces.IPublishedAssets;
import com.zalralix.xcelerate.interfaces.PublishSubAssetsFactory;
import com.zalralix.xcelerate.interfaces.PublishedAssetFactory;
import com.zalralix.xcelerate.interfaces.PublishedAssetsFactory;

public class PublishedAssetsDispatcher extends BaseDispatcher
{
	protected static final String
		TYPE				= "TYPE",
		ID					= "ID",
		VERSION				= "VERSION",
		DATE				= "DATE",
		KEY					= "KEY";

	public PublishedAssetsDispatcher()
	{
		super();
	}

	public PublishedAssetsDispatcher( ICS ics, FTValList argList )
	{
		super( ics, argList );
	}

	public static String Add( ICS ics, FTValList argList )
	{
		PublishedAssetsDispatcher dispatcher = new PublishedAssetsDispatcher( ics, argList );

		try
		{
			IPublishedAssets publishedAssets = PublishedAssetsFactory.make( ics );

			// KEY is read before the factory is cleared, so a missing or wrongly typed KEY throws
			// while the gathered sub-assets are still in place for a retry.
			IPublishKey key = ( IPublishKey ) dispatcher.getRequiredObject( KEY );

			// The collection is fetched before PublishSubAssetsFactory.clear. Swapping these two
			// lines would build the asset from whatever make returns after the clear.
			IPublishSubAssets subAssets = PublishSubAssetsFactory.make( ics );
			PublishSubAssetsFactory.clear( ics );

			IPublishedAsset asset = PublishedAssetFactory.make( key, subAssets );

			publishedAssets.addAsset( asset );
			ics.ClearErrno();
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "Add" );
		}
		return null;
	}
}

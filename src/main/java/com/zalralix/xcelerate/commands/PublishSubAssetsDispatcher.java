/*
 * Builds up a collection of sub-asset records held behind PublishSubAssetsFactory for the current
 * ICS. Each Add or SetIncomplete call fetches that collection again with make(ics), so the records
 * gather across calls until PublishedAssetsDispatcher.Add takes the collection and clears it.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IPublishSubAsset;
import com.zalralix.xcelerate.interfaces.IPublishSubAssets;
import com.zalralix.xcelerate.interfaces.PublishSubAssetFactory;
import com.zalralix.xcelerate.interfaces.PublishSubAssetsFactory;

public class PublishSubAssetsDispatcher extends BaseDispatcher
{
	protected static final String
		TYPE			= "TYPE",
		ID				= "ID",
		VERSION			= "VERSION",
		DATE			= "DATE";

	public PublishSubAssetsDispatcher()
	{
		super();
	}

	public PublishSubAssetsDispatcher( ICS ics, FTValList argList )
	{
		super( ics, argList );
	}

	public static String Add( ICS ics, FTValList argList )
	{
		PublishSubAssetsDispatcher dispatcher = new PublishSubAssetsDispatcher( ics, argList );

		try
		{
			IPublishSubAssets subAssets = PublishSubAssetsFactory.make( ics );

			// TYPE, ID and DATE are read with the required getters and VERSION with the optional
			// one. A missing required argument throws here, after make(ics) has run but before
			// anything is added.
			String assetType = dispatcher.getRequiredString( TYPE );
			Long assetID = dispatcher.getRequiredLong( ID );
			Integer version = dispatcher.getOptionalInteger( VERSION );
			String date = dispatcher.getRequiredString( DATE );

			IPublishSubAsset subAsset = PublishSubAssetFactory.make( assetType, assetID, version, date );

			// The record is added to the shared collection, so repeated Add calls before a
			// published-asset Add stack up under one asset.
			subAssets.add( subAsset );
			ics.ClearErrno();
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "Add" );
		}
		return null;
	}

	public static String SetIncomplete( ICS ics, FTValList argList )
	{
		PublishSubAssetsDispatcher dispatcher = new PublishSubAssetsDispatcher( ics, argList );

		try
		{
			IPublishSubAssets subAssets = PublishSubAssetsFactory.make( ics );
			subAssets.setIncomplete();
			ics.ClearErrno();
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "SetIncomplete" );
		}
		return null;
	}
}

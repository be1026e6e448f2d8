/*
 * Static commands that work on an IReplicate object obtained from getInstanceObject. MapAssetTypes
 * and SpecifyAssets pass in the required list of values. SpecifyAssets also passes a one-letter
 * mode. The four getters map between source and new asset types, or to a new asset name or the
 * object's ID, and hand the result to setVar. Each command clears errno only when it succeeds,
 * reports any exception under its own name, and returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IReplicate;

public class ReplicateDispatcher extends BaseDispatcher
{
	/**
	 * These are argument names, not values. They are read only through the required getters, so
	 * each one a command uses must be present.
	 */
	private static final String
		MODE						= "MODE",
		ASSETTYPE					= "ASSETTYPE",
		ASSETNAME					= "ASSETNAME";

	public ReplicateDispatcher( ICS ics, FTValList argList )
	{
		super( ics, argList );
	}

	public ReplicateDispatcher()
	{
		super();
	}

	public static String MapAssetTypes( ICS ics, FTValList argList )
	{
		ReplicateDispatcher dispatcher = new ReplicateDispatcher( ics, argList );
		try
		{
			IReplicate rep = ( IReplicate ) dispatcher.getInstanceObject();
			// The argument list is passed to setAssetTypes as is; its entries are not checked
			// here.
			rep.setAssetTypes( dispatcher.getRequiredList() );

			ics.ClearErrno();
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "MapAssetTypes" );
		}
		return null;
	}

	public static String SpecifyAssets( ICS ics, FTValList argList )
	{
        ReplicateDispatcher dispatcher = new ReplicateDispatcher( ics, argList );
        try
        {
            IReplicate rep = ( IReplicate ) dispatcher.getInstanceObject();
            // Mode defaults to "C". Only a MODE equal to "share" in any letter case, such as
            // "Share" or "SHARE", gives "S". Any other value, such as "copy" or "xyz", stays "C".
            String mode = "C";
            if ( dispatcher.getRequiredString( MODE ).equalsIgnoreCase( "share" ) )
            {
                mode = "S";
            }
            rep.setAssets( dispatcher.getRequiredList(), mode );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "SpecifyAssets" );
        }

        return null;
    }

    public static String GetId( ICS ics, FTValList argList )
    {
        ReplicateDispatcher dispatcher = new ReplicateDispatcher( ics, argList );
        try
        {
            IReplicate rep = ( IReplicate ) dispatcher.getInstanceObject();
            // getID takes no arguments, so GetId needs none beyond whatever getInstanceObject and
            // setVar read.
            dispatcher.setVar( rep.getID() );

            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "GetId" );
        }

        return null;
    }

    public static String GetNewAssetType( ICS ics, FTValList argList )
    {
        ReplicateDispatcher dispatcher = new ReplicateDispatcher( ics, argList );
        try
        {
            IReplicate rep = ( IReplicate ) dispatcher.getInstanceObject();
            // Maps a source asset type to its new type; GetSrcAssetType below does the reverse
            // lookup.
            dispatcher.setVar( rep.getNewAssetType( dispatcher.getRequiredString( ASSETTYPE ) ) );

            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "GetNewAssetType" );
        }

        return null;
    }

    public static String GetSrcAssetType( ICS ics, FTValList argList )
    {
        ReplicateDispatcher dispatcher = new ReplicateDispatcher( ics, argList );
        try
        {
            IReplicate rep = ( IReplicate ) dispatcher.getInstanceObject();
            // This is the reverse of GetNewAssetType: given the new type name, it returns the
            // source type it was mapped from.
            dispatcher.setVar( rep.getSrcAssetTypeForNewAssetType( dispatcher.getRequiredString( ASSETTYPE ) ) );

            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "GetSrcAssetType" );
        }

        return null;
    }

    public static String GetNewAssetName( ICS ics, FTValList argList )
    {
        ReplicateDispatcher dispatcher = new ReplicateDispatcher( ics, argList );
        try
        {
            IReplicate rep = ( IReplicate ) dispatcher.getInstanceObject();
            // Both ASSETTYPE and ASSETNAME are required. They are read left to right, so a missing
            // ASSETTYPE is reported even when ASSETNAME is also missing.
            dispatcher.setVar( rep.getNewAssetNameForNewAssetType( dispatcher.getRequiredString( ASSETTYPE ), dispatcher.getRequiredString( ASSETNAME ) ) );

            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "GetNewAssetName" );
        }

        return null;
    }

}

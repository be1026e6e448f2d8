package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.commands.AssetDispatcher;
import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * AssetLoad loads an existing asset and outputs its fields, subassets and 
 * binary content as data lists.
 * @param TYPE Asset Type.
 * @param SITEID Site/Location.

 * @param FIELDLIST A list of fields that this call will retrieve.
 * Optional; when missing, EXCLUDE is set to true with an empty FIELDLIST.
 *
 */
public class AssetLoad extends RAEBaseSeed
{
	private static final String sDone = "<!--AssetLoad worker done-->";
	private static final String SEEDNAME = "< AssetLoad ";
	
	/* parameter names */
	private static final String PREFIX = "PREFIX";
	private static final String EXCLUDE = "EXCLUDE";
	private static final String FIELDLIST = "FIELDLIST";

	public String Execute(FTValList ftInput, FTValList ftCache)
	{
		return super.Execute( ftInput, ftCache );
	}

	/*
	 * Main worker method for this SE
	 */
	protected String worker(ICS ics, FTValList ftInput, String[] expectedValues, ftStatusCode status)
	{
		// Any nonzero errno after a dispatcher call ends the run with the raeCode failure string;
		// only full success returns sDone.
		try
		{
			/* 
			 * 1. load the asset passed in
			 */
			String theAsset = "theAsset";
			// Scatter in step 2 reads NAME from this same ftInput, and step 3 fetches the asset by
			// this name.
			ftInput.setValString( "NAME", theAsset );
			
			String result = AssetDispatcher.Load( ics, ftInput );
			int err = ics.GetErrno();
			if ( err != 0 )
			{
				ERRMESG += SEEDNAME + "Asset Load failed";
				
				raeCode.setError( err );
				raeCode.setReason( ERRMESG );
				raeCode.setResult( "failure" );
				raeCode.setCommand( SEEDNAME );
				
				ics.LogMsg( ERRMESG + ERRNO + err );
				return raeCode.getString();
			}
			
			/*
			 * 2. scatter the assets data
			 */
			String prefix = "prefix";
			// This prefix must match the one passed to ExportInLists below.
			ftInput.setValString( PREFIX, prefix ); 
			
			/* check optional parameter */
			String fieldlist = getOptionalString( ftInput, FIELDLIST );
			// With no FIELDLIST, EXCLUDE=true and an empty FIELDLIST are set, so every field is
			// scattered.
			if ( fieldlist == null )
			{
				ftInput.setValString( EXCLUDE, "true" );
				ftInput.setValString( FIELDLIST, "" );
			}
	
			result = AssetDispatcher.Scatter( ics, ftInput );
			err = ics.GetErrno();
			if ( err != 0 )
			{
				ERRMESG += SEEDNAME + "Asset Scatter failed";
				
				raeCode.setError( err );
				raeCode.setReason( ERRMESG );
				raeCode.setResult( "failure" );
				raeCode.setCommand( SEEDNAME );
				
				ics.LogMsg( ERRMESG + ERRNO + err );
				return raeCode.getString();
			}
			
			/*
			 * 3. get the loaded asset
			 */
			IAsset asset = (IAsset) ics.GetObj( theAsset );
			// errno is read only for the failure record; the null check alone decides.
			err = ics.GetErrno();
			if ( asset == null )
			{
				ERRMESG += SEEDNAME + "Loaded Asset not found";
				
				raeCode.setError( err );
				raeCode.setReason( ERRMESG );
				raeCode.setResult( "failure" );
				raeCode.setCommand( SEEDNAME );
				
				ics.LogMsg( ERRMESG + ERRNO + err );
				return raeCode.getString();
			}
						
			// note we have to prefix the outlist names
			String listPrefix = "listPrefix";
			// The lists are taken by index: 0 strings, 1 binaries, 2 lists.
			IList lists[] = 
			asset.ExportInLists( ics, null, prefix, null, new Long( "0" ), listPrefix );
			addListToOutput( ics, lists[ 0 ], "AssetDataStrings", "0" );	
			addListToOutput( ics, lists[ 1 ], "AssetDataBinaries", "0" );
			addListToOutput( ics, lists[ 2 ], "AssetDataLists", "0" );
							
			// need to add the multiple value subassets
			String uid = "uid";
			String listname = null;
			// Each "uid" value in lists[2] names a further ICS list, which is output under that
			// name.
			if ( lists[ 2 ].hasData() )
			{
				for ( int x = 0; x < lists[ 2 ].numRows(); x++ )
				{
					listname = lists[ 2 ].getValue( uid );
					addListToOutput( ics, ics.GetList( listname ), listname, "0" );
					// advance to the next row
						lists[ 2 ].moveToRow( 1, 0 );
				}
			}
	
			return sDone;
		}
		catch ( Exception ex )
		{
			EXCPMESG += SEEDNAME + ex.getMessage();
			
			raeCode.setError( ics.GetErrno() );
			raeCode.setReason( EXCPMESG );
			raeCode.setResult( "failure" );
			raeCode.setCommand( SEEDNAME );
			
			ics.LogMsg( EXCPMESG + ERRNO + ics.GetErrno() );
			ex.printStackTrace();
			return raeCode.getString();
		}
	}

}

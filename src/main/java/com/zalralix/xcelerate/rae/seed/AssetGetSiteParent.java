package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.commands.AssetDispatcher;
import com.zalralix.xcelerate.interfaces.IAsset;

/**
 * AssetGetSiteParent loads an asset, finds its site parent and outputs the parent's data.
 * @param TYPE Asset Type.
 * @param SITEID Site/Location.

 * @param FIELDLIST A list of fields that this call will retrieve.
 * Optional; when missing, EXCLUDE is set to true with an empty FIELDLIST.
 *
 */
public class AssetGetSiteParent extends RAEBaseSeed
{
	private static final String sDone = "<!--AssetGetSiteParent worker done-->";
	private static final String SEEDNAME = "< AssetGetSiteParent ";

	/* parameter names */
	private static final String OUTNAME = "OUTNAME";
	private static final String PREFIX = "PREFIX";
	private static final String EXCLUDE = "EXCLUDE";
	private static final String FIELDLIST = "FIELDLIST";

	/**
	 * Delegates unchanged to RAEBaseSeed; the per-seed work is in worker below.
	 */
	public String Execute(FTValList ftInput, FTValList ftCache)
	{
		return super.Execute( ftInput, ftCache );
	}

	/*
	 * Main worker method for this SE
	 */
	protected String worker(ICS ics, FTValList ftInput, String[] expectedValues, ftStatusCode status)
	{
		// Each step reads ics.GetErrno() straight after its dispatcher call and stops at the first
		// nonzero code, returning the raeCode failure string instead of sDone. ERRMESG is appended
		// to, not replaced.
		try
		{
			/* 
			 * 1. load the asset passed in
			 */
			String theAsset = "theAsset";
			// The asset is loaded under the object name "theAsset". SiteParent in step 2 reads the
			// same ftInput, so NAME must still hold that name there.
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
			 * 2. get its site parent
			 */
			String parentAsset = "parentAsset";
			// The parent found by SiteParent is looked up by this OUTNAME in step 3 and again in
			// step 5.
			ftInput.setValString( OUTNAME, parentAsset );
			
			result = AssetDispatcher.SiteParent( ics, ftInput );
			err = ics.GetErrno();
			if ( err != 0 )
			{
				ERRMESG += SEEDNAME + "Error finding Parent";
				
				raeCode.setError( err );
				raeCode.setReason( ERRMESG );
				raeCode.setResult( "failure" );
				raeCode.setCommand( SEEDNAME );
				
				ics.LogMsg( ERRMESG + ERRNO + err );
				return raeCode.getString();
			}
			
			/* 
			 * 3. find the returned SiteParent asset
			 */
			IAsset parent = (IAsset) ics.GetObj( parentAsset );
			err = ics.GetErrno();
			// Success is judged by the object being present, not by errno. err is read only so the
			// failure record carries the current ICS code, which may be 0.
			if ( parent == null )
			{
				ERRMESG += SEEDNAME + "Loaded Parent not found";
				
				raeCode.setError( err );
				raeCode.setReason( ERRMESG );
				raeCode.setResult( "failure" );
				raeCode.setCommand( SEEDNAME );
				
				ics.LogMsg( ERRMESG + ERRNO + err );
				return raeCode.getString();
			}
			
			/*
			 * 4. scatter the parent asset's data
			 */
			ftInput.setValString( "NAME", parentAsset ); 
			// NAME now points at the parent, so Scatter works on it rather than on "theAsset".
			// This prefix is passed to ExportInLists below as well, so the two must stay the same.
			String prefix = "prefix";
			ftInput.setValString( PREFIX, prefix ); 
			
			/* check optional parameter */
			String fieldlist = getOptionalString( ftInput, FIELDLIST );
			// With no FIELDLIST, EXCLUDE=true and an empty FIELDLIST are set, so no field is
			// excluded from the scatter.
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
			 * 5. get the scattered parent asset
			 */
			IAsset asset = (IAsset) ics.GetObj( parentAsset );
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
			// The three lists are used by index: 0 strings, 1 binaries, 2 lists. Each goes out
			// under a fixed name.
			IList lists[] = 
			asset.ExportInLists( ics, null, prefix, null, new Long( "0" ), listPrefix );
			addListToOutput( ics, lists[ 0 ], "AssetDataStrings", "0" );	
			addListToOutput( ics, lists[ 1 ], "AssetDataBinaries", "0" );
			addListToOutput( ics, lists[ 2 ], "AssetDataLists", "0" );

			// need to add the multiple value subassets
			String uid = "uid";
			String listname = null;
			// Each row of lists[2] names another ICS list in its "uid" column. That list is
			// fetched and output under its own name, and the row is then advanced once per
			// iteration.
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

			// On success the marker string is returned, not raeCode.getString().
			return sDone;
		}
		catch ( Exception ex )
		{
			// The exception need not come from ICS, so GetErrno() may report 0 here.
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

package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.basic.listobject.ListList;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * AssetSubTypesSeed fetches all the available subtypes for the asset type
 * @param ASSETTYPE
 * @param SITEID
 */
public class AssetSubTypesSeed extends RAEBaseSeed
{
	private static final String sDone = "<!--AssetSubTypesSeed worker done-->";

    private static final String SEEDNAME = "< AssetSubTypesSeed ";
    
	public String Execute(FTValList ftInput, FTValList ftCache)
	{
		return super.Execute( ftInput, ftCache );
	}

	/*
	 * Main worker method for this SE
	 */
	protected String worker(ICS ics, FTValList ftInput, String[] expectedValues, ftStatusCode status)
	{
		try
		{
			// required parameters

			String assetType = getRequiredString( ftInput, "ASSETTYPE" );

			String siteID = getRequiredString( ftInput, "SITEID" );

			// security check
			if ( !checkSitePrivs( ics, siteID )  )
			{
				return seedError( "Current user has no privileges to specified site.", 
						XcelErrorCode.USER_NOTAUTHORISED_FORSITE, this.getClass().getName() );
			}

			// A non-numeric SITEID throws here; the catch reports it as a failure.
			Long longSiteID = new Long( siteID );

			// optional parameters
			String typeList = getOptionalString( ftInput, "LIST" );
			// LIST names the output list and defaults to "mylist".
			if ( typeList == null ) typeList = "mylist";
			ftInput.setValString( "LIST", typeList );

			IList list = Asset.callGetLegalSubtypes( ics, assetType, longSiteID );
			
			if ( list != null && list.hasData() )
			{ // we have results.  Output into list with column headers
				int numcols = list.numColumns();
                int numrows = list.numRows();
                // If no column is named "subtype", column 0 is the one passed through
                // translateOutEmptySubtype.
                int subtypecol = 0;
                
				String[] cols = new String[ numcols ];
				
				for ( int i = 0; i <  numcols; i++ )
				{
				  cols[ i ] = list.getColumnName( i );
				  if ( cols[ i ].equals( "subtype" ) )
				  {
				  	subtypecol = i;
				  }
				}

				// create a list object with the same column names to spit out
                ListList listObj = new ListList( numcols, cols, numrows );

				// initialize the rows
				int rowcount;
				// Every cell starts as an empty string before the real values are filled in.
				for ( rowcount = 0; rowcount < numrows; rowcount++ )
				{
					for ( int j = 0; j < numcols; j++ )
					{
						listObj.setValue( j, rowcount, "" );
					}
				}
				
				// fill in the rows
				for ( rowcount = 0; rowcount < numrows; rowcount++ ) 
				{
					// make a row of values
					for ( int j = 0; j < numcols; j++ )
					{				
						// Only the subtype column is translated; every other value is copied as
						// returned.
						if( j == subtypecol )
						{
							listObj.setValue( j, rowcount, translateOutEmptySubtype( list.getValue( cols[j] ) ) );
						}
						else
						{
							listObj.setValue( j, rowcount, list.getValue( cols[ j ] ) );
						}						
					}

					// advance to the next row
					list.moveToRow( 1, 0 );
				}
			
				IList slist = listObj;
				// Output columns keep the source list's names and order.
				addListToOutput( ics, slist, typeList, "0" );
				return sDone;
			} 
			else
			{ // list is bad or has no data
				// A null or empty subtype list counts as failure. GetErrno() may be 0 here, since
				// no ICS call need have failed.
				ERRMESG += SEEDNAME + "No data returned";
				
				raeCode.setError( ics.GetErrno() );
				raeCode.setReason( ERRMESG );
				raeCode.setResult( "failure" );
				raeCode.setCommand( SEEDNAME );
				
				ics.LogMsg( ERRMESG + ERRNO + ics.GetErrno() );
				return raeCode.getString();
			}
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

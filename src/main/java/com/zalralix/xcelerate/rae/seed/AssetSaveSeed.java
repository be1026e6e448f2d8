package com.zalralix.xcelerate.rae.seed;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.ftStatusCode;

import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.commands.AssetDispatcher;
import com.zalralix.xcelerate.common.InspectTokenizer;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.Enumeration;

/**
 * Creates or updates an asset found by ASSETNAME. Request fields are copied into prefixed ICS
 * variables, the asset is loaded or created and filled by Gather, then saved. A tracked asset that
 * already existed is checked in afterwards.
 */
public class AssetSaveSeed extends RAEBaseSeed
{
	private String sDone = "<!--AssetSaveSeed worker -->";
	private static final String SEEDNAME = " AssetSaveSeed ";
	
	private static final String infiletype = "INFILETYPE";
	private static final String inputfile = "INPUTFILE"; 
	private static final String outfiletype = "OUTFILETYPE";
	private static final String status = "status"; 
	private static final String updateddate = "updateddate";
	private static final String createddate = "createddate"; 
	private static final String updatedby = "updatedby"; 
	private static final String createdby = "createdby";
	private static final String id = "id";
	/**
	 * Variables are set as "defPrefix:" + field, while Gather is called with "defPrefix" without
	 * the colon. Change both together or the gathered values go missing.
	 */
	private static final String PREFIX = "defPrefix:";
	private static final String name = "name";
	private static final String CONTENT = "content";
	private static final String METADATA = "MetaData";
	private static final String ZONE = "Zone";
	public static final String lineSeparator = System.getProperty("line.separator", "\n");

	private static final String ASSETLIST = "assetList";
	private static final String ASSETTYPELIST = "assetTypeList"; 
	private static final String REQUIRED = "required";
	private static final String READONLY = "readonly";
	private static final String FILE = "file";
	private static final String LENGTH = "length";
	private static final String CL_ASSET_PROPERTY = "property";
	private static final String CL_ASSET_VALUE = "value";
	private static final String ENABLE = "enable";
	private static final String PRESERVE_FORMAT = "preserveformat";
	private static final String TRUE = "true";
	private static final String FIELD_COLON = "Field : ";
	private static final String NOT_ENABLED = " not enabled.";

	/**
	 * These codes are reported through raeCode.setError, not thrown.
	 */
	private static final int XMLPARSER_ERROR 		= -15001;	
	private static final int NOFOLDER_ERROR 		= -15002;
	private static final int NAMESNONUNIQUE_ERROR 	= -15003;
	private static final int NOCOREFIELD_ERROR 		= -15004;
	private static final int NOPUBLIST_ERROR 		= -15005;
	private static final int FIELDNOTFOUND_ERROR 	= -15006;
	private static final int FIELDTOOLONG_ERROR 	= -15007;

	public String Execute(FTValList ftInput, FTValList ftCache)
	{
		return super.Execute( ftInput, ftCache );
	}

	protected String worker(ICS ics, FTValList ftInput, String[] expectedValues, ftStatusCode statusCode)
	{
		try
		{
			// REQUIRED
			String assetType = getRequiredString( ftInput, "ASSETTYPE" );
	 		String assetName = getRequiredString( ftInput, "ASSETNAME" );
	 		String site = getRequiredString( ftInput, "SITEID" );
	 		
	 		// security check
			if ( !checkSitePrivs( ics, site )  )
			{
				return seedError( "Current user has no privileges to specified site.", 
						XcelErrorCode.USER_NOTAUTHORISED_FORSITE, this.getClass().getName() );
			}

			
	 		Long siteID = null;
	 		if ( site != null )
	 		{
	 			// A non-numeric SITEID throws NumberFormatException here, which the catch turns
	 			// into a failure result.
	 			siteID = new Long( site );
	 		}

			// OPTIONAL
			String subType = getOptionalString( ftInput, "subtype" );
			
			// bashes the __none__ FRAMEWORK subtype to empty string, since
			// that is what the object APIs expect.
			subType = bashInNoSubtype( subType );

			boolean excludeFlag = getOptionalBoolean( ftInput, "EXCLUDEFLAG", false );
			// Defaults are to include the listed fields and to keep the asset checked out after
			// checkin.
			boolean keepCheckedOut = getOptionalBoolean( ftInput, "KEEPCHECKEDOUT", true );

			/* 
			 * 1.  For each att in the fieldlist, get its value from the input
			 * 	   list and put it in ft var having the same name, preceded by
			 *     the prefix
			 */
			FTValList attributes = new FTValList();
			String sFieldList = getOptionalString( ftInput, "FIELDLIST" );
			if ( sFieldList != null )
			{
				// Splits FIELDLIST on commas. For example, "a,b" gives i=0, j=1, which yields "a"
				// and sets i=2; then j=-1 yields "b" and ends the loop. Every listed field must be
				// present in the input, since each is read with getRequiredString.
				int i = 0;
				while( true )
				{   // walk through the fieldlist csv
					int j = sFieldList.indexOf(",", i);

	                if (j == -1)
                    {	// last token
	                    String val = sFieldList.substring( i );
	                    attributes.setValString( val, val );
	                    String f = getRequiredString( ftInput, val );
	                    
	                    // set Var with prefix
						ics.SetVar( PREFIX + val, f );
	                    break;
                    }

	                String val = sFieldList.substring( i, j );
	                i = j + 1;
	                String f = getRequiredString( ftInput, val );

	                // set Var with prefix
					ics.SetVar( PREFIX + val, f );

					attributes.setValString( val, val );
				}
			}
			else
			{ // no fieldlist, so assume the following as defaults
			  // and exclude them
				excludeFlag = true;
                attributes.setValString( status, status );
                attributes.setValString( createdby, createdby );
                attributes.setValString( createddate, createddate );
                attributes.setValString( updatedby, updatedby );
                attributes.setValString( updateddate, updateddate );
			}

			/* 
			 * 2. get the assetid by name if it exists
			 */ 
			boolean isTracked = ics.IsTracked( assetType );
			String assetID = null;
			ics.genID( true );
			
			// INPUT PARAMETERS for listing command
			ftInput.setValString( "NAME", "theAsset" );
			ftInput.setValString( "TYPE", assetType );
			ftInput.setValString( "FIELD1", name );  
			ftInput.setValString( "VALUE1", assetName );  			
			ftInput.setValString( "LIST", ASSETLIST );

			// OUTPUT PARAMETERS
	 		AssetDispatcher.List( ics, ftInput );
			IList aList = ics.GetList(  ASSETLIST, true );
			
	 		if ( aList != null && aList.hasData() )
	 		{
	 			// A name must match at most one asset. Two or more rows fail with
	 			// NAMESNONUNIQUE_ERROR; no rows leaves assetID null.
	 			if ( aList.numRows() != 1 )
	 			{ // name is not unique
	 				ERRMESG += " AssetSaveSeed Asset Name uniqueness not enforced ";
	 				
	 				raeCode.setError( NAMESNONUNIQUE_ERROR );
	 				raeCode.setReason( ERRMESG );
	 				raeCode.setResult( "failure" );
	 				raeCode.setCommand( SEEDNAME );
	 				
	 				ics.LogMsg( ERRMESG + ERRNO + NAMESNONUNIQUE_ERROR );
	 				return raeCode.getString();
	 			}
	 			
	 			assetID = aList.getValue( id );
	 		}

			/* 
			 * 3. use the assetID to load this asset, or create new if no
			 *    assetid
			 */ 

	 		// see if the assetid is in the passed in data
	 		if ( assetID == null )
	 		{
				assetID = getOptionalString( ftInput, id );
	 		}
			
			IAsset asset;
			if ( assetID == null )
			{
				asset = 
				Asset.CreateIAsset( ics, assetType );
			}
			else
			{
				// A non-numeric id throws here and is reported by the catch.
				asset = Asset.callLoad( ics, new Long( assetID ), null, assetType, false, IAsset.LOAD_EDITABLE );
			}

			if ( asset != null )
			{  
				// 4. check req fields to make sure we are not saving unless the field is there
				FTValList fields = new FTValList();

				if ( subType != null )
				{
					asset.SetSubtype( ics, subType );
				}
				
				fields = Asset.callInspect( ics, assetType, subType, fields, new Long( site ) );

				Enumeration keys = fields.keys();

				// The Inspect value is tokenized. If the first token is "=", the two leading
				// tokens are skipped (tNum=2); otherwise tNum=0. Token tNum is then checked
				// against "readonly" and token tNum+1 against "required". A missing required field
				// is only printed and does not stop the save.
				while ( keys.hasMoreElements() )
				{
					String field = (String) keys.nextElement();

					String fieldValue = ics.GetVar( PREFIX + field );

					String[] fTokens = InspectTokenizer.tokenizeString( fields.getValString( field ) );

					int tNum = 0;
					// value has not been set yet...
					if ( fTokens[ tNum ].equals( "=" ) )
					{
						tNum = 2;
					}

					if ( fTokens[ tNum + 1 ].equals( REQUIRED ) &&
					!fTokens[ tNum ].equals( READONLY ) )
					{ // field is required and is not readonly

						if ( fieldValue == null )
						{ // field is missing from request vars
							System.out.println( "Required Field Missing: " + field );
						}
					}
				}

				// setup publication list
				ics.SetVar( PREFIX + "Publist0", site );

				/*
				 * 5. gather the prefixed variables into the asset
				 */
				asset.Gather( ics, "defPrefix", excludeFlag, attributes );

				/*
				 * 6. set the status and save
				 */

				if ( assetID == null )
				{ // new asset: set its subtype
					// A new asset gets its subtype set again here. An existing one has its status
					// set to "ED" before saving.
					asset.SetSubtype( ics, subType );
				}
				else
				{ // existing asset: mark it as ED dirty
					asset.Set( status, "ED" );
				}

				// Any nonzero Save code returns the failure string before checkin.
				int error = asset.Save( ics );
				System.out.println( "After save and error: " + error );

				if ( 0 != error )
				{
		 			ERRMESG += " AssetSaveSeed Asset save failed ";
		 			
		 			raeCode.setError( error );
		 			raeCode.setReason( ERRMESG );
		 			raeCode.setResult( "failure" );
		 			raeCode.setCommand( SEEDNAME );
		 			
		 			ics.LogMsg( ERRMESG + ERRNO + error );
		 			return raeCode.getString();
				}

				// check the asset back in
				
	 			int checkinErr = 0;
				// Only tracked types with an asset that existed before are checked in. A newly
				// created asset skips checkin, and checkinErr stays 0.
				if ( isTracked && assetID != null )
				{
					checkinErr = asset.CheckIn( ics, "Version created by Edit", keepCheckedOut );
				}

				if ( checkinErr != 0 )
				{
					ERRMESG += " AssetSaveSeed  Asset checkin failed ";
					raeCode.setError( checkinErr );
					raeCode.setReason( ERRMESG );
					raeCode.setResult( "failure" );
					raeCode.setCommand( SEEDNAME );
					ics.LogMsg( ERRMESG + ERRNO + checkinErr );
					System.out.println( "Asset checkin error" );
					return raeCode.getString();
				}
				
				// get the assetid
				AssetDispatcher.List( ics, ftInput );
				aList = ics.GetList(  ASSETLIST, true );
	 			
		 		if ( isTracked && assetID != null )
		 		{
		 			raeCode.setResult( "Checkin success" ); 
		 		}

		 		raeCode.addParam( "id", aList.getValue( id ) );
		 		raeCode.setCommand( SEEDNAME );
				sDone += "Saved asset: ID = " + aList.getValue( id ) +
				" name = " + aList.getValue( name );
			}
		}
		catch ( Exception ex )
		{
			System.out.println( ex );
			EXCPMESG += SEEDNAME + ex.getMessage();
			
			raeCode.setError( ics.GetErrno() );
			raeCode.setReason( EXCPMESG );
			raeCode.setResult( "failure" );
			raeCode.setCommand( SEEDNAME );
			
			ics.LogMsg( EXCPMESG + ERRNO + ics.GetErrno() );
			ex.printStackTrace();
			return raeCode.getString();
		}
		
		// On success the raeCode string comes first, followed by sDone with the saved id and name
		// appended.
		return raeCode.getString() + sDone + " : done! ";
	}


	/**
	 * Look in MimeType table for the given extension.
	 * 
	 * @param inpfiletype short mime type, like "gif"
	 * @return long mime type, like "image/gif"
	 **/
	protected String getMimeType( ICS ics, String inpfiletype)
	throws java.lang.NoSuchFieldException
	{
		// The extension is passed through quoteSQLString before being placed in the SQL text. Only
		// the mimetype column of the current result row is returned.
		StringBuffer errstr = new StringBuffer();
		//
		// do we know this filetype?
		//
		String intype = quoteSQLString( ics, inpfiletype );
		String sqlstmt =
		"SELECT mimetype FROM MimeType WHERE extension='" + intype + "'";
		IList mmList = ics.SQL( "MimeType", sqlstmt, "dummy", 1, true, errstr );
		return mmList.getValue( "mimetype" );
	}

}

package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.security.util.CSRFUtility;
import com.ralbevex.wem.sso.SSO;
import com.ralbevex.wem.sso.SSOException;
import com.ralbevex.wem.sso.SSOSession;
import com.zalralix.Batch.Client;
import com.zalralix.Batch.IClient;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Publishserver call dispatcher.
 */
public class PublishClientDispatcher extends BaseDispatcher
{
	protected static final String
	PAGENAME			= "PAGENAME",
	PUBSESSIONID		= "PUBSESSIONID",
	TARGETID			= "TARGETID",
	STATUS				= "STATUS",
	ID					= "ID",
	OUTPUT				= "OUTPUT",
	SLASH				= "/",
	ONDEMANDQUEUE		= "ONDEMANDQUEUE",
	ISRESTART			= "ISRESTART",
	ISRESUME			= "ISRESUME",
	PKGNAME				= "PKGNAME",
	ISIMPORT			= "ISIMPORT",
	RUNMODE				= "RUNMODE",
	SITES				= "SITES";

	public PublishClientDispatcher()
	{
		super();
	}

	public PublishClientDispatcher( ICS ics, FTValList argList )
	{
		super( ics, argList );
	}

	/** dispatches a publish request to the publish server and records the session status.
	 * @param ics WEM InterClient Servet IC Data Bean
	 * @param argList list of function arguments.
	 * @return the resulting String
	 */
	public static String Publish( ICS ics, FTValList argList )
	{
		PublishClientDispatcher dispatcher = new PublishClientDispatcher( ics, argList );

		try
		{
			String pagename = dispatcher.getRequiredString( PAGENAME );
			String pubsessionId = dispatcher.getRequiredString( PUBSESSIONID );
			String targetId = dispatcher.getRequiredString( TARGETID );

			String publishOnDemandQueue = dispatcher.getOptionalString( ONDEMANDQUEUE );
			String isRestart = dispatcher.getOptionalString( ISRESTART );
			String isResume = dispatcher.getOptionalString( ISRESUME );

			String pkgName = dispatcher.getOptionalString( PKGNAME );
			String isImport = dispatcher.getOptionalString( ISIMPORT );

			FTValList request = new FTValList();
			request.setValString( PUBSESSIONID , pubsessionId );
			request.setValString( TARGETID , targetId );

			// On querystring, User passes 'publishondemandqueue=true'
			if ( Boolean.parseBoolean( publishOnDemandQueue ) )
			{
				request.setValString( "publishOnDemandQueue" , publishOnDemandQueue );
				request.setValString( "PublishableAssetsTotal", ics.GetVar( "PublishableAssetsTotal" ) );
				String OnDemandAssetIds = new String();

				@SuppressWarnings("unchecked")
				Map< String, List< AssetId > > oDMap = ( Map< String, List< AssetId > > ) ics.GetObj( "ODQueue:" + targetId );

				// Each key is split on ':' and its second part is written first, then the ids in
				// that key's list, all ending in ';'. Example: key "T:5" with ids 7 and 8 gives
				// "5;7;8;". A key without ':' throws, and the outer catch ends the call.
				if ( oDMap != null )
				for ( String key : oDMap.keySet() )
				{
					String[] typeAndId = key.split( ":" );
					OnDemandAssetIds += typeAndId[ 1 ] + ";";
					for ( AssetId assetid : oDMap.get( key ) )
						OnDemandAssetIds += assetid.getId() + ";";
				}
				request.put( "OnDemandAssetIds", OnDemandAssetIds );
			}
			// The optional flags below are forwarded only when present.
			if ( Utilities.goodString( isRestart ) )
				request.setValString( "IsRestart" , isRestart );

			if ( Utilities.goodString( isResume ) )
				request.setValString( "IsResume" , isResume );

			if ( Utilities.goodString( pkgName ) )
				request.setValString( "pkgName", pkgName );

			if ( Utilities.goodString( isImport ) )
			{
				request.setValString( "isImport" , isImport );
				// RUNMODE and SITES are read and sent only for imports, and are set even when
				// absent.
				String runMode = dispatcher.getOptionalString( RUNMODE );
				String sites = dispatcher.getOptionalString( SITES );
				request.setValString( "runmode" , runMode );
				request.setValString( "sites" , sites );
			}

			IClient client = PublishClientDispatcher.GetClient( ics );

			// With secure headers on, a multi-ticket is fetched for the batch user and sent
			// encrypted as X-CSRF-Token.
			if ( Boolean.parseBoolean( XcelProperties.getProperty( ics , "cs.enableSecureHeader" ) ) )
			{
				String batchuser = XcelProperties.getProperty( ics, "xcelerate.batchuser" );
				String batchpass = XcelProperties.getProperty( ics, "xcelerate.batchpass" );
				String ticket = null;

				try
				{
					SSOSession session = SSO.getSSOSession();
					ticket = session.getMultiTicket( batchuser, batchpass );
				}
				catch ( SSOException e1 )
				{
					e1.printStackTrace();
					dispatcher.processException( e1, "Publish" );
				}

				request.setValString( "X-CSRF-Token", CSRFUtility.encrypt( ticket ) );
			}

			client.dispatch( pagename, pubsessionId, request, null );

			// Status writes into the ics variable named "OUTPUT", which the check below reads.
			FTValList getStatusList = new FTValList();
			getStatusList.setValString( ID, pubsessionId );
			getStatusList.setValString( OUTPUT, "OUTPUT" );
			Status( ics, getStatusList );
			// Populate PUBSESSIONS table and change the status based on the return value
			if ( "Not found".equals( ics.GetVar( "OUTPUT" ) ) )
				argList.setValString( STATUS, "F" );
			else
			{
				// Queue entries for the target are cleared only when the session was found. On "F"
				// they are kept.
				argList.setValString( STATUS, "R" );
				// When the request is processed remove the on-demand queue entries for this target
				@SuppressWarnings("unchecked")
				HashMap< String, List< AssetId > > oDMap = ( HashMap< String, List< AssetId > > ) ics.GetObj( "ODQueue:" + targetId );
				if ( oDMap != null )
					oDMap.clear();
			}
			// argList is reused as the input to changeSessionStatus, carrying STATUS and ID.
			argList.setValString( ID, pubsessionId );

			SessionTableDispatcher.changeSessionStatus( ics, argList );
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "Publish" );
		}
		return null;
	}

	/** check status of one publish session.
	 * @param ics WEM InterClient Servet IC Data Bean
	 * @param argList list of function arguments.
	 * @return the resulting String
	 */
	public static String Status( ICS ics, FTValList argList )
	{
		PublishClientDispatcher dispatcher = new PublishClientDispatcher( ics, argList );
		try
		{
			String id = dispatcher.getRequiredString( ID );
			String outputVar = dispatcher.getRequiredString( OUTPUT );

			IClient client = PublishClientDispatcher.GetClient( ics );
			String output;
			// A session the client does not know yields the literal "Not found". Publish compares
			// against this exact text.
			if ( client.getStatus( id, null, false ) )
			{
				output = client.getStatusCode().getStrResult();
				if ( output != null )
				{
					// One trailing period is dropped, so "Done." is stored as "Done".
					if ( output.endsWith( "." ) )
						output = output.substring( 0, output.length() - 1 );
				}
			}
			else
				output = "Not found";
			ics.SetVar( outputVar, output );
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "Status" );
		}
		return null;
	}

	/** retrieve the output of one publish session.
	 * @param ics WEM InterClient Servet IC Data Bean
	 * @param argList list of function arguments.
	 * @return the resulting String
	 */
	public static String Retrieve( ICS ics, FTValList argList )
	{
		PublishClientDispatcher dispatcher = new PublishClientDispatcher( ics, argList );

		try
		{
			String id = dispatcher.getRequiredString( ID );
			String outputVar = dispatcher.getRequiredString( OUTPUT );

			StringBuffer output = new StringBuffer();
			IClient client = PublishClientDispatcher.GetClient( ics );
			// getStatus fills the buffer with the session output when it returns true.
			if ( client.getStatus( id, output, false ) )
			{
				ics.SetVar( outputVar, output.toString() );
			}
			else
			{
				ics.SetVar( outputVar, "can not retrieve output for publish session " + id );
			}
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "Retrieve" );
		}
		return null;
	}

	/** release resources of publish session
	 * @param ics WEM InterClient Servet IC Data Bean
	 * @param argList list of function arguments.
	 * @return the resulting String
	 */
	public static String Flush( ICS ics, FTValList argList )
	{
		PublishClientDispatcher dispatcher = new PublishClientDispatcher( ics, argList );

		try
		{
			String id = dispatcher.getRequiredString( ID );
			IClient client = PublishClientDispatcher.GetClient( ics );
			// This is the same status call with the last flag set to true; its result is ignored.
			client.getStatus( id, null, true );
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "Flush" );
		}
		return null;
	}

	/** get a client instance.
	 * @param ics WEM InterClient Servet IC Data Bean
	 * @return the initialized client
	 */
	public static IClient GetClient( ICS ics )
	{
		String batchhost = XcelProperties.getProperty( ics, "xcelerate.batchhost" );

		IClient client;
		// With no batch host, a local client bound to ics is used.
		if ( batchhost == null || batchhost.length() == 0 )
		{
			client = Client.getClient( ics );
			client.initClient( null, null, null, 1 );
		}
		else
		{
			// remote batch host: the zone is the cgi path without leading and trailing slashes
			String batchuser = XcelProperties.getProperty( ics, "xcelerate.batchuser" );
			String batchpass = XcelProperties.getProperty( ics, "xcelerate.batchpass" );
			String batchProtocol = XcelProperties.getProperty( ics, "xcelerate.batchprotocol" );
			String zone = ics.GetProperty( "ft.cgipath" );
			// Only one slash is stripped from each end: "/cs/" becomes "cs", and "//cs/" becomes
			// "/cs".
			if ( zone.startsWith( PublishClientDispatcher.SLASH ) )
				zone = zone.substring( 1 );
			if ( zone.endsWith( PublishClientDispatcher.SLASH ) )
				zone = zone.substring( 0, zone.length() - 1 );
			client = Client.getClient( null );
			client.initClient( batchhost, batchuser, batchpass, 1, false, zone, batchProtocol );
		}
		return client;
	}
}

/*
 * Static commands that work on a publish-points object. Create builds one through
 * PublishPointsFactory and stores it in ICS under the name given as OBJVARNAME. The other commands
 * get their object from getInstanceObject, cast it to IPublishPoints, and call one operation on
 * it: scatter or gather under a PREFIX, add or delete a key passed as KEY, clear, or list all
 * permanent roots. Every command clears errno only after its call succeeds, sends any exception to
 * processException under the command's name, and returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.IPublishPoints;
import com.zalralix.xcelerate.interfaces.PublishPointsFactory;

public class PublishPointsDispatcher extends BaseDispatcher
{
	/**
	 * Names the argument that holds an IPublishKey object for Add and Delete; it is read as an
	 * object, not as a string.
	 */
	protected static final String
	KEY					= "KEY";

	public PublishPointsDispatcher()
	{
		super();
	}

	public PublishPointsDispatcher( ICS ics, FTValList argList )
	{
		super( ics, argList );
	}

	public static String Scatter( ICS ics, FTValList argList )
	{
		PublishPointsDispatcher dispatcher = new PublishPointsDispatcher( ics, argList );

		try
		{
			IPublishPoints points = ( IPublishPoints ) dispatcher.getInstanceObject();
			// PREFIX is read inside the call's argument list, so a missing PREFIX fails before
			// scatter runs, but after getInstanceObject has been called.
			points.scatter( ics, dispatcher.getRequiredString( "PREFIX" ) );
			ics.ClearErrno();
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "Scatter" );
		}
		return null;
	}

	public static String Gather( ICS ics, FTValList argList )
	{
		PublishPointsDispatcher dispatcher = new PublishPointsDispatcher( ics, argList );

		try
		{
			IPublishPoints points = ( IPublishPoints ) dispatcher.getInstanceObject();
			points.gather( ics, dispatcher.getRequiredString( "PREFIX" ) );
			ics.ClearErrno();
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "Gather" );
		}
		return null;
	}

	public static String Create( ICS ics, FTValList argList )
	{
		PublishPointsDispatcher dispatcher = new PublishPointsDispatcher( ics, argList );

		try
		{
			// The new object is stored under the OBJVARNAME name so later commands can operate on
			// it. Errno is cleared once it is stored.
			ics.SetObj(  dispatcher.getRequiredString( "OBJVARNAME" ), PublishPointsFactory.make() );
			ics.ClearErrno();
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "Create" );
		}
		return null;
	}

	public static String Add( ICS ics, FTValList argList )
	{
		PublishPointsDispatcher dispatcher = new PublishPointsDispatcher( ics, argList );

		try
		{
			IPublishPoints pp = ( IPublishPoints ) dispatcher.getInstanceObject();
			// If the KEY object is not an IPublishKey, the cast throws ClassCastException, which
			// is reported as an Add failure, and errno is not cleared.
			pp.add( ( IPublishKey ) dispatcher.getRequiredObject( KEY ) );
			ics.ClearErrno();
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "Add" );
		}
		return null;
	}

	public static String Delete( ICS ics, FTValList argList )
	{
		PublishPointsDispatcher dispatcher = new PublishPointsDispatcher( ics, argList );

		try
		{
			IPublishPoints pp = ( IPublishPoints ) dispatcher.getInstanceObject();
			pp.delete( ( IPublishKey ) dispatcher.getRequiredObject( KEY ) );
			ics.ClearErrno();
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "Delete" );
		}
		return null;
	}

	public static String Clear( ICS ics, FTValList argList )
	{
		PublishPointsDispatcher dispatcher = new PublishPointsDispatcher( ics, argList );

		try
		{
			IPublishPoints pp = ( IPublishPoints ) dispatcher.getInstanceObject();
			pp.clear();
			ics.ClearErrno();
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "Clear" );
		}
		return null;
	}

	public static String GetAll( ICS ics, FTValList argList )
	{
		PublishPointsDispatcher dispatcher = new PublishPointsDispatcher( ics, argList );

		try
		{
			IPublishPoints pp = ( IPublishPoints ) dispatcher.getInstanceObject();
			// Only the permanent roots are returned; the array goes to the caller through
			// setObjectArray rather than as the return value.
			IPublishKey[] keys = pp.getAllPermanentRoots();
			dispatcher.setObjectArray( keys );
			ics.ClearErrno();
		}
		catch ( Exception e )
		{
			dispatcher.processException( e, "GetAll" );
		}
		return null;
	}
}

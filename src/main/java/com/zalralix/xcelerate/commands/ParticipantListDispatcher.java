/*
 * Maps named commands onto an IParticipantList that holds required and optional user and role
 * entries. Every command wraps the ICS context and argument list in a dispatcher, casts the result
 * of getInstanceObject to IParticipantList, calls one method with arguments read through
 * getRequiredString, and then clears the ICS error number. Every command returns null, and the two
 * getters hand their value to setObject instead of returning it. Any exception skips ClearErrno
 * and is passed to processException with the command's name.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IParticipantList;

public class ParticipantListDispatcher extends BaseDispatcher {

    /**
     * Both constants hold the same text as the literals that the add and delete commands pass to
     * getRequiredString.
     */
    protected static final String USER = "USER";
    protected static final String ROLE = "ROLE";

    public ParticipantListDispatcher() { /* empty */ }

    public ParticipantListDispatcher( ICS ics, FTValList argList )
    {
        super(ics, argList);
    }   /* ParticipantListDispatcher() */

    /**
     * Scatter and Gather take the same two inputs, the ICS context and the PREFIX argument, and
     * differ only in which IParticipantList method receives them.
     */
    public static String Scatter( ICS ics, FTValList argList )
    {
        ParticipantListDispatcher dispatcher = new ParticipantListDispatcher( ics, argList );
        try
        {
            IParticipantList we =
                    (IParticipantList) dispatcher.getInstanceObject();
            // The cast runs inside the try block, so an instance object of another type ends in
            // processException rather than escaping the command.
            we.scatter( ics, dispatcher.getRequiredString( "PREFIX" ) );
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
        ParticipantListDispatcher dispatcher = new ParticipantListDispatcher( ics, argList );
        try
        {
            IParticipantList we =
                    (IParticipantList) dispatcher.getInstanceObject();
            we.gather( ics, dispatcher.getRequiredString( "PREFIX" ) );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "Gather" );
        }
        return null;
    }

    /**
     * Stores the list's required entries on the dispatcher through setObject rather than returning
     * them, and GetOptional does the same for the optional entries.
     */
    public static String GetRequired( ICS ics, FTValList argList )
    {
        ParticipantListDispatcher dispatcher = new ParticipantListDispatcher( ics, argList );
        try
        {
            IParticipantList we =
                    (IParticipantList) dispatcher.getInstanceObject();
            dispatcher.setObject( we.getRequired() );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "GetRequired" );
        }
        return null;
    }

    public static String GetOptional( ICS ics, FTValList argList )
    {
        ParticipantListDispatcher dispatcher = new ParticipantListDispatcher( ics, argList );
        try
        {
            IParticipantList we =
                    (IParticipantList) dispatcher.getInstanceObject();
            dispatcher.setObject( we.getOptional() );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "GetOptional" );
        }
        return null;
    }

    /**
     * Arguments reach the list in USER, ROLE order, while ParticipantsDispatcher passes ROLE
     * first, so the argument order differs between the two classes.
     */
    public static String AddRequired( ICS ics, FTValList argList )
    {
        ParticipantListDispatcher dispatcher = new ParticipantListDispatcher( ics, argList );
        try
        {
            IParticipantList we =
                    (IParticipantList) dispatcher.getInstanceObject();
            we.addRequired( dispatcher.getRequiredString( "USER" ),
                            dispatcher.getRequiredString( "ROLE" ) );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "AddRequired" );
        }
        return null;
    }

    public static String AddOptional( ICS ics, FTValList argList )
    {
        ParticipantListDispatcher dispatcher = new ParticipantListDispatcher( ics, argList );
        try
        {
            IParticipantList we =
                    (IParticipantList) dispatcher.getInstanceObject();
            we.addOptional( dispatcher.getRequiredString( "USER" ),
                            dispatcher.getRequiredString( "ROLE" ) );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "AddOptional" );
        }
        return null;
    }

    /**
     * Takes the same USER and ROLE pair as the add commands, read in the same order.
     */
    public static String Delete( ICS ics, FTValList argList )
    {
        ParticipantListDispatcher dispatcher = new ParticipantListDispatcher( ics, argList );
        try
        {
            IParticipantList we =
                    (IParticipantList) dispatcher.getInstanceObject();
            we.delete( dispatcher.getRequiredString( "USER" ),
                       dispatcher.getRequiredString( "ROLE" ) );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "Delete" );
        }
        return null;
    }

    /**
     * Reads no command arguments of its own; the instance object is its only input.
     */
    public static String Clear( ICS ics, FTValList argList )
    {
        ParticipantListDispatcher dispatcher = new ParticipantListDispatcher( ics, argList );
        try
        {
            IParticipantList we =
                    (IParticipantList) dispatcher.getInstanceObject();
            we.clear();
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "Clear" );
        }
        return null;
    }

}  /* class ParticipantListDispatcher */

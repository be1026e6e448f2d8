/*
 * Exposes an IParticipants object, whose methods relate roles and participants, as static
 * commands. Each command wraps the ICS context and argument list in a dispatcher, casts the result
 * of getInstanceObject to IParticipants and makes one call. It clears the ICS error number only if
 * that call returns; exceptions go to processException with a command name. Every command returns
 * null: list results go out through setStringList, array results through setStringArray and the
 * role check through setboolean. Role and user arguments are read with the ROLE and USER keys, and
 * ROLE is always passed to IParticipants first.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IParticipants;

/** Implementation of Dispatcher for IParticipants. */
public class ParticipantsDispatcher extends BaseDispatcher
{
    /**
     * These are the keys used to read the role and user arguments in the check, add, remove and
     * per-role commands.
     */
    protected static final String ROLE = "ROLE";
    protected static final String USER = "USER";

    public ParticipantsDispatcher( ICS ics, FTValList argList )
    {
        super(ics, argList);
    }   /* ParticipantsDispatcher() */

    /**
     * The no-argument constructor leaves the dispatcher without an ICS context or argument list;
     * every command here uses the two-argument form.
     */
    public ParticipantsDispatcher() { ; }   /* ParticipantsDispatcher() */

    public static String Scatter( ICS ics, FTValList argList )
    {
        ParticipantsDispatcher dispatcher = new ParticipantsDispatcher( ics,
                argList );
        try
        {
            // The instance lookup comes before PREFIX is read, so a failure in either one lands in
            // the same catch block.
            IParticipants wg = (IParticipants) dispatcher.getInstanceObject();
            String sPrefix = dispatcher.getRequiredString( "PREFIX" );

            wg.scatter( ics, sPrefix );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "Scatter" );
        }
        return ( null );
    }   /* Scatter() */

    /**
     * Mirrors Scatter, with the same instance lookup and PREFIX argument, but passes them to
     * gather instead.
     */
    public static String Gather( ICS ics, FTValList argList )
    {
        ParticipantsDispatcher dispatcher = new ParticipantsDispatcher( ics,
                argList );
        try
        {
            IParticipants wg = (IParticipants) dispatcher.getInstanceObject();
            String sPrefix = dispatcher.getRequiredString( "PREFIX" );

            wg.gather( ics, sPrefix );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "Gather" );
        }
        return ( null );
    }   /* Gather() */

    /**
     * Takes no command arguments; only the instance object is used.
     */
    public static String Clear( ICS ics, FTValList argList )
    {
        ParticipantsDispatcher dispatcher = new ParticipantsDispatcher( ics,
                argList );
        try
        {
            IParticipants wg = (IParticipants) dispatcher.getInstanceObject();
            wg.clear();
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "Clear" );
        }
        return ( null );
    }   /* Clear() */

    /**
     * The participants result is passed to setStringList, whereas GetAllRoles uses setStringArray,
     * so the two results are stored through different setters.
     */
    public static String GetAllParticipants( ICS ics, FTValList argList )
    {
        ParticipantsDispatcher dispatcher = new ParticipantsDispatcher( ics,
                argList );
        try
        {
            IParticipants wg = (IParticipants) dispatcher.getInstanceObject();

            dispatcher.setStringList( wg.getAllParticipants() );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "GetAllParticipants" );
        }
        return ( null );
    }   /* GetAllParticipants() */

    public static String GetAllRoles( ICS ics, FTValList argList )
    {
        ParticipantsDispatcher dispatcher = new ParticipantsDispatcher( ics,
                argList );
        try
        {
            IParticipants wg = (IParticipants) dispatcher.getInstanceObject();

            dispatcher.setStringArray( wg.getAllRoles() );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "GetAllRoles" );
        }
        return ( null );
    }   /* GetAllRoles() */

    /**
     * The call receives ROLE and then USER. For example, ROLE=editor with USER=u1 becomes
     * doesParticipantHaveRole("editor", "u1"), and its result is stored through setboolean.
     */
    public static String DoesParticipantHaveRole( ICS ics, FTValList argList )
    {
        ParticipantsDispatcher dispatcher = new ParticipantsDispatcher( ics,
                argList );
        try
        {
            IParticipants wg = (IParticipants) dispatcher.getInstanceObject();

            dispatcher.setboolean( wg.doesParticipantHaveRole( dispatcher.getRequiredString( ROLE ), dispatcher.getRequiredString( USER ) ) );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "DoesParticipantHaveRole" );
        }
        return ( null );
    }   /* DoesParticipantHaveRole() */

    /**
     * Add and remove both pass ROLE before USER, matching DoesParticipantHaveRole.
     */
    public static String AddParticipant( ICS ics, FTValList argList )
    {
        ParticipantsDispatcher dispatcher = new ParticipantsDispatcher( ics,
                argList );
        try
        {
            IParticipants wg = (IParticipants) dispatcher.getInstanceObject();

            wg.addParticipant( dispatcher.getRequiredString( ROLE ),
                               dispatcher.getRequiredString( USER ) );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "AddParticipant" );
        }
        return ( null );
    }   /* AddParticipant() */

    public static String RemoveParticipant( ICS ics, FTValList argList )
    {
        ParticipantsDispatcher dispatcher = new ParticipantsDispatcher( ics,
                argList );
        try
        {
            IParticipants wg = (IParticipants) dispatcher.getInstanceObject();

            wg.removeParticipant( dispatcher.getRequiredString( ROLE ),
                                  dispatcher.getRequiredString( USER ) );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "RemoveParticipant" );
        }
        return ( null );
    }   /* RemoveParticipant() */

    /**
     * Takes a single required ROLE argument, and the participants found are stored with
     * setStringList.
     */
    public static String GetParticipantsForRole( ICS ics, FTValList argList )
    {
        ParticipantsDispatcher dispatcher = new ParticipantsDispatcher( ics,
                argList );
        try
        {
            IParticipants wg = (IParticipants) dispatcher.getInstanceObject();

            dispatcher.setStringList( wg.getParticipantsForRole( dispatcher.getRequiredString( ROLE ) ) );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "GetParticipantsForRole" );
        }
        return ( null );
    }   /* GetParticipantsForRole() */

    /**
     * The new participants come from getRequiredStringList rather than from a keyed argument,
     * while the role still comes from ROLE.
     */
    public static String SetParticipantsForRole( ICS ics, FTValList argList )
    {
        ParticipantsDispatcher dispatcher = new ParticipantsDispatcher( ics,
                argList );
        try
        {
            IParticipants wg = (IParticipants) dispatcher.getInstanceObject();

            wg.setParticipantsForRole( dispatcher.getRequiredString( ROLE ),
                                       dispatcher.getRequiredStringList() );
            ics.ClearErrno();
        }
        catch ( Exception e )
        {
            dispatcher.processException( e, "GetParticipantsForRole" );
        }
        return ( null );
    }   /* SetParticipantsForRole() */

}

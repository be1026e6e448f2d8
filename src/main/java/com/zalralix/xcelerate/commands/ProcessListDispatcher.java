/*
 * Exposes an IProcessList of process IDs as static commands. Every command wraps the ICS context
 * and argument list in a dispatcher, casts the result of getInstanceObject to IProcessList and
 * performs one call. It clears the ICS error number only when that call returns. An exception,
 * including a failed cast, is passed to processException with the command name instead. All
 * commands return null, and GetAll stores its IDs through setStringArray.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IProcessList;

public class ProcessListDispatcher extends BaseDispatcher {

  /**
   * This is the key of the single required argument read by Add and Delete.
   */
  protected static final String PROCESS = "PROCESS";

  public ProcessListDispatcher() { /* empty */ }

  public ProcessListDispatcher( ICS ics, FTValList argList )
  {
    super(ics, argList);
  }   /* ProcessListDispatcher() */

  /**
   * Scatter and Gather both hand the ICS context and the required PREFIX argument to the list, and
   * differ only in the method called.
   */
  public static String Scatter( ICS ics, FTValList argList )
  {
    ProcessListDispatcher dispatcher = new ProcessListDispatcher( ics, argList );
    try
    {
      IProcessList we = (IProcessList) dispatcher.getInstanceObject();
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
    ProcessListDispatcher dispatcher = new ProcessListDispatcher( ics, argList );
    try
    {
      IProcessList we = (IProcessList) dispatcher.getInstanceObject();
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
   * Reads no arguments; the ID array is stored on the dispatcher rather than returned.
   */
  public static String GetAll( ICS ics, FTValList argList )
  {
    ProcessListDispatcher dispatcher = new ProcessListDispatcher( ics, argList );
    try
    {
      IProcessList we = (IProcessList) dispatcher.getInstanceObject();
      dispatcher.setStringArray( we.getAllProcessIDs() );
      ics.ClearErrno();
    }
    catch ( Exception e )
    {
      dispatcher.processException( e, "GetAll" );
    }
    return null;
  }

  /**
   * Add and Delete read the same PROCESS argument, so one argument list can drive either command.
   */
  public static String Add( ICS ics, FTValList argList )
  {
    ProcessListDispatcher dispatcher = new ProcessListDispatcher( ics, argList );
    try
    {
      IProcessList we = (IProcessList) dispatcher.getInstanceObject();
      we.addProcessID( dispatcher.getRequiredString( PROCESS ) );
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
    ProcessListDispatcher dispatcher = new ProcessListDispatcher( ics, argList );
    try
    {
      IProcessList we = (IProcessList) dispatcher.getInstanceObject();
      we.deleteProcessID( dispatcher.getRequiredString( PROCESS ) );
      ics.ClearErrno();
    }
    catch ( Exception e )
    {
      dispatcher.processException( e, "Delete" );
    }
    return null;
  }

  /**
   * Uses no command arguments; clearProcessIDs acts on the instance alone.
   */
  public static String Clear( ICS ics, FTValList argList )
  {
    ProcessListDispatcher dispatcher = new ProcessListDispatcher( ics, argList );
    try
    {
      IProcessList we = (IProcessList) dispatcher.getInstanceObject();
      we.clearProcessIDs();
      ics.ClearErrno();
    }
    catch ( Exception e )
    {
      dispatcher.processException( e, "Clear" );
    }
    return null;
  }

}

/*
 * Commands for publication trees that set CLASS to the PublicationTree class name and delegate to
 * ObjectDispatcher's Create, List, Load or Root.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.commands.ObjectDispatcher;
import com.zalralix.xcelerate.site.PublicationTree;

public class PublicationTreeDispatcher extends ObjectDispatcher {
  public PublicationTreeDispatcher() {

  }

  public static String Create(ICS ics, FTValList vIn) {
    String result = null;

    FTValList list = vIn.copy();
    list.setValString("CLASS", PublicationTree.class.getName());

    result = ObjectDispatcher.Create(ics, list);

    return result;
  }

  public static String List(ICS ics, FTValList vIn) {
    String result = null;

    FTValList list = vIn.copy();
    list.setValString("CLASS", PublicationTree.class.getName());

    result = ObjectDispatcher.List(ics, list);

    return result;
  }

  public static String Load(ICS ics, FTValList vIn) {
    String result = null;

    FTValList list = vIn.copy();
    list.setValString("CLASS", PublicationTree.class.getName());

    result = ObjectDispatcher.Load(ics, list);

    return result;
  }

  /**
   * Unlike the other three commands, Root writes CLASS and OBJECTTYPE "Publication" straight into
   * vIn rather than into vIn.copy(), so the caller's list keeps both entries after the call.
   */
  public static String Root(ICS ics, FTValList vIn) {
    String result = null;

    vIn.setValString( "OBJECTTYPE", "Publication" );
    vIn.setValString( "CLASS", PublicationTree.class.getName() );

    result = ObjectDispatcher.Root( ics, vIn );

    return result;
  }
}

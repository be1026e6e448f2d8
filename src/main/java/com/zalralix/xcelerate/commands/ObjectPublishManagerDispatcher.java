/*
 * Exposes install and deinstall of the object publish manager as static commands that take an ICS
 * context and an argument list. Each command wraps those arguments in a dispatcher, gets a manager
 * from ObjectPublishManagerFactory.make and calls one operation on it. The ICS error number is
 * cleared only when that call returns normally. Any exception goes to the inherited
 * processException with the command name instead. Both commands return null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IObjectPublishManager;
import com.zalralix.xcelerate.interfaces.ObjectPublishManagerFactory;

/** Implementation of Dispatcher for IObjectPublishManager. */
public class ObjectPublishManagerDispatcher extends BaseDispatcher {
    public ObjectPublishManagerDispatcher( ICS ics, FTValList argList ) { super( ics, argList ); }
    public ObjectPublishManagerDispatcher() { /* empty */ }

    /** Installs the object publish manager. */
    public static String Install( ICS ics, FTValList argList ) {
        // The dispatcher is built before the try block so that the catch clause can still report
        // through it when the factory or the install call fails.
        ObjectPublishManagerDispatcher dispatcher = new ObjectPublishManagerDispatcher( ics, argList );
        try {
            IObjectPublishManager um = ObjectPublishManagerFactory.make( ics );
            um.install();
            ics.ClearErrno();
        } catch ( Exception e ) {
            dispatcher.processException( e, "Install" );
        }
        return null;
    }

    /** Deinstalls the object publish manager. */
    public static String Deinstall( ICS ics, FTValList argList ) {
        ObjectPublishManagerDispatcher dispatcher = new ObjectPublishManagerDispatcher( ics, argList );
        try {
            IObjectPublishManager um = ObjectPublishManagerFactory.make( ics );
            um.deinstall();
            ics.ClearErrno();
        } catch ( Exception e ) {
            dispatcher.processException( e, "Deinstall" );
        }
        return null;
    }

    protected static final String ACLLIST = "ACLLIST";
    protected static final String PASSWORD = "PASSWORD";
    protected static final String USERNAME = "USERNAME";
    protected static final String USER = "USER";
    protected static final String SITE = "SITE";
    protected static final String ROLE = "ROLE";
    protected static final String SITES = "SITES";
}

/*
 * Defines the callback that an event handler implements, together with the event names and
 * argument keys it works with. notify receives an event type and a map of event arguments and
 * returns an IRollbackObject.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

import java.util.Map;

public interface INotifiable
{

    /**
     * Constants prefixed EVENT_ name event types, and constants prefixed EVENTARG_ name keys used
     * for event arguments.
     */
    static final String EVENT_DELETESITE = "deletesite";
    static final String EVENTARG_SITEID = "pubid";
    static final String EVENTARG_SITENAME = "pubname";

    static final String EVENT_ADDSITE = "addsite";

    static final String EVENT_DELETEASSETTYPE = "deleteassettype";
    static final String EVENTARG_ASSETTYPE = "assettype";
    static final String EVENT_VOIDASSET = "voidasset";

    static final String EVENTARG_ASSETID = "assetid";

    static final String EVENT_EDITASSET = "editasset";
    static final String EVENT_DELETEASSETS = "deleteassets";
    static final String EVENTARG_ASSETIDS = "assetids";

    static final String EVENT_VOIDPROCESS = "voidprocess";
    static final String EVENTARG_PROCESSID = "processid";
    
    static final String EVENT_DELETESTATE = "deletestate";
    static final String EVENTARG_STATEID = "stateid";
    
    static final String EVENT_DELETEGROUP = "deletegroup";
    static final String EVENTARG_GROUPID = "groupid";

    public IRollbackObject notify(String eventType, Map eventArgs) throws AssetException;  
}

package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

import java.util.Map;

/**
 * Handles site deletion events.
 * 
 * When a site is deleted the workflow engine is notified of the deletion.
 */
public class WorkflowNotifySiteDelete implements INotifiable
{
    private ICS ics = null;


    public WorkflowNotifySiteDelete(ICS cs)
    {
        this.ics = cs;
    }

    /**
     * Register this class as a handler for the "deletesite" event.
     */
    public void register() throws AssetException
    {
        IEventManager we = EventManagerFactory.make(this.ics);
        // Handlers are keyed by event name and class name; deregister must pass the same pair to
        // remove this entry.
        we.registerHandler("deletesite", this.getClass().getName());
    }

    /**
     * Remove this class as a handler for the "deletesite" event.
     */
    public void deregister() throws AssetException
    {
        IEventManager we = EventManagerFactory.make(this.ics);
        we.removeHandler("deletesite", this.getClass().getName());
    }

    @Override
    public IRollbackObject notify(String eventName, Map arguments) throws AssetException
    {
        IWorkflowEngine we = WorkflowEngineFactory.make(this.ics);

        if (eventName.equals("deletesite"))
        {
            // The site id arrives under the "pubid" key; a non-String value there throws
            // ClassCastException.
            String siteid = (String) arguments.get("pubid");
            // A missing or empty id is skipped silently, so the engine is never told about a blank
            // site.
            if (siteid != null && siteid.length() > 0)
                we.noteSiteDeletion(siteid);
        }

        // Always returns null, so no rollback object is offered for this event.
        return null;
    }
}

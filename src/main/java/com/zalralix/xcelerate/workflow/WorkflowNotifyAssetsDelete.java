/*
 * Listens for the deleteassets event and reports the deleted assets to the workflow engine as
 * workflowable objects. register and deregister add or remove this class, by its class name, as
 * the handler for that event. notify turns the context's asset type and id map into one batch
 * call.
 */
package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

import java.util.Iterator;
import java.util.Map;

public class WorkflowNotifyAssetsDelete implements INotifiable
{
    private ICS ics = null;

    public WorkflowNotifyAssetsDelete(ICS cs)
    {
        ics = cs;
    }

    public void register() throws AssetException
    {
        IEventManager we = EventManagerFactory.make(ics);
        we.registerHandler("deleteassets", getClass()
                .getName());
    }

    public void deregister() throws AssetException
    {
        IEventManager we = EventManagerFactory.make(ics);
        we.removeHandler("deleteassets", getClass()
                .getName());
    }

    /**
     * Acts only on deleteassets when assettype is non-empty and assetids is a non-empty map;
     * otherwise it does nothing. Returns null in every case.
     */
    @Override
    public IRollbackObject notify(String eventname, Map context)
            throws AssetException
    {
        IWorkflowEngine we = WorkflowEngineFactory.make(ics);
        if (eventname.equals("deleteassets"))
        {
            String assettype = (String) context.get("assettype");
            Map assetids = (Map) context.get("assetids");
            if ((assettype != null) && (assettype.length() > 0)
                    && (assetids != null) && (assetids.size() > 0))
            {
                IWorkflowableObject[] wco = new IWorkflowableObject[assetids
                        .size()];
                // The ids come from the map's values, not its keys; each must be a String holding
                // a number, since new Long throws NumberFormatException otherwise. Three values
                // give three WorkflowAsset objects and one noteObjectsDeletion call with all of
                // them.
                Iterator idit = assetids.values().iterator();
                int count = 0;

                while (idit.hasNext())
                {
                    String id = (String) idit.next();
                    IWorkflowableObject tset = new WorkflowAsset(ics, assettype,
                            new Long(id));
                    wco[count++] = tset;
                }
                we.noteObjectsDeletion(wco);
            }
        }
        return null;
    }
}

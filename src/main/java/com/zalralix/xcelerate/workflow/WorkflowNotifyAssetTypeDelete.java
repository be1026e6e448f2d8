/*
 * Listens for the deleteassettype event and passes the deleted asset type name to the workflow
 * engine. register and deregister add or remove this class, by its class name, as the handler for
 * that event, and notify does the forwarding.
 */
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

public class WorkflowNotifyAssetTypeDelete implements INotifiable
{
    private ICS ics = null;

    public WorkflowNotifyAssetTypeDelete(ICS cs)
    {
        ics = cs;
    }

    public void register() throws AssetException
    {
        IEventManager we = EventManagerFactory.make(ics);
        we.registerHandler("deleteassettype", getClass()
                .getName());
    }

    public void deregister() throws AssetException
    {
        IEventManager we = EventManagerFactory.make(ics);
        we.removeHandler("deleteassettype", getClass()
                .getName());
    }

    /**
     * Acts only on deleteassettype with a non-empty assettype in the context; any other event or
     * an empty type does nothing. The engine is made before the event check. Returns null in every
     * case.
     */
    @Override
    public IRollbackObject notify(String eventname, Map context)
            throws AssetException
    {
        IWorkflowEngine we = WorkflowEngineFactory.make(ics);
        if (eventname.equals("deleteassettype"))
        {
            String assettype = (String) context.get("assettype");
            if ((assettype != null) && (assettype.length() > 0))
            {
                we.noteAssetTypeDeletion(assettype);
            }
        }
        return null;
    }
}

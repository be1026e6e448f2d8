package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.AssetDefaultTemplateManagerFactory;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IAssetDefaultTemplateManager;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Map;

/**
 * Class to register the AssetDefaultTemplate with the event manager.
 * When an asset type is deleted the default templates for that asset type
 * are deleted.
 */
public class AssetDefaultTemplateNotifyAssetTypeDelete implements INotifiable
{
    private ICS ics = null;

    /**
     * Construct a AssetDefaultTemplateNotifyAssetTypeDelete object.
     * @param cs An ICS object
     */
    public AssetDefaultTemplateNotifyAssetTypeDelete(ICS cs)
    {
        ics = cs;
    }

    /**
     * Register the object to be notified when an asset type is removed.
     * @throws AssetException An unexpected error occurred.
     */
    public void register() throws AssetException
    {
        IEventManager we = EventManagerFactory.make(ics);
        // The handler is registered by class name, so deregister must pass the same event name and
        // the same class name.
        we.registerHandler("deleteassettype", getClass().getName());
    }

    /**
     * Remove the request from being notified when an asset type is removed.
     * @throws AssetException An unexpected error occurred.
     */
    public void deregister() throws AssetException
    {
        IEventManager we = EventManagerFactory.make(ics);
        we.removeHandler("deleteassettype", getClass().getName());
    }


    /**
     * Handler to be invoked when an Asset Type is removed.
     * @param eventName The name of the event to notify.
     * @param arguments The Map of the arguments passed in the event, these
     * arguments will be shared with the other object listening for this 
     * event and MUST NOT be modified.
     * @return Always null.
     * @throws AssetException Indicates a database error occurred.
     */
    public IRollbackObject notify(String eventName, Map arguments) throws AssetException
    {
        IAssetDefaultTemplateManager adt = AssetDefaultTemplateManagerFactory.make(ics);
        // Any other event name is ignored.
        if(eventName.equals("deleteassettype"))
        {
            String assettype = (String)arguments.get("assettype");
            // A missing or empty asset type deletes nothing. The shared arguments map is only
            // read, never modified.
            if(assettype != null && assettype.length() > 0)
            {
                adt.deleteAssetType(assettype);
            }
        }
        // Returning null means no rollback object is supplied for these deletes.
        return null;
    }
}

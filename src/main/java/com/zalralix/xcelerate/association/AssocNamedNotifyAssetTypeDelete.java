/*
 * Deletes named association definitions when an asset type is deleted. register and deregister add
 * or remove this class, by class name, as the handler for deleteassettype events;
 * AssocNamedManager calls them from install and deinstall. notify first deletes every definition
 * whose asset type is the deleted type, then every one whose child type is that type, and it
 * returns null.
 */
package com.zalralix.xcelerate.association;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.AssocNamedManagerFactory;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IAssocNamedManager;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Map;

/**
 * AssocNamedNotifyAssetTypeDelete handles events occurring downstream
 * that impact the integrity of names association objects
 */

public class AssocNamedNotifyAssetTypeDelete implements INotifiable
{
    private ICS ics = null;

    public AssocNamedNotifyAssetTypeDelete(ICS cs)
    {
        ics = cs;
    }

    /**
     * Register with EventManager
     */
    public void register()
        throws AssetException
    {
        // Register for deleteassettype events with EventManager
        IEventManager we = EventManagerFactory.make(ics);
        we.registerHandler("deleteassettype",this.getClass().getName() );
    }

    public void deregister()
        throws AssetException
    {
        // Deregister for deleteassettype events with EventManager
        IEventManager we = EventManagerFactory.make(ics);
        we.removeHandler("deleteassettype",this.getClass().getName() );
    }

    /**
     * notify receives events from manager based on registration
     * @param eventName String
     * @param arguments Map
     */
    @Override
    public IRollbackObject notify(String eventName, Map arguments)
        throws AssetException
    {
        IAssocNamedManager anm = AssocNamedManagerFactory.make(ics);
        // Any other event name is ignored, and a missing or empty assettype argument does nothing.
        if(eventName.equals("deleteassettype")){
            String assettype = (String)arguments.get("assettype");
            if(assettype != null && assettype.length() >0){
                IAssocNamed[] ans = anm.getItems(assettype,null,null,null,null,null);
                if(ans != null){
                    for(int i=0;i<ans.length;i++){
                        anm.delete(ans[i].getID());
                    }
                }
                // This query runs after the first round of deletes, so a definition whose asset
                // type and child type are both the deleted type is already gone and is not deleted
                // twice.
                IAssocNamed[] ans2 = anm.getItems(null,assettype,null,null,null,null);
                if(ans2 != null){
                    for(int i=0;i<ans2.length;i++){
                        anm.delete(ans2[i].getID());
                    }
                }
            }
        }
        return null;
    }
}

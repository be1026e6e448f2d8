package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EventManagerFactory;
import com.zalralix.xcelerate.interfaces.IEventManager;
import com.zalralix.xcelerate.interfaces.IImplicitCheckoutManager;
import com.zalralix.xcelerate.interfaces.INotifiable;
import com.zalralix.xcelerate.interfaces.IRollbackObject;
import com.zalralix.xcelerate.interfaces.ImplicitCheckoutManagerFactory;

import java.util.Map;

/**
 This notifiable software attaches itself to the deleteassets 
 event and when deleteassets is fired, ensures that no current
 implicit or explicit checkouts exist for that asset.  
 **/

public class ImplicitCheckoutNotifyAssetsDelete implements INotifiable
{
  private ICS ics = null;

  /**
   Constructor for the ImplicitCheckoutNotifyAssetsDelete object
   @param cs  the ICS context
   **/
  public ImplicitCheckoutNotifyAssetsDelete(ICS cs)
  {
    ics = cs;
  }

  /** 
   * Used for Hub notification and registration
   */
  public void register() throws AssetException
  {
    IEventManager we = EventManagerFactory.make(ics);
    // The handler is registered under the runtime class name, so register and deregister must run
    // on the same class for removal to match.
    we.registerHandler("deleteassets",getClass().getName());

  }

  /** 
   * Used for Hub deregistration
   */
  public void deregister() throws AssetException
  {
    IEventManager we = EventManagerFactory.make(ics);
    we.removeHandler("deleteassets",getClass().getName());
  }

  /** 
   * Notify implementation when deleteassets is fired
   */
  @Override
  public IRollbackObject notify(String eventName, Map arguments) throws AssetException
  {
    // The manager is made before the event name is checked, so it is created even for events this
    // handler ignores.
    IImplicitCheckoutManager icmgr = ImplicitCheckoutManagerFactory.make(ics);
    //check the event we are listening to.
    if(eventName.equals("deleteassets"))
    {
      //get assetids
      String assettype = (String)arguments.get("assettype");
      Map assetIDs = (Map)arguments.get("assetids");
      // Checkouts are cleared only when both the asset type and the id map are non-empty.
      // Otherwise the event passes with no effect.
      if(assettype != null && assettype.length() > 0 &&
        assetIDs != null && assetIDs.size() > 0)
      {
        icmgr.clearCheckouts(assettype,assetIDs);
      }
    }
    // No rollback object is offered, whether or not checkouts were cleared.
    return null;
  }
}

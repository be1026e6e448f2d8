/*
 * Returns the publish target manager cached in the context under a fixed name, creating a
 * PubTargetManager and storing it when the slot is empty or holds another type.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.PubTargetManager;

public class PubTargetManagerFactory
{
  private static final String PUBTARGETMANAGERNAME = "_PUBTARGETMANAGER_";

	private PubTargetManagerFactory()
	{
	}

	/**
	 * Create (or fetch) the publish target manager
   *
   * @param ics the context we are running from
	 */
	public static IPubTargetManager make(ICS ics) throws AssetException
	{
		IPubTargetManager rval = null;
    Object o = ics.GetObj(PUBTARGETMANAGERNAME);
    // instanceof alone already rejects null, so this reuses only a stored IPubTargetManager.
    if ((o != null) && (o instanceof IPubTargetManager)) {
      rval = (IPubTargetManager) o;
    }
    else {
		  rval = new PubTargetManager(ics);
      ics.SetObj(PUBTARGETMANAGERNAME,rval);
    }
    return rval;
	}
}

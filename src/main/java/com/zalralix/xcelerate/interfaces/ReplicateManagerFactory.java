package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Create an interface over the replication manager where the implementation object is done
 * 
 */

public class ReplicateManagerFactory
{
	/**
	 * Name of the Replication manager object we are gonna store
	 */
	
    private static final String REPLICATEMANAGERNAME = "_REPLICATEMANAGER_";
    
    /**
     * Not constructable
     */
    
    private ReplicateManagerFactory()
    {
    }
    
    /**
     * Create a replicate manager and set it, or fetch the one out of the ICS if it is there
     * 
     * @param ics object interface to the ContentServer
     * @return replication manager interface to the implementation
     * @exception AssetException if something goes wrong
     */
    
	public static IReplicateManager make(ICS ics) throws AssetException
   {
		IReplicateManager rval = null;
		Object o = ics.GetObj(REPLICATEMANAGERNAME);
		
		// One replication manager per ICS context, stored under REPLICATEMANAGERNAME. If its
		// constructor throws AssetException, nothing is stored and the next call tries again.
		if ((o != null) && (o instanceof IReplicateManager))
			rval = (IReplicateManager) o ;
		else
        {
			rval = new com.zalralix.xcelerate.sitebuilder.ReplicateManager(ics);
			ics.SetObj(REPLICATEMANAGERNAME,rval);
        }
		return (rval) ;
		
	}
}

/*
 * Returns the temporary-objects manager kept in the ICS object store under a fixed key, making and
 * storing a TempObjects on first use.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.common.TempObjects;

public class TempObjectsFactory
{
    private static final String objectName = "_TEMPOBJECTS_";

    private TempObjectsFactory()
    {
        
    }
    
    
    public static ITempObjects make (ICS ics) throws AssetException
    {
    
        Object x = ics.GetObj( objectName );

        //Create tempobjects manager Object if it doesn't exist.
        if (x == null || !(x instanceof ITempObjects))
        {
            // Anything of another type under the key is replaced, so later calls on this ICS get
            // the same manager.
            x = new TempObjects(ics) ;
            ics.SetObj(objectName,x);
        }
    
        return (ITempObjects)x;
    } 
}

package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.MirrorQueue;

/**
 * This is the interface that the ExternalClients table class MUST implement in order to have 
 * instances of the ExternalClients object in an assets mirror queue.  We use this interface in 
 * order to keep the no-cyclical dependency between the Asset and AssetEntry classes
 */
public interface IComplexObjectTable
{
    /**
    * All objects that are used by assets that should be checked for "dirty" state need to be objects
    * that implement the IComplexObject interface.  These objects are used to save out/load in asset state
    * data from the database.  This method is called to actually save out the objects contained in the mirror
    * queue
    */
    public void saveMirroredObjects(String id) throws AssetException;

    /**
    * All objects that are used by assets that should be checked for "dirty" state need to be objects
    * that implement the IComplexObject interface.  These objects are used to save out/load in asset state
    * data from the database.  This method is called to actually load in the objects contained in the mirror
    * queue
    */
    public void    mirrorObjects(String[] completeCommandString, MirrorQueue mirrorQueue) throws AssetException;

}

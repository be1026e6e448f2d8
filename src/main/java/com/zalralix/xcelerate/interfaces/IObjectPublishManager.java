package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.FTVAL;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.publish.MirrorQueue;

/**
 * All data here is keyed by mirror session id. addData takes rows as FTVAL arrays holding entity
 * id, entity type and timestamp, in that order. readData and sendRows read the rows back, and
 * deleteMirrorSession erases the lookup data for a session.
 */
public interface IObjectPublishManager
{
    /**
    * This method installed the ObjectData infrastructure expected by the
    * ObjectData class.  It adds the items needed to SystemList
    */
    public void install() throws AssetException;

    /**
    * This method removes from SystemList the instance needed for the ObjectData.
    */
    public void deinstall() throws AssetException;

    /*
    * Puts assetid, assettype fttime tuples into the table
    * @param mirrorSessionID the mirror session id that is currently being mirrored.
    * @param data a list of tuples to be added into the table.  This is an array
    * of formalVals where val0 is the entity id, val1 is the entity type, and val2 is the
    * timestamp 
    */
    public void addData(String mirrorSessionID, FTVAL[] data) throws AssetException;

    /**
    * Sends rows back to the caller in batches.
    *
    * @param mirrorSessionID the mirror session id we wish to send back
    * @param mirrorQueue the mirror queue to add the rows to.
    * @throws AssetException
    */
    public void sendRows(String mirrorSessionID, MirrorQueue mirrorQueue) throws AssetException;

    /**
    * Reads in the ObjectData for this object.
    * 
    * @param mirrorSessionID the id of the mirror session whose assets we are to look up.
    * @return a ListBasic containing rows of operation data
    */
    public IListBasic readData(String mirrorSessionID) throws AssetException;


    /**
    * This method erases lookup data associated with the mirror session in the 
    * MirrorObjectTable_ex table
    */
    public void deleteMirrorSession(String sessionID) throws AssetException;


}

package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Stores values under dynamic names in a database table. install creates the table and deinstall
 * removes it together with every stored value. read returns an IList even for one name. write
 * takes the type and the multiple flag as Strings.
 */
public interface ITNameManager
{
    /**
     * creates a table in the database used for this object
     */
    public void install() throws AssetException;
    
    /**
     * removes the table from the database
     */
    public void deinstall() throws AssetException;
    
    /**
     * given a name, looks up the value
     * 
     * @param name name of dynamic name
     * @return value of dynamic name
     */
    public IList read(String name) throws AssetException;
    
    /**
     * given names, looks up the values
     * 
     * @param names names of dynamic names as IList
     * @return values of dynamic names as a IList
     */
    public IList readMultiple(IList names) throws AssetException;

    /**
     * writes the value associated with the name to the database
     * 
     * @param name name of dynamic name
     * @param value value of dynamic name
     * @param type type of the value
     * @param multiple true if a multiple object
     */
    public void write(String name, String value, String type, String multiple) throws AssetException;
    
    /**
     * deletes the value by name from the database
     * 
     * @param name name of dynamic name
     */
    public void delete(String name) throws AssetException;

    /**
     * replicates the values associated with the names to the current manager
     * 
     * @param names names to replicate
     * @param replicator replicator
     */
    public void replicate(IList names, IReplicate replicator) throws AssetException;
}

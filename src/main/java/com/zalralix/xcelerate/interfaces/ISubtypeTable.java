package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * this interface provides a method to manage the subtypes of the elements in 
 * the column of a table.  
 * In addition to inserting subtypes into the source tables, this package provides 
 * methods of retrieving subtypes on any number of assets which is then used for 
 * further operations on those assets.
 */
public interface ISubtypeTable
{
    /** 
     * creates a table based on the connection information found in sessionData
     *
     * @param ownerColumn the column whose subtypes we are managing
     */
    public void install(String ownerColumn) throws AssetException;

    /**
     * deletes the table that manages subtypes for a column
     */
    public void deinstall() throws AssetException; 

    /**
     * sets the subtype in the table, only one per owner
     * 
     * @param owner is an id which identifies the asset
     * @param subtypes a hierarchical list of subtypes
     */
    public void setSubtype(String owner, ISubtypeList subtypes) 
	throws AssetException;

    /**
     * gets the subtype in the table based on the owner
     * 
     * @param owner is an id which identifies the asset
     * @return a List object
     */
    public ISubtypeList getSubtype(String owner) throws AssetException;

    /**
     * gets the column managed by this set of subtypes
     *
     * @return the column managed by this set of subtypes
     */
    public String getOwnerColumn();

    /**
     * deletes the subtype from the table
     * 
     * @param owner is the id which identifies the asset
     */
    public void deleteOwner(String owner) throws AssetException;
 
    /**
     * deletes the subtypes from the table for all owners
     * 
     * @param owners a String array with the list of owners whose subtypes we
     * want to delete.
     */
    public void deleteOwners(String[] owners) throws AssetException;
}

package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;

/**
 * interface for table that stores temporary objects for search
 */
public interface ITempObjects 
{
    /** 
     * create an instance of this class
     */ 
    public void install() throws AssetException;

    /**
     * remove this table
     */ 
    public void deinstall() throws AssetException;

    /** 
     * @return true if the time between tempid stored in the database
     * and curent time is less than the tempobjects.keep.time
     *
     * @param tempid 
     */
    public boolean isValid(String tempid)
	throws AssetException;

    /** 
     * get a temporary object using the tempid
     * 
     * @param tempid
     * @param objecttype1
     * @exception AssetException - if caused by an error
     * @returns a String representing the object
     */
    public String getTempObject(String tempid, String objecttype1)
	throws AssetException;
    
    /** 
     * get a temporary objects using the tempid
     *
     * @param tempids
     * @param objecttype1
     * @exception AssetException if caused by an error
     * @return IListBasic of objects 
     */
    public IListBasic getTempObjects(IList tempids, String objecttype1)
	throws NoSuchFieldException, AssetException;

    /** 
     * store off the temporary object in the table and get the corresponding
     * tempid will be greater than the max ever used
     *   
     * @param objecttype1
     * @param object
     * @param tempid identifies objecttype1 (most likely flextype definition id)
     * @exception AssetException if caused by an error
     * @returns String representing the object
     */    
    public String setTempObject(String objecttype1, String object, String tempid)
	throws AssetException;
	
    /**        
     * get the id of a temporary object that is based on the objecttype1
     * 
     * @param objecttype1 (most likely flextype definition id) 
     * @exception AssetException if caused by an error
     * @return String with the objects tempid
     */
    public String getTempObjectId(String objecttype1)
	throws NoSuchFieldException, AssetException;

    /**       
     * store off the temporary objects in the table and get the corresponding
     * tempid will be greater than the max ever used
     *  
     * @param objecttypes IListBasic with 2 columns, 
     *        first is objecttype1 (most likely flextype definition id) 
     *        second is the object
     * @exception AssetException if caused by an error
     * @return IListBasic with the tempid and objecttype1 (most likely flextype definition id)
     */
    public IListBasic setTempObjects(IListBasic objecttypes, String tempid)
	throws NoSuchFieldException, AssetException;

    /** 
     * delete a temporary object by tempid
     *
     * @param tempid
     * @exception AssetException if caused by an error
     */
    public void deleteTempObject(String tempid)
	throws AssetException;
    
    /** 
     * delete all values in the data table
     *
     * @exception AssetException if caused by an error
     */
    public void flushAll()
	throws AssetException;
}

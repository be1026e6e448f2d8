package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
* This class represents a set of processes on a list
*/
public interface IProcessList
{
    /**
    * Name of the processes in a ProcessList in xml
    */
    public static final String PROCESS = "process";

    /**
    * This method will return a dupe of this object
    */
    public Object clone();

    /**
     *   @param ics the ics object
     *   @param prefix the prefix for the serialized version of the object.
    */
    public void scatter(ICS ics, String prefix);
    // Pull this object from the ics data structure.
    public void gather(ICS ics, String prefix);


    /**
     * This method returns the list of process IDs associated with this asset
     *
     * @return An array of Strings containing the list of process IDs for this asset
     */
    public String[] getAllProcessIDs();

    /**
     * This method will add a processID on this asset
     *
     * @param processID the id of the process to associate
     */
    public void addProcessID(String processID);

    /**
     * This method will add a list of processIDs on ths asset
     *
     * @param processID the array of processIDs to associate on this asset
     */
    public void addProcessIDs(String[] processID);

    /**
     * This method will delete a specific processID on this asset
     *
     * @param processID the id of the process to delete
     */
    public void deleteProcessID(String processID);


    /**
     * This method will clear the list of processes that are associated with this asset.  
     * Please use with care
     *
     */
    public void clearProcessIDs();

}

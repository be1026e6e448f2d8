package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Keeps a record of distributed files per site. clearDistribution and deleteTarget both take a
 * site name. deleteTarget is meant for when the target itself is removed.
 */
public interface IDistributionList
{

    /**
     * This method installed the DistributionList infrastructure expected by the 
     * DistributionList class.  It adds the items needed to SystemList, creates the
     * DistributionFileList table.
     */
    public void install() throws AssetException;

    /**
     * This method removes from SystemList the instance needed for the DistributedFileList.  It
     * also drops the table
     */
    public void deinstall() throws AssetException;

    /**
     * Records the files listed in fileList as distributed for one site.
     */
    public void noteDistributedFiles(String siteName, IList fileList) throws AssetException, NoSuchFieldException;

    /**
     * Given a site and an IList, returns an IList of files to distribute for that site.
     */
    public IList getFilesToDistribute(String sitename, IList itr2) throws AssetException, NoSuchFieldException;

    public void clearDistribution(String sitename) throws AssetException;

    /**
     * This deletes all entries in the DistributedFileList that are for this target.
     * This method is to be used when a site definition officially have its files removed.
     * In other words once the target is actually deleted, this method should be called.
     * 
     * @param sitename  the target we are to delete
     */
    public void deleteTarget(String sitename) throws AssetException;
}

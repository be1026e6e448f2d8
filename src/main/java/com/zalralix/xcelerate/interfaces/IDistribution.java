package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

/**
 * Files are grouped under aliases. addDistribution adds one file to an alias, getAliases lists the
 * aliases, and getFileSpecs lists the files of one alias.
 */
public interface IDistribution 
{
    public static final String ALIAS = "alias";
    public static final String FILES  = "files";


	/**
	* This will populate the instance with the correct information that lists out
	* all of the files needed for the several different distribution files.
	* @ param ics: the ics object
	* @ param prefix: the prefix for the serialized version of the object.
	*/
	public void scatter(ICS ics, String prefix);


	/**
	* This gathers in the Distribution Data
	*/
	public void gather(ICS ics, String prefix);

    /**
     * THis returns the aliases assigned for this ditsribution
     */

    public String[] getAliases();

     /**
     * THis lets designers add to the distribution list
     */

    public void addDistribution(String alias, String file);

    /**
     * This lets designers clear the distribution list
     */
    public void clearDistribution();

    /**
     * This lets designers look at the list of distribution files for a given alias
     */
    public String[] getFileSpecs(String alias);



}

/*
 * Defines an active-list entry that links a user to an asset with a description and a date. It has
 * accessors for each field and scatter and gather methods that take an ICS and a prefix.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IActiveItem {
	
	/**
	 * Field name constants; implementations may combine them with the scatter and gather prefix.
	 */
	String ID = "id";
	String DESCRIPTION = "description";
	String DATE = "date";
	String ASSETTYPE = "assettype";
	String ASSETID = "assetid";
	String USERID = "userid";
	
	String getID();
	
	void scatter(ICS ics,String prefix);
	void gather(ICS ics,String prefix);
	
	String getDescription();
	void setDescription(String description);
	
	String getDate();
	/**
     * Sets date field to current date.
     */
    void updateDate();
	
	String getAssetType();
	void setAssetType(String assetType);
	
	Long getAssetID();
	void setAssetID(Long assetID);
	
	String getUserID();
	void setUserID(String userID);
}

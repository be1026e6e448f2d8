/*
 * Holds one active-list entry and copies its six fields to and from ICS variables whose names
 * start with a caller-given prefix. scatter writes null fields as empty strings, and gather turns
 * empty strings back into null, so nulls survive a scatter followed by a gather with the same
 * prefix. The constructor stamps the entry with the current time through updateDate.
 */
package com.zalralix.xcelerate.activelist;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cs.core.db.Util;
import com.zalralix.xcelerate.interfaces.IActiveItem;

import java.util.Date;

/**
 * ActiveItem
 * 
 * Active Item instance object
 * 
 * 
 */
public class ActiveItem implements IActiveItem{

	/**
	 * Every field except date stays null until it is set or gathered.
	 */
	private String id = null;
	private String description = null;
	private String date = null;
	private String assetType = null;
	private Long assetID = null;
	private String userID = null;

	/**
	 * Constructor 
	 * 
	 */
	public ActiveItem() 
	{
		updateDate();
	}

	/**
	 * updateDate
	 *  
	 */
	@Override
	public void updateDate() 
	{
		// Uses the current time formatted by Util.formatJdbcDate; gather or setDate can replace it
		// later.
		date = Util.formatJdbcDate(new Date());
	}
	
	/**
	 * getID
	 *  
	 */
	@Override
	public String getID() { return id; }
	
	/**
	 * setID
	 *  
	 */	
	public void setID(String newId) { id = newId; }

	/**
	 * scatter
	 *  
	 */	
	@Override
	public void scatter(ICS ics, String prefix) 
	{
		// Variable names are the prefix plus a lowercase suffix, e.g. prefix "item_" gives
		// "item_assetid"; gather must use the same prefix to read them back.
		setVar(ics, prefix+"id", id);
		setVar(ics, prefix+"description", description);
		setVar(ics, prefix+"date", date);
		setVar(ics, prefix+"assettype", assetType);
		setVarLong(ics, prefix+"assetid", assetID);
		setVar(ics, prefix+"userid", userID);
	}

	/**
	 * gather
	 *  
	 */	
	@Override
	public void gather(ICS ics, String prefix) 
	{
		id = getVar(ics, prefix+"id");
		description = getVar(ics, prefix+"description");
		date = getVar(ics, prefix+"date");
		assetType = getVar(ics, prefix+"assettype");
		assetID = getVarLong(ics, prefix+"assetid");
		userID = getVar(ics, prefix+"userid");
	}
	
	/**
	 * setVar
	 *  
	 */	
	private static void setVar(ICS ics, String varname, String value) 
	{
		// ICS receives "" instead of null, so a later getVar maps the value back to null.
		if (value != null) {
			ics.SetVar(varname, value);
		} else {
			ics.SetVar(varname, "");
		}
	}

	/**
	 * setVarLong
	 *  
	 */	
	private static void setVarLong(ICS ics, String varname, Long value) 
	{
		if (value == null) {
			ics.SetVar(varname, "");
		} else {
			ics.SetVar(varname, value.toString());
		}
	}	

	/**
	 * getVar
	 *  
	 */		
	private static String getVar(ICS ics, String varname) 
	{
		String value = ics.GetVar(varname);
		// A missing variable and an empty one both come back as null.
		if (value == null || value.length() == 0) {
			return null;
		} else {
			return value;
		}
	}	

	/**
	 * getVarLong
	 *  
	 */		
	private static Long getVarLong(ICS ics, String varname) 
	{
		String value = getVar(ics, varname);
		if (value == null) {
			return null;
		} else {
			// new Long throws NumberFormatException for non-numeric text such as "abc". The
			// exception leaves gather with id, description, date and assetType already
			// overwritten.
			return new Long(value);
		}
	}

	/**
	 * getDescription
	 *  
	 */
	@Override
	public String getDescription() { return description; }

	/**
	 * setDescription
	 *  
	 */
	@Override
	public void setDescription(String newDescription) { description = newDescription; }

	/**
	 * getDate
	 *  
	 */
	@Override
	public String getDate() { return date; }

	/**
	 * setDate
	 *  
	 */
	public void setDate(String newDate) { date = newDate; }

	/**
	 * getAssetType
	 *  
	 */	
	@Override
	public String getAssetType() { return assetType; }

	/**
	 * setAssetType
	 *  
	 */	
	@Override
	public void setAssetType(String newValue) { assetType = newValue; }

	/**
	 * getAssetID
	 *  
	 */	
	@Override
	public Long getAssetID() { return assetID; }

	/**
	 * setAssetID
	 *  
	 */	
	@Override
	public void setAssetID(Long newValue) { assetID = newValue; }

	/**
	 * getUserID
	 *  
	 */	
	@Override
	public String getUserID() { return userID; }

	/**
	 * setUserID
	 *  
	 */	
	@Override
	public void setUserID(String newValue) { userID = newValue; }
}

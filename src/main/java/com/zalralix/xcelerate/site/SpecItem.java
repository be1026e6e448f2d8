package com.zalralix.xcelerate.site;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ISpecItem;

/**
 * Holds the object name, object id and copy mode of one spec item as strings. Each starts empty,
 * and any of them can be set to null through the setters.
 */
public  class SpecItem implements ISpecItem
{

	private String objname = "";
	private String objid = "";
	private String copymode = "";


	private static final String objectField = "object";
	private static final String objectidField = "objectid";
	private static final String copymodeField = "copymode";	

	/**
	 * Scatters the internal variables as CS variables
	 *
	 * @param ics_ 	ICS interface pointer
	 * @param prefix_	A String for prepending
	 */
	@Override
	public void scatter(ICS ics_, String prefix_)
	{
		// Each value is set in a CS variable named by the prefix plus the field name. For example,
		// prefix "p:" gives "p:object", "p:objectid" and "p:copymode".
		ics_.SetVar(prefix_ + objectField, getObjectName());
		ics_.SetVar(prefix_ + objectidField, getObjectId());
		ics_.SetVar(prefix_ + copymodeField, getCopyMode());		
	}

	/**
	 * Gathers in coming CS variables to internal variables.
	 *
	 * @param ics_	CS interface pointer
	 * @param prefix_	A string for prepending
	 */
	@Override
	public void gather(ICS ics_, String prefix_)
	{
		// A missing CS variable leaves the current value unchanged, so a partial gather only
		// overwrites the fields that are present.
		String value = ics_.GetVar(prefix_ + objectField);
		if (value != null)
		{
			setObjectName(value);
		}
    
		value = ics_.GetVar(prefix_ + objectidField);
		if (value != null)
		{
			setObjectId(value);
		}
    
		value = ics_.GetVar(prefix_ + copymodeField);
		if (value != null)
		{
			setCopyMode(value);
		}
	}

	/**
	 * sets the object name to the input 
	 * 
	 * 
	 * @param objectname_	String to be set
	 */
	@Override
	public void setObjectName(String objectname_) 
	{
			objname =objectname_;
	}

	/**
	 * Gets the name of the object to which the attribute belongs to.
	 *  
	 * @return	The name of the object as a String.
	 */
	@Override
	public String getObjectName() 
	{
			return objname;
	}

	/**
	 * sets the object id  to the input 
	 * 
	 * @param id_	String to be set
	 */
	@Override
	public void setObjectId(String id_) 
	{
		objid = id_;
	}

  
	/**
	 * Gets the id of the object 
	 * 
	 * @return	The id of the object as a String
	 */
	@Override
	public String getObjectId() 
	{
			return objid;
	}

	/**
	 * sets the copymode to the input 
	 * 
	 * @param mode_	String to be set
	 */
	@Override
	public void setCopyMode(String mode_) 
	{
		copymode = mode_;
	}

	/**
	 * Gets the copymode of the specitem 
	 * 
	 * @return	The copymode as a String
	 */
	@Override
	public String getCopyMode() 
	{
		return copymode;
	}
	
	
}

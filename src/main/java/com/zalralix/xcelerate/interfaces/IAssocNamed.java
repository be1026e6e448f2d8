/*
 * Declares a named association from an asset type to a child asset type. It also carries an id, a
 * description, a dependency type, a multivalued marker and an ISubtypeList. scatter and gather
 * copy it to and from ICS under a prefix.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface IAssocNamed
	{
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String DESCRIPTION = "description";
	public static final String ASSETTYPE = "assettype";
	public static final String CHILDASSETTYPE = "childassettype";
	public static final String DEPTYPE = "deptype";
	public static final String MULTIVALUED = "multivalued";

	public void setID(String id);

	public void setName(String name);

	public void setType(String assetType);

	public void setDescription(String description);

	public void setChildType(String childType);
	
	public void setDepType(String depType);
	
	/**
	 * setVar takes both an asset subtype and a child subtype, whereas appliesToSubtype checks a
	 * single subtype string.
	 */
	public void setVar(ICS ics, String assetSubtype, String childSubtype);

	public void setSubtypes(ISubtypeList subtypes);

	public String getName();

	public String getType();

	public String getDescription();

	public String getChildType();
	
	public String getDepType();

	/**
	 * getMultivalued returns the marker as a String and isMultivalued returns a boolean. This
	 * interface declares no setter for either.
	 */
	public String getMultivalued();

	public boolean isMultivalued();

	public String getID();

	public ISubtypeList getSubtypes();

	public void scatter(ICS ics, String prefix);
	
	public void gather(ICS ics, String prefix);	
	
	public boolean appliesToSubtype(String subtype);
	}

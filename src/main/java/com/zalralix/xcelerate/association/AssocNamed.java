/*
 * Holds one named association's properties and moves them to and from ICS variables: scatter
 * writes each field under a caller-chosen prefix, and gather reads the same names back. Nulls are
 * written as empty strings and empty variables are read back as null, so a scatter then gather
 * with the same prefix restores nulls. The subtype list is gathered and scattered with that same
 * prefix.
 */
package com.zalralix.xcelerate.association;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.ISubtypeList;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;

import java.io.Serializable;
import java.util.Hashtable;

public class AssocNamed implements Serializable, IAssocNamed
{
	private static final long serialVersionUID = 3615292610053735534L;
	private String id = null;
	private String name = null;
	private String description = null;
	private String assettype = null;
	private String childassettype = null;
	private String deptype = null;
	private String multivalued = null;
	/**
	 * Starts as an AssocNamedSubtypeList so gather, scatter and appliesToSubtype can call it
	 * before setSubtypes; those calls use it directly, so setSubtypes needs a non-null list.
	 */
	private ISubtypeList subtype = new AssocNamedSubtypeList();
	private Hashtable hashstrs = new Hashtable();
	
	public AssocNamed()
	{
		// A new object starts with the string depTypeToString gives for 0, not null; gather
		// replaces it, with null if the variable is empty.
		deptype = ApprovedAssetDependencies.depTypeToString( 0 );
	}
		
	public void setID(String ID)
	{
		id = ID;
	}
	
	public String getID()
	{
		return id;
	}

	public void setName(String Name)
	{
		name = Name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setDescription(String Description)
	{
		description = Description;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setType( String AssetType )
	{
		assettype = AssetType;
	}
	
	public String getType()
	{
		return assettype;
	}
	
	public void setChildType( String ChildAssetType )
	{
		childassettype = ChildAssetType;
	}
	
	public String getChildType()
	{
		return childassettype;
	}
	
	public void setDepType( String DepType )
	{
		deptype = DepType;
	}
	
	public String getDepType()
	{
		return deptype;
	}

	public boolean isMultivalued()
	{
		// Only exactly "T" gives true; null, "", "t" or "F" all give false.
		if (multivalued != null && multivalued.length() != 0)
			return multivalued.equals("T");
		else
			return false;
	}
	
	public String getMultivalued(){
		return multivalued;
	}
	
	public void setMultivalued(String multivalued) {
		this.multivalued = multivalued;
	}

	// null values are stored as empty strings
	public void setVar(ICS ics, String varName, String varValue )
	{
		if ( varValue == null )
		{
			ics.SetVar( varName, "" );
		}
		else
		{
			ics.SetVar( varName, varValue );
		}
	}
	
	private static String getVar(ICS ics, String varName)
	{
		String x = ics.GetVar(varName);
		// A missing variable and an empty one both become null, so a field set to "" comes back
		// from gather as null.
		if ( x == null || x.length() == 0)
		{
			x = null;
		}
		return x;
	}
	
	public void setSubtypes( ISubtypeList Lsubtype )
	{
		subtype = Lsubtype;
	}
	
	public ISubtypeList getSubtypes()
	{
		return subtype;
	}

	public void gather(ICS ics, String prefix)
	{
		String prf = prefix;
		
		// With prefix "a:" this reads "a:id"; every field is overwritten, even when its variable
		// is absent.
		id = getVar(ics, prf + "id");
		name = getVar(ics, prf + "name");
		assettype = getVar(ics, prf + "assettype");
		description = getVar(ics, prf + "description");
		childassettype = getVar(ics, prf + "childassettype");
		deptype = getVar(ics, prf + "deptype");
		multivalued = getVar(ics, prf + "multivalued");
		subtype.gather(ics, prf);
	}
	
	public void scatter(ICS ics, String pref)
	{
		String prefix = pref;
		setVar( ics, prefix + "name", name);
		setVar( ics, prefix + "id", id);
		setVar( ics, prefix + "assettype", assettype);
		setVar( ics, prefix + "description", description);
		setVar( ics, prefix + "childassettype", childassettype);
		setVar( ics, prefix + "deptype", deptype);
		setVar( ics, prefix + "multivalued", multivalued);
		subtype.scatter(ics, prefix);
	}
	
	public boolean appliesToSubtype( String subtype )
	{
		// The parameter hides the subtype field, so the list is reached through getSubtypes().
		return getSubtypes().isInList( subtype );
	}
}

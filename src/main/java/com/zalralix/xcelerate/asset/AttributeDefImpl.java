/*
 * Mutable holder for an attribute definition: a name, a description, a type, mandatory and
 * metadata flags, and a properties object. Both constructors create a fresh
 * AttributeDefProperties. The two-argument form reuses the name as the description and makes the
 * attribute optional. clone gives a shallow copy that shares the properties object, whereas copy
 * builds a new instance and duplicates the properties through their own copy method.
 */
package com.zalralix.xcelerate.asset;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;

public final class AttributeDefImpl implements AttributeDef,Cloneable
{
	private String _name;
	private String _descr;
	private AttributeTypeEnum _type;
	/**
	 * No constructor sets this, so it stays false until setIsMetadataAttribute is called.
	 */
	private boolean _metaData; //is meta data;
	private boolean _mandatory; //mandatory data
	private AttributeDefProperties _props;
	

	
	public AttributeDefImpl(String name, String descr, AttributeTypeEnum type, boolean isMandatory)
	{
		this._name = name;
		this._descr = descr;
		this._type = type;
	    this._mandatory= isMandatory;
	    this._props = new AttributeDefProperties();
	}
	
	public AttributeDefImpl(String name, AttributeTypeEnum type)
	{
		// For example, ("title", type) gives description "title", mandatory false and metadata
		// false.
		this(name,name,type,false);
	}

	public String getName()
	{
		return _name;
	}

	public String getDescription()
	{
		return _descr;
	}
	
	
	public AttributeTypeEnum getType()
	{
		return _type;
	}


	public AttributeDefProperties getProperties()
	{
		return _props;
	}
	
	public boolean isMetaDataAttribute()
	{
		return _metaData;
	}
	
	public boolean isDataMandatory()
	{
		return _mandatory;
	}
	
	public void setName(String name)
	{
		this._name = name;
	}

	public void setDescription(String descr)
	{	
		this._descr = descr;
	}
	
	public void setType(AttributeTypeEnum type)
	{
		this._type = type;
	}
	
	public void setProperties(AttributeDefProperties props)
	{
		// Accepts null; toString then prints "null" for properties, and copy skips copying them.
		this._props = props;
	}

	public void setIsMandatory(boolean mandatory)
	{
        this._mandatory = mandatory;
	}

	public void setIsMetadataAttribute(boolean isMetaData)
	{
		this._metaData = isMetaData;
	}

	public Object clone()
	{
        try
        {
            // The class implements Cloneable, so Object.clone copies the fields one by one. The
            // clone shares _props with the original, so changes made through getProperties on
            // either are seen by both.
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null; // not going to happen;
        }		
	}
	


	public AttributeDefImpl copy()
	{
		AttributeDefImpl def = new AttributeDefImpl(this._name,this._descr,this._type,this._mandatory);
		def.setIsMetadataAttribute(this._metaData);
		// When _props is null, the copy keeps the new empty AttributeDefProperties its constructor
		// made, so a copy never has null properties.
		if(this._props != null)
		{	
  		    def.setProperties(this._props.copy());
		}    
		return def;
	}

	
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("name:").append(this._name);
		sb.append(" description:").append(this._descr);
		sb.append(" type:").append(this._type);
		sb.append(" metadata:").append(this.isMetaDataAttribute());
		sb.append(" mandatory:").append(this.isDataMandatory());
		// The properties are printed through their own toString.
		sb.append(" properties:").append(this.getProperties());
		return sb.toString();
	}	
	
	
	
}

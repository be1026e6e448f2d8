package com.zalralix.xcelerate.asset;

import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.DependencyTypeEnum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 
 * A Default Implementation for AssetAssociationDef
 */
public final class AssetAssociationDefImpl implements AssetAssociationDef
{
	private String _name;

	private String _descr;

	private String _childAssetType;

	private List<String> _legalChildAssetTypes;

	/**
	 * Starts as an empty list, so getSubTypes returns null only if setSubTypes was given null.
	 */
	private List<String> _subtypes = Collections.emptyList();

	private DependencyTypeEnum _depType;
	
	private boolean multiple;

	/**
	 * Constructs the AssetAssociationDefImpl with the given name, description,
	 * child asset type and dependency type
	 * 
	 * @param name This association's name
	 * @param descr This association's description
	 * @param childAssetType The child asset type for this association
	 * @param depType The dependency type
	 */
	public AssetAssociationDefImpl(String name, String descr,
			String childAssetType, DependencyTypeEnum depType)
	{
		_name = name;
		_descr = descr;
		_childAssetType = childAssetType;

		// A single child type is wrapped in a one-element list so getLegalChildAssetTypes reports
		// it. A null type leaves the list unset.
		if (null != _childAssetType)
		{
			_legalChildAssetTypes = new ArrayList<String>();
			_legalChildAssetTypes.add(childAssetType);
		}

		_depType = depType;
	}

	/**
	 * Constructs the AssetAssociationDefImpl with the given name, description,
	 * legal child asset types and dependency type
	 * 
	 * @param name This association's name
	 * @param descr This association's description
	 * @param legalChildAssetType A list of legal child asset types that can
	 *          associate to this association
	 * @param depType The dependency type
	 */
	public AssetAssociationDefImpl(String name, String descr,
			List<String> legalChildAssetType, DependencyTypeEnum depType)
	{
		_name = name;
		_descr = descr;
		// This constructor leaves the single child asset type null and stores the caller's list
		// itself, so later changes to that list show through here.
		_legalChildAssetTypes = legalChildAssetType;

		_depType = depType;
	}
	
	public String getName()
	{
		return _name;
	}

	/**
	 * Sets the name of this association
	 * 
	 * @param name
	 */
	public void setName(String name)
	{
		_name = name;
	}

	public String getDescription()
	{
		return _descr;
	}

	/**
	 * Sets the description of this association
	 * 
	 * @param desc
	 */
	public void setDescription(String desc)
	{
		_descr = desc;
	}

	public List<String> getLegalChildAssetTypes()
	{
		// An unset list is reported as empty, never null.
		return null != _legalChildAssetTypes ? _legalChildAssetTypes : Collections
				.<String> emptyList();
	}

	/**
	 * Sets the list of legal asset child types that can associate to this
	 * assocation
	 * 
	 * @param legalChildAsseTypes
	 */
	public void setLegalChildAssetTypes(List<String> legalChildAsseTypes)
	{
		_legalChildAssetTypes = legalChildAsseTypes;
	}

	/**
	 * Gets the asset type of the child asset for this association
	 * 
	 * @return the child asset type
	 */
	public String getChildAssetType()
	{
		return _childAssetType;
	}

	/**
	 * Sets the asset type of the child asset for this association
	 * 
	 * @param childAssetType
	 */
	public void setChildAssetType(String childAssetType)
	{
		_childAssetType = childAssetType;

		// This appends rather than replaces. Setting "A" and then "B" leaves both in the legal
		// list, and setting the same type twice adds it twice.
		if (null != _childAssetType)
		{
			if (null == _legalChildAssetTypes)
			{
				_legalChildAssetTypes = new ArrayList<String>();
			}

			_legalChildAssetTypes.add(childAssetType);
		}
	}

	/**
	 * Gets a list of subtypes
	 * 
	 * @return A potentially empty list of String subtypes
	 */
	public List<String> getSubTypes()
	{
		return _subtypes;
	}

	/**
	 * Sets the subtypes to the given list
	 * 
	 * @param subtypes
	 */
	public void setSubTypes(List<String> subtypes)
	{
		_subtypes = subtypes;
	}

	/**
	 * Gets the dependency type
	 * 
	 * @return the dependency type
	 */
	public DependencyTypeEnum getDependencyType()
	{
		return _depType;
	}

	/**
	 * Sets the dependency type
	 * 
	 * @param type
	 */
	public void setDependencyType(DependencyTypeEnum type)
	{
		_depType = type;
	}
	
	public void setMultiple(boolean multiple)
	{
		this.multiple = multiple;
	}
	
	public boolean isMultiple()
	{
		return multiple;
	}
	
	/**
	 * The legal child asset type list is not included.
	 */
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("name:").append(_name);
		builder.append(" description:").append(_descr);
		builder.append(" child asset type:").append(_childAssetType);
		builder.append(" subtypes:").append(_subtypes);
		builder.append(" dependency type:").append(_depType);
		builder.append(" multiple valued:").append(multiple);
		return builder.toString();
	}

}

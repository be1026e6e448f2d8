/*
 * Supplies index-source metadata for assets as a whole, keeping the same ordered list of per-type
 * and per-subtype index status entries as the asset-type variant. Status lookups return the first
 * matching entry's status or the default ENABLED. Updates change every matching entry or append
 * one. All field, descriptor and property calls go straight to the wrapped IndexSourceMetadata,
 * with no lookup of attribute definitions.
 */
package com.ralbevex.search.source;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GlobalAssetIndexSourceMetadataImpl extends AbstractAssetIndexSourceMetadata  implements AssetIndexSourceMetadata
{
	/**
	 * Non-null after either constructor; the status methods read and change this list in place.
	 */
	List<AssetTypeIndexStatusObject> _statusList;
	/**
	 * Source of every non-status value this class returns.
	 */
	IndexSourceMetadata _indexSourceMetadata;
	
	public GlobalAssetIndexSourceMetadataImpl(final String name,
			final String uniqueIDField,
			final String searchEngineName,
			final String defaultSearchField,
			final List<String> sortableFields, 
			final String fieldDescriptor,
			final Map<String, String> properties,
			final List<AssetTypeIndexStatusObject> statusList)
	{
		_indexSourceMetadata = new IndexSourceMetaDataImpl(name, uniqueIDField, searchEngineName, defaultSearchField, sortableFields, fieldDescriptor, properties);
		_statusList = statusList == null ? new ArrayList<AssetTypeIndexStatusObject>(): statusList;
	}

	public GlobalAssetIndexSourceMetadataImpl(final IndexSourceMetadata indexsourcemetadata,
			final List<AssetTypeIndexStatusObject> statusList)
	{
		_indexSourceMetadata = indexsourcemetadata;
		_statusList = statusList == null ? new ArrayList<AssetTypeIndexStatusObject>(): statusList;
	}

	/**
	 * An entry with a subtype needs an exact match, and an entry without one answers only a null
	 * or empty subtype. Example: with entries (Page, "Home", DISABLED) then (Page, none, ENABLED),
	 * (Page, "Home") gives DISABLED and (Page, "") gives ENABLED.
	 */
	public AssetTypeIndexStatusEnum getAssetTypeIndexStatus(final String assettype, final String subtype)
	{
		for (AssetTypeIndexStatusObject status:_statusList)
			if (status.getAssetType().equals(assettype)) 
			{
				if (null != status.getSubtype() && status.getSubtype().length()>0)
				{
					if (status.getSubtype().equals(subtype))
						return status.getStatus();
				}
				else
					if (null == subtype || subtype.length()==0)
							return status.getStatus();
			}

		return getDefaultStatus();
	}
	
	/**
	 * Returns the live list, not a copy, so caller changes show up in later lookups.
	 */
	public List<AssetTypeIndexStatusObject> getSpecifiedStatusObjs()
	{
		return _statusList;
	}

	/**
	 * Updates every matching entry and appends a new one only if none matched. An entry without
	 * subtype is matched by a null or empty subtype. A new entry for an empty string has its subtype
	 * stored as null.
	 */
	public void setAssetTypeIndexStatus(String assettype, String subtype, AssetTypeIndexStatusEnum status)
	{
		boolean found = false;
		for (AssetTypeIndexStatusObject obj : _statusList)
			if (obj.getAssetType().equals(assettype))
				if (null != obj.getSubtype())
				{
					if (obj.getSubtype().equals(subtype)) 
					{
						obj.setStatus(status);
						found = true;
					}
				}
				else
					if(null == subtype || subtype.length()==0)
					{
						obj.setStatus(status);
						found = true;
					}

		if (!found)
			_statusList.add(new AssetTypeIndexStatusObjectImpl(assettype, subtype, status, null));
	}

	/**
	 * Stored as given; a null here is not replaced by an empty list.
	 */
	public void setStatusLists(List<AssetTypeIndexStatusObject> objects)
	{
		_statusList = objects;
	}

	public AssetTypeIndexStatusEnum getDefaultStatus()
	{
		return AssetTypeIndexStatusEnum.ENABLED;
	}

	
	
	

	
	public String getName()
	{
		return _indexSourceMetadata.getName();
	}

	/**
	 * No attribute-definition lookup here, unlike the asset-type variant; the wrapped metadata
	 * answers directly.
	 */
	public FieldDescriptor getFieldDescriptor(String name)
	{
		return _indexSourceMetadata.getFieldDescriptor(name);
	}

	public String getFieldDescriptorString()
	{
		return _indexSourceMetadata.getFieldDescriptorString() ;
	}
	
	public void setFieldDescriptorString(String fieldDescritporString)
	{
		_indexSourceMetadata.setFieldDescriptorString(fieldDescritporString);
	}

	/**
	 * Always the wrapped metadata's set, even when all fields are indexed.
	 */
	public Set<String> getFieldNames()
	{
		return _indexSourceMetadata.getFieldNames();
	}

	public boolean indexableField(String fieldname)
	{
		return _indexSourceMetadata.indexableField(fieldname);
	}
	
	public boolean indexAllFields()
	{
		return _indexSourceMetadata.indexAllFields();
	}

	public List<String> getSortableFields()
	{
		return _indexSourceMetadata.getSortableFields();
	}

	public String getUniqueIDField()
	{
		return _indexSourceMetadata.getUniqueIDField();
	}

	public String getDefaultSearchField()
	{
		return _indexSourceMetadata.getDefaultSearchField();
	}

	public String getProperty(String key)
	{
		return _indexSourceMetadata.getProperty(key);
	}
	
	public void setProperty(String key, String value)
	{
		_indexSourceMetadata.setProperty(key, value);
	}

	public Set<String> getPropertyNames()
	{
		return _indexSourceMetadata.getPropertyNames();
	}

	public String getSearchEngineName()
	{
		return _indexSourceMetadata.getSearchEngineName();
	}

}

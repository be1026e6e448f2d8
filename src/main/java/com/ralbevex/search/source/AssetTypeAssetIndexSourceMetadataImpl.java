/*
 * Supplies search index-source metadata for one asset type. It keeps an ordered list of index
 * status entries per type and subtype, and passes the basic settings to a wrapped
 * IndexSourceMetadata. Status lookups and updates scan that shared list in order, and a lookup
 * that finds no entry returns the default ENABLED. When the wrapped metadata says all fields are
 * indexed, field names and field descriptors come from the asset type's attribute definitions
 * through a new ICS. Field names are cached in this instance after the first successful load;
 * otherwise those calls go straight to the wrapped metadata.
 */
package com.ralbevex.search.source;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.system.SessionFactory;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.gator.page.PageAttributeManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AssetTypeAssetIndexSourceMetadataImpl extends AbstractAssetIndexSourceMetadata  implements AssetIndexSourceMetadata
{
	/**
	 * Shared status entries; both constructors make it non-null, and the status getters and
	 * setters act on this same list object.
	 */
	List<AssetTypeIndexStatusObject> _statusList;
	IndexSourceMetadata _indexSourceMetadata;
	
	public AssetTypeAssetIndexSourceMetadataImpl(final String name,
			final String uniqueIDField,
			final String searchEngineName,
			final String defaultSearchField,
			final List<String> sortableFields, 
			final String fieldDescriptor,
			final Map<String, String> properties,
			final List<AssetTypeIndexStatusObject> statusList)
	{
		_indexSourceMetadata = new IndexSourceMetaDataImpl(name, uniqueIDField, searchEngineName, defaultSearchField, sortableFields, fieldDescriptor, properties);
		// A null list becomes a new, empty, mutable list so that setAssetTypeIndexStatus can
		// append to it.
		_statusList = statusList == null ? new ArrayList<AssetTypeIndexStatusObject>(): statusList;
	}

	public AssetTypeAssetIndexSourceMetadataImpl(final IndexSourceMetadata indexsourcemetadata,
			final List<AssetTypeIndexStatusObject> statusList)
	{
		_indexSourceMetadata = indexsourcemetadata;
		_statusList = statusList == null ? new ArrayList<AssetTypeIndexStatusObject>(): statusList;
	}

	/**
	 * The first matching entry in list order wins. An entry with a subtype matches only that exact
	 * subtype; an entry without one matches only a null or empty subtype, so a subtype query never
	 * falls back to a type-wide entry. Example: with only (Article, no subtype, DISABLED), asking
	 * for (Article, "News") finds nothing and returns ENABLED.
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
	 * Returns the internal list itself, so changes made by the caller change this metadata.
	 */
	public List<AssetTypeIndexStatusObject> getSpecifiedStatusObjs()
	{
		return _statusList;
	}

	/**
	 * Every matching entry is updated, not only the first. If none matches, a new entry is
	 * appended. As in the getter, an entry without subtype matches a null or empty subtype.
	 */
	public void setAssetTypeIndexStatus(String assettype, String subtype, AssetTypeIndexStatusEnum status)
	{
		boolean found = false;
		for (AssetTypeIndexStatusObject obj : _statusList)
			if (obj.getAssetType().equals(assettype))
				if (null != obj.getSubtype() && obj.getSubtype().length()>0)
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
	 * Stores the list as given, without the null-to-empty substitution that the constructors
	 * apply.
	 */
	public void setStatusLists(List<AssetTypeIndexStatusObject> objects)
	{
		_statusList = objects;
	}

	public AssetTypeIndexStatusEnum getDefaultStatus()
	{
		return AssetTypeIndexStatusEnum.ENABLED;
	}

	
	
	

	/**
	 * Cache for getFieldNames; null means not loaded yet or the last load failed.
	 */
	private Set<String> fieldNames = null;
	
	public String getName()
	{
		return _indexSourceMetadata.getName();
	}

	/**
	 * With all fields indexed, looks for an attribute definition first with getAttributeDef(name,
	 * true), then with false, and for flex types or Page through AssetUtil.getFlexAttributeDef. A
	 * definition that is found becomes a descriptor through the AttributeDef overload; no
	 * definition, or any exception, falls through to the wrapped metadata's descriptor.
	 */
	public FieldDescriptor getFieldDescriptor(String name)
	{
		if (_indexSourceMetadata.indexAllFields())
		{
			//Different than non asset type indexsource.
			//try to get fielddescriptor from base attribute definition.
			try
			{
				ICS ics = Factory.newCS();
				String assetType = _indexSourceMetadata.getName();

		    	// Page counts as flex here so that its attributes reach the flex lookup below.
		    	boolean isFlex = AssetUtil.isFlexAsset(ics, assetType) || "Page".equals(assetType);
		    	
				AssetTypeDefManager atdm = new AssetTypeDefManagerImpl(ics);
				AssetTypeDef atd = atdm.findByName(assetType, null);
				AttributeDef def = atd.getAttributeDef(name, true);
				if (null == def)
					def = atd.getAttributeDef(name,false);
				if(null == def && isFlex )
				{
					def = AssetUtil.getFlexAttributeDef(ics, assetType, name);
				}
				
				if (null != def)
					return getFieldDescriptor(def);
			}
			catch(Exception e)
			{
				
			}
		}
		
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
	 * Attribute-derived names are used only when all fields are indexed and the wrapped metadata
	 * lists no field names; otherwise the wrapped set is returned.
	 */
	public Set<String> getFieldNames()
	{
		if (_indexSourceMetadata.indexAllFields() && _indexSourceMetadata.getFieldNames().size() == 0)
		{
			if (null == fieldNames)
			{
				// Any failure leaves null, which is returned, and the next call tries again.
				try {
					ICS ics = Factory.newCS();
					String assettype = _indexSourceMetadata.getName();
		    		boolean isFlex = AssetUtil.isFlexAsset(ics, assettype);
					// Flex or Page attribute names and base attribute names collect into this one
					// set, so duplicates collapse.
					fieldNames = new HashSet<String>();
					if (isFlex )
					{
						String attributeType = AssetUtil.getAttributeType(ics, assettype);
						IAssetManager am = AssetTypeManagerFactory.getATM(ics).locateAssetManager(attributeType);
					
						IList allAttributes = am.getAllAssetListSorted(null);
						if ( null != allAttributes && allAttributes.hasData() )
						{
							// IList rows are 1-based, so the loop runs from 1 to numRows
							// inclusive.
							for(int i = 1; i <=allAttributes.numRows(); i++)
							{
								allAttributes.moveTo(i);
								fieldNames.add(allAttributes.getValue("name"));
							}
						}
					}
					else if ("Page".equals(assettype))
					{
						//special handling for page flex metadata
						PageAttributeManager pam = new PageAttributeManager(ics);
						// Reached only when AssetUtil does not report the type as flex; Page
						// attribute names come from a PageAttributeManager set up for the
						// PageAttribute type.
						pam.setupReferences(ics, AssetTypeManagerFactory.getATM(ics), "PageAttribute");
						IList allAttributes = pam.getAllAssetListSorted(null);
						if ( null != allAttributes && allAttributes.hasData() )
						{
							for(int i = 1; i <=allAttributes.numRows(); i++)
							{
								allAttributes.moveTo(i);
								fieldNames.add(allAttributes.getValue("name"));
							}
						}
					}
					
					//handle base attribute
					final AssetTypeDefManager atm = (AssetTypeDefManager) SessionFactory.getSession(ics)
		            .getManager(AssetTypeDefManager.class.getName());

		    		// Base attribute names are added for every type, flex or not, after any flex
		    		// or Page names.
		    		final AssetTypeDef assetTypeDef = atm.findByName(assettype, null);
					
		    		for(AttributeDef def:assetTypeDef.getAttributeDefs())
		    		{
						fieldNames.add(def.getName());
		    		}
				}
				catch(Exception e)
				{
					fieldNames = null;
				}
			}
			return fieldNames;
		}
		else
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

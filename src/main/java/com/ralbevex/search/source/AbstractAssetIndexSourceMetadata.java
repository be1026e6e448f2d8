package com.ralbevex.search.source;

import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.search.data.FieldDescriptorImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * AbstractAssetIndexSourceMetadata can not be used directly for implementation since it
 * it lacks access to the detail information and will answer every question with a default
 * answer with the minimum information. In order to access the detail information {@link AssetIndexSourceConfigImpl} should be 
 * used in order to obtain a concrete class: {@link AssetTypeAssetIndexSourceMetadataImpl} or {@link GlobalAssetIndexSourceMetadataImpl}.
 * 
 */
public abstract class AbstractAssetIndexSourceMetadata implements AssetIndexSourceMetadata{
	
	/**
	 * Attribute names indexed untokenized, matched exactly and case-sensitively against
	 * AttributeDef.getName(); all other names are tokenized.
	 */
	private static List<String> noneTokenFields = Arrays.asList("id","name","description");
	/**
	 * Only these attribute names are stored as well as indexed; every other attribute is
	 * index-only.
	 */
	private static List<String> storedFields = Arrays.asList("name","description","updateddate","createddate","id");
	
	/**
	 * this method returns null if the input is null
	 */
	public FieldDescriptor getFieldDescriptor(AttributeDef attributeDef){
		if (null == attributeDef)
			return null;
		
		// Any type not listed below, including strings, falls back to TEXT.
		FieldType ft=FieldType.TEXT;
		switch(attributeDef.getType()){
		case DATE:
			ft=FieldType.DATETIME;
			break;
		case LONG:
		case INT:
		case FLOAT:
		case MONEY:
			ft=FieldType.NUMERIC;
			break;
		default:
			break;
		}
		
		boolean tokenized = !noneTokenFields.contains(attributeDef.getName());
		boolean stored = storedFields.contains(attributeDef.getName());
		
		return new FieldDescriptorImpl(ft,tokenized,stored,100);		
	}
	
	/**
	 * This implementation of this method will assume no fields are indexable unless
	 *   all fields are to be indexed.
	 */
	public Map<String, FieldDescriptor> getFieldDescriptors(AssetTypeDef assetDef){
		Map<String, FieldDescriptor> ret= new HashMap<String, FieldDescriptor>();
		
		// Returns an empty map, never null, when there is no definition or not every field is
		// indexed.
		if (null == assetDef || !indexAllFields())
			return ret;
		else {
			List<AttributeDef> defs = assetDef.getAttributeDefs();
			for (AttributeDef def:defs){
				// If two attributes share a name, the later descriptor replaces the earlier one.
				ret.put(def.getName(), getFieldDescriptor(def));
			}
		}
		return ret;
	}

	/**
	 * Unlike getFieldDescriptors, this ignores indexAllFields, so every attribute gets a
	 * descriptor.
	 */
	public Map<String, FieldDescriptor> getAllFieldDescriptors(AssetTypeDef assetDef){
		Map<String, FieldDescriptor>  ret= new HashMap<String, FieldDescriptor> ();
		
		if (null == assetDef)
			return ret;
		else {
			List<AttributeDef> defs = assetDef.getAttributeDefs();
			for (AttributeDef def:defs){
				ret.put(def.getName(),getFieldDescriptor(def));
			}
		}
		return ret;
	}
	

	/**
	 * The most specific key wins, e.g. "Article:News:body", then "Article:body", then "body". A
	 * null subtype skips the first key, but an empty subtype still probes "Article::body".
	 */
	public boolean indexableField(String assettype,String subtype,String fieldname){
		if (null != subtype &&
			indexableField(assettype + ":" + subtype + ":" + fieldname))
			return true;
		else if (indexableField(assettype + ":" + fieldname))
			return true;
		else if (indexableField(fieldname))
			return true;
		else 
			return false;
	}
	
	/**
	 * Returns the fieldnames of all attributes of the asset type when all fields are indexed,
	 * otherwise the fieldnames that are specifically named for indexing. 
	 * 
	 * @return a set of fieldnames
	 */
	public Set<String> getFieldNames(AssetTypeDef assetDef){
		// Falls back to the explicitly named fields from getFieldNames().
		if (null == assetDef || !indexAllFields()){
			return getFieldNames();
		}
		
		Set<String> ret = new HashSet<String>();
		List<AttributeDef> defs = assetDef.getAttributeDefs();
		for (AttributeDef def:defs){
			ret.add(def.getName());
		}
		

		return ret;
		
	}
	

}

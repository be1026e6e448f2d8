package com.ralbevex.search.source;

import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;

import java.util.List;
import java.util.Map;

/**
 * Index source metadata extended with a status for each assettype:subtype pair.
 */
public interface AssetIndexSourceMetadata extends IndexSourceMetadata{

	
	/**
	 * Return the index status of the specific assettype:subtype.
	 * 
	 * @param assettype
	 * @param subtype
	 * @return the index status
	 * @see AssetIndexSourceMetadata.AssetTypeIndexStatusEnum
	 */
	public AssetTypeIndexStatusEnum getAssetTypeIndexStatus(String assettype,String subtype);

	/**
	 * the list objects that plots out all the assettype:subtype status that are not the defaultIndexStatus
	 * @return list of objects that contains assettype:subtype information
	 */
	public List<AssetTypeIndexStatusObject>  getSpecifiedStatusObjs();
	
	/**
	 * Set the status of the assettype:subtype index status
	 * @param assettype
	 * @param subtype
	 * @param status status one of AssetTypeIndexStatusEnum
	 */
	public void setAssetTypeIndexStatus(String assettype,String subtype,AssetTypeIndexStatusEnum status);

	/**
	 * set the status based on the input.
	 * StatusObjects is a list of assettype, subtype, status and properties
	 * @param statusList
	 */
	public void setStatusLists(List<AssetTypeIndexStatusObject> statusList);


	/**
	 * Status used for every pair not listed in getSpecifiedStatusObjs.
	 */
	public AssetTypeIndexStatusEnum getDefaultStatus();

	public FieldDescriptor getFieldDescriptor(AttributeDef attributeDef);
	
	public Map<String,FieldDescriptor> getFieldDescriptors(AssetTypeDef assetDef);
	
	/**
	 * @param assetDef
	 * @return the fieldnames with their descrption(type and tokenized)
	 */
	public Map<String,FieldDescriptor> getAllFieldDescriptors(AssetTypeDef assetDef);
	
	public boolean indexableField(String assettype,String subtype,String fieldname);
	
	/**
	 * Status enum type for AssetType index status. Unknown values map to <code>Disabled</code>.
	 * 
	 */
	public static enum AssetTypeIndexStatusEnum {
		ENABLED("Enabled"),
		DISABLED("Disabled"),
		PAUSED("Paused"),
		NOTSUPPORTED("NotSupported");

		/**
		 * This text is what saveConfigs writes to the status column and what getValueOf reads
		 * back.
		 */
		private String _type;

		AssetTypeIndexStatusEnum(String type) {
		_type = type;
		}

		public String getName() {
			return _type;
		}

		/**
		 * Returns the mixed-case name, e.g. "Enabled" rather than "ENABLED".
		 */
		public String toString(){
			return getName();
		}
		
		/**
		 * Matching is exact and case-sensitive, so null, "enabled" or any unknown text yields
		 * DISABLED.
		 */
		public static AssetTypeIndexStatusEnum getValueOf(String value){
			
			if (ENABLED.getName().equals(value))
				return ENABLED;
			else if (DISABLED.getName().equals(value))
				return DISABLED;
			else if (PAUSED.getName().equals(value))
				return PAUSED;
			else if (NOTSUPPORTED.getName().equals(value))
				return NOTSUPPORTED;
			else
				return DISABLED;
		}
	}		
	
	/**
	 * One row of the status table: a pair, its status and its free-form properties.
	 */
	interface AssetTypeIndexStatusObject {
		
		public String getAssetType();
		
		public String getSubtype();
		
		public AssetTypeIndexStatusEnum getStatus();
		
		public void setStatus(AssetTypeIndexStatusEnum status);

		
		public Map<String,String> getProperties();
	}
}

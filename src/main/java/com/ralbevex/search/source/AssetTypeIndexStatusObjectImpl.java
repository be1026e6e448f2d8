/*
 * Holds one index status entry: an asset type, an optional subtype, a mutable status and read-only
 * properties.
 */
package com.ralbevex.search.source;

import java.util.Collections;
import java.util.Map;

public final class AssetTypeIndexStatusObjectImpl implements AssetIndexSourceMetadata.AssetTypeIndexStatusObject
{
	private String assettype;
	private String subtype;
	private AssetIndexSourceMetadata.AssetTypeIndexStatusEnum status;
	private Map<String, String> properties;
	
	public AssetTypeIndexStatusObjectImpl(String assettype, String subtype, AssetIndexSourceMetadata.AssetTypeIndexStatusEnum status, Map<String, String> props)
	{
		this.assettype = assettype;
		// An empty subtype is stored as null, so the status setters' no-subtype branch matches
		// entries created from "".
		this.subtype = (null != subtype && subtype.length()!=0) ? subtype : null;
		this.status = status;
		// Null props become Collections.emptyMap(), which is immutable, so getProperties never
		// returns null.
		this.properties = props == null ? Collections.<String, String>emptyMap() : props;
	}

	public String getAssetType()
	{
		return assettype;
	}

	public String getSubtype()
	{
		return subtype;
	}

	public AssetIndexSourceMetadata.AssetTypeIndexStatusEnum getStatus()
	{
		return status;
	}
	
	public void setStatus(AssetIndexSourceMetadata.AssetTypeIndexStatusEnum status)
	{
		this.status = status;
	}

	public Map<String, String> getProperties()
	{
		return this.properties;
	}

}

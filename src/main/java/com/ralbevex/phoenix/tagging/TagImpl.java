/*
 * Holds one tag attached to an asset, with an optional type, value, owner, update date and status.
 * The three constructors fill different subsets of the fields, and anything they skip stays null
 * until a setter runs. Equality and hashCode both combine the name, asset and type.
 */
package com.ralbevex.phoenix.tagging;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;

/**
 * Tag value object. Equality uses name, asset and type; value, owner, date
 * and status are ignored.
 */
public class TagImpl implements Tag {

	private String name;
	private String type;
	private AssetId asset;
	private String value;
	private String owner;
	private String upddateddate;
	private String status;

	public TagImpl(String name, AssetId asset) {
		this.name = name;
		this.asset = asset;
	}

	/**
	 * Type comes first and name second here, unlike the two-argument constructor; date and status
	 * stay null.
	 */
	public TagImpl(String type, String name, String value, AssetId asset, String owner) {
		this.name = name;
		this.value = value;
		this.type = type;
		this.asset = asset;
		this.owner = owner;
	}

	public TagImpl(String type, String name, AssetId asset) {
		this.name = name;
		this.type = type;
		this.asset = asset;

	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setAsset(AssetId asset) {
		this.asset = asset;
	}

	public AssetId getAsset() {
		return asset;
	}

	public void setUpddateddate(String upddateddate) {
		this.upddateddate = upddateddate;
	}

	public String getUpddateddate() {
		return upddateddate;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setOwner(String value) {
		this.owner = value;
	}

	public String getOwner() {
		return this.owner;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		// Comparing exact classes means an instance of a subclass is never equal to a TagImpl.
		if (o == null || getClass() != o.getClass())
			return false;

		TagImpl tag = (TagImpl) o;

		// A tag missing its name or asset is unequal to everything except the same instance.
		if (name == null || asset == null) {
			return false;
		}
		if (tag.getName() == null || tag.getAsset() == null) {
			return false;
		}

		if (!name.equals(tag.getName()))
			return false;
		if (!asset.equals(tag.getAsset()))
			return false;
		// Types must match; a typeless tag equals only another typeless tag with the same name
		// and asset.
		if (type == null ? tag.getType() != null : !type.equals(tag.getType())) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		int prime = 29;
		// Needs a non-null name and asset. With a name hash of 3, an asset hash of 4 and a null
		// type, the result is 29 × 7 + 0 = 203.
		int result = name.hashCode() + asset.hashCode();
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

}

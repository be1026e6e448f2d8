/*
 * Pairs a dimension group name with a parent asset id, both required non-null, and builds
 * equality, hashing and the text form from both.
 */
package com.zalralix.xcelerate.common;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.DimensionableAssetInstance;

import java.io.Serializable;

/**
 * A dimension parent of an asset within a dimension group.
 */
public final class DimParentRelationshipImpl implements DimensionableAssetInstance.DimensionParentRelationship, Serializable
{
	private static final long serialVersionUID = -5035761704475739348L;
	private final String group;
	private final AssetId parent;

	/**
	 * Rejecting null here lets equals and hashCode dereference both fields without checks.
	 */
	public DimParentRelationshipImpl(final String group, final AssetId parent)
	{
		if(group == null) {
			throw new IllegalArgumentException("Group can't be null");	
		}

		if(parent == null) {
			throw new IllegalArgumentException("parent can't be null");	
		}

		this.group = group;
		this.parent = parent;
	}

	public String getGroup()
	{
		return group;
	}

	public AssetId getParent()
	{
		return parent;
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		// Exact class match is required; a different implementation of the same interface never
		// equals this one.
		if ((o == null) || (getClass() != o.getClass())) return false;

		final DimParentRelationshipImpl that = (DimParentRelationshipImpl)o;

		if (!group.equals(that.group)) return false;
		if (!parent.equals(that.parent)) return false;

		return true;
	}

	@Override
	public int hashCode()
	{
		int result;
		result = group.hashCode();
		// Combines the group hash times 31 with the parent hash, so one parent in two groups
		// usually hashes differently.
		result = 31 * result + parent.hashCode();
		return result;
	}
	public String toString() {
		return parent + "(" + group + ")";

	}
}

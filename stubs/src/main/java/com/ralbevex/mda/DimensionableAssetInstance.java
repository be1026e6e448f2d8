// Stand-in for the maker's mda interface DimensionableAssetInstance: an asset that has dimensions and dimension parents (one per group); the project's Asset implements it, DimParentRelationshipImpl the nested relationship.
package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;

import java.util.Collection;

public interface DimensionableAssetInstance {

	AssetId getId();

	Collection<Dimension> getDimensions();

	void addDimension(Dimension dimension);

	void removeDimension(Dimension dimension);

	Collection<Dimension> setDimensions(Collection<Dimension> dimensions);

	Collection<DimensionParentRelationship> getDimensionableAssetParents();

	void setDimensionableAssetParents(Collection<DimensionParentRelationship> parents);

	/** The parent an asset has in one dimension group. */
	public interface DimensionParentRelationship {

		String getGroup();

		AssetId getParent();
	}
}

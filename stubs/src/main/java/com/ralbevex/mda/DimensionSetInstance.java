// Stand-in for the maker's mda interface DimensionSetInstance: a dimension set with its enabled dimensions and filter; the project's DimensionSetInstanceImpl and LightweightDimensionSetInstance implement it.
package com.ralbevex.mda;

import com.ralbevex.assetapi.data.AssetId;

import java.util.Collection;

public interface DimensionSetInstance {

	AssetId getId();

	Collection<Dimension> getEnabledDimensions();

	Collection<Dimension> setEnabledDimensions(Collection<Dimension> dims);

	DimensionFilterInstance getFilter() throws DimensionException;
}

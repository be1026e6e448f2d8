// Stand-in for the maker's asset API AssetId: an asset's type and numeric id; the project's AssetIdImpl implements it (with equals/hashCode).
package com.ralbevex.assetapi.data;

public interface AssetId {

	long getId();

	String getType();
}

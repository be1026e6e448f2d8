// Stand-in for the maker's asset framework IAssetManager: the manager of one asset type's instances.
package com.zalralix.assetframework.interfaces;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;

public interface IAssetManager
{
	/** Binds the manager to the session and to its asset type. */
	public void setupReferences(ICS cs, IAssetTypeManager assetTypeManager, String assetTypeName) throws AssetException;

	/** The instance with the id; null when there is none. */
	public IAssetInstance load(String assetID) throws AssetException;

	/** All instances (id, name, ...) ordered by name, those of the subtype when not null. */
	public IList getAllAssetListSorted(String subtype) throws AssetException;

	public IAssetTypeDescriptor createAssetTypeDescriptor() throws AssetException;
}

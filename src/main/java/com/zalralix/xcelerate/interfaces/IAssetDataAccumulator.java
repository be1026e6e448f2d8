package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * IAssetDataAccumulator is to bridge the gap between the legacy xcelerate asset structure and
 * the upsert model datamodel structure.  Each asset being processed by the accumulator will
 * be handed to an IAssetDataSerializer instance (based on asset type) that will slurp out
 * the proper values to call the Upsert API with.
 *
 */
public interface IAssetDataAccumulator
	{
	/**
	 * Clear the internal buffers of the accumulator.  All assets will be lost!
	 */
	public void clear();

	/**
	 * Update all assets with the requested attribute, acquiring the proper values based
	 * on the asset type (using the datamodel interfaces through the asset type serializer
	 * factory.
	 * 
	 * @throws com.zalralix.basic.interfaces.AssetException
	 */
	public void updateAll() throws AssetException;

	/**
	 * Start a new asset.  Once beginAsset is called all operations will be performed
	 * on the specified asset UNLESS beginAsset is called again.
	 * 
	 * @param assetType The asset type.
	 * @param assetId The asset ID.
	 */
	public void beginAsset(String assetType, String assetId);

	/**
	 * Add link references that may be embedded in any text field that we care about.
	 * The asset type/id pair specifies the target asset for which the embedded references
	 * should be added.
	 * 
	 * The two arrays correspond to each other in order of attribute name and value
	 * with attribute name array being the first and the array of attribute values next.
	 * The attribute values are all arrays of added links.
	 * 
	 */
	public void addEmbeddedLinkReferences(String targetAssetType, String targetAssetId, String[] subNames, String[] jsonValues);
	}

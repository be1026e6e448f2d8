/*
 * Extends the bulk transactional asset manager by sending inspect, dependency lookup and search
 * building through ComplexAssetUtil, using the inherited csHandle and asset type name.
 */
package com.ralbevex.engage.impl;

import COM.FutureTense.Interfaces.FTValList;

import com.ralbevex.assetapi.util.ComplexAssetUtil;
import com.zalralix.assetframework.common.BulkTransactionalAssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.SearchObject;

public abstract class EngageAssetManager extends	BulkTransactionalAssetManager {
	/**
	 * Constructor.
	 * 
	 */
	public EngageAssetManager() {
	}

	@Override
	public FTValList inspect(String assettype, FTValList keys, String pubid)
			throws AssetException {

		// The caller's keys are rewritten from this type's attribute definitions before the
		// superclass inspect runs, so the superclass sees the adjusted list.
		keys = ComplexAssetUtil.getInspectList(keys,
				getAttributeDefs(assettype));
		return super.inspect(assettype, keys, pubid);
	}

	@Override
	public void getAssetDependencies(AssetList dependencies,
			ComplexAsset parentAsset) throws AssetException {

		// Replaces the superclass dependency lookup entirely; the superclass version is not
		// called.
		ComplexAssetUtil.getAssetDependecies(csHandle, dependencies,
				parentAsset);
	}

	/**
	 * Build search clause using attributes passed to Search API.
	 */
	@Override
	public boolean buildSearch(String optionalSubtype,
			SearchObject searchObject, String universalIDTableAlias,
			String prefix, FTValList searchAttributes, boolean excludeFlag)
			throws AssetException {
		// Both steps must succeed. A false from the superclass returns at once without calling the
		// helper, and a false from the helper also gives false.
		if (!super.buildSearch(optionalSubtype, searchObject,
				universalIDTableAlias, prefix, searchAttributes,
				excludeFlag))
			return false;

		if (!ComplexAssetUtil.buildSearch(csHandle, getAssetTypeName(),
				searchAttributes, excludeFlag))
			return false;

		return true;
	}
}

/*
 * Declares storage for IAssetExportTarget records keyed by target, asset type and asset id, with
 * install and deinstall, create, load, save, and deletion by target, by one asset or by many.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

import java.util.Map;

public interface IAssetExportTargetManager
	{
	public void install(String jdbcKey) throws AssetException;

	public void deinstall() throws AssetException;
	
	public IAssetExportTarget create();

	public IAssetExportTarget load(Long targetID, String assetType, Long assetID) throws AssetException;
	
	public void save(IAssetExportTarget template) throws AssetException;
	
	public void deleteTarget(Long targetID) throws AssetException;

	public void deleteAsset(String assetType, Long assetID) throws AssetException;
	
	/**
	 * assetIDs is a raw Map, so the compiler checks nothing about the ids it carries.
	 */
	public void deleteAssets(String assetType, Map assetIDs) throws AssetException;
	
	
	}

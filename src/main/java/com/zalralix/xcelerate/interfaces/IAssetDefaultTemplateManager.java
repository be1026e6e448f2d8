/*
 * Declares storage for IAssetDefaultTemplate records, with install taking a jdbcKey and deinstall
 * taking none. create returns a new instance, load finds one by target, asset type and subtype,
 * and save stores it. Lists and deletes work by target or asset type.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IAssetDefaultTemplateManager
	{
	public void install(String jdbcKey) throws AssetException;

	public void deinstall() throws AssetException;
	
	public IAssetDefaultTemplate create();

	public IAssetDefaultTemplate load(Long targetID, String sAssetType, String subtype) throws AssetException;
	
	public void save(IAssetDefaultTemplate template) throws AssetException;
	
	public IList getTemplatesForTarget(Long targetID, String assetType, String subtype) throws AssetException;
	
	public void deleteTarget(Long targetID) throws AssetException;

	public void deleteAssetType(String assetType) throws AssetException;
	
	}

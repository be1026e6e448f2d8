/*
 * Declares a store of asset subtypes. Entries are read by asset type alone or narrowed by subtype
 * and target id, replaced per asset type, added one at a time, deleted by string key or by asset
 * type, and sent to a MirrorQueue.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.publish.MirrorQueue;

public interface IAssetSubtypes
	{
	public void install(String jdbcKey) throws AssetException;

	public void deinstall() throws AssetException;
	
	public IList getSubtype(String assetType, String subtype, Long targetID) throws AssetException;
	
	public IList getSubtype(String assetType) throws AssetException;
	public IList getAllSubtypes(String assetType) throws AssetException;
	/**
	 * exclude is a Boolean object, so null can be passed as well as true and false.
	 */
	public IList getSubtypesForAssetType(String assetType, Long targetID, Boolean exclude) throws AssetException;

	public void setSubtypesForAssetType(String assetType, String[] subtypes) throws AssetException;
	public void deleteAssetType(String assetType) throws AssetException;
	
	/**
	 * delete and mirror both take an array of string keys rather than asset type and subtype
	 * values.
	 */
	public void delete(String[] sKeys) throws AssetException;
	public void add(String assetType, Long targetID, String subtype) throws AssetException;
	
	public void mirror(String[] sKeys, MirrorQueue queue) throws AssetException;
	}

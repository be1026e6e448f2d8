/*
 * Works with type strings for asset columns. It derives them from assets, parses them into lists,
 * reads values and pattern-matched fields from them, forms a union over assets, and looks up a
 * maximum file size for an asset type, TName and theme.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IInspector 
{
    public IList findUnion(IAsset[] assets, String columnName, String multiTable) throws AssetException;
    public IList parseTypeString(String typeString, String multiTable);
    public String getValue(String typeString, String columnName, String assetType, String multiTable);
    public IList getMatchingFields(String typeString, String pattern, String assetType, String jspType, String multiTable);
    public String getMaxFileSize(String assetType, String TName, String theme, String multiTable) throws AssetException;
	public String getTypeStringFromAssets(IAsset[] assets, String columnName, String multiTable) throws AssetException;
}

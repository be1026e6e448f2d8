/*
 * Resolves a type string for a column from an asset type, a TName and a theme.
 */
package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

public interface IInspectData
{
    public String getTypeString(String columnName, String assetType, String TName, String theme) throws AssetException;
}

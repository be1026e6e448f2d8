package com.zalralix.xcelerate.interfaces;

import com.zalralix.basic.interfaces.AssetException;

/**
 * Joins the composable and mappable manager interfaces and adds a lookup of the root element name.
 */
public interface ICSElementManager extends IComposableAssetManager, IMappableAssetManager
{
    /**
     * Gets the named of asset resolved by the specified element.  Its a String like
     * AdvRef for page or AdvRef:assetType for blob/flex, or just keyword for keywords
     */
    public String getRootelementName(String elementname) throws AssetException;

}

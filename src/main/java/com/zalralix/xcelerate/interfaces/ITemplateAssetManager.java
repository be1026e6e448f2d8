/*
 * Declares a template asset manager that joins the composable, arguable and mappable manager
 * contracts and adds lookups by asset type, subtype, name and page name. Every added method
 * reports failure through AssetException, and only addRemoveSite returns nothing.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface ITemplateAssetManager extends IComposableAssetManager, 
                                               IArguableAssetManager, 
					       IMappableAssetManager 
{
    public IList getLegalAssetTypes(String assetType, String subtype, String name)
	throws AssetException;

    /**
     * excludeVariants is a Boolean object, so callers can pass null as well as true or false.
     */
    public IList listUniqueNames(String assetType, String subtype, String pub, String ttype, String categories, Boolean excludeVariants)
	throws AssetException;

    public IList listIds(String assetType, String subtype, String pub, final String nonordered)
	throws AssetException;

    public String getPageName(String ds, String site, String pagename)
	throws AssetException;
    
    public String getPubFromPageName(String pagename)
	throws AssetException;

    public String getAssetTypeFromPageName(String pagename)
	throws AssetException;

    public String getTemplateNameFromPageName(String pagename)
	throws AssetException;

    public String getTemplateID(String name, String assetType, String subtype)
	throws AssetException;

    public void addRemoveSite( String site, boolean add )
	throws AssetException;
}

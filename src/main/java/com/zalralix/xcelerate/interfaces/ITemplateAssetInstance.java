package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * any asset instance which is based on a flextype will implement
 * this interface.  This breaks out interfaces for composable, arguments and
 * site/affinity mapping, and then does it's own work
 */
public interface ITemplateAssetInstance extends IComposableAssetInstance, 
	                                        IArguableAssetInstance,  	
						IMappableAssetInstance
{

    /**
     * gets the info for the Theme Asset which is a descendent of the template
     *
     * @param site
     * @return IList theme info
     */
    public IList GetThemeInfo(final String site)
	throws AssetException;
		
    /**
     * get the page name for a sitepage, so that arguments and checkstatus will
     * work in this context
     * @return pagename IList
     */
     public IList getPageNames(String assetType, String name);
    
    /**
    * Determines if the attribute's applicable subtypes intersect its subtype
    * @param subtype the current asset instances subtype
    * @return true if it intersects, false otherwise
    */
    public boolean appliesToSubtype(String subtype);
    
    /**
     * Returns an array of site catalog entries.
     * Can return null.
     * @return an array of site catalog entries or null
     */
    public ISiteCatalogEntry[] getSiteEntries();
    
    /**
     * Returns the site catalog entry for the given site.
     * Can return null.
     * @return a site catalog entry or null
     */
    public ISiteCatalogEntry getSiteEntry(String site);

    /**
     * Returns an array of Strings, each representing a qualified
     * (system prefixed) element name.
     * Current implementation always uses the element catalog.
     * @return an array of strings containing element names
     */
    public String[] getElementNames();
    
    /**
     * Return an array of element catalog entries
     * Can return null.
     * @return an array of element catalog entries or null
     */
    public IElementCatalogEntry[] getElementEntries();
    
}

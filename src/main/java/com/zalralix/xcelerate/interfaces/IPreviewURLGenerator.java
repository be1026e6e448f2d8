/*
 * Builds a preview URL from an asset type, template name, pagename, site preview host and URL,
 * extra preview parameters and an FTValList.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.FTValList;

import com.zalralix.basic.interfaces.AssetException;

public interface IPreviewURLGenerator
{
    public String generatePreviewURL(String assettype, String templatename, String pagename, String sitepreviewhost, String sitepreviewurl, String advPreviewParams, FTValList vl) throws AssetException;
}

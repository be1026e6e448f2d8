// Stand-in for the maker's asset API SiteManager: lists the sites.
package com.ralbevex.assetapi.site;

import com.ralbevex.assetapi.common.SiteAccessException;

import java.util.List;

public interface SiteManager {

	List<SiteInfo> list() throws SiteAccessException;
}

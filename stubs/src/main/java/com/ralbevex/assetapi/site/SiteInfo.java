// Stand-in for the maker's asset API SiteInfo: a site's id and name.
package com.ralbevex.assetapi.site;

public interface SiteInfo {

	long getId();

	String getName();
}

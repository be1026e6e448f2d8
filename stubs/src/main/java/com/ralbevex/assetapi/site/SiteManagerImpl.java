// Stand-in for the maker's asset API SiteManagerImpl: the sites are the rows of the Publication table.
package com.ralbevex.assetapi.site;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.CatalogRows;
import com.ralbevex.assetapi.common.SiteAccessException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SiteManagerImpl implements SiteManager {

	private final ICS ics;

	public SiteManagerImpl(ICS ics) {
		this.ics = ics;
	}

	public List<SiteInfo> list() throws SiteAccessException {
		List<SiteInfo> ret = new ArrayList<SiteInfo>();
		try {
			for (Map<String, String> row : CatalogRows.select(ics, "Publication", Collections.<String, String> emptyMap(), "name", -1)) {
				final long id = Long.parseLong(row.get("id"));
				final String name = row.get("name");
				ret.add(new SiteInfo() {
					public long getId() {
						return id;
					}

					public String getName() {
						return name;
					}
				});
			}
		} catch (AssetAccessException e) {
			throw new SiteAccessException("Cannot list the sites", e);
		}
		return ret;
	}
}

/*
 * Serializes a tree tab resource and adds a "sites" property. The property holds the tab's
 * publication names, comma-separated, loaded by site id.
 */
package com.ralbevex.realtime.packager;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.DefaultSerializerImpl;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.site.Publication;

import java.util.ArrayList;
import java.util.List;

public class TreeTabSerializer extends DefaultSerializerImpl {
	@Override
	public List<Storable> execute(ResourceData res) throws DataException {
		List<Storable> storables = new ArrayList<Storable>();
		final ITreeTab entry = (ITreeTab) res.getData();
		final ISiteList slist = entry.getSites();
		StringBuilder sb = new StringBuilder();
		// The name list stays empty when the tab has no site list or includes site id 0.
		if (slist.getAllSites() != null && !slist.hasSite(0l)) {

			for (Long siteid : slist.getAllSites()) {
				final Publication publication = Publication.Load(Util
				        .getICS(this.getContext()), "id", String.valueOf(siteid));
				if (sb.length() > 0)
					sb.append(",");
				sb.append(publication.GetName());
			}

		}
		// Only the first storable from the default serialization is kept and returned.
		Storable main = serialize(res).get(0);
		main.getProperties().put("sites", sb.toString());
		storables.add(main);
		return storables;
	}

}

/*
 * Serializes a start menu item with the inherited serializer and adds a sites property: the names
 * of the item's legal sites, comma-separated, found by loading each site id through Publication.
 */
package com.ralbevex.realtime.packager;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.DefaultSerializerImpl;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.interfaces.ISiteList;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.site.Publication;

import java.util.ArrayList;
import java.util.List;

/**
 * Based DefaultSerializer - records also Site info for each item
 */
public class StartMenuSerializer extends DefaultSerializerImpl {


	/**
	 * Example: legal site ids 1 and 2 whose publications are named A and B give sites=A,B, and a
	 * null site list gives an empty string. Only the first storable from serialize is returned.
	 */
	public List<Storable> execute(ResourceData res) throws DataException{
		List<Storable> storables = new ArrayList<Storable>();
		IStartMenuItem entry = (IStartMenuItem) res.getData();
		ISiteList slist = entry.getLegalSites();
		StringBuilder sb = new StringBuilder();
		if (slist.getAllSites() != null) {
			for (Long siteid : slist.getAllSites()) {				
				Publication p = Publication.Load(Util.getICS(this.getContext()), "id", String.valueOf(siteid));
				if(sb.length() > 0){
					sb.append(",");
				}
				sb.append(p.GetName());
			}
		}
		Storable main = serialize(res).get(0);
		main.getProperties().put("sites", sb.toString());
		storables.add(main);
		return storables;
	}	
}

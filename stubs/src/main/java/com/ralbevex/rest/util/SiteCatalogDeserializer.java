// Stand-in for the maker's REST library deserializer of site catalog entries: reads back the XStream XML of the
// entry, as RoleDeserializer does a role.
package com.ralbevex.rest.util;

import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.ResourceDataImpl;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;

public class SiteCatalogDeserializer extends RoleDeserializer {

	/** The entry read, under its page name. */
	protected ResourceData resource(Object data) {
		return new ResourceDataImpl<Object, Object>(((ISiteCatalogEntry) data).getPagename(), ResourceType.SITECATALOG, data);
	}

	public Deserializer copy() {
		Deserializer d = new SiteCatalogDeserializer();
		d.setContext(getContext());
		return d;
	}
}

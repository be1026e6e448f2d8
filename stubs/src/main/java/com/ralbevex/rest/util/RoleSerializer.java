// Stand-in for the maker's REST library serializer of roles: writes the role (or, for SiteCatalogSerializer, the
// site catalog entry) as XStream XML.
package com.ralbevex.rest.util;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.StorableImpl;
import com.thoughtworks.xstream.XStream;

import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public class RoleSerializer implements Serializer {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** One main storable named after the resource id, holding the resource data's fields. */
	public List<Storable> execute(ResourceData res) throws DataException {
		Storable s = new StorableImpl();
		s.setType(res.getType().toString());
		s.setFormat("UTF-8");
		s.getProperties().put("_storable_type", res.getResourceId() + ".main.xml");
		s.getProperties().put("sites", "0");
		try {
			OutputStream out = s.getOutputStream();
			new XStream().toXML(res.getData(), out);
			out.close();
		} catch (Exception e) {
			throw new DataException(e);
		}
		return Collections.singletonList(s);
	}
}

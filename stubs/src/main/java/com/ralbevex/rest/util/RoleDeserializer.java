// Stand-in for the maker's REST library deserializer of roles: reads back the XStream XML of the role.
package com.ralbevex.rest.util;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.ResourceDataImpl;
import com.thoughtworks.xstream.XStream;
import com.zalralix.xcelerate.interfaces.IRole;

import java.io.InputStream;
import java.util.List;

/**
 * execute reads the first .main.xml storable with XStream, allowing types under com.**, and hands
 * the object to resource, the one step subclasses override. If there is no such storable it throws
 * DataException.
 */
public class RoleDeserializer implements Deserializer {

	private Context context;

	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public ResourceData execute(List<? extends Storable> storables) throws DataException {
		for (Storable s : storables) {
			String st = (String) s.getProperties().get("_storable_type");
			if (st != null && st.endsWith(".main.xml")) {
				try {
					InputStream in = s.getInputStream();
					XStream x = new XStream();
					x.allowTypesByWildcard(new String[] { "com.**" });
					Object data = x.fromXML(in);
					in.close();
					return resource(data);
				} catch (Exception e) {
					throw new DataException(e);
				}
			}
		}
		throw new DataException("no main storable in the storables");
	}

	/** The role read, under its name. */
	protected ResourceData resource(Object data) {
		return new ResourceDataImpl<Object, Object>(((IRole) data).getName(), ResourceType.ROLE, data);
	}

	public Deserializer copy() {
		Deserializer d = new RoleDeserializer();
		d.setContext(context);
		return d;
	}
}

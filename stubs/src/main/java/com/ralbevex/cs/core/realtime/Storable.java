// Stand-in for the host's com.ralbevex.cs.core.realtime.Storable: one serialized piece of a resource
// held in a data store; the project implements it.
package com.ralbevex.cs.core.realtime;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public interface Storable {
	InputStream getInputStream();

	OutputStream getOutputStream();

	int size();

	String getType();

	void setType(String type);

	String getFormat();

	void setFormat(String format);

	Map<String, Object> getProperties();
}

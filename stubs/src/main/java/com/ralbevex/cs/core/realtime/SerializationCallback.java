// Stand-in for the host's com.ralbevex.cs.core.realtime.SerializationCallback: called for each resource
// a serializer or deserializer handles; the project implements it.
package com.ralbevex.cs.core.realtime;

import java.util.Map;

public interface SerializationCallback {
	void onSerializerExecute(Context context, Map<Object, Object> params, ResourceData res) throws DataException;

	void onDeserializerExecute(Context context, Map<Object, Object> params, ResourceData res) throws DataException;
}

// Stand-in for the host's com.ralbevex.cs.core.realtime.Serializer: turns a resource into storables;
// the project implements it.
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface Serializer {
	void setContext(Context context);

	Context getContext();

	List<Storable> execute(ResourceData res) throws DataException;
}

// Stand-in for the host's com.ralbevex.cs.core.realtime.Deserializer: turns storables back into a
// resource; the project implements it.
package com.ralbevex.cs.core.realtime;

import java.util.List;

public interface Deserializer {
	void setContext(Context context);

	Context getContext();

	ResourceData execute(List<? extends Storable> storables) throws DataException;

	Deserializer copy();
}

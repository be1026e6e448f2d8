// Stand-in for the host's listener registry contract: what a SimpleDispatcher asks for the
// listeners to call (the persistent registries in com.zalralix.basic.event implement it).
package com.ralbevex.cs.core.event;

import java.util.List;

public interface ListenerRegistry<L extends Listener<?>> {
	List<L> getListeners();
}

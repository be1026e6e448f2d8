// Stand-in for the maker's cache InvalidationData: the dependencies to flush and the time they were flushed at.
package com.ralbevex.cache;

import java.util.ArrayList;
import java.util.List;

public class InvalidationData {

	private final List<String> deps;
	private final long time;

	public InvalidationData(List<String> deps, long time) {
		this.deps = new ArrayList<String>(deps);
		this.time = time;
	}

	public List<String> getDeps() {
		return deps;
	}

	public long getTime() {
		return time;
	}
}

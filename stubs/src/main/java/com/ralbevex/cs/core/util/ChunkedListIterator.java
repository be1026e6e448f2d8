// Stand-in for the host's ChunkedListIterator: walks a list in consecutive sublists of at most
// the chunk size (120 ids in chunks of 50 give 50, 50 and 20).
package com.ralbevex.cs.core.util;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

@SuppressWarnings("rawtypes")
public class ChunkedListIterator implements Iterator<List> {
	private final List list;
	private final int size;
	private int pos;

	public ChunkedListIterator(List list, int size) {
		this.list = list;
		this.size = Math.max(1, size);
	}

	public boolean hasNext() {
		return null != list && pos < list.size();
	}

	public List next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		int end = Math.min(list.size(), pos + size);
		List chunk = list.subList(pos, end);
		pos = end;
		return chunk;
	}

	public void remove() {
		throw new UnsupportedOperationException();
	}
}

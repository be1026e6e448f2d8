// Stand-in for the host's ChunkedIterable: the elements of an iterable in consecutive chunks of
// at most the chunk size.
package com.ralbevex.cs.core.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class ChunkedIterable<T> implements Iterable<Iterable<T>> {
	private final Iterable<T> source;
	private final int size;

	public ChunkedIterable(Iterable<T> source, int size) {
		this.source = source;
		this.size = Math.max(1, size);
	}

	public Iterator<Iterable<T>> iterator() {
		final Iterator<T> it = source.iterator();
		return new Iterator<Iterable<T>>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Iterable<T> next() {
				if (!it.hasNext()) {
					throw new NoSuchElementException();
				}
				List<T> chunk = new ArrayList<T>(size);
				while (it.hasNext() && chunk.size() < size) {
					chunk.add(it.next());
				}
				return chunk;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}
}

// Stand-in for the host's COM.FutureTense.Cache.LinkedCache: a named cache region whose entries are linked to the dependencies (e.g. a table name) they were cached with.
package COM.FutureTense.Cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LinkedCache
{
	private static final class Entry
	{
		final Object value;
		final String[] dependencies;

		Entry(Object value, String[] dependencies)
		{
			this.value = value;
			this.dependencies = dependencies;
		}
	}

	private final Map<Object, Entry> entries = new ConcurrentHashMap<Object, Entry>();

	/**
	 * The cached value, or null.
	 */
	public Object get(Object key)
	{
		Entry e = entries.get(key);
		return (e == null) ? null : e.value;
	}

	/**
	 * Caches the value, linked to the dependencies.
	 */
	public void put(Object key, Object value, String[] dependencies)
	{
		entries.put(key, new Entry(value, dependencies));
	}
}

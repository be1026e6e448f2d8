// Stand-in for the host's COM.FutureTense.Cache.EHCacheInvalidationMemory: remembers the cache invalidations made (each with its time), so a cache can replay those since a moment; kept in memory for the JVM.
package COM.FutureTense.Cache;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.InvalidationMemory;

import java.util.ArrayList;
import java.util.List;

public class EHCacheInvalidationMemory implements InvalidationMemory
{
	private static final List<InvalidationData> invalidations = new ArrayList<InvalidationData>();

	public EHCacheInvalidationMemory(ICS ics)
	{
	}

	public void addInvalidations(InvalidationData data)
	{
		synchronized (invalidations)
		{
			invalidations.add(data);
		}
	}

	/**
	 * The invalidations made at or after the time (milliseconds), in the order added.
	 */
	public Iterable<InvalidationData> getInvalidationsSince(long time)
	{
		List<InvalidationData> since = new ArrayList<InvalidationData>();
		synchronized (invalidations)
		{
			for (InvalidationData d : invalidations)
			{
				if (d.getTime() >= time)
					since.add(d);
			}
		}
		return since;
	}
}

// Stand-in for the host's COM.FutureTense.Cache.CacheHelper: which page cache the host runs.
package COM.FutureTense.Cache;

public class CacheHelper
{
	/**
	 * False: the stand-in's page cache is CacheManager's own maps, not the EH page cache, so
	 * publishing flushes it through CacheManager.
	 */
	public static final boolean USEEHCACHE = false;
}

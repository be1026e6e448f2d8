// Stand-in for the maker's cache CacheRegionConfigImpl: the settings of one cache region (capacity, eternal, idle and live times).
package com.ralbevex.cache;

public class CacheRegionConfigImpl {

	private final int maxElements;
	private boolean eternal;
	private long timeToIdleSeconds;
	private long timeToLiveSeconds;

	public CacheRegionConfigImpl(int maxElements) {
		this.maxElements = maxElements;
	}

	public int getMaxElements() {
		return maxElements;
	}

	public boolean isEternal() {
		return eternal;
	}

	public void setEternal(boolean eternal) {
		this.eternal = eternal;
	}

	public long getTimeToIdleSeconds() {
		return timeToIdleSeconds;
	}

	public void setTimeToIdleSeconds(long seconds) {
		this.timeToIdleSeconds = seconds;
	}

	public long getTimeToLiveSeconds() {
		return timeToLiveSeconds;
	}

	public void setTimeToLiveSeconds(long seconds) {
		this.timeToLiveSeconds = seconds;
	}
}

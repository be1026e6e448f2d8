// Stand-in for the maker's cache interface Cacheable: a cached thing with its creation and expiry times and the dependencies that flush it; the project's IAsset extends it.
package com.ralbevex.cache;

import java.util.Date;
import java.util.List;

public interface Cacheable {

	Date getExpireTime();

	Date getCreatedTime();

	List<String> getDeps();
}

// Stand-in for the host's SearchEngineMetadata: a search engine's settings.
package com.ralbevex.cs.core.search.engine;

import java.util.Set;

public interface SearchEngineMetadata {
	String getWorkingFolder();

	String getQueryConverterClass();

	String getProperty(String key);

	Set<String> getPropertyNames();
}

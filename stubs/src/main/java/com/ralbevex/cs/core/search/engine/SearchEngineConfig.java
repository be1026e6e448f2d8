// Stand-in for the host's SearchEngineConfig: finds search engines and their settings by name.
package com.ralbevex.cs.core.search.engine;

public interface SearchEngineConfig {
	SearchEngine getEngine(String engineName);

	SearchEngineMetadata getMetadata(String engineName);
}

// Stand-in for the host's IndexSourceConfig: finds the settings of index sources by name.
package com.ralbevex.cs.core.search.source;

public interface IndexSourceConfig {
	IndexSourceMetadata getConfiguration(String indexSourceName);
}

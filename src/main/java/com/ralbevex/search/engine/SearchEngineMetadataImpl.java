/*
 * Read-only search engine settings: name, working folder, query converter class and a map of
 * string properties.
 */
package com.ralbevex.search.engine;

import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class SearchEngineMetadataImpl implements SearchEngineMetadata {
    private String name;
    private String workingFolder;
    private String queryConverterClass;
    private Map <String, String> properties;
    
    public SearchEngineMetadataImpl (String name, String workingFolder, 
        String queryConverterClass, Map <String, String> properties) {
        this.name = name;
        this.workingFolder = workingFolder;
        this.queryConverterClass = queryConverterClass;
        // A null map becomes an empty map, so getProperty returns null and getPropertyNames is
        // empty instead of failing; a given map is kept by reference, not copied, so later changes
        // to it show here.
        if (null != properties)
            this.properties = properties;
        else
            this.properties = Collections.emptyMap ();
    }
    
	public String getWorkingFolder() {
        return workingFolder;
    }
    public String getQueryConverterClass() {
        return queryConverterClass;
    }
    public String getProperty(String key) {
        return properties.get(key);
    }
    public Set<String> getPropertyNames() {
        return properties.keySet ();
    }
    public String getName () {
        return name;
    }
}

// Stand-in for the maker's asset API EngageManager: visitor segments and recommendations; the project's EngageManagerImpl implements it and is called as itself.
package com.ralbevex.assetapi.data;

public interface EngageManager {
}

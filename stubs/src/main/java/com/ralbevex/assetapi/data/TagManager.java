// Stand-in for the maker's asset API TagManager: tagging of assets; the project's TagManagerImpl implements it and is called as itself.
package com.ralbevex.assetapi.data;

public interface TagManager {
}

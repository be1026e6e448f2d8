// Stand-in for the maker's mda interface DimensionSetManager: the dimension set loader the project's DimensionSetManagerImpl implements; no member is called through it.
package com.ralbevex.mda;

public interface DimensionSetManager {
}

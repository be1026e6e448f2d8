// Stand-in for the maker's asset API VisitorContext: the current visitor's attributes and history; the project's VisitorContextImpl implements it.
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.common.AssetAccessException;

public interface VisitorContext {

	void linkWith(String name) throws AssetAccessException;
}

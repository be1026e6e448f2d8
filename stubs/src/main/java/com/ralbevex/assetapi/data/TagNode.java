// Stand-in for the maker's asset API TagNode: a node of the tag tree with its tag and asset count; the project's TagNodeImpl implements it.
package com.ralbevex.assetapi.data;

public interface TagNode {

	String getName();

	String getTagName();

	int getAssetCount();
}

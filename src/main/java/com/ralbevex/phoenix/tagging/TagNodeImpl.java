/*
 * Represents one tag as a tree node, carrying the tag name and how many assets it has. The
 * constructor derives every other field from those two values, and the getters only return them.
 */
package com.ralbevex.phoenix.tagging;

import com.ralbevex.assetapi.data.TagNode;
import com.ralbevex.services.beans.entity.TreeNodeBean;

class TagNodeImpl extends TreeNodeBean implements TagNode {

	private String id;
	private int assetCount;
	private String nodeId;
	private String name;
	private String tagName;
	private boolean isLeaf;

	public TagNodeImpl(String tagName, int assetCount) {
		super();
		this.tagName = tagName;
		this.assetCount = assetCount;
		// The display label joins the name and count, so a tag "news" with count 3 shows as "news
		// (3)".
		this.name = tagName + " (" + assetCount + ")";
		// Both identifiers are the bare tag name, so two nodes for the same tag share them even
		// when their counts differ.
		this.nodeId = tagName;
		this.id = tagName;
		this.isLeaf = false;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.TagNode#getName()
	 */
	public String getName() {
		return name;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.TagNode#getTagName()
	 */
	public String getTagName() {
		return tagName;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.assetapi.data.TagNode#getAssetCount()
	 */
	public int getAssetCount() {
		return assetCount;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.services.beans.entity.TreeNodeBean#getId()
	 */
	@Override
	public String getId() {
		return id;
	}

	/* (non-Javadoc)
	 * @see com.ralbevex.services.beans.entity.TreeNodeBean#getNodeId()
	 */
	@Override
	public String getNodeId() {
		return nodeId;
	}

}

// Stand-in for the maker's services bean TreeNodeBean: a node of a tree shown by the UI, known by its id and node id; the project's TagNodeImpl extends it.
package com.ralbevex.services.beans.entity;

public class TreeNodeBean {

	private String id;
	private String nodeId;

	public String getId() {
		return id;
	}

	public String getNodeId() {
		return nodeId;
	}
}

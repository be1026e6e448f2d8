/*
 * Holds one parent-to-child link copied from a node: the child's id and type, the association
 * code, a rank and a node id, with setters for all but the node id and a field-by-field
 * comparison.
 */
package com.zalralix.xcelerate.asset;

import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;

import java.io.Serializable;

public class AssetAssociation implements IAssetAssociation, Serializable 
{
	private static final long serialVersionUID = -8756272335686650747L;
	private int rank;
	private Long childid;
	private String childtype;
	private String code;
	private Long nid;
	AssetAssociation()
	{
		
	}
	AssetAssociation(IAbstractNode obj) 
	{
		// A node without a rank gets rank 1, so every association built from a node has a usable
		// int rank.
		rank =(obj.GetNodeRank()!=null) ? obj.GetNodeRank().intValue() : 1;
		childid = obj.GetObjectId();
		childtype= obj.GetObjectType();
		code = obj.GetNodeCode();
		nid = obj.GetNodeId();
	}
	public boolean equals(IAssetAssociation obj) 
	{
		// Overloads rather than overrides Object.equals, so it is chosen only when the argument's
		// static type is IAssetAssociation, and hash-based collections do not use it; a null child
		// id, type, code or nid on this side throws NullPointerException.
		return this.rank == obj.getRank() && this.childid.equals(obj.getChildId()) && this.childtype.equals(obj.getChildType()) && this.code.equals(obj.getCode()) && this.nid.equals(obj.getNid());
	}
	public void setRank(int r) 
	{
		rank = r;
	}
	public void setChildId(Long id)
	{
		childid = id;
	}
	public void setChildType(String type)
	{
		childtype = type;
	}
	public void setCode(String c)
	{
		code = c;
	}
	public int getRank()
	{
		return rank;
	}
	public Long getChildId()
	{
		return childid;
	}
	public String getChildType()
	{
		return childtype;
	}
	public String getCode()
	{
		return code;
	}
	public Long getNid()
	{
		return nid;
	}
}

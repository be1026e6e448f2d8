/*
 * Declares accessors for an association's child id and type, rank, code and nid. Its equals takes
 * an IAssetAssociation, so it overloads rather than overrides Object.equals.
 */
package com.zalralix.xcelerate.interfaces;

public interface IAssetAssociation
	{
	public boolean equals(IAssetAssociation anotherObject);
	
	public void setRank(int rank);

	public void setChildId(Long id);

	public void setChildType(String type);

	public void setCode(String code);

	public int getRank();

	public Long getChildId();

	public String getChildType();

	public String getCode();

	public Long getNid();
	}

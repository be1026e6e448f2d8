/*
 * Holds one asset id, its rank string and its type for ordering.
 */
package com.zalralix.xcelerate.util;

class _Rank
{
	public String id;
	public String rank;
	public String type;

	_Rank (String id, String rank, String assettype)
	{
		this.id = id;
		this.rank = rank;
		this.type = assettype;
	}
}

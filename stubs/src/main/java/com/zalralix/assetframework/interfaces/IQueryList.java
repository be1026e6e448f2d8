// Stand-in for the maker's asset framework IQueryList: the result of an asset query.
package com.zalralix.assetframework.interfaces;

import COM.FutureTense.Interfaces.IList;

public interface IQueryList
{
	public IList getResults();
}

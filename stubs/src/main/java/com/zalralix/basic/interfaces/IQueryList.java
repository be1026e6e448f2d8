// Stand-in for the maker's basic library IQueryList: the result of an asset query.
package com.zalralix.basic.interfaces;

import COM.FutureTense.Interfaces.IList;

public interface IQueryList
{
	public IList getResults();
}

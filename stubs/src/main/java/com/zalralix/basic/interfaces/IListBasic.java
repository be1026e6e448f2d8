// Stand-in for the maker's basic library IListBasic: an IList that can also hand out a column's file contents.
package com.zalralix.basic.interfaces;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.IList;

public interface IListBasic extends IList
{
	public FTVAL getFileContents(String columnName) throws NoSuchFieldException;
}

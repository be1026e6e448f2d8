// Stand-in for the maker's basic library ListObjectFactory: makes the row-by-row list builder.
package com.zalralix.basic.interfaces;

import com.zalralix.basic.listobject.ListObject;

public class ListObjectFactory
{
	public static IListObject newListObject()
	{
		return new ListObject();
	}
}

// Stand-in for the maker's framework ContentCatalog: lookups in the host's content tables and their column definitions.
package com.zalralix.framework.objects;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

public class ContentCatalog extends Catalog
{
	/** The rows of the table whose columns equal the values of where, in sOrder; null when none. */
	public static IList Lookup(ICS ics, String sTable, FTValList where, String sOrder)
	{
		return AbstractObject.List(ics, where, sOrder, sTable);
	}
}

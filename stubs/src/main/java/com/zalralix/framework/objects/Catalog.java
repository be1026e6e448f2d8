// Stand-in for the maker's framework Catalog: the column definitions of a host table.
package com.zalralix.framework.objects;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

public class Catalog
{
	/** One row per column of the table (as the host's CatalogDef gives it); null when the table is unknown. */
	public static IList CatalogDef(ICS ics, String sTable)
	{
		StringBuffer err = new StringBuffer();
		IList list = ics.CatalogDef(sTable, null, err);
		if (ics.GetErrno() < 0 || list == null || !list.hasData())
			return null;
		return list;
	}
}

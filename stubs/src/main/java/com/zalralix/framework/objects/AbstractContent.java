// Stand-in for the maker's framework AbstractContent: a stored object of a content table (a row with an "id" key), found by one field's value.
package com.zalralix.framework.objects;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.interfaces.IAbstractBase;

public class AbstractContent extends AbstractObject
{
	private static final long serialVersionUID = 1L;

	public AbstractContent(String sStorageName)
	{
		super(sStorageName);
	}

	/** The first row of the table whose field has the value; null when none. */
	public static IAbstractBase Load(ICS ics, String sField, String sValue, String sStorageName)
	{
		AbstractContent result = new AbstractContent(sStorageName);
		FTValList criteria = new FTValList();
		criteria.setValString(sField, sValue);
		return result.Read(ics, criteria) == 0 ? result : null;
	}

	/** Starts revision tracking of the table (which must be there): check-ins keep its rows as revisions. */
	public static int Track(ICS ics, String sUploadDir, int iRevisions, String sStorageName)
	{
		return track(ics, sStorageName, true);
	}
}

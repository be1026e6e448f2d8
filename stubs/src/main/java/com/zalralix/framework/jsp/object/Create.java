// Stand-in for the maker's framework jsp object tag Create: runs ObjectDispatcher.Create with the tag's attributes.
package com.zalralix.framework.jsp.object;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.commands.ObjectDispatcher;

public class Create extends ObjectTag
{
	private static final long serialVersionUID = 1L;

	protected String run(ICS ics, FTValList args)
	{
		return ObjectDispatcher.Create(ics, args);
	}
}

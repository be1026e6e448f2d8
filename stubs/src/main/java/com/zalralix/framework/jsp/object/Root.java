// Stand-in for the maker's framework jsp object tag Root: runs ObjectDispatcher.Root with the tag's attributes.
package com.zalralix.framework.jsp.object;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.commands.ObjectDispatcher;

public class Root extends ObjectTag
{
	private static final long serialVersionUID = 1L;

	protected String run(ICS ics, FTValList args)
	{
		return ObjectDispatcher.Root(ics, args);
	}
}

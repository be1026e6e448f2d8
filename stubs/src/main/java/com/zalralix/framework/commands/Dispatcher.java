// Stand-in for the maker's framework Dispatcher: common base of the tag-family command dispatchers (the host calls their static String Command(ICS, FTValList) methods).
package com.zalralix.framework.commands;

public class Dispatcher
{
	public Dispatcher()
	{
	}
}

// Stand-in for the flex-asset engine's filter dependency collector: a flex filter adds the assets it
// depends on to the collection handed in.
package com.zalralix.gator.common;

import COM.FutureTense.Interfaces.ICS;

import java.util.Collection;

public class FilterDependencies
{
	private final ICS ics;
	private final Collection dependencies;

	public FilterDependencies(ICS ics, Collection dependencies)
	{
		this.ics = ics;
		this.dependencies = dependencies;
	}
}

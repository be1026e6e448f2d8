// Stand-in for the flex-asset engine's flex filter instance. The flex-asset engine that loads filters and
// runs their classes is not rebuilt; a filter reports the assets it depends on for a flex family.
package com.zalralix.gator.flexfilters;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.common.FilterDependencies;

public abstract class FlexFilterInstance
{
	public abstract void getFilterDeps(ICS ics, String assetType, String groupType, FilterDependencies deps) throws AssetException;
}

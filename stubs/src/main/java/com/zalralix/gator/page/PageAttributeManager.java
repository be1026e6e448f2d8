// Stand-in for the flex-asset engine's manager of the page attribute asset type. The flex-asset engine is
// not rebuilt: this manager does what the attribute manager does.
package com.zalralix.gator.page;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.gator.attributes.AttributeManager;

public class PageAttributeManager extends AttributeManager
{
	public PageAttributeManager(ICS ics)
	{
	}
}

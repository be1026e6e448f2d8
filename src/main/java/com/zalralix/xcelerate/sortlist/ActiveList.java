package com.zalralix.xcelerate.sortlist;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.common.SortList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.LocaleFactory;
import com.zalralix.xcelerate.interfaces.ActiveListFactory;
import com.zalralix.xcelerate.interfaces.IActiveItem;
import com.zalralix.xcelerate.interfaces.IActiveList;

/**
 * Xcelerate-specific SortList implementation.
 */
public class ActiveList extends SortList
{
	/**
	 * Instantiate a SortList based on the type definition of the base class
	 * (which is a locale) using the LocaleFactory. Get the user's active list
	 * from the ActiveListFactory.
	 */
	public ActiveList(ICS ics, String locale, String userid, String pubid, String atype) throws AssetException {
		super(LocaleFactory.getLocale(locale));
		IActiveList al = ActiveListFactory.make(ics);
		IActiveItem[] activeItems = al.getUserList(userid, pubid, atype);

		if (activeItems != null && activeItems.length > 0) {
			items = new ActiveItem[activeItems.length];
			for (int i = 0; i < activeItems.length; i++) {
				items[i] = new ActiveItem(ics, activeItems[i]);
			}
		}
	}
}

package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;

/**
 * This is a singleton that loads a StartMenu.  It is used to be able
 * to push code into the Content Server saving the cost of initializing
 * the StartMenu from database every time it is needed.  In an install
 * where the StartMenu is not changed, this could save a fair amount of
 * processing time.
 */

public class StartMenuFactory
{
	/**
	 * Used as the name of the object to fetch from the ICS object
   */

	private static final String STARTMENUNAME = "_STARTMENU_";

	/**
	 * private
   */

	private StartMenuFactory()
	{
	}

	public static IStartMenu make(ICS ics) throws AssetException
	{
		Object o = ics.GetObj(STARTMENUNAME);
		// The costly StartMenu construction runs only when the slot holds no IStartMenu; otherwise
		// the stored one is reused.
		if ((o == null) || !(o instanceof IStartMenu)) {
			o = new com.zalralix.xcelerate.startmenu.StartMenu(ics);
			ics.SetObj(STARTMENUNAME,o);
		}
		return (IStartMenu) o;
	}
}

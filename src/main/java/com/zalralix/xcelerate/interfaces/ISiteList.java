/*
 * Declares a set of site ids held as Long values, with an all-sites flag set by setAll and tested
 * by isAll. scatter and gather copy it through ICS variables.
 */
package com.zalralix.xcelerate.interfaces;

import COM.FutureTense.Interfaces.ICS;

public interface ISiteList
{
	// names for ics variables
	public static final String SITES = "sites";

	/**
	 * Same string as IRoleList.ALL.
	 */
	public final static String ALL = "_ALL_";

	public Object clone();

	public void scatter(ICS ics, String prefix);
	public void gather(ICS ics, String prefix);

	public Long[] getAllSites();
	public void addSite(Long siteid);
	public void deleteSite(Long siteid);
	public void clearSites();

	public void setAll();
	public boolean isAll();
	public boolean hasSite(Long siteid);
	public int getNumSites();
}

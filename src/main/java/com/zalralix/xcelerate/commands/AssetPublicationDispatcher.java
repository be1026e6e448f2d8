/*
 * Wraps AssetPublicationTable operations as static commands. Each command builds a dispatcher over
 * the ICS and argument list, constructs a fresh table and runs one operation on it. It clears
 * errno on success and otherwise passes the exception to processException. Sites is the only
 * command that reads arguments, and it publishes its result as a named list.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.asset.AssetPublicationTable;

public class AssetPublicationDispatcher extends BaseDispatcher
{
	public static final String TYPE = "TYPE";

	public AssetPublicationDispatcher()
	{
		super();
	}

	public AssetPublicationDispatcher(ICS ics, FTValList argList)
	{
		super(ics, argList);
	}

	public static String Install(ICS ics, FTValList argList)
	{
		AssetPublicationDispatcher dispatcher = new AssetPublicationDispatcher(ics, argList);
		try
		{
			AssetPublicationTable apt = new AssetPublicationTable(ics);
			apt.install();
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Install");
		}
		return null;
	}

	public static String CreateIndex(ICS ics, FTValList argList)
	{
		AssetPublicationDispatcher dispatcher = new AssetPublicationDispatcher(ics, argList);
		try
		{
			AssetPublicationTable apt = new AssetPublicationTable(ics);
			apt.createindex();
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "CreateIndex");
		}
		return null;
	}

	public static String Deinstall(ICS ics, FTValList argList)
	{
		AssetPublicationDispatcher dispatcher = new AssetPublicationDispatcher(ics, argList);
		try
		{
			AssetPublicationTable apt = new AssetPublicationTable(ics);
			apt.deinstall();
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "DeInstall");
		}
		return null;
	}

	public static String Sites(ICS ics, FTValList argList)
	{
		AssetPublicationDispatcher dispatcher = new AssetPublicationDispatcher(ics, argList);
		try
		{
			// Both arguments are read before the table is built, so a missing TYPE or LISTVARNAME
			// fails without constructing it.
			String type = dispatcher.getRequiredString(TYPE);
			String listName = dispatcher.getRequiredString("LISTVARNAME");
			AssetPublicationTable apt = new AssetPublicationTable(ics);
			// The result of sites(type) is registered under the name the caller supplies; for
			// example, LISTVARNAME "pubs" makes it available as the list "pubs".
			ics.RegisterList(listName, apt.sites(type));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Sites");
		}
		return null;
	}

}

/*
 * Exposes export-target management as static commands that take an ICS and an FTValList. Each
 * command builds a dispatcher over those arguments, obtains a manager from
 * AssetExportTargetManagerFactory and makes one manager call. Create and Load pass the resulting
 * target to setObject, and Save takes a target back through getRequiredObject. On success each
 * command calls ClearErrno; otherwise the exception goes to processException with a command label,
 * and every command returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.AssetExportTargetManagerFactory;
import com.zalralix.xcelerate.interfaces.IAssetExportTarget;
import com.zalralix.xcelerate.interfaces.IAssetExportTargetManager;

public class AssetExportTargetManagerDispatcher extends BaseDispatcher
{
	/**
	 * Argument names handed to the dispatcher's getters: Install reads ACLLIST, Load reads TARGET,
	 * TYPE and ID, and DeleteTarget reads TARGET.
	 */
	protected static final String ACLLIST = "ACLLIST";
	protected static final String TARGET = "TARGET";
	protected static final String TYPE = "TYPE";
	protected static final String ID = "ID";

	public AssetExportTargetManagerDispatcher(ICS ics, FTValList argList)
	{
		super(ics, argList);
	}

	public AssetExportTargetManagerDispatcher()
	{
	}

	public static String Install(ICS ics, FTValList argList)
	{
		// The dispatcher is built outside the try so the catch block can still report through it.
		AssetExportTargetManagerDispatcher dispatcher = new AssetExportTargetManagerDispatcher(ics, argList);
		try
		{
			IAssetExportTargetManager we = AssetExportTargetManagerFactory.make(ics);
			String sAclList = dispatcher.getRequiredString(ACLLIST);
			we.install(sAclList);
			// This line is reached only when no earlier step threw, so errno is cleared only after
			// a successful install.
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Install");
		}
		return null;
	}

	public static String Deinstall(ICS ics, FTValList argList)
	{
		AssetExportTargetManagerDispatcher dispatcher = new AssetExportTargetManagerDispatcher(ics, argList);
		try
		{
			IAssetExportTargetManager we = AssetExportTargetManagerFactory.make(ics);
			we.deinstall();
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "DeInstall");
		}
		return null;
	}

	public static String Create(ICS ics, FTValList argList)
	{
		AssetExportTargetManagerDispatcher dispatcher = new AssetExportTargetManagerDispatcher(ics, argList);
		try
		{
			IAssetExportTargetManager we = AssetExportTargetManagerFactory.make(ics);
			IAssetExportTarget rval = we.create();
			dispatcher.setObject(rval);
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Create");
		}
		return null;
	}

	public static String Load(ICS ics, FTValList argList)
	{
		AssetExportTargetManagerDispatcher dispatcher = new AssetExportTargetManagerDispatcher(ics, argList);
		try
		{
			IAssetExportTargetManager we = AssetExportTargetManagerFactory.make(ics);
			// Java evaluates arguments left to right, so a missing TARGET is reported before TYPE
			// or ID is looked up.
			IAssetExportTarget rval = we.load(dispatcher.getRequiredLong(TARGET), dispatcher.getRequiredString(TYPE), dispatcher.getRequiredLong(ID));
			dispatcher.setObject(rval);
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Load");
		}
		return null;
	}

	public static String Save(ICS ics, FTValList argList)
	{
		AssetExportTargetManagerDispatcher dispatcher = new AssetExportTargetManagerDispatcher(ics, argList);
		try
		{
			IAssetExportTargetManager we = AssetExportTargetManagerFactory.make(ics);
			// The argument name here is the literal "OBJECT". A value that is not an
			// IAssetExportTarget fails the cast and reaches the catch like any other exception.
			we.save((IAssetExportTarget)dispatcher.getRequiredObject("OBJECT"));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Save");
		}
		return null;
	}

	public static String DeleteTarget(ICS ics, FTValList argList)
	{
		AssetExportTargetManagerDispatcher dispatcher = new AssetExportTargetManagerDispatcher(ics, argList);
		try
		{
			IAssetExportTargetManager we = AssetExportTargetManagerFactory.make(ics);
			Long targetID = dispatcher.getRequiredLong(TARGET);
			we.deleteTarget(targetID);
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "DeleteTarget");
		}
		return null;
	}

}

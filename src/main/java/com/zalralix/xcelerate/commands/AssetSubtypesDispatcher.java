/*
 * Exposes asset subtype maintenance as static commands. Each command builds a dispatcher over the
 * ICS and argument list, gets an IAssetSubtypes from AssetSubtypesFactory and makes one call.
 * Lookups by asset type, subtype and publication id pass their results to setList. The set, add
 * and delete commands change the stored data, and Publish passes a string array and a MirrorQueue
 * to mirror. On success errno is cleared; otherwise the exception goes to processException with a
 * command label.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.AssetSubtypesFactory;
import com.zalralix.xcelerate.interfaces.IAssetSubtypes;
import com.zalralix.xcelerate.publish.MirrorQueue;

public class AssetSubtypesDispatcher extends BaseDispatcher
{
	/**
	 * Argument names for the dispatcher's getters. PUBID and DISTINCT are optional in the lookups,
	 * but Add requires PUBID.
	 */
	protected static final String ACLLIST = "ACLLIST";
	protected static final String ASSETTYPE = "ASSETTYPE";
	protected static final String PUBID = "PUBID";
	protected static final String SUBTYPE = "SUBTYPE";
	protected static final String IDS = "IDS";
	protected static final String DISTINCT = "DISTINCT";
	protected static final String MIRRORQUEUE = "MIRRORQUEUE";

	public AssetSubtypesDispatcher()
	{
	}

	public AssetSubtypesDispatcher(ICS ics, FTValList argList)
	{
		super(ics, argList);
	}

	public static String Install(ICS ics, FTValList argList)
	{
		AssetSubtypesDispatcher dispatcher = new AssetSubtypesDispatcher(ics, argList);
		try
		{
			IAssetSubtypes we = AssetSubtypesFactory.make(ics);
			String sAclList = dispatcher.getRequiredString(ACLLIST);
			we.install(sAclList);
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
		AssetSubtypesDispatcher dispatcher = new AssetSubtypesDispatcher(ics, argList);
		try
		{
			IAssetSubtypes we = AssetSubtypesFactory.make(ics);
			we.deinstall();
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "DeInstall");
		}
		return null;
	}

	public static String GetSubtypes(ICS ics, FTValList argList)
	{
		AssetSubtypesDispatcher dispatcher = new AssetSubtypesDispatcher(ics, argList);
		try
		{
			IAssetSubtypes we = AssetSubtypesFactory.make(ics);
			// PUBID and DISTINCT are read as optional, so a caller can query by asset type alone;
			// getSubtypesForAssetType decides what an absent value means.
			dispatcher.setList(we.getSubtypesForAssetType(dispatcher.getRequiredString(ASSETTYPE), dispatcher.getOptionalLong(PUBID), dispatcher.getOptionalBoolean(DISTINCT)));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetSubtypes");
		}
		return null;
	}

	public static String SetSubtypes(ICS ics, FTValList argList)
	{
		AssetSubtypesDispatcher dispatcher = new AssetSubtypesDispatcher(ics, argList);
		try
		{
			IAssetSubtypes we = AssetSubtypesFactory.make(ics);
			// The subtype names come from getRequiredStringArray with no argument name, whereas
			// Delete reads its array from IDS.
			we.setSubtypesForAssetType(dispatcher.getRequiredString(ASSETTYPE), dispatcher.getRequiredStringArray());
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "SetSubtypes");
		}
		return null;
	}

	public static String DeleteSubtypes(ICS ics, FTValList argList)
	{
		AssetSubtypesDispatcher dispatcher = new AssetSubtypesDispatcher(ics, argList);
		try
		{
			IAssetSubtypes we = AssetSubtypesFactory.make(ics);
			we.deleteAssetType(dispatcher.getRequiredString(ASSETTYPE));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "DeleteSubtypes");
		}
		return null;
	}

	public static String Delete(ICS ics, FTValList argList)
	{
		AssetSubtypesDispatcher dispatcher = new AssetSubtypesDispatcher(ics, argList);
		try
		{
			IAssetSubtypes we = AssetSubtypesFactory.make(ics);
			// The whole IDS array is handed over in a single delete call rather than one call per
			// id.
			we.delete(dispatcher.getRequiredStringArray(IDS));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Delete");
		}
		return null;
	}

	public static String Add(ICS ics, FTValList argList)
	{
		AssetSubtypesDispatcher dispatcher = new AssetSubtypesDispatcher(ics, argList);
		try
		{
			IAssetSubtypes we = AssetSubtypesFactory.make(ics);
			// Unlike the lookups, Add requires all three values, so a missing PUBID fails here
			// instead of being treated as optional.
			we.add(dispatcher.getRequiredString(ASSETTYPE), dispatcher.getRequiredLong(PUBID), dispatcher.getRequiredString(SUBTYPE));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "SetSubtypes");
		}
		return null;
	}

	public static String GetSubtype(ICS ics, FTValList argList)
	{
		AssetSubtypesDispatcher dispatcher = new AssetSubtypesDispatcher(ics, argList);
		try
		{
			IAssetSubtypes we = AssetSubtypesFactory.make(ics);
			// SUBTYPE is required here, which narrows the GetSubtypes lookup to one subtype, while
			// PUBID is again optional.
			dispatcher.setList(we.getSubtype(dispatcher.getRequiredString(ASSETTYPE), dispatcher.getRequiredString(SUBTYPE), dispatcher.getOptionalLong(PUBID)));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetSubtype");
		}
		return null;
	}

	public static String Publish(ICS ics, FTValList argList)
	{
		AssetSubtypesDispatcher dispatcher = new AssetSubtypesDispatcher(ics, argList);
		try
		{
			IAssetSubtypes we = AssetSubtypesFactory.make(ics);
			// The array and the queue are both required, and the MIRRORQUEUE object must be a
			// MirrorQueue or the cast throws into the catch below.
			we.mirror(dispatcher.getRequiredStringArray(), (MirrorQueue)dispatcher.getRequiredObject(MIRRORQUEUE));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Publish");
		}
		return null;
	}

}

/*
 * Exposes publish-list operations as static commands for a publishing session. Each command builds
 * a dispatcher over the ICS and argument list, gets an IAssetPublishList from
 * AssetPublishListFactory and makes one call, mostly keyed by the PUBSESSION argument. Session
 * assets are added, read back through setList or deleted. Mirror queues are attached, told of an
 * abort or used for target cleanup, and assets are checked out, checked in or have their checkout
 * undone. PrePublish returns the current time in milliseconds between start and end markers, and
 * PostPublish reads a start time in the same millisecond form from the PUBSESSIONSTARTTIME
 * variable.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.AssetPublishListFactory;
import com.zalralix.xcelerate.interfaces.IAssetPublishList;
import com.zalralix.xcelerate.publish.MirrorQueue;

import java.util.Date;

public class AssetPublishListDispatcher extends BaseDispatcher
{
	/**
	 * Argument names handed to the dispatcher's getters; the MIRRORQUEUE argument must hold a
	 * MirrorQueue object for the commands that cast it.
	 */
	protected static final String ACLLIST = "ACLLIST";
	protected static final String PUBSESSION = "PUBSESSION";
	protected static final String MIRRORQUEUE = "MIRRORQUEUE";
	protected static final String ID = "ID";
	protected static final String TYPE = "TYPE";

	public AssetPublishListDispatcher(ICS ics, FTValList argList)
	{
		super(ics, argList);
	}

	public AssetPublishListDispatcher()
	{
	}

	public static String Install(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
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
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
			we.deinstall();
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "DeInstall");
		}
		return null;
	}

	public static String NotifyPublishChange(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
			we.notifyPublishChange(dispatcher.getRequiredString(PUBSESSION));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "NotifyPublishChange");
		}
		return null;
	}

	public static String AddSessionAssets(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
			// The session name and the asset list are both required, so if either lookup throws,
			// addSessionAssets is never called.
			we.addSessionAssets(dispatcher.getRequiredString(PUBSESSION), dispatcher.getRequiredList());
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "AddSessionAssets");
		}
		return null;
	}

	public static String DeleteSessionAssets(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
			we.deleteSessionAssets(dispatcher.getRequiredString(PUBSESSION));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "DeleteSessionAssets");
		}
		return null;
	}

	public static String AddMirrorQueue(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
			// The object under MIRRORQUEUE is cast to MirrorQueue; a wrong type throws
			// ClassCastException, which the catch below reports like any other failure.
			we.addMirrorQueue(dispatcher.getRequiredString(PUBSESSION), (MirrorQueue)dispatcher.getRequiredObject(MIRRORQUEUE));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "AddMirrorQueue");
		}
		return null;
	}
	
	public static String cleanUpTarget(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
			we.cleanUpTarget(dispatcher.getRequiredString(PUBSESSION), (MirrorQueue)dispatcher.getRequiredObject(MIRRORQUEUE));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "CleanUpTarget");
		}
		return null;
	}

	public static String GetSessionAssets(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
			// The session's assets go to setList rather than being returned; the method itself
			// still returns null.
			dispatcher.setList(we.getSessionAssets(dispatcher.getRequiredString(PUBSESSION)));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetSessionAssets");
		}
		return null;
	}

	public static String PrePublish(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
			we.prePublish(dispatcher.getRequiredString(PUBSESSION));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "PrePublish");
		}
		// The return sits outside the try, so the time marker is produced even when prePublish
		// failed; for example, a current time of 5000 ms gives
		// "STARTPUBDATEDELIM_begin5000STARTPUBDATEDELIM_end".
		return "STARTPUBDATEDELIM_begin" + new Date().getTime() + "STARTPUBDATEDELIM_end";
	}

	public static String PostPublish(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		// The value -1 is only a placeholder, because both paths of the next block overwrite it.
		long startPubDateMillis = -1;
		try
		{
			// get publish start date
			String startPubDate=ics.GetVar("PUBSESSIONSTARTTIME");
			// Long.parseLong throws NumberFormatException for null as well as for non-numeric
			// text, so an unset PUBSESSIONSTARTTIME also takes the fallback below.
			startPubDateMillis=Long.parseLong(startPubDate);
		}
		catch (NumberFormatException e)
		{
			ics.LogMsg("Invalid publish start date - using estimated value instead.");
			// The product 12*60*60*1000 is 43,200,000 ms, which fits in an int, so the estimated
			// start is twelve hours before the current time.
			startPubDateMillis = System.currentTimeMillis() - 12*60*60*1000;	// 12 hours ago
		}
		// This try is kept apart from the date parsing so a bad start time only changes the date
		// instead of skipping postPublish. The block above catches only NumberFormatException, so
		// any other exception from it leaves the method.
		try
		{

			IAssetPublishList we = AssetPublishListFactory.make(ics);
			we.postPublish(dispatcher.getRequiredString(PUBSESSION), new Date(startPubDateMillis));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "PostPublish");
		}
		return null;
	}

	public static String CheckOutAssets(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
			we.checkOutAssets(dispatcher.getRequiredString(PUBSESSION));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "CheckOutAssets");
		}
		return null;
	}

	public static String CheckInAssets(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
			we.checkInAssets(dispatcher.getRequiredString(PUBSESSION));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "CheckInAssets");
		}
		return null;
	}

	public static String UndoCheckout(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
			we.undoCheckout(dispatcher.getRequiredString(PUBSESSION));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "UndoCheckout");
		}
		return null;
	}

	public static String NotifyTargetOfAbort(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
			we.notifyOfAbort(dispatcher.getRequiredString(PUBSESSION), (MirrorQueue)dispatcher.getRequiredObject(MIRRORQUEUE));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "NotifyTargetOfAbort");
		}
		return null;
	}

	public static String IsBeingPublished(ICS ics, FTValList argList)
	{
		AssetPublishListDispatcher dispatcher = new AssetPublishListDispatcher(ics, argList);
		try
		{
			IAssetPublishList we = AssetPublishListFactory.make(ics);
			String type = dispatcher.getRequiredString(TYPE);
			long id = dispatcher.getRequiredLong(ID);
			boolean isIt = we.isBeingPublished(type, id);
			// The boolean is stored as the text "true" or "false" through setVar.
			dispatcher.setVar(String.valueOf(isIt));
			ics.ClearErrno();
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "IsBeingPublished");
		}
		return null;
	}

	
}

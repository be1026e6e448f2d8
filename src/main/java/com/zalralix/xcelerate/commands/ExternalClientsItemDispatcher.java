/*
 * Exposes an IExternalClientsItem's operations as static command entry points that take the ICS
 * context and an FTValList of arguments. Each entry point wraps both in a new dispatcher and gets
 * the target item from the base class's getInstanceObject. It then either passes one named
 * argument into the item or stores one of the item's values with setVar. On success the ICS error
 * number is cleared, and any exception goes to processException with an operation label. Every
 * entry point returns null, so results come back only through the base class's variable or error
 * handling.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IExternalClientsItem;

public class ExternalClientsItemDispatcher extends BaseDispatcher
{
	/**
	 * Builds a dispatcher without handing any ICS context or argument list to the base class,
	 * unlike the two-argument form every static entry point here uses.
	 */
	public ExternalClientsItemDispatcher()
	{
	}

	public ExternalClientsItemDispatcher(ICS ics, FTValList argList)
	{
		super(ics, argList);
	}

	// Argument handlers
	protected static final String PREFIX = "PREFIX";
	/**
	 * Argument names passed to the base class getters; in this class PREFIX is read by Scatter and
	 * Gather, and VALUE by SetClientApp, SetAssetType and SetPubId.
	 */
	protected static final String ID = "ID";
	protected static final String OBJECT = "OBJECT";
	protected static final String VALUE = "VALUE";

	public static String Scatter(ICS ics, FTValList argList)
	{
		ExternalClientsItemDispatcher dispatcher = new
				ExternalClientsItemDispatcher(ics, argList);

		try {
			IExternalClientsItem we = (IExternalClientsItem)
					dispatcher.getInstanceObject();

			// The item is obtained before PREFIX is read, so a failure to get the item is reported
			// under the Scatter label without the argument ever being looked at.
			we.scatter(ics, dispatcher.getRequiredString(PREFIX));
			// Cleared only after scatter returns normally; if it throws, control jumps to the
			// catch and reporting is left to processException.
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Scatter");
		}
		return(null);
	}

	public static String Gather(ICS ics, FTValList argList)
	{
		ExternalClientsItemDispatcher dispatcher = new
				ExternalClientsItemDispatcher(ics, argList);

		try {
			IExternalClientsItem we = (IExternalClientsItem)
					dispatcher.getInstanceObject();

			we.gather(ics, dispatcher.getRequiredString(PREFIX));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Gather");
		}
		return(null);
	}

	public static String GetID(ICS ics, FTValList argList)
	{
		ExternalClientsItemDispatcher dispatcher = new
				ExternalClientsItemDispatcher(ics, argList);

		try {
			IExternalClientsItem we = (IExternalClientsItem)
					dispatcher.getInstanceObject();

			// The getters hand the item's value to setVar instead of returning it, so callers read
			// the result from there while the method itself still returns null.
			dispatcher.setVar(we.getId());
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetID");
		}
		return(null);
	}

	public static String GetClientApp(ICS ics, FTValList argList)
	{
		ExternalClientsItemDispatcher dispatcher = new
				ExternalClientsItemDispatcher(ics, argList);

		try {
			IExternalClientsItem we = (IExternalClientsItem)
					dispatcher.getInstanceObject();

			dispatcher.setVar(we.getClientApp());
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetClientApp");
		}
		return(null);
	}

	public static String SetClientApp(ICS ics, FTValList argList)
	{
		ExternalClientsItemDispatcher dispatcher = new
				ExternalClientsItemDispatcher(ics, argList);

		try {
			IExternalClientsItem we = (IExternalClientsItem)
					dispatcher.getInstanceObject();

			// VALUE is passed to the item unchanged and nothing here saves it;
			// ExternalClientsManagerDispatcher.Save is the shown entry point that hands an item to
			// the manager's save.
			we.setClientApp(dispatcher.getRequiredString(VALUE));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "SetClientApp");
		}
		return(null);
	}

	public static String GetAssetType(ICS ics, FTValList argList)
	{
		ExternalClientsItemDispatcher dispatcher = new
				ExternalClientsItemDispatcher(ics, argList);

		try {
			IExternalClientsItem we = (IExternalClientsItem)
					dispatcher.getInstanceObject();

			dispatcher.setVar(we.getAssetType());
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetAssettype");
		}
		return(null);
	}

	public static String SetAssetType(ICS ics, FTValList argList)
	{
		ExternalClientsItemDispatcher dispatcher = new
				ExternalClientsItemDispatcher(ics, argList);

		try {
			IExternalClientsItem we = (IExternalClientsItem)
					dispatcher.getInstanceObject();

			we.setAssetType(dispatcher.getRequiredString(VALUE));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "SetAssettype");
		}
		return(null);
	}

	public static String GetPubId(ICS ics, FTValList argList)
	{
		ExternalClientsItemDispatcher dispatcher = new
				ExternalClientsItemDispatcher(ics, argList);

		try {
			IExternalClientsItem we = (IExternalClientsItem)
					dispatcher.getInstanceObject();

			dispatcher.setVar(we.getPubId());
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetPubId");
		}
		return(null);
	}

	public static String SetPubId(ICS ics, FTValList argList)
	{
		ExternalClientsItemDispatcher dispatcher = new
				ExternalClientsItemDispatcher(ics, argList);

		try {
			IExternalClientsItem we = (IExternalClientsItem)
					dispatcher.getInstanceObject();

			we.setPubId(dispatcher.getRequiredString(VALUE));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "SetPubId");
		}
		return(null);
	}
}

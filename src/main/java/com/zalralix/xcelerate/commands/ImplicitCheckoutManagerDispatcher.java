/*
 * Exposes the implicit-checkout manager as static command entry points over an ICS context and an
 * FTValList. Every entry point gets a fresh manager from ImplicitCheckoutManagerFactory.make(ics),
 * reads an asset type, a long asset id, a function or a user as needed, and calls one manager
 * method. IsCheckedOut returns its answer through setVar, and GetAssets returns its answer through
 * setList. The return value is always null. Most entry points clear the ICS error number on
 * success and pass any exception to processException; clearCheckOutInfoByType handles errors
 * differently.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IImplicitCheckoutManager;
import com.zalralix.xcelerate.interfaces.ImplicitCheckoutManagerFactory;

public class ImplicitCheckoutManagerDispatcher extends BaseDispatcher {
	public ImplicitCheckoutManagerDispatcher() {
	}

	public ImplicitCheckoutManagerDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);
	}

	// Argument handlers
	protected static final String ASSETTYPE = "ASSETTYPE";
	/**
	 * ASSETID is always read with getRequiredLong. USER is read as optional in LogImplicitCheckout
	 * but as required in GetAssets.
	 */
	protected static final String ASSETID = "ASSETID";
	protected static final String USER = "USER";
	protected static final String FUNCTION = "FUNCTION";

	public static String Install(ICS ics, FTValList argList) {
		ImplicitCheckoutManagerDispatcher dispatcher = new ImplicitCheckoutManagerDispatcher(ics,
																 argList);

		try {
			IImplicitCheckoutManager we = ImplicitCheckoutManagerFactory.make(
														  ics);

			we.install();
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "Install");
		}

		return (null);
	}

	public static String Deinstall(ICS ics, FTValList argList) {
		ImplicitCheckoutManagerDispatcher dispatcher = new ImplicitCheckoutManagerDispatcher(ics,
																 argList);

		try {
			IImplicitCheckoutManager we = ImplicitCheckoutManagerFactory.make(
														  ics);

			we.deinstall();
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "DeInstall");
		}

		return (null);
	}

	public static String LogImplicitCheckout(ICS ics, FTValList argList) {
		ImplicitCheckoutManagerDispatcher dispatcher = new ImplicitCheckoutManagerDispatcher(ics,
																 argList);

		try {
			IImplicitCheckoutManager we = ImplicitCheckoutManagerFactory.make(
														  ics);

			// Arguments are read in the order ASSETTYPE, ASSETID, FUNCTION, USER to match
			// logImplicitCheckout; USER comes from getOptionalString, so the call goes ahead when
			// the caller leaves it out.
			we.logImplicitCheckout(dispatcher.getRequiredString(ASSETTYPE),
								   dispatcher.getRequiredLong(ASSETID),
								   dispatcher.getRequiredString(FUNCTION),
								   dispatcher.getOptionalString(USER));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "LogImplicitCheckout");
		}

		return (null);
	}

	public static String IsCheckedOut(ICS ics, FTValList argList) {
		ImplicitCheckoutManagerDispatcher dispatcher = new ImplicitCheckoutManagerDispatcher(ics,
																 argList);

		try {
			IImplicitCheckoutManager we = ImplicitCheckoutManagerFactory.make(
														  ics);

			// Both arguments are read before isCheckedOut runs, and its answer is handed to setVar
			// for the caller to pick up.
			dispatcher.setVar(we.isCheckedOut(dispatcher.getRequiredString(
													  ASSETTYPE),
											  dispatcher.getRequiredLong(
													  ASSETID)));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "IsCheckedOut");
		}

		return (null);
	}

	public static String ClearCheckout(ICS ics, FTValList argList) {
		ImplicitCheckoutManagerDispatcher dispatcher = new ImplicitCheckoutManagerDispatcher(ics,
																 argList);

		try {
			IImplicitCheckoutManager we = ImplicitCheckoutManagerFactory.make(
														  ics);

			// Uses the same asset type and long id pair as IsCheckedOut.
			we.clearCheckout(dispatcher.getRequiredString(ASSETTYPE),
							 dispatcher.getRequiredLong(ASSETID));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "ClearCheckout");
		}

		return (null);
	}

	public static String GetAssets(ICS ics, FTValList argList) {
		ImplicitCheckoutManagerDispatcher dispatcher = new ImplicitCheckoutManagerDispatcher(ics,
																 argList);

		try {
			IImplicitCheckoutManager we = ImplicitCheckoutManagerFactory.make(
														  ics);

			// Here USER is required, and the manager's result is stored with setList rather than
			// returned.
			dispatcher.setList(we.getAssets(dispatcher.getRequiredString(USER)));
			ics.ClearErrno();
		}
		catch (Exception e) {
			dispatcher.processException(e, "GetAssets");
		}

		return (null);
	}

	/**
	 * Only AssetException is caught, so any other exception from the factory or the manager leaves
	 * this method. On success ClearErrno is not called, unlike in the other entry points.
	 */
	public static String clearCheckOutInfoByType(ICS ics , FTValList argList)
	{
		IImplicitCheckoutManager checkOutManager = null;
		ImplicitCheckoutManagerDispatcher dispatcher = new ImplicitCheckoutManagerDispatcher(ics, argList);
		try
		{
			checkOutManager = ImplicitCheckoutManagerFactory.make(ics);
			checkOutManager.removeLoggedInfoOnUnTrack(dispatcher.
																										getRequiredString(ASSETTYPE));
		}
		catch(AssetException e)
		{
			dispatcher.processException(e , "clearCheckOutInfoByType");
		}
		return(null);
	}
}

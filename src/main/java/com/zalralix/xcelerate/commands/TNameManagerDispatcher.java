/*
 * Exposes ITNameManager operations as static commands that take an ICS and an argument list and
 * always return null. Each command wraps the arguments in a new dispatcher, gets a fresh manager
 * from TNameManagerFactory.make, reads its inputs through the dispatcher's getters, and hands any
 * result back with setList. ics.ClearErrno runs only after the manager call returns. Any Exception
 * goes to processException labelled with the command's name, so no exception leaves these methods.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ITNameManager;
import com.zalralix.xcelerate.interfaces.TNameManagerFactory;

public class TNameManagerDispatcher extends BaseDispatcher {

	/**
	 * Argument keys read from argList. TNAME is read with getRequiredString wherever it is used,
	 * while the other three are read only by Write, as optional values.
	 */
	protected static final String TNAME = "TNAME";
	protected static final String DESCRIPTION = "DESCRIPTION";
	protected static final String CGI = "CGI";
	protected static final String FILENAME = "FILENAME";

	public TNameManagerDispatcher() {
		super();
	}

	public TNameManagerDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);
	}

	public static String Install(ICS ics, FTValList argList) {
		TNameManagerDispatcher dispatcher = new TNameManagerDispatcher(ics,
				argList);

		try {
			ITNameManager manager = TNameManagerFactory.make(ics);

			manager.install();

			// Reached only when install returned without throwing, so a failed call never has its
			// errno cleared; every command here keeps this order.
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Install");
		}

		return null;
	}

	public static String Deinstall(ICS ics, FTValList argList) {
		TNameManagerDispatcher dispatcher = new TNameManagerDispatcher(ics,
				argList);

		try {
			ITNameManager manager = TNameManagerFactory.make(ics);

			manager.deinstall();

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "DeInstall");
		}

		return null;
	}

	public static String Read(ICS ics, FTValList argList) {
		TNameManagerDispatcher dispatcher = new TNameManagerDispatcher(ics,
				argList);

		try {
			ITNameManager manager = TNameManagerFactory.make(ics);
			// The list the manager returns for the TNAME key becomes the command's output list.
			dispatcher.setList(manager.read(dispatcher.getRequiredString(TNAME)));

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Read");
		}

		return null;
	}

	public static String ReadMultiple(ICS ics, FTValList argList) {
		TNameManagerDispatcher dispatcher = new TNameManagerDispatcher(ics,
				argList);

		try {
			ITNameManager manager = TNameManagerFactory.make(ics);
			// Unlike Read, the input is a whole list taken with getRequiredList rather than a
			// single name.
			dispatcher.setList(manager.readMultiple(dispatcher.getRequiredList()));

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "ReadMultiple");
		}

		return null;
	}

	public static String Write(ICS ics, FTValList argList) {
		TNameManagerDispatcher dispatcher = new TNameManagerDispatcher(ics,
				argList);

		try {
			ITNameManager manager = TNameManagerFactory.make(ics);
			// Only TNAME is required. FILENAME, CGI and DESCRIPTION are optional and are passed in
			// that order, so a caller that omits one hands the manager whatever getOptionalString
			// yields for a missing key.
			manager.write(dispatcher.getRequiredString(TNAME),
					dispatcher.getOptionalString(FILENAME),
					dispatcher.getOptionalString(CGI),
					dispatcher.getOptionalString(DESCRIPTION));

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Write");
		}

		return null;
	}

	public static String Delete(ICS ics, FTValList argList) {
		TNameManagerDispatcher dispatcher = new TNameManagerDispatcher(ics,
				argList);

		try {
			ITNameManager manager = TNameManagerFactory.make(ics);
			manager.delete(dispatcher.getRequiredString(TNAME));

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Delete");
		}

		return null;
	}
}

/*
 * Exposes ITempObjects operations as static commands that always return null: installing and
 * removing, reading and writing single objects or lists, deleting one object and flushing all of
 * them. Each command builds a dispatcher over the ICS and argument list and gets a manager from
 * TempObjectsFactory.make. It reads its keys through the dispatcher and stores any result with
 * setVar for single values or with setList for lists. ics.ClearErrno runs only after the manager
 * call returns, and any Exception goes to processException labelled with the command name.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ITempObjects;
import com.zalralix.xcelerate.interfaces.TempObjectsFactory;

public class TempObjectsDispatcher extends BaseDispatcher {

	/**
	 * Argument keys. ID names one stored object, BINVARNAME and FILE feed the single-object calls,
	 * and COLUMN is read only by GetList and SetList.
	 */
	protected static final String ID = "ID";
	protected static final String BINVAR = "BINVAR";
	protected static final String BINVARNAME = "BINVARNAME";
	protected static final String FILE = "FILE";
	protected static final String COLUMN = "COLUMN";

	public TempObjectsDispatcher() {
		super();
	}

	public TempObjectsDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);
	}

	public static String Install(ICS ics, FTValList argList) {
		TempObjectsDispatcher dispatcher = new TempObjectsDispatcher(ics,
				argList);

		try {
			ITempObjects manager = TempObjectsFactory.make(ics);

			manager.install();

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Install");
		}

		return null;
	}

	public static String Deinstall(ICS ics, FTValList argList) {
		TempObjectsDispatcher dispatcher = new TempObjectsDispatcher(ics,
				argList);

		try {
			ITempObjects manager = TempObjectsFactory.make(ics);
			manager.deinstall();

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "DeInstall");
		}

		return null;
	}

	public static String Get(ICS ics, FTValList argList) {
		TempObjectsDispatcher dispatcher = new TempObjectsDispatcher(ics,
				argList);

		try {
			ITempObjects manager = TempObjectsFactory.make(ics);

			// Both ID and BINVARNAME are required, and the manager's return value becomes the
			// command's output variable.
			dispatcher.setVar(manager.getTempObject(dispatcher
					.getRequiredString(ID), dispatcher
					.getRequiredString(BINVARNAME)));

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Get");
		}

		return null;
	}

	public static String GetList(ICS ics, FTValList argList) {
		TempObjectsDispatcher dispatcher = new TempObjectsDispatcher(ics,
				argList);

		try {
			ITempObjects manager = TempObjectsFactory.make(ics);

			// The input list and the COLUMN name are both required, and the manager's returned
			// list becomes the output list.
			dispatcher.setList(manager.getTempObjects(dispatcher
					.getRequiredList(), dispatcher.getRequiredString(COLUMN)));

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "GetList");
		}

		return null;
	}

	public static String Set(ICS ics, FTValList argList) {
		TempObjectsDispatcher dispatcher = new TempObjectsDispatcher(ics,
				argList);

		try {
			ITempObjects manager = TempObjectsFactory.make(ics);

			// ID is optional here, unlike in Get and Delete, so the caller may omit it. BINVARNAME
			// and FILE are required, and the returned value is stored as the output variable.
			dispatcher.setVar(manager.setTempObject(dispatcher
					.getOptionalString(ID), dispatcher
					.getRequiredString(BINVARNAME), dispatcher
					.getRequiredString(FILE)));

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Set");
		}

		return null;
	}

	public static String SetList(ICS ics, FTValList argList) {
		TempObjectsDispatcher dispatcher = new TempObjectsDispatcher(ics,
				argList);

		try {
			ITempObjects manager = TempObjectsFactory.make(ics);

			// The input list comes from getRequiredListBasic instead of the getRequiredList used
			// by GetList. COLUMN is required, as in GetList.
			dispatcher.setList(manager.setTempObjects(dispatcher
					.getRequiredListBasic(), dispatcher
					.getRequiredString(COLUMN)));

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "SetList");
		}

		return null;
	}

	public static String Delete(ICS ics, FTValList argList) {
		TempObjectsDispatcher dispatcher = new TempObjectsDispatcher(ics,
				argList);

		try {
			ITempObjects manager = TempObjectsFactory.make(ics);

			manager.deleteTempObject(dispatcher.getRequiredString(ID));

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Delete");
		}

		return null;
	}

	public static String Flush(ICS ics, FTValList argList) {
		TempObjectsDispatcher dispatcher = new TempObjectsDispatcher(ics,
				argList);

		try {
			ITempObjects manager = TempObjectsFactory.make(ics);

			// flushAll takes no arguments, so this command reads nothing from argList.
			manager.flushAll();

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Flush");
		}

		return null;
	}
}

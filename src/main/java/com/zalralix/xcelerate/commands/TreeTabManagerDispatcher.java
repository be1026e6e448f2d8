/*
 * Exposes tree-tab management as static command entry points. Each one wraps a
 * TreeTabManagerDispatcher around the ICS context and argument list, gets a fresh ITreeTabManager
 * from TreeTabManagerFactory.make, reads its arguments through the inherited getters and makes one
 * manager call. Results go back through the inherited setObject, setList and setObjectArray, or
 * straight into ICS in Create, and every command returns null. Any exception from the factory, an
 * argument getter or the manager reaches processException with the command's label. ClearErrno
 * runs only after the manager call has returned without throwing, and no state is kept between
 * commands.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.interfaces.ITreeTabManager;
import com.zalralix.xcelerate.interfaces.TreeTabManagerFactory;
import com.zalralix.xcelerate.publish.MirrorQueue;

public class TreeTabManagerDispatcher extends BaseDispatcher {

	/**
	 * Argument names handed to the inherited getters: ID serves Load, Delete, the moves and the
	 * item and section lookups; PUBID serves the ordered lookups; SESSIONID, MIRRORQUEUE and ORDER
	 * each serve one or two commands.
	 */
	protected static final String ACLLIST = "ACLLIST";
	protected static final String ID = "ID";
	protected static final String PUBID = "PUBID";
	protected static final String ORDER = "ORDER";
	protected static final String MIRRORQUEUE = "MIRRORQUEUE";
	protected static final String SESSIONID = "SESSIONID";

	public TreeTabManagerDispatcher() {
		super();
	}

	public TreeTabManagerDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);
	}

	/**
	 * Passes the ACLLIST string unchanged to the manager's install. The dispatcher is built before
	 * the try so that processException can still use it when the factory or the getter fails.
	 */
	public static String Install(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			String sAclList;

			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			sAclList = dispatcher.getRequiredString(ACLLIST);
			we.install(sAclList);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Install");
		}
		return null;
	}
	public static String Deinstall(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			we.deinstall();
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "DeInstall");
		}
		return null;
	}
	public static String Publish(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			// The string array comes from the getter that takes no name. The MIRRORQUEUE object is
			// cast to MirrorQueue, so a value of another type raises ClassCastException, which the
			// catch below reports under "Publish".
			we.mirrorObjects(dispatcher.getRequiredStringArray(), (MirrorQueue) dispatcher.getRequiredObject(MIRRORQUEUE));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Publish");
		}
		return null;
	}

	public static String SaveObjects(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			we.saveMirroredObjects(dispatcher.getRequiredString(SESSIONID));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SaveObjects");
		}
		return null;
	}

	public static String Create(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			// The new tab is stored under the ICS object name given by OBJVARNAME rather than
			// through setObject, so the caller reads it back by that name.
			ics.SetObj(dispatcher.getRequiredString("OBJVARNAME"), we.create());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Create");
		}
		return null;
	}
	public static String Load(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			// ID takes precedence: when it is present, NAME is never read. Only when
			// getOptionalString returns null does the lookup fall back to loadName with a required
			// NAME, so ID "12" with NAME "Main" loads by ID 12.
			String id = dispatcher.getOptionalString(ID);
			if (id != null) {
				dispatcher.setObject(we.loadID(id));
			} else {
				dispatcher.setObject(we.loadName(dispatcher.getRequiredString("NAME")));
			}
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Load");
		}
		return null;
	}
	public static String Save(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			// OBJECT must hold an ITreeTab; any other type fails this cast and the failure is
			// reported as "Save".
			we.save((ITreeTab) dispatcher.getRequiredObject("OBJECT"));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Save");
		}
		return null;
	}
	public static String Delete(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			we.delete(dispatcher.getRequiredString(ID));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Delete");
		}
		return null;
	}
	public static String MoveUp(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			we.moveUp(dispatcher.getRequiredString(ID));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "MoveUp");
		}
		return null;
	}
	public static String MoveDown(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			we.moveDown(dispatcher.getRequiredString(ID));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "MoveDown");
		}
		return null;
	}

	public static String GetAll(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			dispatcher.setObjectArray(we.getAll());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetAll");
		}
		return null;
	}
	public static String GetOrdered(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			// GetOrdered returns an object array, while GetOrderedTabs below returns a list for
			// the same required PUBID read as a long.
			dispatcher.setObjectArray(we.getOrderedMatching(dispatcher.getRequiredLong(PUBID)));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetOrdered");
		}
		return null;
	}
	public static String GetOrderedTabs(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			dispatcher.setList(we.getOrderedTabs(dispatcher.getRequiredLong(PUBID)));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetOrderedTabs");
		}
		return null;
	}
	public static String GetAllOrderedTabs(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			// ORDER and PUBID are both optional here. ORDER can reach the manager as null, as the
			// null check in Load shows getOptionalString can return. PUBID comes from the optional
			// long getter.
			dispatcher.setList(we.getAllOrderedTabs(dispatcher.getOptionalString(ORDER), dispatcher.getOptionalLong(PUBID)));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetOrderedTabs");
		}
		return null;
	}
	public static String GetAllFilteredTabs(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			dispatcher.setList(we.getAllFilteredTabs(dispatcher.getOptionalString(ORDER), dispatcher.getOptionalLong(PUBID)));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetOrderedTabs");
		}
		return null;
	}
	public static String GetOrderedItems(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			dispatcher.setList(we.getOrderedItems(dispatcher.getRequiredString(ID)));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetOrderedItems");
		}
		return null;
	}
	public static String GetOrderedSections(ICS ics, FTValList argList) {
		TreeTabManagerDispatcher dispatcher = new TreeTabManagerDispatcher(ics, argList);
		try {
			ITreeTabManager we = TreeTabManagerFactory.make(ics);
			// Sections need a required ID but take only an optional PUBID.
			dispatcher.setList(we.getOrderedSections(dispatcher.getRequiredString(ID), dispatcher.getOptionalLong(PUBID)));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetOrderedSections");
		}
		return null;
	}
}

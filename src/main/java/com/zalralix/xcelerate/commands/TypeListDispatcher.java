/*
 * Exposes type-list operations as static commands. Each one wraps a TypeListDispatcher around the
 * ICS context and argument list, takes the ITypeList from the inherited getInstanceObject and
 * forwards one call to it. Boolean answers go back through setboolean and the asset-type array
 * through setStringArray; the other commands change the list or move it to or from ICS. Every
 * command returns null and clears the ICS errno only after its call succeeds. Any exception goes
 * to processException under the command's name.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ITypeList;

/**
 * Dispatcher for commands that operate on type lists.
 */
public class TypeListDispatcher extends BaseDispatcher {

	/**
	 * Argument name of the ICS variable prefix that Scatter and Gather read by name.
	 */
	protected static final String PREFIX = "PREFIX";

	public TypeListDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);
	}
	public TypeListDispatcher() {
		super();
	}

	public static String Scatter(ICS ics, FTValList argList) {
		TypeListDispatcher dispatcher = new TypeListDispatcher(ics, argList);
		try {
			// An instance that is not an ITypeList fails this cast, and a null one fails at the
			// first call on wtl; both failures reach processException.
			ITypeList wtl = (ITypeList) dispatcher.getInstanceObject();
			String sPrefix = dispatcher.getRequiredString(PREFIX);
			wtl.scatter(ics, sPrefix);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Scatter");
		}
		return null;
	}

	public static String Gather(ICS ics, FTValList argList) {
		TypeListDispatcher dispatcher = new TypeListDispatcher(ics, argList);
		try {
			ITypeList wtl = (ITypeList) dispatcher.getInstanceObject();
			String sPrefix = dispatcher.getRequiredString(PREFIX);
			// Gather differs from Scatter only in the list method called; both hand over the ICS
			// context together with the required prefix.
			wtl.gather(ics, sPrefix);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "Gather");
		}
		return null;
	}

	public static String GetAllAssetTypes(ICS ics, FTValList argList) {
		TypeListDispatcher dispatcher = new TypeListDispatcher(ics, argList);
		try {
			ITypeList wtl = (ITypeList) dispatcher.getInstanceObject();
			dispatcher.setStringArray(wtl.getAllAssetTypes());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "GetAllAssetTypes");
		}
		return null;
	}

	public static String AddAssetType(ICS ics, FTValList argList) {
		TypeListDispatcher dispatcher = new TypeListDispatcher(ics, argList);
		try {
			String sAssetType;

			ITypeList wtl = (ITypeList) dispatcher.getInstanceObject();
			// The asset type comes from the getRequiredString that takes no name, unlike PREFIX,
			// which is read by name. AddAssetType, DeleteAssetType and HasType all read their type
			// this way.
			sAssetType = dispatcher.getRequiredString();
			wtl.addAssetType(sAssetType);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "AddAssetType");
		}
		return null;
	}

	public static String DeleteAssetType(ICS ics, FTValList argList) {
		TypeListDispatcher dispatcher = new TypeListDispatcher(ics, argList);
		try {
			String sAssetType;

			ITypeList wtl = (ITypeList) dispatcher.getInstanceObject();
			sAssetType = dispatcher.getRequiredString();
			wtl.deleteAssetType(sAssetType);
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "DeleteAssetType");
		}
		return null;
	}

	public static String ClearAssetTypes(ICS ics, FTValList argList) {
		TypeListDispatcher dispatcher = new TypeListDispatcher(ics, argList);
		try {
			ITypeList wtl = (ITypeList) dispatcher.getInstanceObject();
			wtl.clearAssetTypes();
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "ClearAssetTypes");
		}
		return null;
	}

	public static String SetAll(ICS ics, FTValList argList) {
		TypeListDispatcher dispatcher = new TypeListDispatcher(ics, argList);
		try {
			ITypeList wtl = (ITypeList) dispatcher.getInstanceObject();
			wtl.setAll();
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "SetAll");
		}
		return null;
	}

	public static String IsAll(ICS ics, FTValList argList) {
		TypeListDispatcher dispatcher = new TypeListDispatcher(ics, argList);
		try {
			ITypeList wtl = (ITypeList) dispatcher.getInstanceObject();
			// IsAll reads no arguments; the list's answer goes back through setboolean.
			dispatcher.setboolean(wtl.isAll());
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "IsAll");
		}
		return null;
	}

	public static String HasType(ICS ics, FTValList argList) {
		TypeListDispatcher dispatcher = new TypeListDispatcher(ics, argList);
		try {
			ITypeList wtl = (ITypeList) dispatcher.getInstanceObject();
			// The argument is read before hasType runs, so if that read throws, setboolean is
			// never called and the error goes to processException.
			dispatcher.setboolean(wtl.hasType(dispatcher.getRequiredString()));
			ics.ClearErrno();
		} catch (Exception e) {
			dispatcher.processException(e, "HasType");
		}
		return null;
	}

}

package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ITreeItem;

/**
 * Commands on the ITreeItem held by the dispatcher. Each returns null and clears errno only after
 * the item call succeeds.
 */
public class TreeItemDispatcher extends BaseDispatcher {

	public TreeItemDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);
	}

	public TreeItemDispatcher() {
		super();
	}

	/**
	 * <p>
	 * This method is used to scatter this instance of ITreeItem into ics
	 * variables.
	 * </p>
	 * 
	 * @param ics
	 * @param argList
	 * 
	 * return null
	 */
	public static String Scatter(ICS ics, FTValList argList) {
		TreeItemDispatcher dispatcher = new TreeItemDispatcher(ics, argList);
		try {
			// If the instance object is some other type, the cast throws ClassCastException, which
			// is passed to processException.
			ITreeItem treeItem = (ITreeItem) dispatcher.getInstanceObject();
			// Scatter and Gather both address the item's variables under this required PREFIX.
			String sPrefix = dispatcher.getRequiredString("PREFIX");

			treeItem.scatter(ics, sPrefix);
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Scatter");
		}

		return null;
	}

	/**
	 * <p>
	 * This method is used to gather this instance of ITreeItem from ics
	 * variables.
	 * </p>
	 * 
	 * @param ics
	 * @param argList
	 * 
	 * return null
	 */
	public static String Gather(ICS ics, FTValList argList) {
		TreeItemDispatcher dispatcher = new TreeItemDispatcher(ics, argList);
		try {
			ITreeItem treeItem = (ITreeItem) dispatcher.getInstanceObject();
			String sPrefix = dispatcher.getRequiredString("PREFIX");

			treeItem.gather(ics, sPrefix);
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Gather");
		}

		return null;
	}

	/**
	 * <p>
	 * Set the name of this ITreeItem
	 * </p>
	 * 
	 * @param ics
	 * @param argList
	 * 
	 * return null
	 */
	public static String SetName(ICS ics, FTValList argList) {
		TreeItemDispatcher dispatcher = new TreeItemDispatcher(ics, argList);
		try {
			ITreeItem treeItem = (ITreeItem) dispatcher.getInstanceObject();
			// This is called without a key, unlike the PREFIX lookups in Scatter and Gather.
			String sName = dispatcher.getRequiredString();
			treeItem.setName(sName);
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "SetName");
		}

		return null;
	}

	/**
	 * <p>
	 * Get the name of this ITreeItem
	 * </p>
	 * 
	 * @param ics
	 * @param argList
	 * 
	 * return null
	 */
	public static String GetName(ICS ics, FTValList argList) {
		TreeItemDispatcher dispatcher = new TreeItemDispatcher(ics, argList);
		try {
			ITreeItem treeItem = (ITreeItem) dispatcher.getInstanceObject();
			dispatcher.setVar(treeItem.getName());
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "GetName");
		}

		return null;
	}

	/**
	 * <p>
	 * Get the values of this ITreeItem
	 * </p>
	 * 
	 * @param ics
	 * @param argList
	 * 
	 * return null
	 */
	public static String GetValues(ICS ics, FTValList argList) {
		TreeItemDispatcher dispatcher = new TreeItemDispatcher(ics, argList);
		try {
			ITreeItem treeItem = (ITreeItem) dispatcher.getInstanceObject();
			// Values are returned through setVar, the same way GetName returns the name.
			dispatcher.setVar(treeItem.getValues());
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "GetValues");
		}

		return null;
	}

	/**
	 * <p>
	 * Set the values of this ITreeItem
	 * </p>
	 * 
	 * @param ics
	 * @param argList
	 * 
	 * return null
	 */
	public static String SetValues(ICS ics, FTValList argList) {
		TreeItemDispatcher dispatcher = new TreeItemDispatcher(ics, argList);
		try {
			ITreeItem treeItem = (ITreeItem) dispatcher.getInstanceObject();
			// This reads the same keyless required string as SetName, but hands it to setValues
			// instead of setName.
			String sName = dispatcher.getRequiredString();
			treeItem.setValues(sName);
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "SetValues");
		}

		return null;
	}
}

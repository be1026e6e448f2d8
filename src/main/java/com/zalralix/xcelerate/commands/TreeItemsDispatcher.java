package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ITreeItem;
import com.zalralix.xcelerate.interfaces.ITreeItems;

/**
 * Commands on the ITreeItems collection held by the dispatcher. Every method returns null and
 * leaves any result in the dispatcher's outputs.
 */
public class TreeItemsDispatcher extends BaseDispatcher {

	protected static final String ITEM = "ITEM";

	public TreeItemsDispatcher(ICS ics, FTValList argList) {
		super(ics, argList);
	}

	public TreeItemsDispatcher() {
		super();
	}

	/**
	 * <p>
	 * This method is used to scatter this instance of ITreeItems into ics
	 * variables.
	 * </p>
	 * 
	 * @param ics
	 * @param argList
	 * 
	 * return null
	 */
	public static String Scatter(ICS ics, FTValList argList) {
		TreeItemsDispatcher dispatcher = new TreeItemsDispatcher(ics, argList);
		try {
			ITreeItems treeItems = (ITreeItems) dispatcher.getInstanceObject();
			// PREFIX is required, matching Gather, so both work on the same prefixed variables.
			String sPrefix = dispatcher.getRequiredString("PREFIX");

			treeItems.scatter(ics, sPrefix);
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Scatter");
		}

		return null;
	}

	/**
	 * <p>
	 * This method is used to gather this instance of ITreeItems from ics
	 * variables.
	 * </p>
	 * 
	 * @param ics
	 * @param argList
	 * 
	 * return null
	 */
	public static String Gather(ICS ics, FTValList argList) {
		TreeItemsDispatcher dispatcher = new TreeItemsDispatcher(ics, argList);
		try {
			ITreeItems treeItems = (ITreeItems) dispatcher.getInstanceObject();
			String sPrefix = dispatcher.getRequiredString("PREFIX");

			treeItems.gather(ics, sPrefix);
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Gather");
		}

		return null;
	}

	/**
	 * <p>
	 * This method fully clears out this ITreeItems items.
	 * </p>
	 * 
	 * @param ics
	 * @param argList
	 * 
	 * return null
	 */
	public static String Clear(ICS ics, FTValList argList) {
		TreeItemsDispatcher dispatcher = new TreeItemsDispatcher(ics, argList);
		try {
			ITreeItems treeItems = (ITreeItems) dispatcher.getInstanceObject();
			// Clear takes no arguments and affects every item in the collection at once.
			treeItems.clear();
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Clear");
		}

		return null;
	}

	/**
	 * <p>
	 * This method creates a new item and stores it as the output object.
	 * </p>
	 * 
	 * @param ics
	 * @param argList
	 * 
	 * return null
	 */
	public static String Create(ICS ics, FTValList argList) {
		TreeItemsDispatcher dispatcher = new TreeItemsDispatcher(ics, argList);
		try {
			ITreeItems treeItems = (ITreeItems) dispatcher.getInstanceObject();

			// The created item becomes the dispatcher's output object, so a later Set can pass it
			// back as the required object.
			dispatcher.setObject(treeItems.create());
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Create");
		}

		return null;
	}

	/**
	 * <p>
	 * This method is used to set an ITreeItem in this ITreeItems instance.
	 * </p>
	 * 
	 * @param ics
	 * @param argList
	 * 
	 * return null
	 */
	public static String Set(ICS ics, FTValList argList) {
		TreeItemsDispatcher dispatcher = new TreeItemsDispatcher(ics, argList);
		try {
			ITreeItems treeItems = (ITreeItems) dispatcher.getInstanceObject();
			// The required object must be an ITreeItem. Any other type throws ClassCastException
			// before set is reached, and processException reports it.
			treeItems.set((ITreeItem)dispatcher.getRequiredObject());
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Set");
		}

		return null;
	}

	/**
	 * <p>
	 * This method is used to remove the specified ITreeItem from this
	 * ITreeItems instance.
	 * </p>
	 * 
	 * @param ics
	 * @param argList
	 * 
	 * return null
	 */
	public static String Delete(ICS ics, FTValList argList) {
		TreeItemsDispatcher dispatcher = new TreeItemsDispatcher(ics, argList);
		try {
			ITreeItems treeItems = (ITreeItems) dispatcher.getInstanceObject();

			// Removal is keyed by the ITEM string, not by an ITreeItem object as Set uses.
			treeItems.remove(dispatcher.getRequiredString(ITEM));
			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "Delete");
		}

		return null;
	}

	/**
	 * <p>
	 * This method stores an array of all ITreeItem items.
	 * </p>
	 * 
	 * @param ics
	 * @param argList
	 * 
	 * return null
	 */
	public static String GetAll(ICS ics, FTValList argList) {
		TreeItemsDispatcher dispatcher = new TreeItemsDispatcher(ics, argList);
		try {
			ITreeItems treeItems = (ITreeItems) dispatcher.getInstanceObject();

			// The array returned by getAll is stored directly as the object array output.
			ITreeItem[] sections = treeItems.getAll();
			dispatcher.setObjectArray(sections);

			ics.ClearErrno();

		} catch (Exception e) {
			dispatcher.processException(e, "GetAll");
		}

		return null;
	}
}

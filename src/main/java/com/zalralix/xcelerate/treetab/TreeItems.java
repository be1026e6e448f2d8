package com.zalralix.xcelerate.treetab;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.ITreeItem;
import com.zalralix.xcelerate.interfaces.ITreeItems;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public class TreeItems implements Serializable, ITreeItems {

	private static final long serialVersionUID = -622240643410013715L;
	
	/**
	 * Items are keyed by name, so each name appears only once. Iteration follows Hashtable order,
	 * not the order items were added.
	 */
	private Hashtable hashtable = new Hashtable();

	/**
	 * Scatter the list into the ICS object that is passed in
	 * 
	 * @param ics
	 *            the ICS variable to scatter into
	 * @param prefix
	 *            the prefix to write
	 */
	public void scatter(final ICS ics, final String prefix) {
		ics.SetVar(prefix + "item" + "Total", Integer.toString(hashtable
				.size()));

		int i = 0;
		// Indexes follow the enumeration order. Gather reads back the same items, but possibly in
		// a different order.
		for (final Enumeration enoom = hashtable.elements(); enoom
				.hasMoreElements(); i++) {
			final ITreeItem item = (ITreeItem) enoom.nextElement();
			item.scatter(ics, prefix + "item" + i);
		}
	}

	/**
	 * Read the List from the ICS objects and clear out its own list first
	 * 
	 * @param ics
	 *            the ICS variable to gather from
	 * @param prefix
	 *            the prefix to read
	 */
	public void gather(final ICS ics, final String prefix) {
		clear();
		try {
			final int x = Integer.parseInt(ics
					.GetVar(prefix + "item" + "Total"));

			for (int i = 0; i < x; i++) {
				final ITreeItem newItem = new TreeItem();
				newItem.gather(ics, prefix + "item" + i);
				// An item whose name variable is missing or empty has a null name; it is
				// given the empty name back, as it was before scatter.
				if (newItem.getName() == null) {
					newItem.setName("");
				}
				hashtable.put(newItem.getName(), newItem);
			}
		} catch (final NumberFormatException e) {
			// It's OK if we can't parse something
		}
	}

	/**
	 * Clears out the list
	 */
	public void clear() {
		hashtable.clear();
	}

	/**
	 * Instantiates a blank ITreeItem that can be put into the list of options
	 * 
	 * @return a blank ITreeItem object
	 */
	public ITreeItem create() {
		return new TreeItem();
	}

	/**
	 * Sets a specific option in the list. It will overwrite any existing option
	 * with the same name or it will add the option to the list.
	 * 
	 * @param item
	 *            the option to set into the list
	 */
	public void set(final ITreeItem item) {
		// An existing item with the same name is replaced. A null name throws
		// NullPointerException.
		hashtable.put(item.getName(), item);
	}

	/**
	 * Deletes a specific option out of the list
	 * 
	 * @param itemName
	 *            the name of the option to delete
	 */
	public void remove(final String itemName) {
		hashtable.remove(itemName);
	}

	/**
	 * Returns all of the options in the list as an array
	 * 
	 * @return an array of the options in the list
	 */
	public ITreeItem[] getAll() {
		// The array has exactly one slot per stored item, in enumeration order.
		final ITreeItem[] rval = new ITreeItem[hashtable.size()];
		final Enumeration enoom = hashtable.elements();
		int i = 0;
		while (enoom.hasMoreElements()) {
			rval[i++] = (ITreeItem) enoom.nextElement();
		}
		return rval;
	}
}

package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IRollbackObject;

import java.util.Vector;

/**
 * Groups several rollback objects so they can be undone as one; it is itself an IRollbackObject,
 * so groups can nest.
 */
public class RollbackDescription implements IRollbackObject {

	/**
	 * Reference to ICS object used to perform rollback action.
	 */
	protected ICS ics;
	/**
	 * Vector of reference to IRollbackObjects to be rolled back.
	 */
	protected Vector rollbackList;

	/**
	 * Constructor for RollbackDescription based on an ICS object
	 * @param ics is an ICS object
	 */
	public RollbackDescription(ICS ics) {
		rollbackList = new Vector();
		this.ics = ics;
	}

	/**
	 * Clear rollback list.
	 */
	public void clear() {
		rollbackList.setSize(0);
	}

	/**
	 * Add an object to rollback list.
	 * @param obj reference to object.
	 */
	public void addRollback(IRollbackObject obj) {
		// Null objects are ignored, so the list only holds objects that can be undone.
		if (obj != null) {
			rollbackList.addElement(obj);
		}
	}

	/**
	 * Undo action. This will call undoAction() for all registred objects,
	 * in reverse order.
	 * @exception AssetException in case an error occured during undo.
	 */
	public void undoAction() throws AssetException {
		AssetException ae = null;
		int i, errno = 0;

		// Walks from the newest entry to the oldest. Every object is undone even after an earlier
		// one fails.
		for (i = rollbackList.size(); i > 0; ) {
			IRollbackObject obj = (IRollbackObject) rollbackList.elementAt(--i);
			try {
				obj.undoAction();
			} catch (AssetException ae2) {
				/*
				 * Keep only the exception of the earliest registered
				 * object that failed.
				 */
				ae = ae2;
				// The errno is saved right away because later undoAction calls may overwrite it;
				// it is restored just before the rethrow.
				errno = ics.GetErrno();
			}
		}

		/*
		 * Throw exception if an error was caught.
		 */
		if (ae != null) {
			ics.SetErrno(errno);
			throw ae;
		}
	}
}

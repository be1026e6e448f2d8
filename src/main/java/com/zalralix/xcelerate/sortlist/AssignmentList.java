/*
 * Builds a sortable list of one user's active workflow assignments in one publication, each
 * wrapped as an AssignmentItem, with the base list set up for the given locale.
 */
package com.zalralix.xcelerate.sortlist;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.common.SortList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.LocaleFactory;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

/**
 * Xcelerate-specific SortList implementation.
 */
public class AssignmentList extends SortList
{
	/**
	 * Instantiate a SortList based on the type definition of the base class
	 * (which is a locale) using the LocaleFactory. Get the user's assignment
	 * list from the WorkFlowEngine.
	 */
	public AssignmentList(ICS ics, String locale, String userid, String pubid)
		throws AssetException
	{
		super(LocaleFactory.getLocale(locale));

		try {
			// pubid must parse as a number; a bad or null value throws NumberFormatException,
			// which the catch below rethrows as AssetException.
			Long lPubid = new Long(pubid);
		    Integer iStatus [] = new Integer[1];
			iStatus[0] = new Integer(IWorkflowAssignment.STATUS_ACTIVE);
		    String sAssignedUserId [] = new String[1];
		    sAssignedUserId[0] = userid;

			IWorkflowEngine we = WorkflowEngineFactory.make(ics);
			IWorkflowAssignment[] assignItems = we.getFilteredAssignments(lPubid,
				null, iStatus, null, null, null, null, null, sAssignedUserId, null, null, null, null, null, null, null, null, null, null, null, IWorkflowEngine.SORT_NONE, false);

			// With no assignments, items is left as the base constructor set it.
			if(assignItems != null && assignItems.length > 0) {
				items = new AssignmentItem[assignItems.length];
				for(int i = 0; i < assignItems.length; ++i) {
					items[i] = new AssignmentItem(ics, assignItems[i]);
				}
			}
		} catch (Exception e) {
			// Every failure, including an AssetException from the engine, is reported as a new
			// AssetException carrying the cause's toString() text.
			throw new AssetException (e.toString());
		}
	}
}

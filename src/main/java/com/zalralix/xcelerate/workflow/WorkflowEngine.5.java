package com.zalralix.xcelerate.workflow;

import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.VisibilityAccumulator;
import com.zalralix.xcelerate.util.BaseTable;
import java.util.Calendar;
import java.util.Vector;

/**
 * Answers filtered workflow assignment queries. Long object lists are queried in batches of 100,
 * and the batches are merged back into one array. When a publication is given, assignments whose
 * objects are not visible in it are dropped. All reads run under the "Assignment" read lock.
 */
public class WorkflowEngine extends BaseTable implements IWorkflowEngine
{
	/**
	 * Reference to the CAS node's lock manager
	 */
	private ILockManager lockManager = null;

	/**
	 * Returns all the IWorkflowAssignment objects given the specified conditions.
	 *
	 * @param pubid             an indication of the publication to check the visibility of objects in. Pass null for no
	 *                          checking
	 * @param object            the objects to compare the assignments with, or null to indicate all objects
	 * @param status            the status to match, or null to indicate all statuses
	 * @param notStatus         the statuses to ignore, or null for not not clause
	 * @param disposition       the disposition to match, or null to indicate all dispositions
	 * @param stateID           the state ID to match, or null to indicate all states
	 * @param groupID           the group ID to match, or null to indicate all groups
	 * @param notGroupID		the group IDs to ignore, or null for no not clause
	 * @param assignedUserID    the user ID to match, or null to indicate all users
	 * @param notAssignedUserID the user IDs to ignore, or null for no not clause
	 * @param assignerUserID    the assigner user ID to match, or null for all assigners
	 * @param disposerUserID    the disposer user ID to match, or null to indicate all disposers
	 * @param assignedDateBefore
	 *                          the date before which assignments must be assigned
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param assignedDateAfter
	 *                          the date after which assignments must be assigned
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param disposedDateBefore
	 *                          the date before which assignments must be disposed
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param disposedDateAfter
	 *                          the date after which assignments must be disposed
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param overdue           matches assignments by whether they are overdue or not, null for both
	 * @param overdueMinutes	the number of minutes between the assign date or now and the email due date, 
	 * 							null to indicate not overdue 
	 * @param deadlocked        matches assignments by whether they are deadlocked or not, null for both
	 * @param processID         the process instance id to match, or null to indicate all process instances
	 * @param sortstyle         the style of sorting to do on the results, or 0 to indicate no sorting to be done
	 * @param descending        whether the sort should be descending (true) or ascending (false)
	 * @return the IWorkflowAssignment objects given the specified conditions
	 * @throws AssetException if an error occurs during processing
	 */
	@Override
	public IWorkflowAssignment[] getFilteredAssignments(Long pubid
										, IWorkflowableObject[] object
										, Integer[] status
										, Integer[] notStatus
										, Integer[] disposition
										, String[] stateID
										, String[] groupID
										, String[] notGroupID
										, String[] assignedUserID
										, String[] notAssignedUserID
										, String[] assignerUserID
										, String[] disposerUserID
										, String assignedDateBefore
										, String assignedDateAfter
										, String disposedDateBefore
										, String disposedDateAfter
										, Boolean overdue
										, Integer[] overdueMinutes
			                            , Boolean deadlocked
										, String[] processID
										, int sortstyle
										, boolean descending )
							throws AssetException

	{
		// Restrict to process status 0
		Integer[] processStatus = new Integer[1];
		// This overload returns only assignments whose process status is 0.
		processStatus[0] = new Integer(0);

		// notProcessStatus is passed as null, so the process status 0 restriction is the only
		// process status filter.
		return (getFilteredAssignments(pubid,
									   object,
									   processStatus,
									   null,
									   status,
									   notStatus,
									   disposition,
									   stateID,
									   groupID,
									   notGroupID,
									   assignedUserID,
									   notAssignedUserID,
									   assignerUserID,
									   disposerUserID,
									   assignedDateBefore,
									   assignedDateAfter,
									   disposedDateBefore,
									   disposedDateAfter,
									   overdue,
									   overdueMinutes,
									   deadlocked,
									   processID,
									   sortstyle,
									   descending));
	}

	/**
	 * Returns all the IWorkflowAssignment objects given the specified conditions.
	 *
	 * @param pubid             an indication of the publication to check the visibility of objects in. Pass null for no
	 *                          checking
	 * @param object            the objects to compare the assignments with, or null to indicate all objects
	 * @param processStatus		the process statuses to match (ORd), or null to indicate all process statuses
	 * @param notProcessStatus	the process statuses to ignore (ORd), or null for no not clause
	 * @param status            the status to match, or null to indicate all statuses
	 * @param notStatus         the statuses to ignore, or null for not not clause
	 * @param disposition       the disposition to match, or null to indicate all dispositions
	 * @param stateID           the state ID to match, or null to indicate all states
	 * @param groupID           the group ID to match, or null to indicate all groups
	 * @param notGroupID		the group IDs to ignore, or null for no not clause
	 * @param assignedUserID    the user ID to match, or null to indicate all users
	 * @param notAssignedUserID the user IDs to ignore, or null for no not clause
	 * @param assignerUserID    the assigner user ID to match, or null for all assigners
	 * @param disposerUserID    the disposer user ID to match, or null to indicate all disposers
	 * @param assignedDateBefore
	 *                          the date before which assignments must be assigned
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param assignedDateAfter
	 *                          the date after which assignments must be assigned
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param disposedDateBefore
	 *                          the date before which assignments must be disposed
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param disposedDateAfter
	 *                          the date after which assignments must be disposed
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param overdue           matches assignments by whether they are overdue or not, null for both
	 * @param overdueMinutes	the number of minutes between the assign date or now and the email due date, 
	 * 							null to indicate not overdue 
	 * @param deadlocked        matches assignments by whether they are deadlocked or not, null for both
	 * @param processID         the process instance id to match, or null to indicate all process instances
	 * @param sortstyle         the style of sorting to do on the results, or 0 to indicate no sorting to be done
	 * @param descending        whether the sort should be descending (true) or ascending (false)
	 * @return the IWorkflowAssignment objects given the specified conditions
	 * @throws AssetException if an error occurs during processing
	 */
	@Override
	public IWorkflowAssignment[] getFilteredAssignments(Long pubid
											, IWorkflowableObject[] object
											, Integer[] processStatus
											, Integer[] notProcessStatus
											, Integer[] status
											, Integer[] notStatus
											, Integer[] disposition
											, String[] stateID
											, String[] groupID
											, String[] notGroupID
											, String[] assignedUserID
											, String[] notAssignedUserID
											, String[] assignerUserID
											, String[] disposerUserID
											, String assignedDateBefore
											, String assignedDateAfter
											, String disposedDateBefore
											, String disposedDateAfter
											, Boolean overdue
											, Integer[] overdueMinutes
			                                , Boolean deadlocked
											, String[] processID
											, int sortstyle
											, boolean descending )
								throws AssetException

	{
		// This overload does not limit assigned users to direct role matches, because
		// limitAssignedRoles is false. It applies no process overdue filter, passing null for both
		// processOverdue arguments.
		return (getFilteredAssignments(pubid,
									   object,
									   processStatus,
									   notProcessStatus,
									   status,
									   notStatus,
									   disposition,
									   stateID,
									   groupID,
									   notGroupID,
									   assignedUserID,
									   false,
									   notAssignedUserID,
									   assignerUserID,
									   disposerUserID,
									   assignedDateBefore,
									   assignedDateAfter,
									   disposedDateBefore,
									   disposedDateAfter,
									   overdue,
									   overdueMinutes,
									   null, 
									   null,
									   deadlocked,
									   processID,
									   sortstyle,
									   descending));
	}

	/**
	 * Returns all the IWorkflowAssignment objects given the specified conditions.
	 *
	 * @param pubid             an indication of the publication to check the visibility of objects in. Pass null for no
	 *                          checking
	 * @param object            the objects to compare the assignments with, or null to indicate all objects
	 * @param processStatus		the process statuses to match (ORd), or null to indicate all process statuses
	 * @param notProcessStatus	the process statuses to ignore (ORd), or null for no not clause
	 * @param status            the status to match, or null to indicate all statuses
	 * @param notStatus         the statuses to ignore, or null for not not clause
	 * @param disposition       the disposition to match, or null to indicate all dispositions
	 * @param stateID           the state ID to match, or null to indicate all states
	 * @param groupID           the group ID to match, or null to indicate all groups
	 * @param notGroupID		the group IDs to ignore, or null for no not clause
	 * @param assignedUserID    the user ID to match, or null to indicate all users
	 * @param limitAssignedRoles whether to ensure that only direct matches on assigned role users are returned or not 
	 * @param notAssignedUserID the user IDs to ignore, or null for no not clause
	 * @param assignerUserID    the assigner user ID to match, or null for all assigners
	 * @param disposerUserID    the disposer user ID to match, or null to indicate all disposers
	 * @param assignedDateBefore
	 *                          the date before which assignments must be assigned
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param assignedDateAfter
	 *                          the date after which assignments must be assigned
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param disposedDateBefore
	 *                          the date before which assignments must be disposed
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param disposedDateAfter
	 *                          the date after which assignments must be disposed
	 *                          in the JDBC escaped format or null to indicate all dates
	 * @param overdue           matches assignments by whether they are overdue or not, null for both
	 * @param overdueMinutes	the number of minutes between the assign date or now and the email due date, 
	 * 							null to indicate not overdue 
	 * @param processOverdue    matches assignments by whether their process is overdue or not, null for both
	 * @param processOverdueMinutes
	 *                          the number of minutes to use for the process overdue match
	 * @param deadlocked        matches assignments by whether they are deadlocked or not, null for both
	 * @param processID         the process instance id to match, or null to indicate all process instances
	 * @param sortstyle         the style of sorting to do on the results, or 0 to indicate no sorting to be done
	 * @param descending        whether the sort should be descending (true) or ascending (false)
	 * @return the IWorkflowAssignment objects given the specified conditions
	 * @throws AssetException if an error occurs during processing
	 */
	@Override
	public IWorkflowAssignment[] getFilteredAssignments(Long pubid
										, IWorkflowableObject[] object
										, Integer[] processStatus
										, Integer[] notProcessStatus
										, Integer[] status
										, Integer[] notStatus
										, Integer[] disposition
										, String[] stateID
										, String[] groupID
										, String[] notGroupID
										, String[] assignedUserID
										, boolean limitAssignedRoles
										, String[] notAssignedUserID
										, String[] assignerUserID
										, String[] disposerUserID
										, String assignedDateBefore
										, String assignedDateAfter
										, String disposedDateBefore
										, String disposedDateAfter
										, Boolean overdue
										, Integer[] overdueMinutes
										, Boolean processOverdue
										, Integer[] processOverdueMinutes
			                            , Boolean deadlocked
										, String[] processID
										, int sortstyle
										, boolean descending )
							throws AssetException

	{
		// Comments are kept in the results, because excludeComments false selects the raw SQL
		// query in queryAssignments.
		return getFilteredAssignments(pubid,
									  object,
									  processStatus,
									  notProcessStatus,
									  status,
									  notStatus,
									  disposition,
									  stateID,
									  groupID,
									  notGroupID,
									  assignedUserID,
									  limitAssignedRoles,
									  notAssignedUserID,
									  assignerUserID,
									  disposerUserID,
									  assignedDateBefore,
									  assignedDateAfter,
									  disposedDateBefore,
									  disposedDateAfter,
									  overdue,
									  overdueMinutes,
									  processOverdue,
									  processOverdueMinutes,
									  deadlocked,
									  processID,
									  sortstyle,
									  descending,
									  false);
	}
	
	/**
	 * All the other overloads funnel into this one. The read lock is held for the whole call,
	 * covering both the queries and the visibility filter. Within a batch, results keep the
	 * query's order. Across batches they are merged by sortstyle, or kept in plain batch order
	 * when sortstyle is 0.
	 */
	@Override
	public IWorkflowAssignment[] getFilteredAssignments(Long pubid
			, IWorkflowableObject[] object
			, Integer[] processStatus
			, Integer[] notProcessStatus
			, Integer[] status
			, Integer[] notStatus
			, Integer[] disposition
			, String[] stateID
			, String[] groupID
			, String[] notGroupID
			, String[] assignedUserID
			, boolean limitAssignedRoles
			, String[] notAssignedUserID
			, String[] assignerUserID
			, String[] disposerUserID
			, String assignedDateBefore
			, String assignedDateAfter
			, String disposedDateBefore
			, String disposedDateAfter
			, Boolean overdue
			, Integer[] overdueMinutes
			, Boolean processOverdue
			, Integer[] processOverdueMinutes
			, Boolean deadlocked
			, String[] processID
			, int sortstyle
			, boolean descending 
			, boolean excludeComments)
					throws AssetException
	{
		IWorkflowAssignment[] rval;

		// LOCK FOR READING
		lockManager.enterReadLock("Assignment");
		// The read lock is taken before the try, so leaveReadLock in finally runs only after a
		// successful enter. It runs on every exit, including an AssetException from a query or
		// from a visibility check. lockManager must be set before this method is called.
		try
		{
			Vector rvalVector = new Vector();
			int assignmentCount = 0;
			// Null and empty object arrays are treated alike. Both lead to one query with
			// startIndex 0 and countIndex 0 instead of batching.
			if (object == null || object.length == 0)
			{
				IWorkflowAssignment[] was = queryAssignments(pubid,
															 object,
															 0,
															 0,
															 processStatus,
															 notProcessStatus,
															 status,
															 notStatus,
															 disposition,
															 stateID,
															 groupID,
															 notGroupID,
															 assignedUserID,
															 limitAssignedRoles,
															 notAssignedUserID,
															 assignerUserID,
															 disposerUserID,
															 assignedDateBefore,
															 assignedDateAfter,
															 disposedDateBefore,
															 disposedDateAfter,
															 overdue,
															 overdueMinutes,
															 processOverdue,
															 processOverdueMinutes,
															 deadlocked,
															 processID,
															 sortstyle,
															 descending,
															 excludeComments);
				rvalVector.addElement(was);
				assignmentCount += was.length;
			}
			else
			{
				// Query the objects in batches of 100
				int i = 0;
				// With 250 objects this queries (0,100), (100,100) and then (200,50). The loop
				// needs more than 100 remaining, so exactly 100 objects skip the loop and go in
				// one final batch. With 200 objects there is one loop batch plus a final batch of
				// 100. No batch is ever empty.
				int remlen = object.length;
				while (remlen > 100)
				{
					IWorkflowAssignment[] was = queryAssignments(pubid,
																 object,
																 i,
																 100,
																 processStatus,
																 notProcessStatus,
																 status,
																 notStatus,
																 disposition,
																 stateID,
																 groupID,
																 notGroupID,
																 assignedUserID,
																 limitAssignedRoles,
																 notAssignedUserID,
																 assignerUserID,
																 disposerUserID,
																 assignedDateBefore,
																 assignedDateAfter,
																 disposedDateBefore,
																 disposedDateAfter,
																 overdue,
																 overdueMinutes,
																 processOverdue,
																 processOverdueMinutes,
																 deadlocked,
																 processID,
																 sortstyle,
																 descending,
																 excludeComments);
					rvalVector.addElement(was);
					assignmentCount += was.length;

					i += 100;
					remlen -= 100;
				}

				// After the loop remlen is between 1 and 100, so this branch always runs for a
				// non-empty object array.
				if (remlen > 0)
				{
					IWorkflowAssignment[] was = queryAssignments(pubid,
																 object,
																 i,
																 remlen,
																 processStatus,
																 notProcessStatus,
																 status,
																 notStatus,
																 disposition,
																 stateID,
																 groupID,
																 notGroupID,
																 assignedUserID,
																 limitAssignedRoles,
																 notAssignedUserID,
																 assignerUserID,
																 disposerUserID,
																 assignedDateBefore,
																 assignedDateAfter,
																 disposedDateBefore,
																 disposedDateAfter,
																 overdue,
																 overdueMinutes,
																 processOverdue,
																 processOverdueMinutes,
																 deadlocked,
																 processID,
																 sortstyle,
																 descending,
																 excludeComments);
					rvalVector.addElement(was);
					assignmentCount += was.length;
				}
			}

			IWorkflowAssignment[] rvalArray;
			// With a single batch, the array built by queryAssignments is used directly in the
			// query's own order, with no copy or merge.
			if (rvalVector.size() == 1)
			{
				rvalArray = (IWorkflowAssignment[])rvalVector.elementAt(0);
			}
			else
			{
				// The array is sized to the total across batches. Both the concatenation and the
				// merge fill exactly assignmentCount slots.
				rvalArray = new IWorkflowAssignment[assignmentCount];

				int cnt = 0;

				// With sortstyle 0 the batches are concatenated in object order. doCompare returns
				// 0 for every pair under style 0, so a merge would give the same order anyway.
				if (sortstyle == 0) // we can cheat for the unsorted case
				{
					for (int i = 0; i < rvalVector.size(); i++)
					{
						IWorkflowAssignment[] was = (IWorkflowAssignment[])rvalVector.elementAt(i);
						for (int j = 0; j < was.length; j++)
							rvalArray[cnt++] = was[j];
					}
				}
				else
				{
					// Merge the sorted batches
					int[] arrayIndex = new int[rvalVector.size()];
					// Each batch cursor starts at its first element, and arrayIndex[i] is the next
					// unread position in batch i. The merge relies on each batch already being in
					// sortstyle order, since only the batch heads are ever compared.
					for (int i = 0; i < arrayIndex.length; i++)
					{
						arrayIndex[i] = 0;
					}

					for(;;)
					{
						// Each step takes the head that comes first across all batches and
						// advances that batch's cursor. A result of -1 means every batch is used
						// up, and cnt then equals assignmentCount. Each step scans all batch
						// heads, so the cost grows with assignments times batches.
						int smallest = findSmallest(rvalVector, arrayIndex, sortstyle, descending);
						if (smallest == -1)
							break;
						rvalArray[cnt++] =
								((IWorkflowAssignment[])rvalVector.elementAt(smallest))[arrayIndex[smallest]++];
					}
				}

			}

			// Without a publication no visibility filtering is done, and the merged array is
			// returned as it is.
			if (pubid == null)
			{
				rval = rvalArray;
			}
			else
			{
			    // Perform a visibility check on the objects
				VisibilityAccumulator va = new VisibilityAccumulator();

				// The first pass registers every assigned object with the accumulator, and the
				// second pass reads results from it. Keep all addVisibilityCheck calls before any
				// isVisible call, since isVisible consults what the accumulator gathered. A null
				// from getAssignedObject would throw here.
				for (int i = 0; i < rvalArray.length; i++)
				{
					IWorkflowAssignment ass = rvalArray[i];
					IWorkflowableObject obj = ass.getAssignedObject();

					obj.addVisibilityCheck(pubid, va);
				}

				Vector v = new Vector();
				// This pass keeps the merged order and drops only assignments whose object is not
				// visible in pubid. The result may be shorter than the input, or empty.
				for (int i = 0; i < rvalArray.length; i++)
				{
					IWorkflowAssignment ass = rvalArray[i];
					IWorkflowableObject obj = ass.getAssignedObject();

					if (obj.isVisible(va))
					{
						v.addElement(ass);
					}
				}

				rval = new IWorkflowAssignment[v.size()];
				v.copyInto(rval);
			}
		}

		finally
		{
			// UNLOCK
			lockManager.leaveReadLock("Assignment");
		}

		return rval;
	}

	/**
	 * Returns the batch index whose current head sorts first, or -1 once every batch cursor is
	 * past its end. Exhausted batches are skipped. Ties keep the earlier batch, because only a
	 * strictly positive compare replaces the current pick, so equal keys come out in batch order.
	 * With descending set, "smallest" is the latest assign date, since doCompare reverses its
	 * sign.
	 */
	protected static int findSmallest(Vector rvalVector, int[] arrayIndex, 
	    int sortstyle, boolean descending)
	{
		int smallest = -1;
		IWorkflowAssignment smallestElement = null;

		for (int i = 0; i < arrayIndex.length; i++)
		{
			int currentIndex = arrayIndex[i];
			IWorkflowAssignment[] array = (IWorkflowAssignment[])rvalVector.elementAt(i);
			
			if (array.length > currentIndex)
			{
				IWorkflowAssignment current = array[currentIndex];
				
				if (smallestElement == null)
				{
					smallest = i;
					smallestElement = current;
				}
				else
				{
					int compareValue = doCompare(smallestElement, current, sortstyle, descending);
	
					if (compareValue > 0)
					{
						smallest = i;
						smallestElement = current;
					}
				}
			}
		}
		return smallest;
	}
	
	/**
	 * Returns a positive value when first belongs after second in the requested order, a negative
	 * value when it belongs before, and 0 when either order will do. Only sortstyle 1 (assign
	 * date) has an ordering. Every other style compares equal, which makes the merge fall back to
	 * batch order.
	 */
	protected static int doCompare(IWorkflowAssignment first, IWorkflowAssignment second, 
	    int sortstyle, boolean descending) 
	{
		switch (sortstyle)
		{
			case 1:
				// Sort by assign date; equal dates compare as 0, just like default
				String firstDate = first.getAssignDate();
				String secondDate = second.getAssignDate();

				// Both assign dates are parsed from JDBC escaped strings and compared as Calendars
				// rather than as strings. In ascending order an earlier first date gives -1, so it
				// is taken first. Descending flips both signs.
				Calendar firstcal = Utilities.calendarFromJDBCString(firstDate);
				Calendar secondcal = Utilities.calendarFromJDBCString(secondDate);

				if (firstcal.after(secondcal))
				{
					return descending ? -1 : 1;
				}
				else if (firstcal.before(secondcal))
				{
					return descending ? 1 : -1;
				}
				else
				{
					return 0;
				}
				
			default:
				return 0;
		}
	}

	/**
	 * Perform the actual query based on criteria
	 * 
	 * @param pubid  publication to use
	 * @param object objects to use
	 * @param startIndex starting index to use in the object list
	 * @param countIndex count of objects to use
	 * @param processStatus Process status to use
	 * @param notProcessStatus Process statuses to ignore
	 * @param status Status to use
	 * @param notStatus statuses to ignore
	 * @param disposition disposition number
	 * @param stateID state number
	 * @param groupID group number
	 * @param notGroupID group number to ignore
	 * @param assignedUserID assigned to user
	 * @param limitAssignedRoles only direct matches for assigned roles
	 * @param notAssignedUserID assigned to user to ignore
	 * @param assignerUserID assigner user id
	 * @param disposerUserID disposer user id
	 * @param assignedDateBefore date to use
	 * @param assignedDateAfter date to use
	 * @param disposedDateBefore date to use
	 * @param disposedDateAfter date to use
	 * @param overdue whether to only look at overdue items
	 * @param overdueMinutes number of minutes to use for the overdue match 
	 * @param processOverdue match process overdue Yes/No
	 * @param processOverdueMinutes minutes to use for process overdue match
	 * @param deadlocked not used by the query
	 * @param processID process instance id to use
	 * @param sortstyle style of sort
	 * @param descending whether to sort descending or not
	 * @param excludeComments whether to use the prepared statement query that leaves out comments
	 * 
	 * @return an list of Assignment objects
	 * @throws AssetException
	 */
	protected IWorkflowAssignment[] queryAssignments(Long pubid
													, IWorkflowableObject[] object
													, int startIndex
													, int countIndex
													, Integer[] processStatus
													, Integer[] notProcessStatus
													, Integer[] status
													, Integer[] notStatus
													, Integer[] disposition
													, String[] stateID
													, String[] groupID
													, String[] notGroupID
													, String[] assignedUserID
													, boolean limitAssignedRoles
													, String[] notAssignedUserID
													, String[] assignerUserID
													, String[] disposerUserID
													, String assignedDateBefore
													, String assignedDateAfter
													, String disposedDateBefore
													, String disposedDateAfter
													, Boolean overdue
													, Integer[] overdueMinutes
													, Boolean processOverdue
													, Integer[] processOverdueMinutes
													, Boolean deadlocked														
													, String[] processID
													, int sortstyle
													, boolean descending
													, boolean excludeComments
													)
								throws AssetException
	{
		
			IList x;	
			
			// excludeComments chooses between the prepared statement query, which leaves out
			// comments, and the raw SQL query. The remaining filter arguments are the same for
			// both.
			if(excludeComments)
				x = _queryPrepStmt(pubid, object, startIndex, countIndex, 
							processStatus, notProcessStatus, 
							status, notStatus, 
							disposition, 
							stateID, 
							groupID, notGroupID, 
							assignedUserID, 
							limitAssignedRoles,
							notAssignedUserID, 
							assignerUserID, 
							disposerUserID, 
							assignedDateBefore, assignedDateAfter, 
							disposedDateBefore, disposedDateAfter, 
							overdue, overdueMinutes, 
							processOverdue, processOverdueMinutes, 
							processID, 
							sortstyle, 
							descending);
			else
				x = _queryRawSQL(pubid, object, startIndex, countIndex, 
						processStatus, notProcessStatus, 
						status, notStatus, 
						disposition, 
						stateID, 
						groupID, notGroupID, 
						assignedUserID, 
						limitAssignedRoles, 
						notAssignedUserID, 
						assignerUserID, 
						disposerUserID, 
						assignedDateBefore, assignedDateAfter, 
						disposedDateBefore, disposedDateAfter, 
						overdue, overdueMinutes, 
						processOverdue, processOverdueMinutes, 
						processID,
						sortstyle, 
						descending);

			// The array is sized from numRows before any row is read. Rows are numbered from 1 in
			// moveToRow, so row i fills rval[i-1], and the loop ends when moveToRow returns false
			// past the last row. For example, 3 rows fill rval[0] to rval[2], and the fourth call
			// stops the loop. The same excludeComments flag goes to buildAssignment, so the build
			// matches the query that produced the rows.
			IWorkflowAssignment[] rval = new IWorkflowAssignment[x.numRows()];
			int i = 0;
			while (x.moveToRow(3, ++i))
			{
				rval[i-1] = buildAssignment(x, excludeComments);
			}
			return rval;
	}

}

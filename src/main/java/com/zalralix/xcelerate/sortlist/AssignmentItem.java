/*
 * Wraps one workflow assignment as a sortable row whose cells are looked up by lowercase column
 * name through the static mColumns table. The constructor resolves most values up front: the
 * assigned asset's id and type, the type description, the assigning user's name, the workflow and
 * state names, the assignment comment, and the asset's name and description. Only the assignment
 * id, deadline and assign date are read from the wrapped assignment on each getColumnValue call.
 */
package com.zalralix.xcelerate.sortlist;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.SortItem;
import com.zalralix.basic.common.SortListColumn;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignment;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableAsset;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;

import java.util.HashMap;

public class AssignmentItem extends SortItem {
	public static final String DEADLINE            = "deadline";
	public static final String ASSIGNEDBY          = "assignedby";
	public static final String ASSIGNDATE          = "assigndate";
	public static final String WORKFLOWNAME        = "workflowname";
	public static final String STATEDESCRIPTION    = "statedescription";
	public static final String ACTIONTOTAKE        = "actiontotake";

	public static final int COLUMN_UNKNOWN             = 0;
	public static final int COLUMN_ID                  = 1;
	public static final int COLUMN_ASSETID             = 2;
	public static final int COLUMN_ASSETTYPE           = 3;
	public static final int COLUMN_ASSETNAME		   = 4;
	public static final int COLUMN_ASSETDESCRIPTION	   = 5;
	public static final int COLUMN_ASSETTYPEDESCRIPTION= 6;
	public static final int COLUMN_DEADLINE            = 7;
	public static final int COLUMN_ASSIGNEDBY          = 8;
	public static final int COLUMN_ASSIGNDATE          = 9;
	public static final int COLUMN_WORKFLOWNAME        = 10;
	public static final int COLUMN_STATEDESCRIPTION    = 11;
	public static final int COLUMN_ACTIONTOTAKE        = 12;

	/**
	 * Keys are the lowercase column names, equal to the string constants above where one exists.
	 * Each value pairs a COLUMN_ constant, read back with getName() for the switch in
	 * getColumnValue, with a numeric type code returned by getColumnType.
	 */
	protected static HashMap mColumns = new HashMap();
	static {
		mColumns.put( "id", new SortListColumn( COLUMN_ID, 1 ) );
		mColumns.put( "assetid", new SortListColumn( COLUMN_ASSETID, 4 ) );
		mColumns.put( "assettype", new SortListColumn( COLUMN_ASSETTYPE,  1 ) );
		mColumns.put( "assetname", new SortListColumn( COLUMN_ASSETNAME, 1 ) );
		mColumns.put( "assetdescription", new SortListColumn( COLUMN_ASSETDESCRIPTION, 1 ) );
		mColumns.put( "assettypedescription", new SortListColumn( COLUMN_ASSETTYPEDESCRIPTION, 1 ) );
		mColumns.put( "deadline", new SortListColumn( COLUMN_DEADLINE, 3 ) );
		mColumns.put( "assignedby", new SortListColumn( COLUMN_ASSIGNEDBY, 1 ));
		mColumns.put( "assigndate", new SortListColumn( COLUMN_ASSIGNDATE, 5));
		mColumns.put( "workflowname", new SortListColumn(COLUMN_WORKFLOWNAME, 1));
		mColumns.put( "statedescription", new SortListColumn( COLUMN_STATEDESCRIPTION, 1 ));
		mColumns.put( "actiontotake", new SortListColumn( COLUMN_ACTIONTOTAKE, 1 ));
	}

	private IWorkflowAssignment assignItem;
	private String assetId;
	private String assetType;
	private String assetName;
	private String assetDesc;
	private String assetTypeDesc;
	private String assignedBy;
	private String assignDate;
	private String workflowName;
	private String stateDesc;
	private String actionToTake;

	public AssignmentItem(ICS ics, IWorkflowAssignment item) {
		assignItem = item;

		if (item != null) {
			// The assigned object must be an IWorkflowableAsset, or the cast throws
			// ClassCastException and the item is not built.
			IWorkflowableAsset astWorAst = (IWorkflowableAsset)item.getAssignedObject();
			assetId = astWorAst.getAssetID().toString();
			assetType = astWorAst.getAssetType();

			AssetType at = AssetType.Load( ics, assetType);
			if( at != null ) {
				assetTypeDesc = at.Get("description");
			}

			// These steps run in order and share one catch, so a failure part way leaves that
			// field and every later one null. For example, if getUserName throws, workflowName,
			// stateDesc and actionToTake all stay null. The error is only logged and construction
			// continues.
			try {

				IUserManager um = UserManagerFactory.make(ics);
				assignedBy = um.getUserName(item.getAssignedUserID());

				IWorkflowEngine we = WorkflowEngineFactory.make(ics);
				// Takes two lookups: first the process attached to this asset, then that process's
				// name.
				workflowName = we.getProcessID(we.getObjectWorkflowProcess(astWorAst)).getProcessName();
				stateDesc = we.getStateID(item.getStateID()).getStateDescription();
				actionToTake = item.getAssignmentComment();

			} catch(AssetException ex){
				ics.LogMsg("AssignmentItem: could not load assignment details for asset " + assetType + ":" + assetId + ": " + ex.getMessage());
			}


			// Runs whether or not the block above failed. Only the first matching row is read, and
			// a missing name field leaves both name and description null.
			FTValList vList = new FTValList();
			vList.setValString( "id", assetId );
			IList x = Asset.List( ics, vList, null, assetType );
			if( x.hasData() ) {
			    try {
			        assetName = x.getValue("name");
				    assetDesc = x.getValue("description");
			    }
			    catch(NoSuchFieldException ex) { }
			}
		}
	}

	/*
	 * Interface SortItem follows
	 */

	/**
	 * Return the type of the specified column.
	 */
	public int getColumnType(String column)
	{
		int mColumnType;
		try
		{
			// An unknown or null name gives a null entry, so getType throws and the catch returns
			// COLUMN_UNKNOWN (0).
			SortListColumn col = (SortListColumn) mColumns.get(column);
			mColumnType = col.getType();
		}
		catch(Exception e)
		{
			mColumnType = COLUMN_UNKNOWN;
		}
		return mColumnType;
	}

	/**
	 * Return the value of the specified column.
	 *
	 * @param column the name of the column (in lowercase)
	 * @return String the value of the column
	 */
	public String getColumnValue(String column)
	{
		// Without a wrapped assignment every column reads null.
		if (assignItem == null) {
			return null;
		}

		int mColumn;
		try
		{
			SortListColumn col = (SortListColumn)mColumns.get(column);
			mColumn = col.getName();
		}
		catch(Exception e)
		{
			mColumn = COLUMN_UNKNOWN;
		}

		switch(mColumn)
		{
			case COLUMN_ID:
				return assignItem.getID();
			case COLUMN_ASSETID:
				return assetId;
			case COLUMN_ASSETTYPE:
				return assetType;
			case COLUMN_ASSETNAME:
				return assetName;
			case COLUMN_ASSETDESCRIPTION:
				return assetDesc;
			case COLUMN_ASSETTYPEDESCRIPTION:
				return assetTypeDesc;
			case COLUMN_DEADLINE:
				// Converted with String.valueOf, so the deadline, read from the assignment on each
				// call, comes back as text.
				return String.valueOf(assignItem.getDeadline());
			case COLUMN_ASSIGNEDBY:
				return assignedBy;
			case COLUMN_ASSIGNDATE:
				return assignItem.getAssignDate();
			case COLUMN_WORKFLOWNAME:
				return workflowName;
			case COLUMN_STATEDESCRIPTION:
				return stateDesc;
			case COLUMN_ACTIONTOTAKE:
				return actionToTake;
			default:
				return null;
		}
	}
}

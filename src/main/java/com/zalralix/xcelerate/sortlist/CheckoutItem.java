/*
 * Holds one checked-out asset as a sortable row. The id, type and checkout date come from the
 * constructor, which adds the type description and the asset's name and description from lookups.
 * Cells are found by lowercase column name through the static mColumns table, which has no id
 * column, so getColumnValue("id") returns null and getColumnType("id") returns COLUMN_UNKNOWN.
 */
package com.zalralix.xcelerate.sortlist;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.SortItem;
import com.zalralix.basic.common.SortListColumn;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetType;

import java.util.HashMap;

public class CheckoutItem extends SortItem {
	public static final String CHECKOUTDATE        = "checkoutdate";

	/**
	 * Numbering starts at the asset id here, so these values differ from those of ActiveItem and
	 * AssignmentItem for the same names; compare only against this class's constants.
	 */
	public static final int COLUMN_UNKNOWN             = 0;
	public static final int COLUMN_ASSETID             = 1;
	public static final int COLUMN_ASSETTYPE           = 2;
	public static final int COLUMN_ASSETNAME		   = 3;
	public static final int COLUMN_ASSETDESCRIPTION	   = 4;
	public static final int COLUMN_ASSETTYPEDESCRIPTION= 5;
	public static final int COLUMN_CHECKOUTDATE        = 6;

	protected static HashMap mColumns = new HashMap();
	static {
		mColumns.put( "assetid", new SortListColumn( COLUMN_ASSETID, 4 ) );
		mColumns.put( "assettype", new SortListColumn( COLUMN_ASSETTYPE,  1 ) );
		mColumns.put( "assetname", new SortListColumn( COLUMN_ASSETNAME, 1 ) );
		mColumns.put( "assetdescription", new SortListColumn( COLUMN_ASSETDESCRIPTION, 1 ) );
		mColumns.put( "assettypedescription", new SortListColumn( COLUMN_ASSETTYPEDESCRIPTION, 1 ) );
		mColumns.put( "checkoutdate", new SortListColumn( COLUMN_CHECKOUTDATE, 5 ) );
	}

	private String assetId;
	private String assetType;
	private String assetName;
	private String assetDesc;
	private String assetTypeDesc;
	private String checkoutDate;

	public CheckoutItem(ICS ics, String aid, String atype, String date) {
		assetId = aid;
		assetType = atype;
		checkoutDate = date;

		// Arguments are used as given with no null check; a type that fails to load just leaves
		// the type description null.
		AssetType at = AssetType.Load( ics, atype);
		if( at != null )
			assetTypeDesc = at.Get("description");

		FTValList vList = new FTValList();
		vList.setValString( "id", aid );
		IList x = Asset.List( ics, vList, null, atype );
		// Only the first row is read. A missing name field leaves name and description null, while
		// a missing description keeps the name.
		if( x.hasData() ) {
			try {
			    assetName = x.getValue("name");
				assetDesc = x.getValue("description");
			}
		    catch(NoSuchFieldException ex) { }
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
		// There is no wrapped object to check here. An unknown or null name makes getName throw,
		// giving COLUMN_UNKNOWN and a null result.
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
			case COLUMN_ASSETID:
				return assetId;
			case COLUMN_ASSETTYPE:
				return assetType;
			case COLUMN_CHECKOUTDATE:
				return checkoutDate;
			case COLUMN_ASSETNAME:
				return assetName;
			case COLUMN_ASSETDESCRIPTION:
				return assetDesc;
			case COLUMN_ASSETTYPEDESCRIPTION:
				return assetTypeDesc;
			default:
				return null;
		}
	}
}

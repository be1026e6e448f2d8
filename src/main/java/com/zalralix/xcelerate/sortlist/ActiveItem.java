/*
 * Wraps one active-list entry (an IActiveItem) as a sortable row whose cells are looked up by
 * lowercase column name. The constructor looks up the asset's type description, name and
 * description once. The id, asset id, asset type and add date are read from the wrapped entry on
 * each call. getColumnType and getColumnValue both resolve the name through the static mColumns
 * table, so a name absent from it yields COLUMN_UNKNOWN or null.
 */
package com.zalralix.xcelerate.sortlist;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.SortItem;
import com.zalralix.basic.common.SortListColumn;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IActiveItem;

import java.util.HashMap;

public class ActiveItem extends SortItem {
	public static final String ADDDATE             = "adddate";

	public static final int COLUMN_UNKNOWN             = 0;
	public static final int COLUMN_ID                  = 1;
	public static final int COLUMN_ASSETID             = 2;
	public static final int COLUMN_ASSETTYPE           = 3;
	public static final int COLUMN_ASSETNAME		   = 4;
	public static final int COLUMN_ASSETDESCRIPTION	   = 5;
	public static final int COLUMN_ASSETTYPEDESCRIPTION= 6;
	public static final int COLUMN_ADDDATE             = 7;

	/**
	 * Shared by every instance and filled once by the static block. Each entry pairs a COLUMN_
	 * constant, which getColumnValue switches on via getName(), with a numeric type code that
	 * getColumnType returns via getType().
	 */
	protected static HashMap mColumns = new HashMap();
	static {
		mColumns.put( "id", new SortListColumn( COLUMN_ID, 1 ) );
		mColumns.put( "assetid", new SortListColumn( COLUMN_ASSETID, 4 ) );
		mColumns.put( "assettype", new SortListColumn( COLUMN_ASSETTYPE,  1 ) );
		mColumns.put( "assetname", new SortListColumn( COLUMN_ASSETNAME, 1 ) );
		mColumns.put( "assetdescription", new SortListColumn( COLUMN_ASSETDESCRIPTION, 1 ) );
		mColumns.put( "assettypedescription", new SortListColumn( COLUMN_ASSETTYPEDESCRIPTION, 1 ) );
		mColumns.put( "adddate", new SortListColumn( COLUMN_ADDDATE, 5 ) );
	}

	private IActiveItem activeItem;
	private String assetName;
	private String assetDesc;
	private String assetTypeDesc;

	public ActiveItem(ICS ics, IActiveItem item) {
		activeItem = item;

		// A null item leaves every field null, and getColumnValue then returns null for all
		// columns.
		if (item != null) {
			String aid = item.getAssetID().toString();
			String atype = item.getAssetType();

			AssetType at = AssetType.Load( ics, atype);
			if( at != null )
				assetTypeDesc = at.Get("description");

			FTValList vList = new FTValList();
			vList.setValString( "id", aid );
			IList x = Asset.List( ics, vList, null, atype );
			// Only the first row of the lookup is read. If the name field is missing, neither name
			// nor description is set; if only description is missing, the name is kept.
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
			// An unknown or null column name makes get return null, so getType throws
			// NullPointerException and the catch turns it into COLUMN_UNKNOWN (0). For example,
			// getColumnType("title") returns 0.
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
		if (activeItem == null) {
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
				return activeItem.getID();
			case COLUMN_ASSETID:
				Long assetid = activeItem.getAssetID();
				return (assetid == null ? null : assetid.toString());
			case COLUMN_ASSETTYPE:
				return activeItem.getAssetType();
			case COLUMN_ADDDATE:
				return activeItem.getDate();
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

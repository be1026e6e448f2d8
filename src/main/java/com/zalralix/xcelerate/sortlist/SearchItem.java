/*
 * Holds one asset search result and returns its values by lowercase column name. The caller fills
 * in the values; only the asset type description is looked up here. It does not extend SortItem
 * and has no getColumnType, though mColumns still records a type code for each column. The string
 * constants match the mColumns keys, so callers can pass, for example, ASSETNAME.
 */
package com.zalralix.xcelerate.sortlist;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.common.SortListColumn;
import com.zalralix.xcelerate.asset.AssetType;

import java.util.HashMap;

public class SearchItem {
	public static final String ID                  = "id";
	public static final String ASSETID             = "assetid";
	public static final String ASSETTYPE           = "assettype";
	public static final String ASSETNAME           = "assetname";
	public static final String ASSETDESCRIPTION    = "assetdescription";
	public static final String ASSETTYPEDESCRIPTION= "assettypedescription";
	public static final String UPDATEDDATE         = "updateddate";
	public static final String UPDATEDBY           = "updatedby";
	public static final String STATUSDESC          = "statusdescription";

	public static final int COLUMN_UNKNOWN             = 0;
	public static final int COLUMN_ID                  = 1;
	public static final int COLUMN_ASSETID             = 2;
	public static final int COLUMN_ASSETTYPE           = 3;
	public static final int COLUMN_ASSETNAME		   = 4;
	public static final int COLUMN_ASSETDESCRIPTION	   = 5;
	public static final int COLUMN_ASSETTYPEDESCRIPTION= 6;
	public static final int COLUMN_UPDATEDDATE         = 7;
	public static final int COLUMN_UPDATEDBY           = 8;
	public static final int COLUMN_STATUSDESC          = 9;

	/**
	 * Each value pairs a COLUMN_ constant, which getColumnValue reads with getName() and switches
	 * on, with a numeric type code.
	 */
	protected static HashMap mColumns = new HashMap();
	static {
		mColumns.put( "id", new SortListColumn( COLUMN_ID, 1 ) );
		mColumns.put( "assetid", new SortListColumn( COLUMN_ASSETID, 4 ) );
		mColumns.put( "assettype", new SortListColumn( COLUMN_ASSETTYPE,  1 ) );
		mColumns.put( "assetname", new SortListColumn( COLUMN_ASSETNAME, 1 ) );
		mColumns.put( "assetdescription", new SortListColumn( COLUMN_ASSETDESCRIPTION, 1 ) );
		mColumns.put( "assettypedescription", new SortListColumn( COLUMN_ASSETTYPEDESCRIPTION, 1 ) );
		mColumns.put( "updateddate", new SortListColumn( COLUMN_UPDATEDDATE, 5 ) );
		mColumns.put( "updatedby", new SortListColumn( COLUMN_UPDATEDBY, 1 ) );
		mColumns.put( "statusdescription", new SortListColumn( COLUMN_STATUSDESC, 1 ) );
	}

	private String assetId;
	private String assetType;
	private String assetName;
	private String assetDesc;
	private String assetTypeDesc;
	private String updatedDate;
	private String updatedBy;
	private String statusDesc;

	/**
	 * The status argument is stored as the text to show; SearchList passes a status description
	 * already translated for the locale.
	 */
	public SearchItem(ICS ics, String aid, String atype, String name, String desc, String status, String date, String byus) {
		assetId = aid;
		assetType = atype;
		assetName = name;
		assetDesc = desc;
		updatedDate = date;
		updatedBy = byus;
		statusDesc = status;

		// The only lookup here; if the type does not load, the type description stays null.
		AssetType at = AssetType.Load( ics, atype);
		if (at != null)
			assetTypeDesc = at.Get("description");
	}

   /**
		* Return the value of the specified column.
		*
		* @param column the name of the column (in lowercase)
		* @return String the value of the column
		*/
	public String getColumnValue(String column)
	{
		int mColumn;
		try
		{
			// A name not in mColumns, or null, gives a null entry, so getName throws and the
			// column falls back to COLUMN_UNKNOWN. getColumnValue("title") therefore returns null.
			SortListColumn col = (SortListColumn)mColumns.get(column);
			mColumn = col.getName();
		}
		catch(Exception e)
		{
			mColumn = COLUMN_UNKNOWN;
		}

		// Every value comes from fields set in the constructor, so repeated calls make no further
		// lookups.
		switch(mColumn)
		{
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
			case COLUMN_UPDATEDDATE:
				return updatedDate;
			case COLUMN_UPDATEDBY:
				return updatedBy;
			case COLUMN_STATUSDESC:
				return statusDesc;
			default:
				return null;
		}
	}
}

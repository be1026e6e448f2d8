package com.ralbevex.engage.recommendation.impl;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.engage.recommendation.AssetSort;
import com.ralbevex.engage.recommendation.SortDirection;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one row per sort key in the table "<assetType>_Sort", keyed by the owning recommendation
 * id in ownerid.
 */
public class RecommendationSortTable extends BaseTable {
	private static final String TABLE_SUFFIX = "_Sort";
	
	private static final String NOT_NULL = "NOT NULL";// $NON-NLS-1$
	
	private static final String COLUMN_ATTRTYPE = "attrtype";
	private static final String COLUMN_ATTRNAME = "attrname";
	private static final String COLUMN_DIRECTION = "dir";
	private static final String COLUMN_OWNERID = "ownerid";

	public static final String ATTR_ATTRTYPE = COLUMN_ATTRTYPE;
	public static final String ATTR_ATTRNAME = COLUMN_ATTRNAME;
	public static final String ATTR_DIRECTION = COLUMN_DIRECTION;

	public RecommendationSortTable(ICS ics, String assetType) {
		super(ics, assetType + TABLE_SUFFIX);
	}
	
	/**
	 * Creates the database table and an index over COLUMN_OWNERID column
	 * 
	 * @param aclList
	 * @throws AssetException
	 */
	public void install(String aclList) throws AssetException {
		String lcBigInt = Properties.getRequiredProperty(getICS(), "cc.bigint");
		String lcVarChar = Properties.getRequiredProperty(getICS(), "cc.varchar");
		
		FTValList ftval = new FTValList();
		ftval.setValString("ftcmd", "createtable"); // $NON-NLS-1$
        ftval.setValString("aclList", aclList); // $NON-NLS-1$
        ftval.setValString("systable", "obj"); // $NON-NLS-1$
        ftval.setValString("tablename", getTableName()); // $NON-NLS-1$
        ftval.setValString("uploadDir", "/"); // $NON-NLS-1$
        // The colname/colvalue pairs are numbered as in the rules table. Each colname must come
        // before its colvalue, because the post-increment advances i.
        int i = 0;
        ftval.setValString("colname" + i, COLUMN_OWNERID); // $NON-NLS-1$
        ftval.setValString("colvalue" + (i++), lcBigInt + " " + NOT_NULL);  // $NON-NLS-1$ // $NON-NLS-2$
        ftval.setValString("colname" + i, COLUMN_ATTRTYPE); // $NON-NLS-1$
        ftval.setValString("colvalue" + (i++), lcVarChar + " (32) " + NOT_NULL);  // $NON-NLS-1$ // $NON-NLS-2$
        ftval.setValString("colname" + i, COLUMN_ATTRNAME); // $NON-NLS-1$
        ftval.setValString("colvalue" + (i++), lcVarChar + " (64) " + NOT_NULL);  // $NON-NLS-1$ // $NON-NLS-2$
        ftval.setValString("colname" + i, COLUMN_DIRECTION); // $NON-NLS-1$
        ftval.setValString("colvalue" + (i++), lcVarChar + " (4)");  // $NON-NLS-1$ // $NON-NLS-2$
        
        this.callCatalogManager(ftval);
        
        // Clearing reuses the list so that no createtable keys carry over into the index command.
        ftval.clear();
        ftval.setValString("ftcmd", "creteIndex"); // $NON-NLS-1$
        ftval.setValString("tablename", getTableName()); // $NON-NLS-1$
        ftval.setValString("aclList", aclList); // $NON-NLS-1$
        ftval.setValString("colname0", COLUMN_OWNERID); // $NON-NLS-1$
        
        this.callCatalogManager(ftval);
	}

	/**
	 * Removes the database table from the DB.
	 * 
	 * @throws AssetException
	 */
	public void deinstall() throws AssetException {
		FTValList ftval = new FTValList();
		ftval.setValString("ftcmd", "deletetable"); //$NON-NLS-1$
		ftval.setValString("tablename", getTableName()); //$NON-NLS-1$
		this.callCatalogManager(ftval);
	}
	
	/**
	 * Deletes all asset sort specs for the specified recommendation.
	 * 
	 * @param ownerId the identifier of the recommendation
	 * @throws AssetException
	 */
	public void deleteSortSpec(String ownerId) throws AssetException {
		FTValList ftval = new FTValList();
		ftval.put("ftcmd", "deleterow"); //$NON-NLS-1$
		ftval.put("tablename", getTableName()); //$NON-NLS-1$
		ftval.put("tablekey", COLUMN_OWNERID); //$NON-NLS-1$
		ftval.put("tablekeyvalue", ownerId); //$NON-NLS-1$
		// do not fail if not found
		ftval.put("Dont fail if row not found", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		this.callCatalogManager(ftval);
	}
	
	/**
	 * Creates all sort specs for the specified recommendation in one database
	 * transaction. all exisiting sort specs must be deleted first using 
	 * {@link #deleteSortSpec(String)}.
	 * 
	 * @param ownerId the identifier of the recommendation
	 * @param sort list of sort specs to be stored in the database.
	 * @throws AssetException
	 */
	public void createSortSpec(String ownerId, List<AssetSort> sort) throws AssetException {
		// All specs go to the database in a single addrows call. Keys look like attrtype0, dir0,
		// attrtype1.
		FTValList ftval = new FTValList();
		ftval.put("ftcmd", "addrows"); //$NON-NLS-1$
		ftval.put("tablename", getTableName()); //$NON-NLS-1$
		
		for (int i=0; i<sort.size(); i++) {
			ftval.put(COLUMN_OWNERID + i, ownerId);
			ftval.put(COLUMN_ATTRTYPE + i, sort.get(i).getAttributeType());
			ftval.put(COLUMN_ATTRNAME + i, sort.get(i).getAttributeName());
			// dir allows only 4 characters. On read, only the DESC name maps back to descending.
			ftval.put(COLUMN_DIRECTION + i, sort.get(i).getDir());
		}
		
		this.callCatalogManager(ftval);
	}
	
	/**
	 * Reads sort specs for the specified recommendation from the database.
	 * 
	 * @param ownerId recommendation identifier
	 * @return list of sort specs.  The list could be empty 
	 * @throws AssetException
	 */
	public List<AssetSort> readSortSpec(String ownerId) throws AssetException {
		try {
			IList result = querySQL(
					"SELECT " + COLUMN_ATTRTYPE + " AS " + ATTR_ATTRTYPE 
					+ ", " + COLUMN_ATTRNAME + " AS " + ATTR_ATTRNAME
					+ ", " + COLUMN_DIRECTION + " AS " + ATTR_DIRECTION
					+ " FROM " + getTableName()
					+ " WHERE " + COLUMN_OWNERID + " = " + parseOwnerId(ownerId)
				);
			// The query has no ORDER BY, so specs come back in whatever order the database returns
			// rows. IList rows are 1-based, hence i + 1.
			List<AssetSort> rv = new ArrayList<AssetSort>(result.numRows());
			for (int i=0; i<result.numRows(); i++) {
				result.moveToRow(3, i + 1);
				String attrtype = result.getValue(ATTR_ATTRTYPE);
				String attrname = result.getValue(ATTR_ATTRNAME);
				String dirStr = result.getValue(ATTR_DIRECTION);
				SortDirection dir;
				// A null or unrecognised direction reads back as ascending.
				if (SortDirection.DESC.getName().equals(dirStr)) {
					dir = SortDirection.DESC;
				}
				else {
					dir = SortDirection.ASC;
				}
				rv.add(new AssetSort(attrtype, attrname, dir));
			}
			return rv;
		} catch (NoSuchFieldException ex) {
			this.getICS().SetErrno(-13000);
			throw new AssetException("Failed to read sort specification, recommendation id = " + ownerId, ex); // $NON-NLS-1$
		} catch (AssetException ex) {
			throw new AssetException("Failed to read sort specification, recommendation id = " + ownerId, ex); // $NON-NLS-1$
		}
	}
	
	/**
	 * The id is parsed to a long before being placed in the SQL. A non-numeric id fails with
	 * AssetException.
	 */
	private static long parseOwnerId(String ownerId) throws AssetException {
		try {
			return Long.parseLong(ownerId);
		} catch (NumberFormatException ex) {
			throw new AssetException("Invalid recommendation id, " + ownerId); // $NON-NLS-1$
		}
	}
	
	
}

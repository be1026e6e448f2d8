/*
 * Stores and loads the targeting rules of recommendations in a database table for each asset type,
 * named by appending "_Rules" to the asset type. install creates the table and an index on the
 * owner column, and deinstall drops the table. Writes go through the catalog manager: deleteRules
 * clears an owner's rows, then createRules adds one row per rule in a single addrows command.
 * readRules runs a SQL select and rebuilds each rule's list object from the columns its list type
 * uses, mirroring the mapping in createRules.
 */
package com.ralbevex.engage.recommendation.impl;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.engage.recommendation.DynamicQueryList;
import com.ralbevex.engage.recommendation.ListTypeEnum;
import com.ralbevex.engage.recommendation.RecommendationList;
import com.ralbevex.engage.recommendation.RecommendationRule;
import com.ralbevex.engage.recommendation.RelatedItemsList;
import com.ralbevex.engage.recommendation.StaticList;
import com.ralbevex.engage.recommendation.StaticQueryList;
import com.ralbevex.engage.recommendation.TemplateBasedList;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.List;

public class RecommendationRulesTable extends BaseTable {
	/**
	 * Appended to the asset type by the constructor, so asset type "X" gives table "X_Rules";
	 * every method reaches that name through getTableName.
	 */
	private static final String TABLE_SUFFIX = "_Rules";
	
	/**
	 * Appended only to the owner, segment and list type column definitions, the three columns
	 * every row must fill.
	 */
	private static final String NOT_NULL = "NOT NULL";// $NON-NLS-1$
	
	private static final String COLUMN_OWNERID = "ownerid"; //$NON-NLS-1$
	private static final String COLUMN_SEGMENTID = "segid"; //$NON-NLS-1$
	private static final String COLUMN_LISTTYPE = "listtype"; //$NON-NLS-1$
	private static final String COLUMN_QUERY = "query"; //$NON-NLS-1$
	private static final String COLUMN_TEMPLATEID = "templateid"; //$NON-NLS-1$
	private static final String COLUMN_ASSOCIATIONNAME = "assocname"; //$NON-NLS-1$
	/**
	 * Together with listassetid, listassettype holds an asset id split into number and type,
	 * filled only for STATIC and STATIC_QUERY lists.
	 */
	private static final String COLUMN_LISTASSETID = "listassetid";	//$NON-NLS-1$
	private static final String COLUMN_LISTASSETTYPE = "listassettype"; //$NON-NLS-1$

	/**
	 * These names equal the column names, so each SELECT alias in readRules matches its column,
	 * e.g. segid AS segid.
	 */
	public static final String ATTR_SEGMENTID = COLUMN_SEGMENTID;
	public static final String ATTR_LISTTYPE = COLUMN_LISTTYPE;
	public static final String ATTR_QUERY = COLUMN_QUERY;
	public static final String ATTR_TEMPLATEID = COLUMN_TEMPLATEID;
	public static final String ATTR_ASSOCIATIONNAME = COLUMN_ASSOCIATIONNAME;
	public static final String ATTR_LISTASSETID = COLUMN_LISTASSETID;
	public static final String ATTR_RATINGS = "ratings"; //$NON-NLS-1$
	
	public RecommendationRulesTable(ICS ics, String assetType) {
		super(ics, assetType + TABLE_SUFFIX);
	}
	
	/**
	 * Creates the database table and an index over COLUMN_OWNERID column
	 *  
	 * @param aclList
	 * @throws AssetException
	 */
	public void install(String aclList) throws AssetException {
		// Database-specific type names come from properties, so each column definition is built as
		// text, e.g. the list type column becomes the varchar name followed by " (16) NOT NULL".
		String lcBigInt = Properties.getRequiredProperty(getICS(), "cc.bigint");
		String lcVarChar = Properties.getRequiredProperty(getICS(), "cc.varchar");
		
		FTValList ftval = new FTValList();
		ftval.setValString("ftcmd", "createtable"); // $NON-NLS-1$
        ftval.setValString("aclList", aclList); // $NON-NLS-1$
        ftval.setValString("systable", "obj"); // $NON-NLS-1$
        ftval.setValString("tablename", getTableName()); // $NON-NLS-1$
        ftval.setValString("uploadDir", "/"); // $NON-NLS-1$
        // i numbers each colname/colvalue pair; the post-increment inside the colvalue key makes a
        // column's name and value share one index, running from 0 to 7.
        int i = 0;
        ftval.setValString("colname" + i, COLUMN_OWNERID); // $NON-NLS-1$
        ftval.setValString("colvalue" + (i++), lcBigInt + " " + NOT_NULL);  // $NON-NLS-1$ // $NON-NLS-2$
        ftval.setValString("colname" + i, COLUMN_SEGMENTID); // $NON-NLS-1$
        ftval.setValString("colvalue" + (i++), lcBigInt + " " + NOT_NULL);  // $NON-NLS-1$ // $NON-NLS-2$
        ftval.setValString("colname" + i, COLUMN_LISTTYPE); // $NON-NLS-1$
        // Sixteen characters must hold every list type name that createRules stores through
        // getType().getName().
        ftval.setValString("colvalue" + (i++), lcVarChar + " (16) " + NOT_NULL);  // $NON-NLS-1$ // $NON-NLS-2$
        ftval.setValString("colname" + i, COLUMN_QUERY); // $NON-NLS-1$
        ftval.setValString("colvalue" + (i++), lcVarChar + " (256)");  // $NON-NLS-1$ // $NON-NLS-2$
        ftval.setValString("colname" + i, COLUMN_TEMPLATEID); // $NON-NLS-1$
        ftval.setValString("colvalue" + (i++), lcBigInt);  // $NON-NLS-1$
        ftval.setValString("colname" + i, COLUMN_ASSOCIATIONNAME); // $NON-NLS-1$
        ftval.setValString("colvalue" + (i++), lcVarChar + " (16)");  // $NON-NLS-1$
        ftval.setValString("colname" + i, COLUMN_LISTASSETID); // $NON-NLS-1$
        ftval.setValString("colvalue" + (i++), lcBigInt);  // $NON-NLS-1$
        ftval.setValString("colname" + i, COLUMN_LISTASSETTYPE); // $NON-NLS-1$
        // This is the last pair (index 7), so i is not incremented.
        ftval.setValString("colvalue" + i, lcVarChar + " (32)");  // $NON-NLS-1$
        
        // The table has to exist before the index command that follows can refer to it.
        this.callCatalogManager(ftval);
        
        // Clearing lets the list be reused without any key from the table command carrying into
        // the index command.
        ftval.clear();
        ftval.setValString("ftcmd", "creteIndex"); // $NON-NLS-1$
        ftval.setValString("tablename", getTableName()); // $NON-NLS-1$
        ftval.setValString("aclList", aclList); // $NON-NLS-1$
        // The owner column is the key of both the WHERE clause in readRules and the row match in
        // deleteRules.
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
	 * Deletes all rules for the specified recommendation.
	 * 
	 * @param ownerId the identifier of the recommendation
	 * @throws AssetException
	 */
	public void deleteRules(String ownerId) throws AssetException {
		FTValList ftval = new FTValList();
		ftval.put("ftcmd", "deleterow"); //$NON-NLS-1$
		ftval.put("tablename", getTableName()); //$NON-NLS-1$
		// Rows are matched on the owner column, so one call removes every rule of that
		// recommendation, however many there are.
		ftval.put("tablekey", COLUMN_OWNERID); //$NON-NLS-1$
		ftval.put("tablekeyvalue", ownerId); //$NON-NLS-1$
		ftval.put("Dont fail if row not found", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		this.callCatalogManager(ftval);
	}
	
	/**
	 * Creates all rules for the specified recommendation in one database
	 * transaction.  all exisiting rules must be deleted first using 
	 * {@link #deleteRules(String)}.
	 * 
	 * @param ownerId the identifier of the recommendation
	 * @param rules list of rules to be stored in the database.
	 * @throws AssetException
	 */
	public void createRules(String ownerId, List<RecommendationRule> rules) throws AssetException {
		FTValList ftval = new FTValList();
		ftval.put("ftcmd", "addrows"); //$NON-NLS-1$
		ftval.put("tablename", getTableName()); //$NON-NLS-1$
		
		// Each rule becomes one row whose keys carry the rule's index as a suffix, e.g. the third
		// rule (i = 2) writes ownerid2, segid2, listtype2 and so on; an empty list sends the
		// command with no row keys at all.
		for (int i=0; i<rules.size(); i++) {
			RecommendationRule rule = rules.get(i);
			RecommendationList rlist = rule.getRecommendationList();
			ftval.put(COLUMN_OWNERID + i, ownerId);
			ftval.put(COLUMN_SEGMENTID + i, rule.getSegmentId()); //$NON-NLS-1$
			ftval.put(COLUMN_LISTTYPE + i, rlist.getType().getName()); //$NON-NLS-1$
			
			// Each branch fills all five optional columns and sets the ones its list type does not
			// use to null; readRules reads back exactly the columns set here, so the two mappings
			// must change together.
			if (ListTypeEnum.DYNAMIC_QUERY.equals(rlist.getType())) {
				ftval.put(COLUMN_QUERY + i, ((DynamicQueryList)rlist).getQuery()); //$NON-NLS-1$
				ftval.put(COLUMN_ASSOCIATIONNAME + i, null);
				ftval.put(COLUMN_LISTASSETID + i, null);
				ftval.put(COLUMN_LISTASSETTYPE + i, null);
				ftval.put(COLUMN_TEMPLATEID + i, null);
			}
			else if (ListTypeEnum.STATIC_QUERY.equals(rlist.getType())) {
				ftval.put(COLUMN_QUERY + i, ((StaticQueryList)rlist).getQuery()); //$NON-NLS-1$
				ftval.put(COLUMN_ASSOCIATIONNAME + i, ((StaticQueryList)rlist).getAssociationName());
				// The list's asset id is stored as its numeric id and its type in two columns, and
				// readRules joins them again into an AssetIdImpl.
				ftval.put(COLUMN_LISTASSETID + i, ((StaticQueryList)rlist).getListId().getId());
				ftval.put(COLUMN_LISTASSETTYPE + i, ((StaticQueryList)rlist).getListId().getType());
				ftval.put(COLUMN_TEMPLATEID + i, null);
			}
			else if (ListTypeEnum.TEMPLATE_BASED.equals(rlist.getType())) {
				ftval.put(COLUMN_QUERY + i, null); //$NON-NLS-1$
				ftval.put(COLUMN_ASSOCIATIONNAME + i, null);
				ftval.put(COLUMN_LISTASSETID + i, null);
				ftval.put(COLUMN_LISTASSETTYPE + i, null);
				ftval.put(COLUMN_TEMPLATEID + i, ((TemplateBasedList)rlist).getTemplateId());
			}
			else if (ListTypeEnum.STATIC.equals(rlist.getType())) {
				ftval.put(COLUMN_QUERY + i, null); //$NON-NLS-1$
				ftval.put(COLUMN_ASSOCIATIONNAME + i, ((StaticList)rlist).getAssociationName());
				ftval.put(COLUMN_LISTASSETID + i, ((StaticList)rlist).getListId().getId());
				ftval.put(COLUMN_LISTASSETTYPE + i, ((StaticList)rlist).getListId().getType());
				ftval.put(COLUMN_TEMPLATEID + i, null);
			}
			else if (ListTypeEnum.RELATED_ITEMS.equals(rlist.getType())) {
				ftval.put(COLUMN_QUERY + i, null); //$NON-NLS-1$
				ftval.put(COLUMN_ASSOCIATIONNAME + i, ((RelatedItemsList)rlist).getAssociationName());
				ftval.put(COLUMN_LISTASSETID + i, null);
				ftval.put(COLUMN_LISTASSETTYPE + i, null);
				ftval.put(COLUMN_TEMPLATEID + i, null);
			}
		}
		
		// A single catalog manager call writes the rows for all rules at once.
		this.callCatalogManager(ftval);
	}
	
	/**
	 * Reads the rules for the specified recommendation from the database.
	 * And builds the recommendation list based on the read information.
	 * 
	 * @param ownerId recommendation identifier
	 * @return list of recommendation rules
	 * @throws AssetException
	 */
	public List<RecommendationRule> readRules(String ownerId) throws AssetException {
		try {
			// The owner id passes through parseOwnerId, so only its parsed long value goes into
			// the WHERE clause, and a non-numeric id fails before any query runs.
			IList result = querySQL(
					"SELECT " + COLUMN_SEGMENTID + " AS " + ATTR_SEGMENTID 
					+ ", " + COLUMN_LISTTYPE + " AS " + ATTR_LISTTYPE
					+ ", " + COLUMN_QUERY + " AS " + ATTR_QUERY
					+ ", " + COLUMN_ASSOCIATIONNAME + " AS " + ATTR_ASSOCIATIONNAME
					+ ", " + COLUMN_LISTASSETID + " AS " + ATTR_LISTASSETID
					+ ", " + COLUMN_LISTASSETTYPE + " AS " + "listassettype"
					+ ", " + COLUMN_TEMPLATEID + " AS " + ATTR_TEMPLATEID
					+ " FROM " + getTableName()
					+ " WHERE " + COLUMN_OWNERID + " = " + parseOwnerId(ownerId)
				);
			List<RecommendationRule> rv = new ArrayList<RecommendationRule>(result.numRows());
			for (int i=0; i<result.numRows(); i++) {
				// Rows are numbered from 1, hence i + 1 for the zero-based loop index.
				result.moveToRow(3, i + 1);
				// The stored list type name chooses which list class to build and which columns to
				// read; the columns that type does not use are ignored.
				String listtype = result.getValue(ATTR_LISTTYPE);
				
				RecommendationList list;
				if (ListTypeEnum.DYNAMIC_QUERY.getName().equals(listtype)) {
					String query = result.getValue(ATTR_QUERY);
					list = new DynamicQueryList(query);
				}
				else if (ListTypeEnum.STATIC_QUERY.getName().equals(listtype)) {
					String query = result.getValue(ATTR_QUERY);
					String assocname = result.getValue(ATTR_ASSOCIATIONNAME);
					String listassetid = result.getValue(ATTR_LISTASSETID);
					String listassettype = result.getValue("listassettype");
					// The numeric id text is parsed back to a long and paired with its stored type
					// to rebuild the list's asset id.
					list = new StaticQueryList(query, new AssetIdImpl(listassettype, Long.parseLong(listassetid)), assocname);
				}
				else if (ListTypeEnum.STATIC.getName().equals(listtype)) {
					String assocname = result.getValue(ATTR_ASSOCIATIONNAME);
					String listassetid = result.getValue(ATTR_LISTASSETID);
					String listassettype = result.getValue("listassettype");
					list = new StaticList(new AssetIdImpl(listassettype, Long.parseLong(listassetid)), assocname);
				}
				else if (ListTypeEnum.TEMPLATE_BASED.getName().equals(listtype)) {
					String templateid = result.getValue(ATTR_TEMPLATEID);
					list = new TemplateBasedList(Long.parseLong(templateid));
				}
				else if (ListTypeEnum.RELATED_ITEMS.getName().equals(listtype)) {
					String assocname = result.getValue(ATTR_ASSOCIATIONNAME);
					list = new RelatedItemsList(assocname);
				}
				else {
					// Thrown inside the try, so the AssetException catch below wraps it again in a
					// message that names the recommendation id.
					throw new AssetException("Invalid list type, " + listtype);
				}
				
				// segid is declared NOT NULL in install, so every row has a value to parse here.
				Long segmentId = Long.parseLong(result.getValue(ATTR_SEGMENTID));
				rv.add(new RecommendationRule(segmentId, list));
			}
			return rv;
		} catch (NoSuchFieldException ex) {
			// Only this path sets an ICS error number before raising; the AssetException path just
			// rewraps.
			this.getICS().SetErrno(-13000);
			throw new AssetException("Failed to read rules, recommendation id = " + ownerId, ex); // $NON-NLS-1$
		} catch (AssetException ex) {
			// Wraps failures from querySQL, parseOwnerId and an unknown list type in one message
			// that carries the recommendation id.
			throw new AssetException("Failed to read rules, recommendation id = " + ownerId, ex); // $NON-NLS-1$
		}
	}
	
	/**
	 * Turns the id into a long, so "42" yields 42, while "abc" or null raise AssetException
	 * instead of NumberFormatException.
	 */
	private static long parseOwnerId(String ownerId) throws AssetException {
		try {
			return Long.parseLong(ownerId);
		} catch (NumberFormatException ex) {
			throw new AssetException("Invalid recommendation id, " + ownerId); // $NON-NLS-1$
		}
	}
	
	
}

/*
 * Stores recommendation rating overrides in a table named after the asset type plus "_Rtgs", with
 * one row per owner, segment and rated asset. install creates the five not-null columns and an
 * index on ownerid through the catalog manager, and deinstall drops the table. createRatings
 * flattens every rule's override map into one numbered addrows request. readRatings selects an
 * owner's rows and puts each one back into the rules whose segment id matches.
 * RecommendationManager calls deleteRatings before createRatings, so each save replaces an owner's
 * rows instead of adding to them.
 */
package com.ralbevex.engage.recommendation.impl;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.engage.recommendation.RecommendationRule;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.List;
import java.util.Map;

public class RecommendationRatingsTable extends BaseTable {

	public RecommendationRatingsTable(ICS ics, String assetType) {
		// The table name is the given type name plus the suffix; for example, "Rec" gives
		// "Rec_Rtgs".
		super(ics, assetType + TABLE_SUFFIX);
	}

	public void install(String aclList) throws AssetException {

		// Column type keywords come from properties, so the table definition uses whatever the
		// configured database calls bigint, varchar and integer.
		String bigintValue = Properties.getRequiredProperty(getICS(),
				"cc.bigint");
		String varcharValue = Properties.getRequiredProperty(getICS(),
				"cc.varchar");
		String intValue = Properties.getRequiredProperty(getICS(), "cc.integer");

		FTValList list = new FTValList();

		// create table
		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");

		// Columns are passed as numbered colname/colvalue pairs from 0 to 4, and every column is
		// NOT NULL.
		list.setValString("colname0", COLUMN_OWNERID);
		list.setValString("colvalue0", bigintValue + " " + NOT_NULL);
		list.setValString("colname1", COLUMN_SEGMENTID);
		list.setValString("colvalue1", bigintValue + " " + NOT_NULL);

		list.setValString("colname2", COLUMN_ASSETID);
		list.setValString("colvalue2", bigintValue + " " + NOT_NULL);
		list.setValString("colname3", COLUMN_ASSETTYPE);
		list.setValString("colvalue3", varcharValue + " (32) " + NOT_NULL);
		list.setValString("colname4", COLUMN_RATING);
		list.setValString("colvalue4", intValue + " " + NOT_NULL);

		callCatalogManager(list);
		// The list is cleared and reused to index ownerid, the column every delete and read
		// filters on.
		list.clear();

		// index table
		list.setValString("ftcmd", "creteIndex");
		list.setValString("tablename", getTableName());
		list.setValString("aclList", aclList);

		list.setValString("colname0", COLUMN_OWNERID);
		callCatalogManager(list);

	}

	public void deinstall() throws AssetException {

		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);

	}

	/**
	 * Removes every row for the owner; the flag lets an owner with no ratings pass without an
	 * error.
	 */
	public void deleteRatings(String ownerId) throws AssetException {

		FTValList list = new FTValList();
		list.put("ftcmd", "deleterow");
		list.put("tablename", getTableName());
		list.put("tablekey", COLUMN_OWNERID);
		list.put("tablekeyvalue", ownerId);
		list.put("Dont fail if row not found", "true");
		callCatalogManager(list);

	}

	public void createRatings(String ownerId, List<RecommendationRule> rules)
			throws AssetException {

        FTValList list = new FTValList();
        list.put("ftcmd", "addrows");
        list.put("tablename", getTableName());
        
        // The counter runs across all rules rather than restarting per rule, so column suffixes
        // stay contiguous. For example, rule A with two overrides and rule B with one produce
        // suffixes 0, 1 and 2, with B's row at 2.
        int i = 0;
        for (int r = 0; r < rules.size(); r++) {
        	RecommendationRule rule = rules.get(r);
        	Map<AssetId, Integer> ratings = rule.getRecommendationList().getRatingOverrides();
        	for (Map.Entry<AssetId, Integer> rating : ratings.entrySet()) {
        		list.put(COLUMN_OWNERID + i, ownerId);
        		list.put(COLUMN_SEGMENTID + i, rule.getSegmentId());
        		list.put(COLUMN_ASSETID + i, rating.getKey().getId());
        		list.put(COLUMN_ASSETTYPE + i, rating.getKey().getType());
        		list.put(COLUMN_RATING + i, rating.getValue());
        		i++;
        	}
        }

        // All rows go out in a single addrows call; when no rule has overrides, the call is still
        // made with no row columns.
        callCatalogManager(list);

	}

	/**
	 * Fills the given rules in place from the owner's stored rows and returns the same list.
	 */
	public List<RecommendationRule> readRatings(String ownerId,
			List<RecommendationRule> rules) throws AssetException {

		try {
            IList ratingsList = querySQL("SELECT " + 
            		COLUMN_SEGMENTID + " " + "AS" + " " + COLUMN_SEGMENTID + ", " +
            		COLUMN_ASSETID + " " + "AS" + " " + COLUMN_ASSETID + ", " +
            		COLUMN_ASSETTYPE + " " + "AS" + " " + COLUMN_ASSETTYPE + ", " +
            		COLUMN_RATING + " " + "AS" + " " + COLUMN_RATING +
            		" " + "FROM" + " " + getTableName() +
        		    " " + "WHERE" + " " + COLUMN_OWNERID + " = " + ownerId);
            
            for (int r = 0; r < ratingsList.numRows(); r++) {
            	// Row positions passed to moveToRow are 1-based, hence r + 1.
            	ratingsList.moveToRow(3, r + 1);
            	Long segmentid = Long.parseLong(ratingsList.getValue(COLUMN_SEGMENTID)); 
            	Long assetid =  Long.parseLong(ratingsList.getValue(COLUMN_ASSETID)); 
            	String assettype = ratingsList.getValue(COLUMN_ASSETTYPE); 
            	Integer rating = Integer.parseInt(ratingsList.getValue(COLUMN_RATING)); 
            	// A row is added to every rule with an equal segment id, and a row whose segment
            	// matches no rule is dropped. If the same asset appears twice for one segment, the
            	// later row overwrites the earlier one in the map.
            	for (int s = 0; s < rules.size(); s++) {
            		RecommendationRule rule = rules.get(s);
            		if (rule.getSegmentId().equals(segmentid)) {
            			Map<AssetId, Integer> ratings = rule.getRecommendationList().getRatingOverrides(); 
            			ratings.put(new AssetIdImpl(assettype, assetid), rating);
            		}
            	}
            }
            
            return rules;

		} catch (NoSuchFieldException ex) {
			// A missing column sets the handle's error number before wrapping; both catch paths
			// add the owner id to the message.
			getICS().SetErrno(-13000);
			throw new AssetException("Failed to read ratings, recommendation id = " + ownerId, ex);
		} catch (AssetException ex) {
			throw new AssetException("Failed to read ratings, recommendation id = " + ownerId, ex);
		}

	}
	
    // Table name suffix
    private static final String TABLE_SUFFIX = "_Rtgs";

    
    // Database constants
    
    private static final String NOT_NULL = "NOT NULL";
    
    private static final String COLUMN_OWNERID = "ownerid";
    private static final String COLUMN_SEGMENTID = "segmentid";
    private static final String COLUMN_ASSETID = "assetid";
    private static final String COLUMN_ASSETTYPE = "assettype";
    private static final String COLUMN_RATING = "rating";

    /**
     * Public aliases of the column names, so the attribute fields and the table columns share the
     * names assetid and rating.
     */
    public static final String ATTR_ASSETID = COLUMN_ASSETID;
    public static final String ATTR_RATING = COLUMN_RATING;

}

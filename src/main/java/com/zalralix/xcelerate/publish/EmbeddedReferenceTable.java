/*
 * Keeps track of which assets an asset refers to in an EmbeddedReference table, one row per
 * referring/referenced pair, with the column names held in the static fields. install builds the
 * table through the catalog manager and indexes both sides of each pair. Lookups query either by
 * the referring side (hasReferences, getReferences) or by the referenced side (isAssetReferenced,
 * getReferencedBy). The setReferences methods replace an asset's rows: they first delete what is
 * stored for the referring ids, then add the new pairs in one addrows call. The lookup and delete
 * methods parse ids with Long.valueOf before putting them into SQL, so a non-numeric id fails with
 * NumberFormatException.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.util.ChunkedListIterator;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IEmbeddedReferenceTable;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class EmbeddedReferenceTable extends BaseTable implements IEmbeddedReferenceTable {
	protected static final String tableName = "EmbeddedReference";
	protected static final String idField = "id";
	protected static final String assetidField = "cs_assetid";
	protected static final String assettypeField = "cs_assettype";
	protected static final String referstoidField = "cs_referstoid";
	protected static final String referstotypeField = "cs_referstotype";

	public EmbeddedReferenceTable(ICS ics) throws AssetException {
		super(ics, tableName);
	}

	/**
		* install creates the reference table and indices
		**/
    public void install() throws AssetException {

		FTValList list = new FTValList();
		
		String editorAcl = XcelProperties.getRequiredProperty(getICS(), "xcelerate.editrole");
		// The ACL list joins the fixed Browser and SiteGod entries with the role named by the
		// xcelerate.editrole property, separated by commas.
		String aclList = "Browser," + editorAcl + "," + "SiteGod";
		String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String nullDescriptor = " " + nullValue;
		String notNullDescriptor = " NOT NULL";
		String idType = "BIGINT";
		String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
    	
		// create the table
		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");
		// Columns are passed as numbered colnameN/colvalueN pairs. All four are NOT NULL: ids are
		// BIGINT, and types are 32-character columns of the varchar keyword read from cc.varchar.
		list.setValString("colname0", assetidField);
		list.setValString("colvalue0", idType + notNullDescriptor);
		list.setValString("colname1", assettypeField);
		list.setValString("colvalue1", varcharValue + "(32)" + notNullDescriptor);
		list.setValString("colname2", referstoidField);
		list.setValString("colvalue2", idType + notNullDescriptor);
		list.setValString("colname3", referstotypeField);
		list.setValString("colvalue3", varcharValue + "(32)" + notNullDescriptor);
		callCatalogManager(list);
		
		// index both the referring asset and the referenced asset
		executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + assetidField + "," + assettypeField +")");
		executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" + referstoidField + "," + referstotypeField +")");

    }

	/**
	* deinstall removes the table
	**/
    public void deinstall() throws AssetException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
    }

	/**
	* hasReferences determines if an asset has references
	* @param assettype
	* @param assetid
	* @return true if asset has references
	*/
    public boolean hasReferences(String assettype, String assetid)
    	throws AssetException {
			// Only whether any row exists matters, and a null result counts the same as an empty
			// one.
			IList x = querySQL("SELECT " + referstotypeField + " as assettype" + "," + referstoidField + " as assetid" + " FROM " + getTableName() + " WHERE " + assetidField + "=" + Long.valueOf(assetid) + " AND " + assettypeField + "=" + quoteSQLString(assettype));
			return (x != null && x.hasData());
		}
	
	/**
	 * Mirror of hasReferences: it returns true if some asset refers to the given one, found by
	 * matching the cs_referstoid and cs_referstotype columns.
	 */
	public boolean isAssetReferenced(String assettype, String assetid) throws AssetException {
		IList x = querySQL("SELECT " + assettypeField + " as otype " + "," + assetidField + " as oid " + " FROM " + getTableName() + " WHERE " + referstoidField + "=" + Long.valueOf(assetid) + " AND " + referstotypeField + "=" + quoteSQLString(assettype));
		return (x != null && x.hasData());
	}

	/**
		* getReferences returns a list of references.
		* @param assettype is the part being searched
		* @param assetid is the part being searched
		* @return IList of references
	**/
	public IList getReferences(String assettype, String assetid) throws AssetException {
			// The columns are aliased as assettype and assetid, so each result row names one
			// referenced asset.
			return querySQL("SELECT " + referstotypeField + " as assettype, " + referstoidField + " as assetid" + " FROM " + getTableName() + " WHERE " + assetidField + "=" + Long.valueOf(assetid) + " AND " + assettypeField + "=" + quoteSQLString(assettype));
	}

	/**
	 * Returns the assets that refer to the given one, with the columns aliased otype and oid
	 * rather than the assettype/assetid names used by getReferences.
	 */
	public IList getReferencedBy(String assettype, String assetid) throws AssetException {
		return querySQL("SELECT " + assettypeField + " as otype, " + assetidField + " as oid" + " FROM " + getTableName() + " WHERE " + referstoidField + "=" + Long.valueOf(assetid) + " AND " + referstotypeField + "=" + quoteSQLString(assettype));
	}

	/**
	 * Deletes every row whose referring id matches, whatever its cs_assettype. deleteSQL receives
	 * a query that selects the id column of the rows to remove.
	 */
	public void deleteAsset(String assetid) throws AssetException {
		deleteSQL("SELECT " + idField + " as " + idField + "  FROM " + getTableName() + " WHERE " + assetidField + "=" + Long.valueOf(assetid), idField);
	}
	
	/**
	 * Deletes the rows of all referring ids held as the map's values; the keys are ignored, and a
	 * null or empty map does nothing.
	 */
	public void deleteAssets(Map assetids) throws AssetException {
		String querypre;
			
		if (assetids != null && assetids.size() > 0) {
						querypre =
				"SELECT " + idField + " FROM " + getTableName() + " WHERE " + assetidField
					+ " IN (";
						// Ids go into batches of 50 so each IN list stays bounded; for example,
						// 120 ids give three deletes of 50, 50 and 20.
						ChunkedListIterator iterator =
				new ChunkedListIterator(new ArrayList(assetids.values()), 50);
			while (iterator.hasNext()) {
				List chunk = (List) iterator.next();
				StringBuffer assets = new StringBuffer();
				boolean needscomma = false;
				for (Object id : chunk) {
					if (needscomma) {
						assets.append(",");
					}
					needscomma = true;
								// Each value is turned into text and parsed as a long, so any
								// value type works as long as its string form is numeric.
								Long lID = Long.valueOf(String.valueOf(id));
								assets.append(lID);
								}
				deleteSQL(querypre + assets.toString() + ")", idField);
			}
		}
	}
	
	/**
		* Make an array of references
		* @param type is the type of the source asset
		* @param assetid is the source of the references
		* @param reftypes references subtypes (pages)
		* @param refids references by id (uniqueids)
	**/
	public void setReferences(String type, String assetid, String[] reftypes, String [] refids) throws AssetException {
		// Existing rows for the asset are removed first, so the call replaces the asset's
		// references rather than adding to them.
		deleteAsset(assetid);
		int i = 0;
		FTValList list = new FTValList();
		list.setValString("ftcmd", "addrows");
		list.setValString("tablename", getTableName());

		// Row i's columns are keyed by column name plus i, e.g. cs_referstoid0 and cs_referstoid1.
		// refids must have at least as many entries as reftypes.
		for (; i < reftypes.length; i++) {
			list.setValString(assetidField+i, assetid);
			list.setValString(assettypeField+i, type);
			list.setValString(referstotypeField+i, reftypes[i]);
			list.setValString(referstoidField+i, refids[i]);
		}

		// With no reftypes, only the deletion happens and the catalog manager is not called.
		if (i > 0) {
			callCatalogManager(list);
		}
	}

	/**
	 * Batch form: assetids[i] of type types[i] refers to each pair reftypes[i][j], refids[i][j]. k
	 * numbers the rows across all assets, so two assets with 2 and 3 references yield rows 0 to 4.
	 */
	public void setReferences(String[] types, String[] assetids , String[][] reftypes, String [][] refids) throws AssetException {		
		Hashtable ht= new Hashtable();
		int k = 0;
		FTValList list = new FTValList();
		list.setValString("ftcmd", "addrows");
		list.setValString("tablename", getTableName());

		for (int i=0;i<assetids.length;i++){ 
			// The hashtable's keys and values are both the id, and deleteAssets reads the values;
			// a repeated id collapses into one entry.
			ht.put(assetids[i],assetids[i]); 
			String[] refstypes = reftypes[i];
			String[] refsids =  refids[i];			
	
			for (int j=0;j<refsids.length;j++){
		
				list.setValString(assetidField+k,assetids[i]);
				list.setValString(assettypeField+k, types[i]);
				list.setValString(referstotypeField+k, refstypes[j]);
				list.setValString(referstoidField+k, refsids[j]);
				k++;
			}
	    }
		// The old rows of every listed asset are deleted before the new rows are added, so this
		// delete does not remove the new rows.
		deleteAssets(ht);
		if (k > 0) {
			callCatalogManager(list);
		} 
		
	}
	
}

package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.IterableIListWrapper;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.util.ChunkedListIterator;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetInstance.DimensionParentRelationship;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.publish.MirrorQueue;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The table, named after the primary table with "_DimP" appended, holds one row per dimension
 * parent of an owner asset, tagged with its dimension group.
 */
public class DimParentManager extends BaseTable {
	private static final String idField = "id";
	private static final String ownerIDField = "cs_ownerid";
	private static final String dimParentTypeField = "cs_dimensionparenttype";
	private static final String dimParentIDField = "cs_dimensionparentid";
	private static final String dimGroupField = "cs_dimensiongroup";

	/**
	 * The asset type of the owners; its primary table names this table.
	 */
	private final String ownerType;

	/**
	 * This is an instance field, not a static one, so it is built after the superclass constructor
	 * has set the table name and names this asset type's table.
	 */
	private String SELECTSQL = "SELECT id FROM " +getTableName()+ _WHERE_ +
	ownerIDField+ EQUALS+"?";
	
	protected static final String SELECT_STAR_FROM_ = "SELECT * FROM ";
    protected static final String _WHERE_ = " WHERE ";
    protected static final String EQUALS = "=";

	
	protected static final Log getLog() {
		return LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");
	}

	/**
	 * The table name is the primary table name plus "_DimP", e.g. "Foo" gives "Foo_DimP".
	 */
	DimParentManager(ICS ics, String primaryTableName) {
		super(ics, primaryTableName + "_DimP");
		ownerType = primaryTableName;
	}

	/**
	 * Creates the table and its indexes.
	 * 
	 * @param aclList
	 *            The acl to put on the table that is created.
	 * @throws AssetException
	 *             if there is a problem creating the table.
	 */
	public void install(String aclList) throws AssetException {
		final FTValList list = new FTValList();
		final String nullValue = XcelProperties.getRequiredProperty(
				getICS(), "cc.null");
		final String nullDescriptor = " " + nullValue;
		// Only the owner id is NOT NULL; the parent type, parent id and group columns take the
		// nullable descriptor from the cc.null property.
		final String notNullDescriptor = " NOT NULL";
		final String varcharValue = XcelProperties.getRequiredProperty(
				getICS(), "cc.varchar");

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");
		list.setValString("colname0", ownerIDField);
		list.setValString("colvalue0", "BIGINT" + notNullDescriptor);
		list.setValString("colname1", dimParentTypeField);
		list.setValString("colvalue1", varcharValue + "(32)" + nullDescriptor);
		list.setValString("colname2", dimParentIDField);
		list.setValString("colvalue2", "BIGINT" + nullDescriptor);
		list.setValString("colname3", dimGroupField);
		list.setValString("colvalue3", varcharValue + "(32)" + nullDescriptor);
		callCatalogManager(list);

		// Each index name carries a fresh genID so every index gets a distinct name.
		executeSQL("CREATE INDEX I"
				+ getICS().genID(true) + " ON " + getTableName() + " ("
				+ dimParentIDField + ")");
		
		executeSQL("CREATE INDEX I"
				+ getICS().genID(true) + " ON " + getTableName() + " ("
				+ dimParentTypeField + ")");
		
		executeSQL("CREATE INDEX FW_"
				+ getICS().genID(true) + " ON " + this.getTableName() + " ("
				+ ownerIDField + ")");
	}

	/**
	 * Removes the table.
	 * 
	 * @throws AssetException
	 *             if there is a problem removing the table.
	 */
	public void deinstall() throws AssetException {
		final FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	/**
	 * Deletes the data in this table for a particular asset.
	 * 
	 * @param ownerid
	 *            The id of the asset whose data is to be deleted.
	 * @throws AssetException
	 *             if there is a problem deleting the data.
	 */
	public void delete(long ownerid) 
	throws AssetException {

		// The lookup runs first and the DELETE is issued only when rows exist; a null or empty
		// result deletes nothing.
		PreparedStmt stmt = new PreparedStmt(SELECTSQL, 
				Collections.singletonList(getTableName()));
		stmt.setElement(0, getTableName(), ownerIDField);

		StatementParam param = stmt.newParam();
		param.setLong(0, ownerid);

		IList ret = getICS().SQL(stmt, param, true);

		
		if (null != ret) {
			if (ret.hasData()) {			
				executeSQL("DELETE FROM " + getTableName() + _WHERE_ +
						ownerIDField+ EQUALS + ownerid);
			}
		}					
	}

	public void delete(Collection<Long> ownerids) 
	throws AssetException {
		final String querypre = "SELECT id FROM " +
		getTableName()+ _WHERE_ +ownerIDField+ " IN (";

		// Ids go in chunks of 50 to bound the IN list, e.g. 120 ids give three queries of 50, 50
		// and 20; an empty collection runs no query.
		final ChunkedListIterator iterator = new ChunkedListIterator (new ArrayList<Long>(ownerids), 50);
		/* number of entries in the IN part of the where clause */

		for (;iterator.hasNext();){

			List chunk = (List) iterator.next();
			final StringBuffer ids = new StringBuffer();
			boolean needscomma = false;

			for(Object id:chunk){
				if (needscomma){
					ids.append(",");				
				}
				needscomma = true;

				// Each element is turned back into a Long, so only numeric text reaches the IN
				// list; a non-numeric element throws NumberFormatException.
				Long lID = Long.valueOf(String.valueOf(id));
				ids.append(lID);
			}				
			// deleteSQL is given a SELECT of matching row ids, not a DELETE statement.
			deleteSQL(querypre+ids.toString()+ ")", idField); 
		}		
	}


	public DimGroupValues createDimGroupValues() {
		return new DimGroupValues();
	}	

	
	public DimGroupValues getDimGroupValues(long ownerid) 
	throws AssetException {		
		final String querySQL = SELECT_STAR_FROM_ +getTableName()+
		_WHERE_ +ownerIDField+ EQUALS +ownerid;
		IList x = querySQL(querySQL);
		DimGroupValues values = createDimGroupValues();
		try {
			// A null or non-numeric parent id throws NumberFormatException (errno -12007), and a
			// missing column gives -12001. A null group makes the relationship constructor throw
			// IllegalArgumentException, which is not caught here.
			for(Iterator iterator = new IterableIListWrapper(x).iterator();iterator.hasNext(); ){
				IList row = (IList) iterator.next();
				final String pType = row.getValue(dimParentTypeField);
				final Long pId = Long.valueOf(row.getValue(dimParentIDField));
				final String grp = row.getValue(dimGroupField);
				final AssetId assetid = new AssetIdImpl(pType, pId);
				DimensionParentRelationship rel = new DimParentRelationshipImpl(grp, assetid);				
				values.addDimParent(rel);
			}
			// Errno is cleared only on success, so callers read zero after a good load.
			getICS().ClearErrno();
			return values;
		}catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.toString());
		} catch (NumberFormatException n) {
			getICS().SetErrno(XcelErrorCode.BAD_VALUE);
			throw new AssetException(n.toString());
		}
	}

	
	/**
	 * An existing asset loses all its rows before the new ones are added; a new asset skips the
	 * delete. If no parent qualifies, no rows are added, so an existing asset ends up with none.
	 */
	public void setDimGroupValues(long ownerid, DimGroupValues values, boolean newasset)
	throws AssetException {
		//if the asset is not new we want to delete any existing values
		if(! newasset){
			delete(ownerid);
		}
		FTValList list = new FTValList();
		list.setValString("ftcmd", "addrows");
		list.setValString("tablename", getTableName());

		int i = 0;
		for (DimensionParentRelationship relationship : values.getDimParents()) {
			// Parents that no longer exist are skipped. i counts only rows actually written, so
			// the column suffixes stay contiguous from 0.
			if(AssetUtil.assetExists(getICS(), relationship.getParent().getType(), 
					relationship.getParent().getId())){
				list.setValString(ownerIDField + i, Long.toString(ownerid));
				list.setValString(dimParentTypeField + i, relationship.getParent().getType());
				list.setValString(dimParentIDField + i, Long.toString (relationship.getParent().getId()));
				list.setValString(dimGroupField + i, relationship.getGroup());
				i++;
			}
		}
		if (i > 0) {
			callCatalogManager(list);
		}
	}

	
	public void setDimGroupValues(Collection <DimensionableAssetInstance> alAssets) 
	throws AssetException{

		// An asset whose parent collection is null is left untouched, while an empty collection
		// clears an existing asset's rows. Every element must be an Asset because of the cast to
		// Asset.
		for ( DimensionableAssetInstance asset : alAssets ) {
			Collection<DimensionParentRelationship> dapi = asset.getDimensionableAssetParents();
			if (dapi != null ){
				DimGroupValues vals = createDimGroupValues();
				vals.setDimParents(dapi);

				setDimGroupValues(asset.getId().getId(), vals, ((Asset)asset).isNew());
			}
		}
	}

	/**
	 * Mirrors the data in this table for a set of input assets
	 * 
	 * @param assetids
	 *            The assets whose data is mirrored.
	 * @param session
	 *            The IPubSession that is running this mirror request.
	 * @param mirrorQueue
	 *            The MirrorQueue that owns this TAD.
	 */
	
	public void mirror(Collection<AssetId> assetids, 
			IPubSession session, MirrorQueue mirrorQueue) {
		for (AssetId assetid : assetids) {
			
			// The delete is sent before the rows so the target ends up with exactly this owner's
			// current rows.
			mirrorQueue.sendDelete(getICS(), this.getTableName(), ownerIDField, Long.valueOf(assetid.getId()));
			mirrorQueue.sendRow(getICS(), this.getTableName(), ownerIDField, Long.valueOf(assetid.getId()));

		}
	}

	/**
	 * Find the assets that share a dimension parent with the furnished asset.
	 * @param asset the asset whose relatives are looked up
	 * @param dimGroup name of the dimension group, or null or empty string to
	 * return from all groups.
	 * @return the relatives, excluding the asset itself
	 * @throws AssetException
	 */
	public Collection<AssetId> findRelativesWithinGroup(final AssetId asset, String dimGroup) 
	throws AssetException {
	
		final Log log = getLog();
		// A null or empty group means no group filter at all.
		final boolean alsoFilterByDimGroup = dimGroup != null && dimGroup.length() > 0;

		StringBuffer query = new StringBuffer();

		query.append("SELECT ")
		.append(ownerIDField);
		query.append(" FROM ").append(getTableName());


		// The inner query collects the asset's parent ids, and the outer query returns every owner
		// with any of those ids. The group filter applies only to the inner query.
		query.append(_WHERE_)
		.append(dimParentIDField).append(" in ");

		query.append(" (SELECT ")
			.append(dimParentIDField);
		query.append("  FROM ").append(getTableName());
		query.append("  WHERE ")
			.append(ownerIDField).append(EQUALS+"?");
		if (alsoFilterByDimGroup ) {
			query.append(" AND ")
			.append(dimGroupField).append(EQUALS+"?");
		}
		query.append("  )");
				
		PreparedStmt ps = new PreparedStmt(query.toString(), Collections.singletonList(getTableName()));
		// Element and parameter index 0 bind the owner id; index 1 binds the group only when
		// filtering.
		ps.setElement(0, getTableName(), ownerIDField);
		
		StatementParam param = ps.newParam();
		param.setLong(0, asset.getId());

		if (alsoFilterByDimGroup ) {
			ps.setElement(1, getTableName(), dimGroupField);
			param.setString(1, dimGroup);
		}
		IList x = querySQL(ps,param, true);
		Collection<AssetId> result = new ArrayList<AssetId>();
		
		try {
			// Rows are numbered from 1, and the loop ends when moveToRow finds no such row.
			for (int i = 0; x.moveToRow(3, i + 1);) {
				final long id = Long.valueOf(x.getValue(ownerIDField));
				// Relatives take the asset's own type because the table stores only owner ids. An
				// owner sharing several parents appears once per matching row.
				final AssetId assetid = new AssetIdImpl(asset.getType(), id);
				if (!assetid.equals(asset)) {
					result.add(assetid);
					if(log.isDebugEnabled()) {
						log.debug("Found relative: " + assetid);
					}					
				}
				i++;
			}
			return result;
		}catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.toString());
		} catch (NumberFormatException n) {
			getICS().SetErrno(XcelErrorCode.BAD_VALUE);
			throw new AssetException(n.toString());
		}
		
	}
	
	/**
	 * Find the assets that share a dimension parent with the furnished asset,
	 * across all groups.
	 * @param asset the asset whose relatives are looked up
	 * @return the relatives, excluding the asset itself
	 * @throws AssetException
	 */
	public Collection<AssetId> findRelatives(final AssetId asset) 
	throws AssetException {	
		return findRelativesWithinGroup(asset, null);		
	}

	/**
	 * Find the dimensionables which contribute to a parent
	 * @param group
	 * @param parent
	 * @return the ids of the dimensionables
	 * @throws AssetException
	 */
	public Collection<AssetId> findMembers(final String group, final AssetId parent) 			
	throws AssetException {

		StringBuffer query = new StringBuffer();

		query.append("SELECT ")
		.append(ownerIDField);
		query.append(" FROM ").append(getTableName());


		query.append(_WHERE_)
		.append(dimParentIDField).append(" =? ");
		final boolean alsoFilterByDimGroup = group != null && group.length() > 0;
		if (alsoFilterByDimGroup) {
			query.append(" AND ")
			.append(dimGroupField).append(EQUALS+"?");
		}

		// This matches on the parent id, and on the group when one is given. An owner with several
		// rows for this parent appears once per row.
		PreparedStmt ps = new PreparedStmt(query.toString(), Collections.singletonList(getTableName()));
		ps.setElement(0, getTableName(), dimParentIDField);
		
		StatementParam param = ps.newParam();
		param.setLong(0, parent.getId());
		if (alsoFilterByDimGroup) {
			ps.setElement(1, getTableName(), dimGroupField);
			param.setString(1, group);
		}
		
		IList x = querySQL(ps,param, true);
		Collection<AssetId> result = new ArrayList<AssetId>();
		
		try {
			for (int i = 0; x.moveToRow(3, i + 1);) {
				
				final long id = Long.valueOf(x.getValue(ownerIDField));
				final AssetId assetid = new AssetIdImpl(ownerType, id);
				result.add(assetid);
				i++;
			}
			return result;
		}catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.toString());
		} catch (NumberFormatException n) {
			getICS().SetErrno(XcelErrorCode.BAD_VALUE);
			throw new AssetException(n.toString());
		}
		
	}
}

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
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionManager;
import com.ralbevex.mda.DimensionableAssetInstance;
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
 * This class handles the Primary Asset Table's Dimension table
 */
public class AssetDimensionManager extends BaseTable {
	/**
	 * Get the logging interface for logging messages
	 * @return the Log for this class.
	 */
	protected final static Log getLog() {
		// Dimension tables log under the same category as the asset code, not under this class's
		// name.
		return LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");
	}

	// ---------------- Various Fields used in the ObjDim table ------------------
	private static final String idField = "id";
	private static final String ownerIDField = "cs_ownerid";
	private static final String dimensionTypeField = "cs_dimensiontype";
	private static final String dimensionIDField = "cs_dimensionid";
	private final String ownerAssetTypeName;

	/**
	 * Create a wrapper of the CatalogManager for the object dimension table for
	 * an asset type
	 * @param ics Context in which to execute.
	 * @param primaryTableName the primary table name of the asset type; the
	 * dimension table is named after it with a "_Dim" suffix.
	 */
	AssetDimensionManager(ICS ics, final String primaryTableName) {
		// The table name is the primary table name plus "_Dim", so an asset type with primary
		// table T keeps its dimension rows in T_Dim.
		super(ics, primaryTableName + "_Dim");
		// The undecorated primary table name is also used as the asset type of the owners returned
		// by getAssetsReferringToDimension.
		this.ownerAssetTypeName = primaryTableName;
	}

	/**
	 * Create the object dimension table
	 */
	public void install(String aclList) throws AssetException {
		FTValList list = new FTValList();
		String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String nullDescriptor = " " + nullValue;
		String notNullDescriptor = " NOT NULL";
		String varcharValue = XcelProperties.getRequiredProperty(getICS(),
				"cc.varchar");
		
		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");
		// Column descriptors are numbered from 0 and must stay contiguous. The owner id is
		// required, while the dimension type and id columns allow null.
		list.setValString("colname" + "0", ownerIDField);
		list.setValString("colvalue" + "0", "BIGINT" //$NON-NLS-1$
				+ notNullDescriptor);
		list.setValString("colname" + "1", dimensionTypeField);
		list.setValString("colvalue" + "1", varcharValue + "(32)" + nullDescriptor);
		list.setValString("colname" + "2", dimensionIDField);
		list.setValString("colvalue" + "2", varcharValue + "(32)"
				+ nullDescriptor);

		this.callCatalogManager(list);
		// The unique index allows at most one row per owner and dimension id, so adding the same
		// pair twice fails. Each genID call gives every index its own name.
		String idx = "CREATE UNIQUE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " ("
			+ ownerIDField + "," + dimensionIDField + ")";
		this.executeSQL(idx);
		idx = "CREATE INDEX FW_" + getICS().genID(true) + " ON " + getTableName() + " ("
			+ idField + "," + ownerIDField + ")";
		this.executeSQL(idx);
		idx = "CREATE INDEX FW_" + getICS().genID(true) + " ON " + getTableName() + " (" +
				ownerIDField + ")";
		this.executeSQL(idx);
		idx = "CREATE INDEX FW_" + getICS().genID(true) + " ON " + getTableName() + " (" +
				dimensionIDField + ")";
		this.executeSQL(idx);
		idx = "CREATE INDEX FW_" + getICS().genID(true) + " ON " + getTableName() + " (" +
				dimensionTypeField + "," + dimensionIDField + ")";
		this.executeSQL(idx);
				
	}

	/**
	 * Delete the object dimension table
	 */
	public void deinstall() throws AssetException {
		FTValList list = new FTValList();
		
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		this.callCatalogManager(list);
	}

	/**
	 * Deletes the row from the object dimension table given the ownerid
	 * @param ownerid the assetid of the row to delete
	 * @throws AssetException if an error occurs executing the delete SQL
	 * statement
	 */
	public void delete(long ownerid) throws AssetException {
		// ownerid is a long, so only digits and an optional minus sign reach the SQL text.
		String update = "DELETE FROM " + getTableName() + " WHERE " + ownerIDField + "=" + ownerid;
		executeSQL(update);
	}
	
	/**
	 * Deletes the rows from the object dimension table given the ownerids
	 * @param ownerids the assetids of the rows to delete
	 * @throws AssetException if an error occurs executing the delete SQL
	 * statement
	 */
	public void delete(Collection<Long> ownerids) throws AssetException {
		// The query selects row ids, and deleteSQL removes the rows with those ids.
		String querypre = "SELECT " + idField + " FROM " + getTableName() + " WHERE " +
			ownerIDField + " IN (";
		// Owner ids are sent in chunks of at most 50, so no single IN list grows past 50 values.
		// For example, 120 owners give chunks of 50, 50 and 20.
		Iterator<?> iterator = new ChunkedListIterator(
				new ArrayList<Long>(ownerids), 50);
		while (iterator.hasNext()) {
			List<?> chunk = (List<?>) iterator.next();
			StringBuffer ids = new StringBuffer();
			boolean needscomma = false;
			for (Object o: chunk) {
				if (needscomma)
					ids.append(",");
				needscomma = true;
				// Each element is parsed back into a Long, so anything other than a numeric id
				// throws NumberFormatException before it reaches the SQL.
				Long lID = Long.valueOf(String.valueOf(o));
				ids.append(lID);
			}
			deleteSQL(querypre + ids.toString() + ")", idField);
		}
	}

	/**
	 * Create an instance of AssetDimensionValues suitable for use with this
	 * manager
	 * @return an empty dimension set.
	 */
	public AssetDimensionValues createAssetDimensionValues() {
		return new AssetDimensionValues();
	}

	/**
	 * Query the object dimension table for the dimensions associated with the
	 * ownerid.
	 * @param ownerid The assetid of the owning asset to lookup entries for.
	 * @return An AssetDimensionValues instance filled with data from the table
	 * if indeed the table contains anything for that ownerid.
	 * @throws AssetException if an error occurs executing the SQL query.
	 */
	public AssetDimensionValues getDimensionValues(long ownerid)
			throws AssetException {
		//first get all of the dimension types and dimension ids for the specified
		//	ownerid
		PreparedStmt ps = new PreparedStmt("SELECT * FROM " + getTableName()
				+ " WHERE " + ownerIDField + "= ?", Collections.singletonList(getTableName()));
		ps.setElement(0, getTableName(), ownerIDField);
		StatementParam param = ps.newParam();
		param.setLong(0, ownerid); //owner id field
		IList x = querySQL(ps, param, true);
		AssetDimensionValues values = new AssetDimensionValues();
		try {
			//fetch all of the asset ids for the specified dimensions
			Collection<AssetId> dimIDs = new ArrayList<AssetId>();
			// Rows are numbered from 1, hence i + 1. The loop stops at the first row that
			// moveToRow reports as absent.
			for (int i = 0; x.moveToRow(3, i + 1); i++) {
				String type = x.getValue(dimensionTypeField);
				// A non-numeric dimension id ends up in the NumberFormatException handler below.
				long id = Long.valueOf(x.getValue(dimensionIDField));
				AssetId assetid = new AssetIdImpl(type, id);
				dimIDs.add(assetid);
			}
			//Use the Dimension Asset API call to fetch all of the dimensions for the
			//	dimension asset IDs
			final DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(getICS());
			final DimensionManager dam = dsmf.getDimensionManager();
			// The row ids are loaded through the dimension API in one call. The result is added
			// below, so the one-dimension-per-group check applies to it.
			List<Dimension> dims = dam.loadDimensions(dimIDs);
			//Push the dimensions onto the AssetDimensionValues instance and return it.
			for(Dimension dim : dims) {
				values.addDimension(dim);
			}
			return values;
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.toString());
		} catch (NumberFormatException n) {
			this.getICS().SetErrno(XcelErrorCode.BAD_VALUE);
			throw new AssetException(n.toString());
		}
	}

	/**
	 * Find all assets that use a certain dimension.
	 * @param dimensionid The dimension to look for assets referring to.
	 */
	public Collection<AssetId> getAssetsReferringToDimension(AssetId dimensionid) {
		Collection<AssetId> result = new ArrayList<AssetId>();
		// Asset types that do not use dimensions return an empty result without querying the
		// table.
		if (!Asset.useDimension(getICS(), ownerAssetTypeName)) {
			return result;
		}
		PreparedStmt ps = new PreparedStmt("SELECT " + ownerIDField + " FROM " +
				getTableName() + " WHERE " + dimensionTypeField + " = ? and " + 
				dimensionIDField + " = ?", Collections.singletonList(getTableName()));
		ps.setElement(0, getTableName(), dimensionTypeField);
		ps.setElement(1, getTableName(), dimensionIDField);
		StatementParam param = ps.newParam();
		param.setString(0, dimensionid.getType());
		param.setString(1, Long.toString(dimensionid.getId())); //dimension id field, stored as text
		IList x = querySQL(ps, param, true);
		for (IList l : new IterableIListWrapper(x)) {
			try {
				// Each owner id is paired with this manager's asset type to form the returned
				// AssetId.
				result.add(new AssetIdImpl(ownerAssetTypeName, 
						Long.valueOf(l.getValue(ownerIDField))));  //owner id field
			} catch (NoSuchFieldException n) {
				throw new IllegalStateException(n);
			}
		}
		return result;
	}
	
	/**
	 * Update the object dimension table with the passed dimension values.  Does
	 * this by "CatalogManager"ing the data in, skipping dimensions that do not
	 * exist.
	 * @param ownerid The AssetID of the base asset to update.
	 * @param values The Dimension values to turn into database rows.
	 * @throws AssetException if an error occurs communicating with the database
	 */
	public void setAssetDimensionValues(long ownerid, AssetDimensionValues values)
			throws AssetException {
		//first delete everything associated with the master ownerid for this asset
		delete(ownerid);
		FTValList list = new FTValList();
		
		list.setValString("ftcmd", "addrows");
		list.setValString("tablename", getTableName());
		int i = 0;
		// The row suffix i counts only kept rows, so the numbering stays contiguous from 0 even
		// when dimensions are skipped.
		for (AssetId id : values.getDimensionsAsIDs()) {
			if (AssetUtil.assetExists(
					getICS(), id.getType(), id.getId())) {
				list.setValString(ownerIDField + i, Long.toString(ownerid));
				list.setValString(dimensionTypeField + i, id.getType());
				list.setValString(dimensionIDField + i, Long.toString(id.getId()));
				i++;
			}
		}
		// The catalog call is made only when at least one row was added.
		if (i > 0) {
			this.callCatalogManager(list);
		}
	}

	/**
	 * Stores the dimensions of each of the given assets.
	 * @param alAssets A Collection of DimensionableAssetInstances
	 */
	public void setAssetDimensionValues(Collection<DimensionableAssetInstance> alAssets) throws AssetException {
		for (DimensionableAssetInstance asset : alAssets) {
			AssetDimensionValues vals = createAssetDimensionValues();
			for (Dimension dim : asset.getDimensions()) {
				vals.addDimension(dim);
			}
			// Each asset's rows are replaced one asset at a time, using only the numeric part of
			// its id as the owner id.
			this.setAssetDimensionValues(asset.getId().getId(), vals);
		}
	}
	
	/**
	 * Send  the object dimension rows in 'assetids' to the Mirror Queue 
	 * @param assetids The AssetIDs of the base assets whose rows are sent.
	 * @param session not used
	 * @param mirrorQueue The queue to add the rows to.
	 */
	public void mirror(Collection<AssetId> assetids, IPubSession session, MirrorQueue mirrorQueue) {
		for (AssetId assetid : assetids) {
			// The delete is queued before the rows, so the receiving side replaces the owner's
			// rows instead of adding to them.
			mirrorQueue.sendDelete(this.getICS(), getTableName(), ownerIDField, assetid.getId());
			mirrorQueue.sendRow(this.getICS(), getTableName(), ownerIDField, assetid.getId());
		}
	}
}

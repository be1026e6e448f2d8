package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.IterableIListWrapper;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionManager;
import com.ralbevex.mda.DimensionSetInstance;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IPubSession;
import com.zalralix.xcelerate.interfaces.IReplicate;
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
 *  The TAD which records which Dimensions are enabled for 
 * a given dimension set. 
 */
public class DimSetEnabledDimensionManager extends BaseTable {

	private static final String idField = "id";
	private static final String ownerIDField = "cs_ownerid";
	private static final String dimensionTypeField = "cs_dimensiontype";
	private static final String dimensionIDField = "cs_dimensionid";

	protected static final Log getLog() {
		return asset_log;
	}

	private final String ownerAssetTypeName;

	private static final Log asset_log
	= LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");

	/**
	 * The table is the primary table name plus "_EDim". The unsuffixed name is kept as the owner
	 * type for ids returned by getAssetsReferringToDimension.
	 */
	DimSetEnabledDimensionManager(ICS ics, String primaryTableName) {
		// We don't doubleunderscore the TAD table names
		super(ics, primaryTableName + "_EDim");
		this.ownerAssetTypeName = primaryTableName;
	}

	/**
	 * Creates the table and its unique index.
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
		list.setValString("colname1", dimensionTypeField);
		list.setValString("colvalue1", varcharValue + "(32)" + nullDescriptor);
		list.setValString("colname2", dimensionIDField);
		// Dimension ids are stored as text: they are written with Long.toString and parsed back
		// with Long.valueOf.
		list.setValString("colvalue2", varcharValue + "(32)" + nullDescriptor);

		callCatalogManager(list);

		// The unique index on owner and dimension id rejects a second row with the same dimension
		// for one owner.
		executeSQL("CREATE UNIQUE INDEX I"
				+ getICS().genID(true) + " ON " + getTableName() + " ("
				+ ownerIDField + "," + dimensionIDField + ")");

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
	 * deletes the data off the table for a particular instance of an asset.
	 * 
	 * @param ownerid
	 *            The id of the asset whose data is to be deleted.
	 * @throws AssetException
	 *             if there is a problem deleting the data.
	 */
	public void delete(long ownerid) 
	throws AssetException {
		// This deletes unconditionally, with no lookup first.
		executeSQL("DELETE FROM " + getTableName() + " WHERE " +
				ownerIDField+ "=" + ownerid);
	}

	public void delete(Collection<Long> ownerids) 
	throws AssetException {
		// All ids go into a single IN list, with no chunking.
		final StringBuffer ids = new StringBuffer();
		boolean needscomma = false;

		for(long ownerid : ownerids){
			if (needscomma){
				ids.append(",");				
			}
			needscomma = true;

			ids.append(ownerid);
		}	
		String query = "SELECT " + idField + " FROM " +
		getTableName()+ " WHERE " +ownerIDField+ " IN (" +
		ids.toString() + ")";

		deleteSQL(query, idField); 		
	}


	public DimSetEnabledDimensionValues createEnabledDimensionValues() {
		return new DimSetEnabledDimensionValues();
	}

	/**
	 * Returns all the data off the table 
	 * of the table for a specific
	 * asset. 
	 * 
	 * @param ownerid
	 *            The id of the asset whose data is to be retrieved.
	 * @return The contents of the table 
	 * @throws AssetException if there is a problem reading the data.
	 * 
	 */
	public DimSetEnabledDimensionValues getDimensionValues(long ownerid) 
	throws AssetException {

		PreparedStmt ps = new PreparedStmt("SELECT * FROM " +
				getTableName() + " WHERE " +ownerIDField+ "= ?", 
				Collections.singletonList(getTableName()));

		ps.setElement(0, getTableName(), ownerIDField);

		StatementParam param = ps.newParam();
		param.setLong(0, ownerid);

		IList x = querySQL(ps, param, true);

		DimSetEnabledDimensionValues values = new DimSetEnabledDimensionValues();
		try {
			Collection<AssetId> dimIDs= new ArrayList<AssetId>();
			// Rows are numbered from 1. All ids are collected first so the dimensions load in one
			// call, and a non-numeric id gives errno -12007.
			for (int i = 0; x.moveToRow(3, i + 1);) {
				final String type = x.getValue(dimensionTypeField);
				final long id = Long.valueOf(x.getValue(dimensionIDField));
				final AssetId assetid = new AssetIdImpl(type, id);
				dimIDs.add(assetid);
				i++;
			}
			final DimensionSupportManagerFactory dsmf = 
				DimensionSupportManagerFactory.getInstance(getICS());
			final DimensionManager dam
			= dsmf.getDimensionManager();
			final List<Dimension> dims = dam.loadDimensions(dimIDs);
			for (Dimension dim: dims){
				values.addDimension(dim);
			}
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
	 * Sets the data on the table for a specific asset. 
	 * 
	 * @param ownerid
	 *            The id of the asset whose data is to be stored.
	 * @throws AssetException if there is a problem storing the data.
	 * 
	 */
	public void setEnabledDimensionValues(long ownerid, DimSetEnabledDimensionValues values)
	throws AssetException {
		// delete previous data first
		delete(ownerid);

		// The delete above must run first, or the unique index would reject re-adding an existing
		// row. Values must not repeat a dimension id.
		FTValList list = new FTValList();
		list.setValString("ftcmd", "addrows");
		list.setValString("tablename", getTableName());

		int i = 0;
		for (AssetId id : values.getDimensionsAsIDs()) {
			list.setValString(ownerIDField + i, Long.toString(ownerid));
			list.setValString(dimensionTypeField + i, id.getType());
			list.setValString(dimensionIDField + i, Long.toString (id.getId()));
			i++;
		}
		// With no dimensions nothing is added, so the owner ends up with no rows after the delete.
		if (i > 0) {
			callCatalogManager(list);
		}
	}

	
	/**
	 * Sets the data on the table 
	 * for a collection of assets. 
	 * 
	 * @param alAssets
	 *            The collection of assets
	 * @throws AssetException if there is a problem storing the data.
	 * 
	 */
	public void setEnabledDimensionValues(Collection <DimensionSetInstance> alAssets) 
	throws AssetException {
		// Every asset is rewritten, new or not, each with its own delete and addrows.
		for ( DimensionSetInstance asset : alAssets ) {
			final DimSetEnabledDimensionValues vals = createEnabledDimensionValues();
			for(Dimension dim : asset.getEnabledDimensions()) {
				vals.addDimension(dim);
			}
			setEnabledDimensionValues(asset.getId().getId(), vals);
		}
	}

	/**
	 * Mirrors the data in the table 
	 * for a set of input assets.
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
			
			// The delete is sent before the rows so the target holds exactly this owner's current
			// rows.
			mirrorQueue.sendDelete(getICS(), this.getTableName(), ownerIDField, Long.valueOf(assetid.getId()));
			mirrorQueue.sendRow(getICS(), this.getTableName(), ownerIDField, Long.valueOf(assetid.getId()));

		}
	}


	public void copyFixAssetData(IAsset srcAsset, IReplicate replicate) throws AssetException {
	}


	/**
	 * This always reports true, and copyFixAssetData copies nothing.
	 */
	public boolean shareFixAssetData(IReplicate replicate) throws AssetException {
		return true;	
	}

	/**
	 * The returned ids carry the owner asset type. A missing owner column becomes an
	 * IllegalStateException because the method declares no checked exception.
	 */
	public Collection<AssetId> getAssetsReferringToDimension(AssetId dimensionid) {
		PreparedStmt ps = new PreparedStmt("SELECT " + ownerIDField + " FROM " + 
				getTableName() + " WHERE " +
				dimensionTypeField + " = ? and " +
				dimensionIDField + " = ?"
				, Collections.singletonList(getTableName()));
		// to refer to the 0th and 1st bindable contents
		ps.setElement(0,getTableName(),dimensionTypeField);
		ps.setElement(1,getTableName(),dimensionIDField);

		StatementParam param = ps.newParam();
		// Index 0 binds the dimension type as a string; index 1 binds the dimension id as its text form.
		param.setString(0, dimensionid.getType());
		param.setString(1, Long.toString(dimensionid.getId()));
		IList x = querySQL(ps, param, true);
		Collection<AssetId> result = new ArrayList<AssetId>();
		for (Iterator iterator = new IterableIListWrapper(x).iterator(); iterator.hasNext();) {
			IList l = (IList) iterator.next();
			try {
				result.add(new AssetIdImpl(ownerAssetTypeName, Long.valueOf(l.getValue(ownerIDField))));
			} catch (NoSuchFieldException n) {
				throw new IllegalStateException(n);
			}	
		}
		return result;

	}

}

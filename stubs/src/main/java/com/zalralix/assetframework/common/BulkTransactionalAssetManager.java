// Stand-in for the maker's asset framework BulkTransactionalAssetManager: an asset manager whose saves write, besides the
// instance's row, the data a type keeps in its own tables (createLocalData for a new instance, writeLocalData for a
// changed one); the base type keeps no such data.
package com.zalralix.assetframework.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;

public class BulkTransactionalAssetManager extends AssetManager
{
	/** Gives a new instance its id, lets the type prepare it (processInstance), saves the row, then the type's own data. */
	public void saveNoLocks(ComplexAsset ai, boolean updateFlag, IAssetDataAccumulator ada) throws AssetException
	{
		BulkTransactionalAssetInstance instance = (BulkTransactionalAssetInstance) ai;
		BulkTransactionalAssetInstance old = instance.getAssetID() == null ? null
				: (BulkTransactionalAssetInstance) load(instance.getAssetID(), 2);
		if (instance.getAssetID() == null)
			instance.set("id", csHandle.genID(true));
		processInstance(instance, false);
		super.saveNoLocks(ai, updateFlag, ada);
		if (old == null)
			createLocalData(instance, ada);
		else
			writeLocalData(instance, old, false, ada);
	}

	/** Prepares an instance, its id given, before its row is written; the base has nothing to prepare. */
	protected void processInstance(BulkTransactionalAssetInstance instance, boolean afterPublishWrite) throws AssetException
	{
	}

	protected void createLocalData(BulkTransactionalAssetInstance newInstance, IAssetDataAccumulator ada) throws AssetException
	{
		createLocalData(newInstance, ada, false);
	}

	/** Writes a new instance's data kept outside its row; the base keeps none. */
	protected void createLocalData(BulkTransactionalAssetInstance newInstance, IAssetDataAccumulator ada, boolean afterPublish)
			throws AssetException
	{
	}

	/** Writes a changed instance's data kept outside its row; the base keeps none. */
	protected void writeLocalData(BulkTransactionalAssetInstance newInstance, BulkTransactionalAssetInstance oldInstance,
			boolean afterPublish, IAssetDataAccumulator ada) throws AssetException
	{
	}

	/** Reads an instance's data kept outside its row; the base keeps none. */
	protected void readLocalData(BulkTransactionalAssetInstance instance, boolean isLocalRead, int deptype, int lazyRead)
			throws AssetException
	{
	}

	/** The instances (of the subtype when not null), as a query result; empty when none. */
	public IQueryList getAssetQueryList(String subtype) throws AssetException
	{
		FTValList criteria = new FTValList();
		if (subtype != null)
			criteria.setValString("subtype", subtype);
		final IList rows = AbstractObject.List(csHandle, criteria, null, assetPrimaryTableName);
		return new IQueryList()
		{
			public IList getResults()
			{
				return rows != null ? rows : new com.zalralix.basic.common.GeneralListCopy(null);
			}
		};
	}
}

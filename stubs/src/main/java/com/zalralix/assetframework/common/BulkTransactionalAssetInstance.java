// Stand-in for the maker's asset framework BulkTransactionalAssetInstance: a complex asset whose manager saves many instances at once.
// Its saves and reads go through its type's manager: the manager prepares it (processInstance) before its row is written
// and writes (createLocalData, writeLocalData) and reads (readLocalData) the data the type keeps in its own tables.
package com.zalralix.assetframework.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;

public class BulkTransactionalAssetInstance extends ComplexAsset
{
	private static final long serialVersionUID = 1L;

	public BulkTransactionalAssetInstance(ICS ics, String assetType)
	{
		this(ics, assetType, null);
	}

	public BulkTransactionalAssetInstance(ICS ics, String assetType, Long id)
	{
		super(ics, assetType, id);
	}

	protected BulkTransactionalAssetManager manager(ICS ics) throws AssetException
	{
		return (BulkTransactionalAssetManager) super.manager(ics);
	}

	public int Save(ICS ics, boolean bSaveAfterMirrorPublish)
	{
		try
		{
			BulkTransactionalAssetManager m = manager(ics);
			BulkTransactionalAssetInstance old = isNew() ? null : (BulkTransactionalAssetInstance) m.load(getAssetID(), 2);
			if (getAssetID() == null)
				set("id", ics.genID(true));
			m.processInstance(this, bSaveAfterMirrorPublish);
			int result = saveAsset(ics, bSaveAfterMirrorPublish);
			if (result == 0 && old == null)
				m.createLocalData(this, null);
			else if (result == 0)
				m.writeLocalData(this, old, bSaveAfterMirrorPublish, null);
			return result;
		}
		catch (AssetException e)
		{
			return saveFailed(ics, e);
		}
	}

	/** The manager's read, then it reads the data the type keeps in its own tables. */
	protected void readThroughManager(ICS ics, int deptype, int loadoption) throws AssetException
	{
		super.readThroughManager(ics, deptype, loadoption);
		manager(ics).readLocalData(this, true, deptype, loadoption);
	}
}

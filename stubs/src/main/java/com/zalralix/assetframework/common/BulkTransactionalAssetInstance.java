// Stand-in for the maker's asset framework BulkTransactionalAssetInstance: a complex asset whose manager saves many instances at once.
// Its saves and reads go through its type's manager: the manager prepares it (processInstance) before its row is written
// and writes (createLocalData, writeLocalData) and reads (readLocalData) the data the type keeps in its own tables.
package com.zalralix.assetframework.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.assettypemanager.AssetTypeManager;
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

	private BulkTransactionalAssetManager manager(ICS ics) throws AssetException
	{
		return (BulkTransactionalAssetManager) new AssetTypeManager(ics).locateAssetManager(assetTypeName);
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
			int result = super.Save(ics, bSaveAfterMirrorPublish);
			if (result == 0 && old == null)
				m.createLocalData(this, null);
			else if (result == 0)
				m.writeLocalData(this, old, bSaveAfterMirrorPublish, null);
			return result;
		}
		catch (AssetException e)
		{
			ics.SetErrno(-12018);
			ics.SetVar("errdetail1", e.getMessage());
			return -12018;
		}
	}

	public int Read(ICS ics, FTValList aValue, int deptype, int loadoption)
	{
		int result = super.Read(ics, aValue, deptype, loadoption);
		return result == 0 ? readLocalData(ics, deptype, loadoption) : result;
	}

	public int Read(ICS ics, Long lObjectId, Integer iObjectVersion, boolean bLock, int deptype, int loadoption)
	{
		int result = super.Read(ics, lObjectId, iObjectVersion, bLock, deptype, loadoption);
		return result == 0 ? readLocalData(ics, deptype, loadoption) : result;
	}

	private int readLocalData(ICS ics, int deptype, int loadoption)
	{
		try
		{
			manager(ics).readLocalData(this, true, deptype, loadoption);
			return 0;
		}
		catch (AssetException e)
		{
			ics.SetErrno(-101);
			ics.LogMsg("Cannot read the data of " + assetTypeName + " " + getAssetID() + ": " + e.getMessage());
			return -101;
		}
	}
}

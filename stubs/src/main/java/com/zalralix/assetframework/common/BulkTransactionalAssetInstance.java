// Stand-in for the maker's asset framework BulkTransactionalAssetInstance: a complex asset whose manager saves many instances at once.
package com.zalralix.assetframework.common;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.assetframework.complexasset.ComplexAsset;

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
}

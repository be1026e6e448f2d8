/*
 * Extends the bulk transactional asset instance so that copying, sharing, serializing,
 * deserializing, gathering and scattering each run the superclass behaviour first and then pass
 * the same instance to ComplexAssetUtil for the extra data. The order is fixed, superclass then
 * helper, so the helper always works on state the superclass has already set.
 */
package com.ralbevex.engage.impl;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.util.ComplexAssetUtil;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class EngageAssetInstance extends BulkTransactionalAssetInstance {

	/**
	 * Kept from the constructor because serializeMe and deSerializeMe get no ICS argument, but
	 * ComplexAssetUtil needs one.
	 */
	private ICS cs;

	public EngageAssetInstance(ICS cs, String assetType) {
		super(cs, assetType);
		this.cs = cs;
	}

	/**
	 * Does nothing here; subclasses can override it to copy their own data, and copyFrom calls it
	 * only after the superclass copy has finished.
	 */
	protected void copy(ICS cs, ComplexAsset src) throws AssetException {

	}

	@Override
	public void copyFrom(ICS ics, String assettype, String newname,
			String newpubid, ComplexAsset src, IReplicate replicate)
			throws AssetException {

		super.copyFrom(ics, assettype, newname, newpubid, src, replicate);
		copy(ics, src);
	}

	@Override
	public void copyFixAssetData(ICS ics, ComplexAsset src, IReplicate replicate)
			throws AssetException {

		super.copyFixAssetData(ics, src, replicate);
		ComplexAssetUtil.copyFixAssetData(ics, src, this, replicate);
	}

	@Override
	public boolean shareFixAssetData(ICS ics, IReplicate replicate)
			throws AssetException {

		// The flag returned to the caller comes from the superclass alone and is captured before
		// the helper runs.
		boolean rval = super.shareFixAssetData(ics, replicate);
		ComplexAssetUtil.shareFixAssetData(ics, this, replicate);
		return rval;
	}

	@Override
	public void serializeMe(ObjectOutputStream x) throws IOException {
		super.serializeMe(x);
		ComplexAssetUtil.serialize(cs, this, x);
	}

	@Override
	public void deSerializeMe(ObjectInputStream x) throws Exception {
		super.deSerializeMe(x);
		ComplexAssetUtil.deSerialize(cs, this, x);
	}

	@Override
	public void gather(ICS ics, String sPrefix, boolean excludeFlag,
			FTValList list) {

		super.gather(ics, sPrefix, excludeFlag, list);
		ComplexAssetUtil.gather(ics, this, sPrefix, excludeFlag, list);

	}

	@Override
	public void scatter(ICS ics, String prefix, boolean excludeFlag,
			FTValList attributes) {

		super.scatter(ics, prefix, excludeFlag, attributes);
		ComplexAssetUtil.scatter(ics, this, prefix, excludeFlag, attributes);
	}

}

/*
 * Gathers, for each asset, the embedded link references reported for it, then writes them all at
 * once to the embedded reference table. Callers open an asset with beginAsset, add references with
 * addEmbeddedLinkReferences, and finish with updateAll, which flattens the collected map into four
 * parallel arrays for IEmbeddedReferenceTable.setReferences. When afterPublishWrite is true, both
 * collecting methods do nothing, so updateAll sends only what was gathered earlier, or empty
 * arrays if nothing was.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.EmbeddedReferenceTableFactory;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IEmbeddedReferenceTable;

import java.util.Enumeration;
import java.util.Hashtable;

public class AssetDataAccumulator implements IAssetDataAccumulator {

	protected ICS ics;
	protected boolean afterPublishWrite;	//if set, no references are collected
	/**
	 * Keyed by asset id alone, so a later call with the same id but another type reuses the first
	 * entry and keeps the type it was created with.
	 */
	protected Hashtable<String, AssetDataAccumulator.EmbedLink> assetRefs  = new Hashtable<String, AssetDataAccumulator.EmbedLink>();
	
	public AssetDataAccumulator(ICS ics, boolean afterPublishWrite) {
		this.ics = ics;
		this.afterPublishWrite = afterPublishWrite;
	}
	
	protected EmbedLink getLinkRefsObject(String assettype, String assetid) {
		EmbedLink embedLink = assetRefs.get(assetid);
		if (embedLink == null) {
			embedLink = new EmbedLink(assettype, assetid);
			assetRefs.put(assetid, embedLink);
		}
		return embedLink;
	}

	public void beginAsset(String assettype, String assetid) {
		if (afterPublishWrite == false) {
			EmbedLink embedLink = getLinkRefsObject(assettype, assetid);
			// Drops references left from an earlier pass over the same asset, so its reference set
			// is rebuilt from scratch rather than merged.
			embedLink.clear();
		}
		
	}
	
	public void addEmbeddedLinkReferences(String assettype, String assetid, String[] reftypes, String[] refids) {
		if (afterPublishWrite == false) {
			EmbedLink embedLink = getLinkRefsObject(assettype, assetid);	
			embedLink.addRefs(reftypes, refids);
		}
	}

	public void clear() {
		this.assetRefs.clear();
	}
	
	/**
	 * Row i of each outer array comes from the i-th map entry: asset type, asset id, and that
	 * asset's ref types and ref ids in matching order. For example, two assets where the first has
	 * three references give outer arrays of length 2, with inner arrays of length 3 in row 0. The
	 * map is not emptied here; call clear to start a new batch.
	 */
	public void updateAll() throws AssetException {

		int totalCount = this.assetRefs.size();
		String[] totalRefsAssetType = new String[totalCount];
		String[] totalRefsAssetId = new String[totalCount];
		String[][] totalRefsRefType = new String[totalCount][];
		String[][] totalRefsRefId = new String[totalCount][];
		String assetid, assettype;
		
		Enumeration EmbedListEn = this.assetRefs.keys();
		int i=0;
		while (EmbedListEn.hasMoreElements()) {
			assetid = (String)EmbedListEn.nextElement();
			EmbedLink embedlink = this.assetRefs.get(assetid);
			assettype = embedlink.getAssetType();
			Hashtable reftable = embedlink.getRefs();
			String refTypes[] = new String[reftable.size()];
			String refIDs[] = new String[reftable.size()];
			Enumeration refKeys= reftable.keys();
			int j=0;
			while (refKeys.hasMoreElements()) {
				// The ref id is the hashtable key and its type the value, so refIDs[j] and
				// refTypes[j] always describe the same reference.
				refIDs[j] = (String)refKeys.nextElement();
				refTypes[j] = (String)reftable.get(refIDs[j]);
				j++;
			}
			totalRefsAssetType[i] = assettype;
			totalRefsAssetId[i] = assetid;
			totalRefsRefType[i] = refTypes;
			totalRefsRefId[i] = refIDs;
			i++;
		}
		
		IEmbeddedReferenceTable et = EmbeddedReferenceTableFactory.make(ics);
		et.setReferences(totalRefsAssetType, totalRefsAssetId, totalRefsRefType, totalRefsRefId);
	}

protected class EmbedLink {
	
	protected String assettype;
	protected String assetid;
	protected Hashtable refids = new Hashtable();	//Key=RefID, Value=RefType
	
	public EmbedLink(String assetType, String assetID) {
		this.assettype = assetType;
		this.assetid = assetID;
	}
	
	public void clear() {
		this.refids.clear();
	}
	
	public String getAssetType() {
		return this.assettype;
	}
	
	public String getAssetid() {
		return this.assetid;
	}
	
	public Hashtable getRefs() {
		return this.refids;
	}
	
	/**
	 * Pairs refid[i] with reftype[i]; a repeated ref id keeps only the last type given, and
	 * reftype must be at least as long as refid.
	 */
	public void addRefs(String[] reftype, String[] refid) {
		for (int i=0;i<refid.length;i++) {
			this.refids.put(refid[i], reftype[i]);
		}
	}
	
}
	
}

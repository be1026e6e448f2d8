/*
 * Answers visitor questions through one commerce context, which the constructor obtains from the
 * ICS and every method then shares through the icc field. A visitor is logged in and linked to a
 * new VisitorContextImpl; effective segments are read as ids or names, or replaced;
 * recommendations are fetched together with their rationale; and a single asset's rating is
 * computed from a RatingTree. The VisitorContext arguments are not read by any method. Checked
 * failures become AssetAccessException, except in getEffectiveRating, which wraps the asset
 * exceptions in RuntimeException. Segment names come from EngageUtil.ilist2segmentNames.
 */
package com.ralbevex.engage2;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.EngageManager;
import com.ralbevex.assetapi.data.RecommendedAssetId;
import com.ralbevex.assetapi.data.VisitorContext;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.assetframework.common.AssetList;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.listobject.ListObject;
import com.zalralix.gator.commercecontext.RatingTree;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.gator.interfaces.CommerceContextFactory;
import com.zalralix.gator.interfaces.ICommerceContext;
import com.zalralix.gator.interfaces.IGroupableAssetManager;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.RecommendedAssetIdImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EngageManagerImpl implements EngageManager {
	private ICS _ics = null;

	private ICommerceContext icc;

	public EngageManagerImpl(ICS ics) {
		// A null ICS is only logged here; construction goes on and passes the null to the factory.
		if (null == ics) {
			_logger.error("A valid ICS object is needed to access asset data information");
		}
		_ics = ics;
		// If the commerce context can't be obtained, the constructor fails with an unchecked
		// exception, so no instance exists without icc.
		try {
			this.icc = CommerceContextFactory.getCommerceContext(ics);
		} catch (Exception e) {
			throw new RuntimeException("Error bootstrapping commercecontext", e);
		}

	}

	// infrastructure
	private static final Log _logger = LogFactory.getLog("com.ralbevex.assetapi");

	/**
	 * Passing null skips the login, so the caller gets a context that is not linked to any
	 * visitor.
	 */
	public VisitorContext getVisitorContext() throws AssetAccessException {
		return getVisitorContext(null);
	}

	public VisitorContext getVisitorContext(String uid) throws AssetAccessException {
		VisitorContext vc = new VisitorContextImpl(_ics);
		try {
			// Login and alias happen only when Utilities.goodString accepts the uid. The commerce
			// context is logged in first, and then the visitor data gets the "name" alias through
			// linkWith.
			if (Utilities.goodString(uid)) {
				this.icc.logIn(uid);

				vc.linkWith(uid);
			}

			return vc;
		} catch (AssetException e) {
			throw new AssetAccessException("Error logging in visitor " + uid, e);
		}
	}

	public List<AssetId> getSegmentIdsFor(VisitorContext vContext) throws AssetAccessException {
		List<AssetId> list = new ArrayList<AssetId>();
		try {
			IList ilist = this.icc.getEffectiveSegments();
			if (ilist != null && ilist.hasData()) {
				// IList rows are 1-based, so the loop runs from 1 up to and including numRows.
				for (int i=1;i<= ilist.numRows();i++) {
					ilist.moveTo(i);
					String id = ilist.getValue("assetid");
					// Each assetid is parsed as a long and typed "Segments". A non-numeric value
					// throws NumberFormatException, which the broad catch wraps.
					AssetId aid = new AssetIdImpl("Segments",Long.parseLong(id));
					list.add(aid);
				};
			}

			return list;
		} catch (Exception e) {
			throw new AssetAccessException("Error getting visitor segments ", e);
		}
	}

	public List<String> getSegmentsFor(VisitorContext vContext) throws AssetAccessException {
		try {
			IList ilist = this.icc.getEffectiveSegments();
			return EngageUtil.ilist2segmentNames(_ics, ilist);
		} catch (AssetException e) {
			throw new AssetAccessException("Error getting segment names ", e);
		}
	}

	public void setSegmentsFor(VisitorContext vContext, String comSepNames) throws AssetAccessException {
		try {
			this.icc.setupEffectiveSegmentNames(comSepNames);
		} catch (Exception e) {
			throw new AssetAccessException("Error setting visitor segments to " + comSepNames, e);
		}
	}

	public void setSegmentsFor(VisitorContext vContext, List<String> segList) throws AssetAccessException {
		try {
			this.icc.setupEffectiveSegmentNames(segList);
		} catch (Exception e) {
			throw new AssetAccessException("Error getting visitor segments ", e);
		}
	}

	public List<RecommendedAssetId> getRecommendedAssets(VisitorContext vContext, String recommendationName,
			int maxcount, List<AssetId> filterOutAssets) throws AssetAccessException {
		List<RecommendedAssetId> retval = new ArrayList<RecommendedAssetId>();
		try {
			IList filterOutIlist = null;
			// A filter list is built only for a non-empty list, with one assettype,assetid row per
			// asset. Otherwise null is passed, so nothing is filtered out.
			if (filterOutAssets!=null && ! filterOutAssets.isEmpty()) {
				ListObject listobj = new ListObject();
				listobj.setColumns("assettype,assetid");
				for (AssetId aid : filterOutAssets) {
					listobj.startNewRow();
					listobj.setColumnValue("assettype", aid.getType());
					listobj.setColumnValue("assetid", String.valueOf(aid.getId()));
				}
				filterOutIlist = listobj.getList();
			}
			// getRecommendations fills this map, which is read below under keys of the form
			// type:id.
			Map<String, StringBuilder> rationale = new HashMap<String, StringBuilder>();
			IList ilist = icc.getRecommendations(recommendationName, filterOutIlist, 50, maxcount, (String) null, false,
					0, (String) null, null, rationale);
			if (ilist != null && ilist.hasData()) {
				for (int i=1;i<= ilist.numRows();i++) {
					ilist.moveTo(i);
					String type = ilist.getValue("assettype");
					String id = ilist.getValue("assetid");
					String confidence = ilist.getValue("confidence");
					String rating = ilist.getValue("rating");
					// get rationale and stick in here
					StringBuilder rationaleSB = rationale.get(type+":"+id);
					String rationaleStr = rationaleSB==null?"":rationaleSB.toString();
					// Confidence is scaled by 100 and truncated, so "0.756" becomes 75. A
					// confidence or rating that goodString rejects becomes -1.
					retval.add(new RecommendedAssetIdImpl(type, Long.parseLong(id), Utilities.goodString(confidence) ? (int) (100 * Double.parseDouble(confidence)) : -1, Utilities.goodString(rating) ? Integer.parseInt(rating) : -1, rationaleStr ));
				};
			}
			return retval;
		} catch (Exception e) {
			throw new AssetAccessException("Error getting visitor segments ", e);
		}
	}

	/**
	 * Builds a one-row list holding the asset and a parents list, adds parent ids only for flex
	 * assets, and then lets the commerce context compute the rating from the resulting RatingTree.
	 * The reason builder is handed on to calculateRating unchanged.
	 */
	public int getEffectiveRating(VisitorContext vc, AssetId aid, StringBuilder reason) throws AssetAccessException {
		try 
		{
			// Single-row asset list, so the row index assetCount-1 is always 0.
			int assetCount = 1;
			String assetType = aid.getType();
			String assetId = String.valueOf(aid.getId());
			String parentType = AssetUtil.getParentAssetType(this._ics, assetType);
			
			DoubleStringList assetIList = new DoubleStringList(assetCount, "assettype", "assetid");
			assetIList.setRow(assetCount-1, assetType, assetId);
			
			
			// A non-flex asset keeps this one-row parents list, and no row of it is ever set.
			DoubleStringList parents = new DoubleStringList(assetCount, "parentid", "assetid");
			
			if (AssetUtil.isFlexAsset(this._ics, assetType)) 
			{
				
				IAssetTypeManager atm = AssetTypeManagerFactory.getATM(_ics);
				IAssetManager am = atm.locateAssetManager(assetType);
				// The cast assumes the located manager is groupable. A ClassCastException is not
				// among the caught types and propagates.
				IGroupableAssetManager gam = (IGroupableAssetManager) am;
				AssetList al = new AssetList(1);
				al.setRow(0, assetId);
				
				IList parentsIList = gam.getParentIdentifiers(al);
				// The list size is at least 1, so zero parents still gives a one-row list, while 3
				// parents give 3 rows.
				parents = new DoubleStringList(Math.max(assetCount, parentsIList.numRows()), "parentid", "assetid");
				
				for (int i=0; i< parentsIList.numRows(); i++)
				{
					parentsIList.moveTo(i+1);// add 1 because IList rows are indexed on 1 and we use 0 indexing here 
					String parentAssetID = parentsIList.getValue("assetid");
					// Each row pairs one parent id with the rated asset's id.
					parents.setRow(i, parentAssetID, String.valueOf(aid.getId()));
				}
				
			}
			
			
			RatingTree rt = new RatingTree(assetIList);
			// Parents are attached under the parent asset type that AssetUtil reports for this
			// asset type.
			rt.addParents(parentType, parents);
			return this.icc.calculateRating(rt, aid.getType(), String.valueOf(aid.getId()), 50, reason);
		}
		catch(NoSuchFieldException e) {
			throw new RuntimeException(e);
			
		}
		catch (AssetException e) {
			throw new RuntimeException(e);
		}
		catch (AssetAccessException e) {
			throw e;
		}

	}
}

/*
 * Hands out the Engage managers for scalar attributes, history attributes, history groups,
 * segments and recommendations. Each getter asks an AssetTypeManager for the asset manager
 * registered under a fixed asset type name and casts it to the wanted interface. Every getter
 * builds a fresh AssetTypeManager from the stored ICS, so no manager is cached between calls. An
 * AssetException during the lookup is turned into an EngageException.
 */
package com.ralbevex.engage.impl;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.IEngageEngine;
import com.ralbevex.engage.data.AccessMethod;
import com.ralbevex.engage.data.AccessTypeEnum;
import com.ralbevex.engage.data.IHistoryAttributeDefManager;
import com.ralbevex.engage.data.IHistoryGroupDefManager;
import com.ralbevex.engage.data.IScalarAttributeDefManager;
import com.ralbevex.engage.data.IVisitorManager;
import com.ralbevex.engage.recommendation.IRecommendationManager;
import com.ralbevex.engage.recommendation.ISegmentManager;
import com.zalralix.assetframework.assettypemanager.AssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;

import java.util.List;

public class EngageEngine implements IEngageEngine {

	/**
	 * Set once in the constructor, shared by every getter and returned by getICS.
	 */
	private ICS ics;

	// name/flex asset type mapping
	public static final String SCALARATTRIBUTETYPE = "ScalarAttr";
	/**
	 * Like the scalar type name above, these are the asset type names that the getters pass to
	 * locateAssetManager.
	 */
	public static final String HISTORYATTRIBUTETYPE = "HistoryAttr";
	public static final String HISTORYGROUPTYPE = "HistoryGroup";
	public static final String SEGMENTTYPE = "Segment";
	public static final String RECOMMENDATIONTYPE = "Recommendation";

	public EngageEngine(ICS ics) {

		this.ics = ics;
	}

	@Override
	public List<AccessMethod> getAccessImpls(AccessTypeEnum atype)
			throws EngageException {

		// not implemented
		return null;
	}

	@Override
	public IHistoryAttributeDefManager getHistoryAttributeDefManager(
			String accessImplementationName) throws EngageException {

		// this manager is not bound to access classes
		IHistoryAttributeDefManager hManager;
		try {
			AssetTypeManager manager = new AssetTypeManager(ics);
			// The cast assumes the manager registered for this type implements
			// IHistoryAttributeDefManager; any other class would raise a ClassCastException, which
			// this catch does not handle.
			hManager = (IHistoryAttributeDefManager) manager
					.locateAssetManager(HISTORYATTRIBUTETYPE);
		} catch (AssetException ex) {
			throw new EngageException(
					"Failed to locate IHistoryAttributeDefManager");
		}
		return hManager;
	}

	@Override
	public IHistoryGroupDefManager getHistoryGroupDefManager(
			String accessImplementationName) throws EngageException {

		// this manager is not bound to access classes
		IHistoryGroupDefManager hgManager;
		try {
			AssetTypeManager manager = new AssetTypeManager(ics);
			// Same lookup pattern, under the history group type name and cast to
			// IHistoryGroupDefManager.
			hgManager = (IHistoryGroupDefManager) manager
					.locateAssetManager(HISTORYGROUPTYPE);
		} catch (AssetException ex) {
			throw new EngageException(
					"Failed to locate IHistoryAttributeDefManager");
		}
		return hgManager;
	}

	@Override
	public ICS getICS() {

		return ics;
	}

	@Override
	public IRecommendationManager getRecommendationManager()
			throws EngageException {

		// this mananger is not bound to access classes
		IRecommendationManager rManager;
		try {
			AssetTypeManager manager = new AssetTypeManager(ics);
			// The recommendation and segment getters take no access implementation name but
			// resolve their managers in the same way.
			rManager = (IRecommendationManager) manager
					.locateAssetManager(RECOMMENDATIONTYPE);
		} catch (AssetException ex) {
			throw new EngageException(
					"Failed to locate IHistoryAttributeDefManager");
		}
		return rManager;
	}

	@Override
	public IScalarAttributeDefManager getScalarAttributeDefManager(
			String accessImplementation) throws EngageException {

		// this manager is not bound to access classes
		IScalarAttributeDefManager sManager;
		try {
			AssetTypeManager manager = new AssetTypeManager(ics);
			sManager = (IScalarAttributeDefManager) manager
					.locateAssetManager(SCALARATTRIBUTETYPE);
		} catch (AssetException ex) {
			throw new EngageException(
					"Failed to locate IScalarAttributeDefManager");
		}
		return sManager;
	}

	@Override
	public ISegmentManager getSegmentManager() throws EngageException {

		// this manager is not bound to access classes
		ISegmentManager sManager;
		try {
			AssetTypeManager manager = new AssetTypeManager(ics);
			sManager = (ISegmentManager) manager
					.locateAssetManager(SEGMENTTYPE);
		} catch (AssetException ex) {
			throw new EngageException("Failed to locate ISegmentManager");
		}
		return sManager;
	}

	@Override
	public IVisitorManager getVisitorManager() throws EngageException {

		// not implemented
		return null;
	}
}

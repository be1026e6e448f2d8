/*
 * Collects the extra definition data of an asset type before serialization. The wrapper taken from
 * the resource is filled with the type's subtypes, named associations, Category and
 * WebReferencesPatterns rows, and the names of the sites it is enabled on, each looked up through
 * the ICS of this serializer's context. The inherited serialize then turns the wrapper into
 * storables. The site names are stamped afterwards as a comma-joined property on the first
 * storable, so the marker can only be added once serialize has produced its list.
 */
package com.ralbevex.realtime.packager;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.AssetTypeWrapper;
import com.ralbevex.realtime.DefaultAssetTypeSerializerImpl;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.common.GeneralListCopy;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.xcelerate.asset.AssetSubtypes;
import com.zalralix.xcelerate.association.AssocNamedManager;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.site.Publication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CSDTAssetTypeSerializer extends DefaultAssetTypeSerializerImpl {

	public CSDTAssetTypeSerializer() {
		super();
	}

	public List<Storable> execute(ResourceData res) throws DataException {
		AssetTypeWrapper wrapper = (AssetTypeWrapper) res.getData();
		// The element catalog list is set to null, so no element catalog rows are attached to the
		// wrapper that gets serialized.
		wrapper.setElementCatalogIList(null);
		// The resource id serves as the asset type name for every lookup below, and any lookup
		// throwing DataException stops execute before serialize runs.
		wrapper.setSubtypes(_getSubtypes((String) res.getResourceId()));
		wrapper.setAssociations(this._getAssocs((String) res.getResourceId()));
		wrapper.setCategoryIList(_getCategoryIList((String) res.getResourceId()));
		wrapper.setPatternIList(_getPatterns((String) res.getResourceId()));
		Collection<String> siteNames = this._getSites((String) res.getResourceId());
		wrapper.setSiteNames(siteNames);
		// The filled wrapper is put back on the resource so the inherited serialize works on the
		// looked-up data.
		res.setData(wrapper);
		List<Storable> storables = serialize(res);
		// The marker is written into the produced storables rather than into the wrapper, which is
		// why it comes after serialize.
		_addSitesMarker(storables, siteNames);
		return storables;
	}

	/**
	 * Joins site names with commas and no spaces, so ["A", "B"] becomes "A,B", while null or empty
	 * names give an empty string. The storable list must hold at least one entry, or get(0)
	 * throws.
	 */
	private void _addSitesMarker(List<Storable> storables, Collection<String> siteNames) {
		StringBuilder sb = new StringBuilder();
		if(siteNames!=null)
		{
			for(String site:siteNames)
			{
				// A comma is added before every name except the first.
				if(sb.length()>0)
					sb.append(",");
				sb.append(site);
			}
		}
		storables.get(0).getProperties().put("sites", sb.toString());	
	}

	/**
	 * @param type asset type
	 * @return names of the sites the asset type is enabled on
	 * @throws DataException 
	 */
	private List<String> _getSites(String type) throws DataException {
		ICS ics = Util.getICS(this.getContext());
		List<String> sites = new ArrayList<String>();
		IList results = Publication.ListForAssetType(ics, type, null);
		if (null != results && results.hasData()) {
			for (int i = 0; i < results.numRows(); i++) {
				// IList rows are numbered from 1, so loop index i maps to row i + 1. A result
				// without a name column is reported as DataException.
				results.moveTo(i + 1);
				try {
					sites.add(results.getValue("name"));
				} catch (NoSuchFieldException e) {
					throw new DataException(e);
				}
			}
		}
		return sites;
	}

	/**
	 * @param type asset type
	 * @return copy of the WebReferencesPatterns rows, or null if there are none
	 * @throws DataException
	 */
	private IList _getPatterns(String type) throws DataException {
		ICS ics = Util.getICS(this.getContext());
		FTValList where = new FTValList();
		where.setValString("assettype", type);
		IList patterns = com.zalralix.framework.objects.ContentCatalog.Lookup(ics,
				"WebReferencesPatterns", where, null);
		if (patterns != null && (patterns.hasData())) {
			return new GeneralListCopy(patterns);
		}
		return (null);
	}

	/**
	 * @param type asset type
	 * @return copy of the Category rows, or null if there are none
	 * @throws DataException
	 */
	private IList _getCategoryIList(String type) throws DataException {
		ICS ics = Util.getICS(this.getContext());
		FTValList where = new FTValList();
		where.setValString("assettype", type);
		IList categoryCodes = com.zalralix.framework.objects.ContentCatalog
				.Lookup(ics, "Category", where, null);
		if (categoryCodes != null && (categoryCodes.hasData())) {
			return new GeneralListCopy(categoryCodes);
		}
		return (null);
	}

	/**
	 * @param type asset type
	 * @return named associations defined for the asset type
	 * @throws DataException
	 */
	@SuppressWarnings("deprecation")
	private List<IAssocNamed> _getAssocs(String type) throws DataException {
		List<IAssocNamed> list = new ArrayList<IAssocNamed>();
		ICS ics = Util.getICS(this.getContext());
		try {
			// Each listed row carries only an id, and loadID fetches the full named association
			// for it.
			AssocNamedManager man = new AssocNamedManager(ics);
			IList results = man.getItemsList(type, null);
			if (null != results && results.hasData()) {
				for (int i = 0; i < results.numRows(); i++) {
					results.moveTo(i + 1);
					try {
						list.add(man.loadID(results.getValue("id")));
					} catch (NoSuchFieldException e) {
						throw new DataException(e);
					}
				}
			}
		} catch (AssetException ex) {
			// AssetException from the association or subtype managers is rewrapped, so callers
			// only deal with DataException.
			throw new DataException(ex);
		}
		return list;
	}

	/**
	 * @param type asset type
	 * @return subtype names of the asset type
	 * @throws DataException
	 */
	private List<String> _getSubtypes(String type) throws DataException {
		ICS ics = Util.getICS(this.getContext());
		List<String> list = new ArrayList<String>();
		try {
			AssetSubtypes stypes = new AssetSubtypes(ics);
			IList results = stypes.getSubtypesForAssetType(type, null, true);
			if (null != results && results.hasData()) {
				for (int i = 0; i < results.numRows(); i++) {
					results.moveTo(i + 1);
					try {
						// Only the subtype column of each row is kept.
						list.add(results.getValue("subtype"));
					} catch (NoSuchFieldException e) {
						throw new DataException(e);
					}
				}
			}
		} catch (AssetException ex) {
			throw new DataException(ex);
		}
		return list;
	}
}

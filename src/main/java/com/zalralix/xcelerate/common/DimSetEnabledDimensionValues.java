/*
 * Holds the set of Dimension assets enabled on an asset as two sorted sets, one of asset ids and
 * one of loaded Dimension objects, which the mutators update together. The values travel three
 * ways. A versioned binary stream is written by writeObject and read back by readObject or the
 * stream constructor. ICS variables carry them too: scatter publishes a total plus a type and id
 * per index, and gather reads those back and bulk-loads the matching Dimension assets. Last,
 * inspect and getAttributeDef describe them as an array attribute of Dimension references.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.mda.Dimension;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.BulkAsset;
import com.zalralix.xcelerate.asset.DimensionAssetInstance;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A set of enabled dimensions supporting both serialization and scatter/gather
 * through ICS variables.
 */
public class DimSetEnabledDimensionValues implements Serializable {
	private static final long serialVersionUID = -3235532054559012844L;
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");
	public static final String ENABLED_DIMENSION_ATTR_NAME = "EnabledDimension";

	protected static final int VERSION = 1;
	private static final String COLON = ":";

	private static final AssetIdComparator ASSET_ID_COMPARATOR = new AssetIdComparator();
	private static final DimensionNameComparator DIMENSION_NAME_COMPARATOR = new DimensionNameComparator();

	/**
	 * Ids of the enabled dimensions, ordered by ASSET_ID_COMPARATOR; size() and scatter read only
	 * this set.
	 */
	private SortedSet<AssetId> setAssetIds = new TreeSet<AssetId>(ASSET_ID_COMPARATOR);
	/**
	 * Loaded Dimension objects, ordered by DIMENSION_NAME_COMPARATOR; writeObject pairs its n-th
	 * element with the n-th id, so both sets must hold the same number of entries in matching
	 * order.
	 */
	private SortedSet<Dimension> setDimensions = new TreeSet<Dimension>(DIMENSION_NAME_COMPARATOR);

	/**
	 * Leaves both sets empty; callers fill them through gather, addDimension or readObject.
	 */
	DimSetEnabledDimensionValues() {

	}

	/**
	 * Expects the version int, then a count, then that many pairs of an AssetId object followed by
	 * a Dimension object, each read with standard Java deserialization; a version other than 1
	 * fails before anything is added.
	 */
	public DimSetEnabledDimensionValues(ObjectInputStream is)
			throws IOException, ClassNotFoundException {
		int version = is.readInt();
		if (version != VERSION) {
			throw new IOException("Bad version " + this.getClass().getName());
		}
		int count = is.readInt();
		// Post-decrement runs the body exactly count times; a zero or negative count leaves both
		// sets empty.
		while (count-- > 0) {
			AssetId dimID = (AssetId) is.readObject();
			this.setAssetIds.add(dimID);

			Dimension dim = (Dimension) is.readObject();
			this.setDimensions.add(dim);
		}
	}

	/**
	 * Reads the binary form written by {@link #writeObject(ObjectOutputStream)}.
	 */
    public void readObject(ICS ics,ObjectInputStream is) throws Exception
	{
		// Same header as the stream constructor, but each dimension is rebuilt by creating a fresh
		// Dimension asset through ICS and letting it read its own binary form, so this needs a
		// live ICS and appends to whatever the sets already hold.
		int version = is.readInt();
		if(version != VERSION)
			throw new IOException("Bad version " + this.getClass().getName());
		int count = is.readInt();
		while(count-- > 0)
		{
            AssetId dimID = (AssetId)is.readObject();
            setAssetIds.add(dimID);
            
            DimensionAssetInstance dim = (DimensionAssetInstance)Asset.CreateIAsset(ics, "Dimension");
			dim.readBinaryObject(is);
			setDimensions.add(dim);
		}
	}

	/**
	 * Writes the version, the id count, then for each id its AssetId object followed by the
	 * matching dimension's binary form; every element of setDimensions must be a
	 * DimensionAssetInstance or the cast throws ClassCastException.
	 */
	public void writeObject(ObjectOutputStream os) throws IOException {
		os.writeInt(VERSION);
		os.writeInt(this.setAssetIds.size());
        
        Iterator<Dimension> dimIt = setDimensions.iterator();
		for (AssetId dimID : setAssetIds) {
            os.writeObject(dimID);

            DimensionAssetInstance dim = (DimensionAssetInstance) dimIt.next();
            dim.writeBinaryObject(os);
		}
	}

	/**
	 * Standard XML define of the enabled dimension attribute.
	 */
	public static void inspect(ICS ics, String subtype, FTValList fields, String pubid)
			throws AssetException {
		fields.setValString(ENABLED_DIMENSION_ATTR_NAME,
				"editable optional array 0 assetreference types [Dimension] unlimited");
	}

	/**
	 * Builds in code the definition inspect gives as a string: an editable, multi-valued array
	 * named EnabledDimension with no minimum element count, whose single element definition is an
	 * asset reference restricted to the Dimension type, flagged as a metadata attribute.
	 */
	public static AttributeDef getAttributeDef() {

		Map<String, String> assettypeMap = new HashMap<String, String>();
		assettypeMap.put("ASSETTYPE", "Dimension");

		AttributeDefProperties assetrefProps = new AttributeDefProperties();
		assetrefProps.setAssetRef(assettypeMap);

		AttributeDef assetRefDef = new AttributeDefImpl("assetreference", AttributeTypeEnum.ASSET);
		assetRefDef.setProperties(assetrefProps);

		AttributeDefProperties arrayAttProps = new AttributeDefProperties();
		arrayAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
		arrayAttProps.setEditable(Boolean.TRUE);
		arrayAttProps.setMinElementCount(0);
		arrayAttProps.setDataMap(Collections.singletonMap(assetRefDef.getName(), assetRefDef));

		AttributeDef dimParentArrdef = new AttributeDefImpl(ENABLED_DIMENSION_ATTR_NAME, "",
				AttributeTypeEnum.ARRAY, false);
		dimParentArrdef.setProperties(arrayAttProps);
		dimParentArrdef.setIsMetadataAttribute(true);

		return dimParentArrdef;
	}

	/**
	 * Standard scatter routine that moves the structure to form a part of the
	 * elements input list.
	 */
	public void scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {
		// Returns without setting any variable when the attribute filter leaves out
		// EnabledDimension.
		if (!Asset.isAttrEnabled(attributes, excludeFlag, ENABLED_DIMENSION_ATTR_NAME))
			return;

		// A null prefix yields bare names; with prefix "A" and two ids the variables are
		// A:EnabledDimension:Total = 2, then A:EnabledDimension:0_type, A:EnabledDimension:0,
		// A:EnabledDimension:1_type and A:EnabledDimension:1, indexed in comparator order.
		final String sPrefix = prefix != null ? prefix + COLON : "";

		// Publish the dimension count and each dimension's type and id
		ics.SetVar(sPrefix + ENABLED_DIMENSION_ATTR_NAME + COLON + "Total", Integer
				.toString(setAssetIds.size()));

		Iterator it = setAssetIds.iterator();
		int i = 0;
		while (it.hasNext()) {
			AssetId dimID = (AssetId) it.next();
			ics.SetVar(sPrefix + ENABLED_DIMENSION_ATTR_NAME + COLON + i + "_type", dimID
					.getType());
			ics.SetVar(sPrefix + ENABLED_DIMENSION_ATTR_NAME + COLON + i, Long.toString(dimID
					.getId()));
			i++;
		}
	}

	/**
	 * Standard gather routine that pulls itself out of the elements input
	 * list.
	 */
	public void gather(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {
		// Reads the variables scatter writes, replaces the current contents, then bulk-loads the
		// Dimension assets for the gathered ids.
		Log log = getLog();
		log.trace("EnabledDimensionValues.gather()");
		if (!Asset.isAttrEnabled(attributes, excludeFlag, ENABLED_DIMENSION_ATTR_NAME))
			return;

		final String sPrefix = prefix != null ? prefix + COLON : "";

		try {
			// Both sets are emptied before parsing, so a failure part-way leaves only the ids
			// gathered so far and no dimensions.
			clearDimensions();
			String sCount = ics.GetVar(sPrefix + ENABLED_DIMENSION_ATTR_NAME + COLON + "Total");
			if (log.isTraceEnabled())
				log.trace("Looking for dimension total variable named: " + sPrefix
						+ ENABLED_DIMENSION_ATTR_NAME + COLON + "Total" + "... found: " + sCount);
			// A missing Total variable means zero dimensions, so the object ends up empty rather
			// than failing.
			int count = sCount == null ? 0 : Integer.parseInt(sCount);

			for (int num = 0; num < count; num++) {
				if (log.isTraceEnabled()) {
					log.trace("Looking for dimension type variable named: " + sPrefix
							+ ENABLED_DIMENSION_ATTR_NAME + COLON + num + "_type");
					log.trace("Looking for dimension id variable named: " + sPrefix
							+ ENABLED_DIMENSION_ATTR_NAME + COLON + num);
				}
				String sDimID = ics.GetVar(sPrefix + ENABLED_DIMENSION_ATTR_NAME + COLON + num);
				String dimType = ics.GetVar(sPrefix + ENABLED_DIMENSION_ATTR_NAME + COLON + num
						+ "_type");
				// An index with no type or an empty id is skipped, not treated as an error, so
				// gaps in the numbering are tolerated.
				if (dimType == null || sDimID == null || sDimID.length() <= 0) {
					log.trace("Not gathering dimension with index " + num);
					continue;
				}
				Long dimID = Long.valueOf(sDimID);
				// Any type other than Dimension is rejected; the id is parsed first, so a
				// non-numeric id is reported as a number error even when the type is also wrong.
				if (!"Dimension".equals(dimType)) {
					throw new IllegalArgumentException(
							"The asset type of the dimension attribute is illegally set to: "
									+ dimType);
				}
				AssetId id = new AssetIdImpl("Dimension", dimID);
				setAssetIds.add(id);
				if (log.isDebugEnabled())
					log.debug("Gathering dimension: " + dimType + ":" + sDimID);
			}

		} catch (NumberFormatException e) {
			// A non-numeric Total and a non-numeric id both end up here as
			// IllegalArgumentException with the parse error as cause.
			throw new IllegalArgumentException(
					"Can't gather Dimension data due to invalid numerical value.", e);
		}

        // Loading happens once for all ids after the loop; setDimensions was cleared above, so it
        // holds just what loadDimensions returns.
        setDimensions.addAll( loadDimensions(ics, setAssetIds) );
	}

	/**
	 * Discard any dimensions in this value object.
	 */
	public void clearDimensions() {
		setAssetIds.clear();
        setDimensions.clear();
	}

	/**
	 * 
	 * @return Collection of AssetId objects
	 */
	public Collection<AssetId> getDimensionsAsIDs() {
		// Read-only view backed by the set, so later changes show through it; writes through it
		// throw UnsupportedOperationException.
		return Collections.unmodifiableSortedSet(setAssetIds);
	}

	/**
	 * 
	 * @return Collection of Dimension objects
	 */
	public Collection<Dimension> getDimensions() {
        return Collections.unmodifiableSortedSet(setDimensions);
	}

	/**
	 * @return the number of dimensions
	 */
	public int size() {
		// Counts ids, not loaded dimensions.
		return setAssetIds.size();
	}

	/**
	 * Adds to both sets, using the dimension's own id for the id set; an entry equal under either
	 * comparator is not added twice.
	 */
	public void addDimension(Dimension d) {
        setDimensions.add(d);
		setAssetIds.add(d.getId());
	}

	/**
	 * Removes the id, then scans for a dimension with an equal id; when several match, the last
	 * one seen is removed.
	 */
	public void deleteDimension(AssetId d) {
		setAssetIds.remove(d);
        Dimension toRemove = null;
        for(Dimension dim : setDimensions) {
            if (dim.getId().equals(d))
                toRemove = dim;
        }
        setDimensions.remove(toRemove);
	}

	/**
	 * Joins the ids into one comma-separated list, e.g. ids 12 and 34 become "12,34", and loads
	 * them in a single BulkAsset.LoadAll call for Dimension assets with the exists dependency type
	 * and the read-only load option.
	 */
	private Collection<Dimension> loadDimensions(ICS ics, Set<AssetId> ids) {
		Collection<Dimension> result = new ArrayList<Dimension>(ids.size());
		// An empty set returns an empty list without calling the loader.
		if (ids.size() == 0)
			return result;

		StringBuffer sIDs = new StringBuffer();
		boolean comma = false;
		for (AssetId id : ids) {
			// Every id must have type Dimension; the first that does not aborts the whole load
			// with IllegalArgumentException.
			if (!"Dimension".equals(id.getType()))
				throw new IllegalArgumentException("Asset ID " + id + "is not a Dimension Asset");
			if (comma)
				sIDs.append(',');
			sIDs.append(id.getId());
			comma = true;
		}

		Integer depType = IApprovalDependency.DEPTYPE_EXISTS;
		int loadOption = IAsset.LOAD_READONLY;
		IAsset[] assets = BulkAsset.LoadAll(ics, "Dimension", sIDs.toString(), ',', depType,
				loadOption);
		for (IAsset asset : assets) {
			// Any loaded asset that is not a Dimension aborts with IllegalStateException, so the
			// caller gets all the results or none.
			if (!(asset instanceof Dimension))
				throw new IllegalStateException(
						"Loaded dimension asset but it was not an instance of Dimension!  Help me!");
			result.add((Dimension) asset);
		}
		return result;
	}

	protected static Log getLog() {
		return log;
    }
}

package com.zalralix.xcelerate.common;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.mda.Dimension;
import com.zalralix.basic.interfaces.AssetException;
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds a representation of an objects dimension values, handles serialization,
 * scattering (SetVar) and gathering to/from ICS
 */
public class AssetDimensionValues implements Serializable {
	/**
	 * VERSION is checked on read. Change it whenever the stream layout written by writeObject
	 * changes.
	 */
	private static final long serialVersionUID = 326173356163476301L;
	
	public static final String DIMENSION_ATTR_NAME = "Dimension"; //$NON-NLS-1$
	public static final String DIMENSION_ATTR_DESC = "Locale"; //$NON-NLS-1$
	public static final String DIMENSION_ATTR_EMPTY_DESC = ""; //$NON-NLS-1$
	
	protected static final int VERSION = 1;
	
	private final static String COLON = ":"; //$NON-NLS-1$
	
	/**
	 * Each dimension id has exactly one matching Dimension. The ids are kept in their own natural
	 * order, and the Dimensions are ordered by the name comparator.
	 */
	private final SortedSet<AssetId> setAssetIds = new TreeSet<AssetId>();
	private final DimensionNameComparator comparator = new DimensionNameComparator();
	private final SortedSet<Dimension> setDimensions = new TreeSet<Dimension>(comparator);

	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");
	
	AssetDimensionValues() {
	}
	
	/**
	 * The stream must hold VERSION, then a count, then that many id/Dimension pairs. Here each
	 * Dimension is read with the DimensionReadWriteHelper.
	 */
	public AssetDimensionValues(final ObjectInputStream is) throws IOException, ClassNotFoundException { 
		int version = is.readInt();
		if (version != VERSION) {
			throw new IOException("Bad version " + getClass().getName()); //$NON-NLS-1$
		}
		int count  = is.readInt();
		final DimensionReadWriteHelper helper = new DimensionReadWriteHelper();
		while (count-- > 0) {
			final AssetId dimID = (AssetId) is.readObject();
			setAssetIds.add(dimID);

			final Dimension dim;
			try {
				dim = helper.readObject(is);
			} catch (IOException e) {
				throw e;
			} catch (ClassNotFoundException e) {
				throw e;
			} catch (Exception e) {
				throw new IOException(e.getMessage(), e);
			}
			setDimensions.add(dim);
		}
		
	}
	
	/**
	 * Layout: VERSION, the id count, then for each id the id followed by one Dimension. This
	 * relies on both sets having the same size.
	 */
	public void writeObject(final ObjectOutputStream os) throws IOException {
		os.writeInt(VERSION);
		os.writeInt(setAssetIds.size());
		
		//Be sure that dimId and dim are written in the same order
		Iterator<Dimension> dimIt = setDimensions.iterator();
		DimensionReadWriteHelper helper = new DimensionReadWriteHelper();
		for(AssetId dimID : setAssetIds) {
			os.writeObject(dimID);
			// Each id is paired with the next Dimension in name order, not with the Dimension that
			// has that id.
			helper.writeObject(os, dimIt.next());
		}
	}
	
	public void readObject(final ObjectInputStream is) throws Exception { 
		int version = is.readInt();
		if (version != VERSION) {
			throw new IOException("Bad version " + getClass().getName()); //$NON-NLS-1$
		}
		int count  = is.readInt();
		final DimensionReadWriteHelper helper = new DimensionReadWriteHelper();
		while (count-- > 0) {
			final AssetId dimID = (AssetId) is.readObject();
			setAssetIds.add(dimID);
			
			//Circumlocution required because Dimension is an interface
			Dimension dim = helper.readObject(is);
			setDimensions.add(dim);
		}
	}
	
	/**
	 * Adds the field description of the dimension attribute to the given list.
	 * @param ics not used
	 * @param subtype the subtype of the object being edited, this is not used
	 * @param fields the FTValList that receives the dimension field description
	 * @param pubid not used
	 * @throws AssetException if something goes wrong while generating the strings
	 */
	public static void inspect(ICS ics, String subtype, FTValList fields, Long pubid) throws AssetException {
		// This produces the descriptor "editable optional array 0 assetreference types
		// [Dimension]".
		fields.setValString(DIMENSION_ATTR_NAME, "editable optional array 0 assetreference types [" +
				AssetDimensionValues.DIMENSION_ATTR_NAME + "]");
	}

	public static AttributeDef getDimensionAttributeDef(ICS ics) {
		Map<String, String> assettypeMap = new HashMap<String, String>();
		assettypeMap.put(AssetDimensionValues.DIMENSION_ATTR_NAME,
				AssetDimensionValues.DIMENSION_ATTR_EMPTY_DESC);
		AttributeDefProperties assetrefProps = new AttributeDefProperties();
		assetrefProps.setAssetRef(assettypeMap);
				
		// The element type is an asset reference restricted to the Dimension asset type.
		AttributeDef assetRefDef = new AttributeDefImpl("assetreference", AttributeTypeEnum.ASSET);
		assetRefDef.setProperties(assetrefProps);
		
		AttributeDefProperties arrayAttProps = new AttributeDefProperties();
		arrayAttProps.setEditable(Boolean.TRUE);
		// With a minimum of zero elements, an asset may have no dimensions at all.
		arrayAttProps.setMinElementCount(0);
		arrayAttProps.setDataMap(Collections.singletonMap(assetRefDef.getName(), assetRefDef));
		
		AttributeDef dimArrdef = new AttributeDefImpl(AssetDimensionValues.DIMENSION_ATTR_NAME, AssetDimensionValues.DIMENSION_ATTR_EMPTY_DESC,
					AttributeTypeEnum.ARRAY, false);
		dimArrdef.setProperties(arrayAttProps);
		dimArrdef.setIsMetadataAttribute(true);
		return dimArrdef;
	}

	/**
	 * Set variables in the context indicating the dimension data stored in this
	 * instance
	 * @param ics Context in which the variables are set
	 * @param prefix the syntax prefix of the object being worked on
	 * @param excludeFlag not used
	 * @param attributes not used
	 */
	public void scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {
		Log log = getLog();
		log.trace("AssetDimensionValues.scatter()"); //$NON-NLS-1$
		// A null prefix gives variable names without a leading part. For example, prefix "p" gives
		// p:Dimension:Total, p:Dimension:0_type and p:Dimension:0.
		String sPrefix = (prefix != null) ? (prefix + COLON) : "";  //$NON-NLS-1$
		
		//set the total number of dimensions to scatter
		ics.SetVar(sPrefix + DIMENSION_ATTR_NAME + COLON + "Total",  //$NON-NLS-1$
			Integer.toString(setAssetIds.size()));

		Iterator<AssetId> it = setAssetIds.iterator();
		int i = 0;
		while (it.hasNext()) {
			final AssetId dimID = it.next();
			
			//Save dimension type and id
			ics.SetVar(sPrefix + DIMENSION_ATTR_NAME + COLON + i + "_type",  //$NON-NLS-1$
					dimID.getType());
			ics.SetVar(sPrefix + DIMENSION_ATTR_NAME + COLON + i,
					Long.toString(dimID.getId()));
			i++;
		}
	}

	/**
	 * Replaces the stored dimensions with those named by the context variables.
	 * @param ics the context in which to act.
	 * @param prefix the prefix used to get at the data items.
	 * @param excludeFlag not used
	 * @param attributes not used
	 */
	public void gather(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {
		Log log = getLog();
		log.trace("AssetDimensionValues.gather()"); //$NON-NLS-1$
		String sPrefix = (prefix != null) ? (prefix + COLON) : "";  //$NON-NLS-1$
		String dimType; 
		final String total = DIMENSION_ATTR_NAME + COLON + "Total";  //$NON-NLS-1$
		try {
			// Existing content is cleared before reading, so gather replaces the contents instead
			// of merging into them.
			clearDimensions();
			String sCount = ics.GetVar(sPrefix + total);
			if (log.isTraceEnabled()) {
				log.trace("Looking for dimension total variable named: " +
						sPrefix + total + "... found: " + sCount); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// A missing Total variable means zero dimensions. A non-numeric one becomes an
			// IllegalArgumentException.
			int count = sCount == null ? 0 : Integer.parseInt(sCount);
			
			///////////////////////////////////////
			// Read in each dimension
			// For each dimension:
			//     If Dimension is null
			//         ignore this index
			//     else if the dimension type is the DIMENSION_ATTR_NAME
			//         create a new asset id and add it to the set
			//     else
			//         signal an error
			for (int i = 0; i < count; i++) {
				if (log.isTraceEnabled()) {
					String sLogMsg = "Looking for dimension type variable named: " + sPrefix + DIMENSION_ATTR_NAME + COLON + i + "_type";  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
					log.trace(sLogMsg);
					sLogMsg = "Looking for dimension id variable named: " + sPrefix + DIMENSION_ATTR_NAME + COLON + i;  //$NON-NLS-1$ //$NON-NLS-2$
					log.trace(sLogMsg);
				}
				final String sDimID = ics.GetVar(sPrefix + DIMENSION_ATTR_NAME + COLON + i);  
				
				dimType = ics.GetVar(sPrefix + DIMENSION_ATTR_NAME + COLON + i + "_type");  //$NON-NLS-1$
				// Indexes with a missing type, a missing id or an empty id are skipped. Skipped
				// indexes do not count as errors.
				if ((dimType != null) && (sDimID != null) && (sDimID.length() > 0)) {
					final Long dimID = Long.valueOf(sDimID);

					if (!DIMENSION_ATTR_NAME.equals(dimType))
						throw new IllegalArgumentException("The asset type of the dimension attribute is illegally set to: " + dimType); //$NON-NLS-1$

					//Add to the Asset ID Group for loading later
					final AssetId id = new AssetIdImpl(DIMENSION_ATTR_NAME, dimID);
					setAssetIds.add(id);

					if (log.isTraceEnabled()) {
						String sLogMsg = "Gathering dimension: " + dimType + ":" + dimID; //$NON-NLS-1$ //$NON-NLS-1$
						log.trace(sLogMsg);
					}
				} else {
					String sLogMsg = "Not gathering dimension with index " + i; //$NON-NLS-1$
					log.trace(sLogMsg);
				}
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Can't gather " + DIMENSION_ATTR_NAME + " data due to invalid numerical value.", e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		
		///////////////////////////////////////
		// Retrieve and store all the Dimension assets
		
		setDimensions.addAll(loadDimensions(ics, setAssetIds));
		// This throws IllegalArgumentException if two gathered dimensions share a group.
		ensureMaximumOneDimensionPerGroup();
	}
	
	/**
	 * Removes all dimensions from the collection
	 */
	public void clearDimensions() {
		setAssetIds.clear();
		setDimensions.clear();
	}
	
	/**
	 * Returns a collection containing IDs for all stored Dimensions
	 * @return a collection containing IDs of all the stored Dimensions.
	 */
	public Collection<AssetId> getDimensionsAsIDs() {
		// A copy is returned, so changes to it do not affect this instance.
		return new HashSet<AssetId>(setAssetIds);
	}
	
	/**
	 * Returns a collection containing all stored Dimensions
	 * @return a collection containing all the stored Dimensions.
	 */
	public Collection<Dimension> getDimensions() {
		return new HashSet<Dimension>(setDimensions);
	}
	
	/**
	 * Returns a count of the stored dimensions
	 * @return a count of the stored dimensions
	 */
	public int size() {
		return setAssetIds.size();
	}
	
	/**
	 * Appends the given Dimension to the stored list.
	 * @param d The Dimension to be appended to the stored list.
	 */
	public void addDimension(Dimension d) {
		// Both sets are updated together to keep the id and Dimension pairing.
		final boolean addedDim = setDimensions.add(d);
		final boolean addedId = setAssetIds.add(d.getId());
		// An asset may carry at most one dimension per group.
		try {
			ensureMaximumOneDimensionPerGroup();
		} catch (IllegalArgumentException e) {
			if (addedDim)
				setDimensions.remove(d);
			if (addedId)
				setAssetIds.remove(d.getId());
			throw e;
		}
	}
	
	/**
	 * Removes the given Dimension from the stored list.
	 * @param d The Dimension to be removed from the stored list.
	 */
	public void deleteDimension(AssetId d) {
		setAssetIds.remove(d);
		Dimension toRemove = null;
		for (Dimension dim : setDimensions) {
			if (dim.getId().equals(d))
				toRemove = dim;
		}
		setDimensions.remove(toRemove);
	}
	
	/**
	 * Performs loading of all of the different dimensions specified by the given 
	 * collection of AssetIds.
	 * @param ics the context to use to interact with ICS.
	 * @param ids a collection of AssetIds for which to create a Collection of
	 * Dimensions
	 * @return a Collection of Dimensions associated with the given AssetIds
	 */
	private HashSet<Dimension> loadDimensions(ICS ics, Set<AssetId> ids) {
		HashSet<Dimension> result = new HashSet<Dimension>();
		
		// An empty id set returns an empty result without a load call.
		if (ids.size() == 0)
			return result;
		
		StringBuffer sIDs = new StringBuffer();
		Iterator<AssetId> it = ids.iterator();
		boolean comma = false;
		while (it.hasNext()) {
			final AssetId id = it.next();
			// Every id must have type Dimension, because all ids are loaded as that single type.
			if (! DIMENSION_ATTR_NAME.equals(id.getType()))
				throw new IllegalArgumentException("Asset ID " + id + " is not a Dimension Asset");
			if (comma)
				sIDs.append(',');
			// The ids are joined with commas, for example "12,34", which matches the ',' separator
			// passed to LoadAll.
			sIDs.append(id.getId());
			comma = true;
		}
		Integer depType = IApprovalDependency.DEPTYPE_EXISTS;
		int loadOption = IAsset.LOAD_READONLY;
		IAsset[] assets = BulkAsset.LoadAll(ics, DIMENSION_ATTR_NAME, sIDs.toString(), ',', depType, loadOption);

		for (IAsset asset : assets) {
			if (!(asset instanceof Dimension))
				throw new IllegalStateException("Loaded dimension asset but it was not an instance of Dimension!  Help me!"); //$NON-NLS-1$
			result.add((Dimension)asset);
		}
		
		return result;
	}

	/**
	 * Get the logging mechanism for this class.
	 * @return the Log output channel for this class. 
	 */
	protected static Log getLog() {
		return log;
	}

	/**
	 * Two instances are equal if they hold the same dimension ids.
	 * @param o The object to consider its equality to this one.
	 * @return true if both hold the same dimension ids, false otherwise.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AssetDimensionValues that = (AssetDimensionValues) o;

		// Only the ids are compared. The loaded Dimension objects play no part in equality, and
		// hashCode follows the same rule.
		if (! setAssetIds.equals(that.setAssetIds)) return false;

		return true;
	}

	/**
	 * The hash code of the stored dimension ids.
	 * @return the hash code of the stored dimension ids.
	 */
	@Override
	public int hashCode() {
		return setAssetIds.hashCode();
	}
	
	private void ensureMaximumOneDimensionPerGroup() {
		Set<String> groups = new HashSet<String>();
		for (Dimension dim : setDimensions) {
			final String group = dim.getGroup();
			// Set.add returns false for a group that was already seen, which marks a second
			// dimension in that group.
			if (!groups.add(group)) {
				throw new IllegalArgumentException("Asset has more than one dimension assigned to the '" + group + "' group");
			}
		}
	}
	
	/**
	 * Dimension is an interface, so writing and reading go through DimensionAssetInstance. Any
	 * other Dimension implementation fails the cast.
	 */
	class DimensionReadWriteHelper {
		/**
		 * Writes out the given dimension to the output stream.
		 * @param os The ObjectOutputStream to write out to.
		 * @param dim The dimension to write to that stream.
		 */
		public void writeObject(final ObjectOutputStream os, Dimension dim) throws IOException {
			((DimensionAssetInstance)dim).writeBinaryObject(os);
		}
		
		public Dimension readObject(final ObjectInputStream is) throws Exception {
			final DimensionAssetInstance dim =
				(DimensionAssetInstance)DimensionAssetInstance.CreateIAsset(
						Factory.newCS(), DIMENSION_ATTR_NAME);
			dim.readBinaryObject(is);
			return dim;
		}
	}
}

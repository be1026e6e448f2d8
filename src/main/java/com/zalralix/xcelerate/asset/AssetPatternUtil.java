package com.zalralix.xcelerate.asset;

import COM.FutureTense.Cache.LinkedCache;
import COM.FutureTense.Cache.LinkedCacheProvider;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Util.ftTimedHashtable;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.data.AssetDataReadStrategy;
import com.ralbevex.assetapi.data.AssetDataStrategyFactory;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cache.CacheRegionConfigImpl;
import com.ralbevex.cache.Cacheable;
import com.ralbevex.mda.Dimension;
import com.zalralix.basic.interfaces.AssetException;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.jexl2.JexlEngine;
import org.apache.commons.jexl2.MapContext;
import org.apache.commons.jexl2.UnifiedJEXL;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class to generate URLs from a generic pattern in a generic asset
 * using the values in the asset.
 * 
 * 
 */
public final class AssetPatternUtil {

	/** Shared JexlEngine instance */
	private final static JexlEngine engine = new JexlEngine();
	/**
	 * getUrlFor takes its engine from this cache.
	 */
	private static final EngineCache engineCache = new EngineCache();

	/** Log instance */
	private static Log patternLog = LogFactory.getLog(AssetPatternUtil.class.getName());

	/** Function element to be called for initialising engine */
	private static final String functionElement = "OpenMarket/Xcelerate/Util/GetUrlExpressions";

	/**
	 * When present, this element leaves the attribute names to exclude in the ICS object
	 * "excludedAttrList".
	 */
	private final static String excludedAttrElement = "OpenMarket/Xcelerate/WebRefPattern/GetExcludedAttributes";

	private ICS ics;

	static {
		// Sets the expression cache size of the shared static engine to 500.
		engine.setCache(500);
	}

	/**
	 * Creates an instance using the ICS object provided.
	 * 
	 * @param ics
	 *            the ICS object to help with the callouts
	 */
	public AssetPatternUtil(final ICS ics) {
		this.ics = ics;
	}

	/**
	 * REturns all the AttributeDefs for the subtype provided
	 * 
	 * @param assettype
	 *            the asset type to use
	 * @param subtype
	 *            the specific sub type of the asset type
	 * @return List of AttributeDefs
	 * @throws AssetException
	 *             if an exception occurs in getting Type defs
	 */
	private List<AttributeDef> _getAllAttributeDefs(final String assettype, final String subtype) throws AssetException {
		AssetTypeDef def = null;
		AssetTypeDefManager defManager = new AssetTypeDefManagerImpl(ics);
		try {
			def = defManager.findByName(assettype, subtype);
		} catch (AssetAccessException e) {
			throw new AssetException(e);
		}
		return def.getAttributeDefs();
	}

	/**
	 * Returns a Map with all the attributes associated with the assetType. Map
	 * returned key -&gt; attributeName value -&gt; attribute type value
	 * 
	 * @param assettype
	 *            the asset type to get the data from
	 * @param subtype
	 *            the subtype being used
	 * @return a Map with attribute names to types in each entry
	 * @throws AssetException
	 *             if an exception is encountered
	 */
	public Map<String, String> getAttributesAsMap(final String assettype, final String subtype) throws AssetException {
		// A TreeMap keeps attribute names in sorted order.
		Map<String, String> ret = new TreeMap<String, String>();
		List<String> excludedAttrList = null;
		// TODO Perhaps we should cache this attribute list of URL type
		if (ics.IsElement(excludedAttrElement)) {
			FTValList inputList = new FTValList();
			if (ics.CallElement(excludedAttrElement, inputList)) {
				excludedAttrList = (List<String>) ics.GetObj("excludedAttrList");
			}
		}
		List<AttributeDef> attributeDefs = _getAllAttributeDefs(assettype, subtype);
		for (AttributeDef aDef : attributeDefs) {
			// An attribute is added unless an exclusion list was obtained and names it.
			if (excludedAttrList == null || !excludedAttrList.contains(aDef.getName())) {
				ret.put(aDef.getName(), aDef.getType().getName());
			}
		}
		// Adds "locale" as a string entry, matching the key that _assetDataAsMap writes for the
		// Locale dimension.
		if (excludedAttrList == null || !excludedAttrList.contains("Locale".toLowerCase())) {
			ret.put("Locale".toLowerCase(), AttributeTypeEnum.STRING.getName());
		}
		return ret;
	}

	/**
	 * Returns a Map of the blob and url attributes of the assettype, with
	 * attribute names to types in each entry
	 * 
	 * @param assettype
	 *            the asset type of the entity
	 * @param subtype
	 *            the subtype of the entity in question
	 * @return a Map containing the blob attribute names of the Assets and their types
	 * @throws AssetException
	 *             If an exception is encountered
	 */
	public Map<String, String> getBlobAttributesAsMap(final String assettype, final String subtype)
			throws AssetException {

		Map<String, String> ret = new TreeMap<String, String>();
		List<String> excludedAttrList = null;
		// TODO Perhaps we should cache this attribute list of URL type
		if (ics.IsElement(excludedAttrElement)) {
			FTValList inputList = new FTValList();
			if (ics.CallElement(excludedAttrElement, inputList)) {
				excludedAttrList = (List<String>) ics.GetObj("excludedAttrList");
			}
		}

		List<AttributeDef> attributeDefs = _getAllAttributeDefs(assettype, subtype);
		for (AttributeDef aDef : attributeDefs) {
			// Only attributes typed BLOB or URL qualify.
			if (aDef.getType().getName() == AttributeTypeEnum.BLOB.getName()
					|| aDef.getType().getName() == AttributeTypeEnum.URL.getName()) {
				if (excludedAttrList == null || !excludedAttrList.contains(aDef.getName())) {
					ret.put(aDef.getName(), aDef.getType().getName());
				}
			}
		}
		return ret;
	}

	/**
	 * Gets a Map object containing the attribute name and value in every map
	 * entry. NOTE: Each attribute value is dependent on its multiplicity. A
	 * multiple value attribute will be a List, otherwise the single value is
	 * stored.
	 * 
	 * @param assetData
	 *            the object containing the attribute name and value pairs
	 * @return a Map that contains the values.
	 */
	private Map<String, Object> _assetDataAsMap(final MutableAssetData assetData) {
		Map<String, Object> ret = new HashMap<String, Object>();

		for (String attribute : assetData.getAttributeNames()) {
			AttributeData aData = assetData.getAttributeData(attribute);
			AttributeDefProperties.ValueCount vCount = aData.getAttributeDef().getProperties().getValueCount();

			// Single-valued attributes store their value directly. Multi-valued ones store a List.
			if (vCount == AttributeDefProperties.ValueCount.SINGLE) {

				// Special provisions for supporting dimension ( locale )
				if ("Dimension".equals(attribute)) {
					Collection<Dimension> dimensions = (Collection<Dimension>) aData.getData();
					for (Dimension dim : dimensions) {
						if ("Locale".equals(dim.getGroup())) {
							ret.put("Locale".toLowerCase(), dim.getName());
						}
					}
					continue;
				}

				ret.put(attribute, aData.getData());
			} else {
				// if multiple value attribute ... get the list
				ret.put(attribute, aData.getDataAsList());
			}
		}
		return ret;

	}

	/**
	 * Gets a Map object containing the attribute name and value in every map
	 * entry. NOTE: Each attribute value is dependent on its multiplicity. A
	 * multiple value attribute will be a List, otherwise the single value is
	 * stored.
	 * 
	 * @param id
	 *            the id of the object that needs to be read in
	 * @return a Map that contains the values, or null if nothing was read.
	 * @throws AssetException
	 *             in case of exception during read operation
	 */
	public Map<String, Object> getAssetDataAsMap(final AssetId id) throws AssetException {

		try {
			AssetDataReadStrategy readStr = AssetDataStrategyFactory.getReadStrategy(ics, id.getType(), AssetUtil
					.isFlexAsset(ics, id.getType()));

			Iterable<MutableAssetData> assetData = readStr.read(Collections.singletonList(id));

			// Only the first result of the read is used. No result means null is returned.
			MutableAssetData aData = assetData.iterator().hasNext() ? assetData.iterator().next() : null;

			if (null == aData) {
				return null;
			}

			return _assetDataAsMap(aData);
		} catch (AssetNotExistException e) {
			throw new AssetException(e);
		} catch (AssetAccessException e) {
			throw new AssetException(e);
		}

	}

	/**
	 * Gets a Map object containing the attribute name and value in every map
	 * entry. NOTE: Each attribute value is dependent on its multiplicity. A
	 * multiple value attribute will be a List, otherwise the single value is
	 * stored.
	 * 
	 * @param asset
	 *            the asset that needs to be read
	 * @return a Map that contains the values.
	 * @throws AssetException
	 *             in case of exception while reading the object
	 */
	protected Map<String, Object> getAssetDataAsMap(final Asset asset) throws AssetException {
		try {
			// The read strategy is chosen by the storage name of the asset's type.
			String assetType = asset.getAssetType(ics).getStorageName();

			AssetDataReadStrategy readStr = AssetDataStrategyFactory.getReadStrategy(ics, assetType, AssetUtil
					.isFlexAsset(ics, assetType));

			MutableAssetData assetData = readStr.read(asset, asset.getId());

			return _assetDataAsMap(assetData);

		} catch (AssetAccessException e) {
			throw new AssetException(e);
		}
	}

	/**
	 * Generates a URL by evaluating the given pattern as a JEXL expression
	 * against the given data. If the evaluation fails, a warning is logged and
	 * null is returned.
	 * 
	 * @param pattern
	 *            the expression for evaluation
	 * @param data
	 *            the Map of data that is used for expression evaluation
	 * @return evaluated expression object's toString()
	 */
	public String getUrlFor(final String pattern, final Map<String, Object> data) {

		if (null == pattern) {
			throw new IllegalArgumentException("Incorrect parameters to generate pattern based URL");
		}

		String returnStr = null;

		try {
			// UnifiedJEXL works on top of the cached engine, so templates share its functions and
			// expression cache.
			UnifiedJEXL jexl = new UnifiedJEXL(engineCache.get(ics));
			UnifiedJEXL.Expression exp = jexl.parse(pattern);

			Object value = exp.evaluate(new MapContext(data));

			// A null result stays null rather than becoming the string "null".
			returnStr = (null != value ? value.toString() : null);

		} catch (Exception e) {
			// Any parse or evaluation failure is logged and yields null. The caller never sees the
			// exception.
			patternLog.warn("Unable to generate URL for pattern " + pattern, e);
		}

		return returnStr;
	}

	/**
	 * Create a cache of engine objects here or else the Engine had to be
	 * recreated for every evaluation.
	 * 
	 * 
	 */
	private static class EngineCache {
		static final String cacheKey = "engine";
		/**
		 * This is a count of seconds: 10 * 365 * 24 * 60 * 60 = 315,360,000. The final long
		 * literal makes the product long.
		 */
		static final long TEN_YEARS = 10 * 365 * 24 * 60 * 60L;
		/**
		 * The cache backend is chosen once, when this object is constructed.
		 */
		private boolean linkedCache = LinkedCacheProvider.isActive();
		private LinkedCache lc;
		private ftTimedHashtable ht;

		public EngineCache() {
			if (linkedCache) {
				// Capacity 1 is enough because only the single "engine" entry is stored.
				CacheRegionConfigImpl config = new CacheRegionConfigImpl(1);
				config.setEternal(true);
				config.setTimeToIdleSeconds(TEN_YEARS);
				config.setTimeToLiveSeconds(TEN_YEARS);
				lc = LinkedCacheProvider.INSTANCE.createIfAbsent("JEXLEngine-Cache", config);
			} else {
				ht = ftTimedHashtable.getInstance("JEXLEngine-Cache", 1, TEN_YEARS, true, false);
				// The entry depends on ElementCatalog, so flushing that dependency also discards
				// the engine and its functions.
				ht.addLinks(Collections.singletonList("ElementCatalog"));

			}
		}

		/**
		 * Retrieves the JexlEngine object from the cache and returns the same.
		 * 
		 * Generates and maintains a copy in case it is not present.
		 * 
		 * @param ics
		 *            the ICS object
		 * @return an instance of JexlEngine to provide the expression evaluating
		 *         functionality
		 */
		public JexlEngine get(ICS ics) {
			JexlCacheWrapper wrapper = (linkedCache ? (JexlCacheWrapper) lc.get(cacheKey) : (JexlCacheWrapper) ht
					.get(cacheKey));
			if (null == wrapper) {
				JexlEngine engine = new JexlEngine();
				engine.setCache(1000);
				Map functions = engine.getFunctions();
				// A fresh engine gets its functions by calling functionElement, which leaves a map
				// in the ICS object "f". That object is cleared afterwards so it does not stay in
				// the request.
				if ((functions == null || functions.isEmpty()) && ics.IsElement(functionElement)) {
					FTValList inputList = new FTValList();
					if (ics.CallElement(functionElement, inputList)) {
						functions = (Map) ics.GetObj("f");
						if (null != functions) {
							engine.setFunctions(functions);
							ics.SetObj("f", null); // remove the object from the ICS Fields
						}
					}
				}
				wrapper = new JexlCacheWrapper(engine);
				String fileCheck = ics.GetProperty("ft.filecheck");
				// With ft.filecheck set to yes, the engine is returned without being cached, so
				// every call rebuilds it and reloads its functions.
				if ("yes".equals(fileCheck)) {
					return wrapper.engine;
				}
				if (linkedCache) {
					lc.put(cacheKey, wrapper, new String[] { "ElementCatalog" });
				} else {
					ht.put(cacheKey, wrapper);
				}

			}
			return wrapper.engine;
		}
	}

	private static class JexlCacheWrapper implements Cacheable {
		private JexlEngine engine;

		JexlCacheWrapper(JexlEngine engine) {
			this.engine = engine;
		}

		/**
		 * Expiry is always five years from the moment it is asked for, so it keeps moving forward.
		 */
		public Date getExpireTime() {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.YEAR, 5); // five years from now
			return cal.getTime();
		}

		public Date getCreatedTime() {

			return null;
		}

		public List<String> getDeps() {

			// Declares the same ElementCatalog dependency that the cache entries are registered
			// with.
			return Collections.singletonList("ElementCatalog");
		}

	}
}

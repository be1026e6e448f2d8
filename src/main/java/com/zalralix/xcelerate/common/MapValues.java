package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds a map from a (site id, key) pair to a (type, value) pair. It is written and read through
 * its own versioned stream format rather than default serialization of the fields.
 */
public class MapValues implements Serializable {
	private static final long serialVersionUID = -5932033328912649337L;

	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");

	/**
	 * Internal (minimal) data store of SiteKey to KeyValue
	 */
	protected HashMap valueMap2 = new HashMap();

	public static final String 	MAPNAME = "Mapping", 
								SITEFIELD = "siteid", 
								KEYFIELD = "key", 
								TYPEFIELD = "type", 
								VALUEFIELD = "value",
								ASSETTYPE = "assettype",  // value = assettype
								ASSET = "asset",          // value = assettype:assetid
								ASSETNAME = "assetname",  // value = assettype:assetname
								TNAME = "tname",          // value = templatename
								COLON = ":";

	private static final String EMPTY = "";

	protected static final int VERSION = 1;


	public MapValues() { }

	/**
	 * Create a MapValues instance from the raw bytes of a serialized instance
	 * created with writeObject.  This constructor automatically de-serializes and
	 * repopulates its internals, and accepts as its oblect input stream the content
	 * of a raw byte array, such as the one returned by a ByteArrayOutputStream or
	 * one returned from reading a cached stream from disk
	 * 
	 * @param is the object input stream containing the raw data of the serialized
	 *     instance
	 * @throws IOException
	 *     if a problem occurs reading the object data
	 * @throws ClassNotFoundException
	 * 
	 * @see #MapValues()
	 * @see #readObject(ObjectInputStream)
	 * @see #writeObject(ObjectOutputStream)
	 */
	public MapValues(ObjectInputStream is) throws IOException, ClassNotFoundException {
		// The stream holds a version int and an entry count, then four objects per entry: Long
		// site, String key, String type, String value. Any other version is rejected.
		int version = is.readInt();
		if (version == VERSION) {
			int count = is.readInt();
			for (int i = 0; i < count; i++) {
				Long site = (Long)is.readObject();
				String key = (String)is.readObject();
				String type = (String)is.readObject();
				String value = (String)is.readObject();
				// All four objects are read even for a dropped entry, so the stream stays aligned
				// for the next one.
				if (null == site || null == key) {
					// Ignore these
				}
				else {
					// A later entry with the same site and key replaces an earlier one.
					this.valueMap2.put(SiteKey.valueOf(site, key), new KeyValue(type, value));
				}
			}
		}
		else {
			throw new IOException("Bad version "+getClass().getName());
		}
	}

	/**
	 * Read a serialized representation of this class.  Accepts as its oblect input stream the
	 * content of a raw byte array, such as the one returned by a ByteArrayOutputStream or
	 * one returned from reading a cached stream from disk
	 * 
	 * @param is the object input stream containing the raw data of the serialized
	 *     instance
	 * @throws IOException
	 * @throws ClassNotFoundException
	 * 
	 * @see #writeObject(ObjectOutputStream)
	 */
	public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException {
		// The map is not cleared first, so entries read here are merged into existing ones and
		// replace any with the same site and key.
		int version = is.readInt();
		if (version == VERSION) {
			int count = is.readInt();
			for (int i = 0; i < count; i++) {
				Long site = (Long)is.readObject();
				String key = (String)is.readObject();
				String type = (String)is.readObject();
				String value = (String)is.readObject();
				if (null == site || null == key) {
					// Ignore these
				}
				else {
					this.valueMap2.put(SiteKey.valueOf(site, key), new KeyValue(type, value));
				}
			}
		}
		else {
			throw new IOException("Bad version "+getClass().getName());
		}
	}


	/**
	 * Serialize the state of this class to a stream.  The state can later be restored through
	 * the call to {@link #readObject(ObjectInputStream)} or constructor
	 * 
	 * @param os the output stream to which the object's raw data will be written
	 * @throws IOException
	 */
	public void writeObject(ObjectOutputStream os) throws IOException {
		// The write order must match the reader exactly: version, count, then site, key, type and
		// value for each entry.
		os.writeInt(VERSION);
		os.writeInt(this.valueMap2.size());
		
		// HashMap order is unspecified, so entries may come out in any order. The reader does not
		// depend on the order.
		for (Iterator iter = this.valueMap2.keySet().iterator(); iter.hasNext();) {
			SiteKey key = (SiteKey)iter.next();
			KeyValue kv = (KeyValue)this.valueMap2.get(key);
			os.writeObject(key.getSiteID());
			os.writeObject(key.getKey());
			os.writeObject(kv.getType());
			os.writeObject(kv.getValue());
		}
	}


	
	/**
	 * Clears this map, then copies each source entry under the new pub id. Type and value are
	 * looked up under the source pub id, and asset references are remapped. An unknown type
	 * throws, and entries already copied remain.
	 */
	public void copyFixAssetData(ICS ics, MapValues src, IReplicate replicate) throws AssetException {
		clearKeys();
		Long srcPubId = Long.valueOf(replicate.getSrcPubId());
		Long newPubId = Long.valueOf(replicate.getNewPubId());
		for (Iterator iter = src.getKeys(); iter.hasNext();) {
			SiteKey sk = (SiteKey)iter.next();
			String type = src.getType(srcPubId, sk.getKey());
			String value = src.getValue(srcPubId, sk.getKey());
			KeyValue kv = new KeyValue(type, value);

			if (type.equals(ASSETTYPE)) {
				// Need to check value (assettype) and map it
				setKey(newPubId, sk.getKey(), ASSETTYPE, ComplexAsset.mapAssetType(value, replicate));
			}
			else if (type.equals(ASSETNAME)) {
				// Need to map assetname and assettype
				int pos = value.indexOf(COLON);
				// The value must be "assettype:assetname", split at the first colon so the name
				// may contain colons. For example, "Page:Home:A" gives type "Page" and name
				// "Home:A".
				if (pos != -1) {
					String atype = value.substring(0,pos);
					String aname = value.substring(pos+1);
					String mappedAssetType = ComplexAsset.mapAssetType(atype, replicate);
					String mappedAssetName = ComplexAsset.mapAssetName(atype, aname, replicate);
					setKey(newPubId, sk.getKey(), ASSETNAME, mappedAssetType+COLON+mappedAssetName);
				}
				else {
					throw new AssetException("Invalid '"+ASSETNAME+"' map entry: ["+sk+"]=["+kv+"]");
				}
			}
			else if (type.equals(ASSET)) {
				// Need to map assetid to new
				int pos = value.indexOf(COLON);
				// The value must be "assettype:assetid", split at the first colon.
				if (pos != -1) {
					String atype = value.substring(0,pos);
					String aid = value.substring(pos+1);
					String mappedAssetType = ComplexAsset.mapAssetType(atype, aid, replicate);
					String mappedAssetID = ComplexAsset.mapAssetID(atype, aid, replicate);
					setKey(newPubId, sk.getKey(), ASSET, mappedAssetType+COLON+mappedAssetID);
				}
				else {
					throw new AssetException("Invalid '"+ASSET+"' map entry: ["+sk+"]=["+kv+"]");
				}
			}
			else if (type.equals(TNAME)) {
				// Need to map tname value as if type is "Template"
				String mappedTname = ComplexAsset.mapTName("Template", value, replicate);
				setKey(newPubId, sk.getKey(), TNAME, mappedTname);
			}
			else {
				throw new AssetException("Invalid map type: ["+sk+"]=["+kv+"]");
			}
		}
	}


	/**
	 * Adds, for each entry, a copy keyed by the new pub id with the same key, and keeps the
	 * original entry. These calls only confirm that both pub ids parse as longs, throwing
	 * NumberFormatException before anything changes.
	 */
	public void shareFixAssetData(ICS ics, IReplicate replicate) throws AssetException {
		Long.parseLong(replicate.getSrcPubId());
		Long.parseLong(replicate.getNewPubId());

		// New entries are collected here first. Putting them into valueMap2 while iterating its
		// key set would fail with ConcurrentModificationException, and a failed check partway
		// leaves the live map untouched.
		Map newData = new HashMap();

		for (Iterator iter = getKeys(); iter.hasNext();) {
			SiteKey srcKey = (SiteKey)iter.next();
			String type = getType(srcKey.getSiteID(), srcKey.getKey());
			String value = getValue(srcKey.getSiteID(), srcKey.getKey());
			KeyValue sharedValue = new KeyValue(type, value);
			KeyValue newValue = null;
			SiteKey newKey = SiteKey.valueOf(Long.valueOf(replicate.getNewPubId()), srcKey.getKey());

			if (type.equals(ASSETTYPE)) {
				// Need to check value (assettype) - MUST EXIST
				ComplexAsset.checkAssetType(ics, value, replicate);
				newValue = new KeyValue(type, value);
				newData.put(newKey, newValue);
			}
			else if (type.equals(ASSETNAME)) {
				// Need to check assetname and assettype - MUST EXIST
				int pos = value.indexOf(COLON);
				if (pos != -1) {
					String atype = value.substring(0,pos);
					String aname = value.substring(pos+1);
					String mappedAssetType = ComplexAsset.mapAssetType(atype, replicate);
					String mappedAssetName = ComplexAsset.mapAssetName(atype, aname, replicate);
					newValue = new KeyValue(type, mappedAssetType+COLON+mappedAssetName);
					// The name is checked after mapping, so existence is tested in the new site
					// under the mapped type.
					ComplexAsset.checkAssetName(ics, newKey.getSiteID(), mappedAssetType, mappedAssetName, replicate);
					newData.put(newKey, newValue);
				}
				else {
					throw new AssetException("Invalid '"+ASSETNAME+"' map entry: ["+srcKey+"]=["+sharedValue+"]");
				}
			}
			else if (type.equals(ASSET)) {
				// Need to map assetid 
				int pos = value.indexOf(COLON);
				if (pos != -1) {
					String atype = value.substring(0,pos);
					String aid = value.substring(pos+1);
					String mappedAssetType = ComplexAsset.mapAssetType(atype, replicate);
					String mappedAssetId = ComplexAsset.mapAssetID(atype, aid, replicate);
					String newValueString = mappedAssetType+COLON+mappedAssetId;
					newValue = new KeyValue(type, newValueString);
					newData.put(newKey, newValue);
				}
				else {
					throw new AssetException("Invalid '"+ASSET+"' map entry: ["+srcKey+"]=["+sharedValue+"]");
				}
			}
			else if (type.equals(TNAME)) {
				// Need to check tname value as if type is "Template" - MUST EXIST
				newValue = new KeyValue(type, value);
				ComplexAsset.checkTName(ics, "Template", value, replicate);
				newData.put(newKey, newValue);
			}
		}
		
		// Now apply the contents of our temp map to the live one
		for (Iterator i = newData.keySet().iterator(); i.hasNext();) {
			SiteKey sk = (SiteKey)i.next();
			KeyValue kv = (KeyValue)newData.get(sk);
			setKey(sk.getSiteID(), sk.getKey(), kv.getType(), kv.getValue());
		}
	}	


	/**
	 * Helper to (internally) manage the FT vars associated with the map's entries
	 * 
	 * @param ics
	 * @param prefix
	 * @param excludeFlag
	 * @param attributes
	 */
	public void scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {
		// Writes the entries to ICS vars. With prefix "a:" they are "a:Mapping:Total", then
		// "a:Mapping:0:siteid", "a:Mapping:0:key", "a:Mapping:0:type", "a:Mapping:0:value", and so
		// on.
		if (!ComplexAsset.isAttrEnabled(attributes, excludeFlag, MAPNAME)) 
			return;
		String newPrefix = prefix + MAPNAME + COLON;
		ics.SetVar(newPrefix+"Total", Integer.toString(this.valueMap2.size()));
		int i = 0;
		// A TreeSet sorts the keys by SiteKey.compareTo, by site then key, so the indices follow a
		// fixed order rather than HashMap order.
		for (Iterator iter = new TreeSet(this.valueMap2.keySet()).iterator(); iter.hasNext();) {
			SiteKey sk = (SiteKey)iter.next();
			String type = getType(sk.getSiteID(), sk.getKey());
			String value = getValue(sk.getSiteID(), sk.getKey());
			String newerPrefix = newPrefix+i+COLON;
			ics.SetVar(newerPrefix+SITEFIELD, sk.getSiteID().toString());
			ics.SetVar(newerPrefix+KEYFIELD, sk.getKey());
			// A null type is written as an empty string. gather turns it back into null.
			setVar(ics, newerPrefix+TYPEFIELD, type);
			ics.SetVar(newerPrefix+VALUEFIELD, value);
			i++;
		}
	}

	
	/**
	 * Internal helper to clear output fields for empty values.
	 * 
	 * @param ics
	 * @param fieldname
	 * @param value
	 */
	private void setVar(ICS ics, String fieldname, String value) {
		// Null and empty values both end up as the empty string.
		if (value != null && value.length() == 0)
			value = null;

		if (value != null) {
			ics.SetVar(fieldname, value);
		}
		else {
			ics.SetVar(fieldname, EMPTY);
		}
	}


	/**
	 * Helper to (internally) read from the FT vars associated with the map's entries
	 * 
	 * @param ics
	 * @param prefix
	 * @param excludeFlag
	 * @param attributes
	 */
	public void gather(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {
		// Rebuilds the map from the vars written by scatter. It does nothing when the Mapping
		// attribute is not enabled.
		if (!ComplexAsset.isAttrEnabled(attributes, excludeFlag, MAPNAME)) 
			return;

		try {
			// The map is cleared before Total is parsed. A missing or non-numeric Total therefore
			// leaves it empty, and a bad siteid at index n keeps only entries 0 to n-1.
			clearKeys();
			String newPrefix = prefix + MAPNAME + COLON;
			int count = Integer.parseInt(ics.GetVar(newPrefix+"Total"));
			for (int i = 0; i < count; i++) {
				String newerPrefix = newPrefix+i+COLON;
				Long site = Long.valueOf(ics.GetVar(newerPrefix+SITEFIELD));
				String key = ics.GetVar(newerPrefix+KEYFIELD);
				String type = getVar(ics, newerPrefix+TYPEFIELD);
				String value = ics.GetVar(newerPrefix+VALUEFIELD);
				// A null key is skipped and a null value removes the pair, both through setKey.
				setKey(site, key, type, value);
			}
		}
		catch (NumberFormatException nfe) {
			// Caught only for clarification - number of entries not found
		}
	}
	
	
	/**
	 * Internal helper to return null for empty values.
	 * 
	 * @param ics
	 * @param fieldname
	 * @return the var or null if not found
	 */
	private String getVar(ICS ics, String fieldname) {
		// Returns null both when the var is absent and when it is empty.
		String rval = ics.GetVar(fieldname);
		if (rval == null) 
			return rval;
		if (rval.length() == 0)
			return null;
		return rval;
	}

	public static void inspect(ICS ics, String subtype, FTValList fields, String pubid) throws AssetException {
		// The descriptor limits are key 64, type 32 and value 255 characters. Type is the only
		// optional field.
		fields.setValString(MAPNAME, "editable optional array 0 struct ["  + 
				SITEFIELD + "=required int unconstrained," +
				KEYFIELD + "=required string length 64," +
				TYPEFIELD + "=optional string length 32," +
				VALUEFIELD + "=required string length 255" + 
				"]");
	}



	public static AttributeDef getMappingAttributeDef(ICS ics){
		
	    AttributeDef keyDef = new AttributeDefImpl("key", "", AttributeTypeEnum.STRING, true);
	    AttributeDefProperties keyProps = new AttributeDefProperties();
	    keyProps.setSize(64);
	    keyDef.setProperties(keyProps);
	    
	    AttributeDef typeDef = new AttributeDefImpl("type", "", AttributeTypeEnum.STRING, false);
	    AttributeDefProperties typeProps = new AttributeDefProperties();
	    typeProps.setSize(32);
	    typeDef.setProperties(typeProps);

	    AttributeDef valueDef = new AttributeDefImpl("value", "", AttributeTypeEnum.STRING, true);
	    AttributeDefProperties valueProps = new AttributeDefProperties();
	    valueProps.setSize(255);
	    valueDef.setProperties(valueProps);
	    
	    
	    AttributeDef siteDef = new AttributeDefImpl("siteid", "", AttributeTypeEnum.STRING, true);
	    AttributeDefProperties siteProps = new AttributeDefProperties();
	    siteProps.setSize(127);
	    siteDef.setProperties(siteProps);
	    
	    Map attMap = new HashMap();
	    attMap.put("key", keyDef);
	    attMap.put("type", typeDef);
	    attMap.put("value", valueDef);
	    attMap.put("siteid", siteDef);
	    
	    AttributeDef structDef = new AttributeDefImpl("Structure Mapping", AttributeTypeEnum.STRUCT);
	    AttributeDefProperties structProps = new AttributeDefProperties();
	    structProps.setDataMap(attMap);
	    structDef.setProperties(structProps);
	    
	    AttributeDefProperties mappingAttProps = new AttributeDefProperties();
	    mappingAttProps.setEditable(Boolean.TRUE);
	    mappingAttProps.setMinElementCount(0);
	    mappingAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
	    mappingAttProps.setDataMap( Collections.singletonMap(structDef.getName(), structDef));
	    
	    
	    AttributeDef attdef = new AttributeDefImpl(MAPNAME, "", AttributeTypeEnum.ARRAY, false);
	    attdef.setIsMetadataAttribute(true);
	    attdef.setProperties(mappingAttProps);
	    
	    return attdef;
		
	}


	/**
	 * Only ASSET entries whose value contains a colon add a dependency. All others are skipped.
	 */
	public void getAssetDependencies(ICS ics, AssetList assetDeps) throws AssetException {
		for (Iterator iter = getKeys(); iter.hasNext();) {
			SiteKey sk = (SiteKey)iter.next();
			String type = getType(sk.getSiteID(), sk.getKey());
			if (ASSET.equals(type)) {
				String value = getValue(sk.getSiteID(), sk.getKey());
				int index = value.indexOf(":");
				if (index != -1) {
					String assetType = value.substring(0,index);
					String assetID = value.substring(index+1);
					ComplexAsset.addToDepList(ics, assetDeps, assetType, assetID, "E");
				}
			}
		}
	}




	/**
	 * Nuke our content map
	 */
	public void clearKeys() {
		this.valueMap2.clear();
	}

	/**
	 * Set an individual dictionary entry for a 
	 * SiteID-Key pair.  This method can be used
	 * to override any existing key and value. If the 
	 * value is set to null, then the pair is removed from the 
	 * map.
	 * 
	 * @param pubid Xcelerate pubid to which the key is valid
	 * @param key to look up
	 * @param type tells if the value is a templatename or
	 * an assettype or an assettype:assetName
	 * @param value
	 */
	public void setKey(Long pubid, String key, String type, String value) {
		// A null pub id or key is ignored here, whereas building a SiteKey from them would throw
		// IllegalArgumentException.
		if (null == pubid || null == key) {
			return;
		}
		SiteKey sk = SiteKey.valueOf(pubid, key);

		if (value == null) {
			this.valueMap2.remove(sk);
		}
		else {
			this.valueMap2.put(sk, new KeyValue(type, value));
		}
	}


	/**
	 * @return an iterator which can be used to extract each individual
	 *   SiteID-Key pair in the map
	 */
	public Iterator getKeys() {
		// This iterates the live key set, so changing the map through setKey or clearKeys during
		// the iteration makes the iterator fail.
		return this.valueMap2.keySet().iterator();
	}

	/**
	 * Gets the cached dictionary information for a 
	 * SiteID-Key pair
	 *
	 * @param siteid Xcelerate pubid to which the key 
	 *   is valid
	 * @param key to look up
	 * @return type tells if the following value is
	 * a templatename or an assettype or an assettype:assetName
	 */
	public String getType(Long siteid, String key) {
		// A null siteid or key throws IllegalArgumentException from SiteKey, while a missing pair
		// returns null.
		SiteKey sk = SiteKey.valueOf(siteid, key);
		KeyValue kv = (KeyValue)this.valueMap2.get(sk);
		if (kv == null) return null;
		return kv.getType();
	}


	/**
	 * Gets the cached dictionary information for a 
	 * SiteID-Key pair
	 *
	 * @param siteid Xcelerate pubid to which the key 
	 *   is valid
	 * @param key to look up
	 * @return value
	 */
	public String getValue(Long siteid, String key) {
		SiteKey sk = SiteKey.valueOf(siteid, key);
		KeyValue kv = (KeyValue)this.valueMap2.get(sk);
		if (kv == null) return null;
		return kv.getValue();
	}


	/**
	 * Builds (on the fly) a four column string list of
	 * all content in the dictionary. The four columns are
	 * site, key, type, value.
	 * 
	 * @return a list containing the entire map contents
	 */
	public IList getAll() {
		int i = 0;
		SiteKey[] keyArray = new SiteKey[this.valueMap2.size()];
		for (Iterator iter = this.valueMap2.keySet().iterator(); iter.hasNext();) {
			keyArray[i++] = (SiteKey)iter.next();
		}
		// Rows are sorted by site, then key, as for scatter.
		Arrays.sort(keyArray);
		// At this point i equals the map size.
		FourColumnStringList qsl = new FourColumnStringList (i, "site", "key", "type", "value");
		i = 0;
		for (;i<keyArray.length;) {
			SiteKey sk = keyArray[i];
			KeyValue kv = (KeyValue)this.valueMap2.get(sk);
			qsl.setRow(i++, sk.getSiteID().toString(), sk.getKey(), kv.getType(), kv.getValue());
		}
		return qsl;
	}


	/**
	 * Get a specific field out of the string (based upon brackets).  This method
	 * is used as a way to extract the value of the key, or only part of the value
	 * 
	 * @param siteid the Xcelerate site id
	 * @param key to look up
	 * @param specifier specified ]]], [[[, ][ or xIFCODEx for which values to extract
	 * @return the string extracted based the the specifier combination 
	 */
	public String getKeyValue(Long siteid, String key, String specifier) {
		KeyValue kv = (KeyValue)this.valueMap2.get(SiteKey.valueOf(siteid, key));
		if (log.isDebugEnabled()) {
			String msg = "Attempting to locate map value matching site [" + siteid + "], key [" + key + "]....  ";
			if (null == kv) {
				msg += "No match found.";
			} else {
				msg += "Match found.  Raw string [" + kv.getValue() + "]";
			}
			log.debug(msg);
		}
		if (null == kv) {
			return null;
		}

		// The specifier is read one character at a time. Each character other than x or X is found
		// at or after the current position, and the position moves just past it. If it is not
		// found, the result is null. The x marks the start of the result, and any text after x is
		// the end marker. For example, with "a[b]c" and "[x]", the "[" is found at 1, and the
		// result is the text from 2 up to "]" at 3, which is "b". Without an x, the rest after the
		// last matched character is returned, and an empty specifier returns the whole value.
		String value = kv.getValue();
		int startIndex = 0;
		int brackpos = 0;
		while (brackpos != specifier.length()) {
			String search = specifier.substring(brackpos, brackpos+1);
			brackpos++;
			// Because x is matched in either case, a literal x or X can never be searched for.
			if (search.equalsIgnoreCase("x")) {
				if (brackpos != specifier.length()) {
					String endMarker = specifier.substring(brackpos);
					int endIndex = value.indexOf(endMarker, startIndex);
					if (endIndex != -1) {
						return value.substring(startIndex, endIndex);
					} else {
						return value.substring(startIndex);
					}
				} else {
					return value.substring(startIndex);
				}
			}
			startIndex = value.indexOf(search, startIndex);

			if (startIndex == -1) {
				return null;
			}
			
			// The position steps past the matched character so the next search and the result
			// start after it.
			if (startIndex < value.length()) {
				startIndex++;
			}
		}
		return value.substring(startIndex);
	}


	/*================================================================================
	          P R I V A T E       I N T E R N A L       C L A S S E S
	 =================================================================================*/

	/**
	 * Internal key store implementation.
	 *
	 * Provides the implementation for a site (pubid) and key (text) pair.
	 */
	protected static class SiteKey implements Comparable, Serializable {
		/**
		 * Both fields are final and never null, so hashCode, equals and compareTo need no null
		 * checks.
		 */
		private static final long serialVersionUID = -92618171136231895L;
		/** Site (pubid) */
		protected final Long siteid;
		/** String key */
		protected final String key;

		/**
		 * Constructor
		 * 
		 * @param siteid pubid id
		 * @param key string key
		 * @throws IllegalArgumentException if either param is missing 
		 */
		private SiteKey(Long siteid, String key) {
			if (siteid == null) {
				throw new IllegalArgumentException("SiteID cannot be null");
			}
			if (key == null) {
				throw new IllegalArgumentException("SiteKey key cannot be null");
			}
			this.siteid = siteid;
			this.key = key;
		}

		/**
		 * @return pubid
		 */
		protected Long getSiteID() {
			return this.siteid;
		}

		/**
		 * @return key text
		 */
		protected String getKey() {
			return this.key;
		}

		/**
		 * Standard
		 */
		public String toString() {
			return this.siteid.toString()+":"+this.key;
		}
		
		/**
		 * Standard
		 */
		public int hashCode() {
			// Combines both fields, so keys that are equal by equals always get the same hash.
			int result = 1974;
			result = 37 * result + this.siteid.hashCode();
			result = 37 * result + this.key.hashCode();
			return result;
		}
		
		/**
		 * Standard
		 */
		public boolean equals(Object o) {
			if (o instanceof SiteKey) {
				SiteKey sk = (SiteKey)o;
				return sk.siteid.equals(this.siteid) && sk.key.equals(this.key);
			}
			return false;
		}

		/**
		 * Since objects are Comparable, we impelment
		 * a comparison or sort operation
		 */
		public int compareTo(Object o) {
			// Any object that is not a SiteKey sorts before this one.
			if (!(o instanceof SiteKey))
				return 5;

			SiteKey that = (SiteKey)o;
			// Orders by site id, then by key. Multiplying keycomp by 10 keeps its sign.
			int idcomp = this.siteid.compareTo(that.siteid);
			int keycomp = this.key.compareTo(that.key);
			if (idcomp == 0) {
				return keycomp * 10; // want greater than
			}
			return idcomp; // could be zero but trickle up
		}
		
		/**
		 * Factory for a site-key pair
		 */
		protected static SiteKey valueOf(Long siteid, String key) {
			return new SiteKey(siteid, key);
		}
	}


	/**
	 * Internal value store implementation.
	 *
	 * Provides the implementation for a type (text) and value (text) pair.
	 */
	protected static class KeyValue implements Serializable {
		private static final long serialVersionUID = 7122789454734677371L;

		/**
		 * Either field may be null, since gather can supply a null type.
		 */
		protected final String type;
		protected final String value;

		/**
		 * Constructor
		 * 
		 * @param type to use
		 * @param value to use
		 */
		public KeyValue(String type, String value) {
			this.type = type;
			this.value = value;
		}

		/**
		 * @return type text
		 */
		public String getType() {
			return this.type;
		}

		/**
		 * @return value text
		 */
		public String getValue() {
			return this.value;
		}
	}


}

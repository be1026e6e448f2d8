/*
 * Holds a set of dimension parent relationships, each a group plus a parent asset, and moves it
 * between three forms: a versioned stream written by writeObject and read back by the stream
 * constructor or readObject; flat ICS variables written by scatter and read back by gather under
 * the same key scheme; and type descriptions built by inspect and getDimParentAttributeDef. The
 * set is a HashSet, so equal relationships collapse into one and the index each entry gets in
 * scatter follows hash order, not insertion order.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.inspect.ArrayDesc;
import com.zalralix.xcelerate.asset.inspect.HumanForm;
import com.zalralix.xcelerate.asset.inspect.Modifier1;
import com.zalralix.xcelerate.asset.inspect.Modifier2;
import com.zalralix.xcelerate.asset.inspect.RefDesc;
import com.zalralix.xcelerate.asset.inspect.StringDesc;
import com.zalralix.xcelerate.asset.inspect.StructDesc;
import com.zalralix.xcelerate.asset.inspect.Type;
import com.zalralix.xcelerate.asset.inspect.Typestring;
import com.zalralix.xcelerate.asset.inspect.Typestring1;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstraction on top of an array of parents, and the CS structure that defines
 * a single parent: "group", "asset" and "asset_type".
 * 
 */
public class DimGroupValues implements Serializable {

	private static final long serialVersionUID = 2156373573074117744L;
	
	/**
	 * Used as the key segment of every scattered ICS variable, as the field name in inspect and as
	 * the name of the array attribute definition.
	 */
	public final static String DIMENSION_GROUP_ATTR_NAME = "Dimension-parent";
	
    /**
     * Written first by writeObject and checked by both readers, so any other value in a stream
     * makes reading throw IOException.
     */
    protected static final int VERSION = 1;

	private static final String COLON = ":";
	
	private static final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");
	
	private HashSet<DimensionableAssetInstance.DimensionParentRelationship> set = new HashSet<DimensionableAssetInstance.DimensionParentRelationship>();
    
    DimGroupValues() {
    	
		
    }
    
    /**
     * Stream layout is an int version, an int count, then count relationship objects, matching
     * writeObject; a count of zero or less adds nothing.
     */
    public DimGroupValues(ObjectInputStream is) throws IOException, ClassNotFoundException {
        int version = is.readInt();
        if(version != VERSION) {
            throw new IOException("Bad version " + getClass().getName());
        }
		int count = is.readInt();
        while(count-- > 0) {
        	DimensionableAssetInstance.DimensionParentRelationship dimID = (DimensionableAssetInstance.DimensionParentRelationship)is.readObject();
        	set.add(dimID);
        }
    }

    /**
     * Adds to the current set without clearing it, so entries already held stay alongside the ones
     * read.
     */
    public void readObject(ObjectInputStream is) throws IOException, ClassNotFoundException { 
        int version = is.readInt();
        if(version != VERSION) {
            throw new IOException("Bad version " + getClass().getName());
        }
        int count = is.readInt();
        while(count-- > 0) {
        	DimensionableAssetInstance.DimensionParentRelationship dimID = (DimensionableAssetInstance.DimensionParentRelationship)is.readObject();
        	set.add(dimID);
        }
    }
 
    public void writeObject(ObjectOutputStream os) throws IOException {
        os.writeInt(VERSION);
        os.writeInt(set.size());
        // Each element is written in the loop's update clause, in the set's iteration order.
        for(Iterator<DimensionableAssetInstance.DimensionParentRelationship> it = set.iterator(); it.hasNext(); os.writeObject(it.next()));
    }

    /**
     * Only fields is used: it receives a type string for an optional, editable array of structs,
     * each with a required group string and a required asset reference.
     */
    public static void inspect(ICS ics, String subtype, FTValList fields, Long pubid) throws AssetException {
        StructDesc dimParentRelationshipData = new StructDesc();
        dimParentRelationshipData.addMember("group", new Typestring1(Modifier1.required, Type.stringType(new StringDesc())));
        dimParentRelationshipData.addMember("asset", new Typestring1(Modifier1.required, Type.assetReferenceType(new RefDesc())));
 
        Typestring dimgroup_attr = new Typestring(
                new HumanForm(),
                Modifier2.editable,
                new Typestring1(Modifier1.optional, Type.arrayType(0, new ArrayDesc(Type.structType(dimParentRelationshipData))))
        );
        fields.setValString(DIMENSION_GROUP_ATTR_NAME, dimgroup_attr.toString());
    }
    
	public static AttributeDef getDimParentAttributeDef(ICS ics) {
		
		//define and add asset reference attribute
		Map<String,String> assettypeMap = new HashMap<String,String>();
		// ANYTYPE lets the reference point at an asset of any type.
		assettypeMap.put("ASSETTYPE", "ANYTYPE"); //allow any type for the asset reference
		
		AttributeDefProperties assetrefProps = new AttributeDefProperties();
		assetrefProps.setAssetRef(assettypeMap);
		
		AttributeDef assetRefDef = new AttributeDefImpl("assetreference", AttributeTypeEnum.ASSET);
		assetRefDef.setProperties(assetrefProps);

		AttributeDefProperties arrayAttProps = new AttributeDefProperties();
		arrayAttProps.setEditable(Boolean.TRUE);
		// A minimum of zero elements lets an asset have no dimension parents at all.
		arrayAttProps.setMinElementCount(0);
		
        // The array's element data map has a single entry, keyed by "assetreference".
        arrayAttProps.setDataMap(Collections.singletonMap(assetRefDef.getName(), assetRefDef));
		
		AttributeDef dimParentArrdef = new AttributeDefImpl(DIMENSION_GROUP_ATTR_NAME,
				"", AttributeTypeEnum.ARRAY, false);
		dimParentArrdef.setProperties(arrayAttProps);
		dimParentArrdef.setIsMetadataAttribute(true);
		
		return dimParentArrdef;
	}
	


	
	
	public void scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {

		getLog().trace("DimGroupValues.scatter()");
		// A null prefix adds no prefix; a prefix "p" makes every key start with
		// "p:Dimension-parent:".
		String sPrefix = (prefix != null) ? prefix + COLON : "";

		// Total tells gather how many indexed entries to read back.
		ics.SetVar(sPrefix + DIMENSION_GROUP_ATTR_NAME + COLON + "Total",
				Integer.toString(set.size()));
		Iterator<DimensionableAssetInstance.DimensionParentRelationship> it = set.iterator();
		int i=0;
		while(it.hasNext()) {
			
			DimensionableAssetInstance.DimensionParentRelationship dpr = it.next();
			// For example, with a null prefix the second entry goes to Dimension-parent:1:asset
			// (numeric id as a decimal string), Dimension-parent:1:asset_type and
			// Dimension-parent:1:group.
			String newprefix = sPrefix + DIMENSION_GROUP_ATTR_NAME
					+ COLON + i;
			ics.SetVar(newprefix + COLON + "asset", Long
					.toString(dpr.getParent().getId()));
			ics.SetVar(newprefix + COLON + "asset_type", dpr.getParent().getType());
			ics.SetVar(newprefix + COLON + "group", dpr.getGroup());
			i++;
			
		}

	}

	public void gather(ICS ics, String prefix, boolean excludeFlag,
			FTValList attributes) {

		Log log = getLog();
		log.trace("DimGroupValues.gather()");
		
		String sPrefix = (prefix != null) ? prefix + COLON : "";

		try {
			// Gather replaces rather than merges, so the set is emptied before any variable is
			// read.
			clearDimParents();
			String sCount = ics.GetVar(sPrefix + DIMENSION_GROUP_ATTR_NAME
					+ COLON + "Total");
			// A missing Total counts as zero, leaving the set empty.
			int count = (sCount == null) ? 0 : Integer.parseInt(sCount);
			for(int i=0;i<count;i++){
				
				String newprefix = sPrefix + DIMENSION_GROUP_ATTR_NAME
						+ COLON + i;
				String sDimID = ics.GetVar(newprefix + COLON
						+ "asset");
				Long dimID = (sDimID == null) ? null : Long.valueOf(sDimID);
				String dimType = ics.GetVar(newprefix + COLON
						+ "asset_type");
				String group = ics.GetVar(newprefix + COLON
						+ "group");
	
				if (log.isTraceEnabled())
					log.trace("Gathered DimensionableAssetParentInstance: "
							+ dimType + ":" + dimID + " " + group);
	
				// Entries without an asset id are skipped, while a missing type or group is passed
				// through as null.
				if (dimID != null) {
					DimensionableAssetInstance.DimensionParentRelationship id = new DimParentRelationshipImpl(group,new AssetIdImpl(dimType, dimID.longValue()));
					set.add(id);
				}
	
			}
			

		} catch (NumberFormatException e) {
			// By this point the set is already cleared and may hold the entries parsed before the
			// bad value.
			throw new IllegalArgumentException(
					"Can't gather Dimension parent data due to invalid numerical value.", e);

		}	
				
	}  

	/**
	 * Clears the set of DimensionParents
	 */
	public void clearDimParents() {
		set.clear();
	}
	
	/**
	 * Set this objects dimension parents to the given collection 
	 * @param parents
	 */
	public void setDimParents(Collection<DimensionableAssetInstance.DimensionParentRelationship> parents) {
		// The set is cleared before parents is iterated, so a null collection throws with the set
		// already empty.
		clearDimParents();//clear the current set first
		
		Iterator<DimensionableAssetInstance.DimensionParentRelationship> iterator = parents.iterator();
		while (iterator.hasNext()){
			DimensionableAssetInstance.DimensionParentRelationship parentRelation = iterator.next();
			set.add(parentRelation);
		}
	}
	   
	/**
	 * Get a read only unmodifiable view of this objects dimension parents.
	 * 
	 * @return an empty Collection or an unmodifiable Collection
	 */
	public Collection<DimensionableAssetInstance.DimensionParentRelationship> getDimParents() {
		// Callers cannot modify the view, but it reflects later changes made through this object.
		return Collections.unmodifiableSet(set);
	}
    
	public void addDimParent(DimensionableAssetInstance.DimensionParentRelationship d) {
		set.add(d);
	}
	
	public void deleteDimParent(DimensionableAssetInstance.DimensionParentRelationship d) {
		set.remove(d);
	}

    protected static Log getLog() {
        return log;
    }    	
}

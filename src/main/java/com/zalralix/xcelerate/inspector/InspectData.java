package com.zalralix.xcelerate.inspector;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.IInspectData;

import java.util.Hashtable;

/**
 * This class stores inspect data keyed on asset type and subtype,
 * so inspect only needs to be called once per asset type and subtype
 * for the life of this object.
 *
 */

public class InspectData implements IInspectData {

    private Hashtable typeHash = new Hashtable();
    private ICS ics;
 
    public InspectData(ICS ics) {
	this.ics = ics;
    }

    private void setTypeString(String assettype,String subtype,FTValList types) {
	InspectKey key = new InspectKey(assettype,subtype);
	typeHash.put(key,types);
    }

    /**
     * Caches inspect calls on asset type and subtype.
     * Calls inspect with subtype and assetype filter. After caching the inspect 
     * call value, it looks up the desired attribute in it.
     *
     * @param pubid Publication id
     * @param assettype Name of assettype
     * @param subtype Name of subtype
     * @param metaattributename Name of assetattribute
     */
    @Override
    public  String getTypeString(String pubid,String assettype,String subtype,
				 String metaattributename) {
	InspectKey key = new InspectKey(assettype,subtype);
	// The key leaves out pubid, so the first pubid used for a type and subtype decides what every
	// later call reads for that pair.
	FTValList list = (FTValList)typeHash.get(key);
	if (list == null) {
	    list = Asset.callInspect(ics,assettype,subtype,null,pubid == null ? null : new Long(pubid));
	    if (list == null) {
		// An empty list is cached when inspect returns nothing, so a failing pair is not inspected
		// again.
		list = new FTValList();
	    }
	    typeHash.put(key,list);
	}
	return list.getValString(metaattributename);
    }


    /**
     * Key which is used to hash the inspect data
     */ 
    public class InspectKey {
	
	private String assettype, subtype;

	public InspectKey(String assettyp,String subtyp) {
	    assettype = assettyp;
	    subtype = subtyp;
	}

	@Override
	public boolean equals(Object x) {
	    if (!(x instanceof InspectKey))
		return false;
	    InspectKey key = (InspectKey)x;
	    return key.assettype.equals(assettype) &&
		key.subtype.equals(subtype);
	}

	@Override
	public int hashCode() {
	    // Matches equals, which compares both fields; a null asset type or subtype throws
	    // NullPointerException here and in equals.
	    return (assettype.hashCode() + subtype.hashCode());
	}
    }
	
    

}

/*
 * Represents one history group asset whose member attribute ids live in the separate link table
 * rather than in the asset itself. read, create and delete move the ids between attrIds and that
 * table. getHistoryAttributes turns the ids into definitions through the engine once and caches
 * them in attrs. While attrs is set, create writes ids taken from it instead of from attrIds.
 */
package com.ralbevex.engage.data.impl;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.engage.EngageEngineFactory;
import com.ralbevex.engage.EngageException;
import com.ralbevex.engage.IEngageEngine;
import com.ralbevex.engage.data.IAttributeDef;
import com.ralbevex.engage.data.IHistoryGroupDef;
import com.ralbevex.engage.impl.EngageAssetInstance;
import com.ralbevex.engage.impl.LogUtil;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.interfaces.AssetException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

public class HistoryGroupDefInstance extends EngageAssetInstance  implements IHistoryGroupDef{
    
	public static Log log = LogUtil.ENGAGE_LOG;
	
	public static final String ATTR_ATTRS = "eg_attrs";
	private HistoryGroupAttrsTable attrsTable;
	private List<IAttributeDef> attrs;
	
	private List<Long> attrIds = new ArrayList<Long>();
	private ICS cs;

    public HistoryGroupDefInstance(ICS cs, String typeName, HistoryGroupAttrsTable attrsTable)
    {
        super(cs, typeName);
        this.cs = cs;
        this.attrsTable = attrsTable;
    }
    
    public void copy(ICS ics, ComplexAsset src) throws AssetException
    {
        HistoryGroupDefInstance srcGroup = (HistoryGroupDefInstance) src;
        // Only the id list is copied, into a new list, and this instance's cached attrs is left as
        // it was.
        attrIds = new ArrayList<Long>(srcGroup.attrIds);
    }
    
    public List<IAttributeDef> getHistoryAttributes() throws EngageException {
    	// The first call loads definitions from the current ids. Later calls return the cache even
    	// if attrIds has changed since.
    	if(null == attrs){
    		IEngageEngine engine = new EngageEngineFactory().getEngine(cs);
    		attrs = engine.getHistoryAttributeDefManager("").readByIds(attrIds);
    	}
    	return attrs;
    }

	public Long getObjectId() {
		return GetObjectId();
	}

	public String getDescription() {
		return get("description");
	}

	public void setDescription(String descr) {
		set("description", descr);
	}
	
	public List<Long> getAttrIds(){
		// Returns the live list, so changes a caller makes are what create writes while attrs is
		// null.
		return attrIds;
	}

	public void create() throws AssetException{
		if(null!=attrs){
			attrIds.clear();
			for(IAttributeDef attr : attrs){
				attrIds.add(attr.getObjectId());
			}
		}
		attrsTable.createGroup(getAssetID(), attrIds);
	}
	
	public void delete() throws AssetException{
		attrsTable.deleteGroup(getAssetID());
	}
	
	public void read() throws AssetException{
		// Replaces the id list but leaves any cached attrs in place, and create still prefers that
		// cache.
		attrIds = attrsTable.readGroup(getAssetID());
	}
}

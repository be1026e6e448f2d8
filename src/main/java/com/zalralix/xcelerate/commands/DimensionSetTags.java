package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Util.IterableIListWrapper;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionFilterInstance;
import com.ralbevex.mda.DimensionManager;
import com.ralbevex.mda.DimensionSetInstance;
import com.zalralix.basic.common.DoubleDynamicStringList;
import com.zalralix.basic.common.TripleDynamicStringList;
import com.zalralix.basic.seed.BaseSeed;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of the Dimension Set Advanced Tags.
 */
public class DimensionSetTags extends com.zalralix.basic.seed.BaseSeed {
    
    /**
     * Maps tag method names to the switch cases in worker. Lookup ignores case because
     * isCaseSensitive returns false.
     */
    static Hashtable<String, Integer> mMethods = new Hashtable<String, Integer>();

    protected final static int asset = 1; 
    protected final static int setenableddimensions = 2;
    protected final static int getenableddimensions = 3; 
    protected final static int addenableddimensions = 4;
    protected final static int removeenableddimensions = 5;
    protected final static int filter = 6;
    protected final static int getfilter = 7;
    protected final static int filtersingleasset = 8;
    
    protected final static String ASSET_TYPE = "assettype";
    protected final static String ASSET_ID = "assetid";
    protected final static String ASSET_NAME = "assetname";
    protected final static String DIMENSION_ID = "dimensionid";
    protected final static String DIMENSION_NAME = "dimensionname";
    protected final static String TO_FILTER = "tofilter";
    protected final static String OBJNAME = "objname";
    protected final static String LIST = "list";
    
    protected final static String _ASSET_ID_LIST = "__$$asset id list"; // Used to temporarily 
    // store the list of AssetIds collected by the dimensionset:asset tag.
    protected final static String FILTER = "filter";
    
    
    static {
    	// Every name here must have a matching case in worker. A name that is not mapped cannot
    	// reach the switch, and a mapped value with no case falls to default.
    	mMethods.put("asset", asset );
        mMethods.put("setenableddimensions", setenableddimensions);
        mMethods.put("getenableddimensions", getenableddimensions);
        mMethods.put("addenableddimensions", addenableddimensions);
        mMethods.put("removeenableddimensions", removeenableddimensions);
        mMethods.put("filter", filter);
        mMethods.put("filtersingleasset", filtersingleasset);
        mMethods.put("getfilter", getfilter);
            
    }


    /** {@inheritDoc} */
    protected Hashtable getMethodHash() {
        return mMethods;
    }

    @Override
    public boolean isCaseSensitive() {
    	return false;
    }

    @SuppressWarnings("unchecked")
    /** {@inheritDoc} */
    public String worker(ICS ics, FTValList in, FTValList out) throws Exception {
    	
    	DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
    	       
        switch (mMethod) {
       
	        case asset: { 
	        	/**
	        	 * Accumulate a list of AssetIds. Stored as an attribute on the parent seed.
	        	 * This list is used as the input for either the enableddimension family of tags or the filter family of tags.
	        	 * Prerequisite: None
	        	 */
	        	BaseSeed parent = getBaseSeedParent();
	        	// dimensionset:asset works only when nested directly inside another dimensionset
	        	// tag. The ids are stored on that parent's attributes, where the parent's own
	        	// method reads them back.
	        	if(parent instanceof DimensionSetTags){    	
	        		String c = getRequiredString(in, ASSET_TYPE);
	                String cid = getRequiredString(in, ASSET_ID);        	
	                @SuppressWarnings("unchecked")
					Map atts = (Map) parent.getAttributes(ics);
	                if(atts != null){
	                	List<AssetId> ids = (List<AssetId>) atts.get(_ASSET_ID_LIST);
	                	// The list is created on the first nested asset tag. Later tags append to
	                	// it and keep duplicates.
	                	if(ids == null){
	                		ids = new ArrayList<AssetId>();
	                		atts.put(_ASSET_ID_LIST, ids);
	                	}
	                	// A non-numeric ASSET_ID makes Long.valueOf throw NumberFormatException.
	                	ids.add(new AssetIdImpl(c, Long.valueOf(cid).longValue()));
	                }
	                else{
	                	throw new Exception("Unexpected failure getting attributes in dimensionset:asset");
	                }
	        	}
	        	else{
	        		throw new IllegalArgumentException("dimensionset:asset nested tag not supported as a child of " + getBaseSeedParent() );
	        	}
	            break;
	        }        
	        case setenableddimensions: {
	        	/**
	        	 * Access an existing DimensionSet and set its enabled dimension list to the 
	        	 * contents of the AssetId list that was previously created by adding assets to
	        	 * the list via the dimensionset:asset tag. 
	        	 * Prerequisite: Use the dimensionset:asset tag to register a list of AssetIds
	        	 */
	        	DimensionSetInstance dimSet = this.getRequiredDimensionSetInstance(ics, in, "NAME");        	
	        	Collection<AssetId> ids = null;
	        	@SuppressWarnings("unchecked")
				Map atts = (Map) getAttributes(ics);
	            if(atts != null){
	            	ids = (Collection<AssetId>) atts.get(_ASSET_ID_LIST);
	            }
	            // Reached when no dimensionset:asset tag ran inside this tag.
	            if(ids == null){
	            	throw new Exception("Failed to get Asset IDs in dimensionset.setenableddimensions");
	            }
	        	DimensionManager dm = dsmf.getDimensionManager();
	        	Collection<Dimension> dims = dm.loadDimensions(ids);
	        	// The set's enabled dimensions are replaced, not merged; addenableddimensions does
	        	// the merge.
	        	dimSet.setEnabledDimensions(dims);
	        	break;
	        }
	    	case getenableddimensions: {
	    		/**
	    		 * Access on existing DimensionSet and get its current list of enabled dimensions.
	    		 * Register a list the contents of which are the asset types, ids and names of the enabled 
	    		 * dimensions.
	    		 * Prerequisite: Load in a DimensionSet
	    		 */
	    		DimensionSetInstance dimSet = getRequiredDimensionSetInstance(ics, in, "NAME");    		
	    		String list = getRequiredString(in, LIST);    		
	    		TripleDynamicStringList result = 
	    			new TripleDynamicStringList(ASSET_TYPE, ASSET_ID, ASSET_NAME);    	
	    		
	    		Collection<Dimension> dims = dimSet.getEnabledDimensions();
	    		if(_log.isTraceEnabled()){
	    			_log.trace("dimensionset:getenableddimensions found " + dims.size() + " dimensions for dimSet " + dimSet.getId());
	    		}
	    		for(Dimension dim : dims){ // convert each dimension object in the collection to a row in the result list
	    			// The IAsset cast is needed to read the "name" column. Any other Dimension
	    			// implementation aborts the whole list.
	    			if(dim instanceof IAsset){
	    				IAsset aDim = (IAsset) dim;
	    				AssetId id = dim.getId();
	    				result.addRow(id.getType(), Long.toString(id.getId()), aDim.Get("name"));
	    				if(_log.isTraceEnabled()){
	    					_log.trace("Added row to resultant list:[" + id.getType() + "|" + id.getId() + "|" + aDim.Get("name") + "]");
	    				}
	    			}
	    			else{
	    				throw new IllegalStateException("Tag implementation error - Dimension is not an IAsset");
	    			}
	    		}    	 
	    		if(_log.isTraceEnabled()){
	    			_log.trace("Registering list of enabled dimensions: " + list);
	    		}
	    		// The string list is wrapped so that it can be registered as an IList under the
	    		// name given by the list argument.
	    		ics.RegisterList(list, new IterableIListWrapper(result));
	    		break;
	    	}
	        case addenableddimensions: {
	        	/**
	        	 * Access an existing DimensionSet and merge its enabled dimension list with the 
	        	 * contents of the AssetID list. 
	        	 * Prerequisite: Use the dimensionset:asset tag to create an AssetId list 
	        	 *               Load in a DimensionSet
	        	 */
	        	
	        	DimensionSetInstance dimSet = getRequiredDimensionSetInstance(ics, in, "NAME");        	
	        	Collection<Dimension> olddims = dimSet.getEnabledDimensions();      	
	        	Collection<AssetId> ids = null;
	        	@SuppressWarnings("unchecked")
				Map atts = (Map) getAttributes(ics);
	            if(atts != null){
	            	ids = (Collection<AssetId>) atts.get(_ASSET_ID_LIST);
	            }
	            if(ids == null){
	            	throw new Exception("Failed to get Asset IDs in dimensionset.addenableddimension");
	            }
	            DimensionManager dm = dsmf.getDimensionManager();
	        	Collection<Dimension> newdims = dm.loadDimensions(ids);
	        	// The HashSet drops dimensions present both before and in the new ids, based on
	        	// Dimension equals/hashCode. Any previous order is lost.
	        	Collection<Dimension> combinedDims = new HashSet<Dimension>();
	        	combinedDims.addAll(olddims);
	        	combinedDims.addAll(newdims);    	
	        	dimSet.setEnabledDimensions(combinedDims);
	        	break;
	        }
	        case removeenableddimensions: {
	        	/**
	        	 * Access an existing DimensionSet and remove all Dimensions whose AssetIds are
	        	 * in the list of AssetIds registered in this Dimension family of tags.
	        	 * Prerequisite: Use the dimensionset:asset tag to create an AssetId list 
	        	 *               Load in a DimensionSet
	        	 */
	        	DimensionSetInstance dimSet = getRequiredDimensionSetInstance(ics, in, "NAME");
	        	Collection<AssetId> idsOfDimsToRemove = null;
	        	@SuppressWarnings("unchecked")
				Map atts = (Map) getAttributes(ics);
	        	if(atts != null){
	        		idsOfDimsToRemove = (Collection<AssetId>) atts.get(_ASSET_ID_LIST);
	        	}
	        	if(idsOfDimsToRemove == null){
	        		throw new Exception("Failed to get Asset IDs in dimensionset.removeenableddimension");
	        	}
	        	dsmf.getDimensionManager();
	        	// Dimensions are keyed by AssetId, so removal matches by id rather than by
	        	// Dimension object identity.
	        	Map<AssetId, Dimension> map = new HashMap<AssetId, Dimension>();    	
	        	for(Dimension dim : dimSet.getEnabledDimensions()){
	        		map.put(dim.getId(), dim);
	        	}
	        	for(AssetId id : idsOfDimsToRemove){
	        		Object o = map.remove(id);
	        		// An id that is not enabled is only logged, never treated as an error.
	        		if(o == null){
	        			if (_log.isDebugEnabled()){
	        				_log.debug("Attempted to remove " + id + " from " + dimSet.getId() + " but it was not in the DimensionSet to begin with.");
	        			}
	        		}
	        		else{
	        			if (_log.isDebugEnabled()){
	        				_log.debug("Removed " + id + " from " + dimSet.getId());
	        			}
	        		}
	        	}
	        	Collection<Dimension> newDims = new HashSet<Dimension>(); 
	        	for(AssetId id : map.keySet()){
	        		newDims.add(map.get(id));
	        	}
	        	dimSet.setEnabledDimensions(newDims);
	        	break;
	        }
	        case filter: {
	        	/**
	        	 * Filter the assets whose asset ids are in the tofilter list, using the dimensions
	        	 * loaded from the AssetId list as the dimension preference, and register the
	        	 * resulting asset ids as the list named by the list argument.
	        	 *
	        	 *  Prerequisite: Use the dimensionset:asset tag to create an AssetId list 
	     	     *                The list identified by argument tofilter must be registered and contain
	     	     *                id to value mappings for the keys assettype and assetid.
	     	     */
	        	DimensionSetInstance dimSet = getRequiredDimensionSetInstance(ics, in, "NAME");
	        	IList toFilter = this.getRequiredList(ics, in, TO_FILTER);
	        	List<AssetId> toFilterList = new ArrayList<AssetId>();
	        	for(IList row : new IterableIListWrapper(toFilter)){
	        		// Each row must hold assettype and a numeric assetid, or Long.valueOf throws.
	        		AssetId id = new AssetIdImpl(row.getValue(ASSET_TYPE), Long.valueOf(row.getValue(ASSET_ID)));   		 
	        		toFilterList.add(id);
	        	}
	        	List<AssetId> preferredDimIDs = null;
	        	@SuppressWarnings("unchecked")
				Map atts = (Map) getAttributes(ics);
	        	if(atts != null){
	        		preferredDimIDs = (List<AssetId>) atts.get(_ASSET_ID_LIST);
	        	}
	        	if(preferredDimIDs == null){
	        		throw new Exception("Failed to get Asset IDs in dimensionset.filter");
	        	}
	        	DimensionManager dm = dsmf.getDimensionManager();
	        	List<Dimension> preferredDims = dm.loadDimensions(preferredDimIDs);    	
	        	String outlist = getRequiredString(in, LIST);
	        	DimensionFilterInstance filter = dimSet.getFilter();
	        	// The preference is set on the filter object held by the set, so it remains in
	        	// place after this tag returns.
	        	filter.setDimensonPreference(preferredDims);
	        	Collection<AssetId> result = filter.filterAssets(toFilterList);
	        	
	        	// Format the results returned from the filter as a list of Asset Id rows 
	        	DoubleDynamicStringList output = new DoubleDynamicStringList(ASSET_TYPE, ASSET_ID);
	        	for(AssetId id : result){
	        		output.addRow(id.getType(), Long.toString(id.getId()));
	        	}
	        	ics.RegisterList(outlist, output);
	        	break;
	        }
	        case filtersingleasset: {
	        	/**
	        	 * Filter the asset whose id is specified by the
	        	 * assettype and assetid parameters, using the dimensions
	        	 * loaded from the AssetId list as the dimension preference. 
	        	 *
	        	 *  Prerequisite: Use the dimensionset:asset tag to create an AssetId list
	     	     */
	        	DimensionSetInstance dimSet = getRequiredDimensionSetInstance(ics, in, "NAME");
	        	List<AssetId> toFilterList = new ArrayList<AssetId>();  		 
        		// Unlike filter, the single asset comes from the assettype and assetid arguments
        		// rather than from a registered list.
        		toFilterList.add(getRequiredAssetId(in));
	        	List<AssetId> preferredDimIDs = null;
	        	@SuppressWarnings("unchecked")
				Map atts = (Map) getAttributes(ics);
	        	if(atts != null){
	        		preferredDimIDs = (List<AssetId>) atts.get(_ASSET_ID_LIST);
	        	}
	        	if(preferredDimIDs == null){
	        		throw new Exception("Failed to get Asset IDs in dimensionset.filter");
	        	}
	        	DimensionManager dm = dsmf.getDimensionManager();
	        	List<Dimension> preferredDims = dm.loadDimensions(preferredDimIDs);    	
	        	String outlist = getRequiredString(in, LIST);
	        	DimensionFilterInstance filter = dimSet.getFilter();
	        	filter.setDimensonPreference(preferredDims);
	        	Collection<AssetId> result = filter.filterAssets(toFilterList);
	        	
	        	// Format the results returned from the filter as a list of Asset Id rows 
	        	DoubleDynamicStringList output = new DoubleDynamicStringList(ASSET_TYPE, ASSET_ID);
	        	for(AssetId id : result){
	        		output.addRow(id.getType(), Long.toString(id.getId()));
	        	}
	        	ics.RegisterList(outlist, output);
	        	break;
	        }
	        case getfilter: {    	
	        	/**
	        	 * Stores the DimensionSet's Filter as an object named by the objname argument. If an
	        	 * AssetId list was created via the dimensionset:asset tag, the filter's dimension
	        	 * preference list is set from it first.
	        	 *
	        	 *  Prerequisite: None
	     	     */
	        	DimensionSetInstance dimSet = getRequiredDimensionSetInstance(ics, in, "NAME");
	        	String s = getRequiredString(in, "objname");
	        	DimensionFilterInstance filter = dimSet.getFilter();
	        	List<AssetId> preferredDimIDs = null;
	        	@SuppressWarnings("unchecked")
				Map atts = (Map) getAttributes(ics);
	        	if(atts != null){
	        		preferredDimIDs = (List<AssetId>) atts.get(_ASSET_ID_LIST);
	        	}
	        	// Without nested asset tags, the filter is stored with whatever preference it
	        	// already had.
	        	if(preferredDimIDs != null){
	        		DimensionManager dm = dsmf.getDimensionManager();
	        		List<Dimension> preferredDims = dm.loadDimensions(preferredDimIDs);   
	        		filter.setDimensonPreference(preferredDims); // sets the dimension preference list
	        	} 
	        	// The filter object itself is stored, so later changes made through objname act on
	        	// the same instance the set returned.
	        	ics.SetObj(s, filter);
	        	break;
	        }
            default:
                throw new IllegalArgumentException("Invalid tag method!");
            }
            return null;
        }
    
   private final DimensionSetInstance getRequiredDimensionSetInstance(ICS ics, FTValList in, String objName) 
   		throws Exception{
	   // objName names the argument whose value is the name of the stored object, not the object
	   // itself.
	   Object asset = getRequiredObject(ics, in, objName);
	   if(asset instanceof DimensionSetInstance){
		   return (DimensionSetInstance) asset;
	   }
	   else if(asset instanceof IAsset){
		   // The message separates an asset of the wrong type from an object that is not an asset
		   // at all.
		   throw new IllegalArgumentException("The asset referred to by " +
				   "tag argument named " + this.getRequiredString(in, objName) + " is not a DimensionSet.");
	   }
	   else{   
		   throw new IllegalArgumentException("Tag argument named " 
				   + this.getRequiredString(in, objName) +  " does not refer to a DimensionSet asset.");
	   }
   }
   
   private final AssetId getRequiredAssetId(FTValList in) throws Exception{
	   String type = getOptionalString(in, ASSET_TYPE);
	   // -1 marks an absent id, so assetid=-1 is rejected as missing even when ASSET_TYPE is
	   // given.
	   Long id = getOptionalLong(in, ASSET_ID, -1L);
	   AssetId result = null;
	   if(type != null && id.longValue() != -1L){
		   result = new AssetIdImpl(type, id.longValue());
		   return result;
	   }
	   else{
		   throw new IllegalArgumentException("Missing required asset identifier");
	   }
   }

}

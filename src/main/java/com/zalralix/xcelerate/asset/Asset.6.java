package com.zalralix.xcelerate.asset;

import COM.FutureTense.Cache.CacheManager;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetManager;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.AssetDimensionValues;
import com.zalralix.xcelerate.common.AssetRatingManager;
import com.zalralix.xcelerate.common.AssetRatingValues;
import com.zalralix.xcelerate.common.DimGroupValues;
import com.zalralix.xcelerate.common.DimParentManager;
import com.zalralix.xcelerate.common.DimParentRelationshipImpl;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.ITemplateAssetManager;
import com.zalralix.xcelerate.interfaces.IUserManager;
import com.zalralix.xcelerate.interfaces.UserManagerFactory;
import com.zalralix.xcelerate.util.RatableUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

public class Asset extends AbstractObject implements IAsset, IAbstractNode, DimensionableAssetInstance,
		DimensionableAssetParentInstance {
	private AssetType theAssetType = null;
	protected AssetAssociations m_AssetAssociations = new AssetAssociations();
	private boolean m_bAssetPubLoaded = true;
	/**
	 * Keys are publication ids, each mapped to itself.
	 */
	protected Hashtable pendingPubList = new Hashtable();
	public static boolean useDimension = true;
	protected List<String> m_tags = new ArrayList<String>();
	protected AssetRatingValues m_RatingValues = null;
	protected AssetDimensionValues m_DimensionValues = null;

	protected List<WebReferencesBean> webReferences = new ArrayList<WebReferencesBean>();
	protected DimGroupValues m_DimParentValues = null;

	/**
	 * Order matters: audit fields are set first, then the void, publication and editability checks
	 * run, then the primary row, publications, relationships, URLs, dimensions, ratings and tags
	 * are saved. Returns 0 on success. An AssetException is logged and recorded through
	 * ErrorCode.Set with the code held in result, and is not rethrown.
	 */
	private int SaveNoLocks_logic(ICS ics, boolean bSaveAfterMirrorPublish, IAssetDataAccumulator ada)
	{
	    DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
	   
	    int result = 0;
		try
		{
			boolean bNewAsset = this.newObject();
			
			if (bNewAsset)
			{
				// Must run before the status read below, because it turns an empty status into
				// "PL" for a new asset.
				this.setCreatedByFields(ics);//always set from the user by default!
			}
			
			String sStatus = this.Get("status");
			// Saves with status "UP" and saves after a mirror publish keep the stored updatedby
			// and updateddate.
			if (!sStatus.equals("UP") && !bSaveAfterMirrorPublish)
			{
				this.setUpdatedByFields(ics);
			}
			
			// figure out some stuff
			String assettype = this.getAssetType(ics).getStorageName();
			boolean bVoidedAsset = this.Get("status").equals("VO");

			if(bVoidedAsset)
			{
			    //lets...make sure there's nobody referencing us
			    if(!bSaveAfterMirrorPublish && this.ReferencedBy(ics, "_referers", null))
			    {
			        // if any asset references us, then we can't void it
			        
	                result = -12074;
	                String msg = "Asset.Void - cannot void asset which other assets refer to";

	                throw new AssetException(msg);
			    }
			    else
			    {
			        //we're being voided...so lets kill all our rels
			        m_AssetAssociations.clear();
			        this.webReferences.clear();
			    }
			    
			}

			if (!bVoidedAsset && !bSaveAfterMirrorPublish)
			{
			    // if no publist loaded then preload with primary publication id
			    setPubidIfNone(ics);
			    
			    if (pendingPubList.size() == 0)
			    {
			    	result = -12018;
				    String msg = "Asset.Save : No publication provided, cannot save to AssetPublication";

					throw new AssetException(msg);
			    }
			}

			// Outside voiding and post-mirror saves, only an asset with load option 1 may be
			// saved.
			if (!bVoidedAsset && !bSaveAfterMirrorPublish && this.getLoadOption() != 1)
			{
				ErrorCode.Set(ics, -12070);
			    
				String msg = "Asset.Save : Asset not editable";
				throw new AssetException(msg);
			}
			
			// Runs before the primary record is written, so a dimension clash rejects the save
			// with nothing stored.
			if(!bSaveAfterMirrorPublish && useDimension(ics, theAssetType.getStorageName()))
	        {
	            try
	            {
	                this.ensureLocalesNotDuplicatedAmongRelatives(ics, bNewAsset);
	            }
	            catch(AssetException ae)
	            {
	                result = -12079;
	                throw ae;
	            }
	        }

			if ((result = super.Save(ics)) != 0)
			{
				//getting here means we failed to save the primary record -- not associations or anything else.
				IAssetTypeProperties props = Asset.callGetAssetTypeProperties(ics, assettype);
				// A -105 failure on a type whose names must be unique is checked against the
				// stored row with this name. Only when that row has a different id is the failure
				// reported as a duplicate name (-12075).
				if(result == -105  && props.NameMustBeUnique())
				{
					int errno = ics.GetErrno();
					FTValList where = new FTValList();
					where.setValString("name", this.Get("name"));
					IList dupe = List(ics, where, null, assettype);
					if(dupe != null && dupe.hasData())
					{
						try
						{
							if(!dupe.getValue("id").equals(this.Get("id")))
							{
								ics.SetErrno(-12075);
								result = -12075;
							}
						}
						catch(NoSuchFieldException e)
						{
							getLog().error(e, e);
							ics.SetErrno(-12001);
							result = -12001;
						}
					}
					// Restores the errno left by the failed primary save. The duplicate-name code
					// (-12075 or -12001) survives only in result, which the catch block below
					// records through ErrorCode.Set.
					ics.SetErrno(errno);
				}

				throw new AssetException("Asset.Save error " + result + " saving to primary table.");
			}
			else
			    ics.ClearErrno();

			if (!bSaveAfterMirrorPublish)
			{
                // A new asset joins every pending publication, and any negative result aborts the
                // save. An existing asset rewrites its publications only when m_bAssetPubLoaded is
                // set.
                if (bNewAsset)
                {
                    // add self to AssetPub tree
                    Enumeration enoom = this.pendingPubList.keys();
                    while (enoom.hasMoreElements())
                    {
                        String pubid = (String)enoom.nextElement();
                        
                        result = this.AddToAssetPublication(ics, pubid);
                        if (result < 0)
                            throw new AssetException("AddToAssetPublication failed");
                    }
                }
                else
                {
                    // update pubs if we've loaded ones with the document
                    if (this.m_bAssetPubLoaded)
                        this.UpdateAssetPublication(ics);
                }
			}
			// now save object relationships if any
			if ((result = this.childSave(ics, bSaveAfterMirrorPublish)) != 0)
				throw new AssetException("Asset.Save error " + result + " saving asset relationships. ");

			//update the urls
            updateAssetUrls(ics, bSaveAfterMirrorPublish);
			
			//save the dimensions (separate from the rating code)
			if(useDimension(ics, theAssetType.getStorageName()))
			{
			    // Dimension values are written before validateDimParents, which may add a
			    // self-parent relationship per group or drop orphaned ones. The resulting parent
			    // set is what setDimGroupValues stores.
			    AssetDimensionManager adm = dsmf.getAssetDimensionManager(theAssetType.getStorageName());
			    adm.setAssetDimensionValues(getId().getId(), m_DimensionValues);

			    try
			    {
			        this.validateDimParents(ics);
			    }
			    catch(AssetException ae)
			    {
			        result = -12082;
			        throw ae;
			    }
			    DimParentManager dtm = dsmf.getDimGroupManager(theAssetType.getStorageName());
			    dtm.setDimGroupValues(getId().getId(), m_DimParentValues, bNewAsset);
			}
			
			//save ratings
			if(RatableUtil.getInstance().isRatableAssetType(ics, assettype))
			{
			    AssetRatingManager arm = new AssetRatingManager(ics, assettype);
			    arm.setAllRatingValues(getId(), this.m_RatingValues);
			}
			
			// save tags
            _setTagsHelper(ics, m_tags, this, bSaveAfterMirrorPublish);
		}
		catch (AssetException e)
		{
			ErrorCode.Set(ics, result, e.getMessage());
			getLog().error("Error in Asset:Save saving " + this.getAssetType(ics).getStorageName() + " with id " + this.GetObjectId(), e);
		}
		return result;
	}
	
	   /**
     * Saves the asset's web references, together with those generated from its web reference patterns.
     * 
     * @throws AssetException
     */
    public void updateAssetUrls(ICS ics, boolean afterPublish) throws AssetException {
        WebReferencesManager webReferencesManager = new WebReferencesManager(ics); 
        // Get only the "default" web references to add/drop
        List<WebReferencesBean> webRefsToSave = new ArrayList<WebReferencesBean>();

        if (!this.Get("status").equals("VO")) {
            for (WebReferencesBean b: webReferences) {
                if (b.getPatternid() == 0) {
                    webRefsToSave.add(b);
                }
            }

            WebReferencesPattern ptrnMgr = new WebReferencesPattern(ics);       
            AssetPatternUtil util = new AssetPatternUtil(ics);

            // The var is set only for the duration of the attribute read.
            ics.SetVar("ReadAssetInSave", "true");
            Map<String,Object> attrDataMap = util.getAssetDataAsMap(this.getId());
            ics.RemoveVar("ReadAssetInSave");
            _updateBlobWebRefs(webRefsToSave, attrDataMap); 
            
            List<WebReferencePatternBean> webRefPatterns = ptrnMgr.getForTypeSubTypeAndSites(theAssetType.getStorageName(),
                    getSubtype(ics), getSiteNames(ics));
            // Add *new* patterns
                                    
            _addUniqueWebRefs(webRefsToSave, _getWebRefenceForPatterns(ics, webRefPatterns, this, attrDataMap,util));
        }
        

                
        // Save webRefs
        webReferencesManager.save(this.getId(), webRefsToSave, this.Get("updateddate"), afterPublish);
    }
    
    /*
     * Refreshes field value and params of the web references bound to blob attributes
     */
    protected static void _updateBlobWebRefs(List<WebReferencesBean> webRefBeansToSave, Map <String,Object> attrDataMap) {
        
        for(WebReferencesBean bean : webRefBeansToSave) {
            if(StringUtils.isNotBlank(bean.getField()) && attrDataMap.get(bean.getField()) != null) {
                if (attrDataMap.get(bean.getField()) instanceof List) {
                    // This is multi-valued blob attribute.
                    List<BlobObject> blobListData = (List<BlobObject>) attrDataMap.get(bean.getField());
                    // fieldIndex is one-based, and 0 also means the first element. "3" selects
                    // element 2, while "0" and "1" both select element 0. An index past the end
                    // leaves the bean unchanged, and a non-numeric value throws
                    // NumberFormatException.
                    int i = Integer.valueOf(bean.getFieldIndex());
                    if(i > 0)
                        --i;
                    if(blobListData.size() > 0 && i < blobListData.size()) {
                      populateFieldNameAndValue(bean, blobListData.get(Integer.valueOf(i)));  
                    }
                }
                else {
                    BlobObject blobData = (BlobObject) attrDataMap.get(bean.getField());
                    populateFieldNameAndValue(bean, blobData);  
                }
            }    
        }
    }
    
    /**
     * Compares by webroot and asset URL. Because accepted beans are appended to webRefsToSave,
     * duplicates inside generatedRefs are also dropped, and the first one is kept.
     */
    protected static void _addUniqueWebRefs(List<WebReferencesBean> webRefsToSave, List<WebReferencesBean> generatedRefs) {
        for (WebReferencesBean bean: generatedRefs) {
            boolean toAdd = true;
            for (WebReferencesBean b: webRefsToSave) {
                if (bean.getWebRoot().equals(b.getWebRoot()) && bean.getAssetURL().equals(b.getAssetURL())){
                       toAdd = false;
                       break;
                }
            }
            if (toAdd) {
                webRefsToSave.add(bean);
            }
        }
    }

    /**
     * Generates list of asset's web references from its web reference patterns (Patterns for assets with attachments are generated here as well) 
     * 
     * @param webRefPatterns - patterns to generate url with
     *        oAsset - object of Asset
     *        dataMap - Map containing attribute data
     *        assetPatternUtil - helper that resolves the patterns
     * @return List<WebReferencesBean>
     */

    protected static List<WebReferencesBean> _getWebRefenceForPatterns(ICS ics, List<WebReferencePatternBean> webRefPatterns, Asset oAsset, Map<String, Object> dataMap, AssetPatternUtil assetPatternUtil)
            throws AssetException {
        List<WebReferencesBean> ret = new ArrayList<WebReferencesBean>();
        AssetId id = oAsset.getId();
        String template = oAsset.Get("template");
        ITemplateAssetManager atm = new TemplateManager();
        String url;
        for (WebReferencePatternBean patternBean : webRefPatterns) {
            url = assetPatternUtil.getUrlFor(patternBean.getPattern(), dataMap);
            // A blank URL drops a plain pattern at once, while a field pattern still goes on to
            // the blob handling below.
            if (!Utilities.goodString(url)) {
                if (StringUtils.isNotBlank(patternBean.getField())) {
                    //attribute pattern referencing a blank blob attribute
                } else
                    continue;
            }

                    WebReferencesBean bean = new WebReferencesBean();
                    bean.setAssetid(String.valueOf(id.getId()));
                    bean.setAssettype(id.getType());
                    bean.setAssetURL(url);
                    bean.setPatternid(patternBean.getId());
                    bean.setWebRoot(patternBean.getWebroot());
                    bean.setParams(assetPatternUtil.getUrlFor(patternBean.getParams(), dataMap));
                    if (StringUtils.isBlank(patternBean.getField())) {
                        // asset-pattern so default template or template name under pattern.
                        if ("__defaultassettemplate__".equals(patternBean.getTemplate())) {
                            if (!Utilities.goodString(template)) {
                                getLog().warn("template does not exist for the pattern with pattern ID: " + patternBean.getId());
                                continue;
                            } else
                                bean.setTemplate(atm.getPageName(patternBean.getPublication(), id.getType(),
                                        template));
                        } else // asset-pattern so exact template.
                            bean.setTemplate(patternBean.getTemplate());
                    }
                    bean.setWrapper(patternBean.getWrapper());
                    bean.setHttpstatus(200); // by default to 200 OK.
                    bean.setDevicegroup(patternBean.getDgroup());
                    bean.setField(patternBean.getField());
                    // A field pattern whose attribute has no value in dataMap produces no bean.
                    if (StringUtils.isNotBlank(patternBean.getField())) {
                        // assetpattern with field
                        
                        if (dataMap.get(patternBean.getField()) != null) {
                            if (dataMap.get(patternBean.getField()) instanceof List) {
                                // This is multi-valued blob attribute.

                                List<BlobObject> blobListData = (List<BlobObject>) dataMap.get(patternBean.getField());
                                int index = 1;
                                for (BlobObject blobObject : blobListData) {
                                    WebReferencesBean clonedBean = null;
                                    try {
                                        // Each blob gets its own copy of the base bean. A copy
                                        // that fails is logged and skipped without stopping the
                                        // others.
                                        clonedBean = (WebReferencesBean) BeanUtils.cloneBean(bean);
                                        clonedBean.setFieldIndex(String.valueOf(index));
                                        String replacedUrlPattern = patternBean.getPattern();
                                        if (patternBean.getPattern().contains("Dindex")) {
                                            // "Dindex" in the pattern becomes the zero-based
                                            // position, while fieldIndex stays one-based. For the
                                            // third blob fieldIndex is "3" and Dindex becomes "2".
                                            // Without "Dindex", every blob shares the pattern's
                                            // URL.
                                            replacedUrlPattern = patternBean.getPattern().replaceAll("Dindex", String.valueOf((index - 1)));
                                            url = assetPatternUtil.getUrlFor(replacedUrlPattern, dataMap);
                                            if (StringUtils.isBlank(url))
                                                continue;
                                        }
                                        
                                        clonedBean.setAssetURL(url); // index specific pattern                     
                                        populateFieldNameAndValue(clonedBean, blobObject);
                                        ret.add(clonedBean);
                                        index++;
                                    } catch (Exception e) {
                                        getLog().warn("error creating beans for each multi-valued blob attribute");
                                    }
                                }
                            } else {
                                // blob asset-attribute pattern
                                try {
                                    BlobObject blobData = (BlobObject) dataMap.get(patternBean.getField());
                                    bean.setFieldIndex("1");
                                    if (StringUtils.isBlank(url))
                                        continue;
                                    populateFieldNameAndValue(bean, blobData);
                                    ret.add(bean);
                                } catch (Exception e) {
                                    getLog().warn("error creating beans for  blob attribute");
                                }
                            }
                        }
                    } else {
                        // plain asset-pattern.
                        ret.add(bean);
                    }
        }
        return ret;
    }
    private static void populateFieldNameAndValue(WebReferencesBean webreference, BlobObject blobData) {
        StringBuilder fieldValuebuilder = new StringBuilder("");
        StringBuilder parambuilder = new StringBuilder("");
        String fileName = blobData.getFilename();
        if (StringUtils.isNotBlank(fileName)) {
            // Only the part after the last platform separator is kept. A name whose sole separator
            // is at position 0 is left whole.
            int lastIndex = fileName.lastIndexOf(File.separator);
            if (lastIndex > 0) {
                fileName = fileName.substring(lastIndex + 1);
            }
            // "x,y.ext" should become "x.ext".
            fileName = fileName.replaceAll("(,\\d*)\\.", ".");
            parambuilder.append("filename=");
            parambuilder.append(fileName);
        }

        // The field value takes the form "table:identifier", built from the blob address.
        fieldValuebuilder.append(blobData.getBlobAddress().getTableName());
        fieldValuebuilder.append(":");
        fieldValuebuilder.append(blobData.getBlobAddress().getIdentifier());
        webreference.setFieldValue(fieldValuebuilder.toString());

        // Existing params follow the new filename entry, and any param already holding "filename="
        // is dropped so only the current name remains. For file "doc,5.pdf" and params "a=1,b=2"
        // the result is "filename=doc.pdf,a=1,b=2".
        if (StringUtils.isNotBlank(webreference.getParams())) {
            String[] paramArr = webreference.getParams().split(",");
            int i = 0;
            if (parambuilder.length() > 0)
                parambuilder.append(",");
            for (String str : paramArr) {
                if (i > 0) {
                    parambuilder.append(",");
                }
                if (StringUtils.isNotBlank(str) && !str.contains("filename=")) {
                    parambuilder.append(str);
                    i++;
                }
            }
        }
        webreference.setParams(parambuilder.toString());
    }
	
	/**
	 * Each IAsset is cast to Asset. An existing asset flushes its own cached pages. A new asset
	 * has none, so the pages of its dimension parents are flushed instead, skipping a parent that
	 * is the asset itself. The tags of every asset are flushed as "tag-" ids, along with the asset
	 * type's unknowndeps entries.
	 */
	protected static final void _updateCacheAfterSave(ICS ics, String assetType, IAsset ... assets)
    {
	    HashSet<String> tagsToFlush = new HashSet<String>();
        CacheManager cm = new CacheManager(ics);
        List<String> ids = new ArrayList<String>();
        ids.add("unknowndeps");
        ids.add("unknowndeps:" + assetType);                       
        for(IAsset iAsset : assets)
        {
            Asset asset = (Asset)iAsset;
            if(!asset.newObject())
            {
                ids.add("asset-" + asset.GetObjectId().toString() + ":" + assetType);
                handleCachePostSave(ics, new AssetIdImpl(assetType, asset.GetObjectId()));
            }
            else
            {
                java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> parents = asset.getDimensionableAssetParents();
                if(null != parents && parents.size() > 0)
                {
                    for(DimensionableAssetInstance.DimensionParentRelationship parent : parents)
                    {
                        if(parent.getParent().getId() != asset.GetObjectId().longValue())
                            ids.add("asset-" + parent.getParent().getId() + ":" + parent.getParent().getType());
                    }
                }
            }
            
            //gather tags to flush
            tagsToFlush.addAll(asset.getTags());
        }
        for(String t : tagsToFlush)
            ids.add("tag-" + t);
        
        ids.addAll(AssetUtil.getTagsToFlush(ics, false));
        
        cm.setPagesByID(ics, ids.toArray(new String[0]));

        cm.flushCSEngine(ics, 2);
        cm.flushSSEngines(ics);
    }

	/**
	 * Rules enforced on m_DimParentValues: at most one parent per group; every group among this
	 * asset's own dimensions gets a parent, this asset itself when none was given; parents for
	 * groups with no own dimension are removed. Throws AssetException on a duplicate group, or
	 * when removal would strand relatives of this asset as parent.
	 */
	protected void validateDimParents(ICS ics) throws AssetException
	{
	    Log log = getLog();
	    
	    //collect a list of the dimension groups defined in our dimensions
	    Set<String> myDimGrp = new HashSet<String>();
	    for(Dimension dim : this.m_DimensionValues.getDimensions())
	        myDimGrp.add(dim.getGroup());
	    
	    //collect a list of the dimension groups assigned to our dim parents, rejecting duplicates
	    Set<String> pDimGrp = new HashSet<String>();
	    for(DimensionableAssetInstance.DimensionParentRelationship rel : this.m_DimParentValues.getDimParents())
	    {
	        String grp = rel.getGroup();
	        if(pDimGrp.contains(grp))	            
	            throw new AssetException("More than one dimension parent of this asset (" + this.toString() + ") are for the same group '" + grp + "'.");
	        
	        pDimGrp.add(grp);
	    }

	    //ensure that all of our dimension groups are represented in 'our' dimension parents
	    for(String grp : myDimGrp)
	    {
	        if(!pDimGrp.contains(grp))
	        {
	            DimensionableAssetInstance.DimensionParentRelationship newDpr = new DimParentRelationshipImpl(grp, this.getId());
                this.m_DimParentValues.addDimParent(newDpr);
	        }   
	    }
	    
	    //clean house -- such that there are no orphaned dimension parents on 'us'
	    //note: we wouldn't want to remove a dimension parent from an asset until it has a dimension
	    //      otherwise, we'll never find it's dimension relatives
	    java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> cleanParents = new HashSet<DimensionableAssetInstance.DimensionParentRelationship>();
	    // Removals go to a copy so that the collection being iterated is not modified.
	    cleanParents.addAll(this.m_DimParentValues.getDimParents());
	    for(DimensionableAssetInstance.DimensionParentRelationship rel : this.m_DimParentValues.getDimParents())
	    {
	        if(!myDimGrp.contains(rel.getGroup()))
	        {
	            // If this asset is itself the parent in such a group and still has relatives,
	            // removal is refused, since relatives locate their parent through its dimension.
	            boolean isParent = rel.getParent().equals(this.getId());

	            if(isParent)
	            {
	                DimensionableAssetManager dam = DimensionSupportManagerFactory.getInstance(ics).getDimensionableAssetManager();
                    java.util.Collection<AssetId> relatives = dam.getRelatives(this.getId(), null);
                    if(relatives.size() > 0)
                        throw new AssetException("This asset " + rel.getParent() + " is a dimension parent asset but it does not have a dimension assigned to it in the group: " + rel.getGroup() + ".  Dimension parent assets must have a dimension or their relatives will have trouble finding them.");
	            }
	            
	            if(log.isInfoEnabled())
	            	log.info("Removing orphaned dimension parent relationship " + rel + " from asset " + this.getId());
	            
	            cleanParents.remove(rel);
	        }
	    }
	    
	    //finally save our parents
	    this.m_DimParentValues.setDimParents(cleanParents);
	}
	
	/**
	 * No relative may carry dimension values equal to this asset's. A match throws AssetException,
	 * which the save reports as -12079.
	 */
	protected void ensureLocalesNotDuplicatedAmongRelatives(ICS ics, boolean bNewAsset) throws AssetException
	{
	    DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
	    AssetDimensionManager adm = dsmf.getAssetDimensionManager(theAssetType.getStorageName());
	    DimParentManager dpm = dsmf.getDimGroupManager(theAssetType.getStorageName());

	    //get all relatives of this asset of my asset type
	    java.util.Collection<AssetId> relatives = dpm.findRelatives(this.getId());
	    for(AssetId relative : relatives)
	    {
	        if(this.m_DimensionValues.equals(adm.getDimensionValues(relative.getId())))
	            throw new AssetException("Relative asset " + relative + " has the same dimension values as this asset " + this.getId());
	    }
	    
	    // For a new asset the relationship is not stored yet, so the members of each parent's
	    // group are checked too. This asset's own id is skipped so it never matches itself.
	    if(bNewAsset)
	    {
	        /*
	         * For a new asset, relatives might not exist yet (same 
	         * dim parent, group, same dimension group as me) because
	         * the relationship is being saved at the same time, so
	         * check the members of each dimension parent's group instead.
	         */
            java.util.Collection<DimensionableAssetInstance.DimensionParentRelationship> dimParents = this.m_DimParentValues.getDimParents();
            for(DimensionableAssetInstance.DimensionParentRelationship p : dimParents)
            {
                java.util.Collection<AssetId> members = dpm.findMembers(p.getGroup(), p.getParent());
                for(AssetId relative : members)
                {
                    if(this.getId().getId() == relative.getId())
                        continue;
                    if(this.m_DimensionValues.equals(adm.getDimensionValues(relative.getId())))
                        throw new AssetException("Relative asset " + relative + " has the same dimension values as this asset " + this.getId());
                }
            }
	    }
	}
	
	/**
	 * The request var primarypubid is tried before the session var pubid. A non-empty publication
	 * list is never changed.
	 */
	protected void setPubidIfNone(ICS ics)
    {
        if (pendingPubList.size() == 0)
        {
            // see if we can glean the pubid
            String pubid = ics.GetVar("primarypubid");
            if (pubid == null)
                pubid = ics.GetSSVar("pubid");
            if (pubid != null)
                this.pendingPubList.put(pubid, pubid);
        }
    }

	
	/**
	 * Only blank values are filled, so values supplied by the caller are kept. Every new asset
	 * ends up with an fw_uid.
	 */
	protected void setCreatedByFields(ICS ics)
	{
        String sStatus = this.Get("status");
        if (sStatus == null || sStatus.length() == 0)
            this.Set("status", "PL");

        String createdby = this.Get("createdby");
        if (createdby == null || createdby.length() == 0)
        {
            this.Set("createdby", getAssetUserName(ics));
        }

        String createddate = this.Get("createddate");
        if (createddate == null || createddate.length() == 0)
        {
            String timestamp = com.ralbevex.cs.core.db.Util.formatJdbcDate(new java.util.Date());
            this.Set("createddate", timestamp);
        }
        
        String uid = this.Get("fw_uid");
        if (uid == null || uid.length() == 0)
        {
            //all new FW_Assets must have a valid fw_uid
            this.Set("fw_uid", Utilities.generateUUID());
        }
	}
	
	protected void setUpdatedByFields(ICS ics)
	{
	    this.Set("updatedby", getAssetUserName(ics));
        String timestamp = com.ralbevex.cs.core.db.Util.formatJdbcDate(new java.util.Date());
        this.Set("updateddate", timestamp);
	}
	
	/**
	 * Returns an empty string when the user manager fails, so the user field is written blank
	 * instead of failing the save.
	 */
	public static String getAssetUserName(ICS ics)
	{
	    try
	    {
	    	IUserManager userManager = UserManagerFactory.make(ics);
    		return userManager.getDisplayableUserName();
	    }
	    catch (AssetException e)
	    {
	        getLog().error(e, e);
	        return "";
	    }
	}

}

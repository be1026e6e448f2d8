/*
 * Reads and changes the dimensions and dimension parents of dimensionable asset instances, as one
 * tag handler whose branch is chosen by mMethod from the names in mMethods. Two nested child
 * methods, asset and dimensionparentrelationship, append AssetIdImpl or DimParentRelationshipImpl
 * objects to the attributes map of the enclosing AssetDimensionTags tag. The parent methods
 * setdimensions, setdimparents, removedimparents and getrelatives (with a filter) then read those
 * lists from their own attributes, and throw when no child has stored one. Read methods either
 * register an ICS list under the LIST argument or set prefixed ICS variables. Private helpers
 * resolve named object arguments, dimensions and type/id pairs.
 */
package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.mda.Dimension;
import com.ralbevex.mda.DimensionFilterInstance;
import com.ralbevex.mda.DimensionManager;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetManager;
import com.zalralix.basic.common.DoubleDynamicStringList;
import com.zalralix.basic.common.TripleDynamicStringList;
import com.zalralix.basic.seed.BaseSeed;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.common.DimParentRelationshipImpl;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AssetDimensionTags extends BaseSeed
{
    /**
     * Static table shared by every instance, mapping each lowercase method name to one of the int
     * codes below; BaseSeed gets it through getMethodHash.
     */
    static Hashtable mMethods = new Hashtable();

    /**
     * Codes switched on in worker. Several names share one code, so aliases run identical
     * branches.
     */
    protected static final int asset                      = 1;
    protected static final int getdimensions              = 2;
    protected static final int setdimensions              = 3;
    protected static final int adddimension               = 4;
    protected static final int removedimension            = 5;
    protected static final int getdimparents              = 6;
    protected static final int setdimparents              = 7;
    protected static final int removedimparents           = 8;
    protected static final int getrelatives               = 9;
    protected static final int getlocales                 = 10;
    protected static final int getlocale                  = 11;
    protected static final int dimensionparentrelationship = 12;

    /**
     * Tag argument names read from the FTValList passed to worker.
     */
    protected static final String NAME                    = "name";
    protected static final String TYPE                    = "type";
    protected static final String GROUP                   = "group";
    protected static final String OBJECTID                = "objectid";
    protected static final String ASSET_ID                = "assetid";
    protected static final String DIMENSION_ID            = "dimensionid";
    protected static final String DIMENSION_NAME          = "dimensionname";
    protected static final String LIST                    = "list";
    /**
     * Keys in the parent tag's attributes map under which child tags store their lists. They do
     * not match any of the argument names above.
     */
    protected static final String _ASSET_ID_LIST          = "__$$asset id list";
    protected static final String _DIM_PARENT_REL_LIST    = "__$$dimension parent relationship list";
    protected static final String FILTER                  = "filter";

    /**
     * Argument naming the variable prefix used by getlocale.
     */
    protected static final String PREFIX                  = "prefix";


    /**
     * The aliases setlocales, removelocale and findtranslation map to setdimensions,
     * removedimension and getrelatives, so they have no separate behaviour.
     */
    static
    {
        mMethods.put("asset",                asset);
        mMethods.put("dimensionparentrelationship", dimensionparentrelationship);
        mMethods.put("getdimensions",        getdimensions);
        mMethods.put("getlocales",           getlocales);
        mMethods.put("setdimensions",        setdimensions);
        mMethods.put("setlocales",           setdimensions);
        mMethods.put("adddimension",         adddimension);
        mMethods.put("removedimension",      removedimension);
        mMethods.put("removelocale",         removedimension);
        mMethods.put("getdimparents",        getdimparents);
        mMethods.put("setdimparents",        setdimparents);
        mMethods.put("removedimparents",     removedimparents);
        mMethods.put("getrelatives",         getrelatives);
        mMethods.put("findtranslation",      getrelatives);
        mMethods.put("getlocale",            getlocale);
    }

    protected Hashtable getMethodHash()
    {
        return mMethods;
    }

    /**
     * Reports to BaseSeed that method names are not case-sensitive.
     */
    public boolean isCaseSensitive()
    {
        return false;
    }

    /**
     * Runs the branch selected by mMethod. Every branch returns null, so results reach the page
     * only through registered lists, ICS variables, the parent's attributes, error codes or
     * exceptions.
     */
    public String worker(ICS ics, FTValList in, FTValList out) throws Exception
    {
        // Fetched once per call, even though the asset, getdimparents, setdimparents,
        // removedimparents and dimensionparentrelationship branches never use it.
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);

        switch (mMethod)
        {
            case asset:
            {
                // The asset child is valid only inside another AssetDimensionTags tag. It appends
                // one id to that parent's list. For example, type="Dimension" and assetid="123"
                // add AssetIdImpl("Dimension", 123). A non-numeric assetid makes Long.valueOf
                // throw NumberFormatException.
                BaseSeed parent = getBaseSeedParent();

                if ( parent instanceof AssetDimensionTags )
                {
                    String type = getRequiredString(in, TYPE);
                    String objectId = getRequiredString(in, ASSET_ID);

                    Map atts = (Map) parent.getAttributes(ics);

                    if ( atts != null )
                    {
                        List ids = (List) atts.get(_ASSET_ID_LIST);
                        
                        // The list is created by the first child and reused by later ones, so ids
                        // keep document order and duplicates are kept.
                        if ( ids == null )
                        {
                            ids = new ArrayList();
                            atts.put(_ASSET_ID_LIST, ids);
                        }

                        ids.add(new AssetIdImpl(type, Long.valueOf(objectId)));
                    }
                    else throw new Exception("Unexpected failure getting attributes in asset:asset");
                }
                else throw new IllegalArgumentException("asset:asset nested tag not supported as a child of " + getBaseSeedParent());

                break;
            }
            case getdimensions:
            {
                // Accepts either a named instance or TYPE plus OBJECTID. When both are given, the
                // instance is used and the type/id pair is ignored.
                DimensionableAssetInstance da = getOptionalDimensionableAssetInstance(ics, in, NAME);
                AssetId daid = getOptionalAssetId(in);

                if ( da == null && daid == null )
                {
                    throw new IllegalArgumentException("asset:getdimensions does not " +
                                                       "specify either an asset instance " +
                                                       "name or type/id information");
                }
                
                String list = getRequiredString(in, LIST);
                // One row per dimension: its type, its numeric id as a decimal string, and its
                // name. When there are no dimensions, an empty list is still registered.
                TripleDynamicStringList result = new TripleDynamicStringList("TYPE", "OBJECTID", "NAME");
                Collection<Dimension> dims; 

                if ( da == null )
                {
                    DimensionableAssetManager dam = dsmf.getDimensionableAssetManager();

                    dims = dam.getDimensionsForAsset(daid);
                }
                else
                {
                    dims = da.getDimensions();
                }

                for ( Dimension dim : dims )
                {
                    AssetId id = dim.getId();
                    
                    result.addRow(id.getType(), Long.toString(id.getId()),
                                  dim.getName());
                }

                ics.RegisterList(list, result);

                break;
            }
            case setdimensions:
            {
                // Replaces the instance's dimensions with those loaded from the ids that nested
                // asset tags stored in this tag's attributes. If no asset child ran, the list is
                // null and an exception is thrown.
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);
                List<AssetId> ids = null;
                Map atts = (Map) getAttributes(ics);
                if ( atts != null ) {
                    ids = (List<AssetId>) atts.get(_ASSET_ID_LIST);
                }
                if ( ids == null )
                    throw new Exception("Failed to get Asset IDs in asset.setdimensions");
    
                DimensionManager dm = dsmf.getDimensionManager();
                List<Dimension> dims = dm.loadDimensions(ids);
    
                da.setDimensions(dims);
                
                break;
            }
            case adddimension:
            {
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);

                // getRequiredDimension throws when neither a dimension id nor a name is given.
                // When a lookup returns null, the error is logged and error code -10005 is set on
                // the ICS, but no exception is thrown and the instance is left unchanged.
                Dimension dim = getRequiredDimension(ics, in);
                
                if ( dim == null )
                {
                    String sMessage = "asset:adddimension no dimension asset found";
                    _log.error(sMessage);
                    ErrorCode.Set(ics, -10005, sMessage);
                }
                else
                {
                    da.addDimension(dim);
                }

                break;
            }
            case removedimension:
            {
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);
                // Same lookup and not-found handling as adddimension, but the found dimension is
                // removed.
                Dimension dim = getRequiredDimension(ics, in);
                
                if ( dim == null )
                {
                    String sMessage = "asset:removedimension no dimension asset found";
                    _log.error(sMessage);
                    ErrorCode.Set(ics, -10005, sMessage);
                }
                else
                {
                    da.removeDimension(dim);
                }
                
                break;
            }
            case getdimparents:
            {
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);
                String list = getRequiredString(in, LIST);
                // One row per parent relationship: the parent's type, its id as a decimal string,
                // and the relationship's group.
                TripleDynamicStringList result = new TripleDynamicStringList("TYPE", "OBJECTID", "GROUP");
                Collection<DimensionableAssetInstance.DimensionParentRelationship> dps = da.getDimensionableAssetParents();

                for ( DimensionableAssetInstance.DimensionParentRelationship dpr : dps )
                {
                    AssetId parent = dpr.getParent();
                    
                    result.addRow(parent.getType(), Long.toString(parent.getId()),
                                  dpr.getGroup());
                }

                ics.RegisterList(list, result);

                break;
            }
            case setdimparents:
            {
                // Replaces all of the instance's parents with the relationships collected by
                // nested dimensionparentrelationship tags, so any existing parent not listed there
                // is dropped.
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);
                List<DimensionableAssetInstance.DimensionParentRelationship> ids = null;
                Map atts = (Map) getAttributes(ics);
                if ( atts != null ) {
                    ids = (List<DimensionableAssetInstance.DimensionParentRelationship>)
                            atts.get(_DIM_PARENT_REL_LIST);
                }
                if ( ids == null )
                    throw new Exception("Failed to get Asset IDs in asset.setdimparents");

                da.setDimensionableAssetParents(ids);
                
                break;
            }
            case removedimparents:
            {
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);
                List<DimensionableAssetInstance.DimensionParentRelationship> ids = null;
                Map atts = (Map) getAttributes(ics);
                if ( atts != null ) {
                    ids = (List<DimensionableAssetInstance.DimensionParentRelationship>)
                            atts.get(_DIM_PARENT_REL_LIST);
                }
                if ( ids == null )
                    throw new Exception("Failed to get Asset IDs in asset.removedimparent");

                // Copies the current parents into a new list so that removals do not touch the
                // collection returned by the instance.
                Collection<DimensionableAssetInstance.DimensionParentRelationship> currParents =
                    new ArrayList<DimensionableAssetInstance.DimensionParentRelationship>();
                currParents.addAll(da.getDimensionableAssetParents());
                
                // Matches relationships with equals. ArrayList.remove drops only the first equal
                // entry, so a relationship listed twice in the current parents loses one copy per
                // listed child. Children that match nothing are ignored.
                for ( DimensionableAssetInstance.DimensionParentRelationship toRemove : ids )
                {
                    if ( currParents.contains(toRemove) )
                    {
                        currParents.remove(toRemove);
                    }
                }

                // Writes back the whole remaining set rather than removing entries one by one.
                da.setDimensionableAssetParents(currParents);
                
                break;
            }
            case getrelatives:
            {
                DimensionableAssetInstance da = getRequiredDimensionableAssetInstance(ics, in, NAME);
                String list = getRequiredString(in, LIST);

                // The filter is optional. Without it, getRelatives receives null and no preference
                // ids are needed.
                DimensionFilterInstance filter = (DimensionFilterInstance) getOptionalObject(ics,
                                                                                             in,
                                                                                             FILTER);

                if ( filter != null )
                {
                    List<AssetId> preferredDimIDs = null;
                    Map atts = (Map) getAttributes(ics);
                    if ( atts != null ) {
                        preferredDimIDs = (List<AssetId>) atts.get(_ASSET_ID_LIST);
                    }
                    // A filter with no nested asset children throws, because the preference list
                    // must come from those children.
                    if ( preferredDimIDs == null )
                        throw new Exception("Failed to get Asset IDs in asset.getrelatives");
                    
                    DimensionManager dm = dsmf.getDimensionManager();
                    List<Dimension> preferredDims = dm.loadDimensions(preferredDimIDs);

                    filter.setDimensonPreference(preferredDims);
                }

                // Only the relatives' type and id are emitted, as two columns per row.
                AssetId me = da.getId();
                DimensionableAssetManager dam = dsmf.getDimensionableAssetManager();
                Collection<AssetId> relatives = dam.getRelatives(me, filter);

                // Only the relatives' ids are returned; loading the assets
                // themselves is left to the caller.

                DoubleDynamicStringList result = new DoubleDynamicStringList("TYPE", "OBJECTID");

                for ( AssetId relative : relatives )
                {
                    result.addRow(relative.getType(), Long.toString(relative.getId()));
                    
                }

                ics.RegisterList(list, result);

                break;
            }
            case getlocales:
            {
                // Same input rules as getdimensions.
                DimensionableAssetInstance da = getOptionalDimensionableAssetInstance(ics, in, NAME);
                AssetId daid = getOptionalAssetId(in);

                if ( da == null && daid == null )
                {
                    throw new IllegalArgumentException("asset:getlocales does not " +
                                                       "specify either an asset instance " +
                                                       "name or type/id information");
                }
                
                String list = getRequiredString(in, LIST);
                TripleDynamicStringList result = new TripleDynamicStringList("TYPE", "OBJECTID", "NAME");
                Collection<Dimension> dims; 

                if ( da == null )
                {
                    DimensionableAssetManager dam = dsmf.getDimensionableAssetManager();

                    dims = dam.getDimensionsForAsset(daid);
                }
                else
                {
                    dims = da.getDimensions();
                }

                // Keeps only dimensions whose subtype attribute equals "Locale". A dimension that
                // is not an IAsset throws, which aborts the whole tag before any list is
                // registered.
                for ( Dimension dim : dims )
                {
                    if ( dim instanceof IAsset )
                    {
                        IAsset asset = (IAsset) dim;

                        if ( "Locale".equals(asset.Get("subtype")) )
                        {
                            AssetId id = dim.getId();
                            
                            result.addRow(id.getType(), Long.toString(id.getId()),
                                          dim.getName());
                        }
                    }
                    else
                    {
                        // should never happen - only IAssets are expected as dimensions
                        throw new IllegalStateException("Asset.GetLocales tag implementation error: " +
                                                        "can't get subtype of dimension");
                    }
                }

                ics.RegisterList(list, result);

                break;
            }                
            case getlocale:
            {
                // Same input rules as getdimensions. The result goes to variables instead of a
                // list.
                DimensionableAssetInstance da = getOptionalDimensionableAssetInstance(ics, in, NAME);
                AssetId daid = getOptionalAssetId(in);

                if ( da == null && daid == null )
                {
                    throw new IllegalArgumentException("asset:getlocale does not " +
                                                       "specify either an asset instance " +
                                                       "name or type/id information");
                }
                
                String prefix = getRequiredString(in, PREFIX);
                Collection<Dimension> dims; 

                if ( da == null )
                {
                    DimensionableAssetManager dam = dsmf.getDimensionableAssetManager();

                    dims = dam.getDimensionsForAsset(daid);
                }
                else
                {
                    dims = da.getDimensions();
                }

                // For each Locale dimension it sets three variables; with prefix "loc" these are
                // loc:TYPE, loc:OBJECTID and loc:NAME. With several locales the last one's values
                // remain, and with none the variables are left untouched.
                for ( Dimension dim : dims )
                {
                    if ( dim instanceof IAsset )
                    {
                        IAsset asset = (IAsset) dim;

                        if ( "Locale".equals(asset.Get("subtype")) )
                        {
                            AssetId id = dim.getId();
                            
                            ics.SetVar(prefix + ":" + "TYPE", id.getType());
                            ics.SetVar(prefix + ":" + "OBJECTID", Long.toString(id.getId()));
                            ics.SetVar(prefix + ":" + "NAME", dim.getName());
                        }
                    }
                    else
                    {
                        // should never happen - only IAssets are expected as dimensions
                        throw new IllegalStateException("Asset.GetLocale tag implementation error: " +
                                                        "can't get subtype of dimension");
                    }
                }

                break;
            }                
            case dimensionparentrelationship:
            {
                // Valid only as a child of another AssetDimensionTags tag. Like asset, it adds to
                // the parent's list, but each entry pairs the GROUP argument with the type/id.
                BaseSeed parentTag = getBaseSeedParent();

                if ( parentTag instanceof AssetDimensionTags )
                {
                    String type = getRequiredString(in, TYPE);
                    String objectId = getRequiredString(in, ASSET_ID);
                    String group = getRequiredString(in, GROUP);

                    Map atts = (Map) parentTag.getAttributes(ics);

                    if ( atts != null )
                    {
                        List parentRelationships =
                            (List) atts.get(_DIM_PARENT_REL_LIST);
                        
                        if ( parentRelationships == null )
                        {
                            parentRelationships = new ArrayList();
                            atts.put(_DIM_PARENT_REL_LIST, parentRelationships);
                        }

                        // A non-numeric assetid makes Long.valueOf throw before anything is added
                        // to the list.
                        AssetId id = new AssetIdImpl(type, Long.valueOf(objectId));
                        DimensionableAssetInstance.DimensionParentRelationship dpr =
                            new DimParentRelationshipImpl(group, id);

                        parentRelationships.add(dpr);
                    }
                    else throw new Exception("Unexpected failure getting attributes in asset:dimensionparentrelationship");
                }
                else throw new IllegalArgumentException("asset:dimensionparentrelationship nested tag not supported as a child of " + getBaseSeedParent());

                break;
            }
            default : throw new IllegalArgumentException("Invalid tag method!");
        }

        return null;
    }



    ////////////////////////////////////////////////////////////////
    // Helper methods
    ////////////////////////////////////////////////////////////////

    
    private final DimensionableAssetInstance
        getOptionalDimensionableAssetInstance(ICS ics,
                                              FTValList in,
                                              String objName) throws Exception 
    {
        // Returns null when no object is bound under the argument's value. An object that exists
        // but is not dimensionable throws, with a message that depends on whether it is an IAsset
        // at all.
        Object asset = getOptionalObject(ics, in, objName);
        DimensionableAssetInstance result = null;
        
        if ( asset != null  )
        {
            if ( asset instanceof DimensionableAssetInstance )
            {
                // dimensionable asset
                result = (DimensionableAssetInstance) asset;
            }
            else if ( asset instanceof IAsset )
            {
                // Not Dimensionable asset
                throw new IllegalArgumentException("The asset referred to by tag argument named " +
                                                    getRequiredString(in, objName) +
                                                    " is not dimensionable.");
            }
            else
            {
                // wrong class - not asset
                throw new IllegalArgumentException("Tag argument named " +
                                                   getRequiredString(in, objName) +
                                                   " does not refer to a Dimensionable asset.");
            }
        }
        // else return null (no problem - optional)

        return result;
    }

    
    /**
     * Required variant: the object is looked up with getRequiredObject, and it is returned only
     * when it is a DimensionableAssetInstance. Otherwise it throws, with one message for a
     * non-dimensionable IAsset and another for any other class.
     */
    private final DimensionableAssetInstance
        getRequiredDimensionableAssetInstance(ICS ics,
                                              FTValList in,
                                              String objName) throws Exception 
    {
        Object asset = getRequiredObject(ics, in, objName);

        if ( asset instanceof DimensionableAssetInstance )
        {
            // dimensionable asset
            DimensionableAssetInstance result = (DimensionableAssetInstance) asset;

            return result;
        }

        if ( asset instanceof IAsset )
        {
            // Not Dimensionable asset
            throw new IllegalArgumentException("The asset referred to by tag argument named " +
                                                getRequiredString(in, objName) +
                                                " is not dimensionable.");
        }

        // wrong class - not asset
        throw new IllegalArgumentException("Tag argument named " +
                                           getRequiredString(in, objName) +
                                           " does not refer to a Dimensionable asset.");
    }


    /**
     * Builds its own factory from the ICS rather than using worker's. A dimensionid of -1 is
     * treated the same as no id, so the name is tried next. The loaded dimension may be null,
     * which callers must handle.
     */
    private final Dimension getRequiredDimension(ICS ics,
                                                 FTValList in) throws Exception
    {
        DimensionSupportManagerFactory dsmf = 
            DimensionSupportManagerFactory.getInstance(ics);
        DimensionManager dm = dsmf.getDimensionManager();

        Long id = getOptionalLong(in, DIMENSION_ID, -1L);
        String dimName = getOptionalString(in, DIMENSION_NAME, null);

        Dimension dim;

        if ( id != -1L )
        {
            // An id takes precedence over a name.
            dim = dm.loadDimension(id);
        }
        else if ( dimName != null )
        {
            dim = dm.loadDimension(dimName);
        }
        else
        {
            throw new IllegalArgumentException("No dimension specified (looked for id and " +
                                               "name but found neither so we can't load the " +
                                               "dimension).");
        }

        return dim;
    }


    /**
     * Both TYPE and OBJECTID must be present. With type="Page" and objectid="42" the result is
     * AssetIdImpl("Page", 42), but either value alone yields null. The OBJECTID argument name
     * differs from the assetid name used by the nested tags.
     */
    private final AssetId
        getOptionalAssetId(FTValList in) throws Exception
    {
        String type = getOptionalString(in, TYPE);
        Long id = getOptionalLong(in, OBJECTID, -1L);
        AssetId result = null;

        if ( type != null && id != -1L )
        {
            result = new AssetIdImpl(type, id);
        }

        return result;
    }
}

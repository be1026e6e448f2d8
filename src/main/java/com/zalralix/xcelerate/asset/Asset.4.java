package com.zalralix.xcelerate.asset;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.DimensionableAssetInstance;
import com.ralbevex.mda.DimensionableAssetParentInstance;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractNode;
import com.zalralix.framework.objects.AbstractObject;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.common.AssetDimensionManager;
import com.zalralix.xcelerate.common.AssetRatingManager;
import com.zalralix.xcelerate.common.DimParentManager;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.RatableUtil;
import com.zalralix.xcelerate.util.TextTo;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Base asset object. The static call* helpers look up the asset type, take the class name from its
 * "logic" field, and invoke that class's static method by reflection. Each returns null, or does
 * nothing, when the type is not found or the call fails. Failures are reported through ErrorCode:
 * -10001 for a missing class, -10002 for a missing method, and -10003 for any failure during the
 * call.
 */
public class Asset extends AbstractObject implements IAsset, IAbstractNode, DimensionableAssetInstance, DimensionableAssetParentInstance 

{   
    /**
     * Static and not final, so a change affects every Asset in the JVM.
     */
    public static boolean useDimension =true;

	/**
	 * Replaced wholesale in LoadFromList with the list returned by WebReferencesManager.getUrls.
	 */
	protected List<WebReferencesBean> webReferences = new ArrayList<WebReferencesBean>();
 /** Create and Load an asset by id and version
  * @param ics ICS
  * @param lObjectId Long object id
  * @param iObjectVersion Integer object version
  * @param sAssetType String asset type
  * @param bCheckOut boolean lock the asset
  * @param loadoption int asset load option
 * @return asset
  */
    public static IAsset callLoad(ICS ics, Long lObjectId, Integer iObjectVersion, String sAssetType, boolean bCheckOut, int loadoption)
    {
        // -1 is passed as the dependency type when the caller gives none.
        return callLoad(ics,lObjectId, iObjectVersion, sAssetType, bCheckOut, loadoption, -1);
    }

    public static IAsset callLoad(ICS ics, Long lObjectId, Integer iObjectVersion, String sAssetType, boolean bCheckOut, int loadoption, int deptype) 
    {
        IAsset asset = null;
        String sClass = null;

        try {
            // look up the asset type
            AssetType at = LookupAssetType(ics, sAssetType);

            // only if we have a valid AssetType continue on
            if (at != null) {
                // get the class type from the AssetType
                sClass = at.Get("logic");
                // get the class instance from the name
                Class c = Class.forName(sClass);

                // parameter types of the method to look up
                Class[] api = {ICS.class, Long.class, Integer.class, Boolean.TYPE, String.class, Integer.class, Integer.TYPE};

                // locate the method we want to call
                Method m = c.getMethod("Load", api);

                // make the call
                asset = (IAsset)m.invoke(null, new Object[]{ics, lObjectId, iObjectVersion, new Boolean(bCheckOut), sAssetType, new Integer(deptype), new Integer(loadoption)});
            }
        }
      catch (ClassNotFoundException exception) {
            String sMessage = "Error: could not find class " + sClass + " in Asset.callLoad() " + " pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10001, sMessage);
        }
      catch (NoSuchMethodException exception) {
            String sMessage = "Error: could not find method Load in Asset.callLoad() pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10002, sMessage);
        }
      catch (InvocationTargetException ex) {
        // The wrapped exception is unwrapped so the log shows the real cause from the logic class
        // rather than the reflection wrapper.
        Throwable x = ex.getTargetException();
        String sMessage = "Error: error invoking method Load in Asset.callLoad() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, x);
        ErrorCode.Set(ics, -10003, sMessage);

    }
    catch (Exception exception) {
          String sMessage = "Error: error invoking method Load in Asset.callLoad() pagename:" + ics.GetVar("pagename");
          getLog().error(sMessage, exception);
          ErrorCode.Set(ics, -10003, sMessage);

      }

        return asset;
    }

    public static IAsset callLoad(ICS ics, String field, String value, String sAssetType, String site) 
    {        
        // 2 is the default load option throughout this class.
        return callLoad(ics, field, value, sAssetType, 2, site);
    }

    public static IAsset callLoad(ICS ics, String field, String value, String sAssetType, int loadoption, String site) 
    {        
        IAsset asset = null;
        String sClass = null;

        try {
            // look up the asset type
            AssetType at = LookupAssetType(ics, sAssetType);

            // only if we have a valid AssetType continue on
            if (at != null) {
                // get the class type from the AssetType
                sClass = at.Get("logic");
                // get the class instance from the name
                Class c = Class.forName(sClass);

                // parameter types of the method to look up
                Class[] api = {ICS.class, String.class, String.class, String.class, Integer.class, Integer.TYPE, String.class};

                // locate the method we want to call
                Method m = c.getMethod("Load", api);

                // make the call
                asset = (IAsset)m.invoke(null, new Object[]{ics, field, value, sAssetType, new Integer(-1), new Integer(loadoption), site});
            }
        }
        catch (ClassNotFoundException exception) {
            String sMessage = "Error: could not find class " + sClass + " in Asset.callLoad()" + " pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10001, sMessage);
        }

        catch (NoSuchMethodException exception) {
            String sMessage = "Error: could not find method Load in Asset.callLoad() pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10002, sMessage);
        }
        catch (InvocationTargetException ex) {
        Throwable x = ex.getTargetException();
        String sMessage = "Error: error invoking method Load in Asset.callLoad() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, x);
        ErrorCode.Set(ics, -10003, sMessage);

    }
    catch (Exception exception) {
            String sMessage = "Error: error invoking method Load in Asset.callLoad() pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10003, sMessage);

            }
        return asset;
    }

    /**
     * Nothing is returned; a caller learns of a failure only through ErrorCode.
     */
    public static void callGetPubDepsAll(ICS ics, String assetType, IAsset[] assets, AssetList list, String listname)
    {
        String sClass = null;

        try {
            // look up the asset type
            AssetType at = LookupAssetType(ics, assetType);

            // only if we have a valid AssetType continue on
            if (at != null) {
                // get the class type from the AssetType
                sClass = at.Get("logic");
                // get the class instance from the name
                Class c = Class.forName(sClass);

                // parameter types of the method to look up
                Class[] api = {ICS.class, String.class, IAsset[].class, AssetList.class, String.class};

                // locate the method we want to call
                Method m = c.getMethod("getPubDepsAll", api);

                // make the call
                m.invoke(null, new Object[]{ics, assetType, assets, list, listname});
            }
        }
        catch (ClassNotFoundException exception) {
            String sMessage = "Error: could not find class " + sClass + " in Asset.callGetPubDepsAll()" + " pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10001, sMessage);
        }
        catch (NoSuchMethodException exception) {
            String sMessage = "Error: could not find method getPubDepsAll in Asset.callGetPubDepsAll() pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10002, sMessage);
        }
        catch (InvocationTargetException ex) {
        Throwable x = ex.getTargetException();
        String sMessage = "Error: error invoking method getPubDepsAll in Asset.callGetPubDepsAll() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, x);
        ErrorCode.Set(ics, -10003, sMessage);

    }
    catch (Exception exception) {
        String sMessage = "Error: error invoking method getPubDepsAll in Asset.callGetPubDepsAll() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, exception);
        ErrorCode.Set(ics, -10003, sMessage);

            }
    }

    /**
     * Validates every id in the list, then delegates to the logic class's LoadAll. Uses load
     * option 2.
     */
    public static IAsset[] callLoadAll(ICS ics, String sAssetType, IList inputList, String idfield, Integer depType)
    {
        return callLoadAll(ics, sAssetType, inputList, idfield, depType, 2);
    }

    public static IAsset[] callLoadAll(ICS ics, String sAssetType, IList inputList, String idfield, Integer depType, int loadoption)
    {
        IAsset[] assets = null;
        String sClass = null;

        try {
            // look up the asset type
            AssetType at = LookupAssetType(ics, sAssetType);

            // only if we have a valid AssetType continue on
            if (at != null) {
            // All ids are checked before any reflection happens, so one bad row means nothing is
            // loaded. The NumberFormatException, or a NoSuchFieldException from getValue, lands in
            // the generic catch as -10003 and null is returned. Rows are 1-based.
            for(int i = 1; inputList.moveTo(i); i++)
            {
                // A null from TextTo.aLong is treated as an invalid id.
                if(TextTo.aLong(inputList.getValue(idfield)) == null)
                {
                    throw new NumberFormatException("The given input string is not a valid ID: " + inputList.getValue(idfield));
                }
            }
                // get the class type from the AssetType
                sClass = at.Get("logic");
                // get the class instance from the name
                Class c = Class.forName(sClass);

                // parameter types of the method to look up
                Class[] api = {ICS.class, String.class, IList.class, String.class, Integer.class, Integer.TYPE};

                // locate the method we want to call
                Method m = c.getMethod("LoadAll", api);

                // make the call
                assets = (IAsset[])m.invoke(null, new Object[]{ics, sAssetType, inputList, idfield, depType, new Integer(loadoption)});
            }
        }
        catch (ClassNotFoundException exception) {
            String sMessage = "Error: could not find class " + sClass + " in Asset.callLoadAll()" + " pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10001, sMessage);
        }
        catch (NoSuchMethodException exception) {
            String sMessage = "Error: could not find method LoadAll in Asset.callLoadAll() pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10002, sMessage);
        }
        catch (InvocationTargetException ex) {
        Throwable x = ex.getTargetException();
        String sMessage = "Error: error invoking method LoadAll in Asset.callLoadAll() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, x);
        ErrorCode.Set(ics, -10003, sMessage);

    }
    catch (Exception exception) {
        String sMessage = "Error: error invoking method LoadAll in Asset.callLoadAll() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, exception);
        ErrorCode.Set(ics, -10003, sMessage);

            }
        return assets;
    }
    public static IAsset[] callLoadAll(ICS ics, String sAssetType, String ids, char delim, Integer depType, int loadoption)
    {
        IAsset[] assets = null;
        String sClass = null;

        try {
            // look up the asset type
            AssetType at = LookupAssetType(ics, sAssetType);

            // only if we have a valid AssetType continue on
            if (at != null) {
                //ensure validity of id string
                String[] idstrs = ids.split("\\" + Character.toString(delim));
                for(int i=0;i<idstrs.length;i++)
                    if(TextTo.aLong(idstrs[i]) == null)
                    {
                        throw new NumberFormatException("The given input string is not a valid ID: " + idstrs[i]);
                    }
                // get the class type from the AssetType
                sClass = at.Get("logic");
                // get the class instance from the name
                Class c = Class.forName(sClass);

                // parameter types of the method to look up
                Class[] api = {ICS.class, String.class, String.class, char.class, Integer.class, Integer.TYPE};

                // locate the method we want to call
                Method m = c.getMethod("LoadAll", api);

                // make the call
                assets = (IAsset[])m.invoke(null, new Object[]{ics, sAssetType, ids, new Character(delim), depType, new Integer(loadoption)});
            }
        }
        catch (ClassNotFoundException exception) {
            String sMessage = "Error: could not find class " + sClass + " in Asset.callLoadAll()" + " pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10001, sMessage);
        }
        catch (NoSuchMethodException exception) {
            String sMessage = "Error: could not find method LoadAll in Asset.callLoadAll() pagename:" + ics.GetVar("pagename");
            getLog().error(sMessage, exception);
            ErrorCode.Set(ics, -10002, sMessage);
        }
        catch (InvocationTargetException ex) {
        Throwable x = ex.getTargetException();
        String sMessage = "Error: error invoking method LoadAll in Asset.callLoadAll() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, x);
        ErrorCode.Set(ics, -10003, sMessage);

    }
    catch (Exception exception) {
        String sMessage = "Error: error invoking method LoadAll in Asset.callLoadAll() pagename:" + ics.GetVar("pagename");
        getLog().error(sMessage, exception);
        ErrorCode.Set(ics, -10003, sMessage);

            }
        return assets;
    }

    /** Load an array of assets based on a list of object ids.
     * 
     * Iterates over the given list of ids and calls callLoad() for each id.
     * @param ics ics object provides interface to session variables and database access
     * @param sAssetType String asset type
     * @param inputList List of object ids and optionaly object version id pairs.
     * @param idfield Field name specifying the id in the given list.
     * @param depType dependency type, or null
     * @return An array of assets.
     */
    public static IAsset[] LoadAll(ICS ics, String sAssetType, IList inputList, String idfield, Integer depType)
    {
        return LoadAll(ics, sAssetType, inputList, idfield, depType, 2);
    }
    
    /**
     * The result has one slot per row, in row order. A row that fails keeps a null slot, so
     * indexes still line up with rows. A null list gives an empty array.
     */
    public static IAsset[] LoadAll(ICS ics, String sAssetType, IList inputList, String idfield, Integer depType, int loadoption)
    {
        Vector errors = new Vector();
        int numItems = (inputList != null)?inputList.numRows():0;
        IAsset assets[] = new IAsset[numItems];

        // 3 moves to an absolute row number
        for (int i=0; inputList != null && inputList.moveToRow(3, i + 1); i++)
        {
            Long objectId = null;
            Integer version = null;

            try {
                objectId = TextTo.aLong(inputList.getValue(idfield));
            }
            catch (NoSuchFieldException e) {
                // A missing id field is recorded as an error, but the load is still attempted with
                // a null id.
                String thiserror = "LoadAll error: No " + idfield + " in " + inputList.getName();
                errors.addElement(thiserror);
                getLog().error(thiserror);
            }
            // get object version
            try {
                // A missing version column is only logged. The version stays null and no error is
                // recorded.
                version = TextTo.anInteger(inputList.getValue("oversion"));
            }
            catch (NoSuchFieldException e) {
                getLog().error(e, e);
            }
            // A null depType selects the overload that passes -1.
            if (depType != null) {
                assets[i] = callLoad(ics,objectId, version, sAssetType, false, loadoption, depType.intValue());
            } else {
                assets[i] = callLoad(ics, objectId, version, sAssetType, false, loadoption);
            }
            if (assets[i] == null)
            {
                // ErrorCode.Get is read right after the failed call, before the next row's
                // callLoad can overwrite the code, so each message carries its own cause.
                String thiserror = "error:" + ErrorCode.Get(ics) + " loading " + sAssetType + " id:" + objectId;
                errors.addElement(thiserror);
                getLog().error(thiserror);
            }
        }
        // any errors loading?
        if (errors.size() != 0) {
            String[] errorStrings = new String[errors.size()];
            errors.copyInto(errorStrings);
            // Individual failures are reported together as -12004. When nothing failed, the code
            // is cleared so a stale value from an earlier call is not left behind.
            ErrorCode.Set(ics, -12004, errorStrings);
        }
        else {
            ErrorCode.Clear(ics);
        }
        return assets;
    }

    /** Load an array of assets based on a delimited string of object ids.
     * 
     * Iterates over the given ids and calls Load() for each id.
     * @param ics ics object provides interface to session variables and database access
     * @param sAssetType String asset type
     * @param ids String of object ids.
     * @param delim Delimiter between the ids.
     * @param depType dependency type
     * @return An array of assets.
     */
    public static IAsset[] LoadAll(ICS ics, String sAssetType, String ids, char delim, Integer depType)
    {
        return LoadAll(ics, sAssetType, ids, delim, depType, 2);
    }
    
    /**
     * One slot per non-empty token. An id that does not parse leaves a null slot and is recorded
     * as an error; the remaining ids are still loaded.
     */
    public static IAsset[] LoadAll(ICS ics, String sAssetType, String ids, char delim, Integer depType, int loadoption)
    {
        Vector errors = new Vector();
        char d[] = new char[1];
        d[0] = delim;
        // StringTokenizer skips empty tokens, so "1,,2" yields two ids and an array of length 2.
        StringTokenizer idsTok = new StringTokenizer(ids, new String(d));
        IAsset assets[] = new IAsset[idsTok.countTokens()];

        for (int i=0;idsTok.hasMoreElements(); i++)
        {
            Long objectId = null;
            Integer version = null;
            String nextid = (String) idsTok.nextElement();

            objectId = TextTo.aLong(nextid);
            if(objectId != null)
            {
                // This calls Asset.Load directly rather than dispatching through the type's logic
                // class as callLoad does. The version is always null here.
                assets[i] = (IAsset) Asset.Load(ics, objectId, version, false, sAssetType, depType, loadoption);
            
                if (assets[i] == null)
                {
                    String thiserror = "error:" + ErrorCode.Get(ics) + " loading " + sAssetType + " id:" + objectId;
                    errors.addElement(thiserror);
                    getLog().error(thiserror);
                }
            }
            else
            {
                    String thiserror = "Error: Asset.LoadAll() invalid object identifier " + nextid + " pagename:" + ics.GetVar("pagename");
                    errors.addElement(thiserror);
                    getLog().error(thiserror);
            }
        }
        // any errors loading?
        if (errors.size() != 0) {
            String[] errorStrings = new String[errors.size()];
            errors.copyInto(errorStrings);
            // Unlike the list variant, the error code is not cleared when every id loads.
            ErrorCode.Set(ics, -12004, errorStrings);
        }
        return assets;
    }

    /** Load an array of assets based on data in a list of asset fields.
     * 
     * Assumes all needed asset fields are present in the given list and creates
     * a new Asset object for each entry in the list.
     * @param ics ics object provides interface to session variables and database access
     * @param sAssetType String asset type
     * @param inputList List of asset field rows.
     * @param idfield Field name specifying the id in the given list.
     * @return An array of assets.
     */
    public static IAsset[] LoadFromList(ICS ics, String sAssetType, IList inputList, String idfield)
    {
        return LoadFromList(ics, sAssetType, inputList, idfield, 2);
    }

        /**
         * Builds each asset from the row's own columns via Gather instead of querying per asset.
         * The list must already hold every field the type needs. A null or empty list gives an
         * array of its row count with no slots filled.
         */
        public static IAsset[] LoadFromList(ICS ics, String sAssetType, IList inputList, String idfield, int loadoption)
    {
        DimensionSupportManagerFactory dsmf = DimensionSupportManagerFactory.getInstance(ics);
        Vector errors = new Vector();
        int numItems = (inputList != null)?inputList.numRows():0;
        IAsset assets[] = new IAsset[numItems];

        if (inputList != null && inputList.hasData()) 
        {
            // 3 moves to an absolute row number
            for (int i=0; inputList.moveToRow(3, i + 1); i++)
            {
                Long objectId = null;
                try {
                    objectId = TextTo.aLong(inputList.getValue(idfield));
                }
                catch (NoSuchFieldException e) {
                    // This -12001 does not survive, because the code is cleared after the loop.
                    ErrorCode.Set(ics, -12001);
                    getLog().error(e, e);
                }
                // create assets from data in list
                IAsset result = CreateIAsset(ics, sAssetType);
                boolean lazyload = true;
                // Only load options 1 and 3 load eagerly. The default 2, and any other value,
                // leaves children and publishing data unloaded and only marks them as not loaded.
                if (loadoption == 1 || loadoption == 3) lazyload = false;
                ((Asset)result).Gather(ics, inputList, lazyload);
                assets[i] = result;
                if (assets[i] != null)
                {
                    if (!lazyload)
                    {
                        assets[i].LoadAllChildren(ics);
                    }
                    else 
                    {
                        assets[i].SetChildrenLoaded(false);
                    }
                    if (!lazyload)
                    {
                        assets[i].LoadAssetPub(ics);
                    }
                    else 
                    {
                        assets[i].SetAssetPubLoaded(false);
                    }
                    // Dimension data is loaded only when the asset supports dimensions and the
                    // type's storage name has them enabled.
                    if (assets[i] instanceof DimensionableAssetInstance && useDimension(ics,assets[i].getAssetType(ics).getStorageName()))
                    {
                        DimensionableAssetInstance dai = (DimensionableAssetInstance)assets[i];
                        try {
                            AssetDimensionManager adm = dsmf.getAssetDimensionManager(assets[i].getAssetType(ics).getStorageName());
                            dai.setDimensions(adm.getDimensionValues(objectId).getDimensions());
                            DimParentManager dtm = dsmf.getDimGroupManager(assets[i].getAssetType(ics).getStorageName());
                            dai.setDimensionableAssetParents(dtm.getDimGroupValues(objectId).getDimParents());
                        }
                        catch (AssetException e) {
                            // Dimension failures are only logged and do not count toward -12004.
                            getLog().error("Failure loading dimension data", e);
                        }
                        
                    }
            
                    // load ratings info if assettype is rateable
                    if(RatableUtil.getInstance().isRatableAssetType(ics,sAssetType)){
                        AssetRatingManager arm = new AssetRatingManager(ics, assets[i].getAssetType(ics).getStorageName());
                        ((Asset)assets[i]).setRatings(arm.getRatingValues(objectId).getRatings());
                    }
                    // load tagging info
                    ((Asset)assets[i]).setTags(_getTagsHelper(ics,assets[i].getAssetType(ics).getStorageName(), assets[i].GetObjectId()));
                    try {
                        WebReferencesManager webReferencesManager = new WebReferencesManager(ics);
                        ((Asset)assets[i]).webReferences = webReferencesManager.getUrls(((Asset)assets[i]).getId()); 
                    } catch (AssetException e) { 
                        // URL loading failures are only logged, and the asset keeps its previous
                        // webReferences list.
                        getLog().error("Failure loading asset urls", e); 
                    }                    
                }
                else
                {
                    String thiserror = "error:" + ErrorCode.Get(ics) + " loading " + sAssetType + " id:" + objectId;
                    errors.addElement(thiserror);
                    getLog().error(thiserror);
                }
            }
        }
        // Codes set while processing rows are cleared here. Afterwards the caller sees either no
        // code or -12004 carrying every collected message.
        ErrorCode.Clear(ics);
        // any errors loading?
        if (errors.size() != 0) {
            String[] errorStrings = new String[errors.size()];
            errors.copyInto(errorStrings);
            ErrorCode.Set(ics, -12004, errorStrings);
        }
        return assets;
    }


    /** Read a record into this asset.
    *@param ics A valid ICS object instance
    *@param aValue list of name-value pairs
    *@param deptype dependency type
    */
    @Override
    public int Read(ICS ics, FTValList aValue, int deptype)
    {
        // A read without a load option uses 2.
        return Read(ics, aValue, deptype, 2);
    }

    @Override
    public int Read(ICS ics, FTValList aValue)
    {
        // With neither a dependency type nor a load option, this reads with -1 and 2.
        return Read(ics, aValue, -1, 2);
    }

}

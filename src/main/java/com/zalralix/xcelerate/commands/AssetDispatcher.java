package com.zalralix.xcelerate.commands;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.commands.ObjectDispatcher;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetAssociation;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.ISitePlan;
import com.zalralix.xcelerate.util.TextTo;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Entry points for the asset tag commands. Each public method takes the calling ICS and the tag's
 * arguments in vIn. It reports problems by logging and by setting an error code, usually -10004
 * for a missing argument and -10005 for a name with no loaded object. It returns the value of
 * sReturn, which no method here ever sets to anything but null.
 */
public class AssetDispatcher extends ObjectDispatcher
{
    /**
     * A single shared logger, used by every command in this class through getLog().
     */
    private static final Log asset_log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.asset");
    private static Log getLog() {
            return asset_log;
    }
    /**
     * Matches the NAMESPACE argument name that ExportInXSDSchema reads as a literal string.
     */
    public static final String NAMESPACE = "NAMESPACE";
    /**
     * Matches the OUTLISTPREFIX argument name that ExportInLists reads as a literal string.
     */
    public static final String OUTLISTPREFIX = "OUTLISTPREFIX";

    /**
     * Creates an instance of an asset type.
     * <p> Input argument names:
     * <ul>
     *   <li> TYPE      type of the instance
     * </ul>
     * <p> The remaining arguments are handled by ObjectDispatcher.Create.
     **/
    public static String Create  (ICS ics, FTValList vIn)
    {
    // This is the common pattern for type-level commands. Resolve TYPE, fill in CLASS and ARG1,
    // then hand off to ObjectDispatcher. When TYPE fails, GetTypeAttribute has already logged and
    // set the error.
    String  sReturn = null ;
    AssetType type;

        if ((type = GetTypeAttribute(ics, vIn)) != null)
        {
            // CLASS and ARG1 are written into the caller's vIn itself. Any values the caller put
            // there are replaced, and the change remains after the call.
            vIn.setValString ("CLASS", type.getAssetClass().getName());
            vIn.setValString ("ARG1", type.Get("assettype"));
            sReturn = ObjectDispatcher.Create(ics, vIn) ;
        }
      return sReturn;
    }

    /**
     * Deinstalls an asset type.
     * <p> Input argument names:
     * <ul>
     * <li>TYPE           type of asset (ex ft_image)
     * </ul>
     * <p> The remaining arguments are handled by ObjectDispatcher.Deinstall.
     **/
    public static String Deinstall(ICS ics, FTValList vIn)
    {
    String  sReturn = null ;
    AssetType type;

        // Follows the same TYPE, CLASS and ARG1 pattern as Create, and overwrites those two keys
        // in vIn.
        if ((type = GetTypeAttribute(ics, vIn)) != null)
        {
            vIn.setValString ("CLASS", type.getAssetClass().getName());
            vIn.setValString ("ARG1", type.Get("assettype"));
            sReturn = ObjectDispatcher.Deinstall(ics, vIn);
        }
      return sReturn;
    }


    /**
     * Gets a string containing the proper target for the given IAsset object.
     *
     * Arguments:
     * NAME => name of the IAsset in the Futuretense space [Required]
     * PARENT => name of the calling IAsset in the Futuretense space
     * TARGET => fwid of the intended parent publication
     * OUTNAME => name of the string to be set in the Futuretense space
     *
     * Returned:
     * Nothing, no errors.
     */
    public static String GetExportFile(ICS ics, FTValList vIn)
    {
        //  Start with 'nothing found'
        String	sReturn = null;
        // Resolves NAME, and PARENT if given, from the object space and writes path plus file name
        // to the OUTNAME variable.
        String	sName;

        //  Get the name of the IAsset we're worried about right now
        if ((sName = vIn.getValString("NAME")) == null)
        {
            String sMessage = "Error: Asset.GetExportFile() missing argument NAME pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
            return sReturn;
        }

        //	Look up the IAsset object in the FT space
        IAsset oIAsset = (IAsset)ics.GetObj(sName);

        //  Bail out if the IAsset is not loaded
        if (oIAsset == null)
        {
            getLog().error("Error in Asset.GetExportFile(): no object named "+sName+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return sReturn;
        }

        //  Get the name of the parent asset in the FT space, and prepare to hold the loaded parent asset
        String		pName	= vIn.getValString("PARENT");
        IAsset		parentPageAsset	= null;

        //  If the parent name was passed in, look up the parent asset
        if (pName != null)
        {
            // PARENT is optional. Once given, though, it must name a loaded object, or the call
            // fails with -10005 before OUTNAME is checked.
            if ((parentPageAsset = (IAsset)ics.GetObj(pName)) == null)
            {
                getLog().error("Error in Asset.GetExportFile(): no object named "+pName+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10005);
                return sReturn;
            }
        }

        //  Parse the expected Long from the passed-in TARGET string
        Long		target	= TextTo.aLong(vIn.getValString("TARGET"));
        // OUTNAME is checked only after NAME and PARENT resolve, so a missing parent is reported
        // first.
        String		outVar = vIn.getValString("OUTNAME");

        if (outVar == null)
        {
            String sMessage = "Error: Asset.GetExportFile() missing argument 'OUTNAME' pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
            return sReturn;
        }

        //  Get the export path from the IAsset
        String exportPath	= oIAsset.GetExportPath(ics, parentPageAsset, target);
        // A null path still yields an absolute file. Path "/a/b" with file "x.html" gives
        // "/a/b/x.html", and a null path gives "/x.html".
        String exportFile;

        //  Add the export path and file to the passed-in variable name
        if (exportPath == null)
            exportFile = "/"+oIAsset.GetFileName(ics, null, target);
        else
            exportFile = exportPath +"/"+oIAsset.GetFileName(ics, null, target); 
        
        // Only the OUTNAME variable carries the result. The method itself always returns null.
        ics.SetVar(outVar, exportFile);

        //  Return, no error
        return sReturn;
    }


    /**
     * Voids the IAsset
     * Input argument names:
     *   NAME         - name of the IAsset object in FT space
     **/
    public static String  Void  (ICS ics, FTValList vIn)
    {
        //	Prepare for error checking
        String sReturn	= null;
        String sName	= null;

        //	Retrieve the IAsset to be worked on, and do so only if it's 
        //	valid
        if ((sName = vIn.getValString("NAME")) != null)
        {
            IAsset oIAsset;
            // The result of Void is not checked. On success the error code is left as it was
            // before this call.
            if ((oIAsset = (IAsset)ics.GetObj(sName)) != null)
            {
                //	Void it; the resulting status is not reported
                oIAsset.Void(ics);
            }
            else {
                String sMessage = "Error: AssetDispatcher.Void() no object named "+sName+" pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage);
                ErrorCode.Set(ics, -10005, sMessage);
            }
      }
      else {
            String sMessage = "Error: AssetDispatcher.Void() missing argument NAME pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
      }
      return sReturn;
    }


    /**
     * Saves the IAsset
     * Input argument names:
     *   NAME         - name of the IAsset object in FT space
     *   FLUSH        - flush object if successfully saved (default is false)
     **/
    public static String  Save  (ICS ics, FTValList vIn)
    {
    String  sReturn = null;
    String  sName;
    int    status;

        if ((sName = vIn.getValString("NAME")) != null)
        {
            IAsset oIAsset;
            if ((oIAsset = (IAsset)ics.GetObj(sName)) != null)
            {
                // FLUSH removes the object from the space only when the save returned 0 and FLUSH
                // is exactly "true". The match is case-sensitive, so "TRUE" does not flush.
                if ((status = oIAsset.Save(ics)) == 0 && "true".equals(vIn.getValString("FLUSH"))) {
                    ics.SetObj(sName, null);
                }
                // The save status becomes errno whether or not it is 0, so callers can read the
                // failure code.
                ics.SetErrno(status);
            }
            else {
                String sMessage = "Error: AssetDispatcher.Save() no object named "+sName+" pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage);
                ErrorCode.Set(ics, -10005, sMessage);
            }
        }
        else {
            String sMessage = "Error: AssetDispatcher.Save() missing argument NAME pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
        }
        return sReturn;
    }

    /**
     * Explicitly touch asset updatedDate and set updatedBy
     * Input argument names:
     *   NAME         - name of the IAsset object in FT space
     *   POSTSAVEEVENT - fire post save event if true
     *   NOTIFYAPPROVAL - notify the approval system if true
     *   FLUSH        - flush object if successfully saved (default is false)
     **/
    public static String  touch  (ICS ics, FTValList vIn)
    {
    String  sReturn = null;
    String  sName;
    int    status;

        if ((sName = vIn.getValString("NAME")) != null)
        {
            IAsset oIAsset;
            if ((oIAsset = (IAsset)ics.GetObj(sName)) != null)
            {
                // These flags and FLUSH compare case-sensitively against "true". Any other value,
                // "True" included, counts as false.
                boolean postSaveEvent = "true".equals(vIn.getValString("POSTSAVEEVENT"));
                boolean notifyApprovalSystem = "true".equals(vIn.getValString("NOTIFYAPPROVAL"));
                // As in Save, the object is flushed only when touch returns 0 and FLUSH is "true".
                // The status becomes errno in every case.
                if ((status = oIAsset.touch(ics, postSaveEvent, notifyApprovalSystem)) == 0 && "true".equals(vIn.getValString("FLUSH"))) {
                    ics.SetObj(sName, null);
                }
                ics.SetErrno(status);
            }
            else {
                String sMessage = "Error: AssetDispatcher.Save() no object named "+sName+" pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage);
                ErrorCode.Set(ics, -10005, sMessage);
            }
        }
        else {
            String sMessage = "Error: AssetDispatcher.Save() missing argument NAME pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
        }
        return sReturn;
    }

    /**
     * Saves a collection of assets[PREFIX0..PREFIX{0+PREFIXTotal-1}] into the same target system
     *
     * Input argument names:
     *   PREFIX         - base name of consecutive asset objects in the FT space
     *   PREFIXTotal    - variable contains number of assets to process (starting with 0)
     *   TYPE           - asset type of the assets
     **/
    public static String  SaveAll  (final ICS ics, final FTValList vIn)
    {
        //  Start with no variables making it back to the calling space
        final String sReturn = null;

        //  Get the base name of the iteration
        final String sPrefix = vIn.getValString("PREFIX");

        // The count comes from the page variable PREFIX+"Total", not from vIn. With PREFIX "a" and
        // aTotal "3", it saves a0, a1 and a2.
        if (sPrefix == null)
        {
            getLog().error("error: PREFIX argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return sReturn;
        }

        //	Get the total objects contained in the FT space under the iteration prefix
        int totalCount = 0;
        // An absent Total variable also lands in the catch below, because parsing a null string
        // throws NumberFormatException.
        try
        {
            //  Retrieve the variable containing the total assets to work on
            //  Will not work if not numeric
            totalCount = Integer.parseInt(ics.GetVar(sPrefix+"Total"));
        }
        catch (NumberFormatException e)
        {
            ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE);
            getLog().error("error: "+sPrefix+"Total variable containing number of assets to save is required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"), e);
            return sReturn;
        }

        //	Pull them all into an array
        final IAsset[]	assets	= new IAsset[totalCount];
        // Names with no object in the space leave a null slot in the array. The array keeps
        // totalCount entries.
        for (int i = 0; i < totalCount; i++)
            assets[i] = (IAsset)ics.GetObj(sPrefix+i);

        //  Extract a type from the type argument
        AssetType type;

        // TYPE is checked only after the array is built. A bad TYPE means nothing is saved, and
        // the error code comes from GetTypeAttribute.
        if ((type = GetTypeAttribute(ics, vIn)) != null) {
            Asset.callSaveAll (ics, type.getStorageName(), assets, false);
        }
        return sReturn;
    }


    /**
     * Share the IAsset to a set of publications
     * Input argument names:
     *   NAME         - name of the IAsset object in FT space
     *   PUBLIST      - comma separated list of pubId's
     **/
    public static String  Share  (ICS ics, FTValList vIn)
    {
        String  sReturn = null;
        String  sName;
        int		status;

        if ((sName = vIn.getValString("NAME")) != null)
        //	Retrieve the IAsset object to work on
        {
            //	Get the IAsset
            IAsset oIAsset;
            if ((oIAsset = (IAsset)ics.GetObj(sName)) != null)
            {
                //	Get the list of publication ID's passed in as the argument
                String	sPubIdList;
                // PUBLIST is handed to Share as given, with no parsing here. The share status
                // becomes errno.
                if ((sPubIdList = vIn.getValString("PUBLIST")) != null)
                {
                    //	Share to the specified PubId's
                    status = oIAsset.Share(ics, sPubIdList);
                    ics.SetErrno(status);
                }
                else {
                    String sMessage = "Error: AssetDispatcher.Share() missing argument PUBLIST pagename:"+ics.GetVar("pagename");
                    getLog().error(sMessage);
                    ErrorCode.Set(ics, -10004, sMessage);
                }
            }
            else {
                String sMessage = "Error: AssetDispatcher.Share() no object named "+sName+" pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage);
                ErrorCode.Set(ics, -10005, sMessage);
            }
        }
        else {
            String sMessage = "Error: AssetDispatcher.Share() missing argument NAME pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
        }
        return sReturn;
    }

    //  Sites
    //%%*
    //% assettool_Sites returns a list of the pubids associated with
    // an asset in LIST.
    //% Input: NAME         name used during setting
    //* Input: OBJECTID     asset id, used with TYPE when NAME is not given
    //* Input: TYPE         type name of instance
    //* Input: LIST         list name of output
    //* Input: PUBID        optional pubid to filter publications by
    //%*
    public static String Sites (ICS ics, FTValList vIn)
    {
        Long		lPubId;
        String		sPubId;
        String assetid = vIn.getValString("OBJECTID");
        String name = vIn.getValString("NAME");
        String assettype = vIn.getValString("TYPE");

        //  Validate the parameter block to see if required items were passed in
        if (name == null && (assetid == null || assettype == null))
        {
            getLog().error("error: NAME or OBJECTID+TYPE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //  Use the name to get the asset's identity
        if (name != null)
        {
            //	Get the IAsset from the current FT serverthread's variable space
            IAsset	asset = (IAsset)ics.GetObj(name);

            //	If the asset was not found, log and set the error
            if (asset == null)
            {
                getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10005);	 return null;
            }

            //  Take the id and type from the loaded asset
            assetid = asset.GetObjectId().toString();
            // NAME wins over OBJECTID and TYPE; both are replaced from the loaded asset. That
            // asset must already carry an id, because GetObjectId() is dereferenced on the line
            // above.
            assettype = asset.GetObjectType();
        }

        //	Extract the FT list name to hold our publications return set
        String		sList	= vIn.getValString("LIST");

        if (sList == null)
        {
            getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Check if we need to filter the publications to just the one
        sPubId = vIn.getValString("PUBID");
        lPubId = TextTo.aLong(sPubId);

        //	Call the publication list retrieval in Asset
        Asset.Sites(ics, assettype, assetid, sList, lPubId);
        return null;
    }
    //%%*
    //% assettool_GetAssetType returns the AssetType of an IAsset.
    //% Input: NAME         name used to get loaded IAsset
    //* Input: OUTNAME      variable name for attribute value
    //%*
    public static String GetAssetType(ICS ics, FTValList vIn)
    {
       AssetType type = null;
       String name = vIn.getValString("NAME") ;
       if (name == null)
       {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null ;
        }
        IAsset asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005) ;
            return null ;
        }
        String outName = vIn.getValString("OUTNAME") ;
        if (outName == null)
        {
            getLog().error("error: OUTNAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004) ;
            return null ;
        }
        // OUTNAME receives the AssetType object itself through SetObj, not a string variable.
        type = asset.getAssetType(ics);
        if (type == null)
        {
            getLog().error("error: unable to get asset type for \""+name+"\" asset, in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005) ;
            return null ;
        }
        // An AssetType that fails to resolve is reported with -10005, the same code as a missing
        // object.
        ics.SetObj(outName, type);
        return null ;
    }
    /**
     * Helpers to extract type information
     **/
    private static AssetType GetTypeAttribute(ICS ics, FTValList vIn)
    {
        // Returns null in two cases, with different codes: -10004 when TYPE is missing, and -12006
        // when the type will not load. Callers check only for null, because the code is already
        // set here.
        AssetType   result   = null;
        String      sType;
        if ((sType = vIn.getValString("TYPE")) != null)
        {
            //  Load the AssetType named by the TYPE argument
            if ((result = AssetType.Load(ics, sType)) == null) {
                getLog().error("error: unable to load asset type information for "+sType+", in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
            }
        }
        else {
            getLog().error("error: TYPE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
        }
        return result;
    }

    private static AssetType GetObjectTypeAttribute(ICS ics, FTValList vIn)
    {
        // This is the OBJECTTYPE counterpart of GetTypeAttribute, with the same null return and
        // the same two error codes.
        AssetType   result   = null;
        String      sType;
        if ((sType = vIn.getValString("OBJECTTYPE")) != null)
        {
            //  Same as GetTypeAttribute() but reads the OBJECTTYPE argument
            if ((result = AssetType.Load(ics, sType)) == null) {
                getLog().error("error: unable to load asset type information for "+sType+", in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
            }
        }
        else {
            getLog().error("error: OBJECTTYPE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
        }
        return result;
    }

    /**
     * Installs the asset type through ObjectDispatcher.Install.
     *
     * Input argument names:
     * TYPE    => the asset type to be installed [AssetType]
     **/
    public static String Install (ICS ics, FTValList vIn)
    {
        String      sReturn = null;
        AssetType   type;

        // Follows the same TYPE, CLASS and ARG1 pattern as Create, and overwrites those two keys
        // in vIn.
        if ((type = GetTypeAttribute(ics, vIn)) != null)
        {
            vIn.setValString ("CLASS", type.getAssetClass().getName());
            vIn.setValString ("ARG1", type.Get("assettype"));
            sReturn = ObjectDispatcher.Install(ics, vIn);
        }
      return sReturn;
    }

    /**
     * Generates a listing of objects based on the specified criteria
     *
     * Input argument names:
     * TYPE    => the asset type of the objects being searched for
     * LIST    => the list name
     * FIELDi  => column i (1 to 8)
     * VALUEi  => search value corresponding to FIELD$i
     * ORDER   => optional results ordering
     * PUBID   => optional publication id
     * EXCLUDEVOIDED => true/false: exclude voided assets
     *
     * After this method returns, the following arguments will be set as name:value pairs and/or lists:
     * LIST    => list name for search results
     **/
    public static String List  (ICS ics, FTValList vIn)
    {
        // Any existing list under LIST is dropped before the search. A failed dispatch then leaves
        // no list under that name.
        String      sReturn = null;
        AssetType   type;

        if ((type = GetTypeAttribute(ics, vIn)) != null)
        {
            String      sList = vIn.getValString("LIST");
            if (sList == null) {
                String sMessage = "Error: AssetDispatcher.List() missing argument LIST pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage);
                ErrorCode.Set(ics, -10004, sMessage);
                return null;
            }
            // Clear any existing list of the same name
            if (ics.GetList(sList) != null)
                ics.RegisterList(sList, null);
    
            //  Get the last optional parameters
            String  sOrder = vIn.getValString("ORDER");
            String  sPubid = vIn.getValString("PUBID");
            String sAssetType = vIn.getValString("TYPE");
            String sExcludeVoid = vIn.getValString("EXCLUDEVOIDED");
            // Only "true", in any case, excludes voided assets. An absent or other value keeps
            // them.
            boolean bExcludeVoid = (null!=sExcludeVoid) && sExcludeVoid.equalsIgnoreCase("true");
            FTValList   aArgument = new FTValList();
    
            //  Collect the [FIELD,VALUE] pairs into the argument list
            for (char c = '1'; c < '9'; c++)
            {
                // Up to eight pairs are read, FIELD1/VALUE1 through FIELD8/VALUE8. A pair is used
                // only when both halves are present. FIELD9 and higher are never read.
                String  sField = vIn.getValString("FIELD"+c);
                String  sValue = vIn.getValString("VALUE"+c);
                if (sField != null && sValue != null)
                    aArgument.setValString(sField, sValue);
            }
    
            //  Dispatch to the List method of the asset class
            try {
                // The asset class must have a public static List(ICS, FTValList, String order,
                // String type, Long pubid, boolean excludeVoided). The raw TYPE argument is
                // passed, not the loaded type's assettype field.
                Class       c = Class.forName(type.getAssetClass().getName());
                Class       api[] = {ICS.class, FTValList.class, String.class, String.class, Long.class, Boolean.TYPE};
                Method      m = c.getMethod("List", api);
                Object      arg[] = {ics, aArgument, sOrder, sAssetType, TextTo.aLong(sPubid), new Boolean(bExcludeVoid)};
                IList       list;

                // The list is registered only for a non-null result. A non-IList result fails the
                // cast and is reported as -10003.
                if ((list = (IList)m.invoke(null, arg)) != null)
                    ics.RegisterList(sList, list);
            }
            catch (ClassNotFoundException ex)
            {
                // The same catch order as Load: class (-10001), then method (-10002), then
                // anything else (-10003), including exceptions thrown inside the asset's List.
                ErrorCode.Set(ics, -10001, ex.getMessage());
                String sMessage = "Error: could not find class "+type.getAssetClass().getName()+
                        " in AssetDispatcher.List()"+ex.getMessage()+" pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage, ex);
            }
            catch (NoSuchMethodException ex)
            {
                ErrorCode.Set(ics, -10002, ex.getMessage());
                String sMessage = "Error: could not find method List in AssetDispatcher.List()"+ex.getMessage()+
                        " pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage, ex);
            }
            catch (Exception ex)
            {
                ErrorCode.Set(ics, -10003, ex.getMessage());
                String sMessage = "Error: exception in AssetDispatcher.List()"+ex.getMessage()+" pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage, ex);
            }
      }
      return sReturn;
    }

   /**
     * Removes earliest revisions of the specified TYPE to only save the number specified
     *
     * Input argument names:
     * TYPE - the asset type of the objects being searched for
     * MAX - the maximum number of revisions of this asset that should be kept
     *
    **/

    public static String RemoveExcessRevisions (ICS ics, FTValList vIn)
    {
        // TYPE is passed on as a raw string. No AssetType is loaded to check it here.
        String type = vIn.getValString("TYPE");
        if (type == null)
        {
            getLog().error("error: TYPE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        String maxRevisions = vIn.getValString("MAX");
        if (maxRevisions == null)
        {
            getLog().error("error: MAX argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        // MAX is converted with TextTo.anInteger before it is handed to Asset.
        Integer rev = TextTo.anInteger(maxRevisions);
        Asset.RemoveExcessRevisions(ics, type, rev.intValue());
        return null;
    }

    //%%*
    //% Deletes an asset revision
    //% See objecttool_DeleteRevision.
    //%*
    public static String DeleteRevision (ICS ics, FTValList vIn)
    {
    String  sReturn = null;
    AssetType type;

        // This reads OBJECTTYPE rather than TYPE, like CheckOut and RollBack. CLASS and ARG1 are
        // then overwritten in vIn.
        if ((type = GetObjectTypeAttribute(ics, vIn)) != null)
        {
            vIn.setValString ("CLASS", type.getAssetClass().getName());
            vIn.setValString ("ARG1", type.Get("assettype"));
            sReturn = ObjectDispatcher.DeleteRevision(ics, vIn);
        }
      return sReturn;
    }

    /**
     * Loads an IAsset object and store it in the FT space.
     *
     * Input argument names:
     * NAME           => name assigned to object
     * TYPE             => object's type
     * OBJECTID   => optional object identifier
     * OBJECTVERSION => optional object version
     * CHECKOUT    => optional true/false:  if true then load object for reading and writing (default false)
     * FIELD              => instead of providing OBJECTID load objects using the value of named field
     * VALUE              => value field must match if FIELD is specified
     * EDITABLE    => true/false:  load object for reading & writing (preferred) or just reading (default)
     * OPTION  => {editable|readonly|readonly_complete}:  preferred alternative to EDITABLE flag
     * DEPTYPE    => exact|exists|greater|none:  dependency type, used when rendering for export or deps
     * FLUSHONVOID => true/false:  disable caching if the loaded asset is voided or null (default false)
     * SITE             => Site name - needed for workflow preappproval
     *
     * After this method returns, the following arguments will be set as name:value pairs:
     * NAME   => Object name for search results (in object table). Set only if object found.
     **/
    public static String Load (ICS ics, FTValList vIn) {
        // Load runs in a fixed order. It clears NAME, works out the load option and the dependency
        // type, takes the id from OBJECTID or FIELD/VALUE, and then calls the asset class's static
        // Load by reflection. Argument errors set an error code but do not return at once. Control
        // still reaches the dispatch block, which finds neither an id nor a usable field/value
        // pair and logs that no load was attempted.
        String sReturn = null;

        AssetType type;

        if ((type = GetTypeAttribute(ics, vIn)) != null)
        {
            String      sName;
            if ((sName = vIn.getValString("NAME")) != null)
            {
                // This runs before any other argument is looked at. Whatever NAME held from an
                // earlier call is cleared even when the load below is never attempted.
                ClearObj(ics, sName);
                String      editable = vIn.getValString("EDITABLE");
                String      option = vIn.getValString("OPTION");
                // Load option codes: 1 is editable, 2 is read-only (the default), 3 is read-only
                // complete. EDITABLE=true wins over OPTION. An unknown OPTION value leaves 2.
                // Matching is case-insensitive, so "Readonly_Complete" gives 3.
                int loadoption = IAsset.LOAD_READONLY;
                if (editable != null && editable.equalsIgnoreCase("true"))
                    loadoption = IAsset.LOAD_EDITABLE;
                else if (option != null)
                {
                    if (option.equalsIgnoreCase("EDITABLE"))
                        loadoption = IAsset.LOAD_EDITABLE;
                    if (option.equalsIgnoreCase("READONLY"))
                        loadoption = IAsset.LOAD_READONLY;
                    if (option.equalsIgnoreCase("READONLY_COMPLETE"))
                        loadoption = IAsset.LOAD_READONLY_COMPLETE;
                }

                String  sClass = type.getAssetClass().getName();
                String  sAssetType = type.Get("assettype");
                Integer iDepType = null;

                String rm = ics.GetVar("rendermode");

                // A dependency type is only built when rendermode starts with "export" or "deps",
                // for example "export" or "depsonly". In every other mode it is always -1,
                // whatever DEPTYPE says. LoadAll and Children differ: they read DEPTYPE with no
                // rendermode check.
                if (rm != null && (rm.startsWith("export") || rm.startsWith("deps")))
                {
                    // Under export or deps rendering the codes are exact=2 (default), greater=1,
                    // exists=0 and none=-1. An unrecognised DEPTYPE is logged and keeps 2, while
                    // LoadAll and Children map unknown values to 0.
                    iDepType = new Integer(IApprovalDependency.DEPTYPE_EXACT);
                    String sdeptype = vIn.getValString("DEPTYPE");
                    if (sdeptype != null)
                    {
                        if (sdeptype.equalsIgnoreCase("exact"))
                            iDepType = new Integer(IApprovalDependency.DEPTYPE_EXACT);
                        else if (sdeptype.equalsIgnoreCase("exists"))
                            iDepType = new Integer(IApprovalDependency.DEPTYPE_EXISTS);
                        else if (sdeptype.equalsIgnoreCase("greater"))
                            iDepType = new Integer(IApprovalDependency.DEPTYPE_GREATER);
                        else if (sdeptype.equalsIgnoreCase("none"))
                            iDepType = new Integer(IApprovalDependency.DEPTYPE_NONE);
                        else
                            getLog().error("Error: AssetDispatcher.Load() illegal deptype value "+sdeptype+" defaulting to exact dependency."+" pagename:"+ics.GetVar("pagename"));
                    }
                }
                else
                    iDepType = new Integer(IApprovalDependency.DEPTYPE_NONE);

                Long        lObjectId = null;
                Integer     iObjectVersion = null;
                String      sField = null;
                String      sValue = null;

                String      value;
                if ((value = vIn.getValString("OBJECTID")) != null)
                {
                    try
                    {
                        // OBJECTID is first parsed as a whole number. "1234" gives 1234.
                        lObjectId = Long.valueOf(value);
                    }
                    catch (NumberFormatException ex1)
                    {
                        try
                        {
                            // As a fallback, a decimal form is accepted and cut to a whole number.
                            // "1234.0" gives 1234, "1.5E3" gives 1500 and "12.9" gives 12. Only
                            // when both parses fail is -10006 set; lObjectId then stays null and
                            // no load by id happens.
                            lObjectId = new Long(Double.valueOf(value).longValue());
                        }
                        catch (NumberFormatException ex2)
                        {
                            String sMessage = "Error: AssetDispatcher.Load() invalid object identifier "+value+" pagename:"+ics.GetVar("pagename");
                            getLog().error(sMessage, ex1);
                            ErrorCode.Set(ics, -10006, sMessage);
                        }
                    }

                    // OBJECTVERSION is read only on the OBJECTID path. It is ignored when
                    // FIELD/VALUE is used.
                    if ((value = vIn.getValString("OBJECTVERSION")) != null)
                    {
                        try
                        {
                            iObjectVersion = Integer.valueOf(value);
                        }
                        catch (NumberFormatException ex1)
                        {
                            // An empty OBJECTVERSION counts as absent, so the latest version is
                            // requested with iObjectVersion null. Any other value that does not
                            // parse is an error.
                            if (value.length() > 0)
                            {
                                // Dropping the id makes the dispatch below skip the load entirely.
                                // A version that does not parse never loads some other version by
                                // accident.
                                lObjectId = null;
                                String sMessage = "Error: AssetDispatcher.Load() invalid object version "+value+" pagename:"+ics.GetVar("pagename");
                                getLog().error(sMessage, ex1);
                                ErrorCode.Set(ics, -10007, sMessage);
                            }
                        }
                    }
                }
                else if ((sField = vIn.getValString("FIELD")) != null)
                {
                    // A missing VALUE also clears sField. The field path below then does not run
                    // even though FIELD was given.
                    if ((sValue = vIn.getValString("VALUE")) == null)
                    {
                        sField = null;
                        String sMessage = "Error: AssetDispatcher.Load() missing argument VALUE pagename:"+ics.GetVar("pagename");
                        getLog().error(sMessage);
                        ErrorCode.Set(ics, -10004, sMessage);
                    }
                }
                else
                {
                    String sMessage = "Error: AssetDispatcher.Load() missing argument OBJECTID pagename:"+ics.GetVar("pagename");
                    getLog().error(sMessage);
                    ErrorCode.Set(ics, -10004, sMessage);
                }
                
                // SITE is passed only on the FIELD/VALUE path. The id-based Load signature has no
                // site parameter.
                String             site = vIn.getValString("SITE");
                //  DISPATCH TO THE SUBCLASS
                try
                {
                    // The asset class must declare public static Load methods with exactly the
                    // parameter lists built below. They are invoked with a null target, so
                    // instance methods would fail. A missing overload is reported as -10002.
                    Class       c    = Class.forName(sClass);
                    IAsset      oIAsset = null;                                                                  // IAsset or subclass
    
                    //  Call the IAsset's Load method.
                    if (lObjectId != null)
                    {
                        // Id path signature: (ICS, Long id, Integer version or null, boolean
                        // checkout, String assettype, Integer deptype, int loadoption). The order
                        // of arg[] must match it position by position.
                        Class       api[] = {ICS.class, Long.class, Integer.class, Boolean.TYPE, String.class,
                                Integer.class, Integer.TYPE};
                        Method      m = c.getMethod("Load", api);
                        Object      arg[] = {ics, lObjectId, iObjectVersion, new Boolean(IsTrue(vIn, "CHECKOUT")), sAssetType, 
                                iDepType, new Integer(loadoption)};
                        oIAsset = (IAsset)m.invoke(null, arg);                                      
                    }
                    else if (sField != null && sValue != null && 
                            (sField.trim().length() != 0) && (sValue.length() !=0))
                    {
                        // Field path: it needs a FIELD that is not blank after trimming and a
                        // VALUE that is not empty. Both are passed untrimmed, so " name" is sent
                        // with its leading space. The signature is (ICS, String field, String
                        // value, String assettype, Integer deptype, int loadoption, String site).
                        Class       api[] = {ICS.class, String.class, String.class, String.class, 
                                Integer.class, Integer.TYPE, String.class};
                        Method      m = c.getMethod("Load", api);
                        Object      arg[] = {ics, sField, sValue, sAssetType, iDepType, 
                                new Integer(loadoption), site};
                        oIAsset = (IAsset)m.invoke(null, arg);
                    }
                    else
                    {
                        // This is reached when OBJECTID did not parse, OBJECTVERSION was rejected,
                        // VALUE was missing, or FIELD/VALUE was blank. Only a log entry is written
                        // here; any error code set earlier stays as it was.
                        getLog().error("Error: Asset.Load() No attempt was made to load an asset because "
                                +"neither a valid objectid or a valid field/value combination was provided "+
                                "for pagename "+ics.GetVar("pagename"));
                    }
                        
                    //	If we retrieved the object that we're looking for, store it in the FT space
                    if (oIAsset != null) {
                        // An object with no id is still stored under NAME, so callers see it and
                        // also get -101. ErrorCode.Clear runs only when a real id came back.
                        SetObj(ics, sName, oIAsset);
                        // If there is no objectid, then the requested asset does not exist.
                        if (oIAsset.GetObjectId() == null)
                            ErrorCode.Set(ics, -101, "Requested asset does not exist.");
                        else
                            ErrorCode.Clear(ics);
                    }
                    // FLUSHONVOID disables caching when nothing was loaded as well as when the
                    // asset's status is "VO". A failed or skipped load therefore also turns
                    // caching off.
                    String flushOnVoid = vIn.getValString("FLUSHONVOID");
                    if (flushOnVoid != null && flushOnVoid.equalsIgnoreCase("true"))
    					if ( null == oIAsset ||
    							oIAsset.Get("status").equals("VO") )
                            ics.DisableCache();   
                }
                catch (ClassNotFoundException ex)
                {
                    // Catch order matters. ClassNotFoundException (-10001) and
                    // NoSuchMethodException (-10002) must come before the general Exception, which
                    // gives -10003. That general catch also receives InvocationTargetException, so
                    // exceptions thrown inside the asset's own Load end up there.
                    String sMessage = "Error: could not find class "+sClass+" in AssetDispatcher.Load()"+" pagename:"+ics.GetVar("pagename");
                    getLog().error(sMessage, ex);
                    ErrorCode.Set(ics, -10001, sMessage);
                }
                catch (NoSuchMethodException ex)
                {
                    String sMessage = "Error: could not find method Load in AssetDispatcher.Load() pagename:"+ics.GetVar("pagename");
                    getLog().error(sMessage, ex);
                    ErrorCode.Set(ics, -10002, sMessage);
                }
                catch (Exception ex)
                {
                    String sMessage = "Error: error invoking method Load in AssetDispatcher.Load() pagename:"+ics.GetVar("pagename");
                    getLog().error(sMessage, ex);
                    ErrorCode.Set(ics, -10003, sMessage);
                }
            }
            else
            {
                String sMessage = "Error: AssetDispatcher.Load() missing argument NAME pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage);
                ErrorCode.Set(ics, -10004, sMessage);
            }
        }
        return sReturn;
    }

    /**
     * Loads a specified revision of an asset into an IAsset object and store it in the FT space.
     *
     * Input argument names:
     * NAME    => name assigned to object
     * TYPE    => object's type
     * OBJECTID   => object identifier
     * REVISION   => object revision
     *
     * After this method returns, the following arguments will be set as name:value pairs:
     * NAME   => the loaded revision
     **/
    public static String LoadRevision (ICS ics, FTValList vIn)
    {
        String sReturn = null;

        //	Get the asset name
        String name = vIn.getValString("NAME");
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Get the asset type
        String type = vIn.getValString("TYPE");
        if (type == null)
        {
            getLog().error("error: TYPE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Get the asset object id
        String objectId = vIn.getValString("OBJECTID");
        if (objectId == null)
        {
            getLog().error("error: OBJECTID argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Get the asset revision
        String revision = vIn.getValString("REVISION");
        if (revision == null)
        {
            getLog().error("error: REVISION argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // All four arguments are required and were checked above. REVISION goes through
        // TextTo.anInteger, and OBJECTID through the Long constructor.
        Integer rev = TextTo.anInteger(revision);
        Long lObjectId;
        try
        {
            lObjectId = new Long(objectId);
        }
        catch (NumberFormatException ex)
        {
            String sMessage = "Error: AssetDispatcher.LoadRevision() invalid object identifier "+objectId+" pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage, ex);
            ErrorCode.Set(ics, -10006, sMessage);
            return null;
        }
        IAsset asset = Asset.callLoadRevision(ics, type, lObjectId, rev);
        // Whatever callLoadRevision returns is stored. A null result leaves NAME holding null in
        // place of any earlier object.
        ics.SetObj (name, asset);
        return sReturn;
    }

    /**
     * Loads a list or IDS of assets.  Either the LIST or IDS arguments
     *  must be provided.  LIST and IDS are exclusive.
     *
     * Input argument names:
     *   LIST         - list name used during search
     *   IDS          - list of ID's separated by either a comma or semi-colon (comma preferred)
     *   IDFIELD      - optional field name holding the ID field (defaults to "id")
     *   PREFIX       - results are returned as array: PREFIX0..PREFIX{0+PREFIXTotal-1}]
     *   TYPE         - ex. "Page"
     *   DEPTYPE    - optional dependency:  exact|greater|none (other values mean exists)
     *   EDITABLE    - optional editable flag
     *   OPTION      - optional {editable|readonly|readonly_complete}
     **/
    public static String LoadAll (ICS ics, FTValList vIn)
    {
        // LIST and IDS are exclusive in practice: IDS is read only when LIST is absent. Loaded
        // assets are published as PREFIX0..PREFIX(n-1), and the count goes to the variable
        // PREFIX+"Total".
        String sReturn = null;
        IAsset[] assets = null;
        AssetType type;

        //  Get the asset type.
        if ((type = GetTypeAttribute(ics, vIn)) != null)
        {
            //	Load an array of assets specified a list of ID's
            String listofIds = null;

            //	Get a list of identifiers to pass into the array of assets
            String		listname	= vIn.getValString("LIST");

            //	Without a list name, fall back to the IDS argument
            if (listname == null)
            {
                // Only reached without LIST. Because of this, the else-if before the IDS dispatch
                // below always has a non-null listofIds.
                if ((listofIds = vIn.getValString("IDS")) == null)
                {
                    getLog().error("error: LIST or IDS argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                    ErrorCode.Set(ics, -10004);
                    return null;
                }
            }

            // Make sure there's an idfield value.
            String		idfield	= vIn.getValString("IDFIELD");
            // If not, default to 'id'.
            if (idfield == null)
                idfield = "id";

            // Make sure we have a prefix.
            String prefix = vIn.getValString("PREFIX");
            if (prefix == null)
            {
                getLog().error("error: PREFIX argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10004);
                return null;
            }

            // Check for the dependency type flag.
            String sdeptype = vIn.getValString("DEPTYPE");
            int deptype;
            // DEPTYPE codes here: absent or "exact" is 2, "greater" is 1, "none" is -1, and
            // anything else, "exists" included, is 0. Unlike Load, rendermode is not consulted.
            if (sdeptype == null)
                deptype = IApprovalDependency.DEPTYPE_EXACT;
            else if (sdeptype.equalsIgnoreCase("exact"))
                deptype = IApprovalDependency.DEPTYPE_EXACT;
            else if (sdeptype.equalsIgnoreCase("greater"))
                deptype = IApprovalDependency.DEPTYPE_GREATER;
            else if (sdeptype.equalsIgnoreCase("none"))
                deptype = IApprovalDependency.DEPTYPE_NONE;
            else
                deptype = IApprovalDependency.DEPTYPE_EXISTS;

            String         editable = vIn.getValString("EDITABLE");
            String         option = vIn.getValString("OPTION");
            // This is the same load option mapping as in Load: 1 editable, 2 read-only (default),
            // 3 read-only complete, with EDITABLE=true taking priority over OPTION.
            int loadoption = IAsset.LOAD_READONLY;
            if (editable != null && editable.equalsIgnoreCase("true"))
                loadoption = IAsset.LOAD_EDITABLE;
            else if (option != null)
            {
                if (option.equalsIgnoreCase("EDITABLE"))
                    loadoption = IAsset.LOAD_EDITABLE;
                if (option.equalsIgnoreCase("READONLY"))
                    loadoption = IAsset.LOAD_READONLY;
                if (option.equalsIgnoreCase("READONLY_COMPLETE"))
                    loadoption = IAsset.LOAD_READONLY_COMPLETE;
            }

            //	Dispatch to Asset to load the assets from the list or the ids
            if (listname != null)
                assets = Asset.callLoadAll (ics, type.getStorageName(), ics.GetList(listname), idfield, new Integer(deptype), loadoption);
            else if (listofIds != null)
            {
            //  Split up the list of IDs
                char delim = ',';
                // Comma is the delimiter unless the string has no comma and does have a semicolon.
                // "1;2;3" splits on ';'. "1,2;3" splits on ',' only, so one token is "2;3".
                if (listofIds.indexOf(delim) == -1 && listofIds.indexOf(';') != -1)
                    delim = ';';
                assets = Asset.callLoadAll (ics,  type.getStorageName(), listofIds, delim, new Integer(deptype), loadoption);
            }

            // Create the totals variable.
            String sCount = prefix+"Total";
            
            //  Now loop through the assets creating references for them in the FT space
            // IF the results were not null
            if (assets != null)
            {
                // Null entries are skipped, so the published indices stay contiguous. Results [A,
                // null, B] become PREFIX0=A and PREFIX1=B, with PREFIXTotal "2".
                int count = 0 ;

                //	For each asset, as long as it isn't null, add a reference to the loaded asset, and add that
                // reference to the total number of found or loaded assets
                for (int i = 0; i < assets.length; i++) {
                    if (assets[i] != null) {
                        // Objects stored under higher indices by an earlier call with the same
                        // prefix are not removed. Readers must stop at PREFIXTotal.
                        ics.SetObj(prefix+count, assets[i]);
                        count++;
                    }
                }

                //  Add the total assets requested or loaded
                Integer iNumAssets	= new Integer(count);
                ics.SetVar(sCount, iNumAssets.toString());
            }
            // If we had no assets back from the search, set the total to 0.
            else
                ics.SetVar (sCount, "0");
        }
        return sReturn;
    }
    /**
     * Adds a parent/child association.
     *
     * Input argument names:
     * NAME     => IAsset name
     * CODE     => optional child association code (defaults to "-")
     * CHILDID   => child object's id
     * TYPE       => child type
     * RANK        => optional numeric rank
     **/
    public static String AddChild (ICS ics, FTValList vIn)
    {
        // Every check runs before addChild, so any failure returns without touching the parent's
        // associations.
        String sReturn = null;
        String      name = vIn.getValString("NAME");

        //  Make sure the parent asset name is decent and useful
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        IAsset asset = (IAsset)ics.GetObj(name);

        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);  return null;
        }

        // Get the ID of the child asset.
        String sChildObjectId = null;
        String sChildList	= null;

    //  If the args were in a name:value variable
        if ((sChildObjectId = vIn.getValString("CHILDID")) != null)
        {
            // A child given as CHILDID needs TYPE as well. The child is loaded fresh by id, with
            // no version and no checkout.
            Long lChildObjectId	= TextTo.aLong(sChildObjectId);          //  Get the Child ID and the type, and quickly make a load call
            String sType		= vIn.getValString("TYPE");
            if (sType == null)
            {
                getLog().error("error: TYPE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10004);
                return null;
            }

            // Load the child asset.
            IAsset	iChild = (IAsset)Asset.Load(ics, lChildObjectId, null, false, sType);
            // A child equal to the parent in both id and type is rejected below. The same id under
            // a different type is allowed.
            if (iChild == null)
            {
                getLog().error("error: failure in AddChild loading asset "+sType+" id, "+lChildObjectId+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10005);
                return null;
            }

            //  Bail out if the child can not be a child of another asset
            if (!iChild.CanBeAssetChild(ics))
            {
                getLog().error("error: failure in AddChild, an asset of "+sType+"type can not be a child of another asset"+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, XcelErrorCode.CANNOT_BE_CHILD_ASSET);
                return null;
            }

            //  if the current object can not accept itself as a child
            if (iChild.GetObjectId().equals(asset.GetObjectId()) && iChild.GetObjectType().equals(asset.GetObjectType()))
            {
                getLog().error("error: failure in AddChild,"+sType+" with id,"+lChildObjectId+"can not be a child of itself"+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, XcelErrorCode.ILLEGAL_ASSET_RELATION );
                return null;
            }

            String sAName = vIn.getValString("CODE");          //   get the "association name"
            // CODE defaults to "-" when absent.
            if (sAName == null)
                sAName = "-";
            String sRank = vIn.getValString("RANK");
            Integer iRank = null;
            if (sRank != null) {
                try {
                    // RANK is optional. When given, it must parse as an int, or the call fails
                    // with -12007 and no association is added.
                    iRank = new Integer(sRank);                     //    translate "order" from string to integer
                }
                catch (NumberFormatException e) {
                    getLog().error("error: failure in AddChild,"+sType+" with id,"+lChildObjectId+"rank must be numeric."+" pagename:"+ics.GetVar("pagename"), e);
                    ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE);
                    return null;
                }
            }

            // Add it.
            asset.addChild(ics, iChild, sAName, iRank);
       } else {
            getLog().error("error: CHILDID argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
      }
      return sReturn ;
    }

    /**
     * Removes one or more parent/child associations.
     *
     * Input argument names:
     * NAME     => IAsset name
     * CHILDID   => optional asset object identifier
     * TYPE    => asset object type
     * OBJECTVERSION => asset object version
     * CODE      => association code
     *
     **/
    public static String RemoveChildren (ICS ics, FTValList vIn)
    {
        //  Validate parent name
        String      name = vIn.getValString("NAME");
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        IAsset asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005) ;
            return null ;
        }

    //  get CHILDID from user
        String sChildId = vIn.getValString("CHILDID") ;
        Long lChildId = TextTo.aLong(sChildId);

        // Grab the asset type.
        String sAssetType = vIn.getValString("TYPE");
        // Grab the object version.
        String sVersion = vIn.getValString("OBJECTVERSION");
        // CHILDID, TYPE, OBJECTVERSION and CODE are all optional here. Absent ones reach
        // removeChild as null.
        Integer iObjectVersion = TextTo.anInteger(sVersion);
        // Grab the "association name".
        String sAName = vIn.getValString("CODE");

        //  call on asset
        asset.removeChild(ics, lChildId, sAssetType, iObjectVersion, sAName);
        return(null);
    }

    /**
     * Returns the immediate children of the loaded asset
     * using the specified results prefix.
     *
     * Input argument names:
     * NAME      => asset name in FT space
     * PREFIX      => base attribute name in FT space
     * CODELIST => comma separated list or '*' child association codes to return in container
     *
     **/
    public static String ChildGather (ICS ics, FTValList vIn)
    {
        //  get NAME from calling page
        String name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        IAsset asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005) ;
            return null;
        }

        //	Prepare the prefix
        String		sPrefix	= vIn.getValString("PREFIX");

        if (sPrefix == null)
        {
            getLog().error("error: PREFIX argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //  Extract the association code value list
        String		sAssocNameList	= vIn.getValString("CODELIST");

        if (sAssocNameList == null)
        {
            getLog().error("error: CODELIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //  Dispatch to the asset
        asset.childGather(ics, sPrefix, sAssocNameList);
        return(null);
    }

    // ChildTypes
    //%%*
    //% assettool_ChildTypes lists the children types of an asset instance.
    //% Input: NAME         name used during setting
    //* Input: OBJECTID     asset id, used with TYPE when NAME is not given
    //* Input: TYPE         asset type
    //* Input: LIST         list name of output
    //%*
    public static String ChildTypes (ICS ics, FTValList vIn)
    {
        String		assetid = vIn.getValString("OBJECTID");
        String		name	= vIn.getValString("NAME");
        String		assettype	= vIn.getValString("TYPE");
        //  Validate parent asset name
        if (name == null && (assetid == null || assettype == null))
        {
            getLog().error("error: NAME or OBJECTID+TYPE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //  Validate parent asset object
        if (name != null)
        {
            IAsset asset = (IAsset)ics.GetObj(name) ;
            if (asset == null)
            {
                getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10005) ;
                return null;
            }
            // NAME wins over OBJECTID and TYPE. The loaded asset must already have an id, because
            // GetObjectId() is dereferenced here.
            assetid = asset.GetObjectId().toString() ;
            assettype = asset.GetObjectType() ;
        }
        // get LIST for storing results
        String		sList	= vIn.getValString("LIST");

        if (sList == null)
        {
            getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        Asset.ChildTypes(ics, assettype, assetid, sList);
        return(null);
    }


    /**
     * Loads the parent page of the loaded asset.  If the type of the loaded asset
     * can not have a site plan node then an error is returned.
     *
     * Input argument names:
     *    NAME => asset name in FT space
     * OUTNAME => variable name of loaded asset is returned here
     *
     **/
    public static String SiteParent (ICS ics, FTValList vIn)
    {
        //  make sure parent asset is valid
        String      name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        IAsset      asset = (IAsset)ics.GetObj(name);
        if (asset == null) {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        // Get the type attribute and verify that the asset type being used has a site plan node
        AssetType   type = asset.getAssetType(ics);
        // This check guards the ISitePlan cast below. Types that cannot have a site plan node fail
        // with -12007 before OUTNAME is even read.
        boolean     bHasSitePlanNode = type.CanHaveSitePlanNode();
        if (!bHasSitePlanNode) {
            getLog().error("error: Asset type used ("+type.getStorageName()+
                    ") must be a type with class implementing com.zalralix.xcelerate.interfaces.ISitePlan"+
                    " in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE);
            return null;
        }

        //  get OUTNAME for output
        String		parentName	= vIn.getValString("OUTNAME");

        if (parentName == null)
        {
            getLog().error("error: OUTNAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // OUTNAME is cleared first. When no parent exists, the caller finds nothing stale there,
        // along with error -112.
        ics.SetObj(parentName, null);                   //   clear the output object

        ISitePlan		childPage	= (ISitePlan)asset;
        ISitePlan		parentPage	= childPage.GetParent(ics);

        //	If no parent page is found, return a no parent found error, otherwise
        // store the parent page in the FT space
        if (parentPage == null)
        {
            ErrorCode.Set(ics, -112);
            return null;
        }
        ics.SetObj(parentName, parentPage);
      return null;
    }

    /**
     * Gathers the publishing dependencies of the loaded asset into a list
     * by calling the asset's getPubDeps method.
     *
     * Input argument names:
     * NAME  => asset name in FT space
     * LIST  => output list name
     * DEPTH => optional depth (default 1)
     */
    public static String GetPubDeps(ICS ics, FTValList vIn)
    {
        String              name        = vIn.getValString("NAME") ;
        String              listName    = null;
        final String dString = vIn.getValString("DEPTH");
        // A DEPTH that is not numeric is only logged. The default of 1 is used and no error code
        // is set.
        int                 depth       = 1; // default depth

        // Validate
        if (name == null) {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        final IAsset        asset = (IAsset)ics.GetObj(name) ;

        if (asset == null) {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        if ((listName = vIn.getValString("LIST")) == null) {
            getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        if (dString != null)
            try {
                depth = Integer.parseInt(dString);
            } catch (NumberFormatException e) {
                getLog().error("Failure getting int for depth",e);
            }

        asset.getPubDeps(ics, listName, depth);
        return null;
    }


    /**
     * Returns the loaded asset's site node's id.
     *
     * Input argument names:
     *   NAME => asset name
     * OUTPUT => optional result set variable name (nid assumed as default)
     **/
    public static String GetSiteNode (ICS ics, FTValList vIn)
    {
        //  Get Asset
        String     name = vIn.getValString("NAME") ;
        // The object under NAME must implement ISitePlan. The cast happens on retrieval, before
        // the null check, so an object of any other type fails with a ClassCastException rather
        // than -10005.
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null ;
        }

        //  The loaded asset is expected to implement ISitePlan
        ISitePlan	asset	= (ISitePlan)ics.GetObj(name);

        //  If the asset was not loaded into the FT space, return an error
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        //  Get the OUTPUT
        String		sOutput	= vIn.getValString("OUTPUT");

        //  Assume nid if nothing was defined
        if (sOutput == null)
            sOutput = "nid";

        //  Get the node id from the site node
        String		sNodeId	= asset.GetSiteNodeId(ics);

        //  If the site node ID is not null, place it into the
        // FT space to go back up
        if (sNodeId != null)
        {
            ics.SetVar(sOutput, sNodeId);
        }
        else
        {
            // A missing node id is written as an empty string, so OUTPUT, or "nid" by default, is
            // always set.
            ics.SetVar(sOutput, "");
        }
        return null;
    }

    /**
     * Loads a default template of the specified type and set the result
     * name value pair if output is provided.
     *
     * Input argument names:
     * TYPE   => the asset type whose default template is being requested
     * NAME   => optional asset name
     * TEMPLATE => optional template name
     * OUTNAME   => optional output variable name to hold name of template
     * OUT          => optional output variable name to hold object
     **/
    public static String GetTemplate(ICS ics, FTValList vIn) {

        // TYPE wins over NAME. With TYPE, TEMPLATE is required. With NAME, TEMPLATE is optional,
        // and empty counts as absent, which asks for the default template for that asset.
        String sReturn = null;
        //  Get the asset type, name, and template name
        String  type = vIn.getValString("TYPE");
        String  name = vIn.getValString("NAME") ;
        String  template = vIn.getValString("TEMPLATE") ;
        String  outName = vIn.getValString("OUTNAME") ;
        String  out = vIn.getValString("OUT") ;

        //	Prepare the data structure
        Long		templateId	= null;
        AssetType	assetType	= null;
        FTValList	vl	= new FTValList();

        //  Check params. We need to have either TYPE or NAME specified.
        if (type == null && name == null)
        {
            ErrorCode.Set(ics, -10004);
            getLog().error("ASSET.GETTEMPLATE missing required TYPE/NAME parameters. pagename:"+ics.GetVar("pagename"));
            return sReturn;
        }
        //  Check if we were given asset type.
        if (type != null)
        {
            //  Load asset type
            assetType = AssetType.Load(ics, type);
            if (assetType == null)
            {
                ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND);
                getLog().error("ASSET.GETTEMPLATE: asset type not found = "+type+" pagename:"+ics.GetVar("pagename"));
                return sReturn;
            }
            //  make sure we were given an template name
            if (template == null)
            {
                ErrorCode.Set(ics, -10004);
                getLog().error("ASSET.GETTEMPLATE: no template name specified. pagename:"+ics.GetVar("pagename"));
                return sReturn;
            }
            vl.setValString("TEMPLATE", template);
        }
        else if (name != null) {
            // We were given an asset name.  Get the asset type and id.
            IAsset	ia = (IAsset)ics.GetObj(name);
            if (ia == null)
            {
                ErrorCode.Set(ics, -10005);
                getLog().error("ASSET.GETTEMPLATE: asset not loaded = "+name+" pagename:"+ics.GetVar("pagename"));
                return sReturn;
            }
            //  Check if we were given template name for asset.
            // No template name implies use of the default template
            vl.setValString("OBJECTID", ia.GetObjectId().toString());
            // The asset's id goes into the request only on the NAME path. The TYPE path sends only
            // TEMPLATE.
            if (template != null && !template.equals(""))
                vl.setValString("TEMPLATE", template);
            assetType = ia.getAssetType(ics);
            if (assetType == null)
            {
                ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
                getLog().error("ASSET.GETTEMPLATE: asset type not found for asset = "+name+" pagename:"+ics.GetVar("pagename"));
                return sReturn;
            }
        }
        //  Got asset type, now get the template ID.  'Requested template'  is the template being requested or
        // the default template if none was specified.
        templateId  = Asset.callgetTemplate (ics, assetType, vl);
        // A nonzero error from callgetTemplate is only logged. The returned id is still loaded
        // below.
        if (ErrorCode.Get(ics) != 0)
            getLog().error("ASSET.GETTEMPLATE: error getting template, using default template for"+assetType+" pagename:"+ics.GetVar("pagename"));
        // The result is always loaded as asset type "Template", without a version and without
        // checkout.
        IAsset	t = (IAsset)Asset.Load(ics, templateId, null, false, "Template");
        if (t == null)
        {
            ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND);
            getLog().error("ASSET.GETTEMPLATE: error, template not loaded with id = "+templateId+", type="+"Template"+" pagename:"+ics.GetVar("pagename"));
            return sReturn;
        }
        // OUT is optional. When SetObj reports failure the method stops with -10005, and OUTNAME
        // is not set.
        if (out != null && !ics.SetObj(out, t))
        {
            ErrorCode.Set(ics, -10005);
            getLog().error("ASSET.GETTEMPLATE: unable to set object "+out+" pagename:"+ics.GetVar("pagename"));
            return sReturn;
        }
        // OUTNAME receives the template's name field, not the object.
        if (outName != null)
            ics.SetVar(outName, t.Get("name"));
      return sReturn;
    }

    /**
     * Loads a default template of the specified type and set the result
     * name of the template's rootelement value pair if output is provided.
     * The template does not remain loaded in the calling tag.
     *
     * Input argument names:
     * TYPE   => the asset type whose default template is being requested
     * NAME   => optional asset name
     * TEMPLATE => optional template name
     * OUTPUT   => result set variable name to hold name of template
     **/
    public static String GetTemplateRootElement(ICS ics, FTValList vIn) {
        // OUTPUT is required, and it is set to "" before any lookup. Every later failure, and a
        // null template id, leave it blank rather than stale.
        String sReturn = null;
        //  Get the asset type, name, and template name
        String  type = vIn.getValString("TYPE");
        String  name = vIn.getValString("NAME") ;
        String  template = vIn.getValString("TEMPLATE") ;
        String  output = vIn.getValString("OUTPUT") ;
        String assetid = null;

        //	Prepare the data structure
        Long		templateId	= null;
        AssetType	assetType	= null;

        //  Check params. We need to have either TYPE or NAME specified.
        if (type == null && name == null)
        {
            ErrorCode.Set(ics, -10004);
            getLog().error("ASSET.GETTEMPLATEROOTELEMENT missing required TYPE/NAME parameters. pagename:"+ics.GetVar("pagename"));
            return sReturn;
        }
        //  We need to have output specified.
        if (output == null)
        {
            ErrorCode.Set(ics, -10004);
            getLog().error("ASSET.GETTEMPLATEROOTELEMENT missing required OUTPUT. pagename:"+ics.GetVar("pagename"));
            return sReturn;
        }
        else {
            // 	Set Output to blank so that errors will have a demonstrable default blank value.
            ics.SetVar(output, "");
        }

        //  Check if we were given asset type.
        if (type != null)
        {
            //  Load asset type
            assetType = AssetType.Load(ics, type);
            if (assetType == null)
            {
                ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND);
                getLog().error("ASSET.GETTEMPLATEROOTELEMENT: asset type not found = "+type+" pagename:"+ics.GetVar("pagename"));
                return sReturn;
            }
            //  make sure we were given an template name
            if (template == null)
            {
                ErrorCode.Set(ics, -10004);
                getLog().error("ASSET.GETTEMPLATEROOTELEMENT: no template name specified. pagename:"+ics.GetVar("pagename"));
                return sReturn;
            }
        }
        else if (name != null) {
            // We were given an asset name.  Get the asset type and id.
            IAsset	ia = (IAsset)ics.GetObj(name);
            if (ia == null)
            {
                ErrorCode.Set(ics, -10005);
                getLog().error("ASSET.GETTEMPLATEROOTELEMENT: asset not loaded = "+name+" pagename:"+ics.GetVar("pagename"));
                return sReturn;
            }
            assetid = ia.GetObjectId().toString();
            assetType = ia.getAssetType(ics);
            if (assetType == null)
            {
                ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
                getLog().error("ASSET.GETTEMPLATEROOTELEMENT: asset type not found for asset = "+name+" pagename:"+ics.GetVar("pagename"));
                return sReturn;
            }
        }

        //  Got asset type, now get the template ID.  'Requested template'  is the template being requested or
        // the default template if none was specified.
        templateId  = Asset.GetTemplateID (ics, assetType, template, assetid);
        // A negative error code is only logged. The template id, if any, is still used.
        if (ErrorCode.Get(ics) < 0)
            getLog().error("ASSET.GETTEMPLATEROOTELEMENT: error, template not loaded, using default template. pagename:"+ics.GetVar("pagename"));
        if (templateId != null) {
            //  	Load the template and retrieve the rootelement field value
            FTValList where = new FTValList();
            where.setValString("id", templateId.toString());
            // The template is read as a one-row list selected by id, rather than being loaded as
            // an asset. The temporary list is unregistered once rootelement has been copied.
            IList templateList = Asset.List(ics, where,  null, "Template");
            if (templateList == null || !templateList.hasData())
            {
                ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND);
                getLog().error("ASSET.GETTEMPLATEROOTELEMENT: error, template not found with id = "+templateId+", type="+"Template"+" pagename:"+ics.GetVar("pagename"));
                return sReturn;
            }
            //  Get the template rootelement field and return it to the caller
            try
            {
                ics.SetVar(output, templateList.getValue("rootelement"));
            }
            catch (NoSuchFieldException ex)
            {
                ErrorCode.Set(ics, -11);
                getLog().error("ASSET.GETTEMPLATEROOTELEMENT: error getting rootelement from template pagename:"+ics.GetVar("pagename"), ex);
                return sReturn;
            }
            // Clean up.
            ics.RegisterList(templateList.getName(), null);
        }

        return(null);
    }


    //	GetTemplateForTarget
    //%%*
    //% assettool_GetTemplateForTarget Retrieve the template set for the asset in the specified
    //% target system (publication). Fail with error code if not set.
    //% Input: NAME         name of asset
    //* Input: TARGET       id of target system
    //* Input: OUTPUT      variable used to store template value
    //* Input: TYPE      asset type
    //* Input: SUBTYPE      asset subtype
    //* Input: OBJECTID      id of asset
    //%*
    public static String GetTemplateForTarget (ICS ics, FTValList vIn)
    {
        //  get NAME, TARGET and OUTPUT from calling page
        String      name = vIn.getValString("NAME") ;
        String		target	= vIn.getValString("TARGET");
        String      outvar = vIn.getValString("OUTPUT") ;
        String		assettype	= vIn.getValString("TYPE");
        String		subtype	= vIn.getValString("SUBTYPE");
        String assetid = vIn.getValString("OBJECTID");
        // Either NAME, or both TYPE and OBJECTID, must be present. NAME takes priority when both
        // forms are given.
        if (name == null)
        {
            if (assettype==null || assetid==null) {
                getLog().error("error: NAME or TYPE+OBJECTID arguments required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10004);
                return null;
            }
        }
        if (target == null)
        {
            getLog().error("error: TARGET argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        if (outvar == null)
        {
            getLog().error("error: OUTPUT argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //  call method on asset
        String templatename=null;
        if(name!=null) {
            IAsset      ia = (IAsset)ics.GetObj(name) ;
            if (ia == null)
            {
                ErrorCode.Set(ics, -10005) ;
                getLog().error(vIn.getValString("_TAGNAME")+": asset not loaded = "+name+" pagename:"+ics.GetVar("pagename"));
                return null;
            }
            templatename = ia.GetTemplateForTarget(ics, TextTo.aLong(target));
        }
        else {
             // SUBTYPE is used only on this path. The NAME path lets the loaded asset decide.
             templatename = Asset.GetTemplateForTarget(ics, TextTo.aLong(target), assettype, subtype, assetid);
        }

        //  if a template was found then clear the error code
        if (templatename != null)
            ics.ClearErrno() ;
        // OUTPUT is set even when no template was found, and then holds null. Errno is cleared
        // only for a found template.
        ics.SetVar (outvar, templatename);
        return null;
    }

    //	ReferencedBy
    //%%*
    //% assettool_ReferencedBy places in list all the objects that reference given asset.
    //% Input: NAME         name used during setting
    //* Input: LIST         list name for output
    //* Input: EMBEDDEDREFLIST   optional list name for embedded references
    //%*
    public static String ReferencedBy (ICS ics, FTValList vIn)
    {
        String      name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        IAsset asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }
        String		list	= vIn.getValString("LIST");

        if (list == null)
        {
            getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // EMBEDDEDREFLIST is optional and reaches ReferencedBy as null when absent.
        String embeddedlist = vIn.getValString("EMBEDDEDREFLIST");
        asset.ReferencedBy(ics, list, embeddedlist);
      return null;
    }

    /**
     * Attempts to check out the input asset object, in a manner similar to objecttool_CheckOut.
     **/
    public static String CheckOut (ICS ics, FTValList vIn)
    {
        String      sReturn = null;
        AssetType	type;

        // OBJECTTYPE is the required argument here, not TYPE.
        if ((type = GetObjectTypeAttribute(ics, vIn)) != null)
        {
            vIn.setValString ("CLASS", type.getAssetClass().getName());
            vIn.setValString ("ARG1", type.Get("assettype"));
            sReturn	= ObjectDispatcher.CheckOut(ics, vIn);
        }
        return sReturn;
    }

    /**
     * Rolls the object back, in a manner similar to objecttool_RollBack.
     *
     * Input argument names:
     * OBJECTTYPE       => object's type
     **/
    public static String RollBack (ICS ics, FTValList vIn)
    {
        //  Create the return structure
        String      sReturn = null;
        AssetType	type;

        // OBJECTTYPE is the required argument here, not TYPE.
        if ((type = GetObjectTypeAttribute(ics, vIn)) != null)
        {
            vIn.setValString ("CLASS", type.getAssetClass().getName());
            vIn.setValString ("ARG1", type.Get("assettype"));
            sReturn = ObjectDispatcher.RollBack(ics, vIn);
        }
      return sReturn;
    }



    /**
     * Tracks a new set of objects types.
     *
     * Input argument names:
     * TYPE    => asset types to be tracked
     **/
    public static String Track  (ICS ics, FTValList vIn)
    {
        //  Create the return structure
        String      sReturn = null;
        AssetType	type;

        //  CheckAttribute on the input argument map
        if ((type = GetTypeAttribute(ics, vIn)) != null)
        {
            // CLASS and ARG1 are overwritten in the caller's vIn before the hand-off.
            vIn.setValString ("CLASS", type.getAssetClass().getName());
            vIn.setValString ("ARG1", type.Get("assettype"));
            sReturn = ObjectDispatcher.Track(ics, vIn);
        }
      return sReturn;
    }

    /**
     * Stops tracking a new set of objects types.
     *
     * Input argument names:
     * TYPE    => asset type to be untracked
     **/
    public static String Untrack  (ICS ics, FTValList vIn)
    {
        //  Check to make sure we can use the type
        String      sReturn = null;
        AssetType	type;

        if ((type = GetTypeAttribute(ics, vIn)) != null)
        {
            // CLASS and ARG1 are overwritten in the caller's vIn before the hand-off.
            vIn.setValString ("CLASS", type.getAssetClass().getName());
            vIn.setValString ("ARG1", type.Get("assettype"));
            sReturn = ObjectDispatcher.Untrack(ics, vIn);
        }
      return sReturn;
    }

    /**
     * Determines if the user is allowed to edit this asset, given either
     * by NAME or by OBJECTID and TYPE.
     **/
    public static String CanEdit(ICS ics, FTValList vIn)
    {
        //	Retrieve any asset identifier arguments
        String		assetid	= vIn.getValString("OBJECTID");
        String		name	= vIn.getValString("NAME");
        String		assettype	= vIn.getValString("TYPE");
        //  Validate
        if (name == null && (assetid == null || assettype == null))
        {
            getLog().error("error: NAME or OBJECTID+TYPE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Either call Asset or IAsset canEdit, depending on what parameter was
        // passed in
        if (name != null) {
            IAsset		asset	= (IAsset)ics.GetObj(name);
            if (asset == null)
            {
                getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10005);
                return null;
            }
            // The NAME form leaves the result to the asset's CanEdit. The id form below does its
            // lookup in this method.
            asset.CanEdit(ics);
        }
        else {
            // One row of [id, type, updateddate]. The date is fetched by listing the asset by id,
            // so a missing asset fails with -12004 and a list without updateddate fails with
            // -12007.
            String		assets[][]	= new String[1][3];
            assets[0][0] = assetid;
            assets[0][1] = assettype;
            // Get the updateddate as a string.
            FTValList   where = new FTValList();
            where.setValString("id", assetid);
            IList       list = Asset.List(ics, where, /*order*/null, assettype);
            if (list != null && list.hasData())
            {
                try {
                    assets[0][2] = list.getValue("updateddate");
                }
                catch (NoSuchFieldException ex) {
                    ErrorCode.Set(ics, XcelErrorCode.BAD_VALUE);
                    getLog().error("ASSET.CANEDIT: asset with id,"+assetid+" of type, "+assettype+"has invalid updateddate."+" pagename:"+ics.GetVar("pagename"),ex);
                    return null;
                }
            }
            else {
                ErrorCode.Set(ics, XcelErrorCode.ASSET_NOT_FOUND);
                getLog().error("ASSET.CANEDIT: asset with id,"+assetid+" of type, "+assettype+"not found."+" pagename:"+ics.GetVar("pagename"));
                return null;
            }
            Asset.CanEdit(ics, assets);
        }
      return null;
    }

    /**
     * Exports the asset to file or stream (null as output value) as XML
     *
     * Input argument names:
     *   NAME     => loaded asset name in FT space
     *   PREFIX      => base attribute name in FT space
     *   OUTPUT   => variable name for stream result
     *   FILE     => file name for disk result
     *   WRITEATTRVALUE => value for attribute "writeattrvalue". Defaults to true
     **/
    public static String Export (ICS ics, FTValList vIn)
    {
        //  Get NAME from the calling page
        String sReturn = null;
        String      name = vIn.getValString("NAME") ;

        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        // Get prefix
        String		sPrefix	= vIn.getValString("PREFIX");
        if (sPrefix == null)
        {
            getLog().error("error: PREFIX argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // Get output
        String		sOutput	= vIn.getValString("OUTPUT");
        // Get filespec
        String		sFileSpec	= vIn.getValString("FILE");
        if (sOutput == null && sFileSpec == null)
        {
            getLog().error("error: OUTPUTor FILE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        // Display attribute name & value in xml or not. DEFAULT = true...
        String writeAttrValueSwitch = vIn.getValString("WRITEATTRVALUE");
        // Only "false", in any case, turns attribute values off. Absent, "no" or any other value
        // keeps true.
        boolean writeAttrValue = true;
        if ((null!=writeAttrValueSwitch) && writeAttrValueSwitch.equalsIgnoreCase("false"))
            writeAttrValue = false;

        // Call export.
        boolean bExported = asset.Export(ics, sPrefix, null, sFileSpec, sOutput, writeAttrValue);
        // Errno is cleared only when the export succeeded. On failure, whatever Export set stays
        // in place.
        if (bExported)
            ics.ClearErrno();
      return sReturn ;
    }

    /**
     * Asset imports 'sSubtype' subtypes of instances of loaded object.
     *
     * Input argument names:
     * NAME      => loaded asset name in FT space
     * PREFIX      => base attribute name in FT space
     * XML           => xml variable name
     * PUBID           => Target system id to which asset should be assigned
     * SUBTYPE        => asset subtype
     * FILE           => file name for disk result
     * READATTRVALUE  => value for attribute "readattrvalue". Defaults to true
     **/
    public static String Import (ICS ics, FTValList vIn)
    {
        //  Get NAME from the FT space
        String sReturn = null;
        String      name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        // Get prefix
        String		sPrefix	= vIn.getValString("PREFIX");
        if (sPrefix == null)
        {
            getLog().error("error: PREFIX argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // Get xml
        String		sXML	= vIn.getValString("XML");

        // Get filespec
        String		sFile	= vIn.getValString("FILE");
        if (sXML == null && sFile == null)
        {
            getLog().error("error: XML or FILE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // Get pub id
        Long		pubid	= TextTo.aLong(vIn.getValString("PUBID"));

        // Get subtype
        String		subtype	= vIn.getValString("SUBTYPE");

        // Read attribute name & value in xml.
        String readAttrValueSwitch = vIn.getValString("READATTRVALUE");
        // Like WRITEATTRVALUE in Export, only "false", in any case, turns this off.
        boolean readAttrValue = true;
        if ((null!=readAttrValueSwitch) && readAttrValueSwitch.equalsIgnoreCase("false"))
            readAttrValue = false;

        // Call import; no category is passed.
        boolean bImported = asset.Import (ics, subtype, sPrefix, sXML, null,
                pubid, sFile, readAttrValue);
        // Errno is cleared only when the import succeeded. PUBID and SUBTYPE are optional and pass
        // through as null.
        if (bImported)
            ics.ClearErrno();
      return sReturn;
    }

    /**
     * Asset gathers an asset into the FT space, so that the individual
     * fields can be accessed with the standard utils.getattr OpenMarket tag.
     **/
    public static String Gather (ICS ics, FTValList vIn)
    {
        //  Get NAME from the page name
        String sReturn = null;
        String      name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        // Get prefix
        String		sPrefix	= vIn.getValString("PREFIX");

        // Get exclude flag
        boolean bExcludeFlag = false;
        // PREFIX is not required here and may reach Gather as null. Only "true", in any case, sets
        // EXCLUDE.
        String		sExclude	= vIn.getValString("EXCLUDE");
        if (sExclude != null && sExclude.equalsIgnoreCase("true"))
            bExcludeFlag = true;

        // Get field list if any
        FTValList attributes = new FTValList();
        String		sFieldList	= vIn.getValString("FIELDLIST");
        // With no FIELDLIST, the three association and publication fields are excluded, and
        // exclusion is forced on whatever EXCLUDE says.
        if (sFieldList == null)
        {
            // Default: exclude the association and publication fields
            attributes.setValString("Association-unnamed", "Association-unnamed");
            attributes.setValString("Association-named", "Association-named");
            attributes.setValString("Publist", "Publist");
            bExcludeFlag = true;
        }
        else
        {
            // "*" sets exclusion with an empty field list. Any explicit list keeps the EXCLUDE
            // flag as given.
            if (sFieldList.equalsIgnoreCase("*"))
                bExcludeFlag = true;
            else
            {
                int i = 0;
                int j = 0;
                while(true)
                {
                    // Splits FIELDLIST on every comma with no trimming. Empty entries are kept:
                    // "a, b,,c" gives "a", " b", "" and "c", and a trailing comma adds "". Each
                    // name is stored as both key and value.
                    j = sFieldList.indexOf(",", i);
                    if (j == -1)
                    {
                        final String val = sFieldList.substring(i);
                        attributes.setValString(val, val);
                        break;
                    }
                    final String val = sFieldList.substring(i, j);
                    i = j + 1;
                    attributes.setValString(val, val);
                }
            }
        }

        //  Dispatch to the Asset.
        asset.Gather (ics, sPrefix, bExcludeFlag, attributes);
      return sReturn ;
    }

    /**
     * Asset scatters an asset into the FT space, so that the
     *  individual fields can be accessed with the standard utils.getattr OpenMarket tag.
     *
     * Input argument names:
     * NAME    => loaded asset name in FT space
     * PREFIX    => base attribute name in FT space
     * EXCLUDE => true/false:  exclude listed fields
     * FIELDLIST => optional comma separated list of fields to use
     **/
    public static String Scatter (ICS ics, FTValList vIn)
    {
    String sReturn = null;

        //  Get NAME from the FTspace
        String      name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null ;
        }

        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null ;
        }

        //	Get the prefix
        String		sPrefix	= vIn.getValString("PREFIX");
        // Get the exclude flag
        boolean bExcludeFlag = false;
        String sExclude = vIn.getValString("EXCLUDE");
        if (sExclude != null && sExclude.equalsIgnoreCase("true"))
            bExcludeFlag = true;

        FTValList attributes = new FTValList();
        String sFieldList = vIn.getValString("FIELDLIST");
        if (sFieldList == null)
        {
            // This default differs from Gather. The three association and publication fields are
            // added only when EXCLUDE is not true. With EXCLUDE=true and no FIELDLIST, Scatter
            // gets exclusion with an empty field list.
            if (!bExcludeFlag)
            {
                attributes.setValString("Association-unnamed", "Association-unnamed");
                attributes.setValString("Association-named", "Association-named");
                attributes.setValString("Publist", "Publist");
                bExcludeFlag = true;
            }
        }
        else
        {
            if (sFieldList.equalsIgnoreCase("*"))
                bExcludeFlag = true;
            else
            {
                // This split matches Gather: it breaks on every comma, does no trimming and keeps
                // empty names. "x,y," gives "x", "y" and "".
                int i = 0;
                while (true)
                {
                    int j = sFieldList.indexOf(",", i);
                    if (j == -1)
                    {
                        String val = sFieldList.substring(i);
                        attributes.setValString(val, val);
                        break;
                    }
                    String val = sFieldList.substring(i, j);
                    i = j + 1;
                    attributes.setValString(val, val);
                }
            }
        }
        asset.Scatter (ics, sPrefix, bExcludeFlag, attributes);
      return sReturn ;
    }

    //	GetLegalSubtypes
    //%%*
    //% assettool_GetLegalSubtypes lists the subtypes for the given type.
    //% Input: TYPE         asset type
    //* Input: LIST name used for search results
    //* Input: PUBID optional pubid to filter publications by
    //%*
    public static String GetLegalSubtypes (ICS ics, FTValList  vIn)
    {
    IList       list = null;
    AssetType   type = null;

        //  Get the input list variable grouping
        String		listname	= vIn.getValString("LIST");

        if (listname == null)
        {
            getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //  Get the asset type from the form.
        type = GetTypeAttribute(ics, vIn);
        //  Clear any existing list of the same name
        if (ics.GetList(listname) != null)
                ics.RegisterList(listname, null);
        if (type == null)
            return null;

        //	Filter the subtypes by the publication
        String		sPubId	= vIn.getValString("PUBID");

        // PUBID, when given, is converted with TextTo.aLong. When absent it is passed explicitly
        // as null, which means no publication filter.
        list = Asset.callGetLegalSubtypes(ics, vIn.getValString("TYPE"), (sPubId != null ? TextTo.aLong(sPubId) : null));

        //  If the list is not null, register it under the input list name
        if (list != null)
        {
            // The returned list is renamed to LIST and then registered under that name. Errno is
            // cleared only when a list came back.
            ics.RenameList(list.getName(), listname);
            ics.RegisterList(listname, list);
            ics.ClearErrno() ;
        }
        return null;
    }
    //	GetSubtype
    //%%*
    //% assettool_GetSubtype retrieves the instance's asset subtype.
    //% Input: NAME         name used during setting
    //* Input: OBJECTID     asset id, used with TYPE when NAME is not given
    //* Input: TYPE         asset type
    //* Input: OUTPUT       variable to store result
    //%*
    public static String GetSubtype (ICS ics, FTValList vIn)
    {
        //  Default subtype value
        String subtype = null;
        // Get the asset name.
        String      name = vIn.getValString("NAME") ;
        // Name not specified.  Try object type AND id.
        if (name == null)
        {
            String assetid = vIn.getValString("OBJECTID");
            String assettype = vIn.getValString("TYPE");
            // Unlike most commands here, this one also rejects empty OBJECTID and TYPE strings,
            // not just absent ones.
            if (assetid == null || assettype == null || assetid.length() == 0 || assettype.length() == 0) {
                getLog().error("error: NAME or,OBJECTID and TYPE arguments required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10004);
                return null;
            }
            subtype = Asset.callGetSubtypeOfAsset(ics, assettype, assetid);
        // Name was specified.  Find the subtype using the asset matching that name.
        } else {
            IAsset      asset = (IAsset)ics.GetObj(name) ;
            if (asset == null)
            {
                getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10005);
                return null;
            }
            // Get the subtype for the asset specified by name
            subtype = asset.getSubtype(ics);
        }

        //  get OUTPUT for result
        String		sVarName	= vIn.getValString("OUTPUT");

        //	If a subtype was found, clear the error code
        if (subtype != null)
            ics.ClearErrno();

        //  If a variable name was passed in, output in that variable,
        // otherwise output in "subtype"
        if (sVarName == null)
            ics.SetVar ("subtype", subtype);
        else
            ics.SetVar (sVarName, subtype);
      return null;
    }


    /**
     * Sets asset subtype.
     *
     * Input argument names:
     *   NAME     IAsset name
     *   VALUE    Asset subtype
     **/
    public static String SetSubtype (ICS ics, FTValList vIn)
    {
        //  get NAME and VALUE from user interface
        String name = vIn.getValString("NAME") ;
        if (name == null) {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        //  Get the new subtype value and set it on the asset
        String		sValName	= vIn.getValString("VALUE");

        // VALUE is optional and may be passed as null. Errno is cleared afterwards whatever
        // SetSubtype did.
        asset.SetSubtype (ics, sValName);
        ics.ClearErrno() ;
      return null;
    }

    //%%*
    //% assettool::Def fetches the definition, if one exists, for all
    // visible members of the given type and subtype.  The return is a
    // list, the name of which is the parameter list.
    //% Input: TYPE asset type (ex. ft_image)
    //* Input: SUBTYPE asset subtype (ex. general)
    //* Input: LIST result list name
    //* Input: PUBID publication id - definitions could vary by publication
    //%*
    public static String Def(ICS  ics, FTValList  vIn)
    {
    String      sReturn = null;

        String      sList = vIn.getValString("LIST");
        if (sList == null) {
            getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // Get the asset type.
        String      sType = vIn.getValString("TYPE");
        if (sType == null) {
            getLog().error("error: TYPE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // Get the subtype.
        String      sSubtype = vIn.getValString("SUBTYPE");

        // SUBTYPE and PUBID are optional and reach Def as null when absent.
        String		sPubId	= vIn.getValString("PUBID");
        Long		lPubId	= TextTo.aLong(sPubId);

        // Call List
        Asset.Def(ics, sType, sSubtype, sList, lPubId);
      return sReturn ;
    }

    //%%*
    //% assettool::Inspect inspects the given asset type and subtype
    // into the named list.
    //% Input: TYPE asset type (ex. ft_image)
    //* Input: SUBTYPE asset subtype (ex. general)
    //* Input: LIST result list name
    //* Input: PUBID optional publication id - definitions could vary by publication
    //%*
    public static String Inspect(ICS ics, FTValList  vIn)
    {
    String      sReturn = null;
        //  Get the type, the list and the id from our form arguments
        String      sList = vIn.getValString("LIST");

        if (sList == null)
        {
            getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        String      sType = vIn.getValString("TYPE");

        if (sType == null)
        {
            getLog().error("error: TYPE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // SUBTYPE and PUBID are optional and reach InspectList as null when absent.
        String      sSubtype = vIn.getValString("SUBTYPE");
        String      sPubId = vIn.getValString("PUBID");
        Long        lPubId = TextTo.aLong(sPubId);

        //  Inspect the list
        Asset.InspectList(ics, sType, sSubtype, sList, lPubId);
        return sReturn ;
    }

    /**
     * Exports the asset as xml with xsd information.
     *
     * Input argument names:
     * NAME  => loaded asset name in FT space
     * PREFIX  => base attribute name in FT space
     * OUTPUT  => variable name for stream result
     * PUBID  => Publication id to which asset belongs (defaults to 0)
     * SUBTYPE => asset subtype
     * NAMESPACE => Namespace
     **/
    public static String ExportInXSDSchema (ICS ics, FTValList vIn)
    {
    String sReturn = null;
    //  Get NAME from the calling page
        String      name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        //	Get the prefix
        String		sPrefix	= vIn.getValString("PREFIX");

        if (sPrefix == null)
        {
            getLog().error("error: PREFIX argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Get the name space
        String ns = vIn.getValString("NAMESPACE");
        if (ns == null)
        {
            getLog().error("error: NAMESPACE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        //  Get the output
        String		sOutput	= vIn.getValString("OUTPUT");

        if (sOutput == null)
        {
            getLog().error("error: OUTPUT argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Get the subtype
        String		subtype	= vIn.getValString("SUBTYPE");

        //	Get the pub id
        Long		pubid	= TextTo.aLong(vIn.getValString("PUBID"));

        // A missing PUBID becomes 0. OUTPUT is set even when no XML came back, and then holds
        // null.
        if (pubid == null)
            pubid = new Long("0");

        //	Do the export
        String		xml	= asset.ExportInXSDSchema(ics, subtype, sPrefix, null, pubid, ns);

        //	Clear the error code if xml was produced
        if (xml != null)
            ics.ClearErrno();
        // Set the output variable
        ics.SetVar(sOutput, xml);
        return sReturn ;
    }

    /**
     * Exports the asset into lists.
     *
     * Input argument names:
     * NAME     => loaded asset name in FT space
     * PREFIX   => base attribute name in FT space
     * PUBID    => Publication id to which asset belongs (defaults to 0)
     * SUBTYPE  => asset subtype
     * OUTLISTPREFIX => Prefix of output lists
     **/
    public static String ExportInLists (ICS ics, FTValList vIn)
    {
    String sReturn = null;
    //  Get NAME from the calling page
        String      name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        //	Get the prefix
        String		sPrefix	= vIn.getValString("PREFIX");

        if (sPrefix == null)
        {
            getLog().error("error: PREFIX argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Get the prefix of the output lists
        String listPrefix = vIn.getValString("OUTLISTPREFIX");
        if (listPrefix == null)
        {
            getLog().error("error: OUTLISTPREFIX argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        //  Get the subtype
        String		subtype	= vIn.getValString("SUBTYPE");

        //	Get the pub id
        Long		pubid	= TextTo.aLong(vIn.getValString("PUBID"));

        // A missing PUBID becomes 0, as in ExportInXSDSchema.
        if (pubid == null)
            pubid = new Long("0");

        //	Do the export
        IList lists[]	= asset.ExportInLists (ics, subtype, sPrefix, null, pubid,
                listPrefix);

        //	Clear the error code if the strings list was produced
        if (lists[0] != null)
            ics.ClearErrno();

        // Register the assets in lists.
        ics.RegisterList(listPrefix+":strings", lists[0]);
        // The array is read as index 0 strings, 1 binaries and 2 lists. With OUTLISTPREFIX "x" the
        // names are "x:strings", "x:binaries" and "x:lists". Errno is cleared only when the
        // strings list exists.
        ics.RegisterList(listPrefix+":binaries", lists[1]);
        ics.RegisterList(listPrefix+":lists", lists[2]);
      return sReturn ;
    }

    /**
     * Searches for object based on the specified criteria.
     *
     * Input argument names:
     *   TYPE         - the asset type of the objects being searched for
     *   LIST         - list name for search results
     *   PREFIX       - results are returned using this base name
     *   EXCLUDE      - true/false:  exclude listed fields
     *   FIELDLIST    - comma separated list of fields
     *   LIMIT        - optional limit parameter
     *   WHAT         - parameter list
     *   ORDER        - results ordering SQL fragment
     *   SUBTYPE      - optional asset subtype
     **/
    public static String Search (ICS ics, FTValList vIn)
    {
        String sReturn = null;
        IList       list = null;
        String sType = vIn.getValString("TYPE");
        if (sType == null)
        {
            getLog().error("error: TYPE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        AssetType type;
        //  Get the asset type
        if ((type = GetTypeAttribute(ics, vIn)) != null)
        {
            String      sList = vIn.getValString("LIST");
            if (sList == null) {
                getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10004);
                return null;
            }

            // Clear any existing list of the same name
            if (ics.GetList(sList) != null)
                ics.RegisterList(sList, null);

            // Get the rest of the parameters.
            String      sPrefix = vIn.getValString("PREFIX");
            if (sPrefix == null)
            {
                getLog().error("error: PREFIX argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10004);
                return null;
            }
            boolean bExcludeFlag = false;
            String      sExclude = vIn.getValString("EXCLUDE");
            if (sExclude != null && sExclude.equalsIgnoreCase("true"))
                bExcludeFlag = true;
            String      sWhat = vIn.getValString("WHAT");
            // Unlike Gather and Scatter, an absent FIELDLIST gives Search a null attribute list
            // rather than a list of default exclusions.
            FTValList attributes =  null;
            String      sFieldList = vIn.getValString("FIELDLIST");
            if (sFieldList != null)
            {
                attributes = new FTValList();
                int i = 0;
                int j = 0;
                while(true)
                {
                    // This split is the same as in Gather: every comma, no trimming, and empty
                    // names kept.
                    j = sFieldList.indexOf(",", i);
                    if (j == -1)
                    {
                        final String val = sFieldList.substring(i);
                        attributes.setValString(val, val);
                        break;
                    }
                    final String val = sFieldList.substring(i, j);
                    i = j + 1;
                    attributes.setValString(val, val);
                }
            }

            Integer iLimit = null;
            String      sLimit = vIn.getValString("LIMIT");
            if (sLimit != null)
                iLimit = TextTo.anInteger(sLimit);
            String      sOrder = vIn.getValString("ORDER");
            String sSubtype = vIn.getValString("SUBTYPE");
            try {
                list = Asset.Search (ics, sType, sSubtype, sPrefix, bExcludeFlag, attributes,
                                        iLimit, sOrder, sWhat);
            }
            catch (AssetException e) {
                // An AssetException is only logged. This method sets no error code for it, and no
                // list is registered.
                getLog().error("Asset.Search exception "+e.getMessage()+" pagename:"+ics.GetVar("pagename"), e);
            }
            // Register any list returned in the calling tag.
            if (list != null)
                ics.RegisterList(sList, list);
        }                               // end if ((type ...
        else {
            getLog().error("error: unable to load asset type information for "+sType+", in asset:Search"+
                    " pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, XcelErrorCode.NOT_ASSET_TYPE);
        }
      return sReturn;
    }

    /**
     * Determines whether the object is new (never saved).
     *
     * Input argument names:
     * NAME  => name of object
     * VARNAME => return value variable name
     *
     **/
    public static String IsNew (ICS ics, FTValList vIn)
    {
        //  Create the return structure
        String		sReturn	= null;
        String		rvalName;

        // VARNAME is checked before NAME. The variable receives the literal "true" or "false", and
        // errno is set to 0 on success.
        if ((rvalName = vIn.getValString("VARNAME")) != null) {
            //  Yes, the return variable was defined, so we can begin
            String      sName;
            if ((sName = vIn.getValString("NAME")) != null)
            {
                IAsset      oIAsset;
                if ((oIAsset = (IAsset)ics.GetObj(sName)) != null)
                {
                    boolean isnew = oIAsset.newObject();
                    //	Set the resulting variable to 'true' or 'false'
                    ics.SetVar(rvalName, (isnew ? "true" : "false"));
                    ics.SetErrno(0);
                }
                else {
                    String sMessage = "Error: AssetDispatcher.newObject() no object named "+sName+" pagename:"+ics.GetVar("pagename");
                    getLog().error(sMessage);
                    ErrorCode.Set(ics, -10005, sMessage);
                }
            }
            else {
                String sMessage = "Error: AssetDispatcher.newObject() missing argument NAME pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage);
                ErrorCode.Set(ics, -10004, sMessage);
            }
        }
        else {
            String sMessage = "Error: AssetDispatcher.newObject() missing argument VARNAME pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
        }
        return sReturn;
    }

    /**
     * Gets the asset type properties and sets them as variables
     * in the calling tag.
     *
     * Input argument names:
     * TYPE       => asset type
     *
     **/
    public static String GetAssetTypeProperties (ICS ics, FTValList vIn)
    {
        AssetType   type;

        if ((type = GetTypeAttribute(ics, vIn)) != null)
        {
            try {
                String sAssetType = vIn.getValString("TYPE");
                // The asset class must have a public static getAssetTypeProperties(ICS, String).
                // The raw TYPE string is passed, and the result writes its own variables into the
                // page.
                Class 		c = Class.forName(type.getAssetClass().getName());				//  runtime class check
                Class      api[]      = {ICS.class, String.class};
                Method     m          = c.getMethod("getAssetTypeProperties", api);
                Object     arg[]      = {ics, sAssetType};
                IAssetTypeProperties props = (IAssetTypeProperties)m.invoke(null, arg);
                props.toVariables(ics);
                ics.SetErrno(0);
            }
            catch (ClassNotFoundException ex)
            {
                ErrorCode.Set(ics, -10001, ex.getMessage());
                String sMessage = "Error: could not find class "+type.getAssetClass().getName()
                        +" in AssetDispatcher.AssetTypeProperties()"+ex.getMessage()+" pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage, ex);
            }
            catch (NoSuchMethodException ex)
            {
                ErrorCode.Set(ics, -10002, ex.getMessage());
                String sMessage = "Error: could not find method canAddSubtype in AssetDispatcher.AssetTypeProperties()"
                        +ex.getMessage()+" pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage, ex);
            }
            catch (Exception ex)
            {
                ErrorCode.Set(ics, -10003, ex.getMessage());
                String sMessage = "Error: exception in AssetDispatcher.AssetTypeProperties()"
                        +ex.getMessage()+" pagename:"+ics.GetVar("pagename");
                getLog().error(sMessage, ex);
            }
        }
        return null;
    }

    public static String Cleanup (ICS ics, FTValList vIn)
    {
        // Cleanup is handed straight to the loaded asset. Only NAME and its object are checked
        // here.
        String  name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        asset.Cleanup (ics);
        return null;
    }

    /**
     * Checks tracked object's actions against current user's rights.
     * Returns 'true' or 'false' strings.
     *
     * Input argument names:
     *   VARNAME   => variable name for return results
     *   NAME      => name of saved or new asset
     *   FIELD     => attribute name matching children/relatives
     *   MEMBERID  => optional new member id
     *   OLDMEMBER => optional old member id
     *  ACTIONS  - comma separated list:  saveas|add|remove|reorder|changeref
     **/
    public static String CanTakeAction (ICS ics, FTValList vIn)
    {
        // Get NAME from page.
        String  name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        //	Comma-delimited list of actions to check
        String		actions	= vIn.getValString("ACTIONS");

        if (actions == null)
        {
            getLog().error("error: ACTIONS argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //  Extract a relationship field to use
        String		attribute	= vIn.getValString("FIELD");

        if (attribute == null)
        {
            getLog().error("error: FIELD argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Optional new and old member ids
        String		memberid	= vIn.getValString("MEMBERID");
        String		oldmember	= vIn.getValString("OLDMEMBER");

        String results = "";
        // StringTokenizer skips empty tokens, so "add,,remove" checks two actions and yields two
        // results.
        StringTokenizer tok = new StringTokenizer(actions, ",");
        while (tok.hasMoreTokens())
        {
            boolean allowed = asset.canTakeAction(ics, tok.nextToken(),
                    attribute, memberid, oldmember);
            // Results are comma-joined in the same order as ACTIONS. "saveas,add" can give
            // "true,false".
            if (results.length() != 0)
                results = results +","+(allowed ? "true" : "false");
            else
                results = (allowed ? "true" : "false");
        }
        // VARNAME is checked only after every action has been evaluated. A missing VARNAME still
        // runs all the checks but stores nothing.
        String      varname = vIn.getValString("VARNAME") ;
        if (varname == null)
        {
            getLog().error("error: VARNAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        ics.SetVar(varname, results);
      return null;
    }

    /**
     * Asset reorders children of loaded IAsset as provided by the
     * input list and its corresponding field.
     *
     * Input argument names:
     * NAME  => name of asset
     * FIELD => attribute name
     * LIST  => list of children
     **/
    public static String Reorder (ICS ics, FTValList vIn)
    {
        //  Get NAME from parent page.
        String  name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        IAsset  asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        //  Extract a new relationship we might want to use
        String		attribute	= vIn.getValString("FIELD");

        if (attribute == null)
        {
            getLog().error("error: FIELD argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Extract the children id's to use in the new relationship
        String		listname	= vIn.getValString("LIST");

        if (listname == null)
        {
            getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        // LIST must be given, but the named list need not exist. A name with no registered list
        // passes null on to Reorder.
        IList list	= ics.GetList(listname);

        //	Right now, no result is looked up.
        asset.Reorder (ics, attribute, list);
        return null;
    }

    /**
     * Asset removes a set of members (children) specified by a
     * list of ids.
     *
     * Input argument names:
     * FIELD => ex. Assoc-page
     * LIST => list of ids (children)
     **/
    public static String RemoveMembers (ICS ics, FTValList vIn)
    {
        //  Grab NAME from user page.
        String      name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        // Get the child type relationship attribute.
        String		attribute	= vIn.getValString("FIELD");

        if (attribute == null)
        {
            getLog().error("error: FIELD argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Grab the FT list of children
        String		listname	= vIn.getValString("LIST");

        if (listname == null)
        {
            getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        // As in Reorder, a LIST name with no registered list passes null on.
        IList       list    = ics.GetList(listname);

        // remove members.
        asset.RemoveMembers(ics, attribute, list);
        return null;
    }

    /**
     * Asset adds a set of new members (children) specified by a
     * list of ids.
     *
     * Input argument names:
     *   NAME      => Name of asset
     *  FIELD  => ex. Assoc-Page
     *  LIST   => list of ids (children)
     **/
    public static String AddMembers (ICS ics, FTValList vIn)
    {
        //  Get NAME from parent page.
        String      name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        // FIELD and LIST are required in name only. A LIST with no registered list reaches
        // AddMembers as null.
        String      attribute = vIn.getValString("FIELD");
        //	If the child relationship field was not defined, then just bail out of the command entirely
        if (attribute == null)
        {
            getLog().error("error: FIELD argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Name of the FT list holding the child ids
        String		listname	= vIn.getValString("LIST");

        if (listname == null)
        {
            getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Access list of member items
        IList       list    = ics.GetList(listname);

        // add members.
        asset.AddMembers (ics, attribute, list);
        return null;
    }

    /**
     * Asset changes the reference for a single member (child).
     *
     * Input argument names:
     * NAME => name of asset to change
     * FIELD => attribute name
     * LIST => list of ids (children)
     **/
    public static String ChangeRef (ICS ics, FTValList vIn)
    {
        //	Get NAME from page.
        String      name = vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        //  Get the attribute field
        String		attribute	= vIn.getValString("FIELD");

        if (attribute == null) {
            getLog().error("error: FIELD argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //	Get the id list name
        String		listname	= vIn.getValString("LIST");
        if (listname == null)
        {
            getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        // As in Reorder, a LIST name with no registered list passes null on.
        IList       list    = ics.GetList(listname);

        // change references.
        asset.ChangeRef (ics, attribute, list);
        return null;
    }

    /**
     * Asset determines legal child types for the given field.
     *
     * Input argument names:
     *   NAME => name of asset.
     *  PUBID  => publication id
     *   FIELD  => attribute name
     *   LISTVARNAME => output list name
     *
     *After this method returns, the following arguments will be set as name:value pairs/lists:
     *   LISTVARNAME => list all legal children for passed-in field value
     **/
    public static String LegalChildTypes (ICS ics, FTValList vIn)
    {
        String      name = (String)vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        // Get the field attribute to use in the legal type definitions
        String		attribute	= vIn.getValString("FIELD");

        if (attribute == null)
        {
            getLog().error("error: FIELD argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //  Publication id to filter by
        String		pubid	= vIn.getValString("PUBID");
        if (pubid == null)
        {
            getLog().error("error: PUBID argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        String		listname	= vIn.getValString("LISTVARNAME");
        if (listname == null)
        {
            getLog().error("error: LISTVARNAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // The old list under LISTVARNAME is dropped first, so a null result leaves nothing stale.
        // The result is renamed to LISTVARNAME and registered.
        try {
            // Clear any existing list of the same name
            if (ics.GetList(listname) != null)
                ics.RegisterList(listname, null);
            IList       list = asset.LegalChildTypes (ics, attribute, pubid);
            // Register the list and set vars.
            if (list != null) {
                ics.RenameList(list.getName(), listname);
                ics.RegisterList(listname, list);
            }
            ics.ClearErrno() ;
        }
        catch (Exception e) {
            // Any exception is only logged. No error code is set, and errno is not cleared.
            getLog().error("Asset.LegalChildTypes exception "+e, e);
        }
      return null;
    }

    /**
     * Returns the set of asset types dependent on the given asset type.
     *
     * Input argument names:
     * VARNAME => variable to use to return results are stored in FT space
     * TYPE                 => asset type whose dependents are to be returned
     */
    public static String GetAssetTypeDependents(ICS ics, FTValList vIn)
    {
        String      sReturn = null;

        String      varname = vIn.getValString("VARNAME") ;
        if (varname == null)
        {
            getLog().error("error: VARNAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        AssetType	type;

        if ((type = GetTypeAttribute(ics, vIn)) != null)
        {
            // The loaded type's assettype field is passed, not the raw TYPE argument.
            String[]    relatives = Asset.callGetAssetTypeDependents(ics, type.Get("assettype"));
            if (relatives == null || relatives.length == 0){

                ics.SetVar (varname, "");
            }
            else
            {
                // Joins with commas and no trailing separator: ["A", "B", "C"] gives "A,B,C". A
                // null or empty result was set as "" above.
                int i = 0;
                StringBuffer sb = new StringBuffer();
                while (i < relatives.length)
                {
                    if (i>0){sb.append(",");};
                    sb.append(relatives[i++]);
                }
                ics.SetVar (varname, sb.toString());
            }
        }
        return sReturn;
    }

    public static String GetReferencesToTypes(ICS ics, FTValList vIn)
    {
        String      sReturn = null;
        String      listvarname = vIn.getValString("LISTVARNAME");

        if (listvarname == null)
        {
            getLog().error("error: LISTVARNAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        String assettypes = vIn.getValString("ASSETTYPES");
        if (assettypes == null)
        {
            getLog().error("error: ASSETTYPES argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        // EXCLUDETYPES is optional and reaches GetReferencesToTypes as null when absent.
        String excludeassettypes = (String)vIn.getValString("EXCLUDETYPES");

        IList referers = Asset.GetReferencesToTypes(ics, assettypes, excludeassettypes);

        // A list is registered only when one came back. With a null result, any list already under
        // LISTVARNAME stays as it was.
        if (referers != null)
            ics.RegisterList(listvarname, referers);

      return sReturn;
    }

    /**
     * Returns the set of asset types on which the given asset type depends.
     *
     * Input argument names:
     * VARNAME => variable to use to return results are stored in FT space
     * TYPE                 => asset type whose dependencies are to be returned
     */
    public static String GetAssetTypesOnWhichIDepend(ICS ics, FTValList vIn)
    {
        String      sReturn = null;

        String      varname = vIn.getValString("VARNAME") ;
        if (varname == null)
        {
            getLog().error("error: VARNAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        AssetType	type;

        if ((type = GetTypeAttribute(ics, vIn)) != null)
        {
            // The output format matches GetAssetTypeDependents: comma-joined names, or "" when
            // there are none.
            String[] relatives = Asset.callGetAssetTypesOnWhichIDepend(ics, type.Get("assettype"));
            if (relatives == null || relatives.length == 0) {
                ics.SetVar (varname, "");
            }
            else {
                int i = 0;
                StringBuffer sb = new StringBuffer();
                while (i < relatives.length)
                {
                    if (i>0){sb.append(",");};
                    sb.append(relatives[i++]);
                }
                ics.SetVar (varname, sb.toString());
            }
        }
        return sReturn;
    }

    public static String DeleteAssetType(ICS ics, FTValList vIn)
    {
        String      sReturn = null;
        AssetType	type;

        if ((type = GetTypeAttribute(ics, vIn)) != null)
        {
            // Uses the loaded type's assettype field. No error code is set here beyond what
            // GetTypeAttribute sets.
            Asset.callDeleteAssetType(ics, type.Get("assettype"));
        }
        return sReturn;
    }

    public static String AddSite(ICS ics, FTValList vIn)
    {
        String      name = (String)vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        //  Get the publication ID to add the current asset to
        String		pubid	= vIn.getValString("PUBID");
        // PUBID goes to the asset as the raw string, not parsed.
        if (pubid == null)
        {
            getLog().error("error: PUBID argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //  Dispatch to the asset
        asset.AddSite (ics, pubid);
      return null;
    }

    public static String RemoveSite(ICS ics, FTValList vIn)
    {
    String      name = (String)vIn.getValString("NAME") ;
        if (name == null)
        {
            getLog().error("error: NAME argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        IAsset      asset = (IAsset)ics.GetObj(name) ;
        if (asset == null)
        {
            getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        // Get the publication ID to remove the current asset from
        String		pubid	= vIn.getValString("PUBID");
        // PUBID goes to the asset as the raw string, not parsed.
        if (pubid == null)
        {
            getLog().error("error: PUBID argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //  Dispatch to the asset
        asset.RemoveSite (ics, pubid);
      return null;
    }

    /**
     * Wrapper around Asset.DeleteVoided method
     * Takes an optional list of assets in args.
     *
     * parms:
     *      LIST - optional list of assets to delete if void
     *      EXCLUDEREVTRACKED - true or false (default true): exclude revision-tracked assets
     */
    public static String DeleteVoids(ICS  ics,
                                     FTValList  vIn)
    {
        String      sReturn = null;

        //  get the LIST variable (of IAssets to work on)
        IList       list = null;
        String      listname = vIn.getValString("LIST");

        //  Check that the named list exists
        if (listname != null)
        {
            // LIST is optional. When given, it must name a registered list, or the call fails with
            // -10004. Without LIST, a null list goes to DeleteVoided.
            if ((list = ics.GetList(listname)) == null)
            {
                getLog().error("error: "+listname+" specified in "+"LIST"+" not found for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10004);
                return null;
            }
        }
        // if we're supposed to exclude revision-tracked objects, do it
        // by checking the supplied variable. If none supplied, assume
        // true.
        boolean excludeRevTracked = true;
        // The default is true. Only "false", in any case, turns it off; "no" and other values keep
        // true.
        if (vIn.getValString("EXCLUDEREVTRACKED") != null)
            excludeRevTracked = !vIn.getValString("EXCLUDEREVTRACKED").equalsIgnoreCase("false");
        Asset.DeleteVoided (ics, list, excludeRevTracked);
      return sReturn;
    }

    public static String GetTemplatePageName(ICS ics, FTValList vIn)
    {
        //	Get the target and output variable arguments
        String		target	= vIn.getValString("TARGET");
        String		outvar	= vIn.getValString("OUTPUT");

        //  Extract name of the IAsset we might want to manipulate
        String sName;

        if ((sName = vIn.getValString("NAME")) == null)
        {
            String sMessage = "Error: Asset.GetTemplatePageName() missing argument NAME pagename:"+ics.GetVar("pagename");
            getLog().error(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
            return null;
        }

        //	Look up the IAsset in the FT space
        IAsset oIAsset;

        if ((oIAsset = (IAsset)ics.GetObj(sName)) == null)
        {
            getLog().error("Error in Asset.GetTemplatePageName(): no object named "+sName+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10005);
            return null;
        }

        // TARGET and OUTPUT are checked only after NAME resolves, so a missing object is reported
        // first.
        if (target == null)
        {
            getLog().error("error: TARGET argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        if (outvar == null)
        {
            getLog().error("error: OUTPUT argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        //  get SITE
        String		site	= vIn.getValString("SITE");

        //  ask the asset for the template page name
        String		pgname	= oIAsset.GetTemplatePageName(ics, TextTo.aLong(target), site);

        //	Set the output variable, blank if no page name was found
        if (pgname != null)
            ics.SetVar(outvar, pgname);
        else
            ics.SetVar(outvar, "");
      return null;
    }

    /**
     * Asset gets all children using the appropriate tag.
     *
     * Input argument names:
     * NAME   => name used during setting
     * ASSETID    => asset id, used with TYPE when NAME is not given
     * TYPE       => asset type
     * LIST   => list name used during search
     * OBJECTTYPE => optional object type
     * OBJECTID   => optional object id
     * OBJECTVERSION => optional object version
     * CODE         => optional association name
     * ORDER        => optional results ordering
     * DEPTYPE    => exact, greater, none optional dependency type
     *
     **/
    public static String Children (ICS ics, FTValList vIn)
    {
        String assetid = vIn.getValString("ASSETID");
        String      name = vIn.getValString("NAME");
        String assettype = vIn.getValString("TYPE");

        //  Validate
        if (name == null && (assetid == null || assettype == null))
        {
            getLog().error("error: NAME or ASSETID+TYPE argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }

        if (name != null)
        {
            //  Validate children asset field
            IAsset      asset = (IAsset)ics.GetObj(name);
            if (asset == null)
            {
                getLog().error("error: no such instance named \""+name+"\" in tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                ErrorCode.Set(ics, -10005);
                return null;
            }

            // for List Inspector, get the "children" of revisions, not just latest revision 
            if ("true".equalsIgnoreCase(ics.GetVar("revisionInspect"))) {
                // get assoc
                IAssetAssociation[] associations = asset.GetAssetAssociations();
                // The revision-inspect path runs only when the page variable revisionInspect
                // equals "true" in any case and the asset has associations. Otherwise control
                // falls through to ObjectDispatcher.Children below.
                final String code = vIn.getValString("CODE");
                if (null != associations) {
                    final List<List<String>> data = new ArrayList<List<String>>(); 
                    final String sObjectType = vIn.getValString("OBJECTTYPE");
                    int i = 0;
                    for (final IAssetAssociation association : associations) {
                        final String type = association.getChildType();
                        final Long childId = association.getChildId();
                        // getName issues one query per association before the filters are applied.
                        // Associations that are filtered out still cost a query.
                        final String assetname = getName(ics, type, childId);
                        // Both the OBJECTTYPE and CODE filters apply only when
                        // Utilities.goodString accepts them. Each, when applied, must match
                        // exactly and is case-sensitive. Without either filter every association
                        // becomes a row.
                        if (Utilities.goodString(sObjectType)) {
                            if (sObjectType.equals(type)) {
                                if (Utilities.goodString(code)) {
                                    if (code.equals(association.getCode())) {
                                        // add row
                                        final List<String> d = new ArrayList<String>();
                                        d.add(association.getCode());
                                        d.add(type);
                                        d.add(assetname);
                                        d.add(String.valueOf(childId));
                                        data.add(d);
                                        i++;
                                    }
                                } else {
                                    // add row
                                    final List<String> d = new ArrayList<String>();
                                    d.add(association.getCode());
                                    d.add(type);
                                    d.add(assetname);
                                    d.add(String.valueOf(childId));
                                    data.add(d);
                                    i++;
                                }
                            }
                        } else {
                            if (Utilities.goodString(code)) {
                                if (code.equals(association.getCode())) {
                                    // add row
                                    final List<String> d = new ArrayList<String>();
                                    d.add(association.getCode());
                                    d.add(type);
                                    d.add(assetname);
                                    d.add(String.valueOf(childId));
                                    data.add(d);
                                    i++;
                                }
                            } else {
                                // add row
                                final List<String> d = new ArrayList<String>();
                                d.add(association.getCode());
                                d.add(type);
                                d.add(assetname);
                                d.add(String.valueOf(childId));
                                data.add(d);
                                i++;
                            }

                        }
                    }
                    // write data into IList
                    final FourColumnStringList list = new FourColumnStringList(i, "ncode", "otype", "name", "oid");
                    // Rows are written in association order under the columns ncode, otype, name
                    // and oid. The row count i always equals data.size(), because every add is
                    // paired with an increment.
                    int j = 0;
                    for (final List<String> l : data) {
                        list.setRow(j, l.get(0), l.get(1), l.get(2), l.get(3));
                        j++;
                    }
                    // set list
                    final String      sList = vIn.getValString("LIST");
                    // LIST is checked only after all rows are built. A missing LIST still costs
                    // the name queries and registers nothing.
                    if (sList == null) {
                        getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
                        ErrorCode.Set(ics, -10004);
                        return null;
                    }
                    ics.RegisterList(sList, list);
                    return null;
                }
            }
            // When revisionInspect is off, or the asset has no associations, the NAME form is
            // handled by ObjectDispatcher.Children.
            return ObjectDispatcher.Children(ics, vIn);
        }
        
        // The ASSETID+TYPE form needs LIST. Any list already registered under that name is dropped
        // first, so a null result leaves nothing stale behind.
        String      sList = vIn.getValString("LIST");
        if (sList == null) {
            getLog().error("error: LIST argument required for tag "+vIn.getValString("_TAGNAME")+" pagename:"+ics.GetVar("pagename"));
            ErrorCode.Set(ics, -10004);
            return null;
        }
        // Clear any existing list of the same name
        if (ics.GetList(sList) != null)
            ics.RegisterList(sList, null);

        //  Default object type
        String      sObjectType = vIn.getValString("OBJECTTYPE");

        //  Get the children's id
        String	sObjectid = vIn.getValString("OBJECTID");

        //  Get the children's version
        String	sObjectversion = vIn.getValString("OBJECTVERSION");

        //  Get the children's association name
        String	sNodeCode = vIn.getValString("CODE");

        //	Get the results ordering
        String	sOrder = vIn.getValString("ORDER");

        // DEPTYPE mapping as in LoadAll: absent or "exact" is 2, "greater" is 1, "none" is -1,
        // anything else is 0.
        int		deptype = IApprovalDependency.DEPTYPE_EXACT;
        String	sdeptype = vIn.getValString("DEPTYPE");

        if (sdeptype != null) {
            if (sdeptype.equalsIgnoreCase("exact"))
                deptype = IApprovalDependency.DEPTYPE_EXACT;
            else if (sdeptype.equalsIgnoreCase("greater"))
                deptype = IApprovalDependency.DEPTYPE_GREATER;
            else if (sdeptype.equalsIgnoreCase("none"))
                deptype = IApprovalDependency.DEPTYPE_NONE;
            else
                deptype = IApprovalDependency.DEPTYPE_EXISTS;
        }

        // OBJECTTYPE, OBJECTID, OBJECTVERSION, CODE and ORDER are all optional and are passed
        // through as null when absent.
        IList	list	= Asset.Children (ics, assettype, assetid, sObjectType, sObjectid,
                sObjectversion, sNodeCode, sOrder, deptype);
        // Rename any list returned to the requested list name
        if (list != null)
            ics.RenameList(list.getName(), sList);
      return null;
    }

    /**
     * Looks up the name column of one asset by type and id, for the revision-inspect rows in
     * Children.
     */
    private static String getName(final ICS ics, final String assetType, final Long assetId) {
        // The asset type is used as the table name in the SQL text. Only the id is bound as a
        // parameter.
        final String query = "select name from "+assetType+" where id=?";
        final PreparedStmt ps = new PreparedStmt(query, Arrays.asList(new String[] {assetType}));
        // Binds parameter 0 to the id column of that same table, and setLong below supplies its
        // value.
        ps.setElement(0, assetType, "id");
        final StatementParam param = ps.newParam();
        param.setLong(0, assetId);
        // Returns the name from the first row. A missing row, no data, or no name column all give
        // null.
        final IList results = ics.SQL(ps, param, true);
        if (null != results && results.hasData()) {
            results.moveTo(1);
            try {
                return results.getValue("name");
            } catch (NoSuchFieldException e) {
                //ignore exception
            }
        }
        return null;
    }

}

package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.satellite.Satellite;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.ExportServiceFactory;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.publish.BaseExportService;
import com.zalralix.xcelerate.publish.URLService;
import com.zalralix.xcelerate.util.BlobHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <BODY>
 * <P>
 * Start of custom tag which can be used to fetch blob elements.
 * <P>
 * If no blobtable is given, the values are derived from the asset: blobtable =
 * asset type, blobkey = "id", blobwhere = asset id, blobcol = the given field.
 * For flex assets the blob is looked up in the attribute's blob or url table.
 * <P>
 * </BODY>
 */
public class SatelliteBlob extends Base
{
    private String  m_sAssembler    = null;
    private String  m_sCacheControl = null;
    private String  m_sBlobTable    = null;
    private String  m_sBlobKey      = null;
    private String  m_sBlobWhere    = null;
    private String  m_sBlobHeader   = null;
    private String  m_sService      = null;
    private String  m_sBlobCol      = null;
    private String  m_sBlobNoCache  = null;
    private String  m_sDynamic      = null;
    private String  m_sCSBlobid     = null;
    private String  m_sContainerType   = null;
    private String  m_sSatelliteContext = null;
    private String  m_sSimpleName      = null;
    private String  m_sPreferredFile   = null;
    private String  m_sC = null;
    private String  m_sCID = null;
    private String  m_sAsset = null;
    private String  m_sField = null;
    private String  m_sScheme = null;
    private String  m_sAuthority = null;
    private String  m_sFragment = null;
    private String  mParentid = null;

    /**
     * Every attribute is cleared so a reused handler does not carry values into its next use.
     */
    public void release()
    {
        m_sAssembler = null;
        m_sCacheControl = null;
        m_sBlobTable = null;
        m_sBlobKey = null;
        m_sBlobWhere = null;
        m_sBlobHeader = null;
        m_sService = null;
        m_sBlobCol = null;
        m_sBlobNoCache = null;
        m_sDynamic = null;
        m_sCSBlobid = null;
        m_sContainerType = null;
        m_sSatelliteContext = null;
        m_sSimpleName = null;
        m_sPreferredFile = null;
        m_sC = null;
        m_sCID = null;
        m_sAsset = null;
        m_sField = null;
        m_sScheme = null;
        m_sAuthority = null;
        m_sFragment = null;
        mParentid = null;
        super.release();
    }

    /**
     * Resolves the blob table, key, where and column, packs them with the tag attributes into one
     * argument list, and streams either an export-service result or a satellite blob reference.
     * Every input error logs, sets an ErrorCode and returns through the base end tag without
     * streaming.
     */
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        String blobtable = m_sBlobTable, blobkey, blobwhere, blobcol;
        List parentList = new ArrayList();
        // With no blobtable attribute, all four blob values are derived from the asset. When
        // blobtable is given, blobkey, blobwhere and blobcol are taken as passed, and any that are
        // null are simply left out of the argument list.
        if (blobtable == null || blobtable.length() <= 0) {
            String assetname = m_sAsset;
            String cid;
            String c;
            // The asset attribute takes precedence over c and cid; those two are read only when no
            // asset name is given.
            if (assetname != null) {
                IAsset asset = (IAsset)ics.GetObj(assetname);
                if (asset != null) {
                    cid = asset.GetObjectId().toString();
                    c = asset.getAssetType(ics).getStorageName();
                } else {
                    String sMessage = "Error: Render:SatelliteBlob: no such instance named \""+assetname+"\";"+" pagename:"+ics.GetVar("pagename");
                    _log.error(sMessage);
                    ErrorCode.Set(ics, -10005, sMessage);
                    return super.doEndTag(ics, bDebug);
                }
            } else {
                cid = m_sCID;
                c = m_sC;
                // Both c and cid must be non-empty. One without the other is rejected with -10004.
                if (cid == null || cid.length() == 0 || c == null || c.length() == 0) {
                    String sMessage = "Error: Render:SatelliteBlob: Wrong inputs in tag, missing c or cid; pagename:" + ics.GetVar("pagename");
                    _log.error(sMessage);
                    ErrorCode.Set(ics, -10004, sMessage);
                    return super.doEndTag(ics, bDebug);
                }
            }
            String field = m_sField;
            // The field is required on the derived path because it names the blob column, or the
            // flex attribute to look up.
            if (field == null || field.length() == 0) {
                String sMessage = "Error: Render:SatelliteBlob: Wrong inputs in tag, missing FIELD; pagename:" + ics.GetVar("pagename");
                _log.error(sMessage);
                ErrorCode.Set(ics, -10004, sMessage);
                return super.doEndTag(ics, bDebug);
            }
            if (AssetUtil.isFlexAsset(ics,c)) {
                //In case of a flex asset, the blobtable points to the Mungo table of the attribute
                String attrtype = AssetUtil.getAttributeType(ics,c);
                Map<String,String> attrprop = BlobHelper.getAttributeProperty(ics,field,attrtype);
                String fattrtype = attrprop.get("type");
                blobkey = "id";
                blobcol = field; 
                // The blob id is fetched before the attribute type is checked. It is discarded
                // below when the type is neither blob nor url.
                blobwhere = BlobHelper.getBlobId(ics,c,cid,attrprop.get("cs_attrid"));
                if ((fattrtype != null) && ("blob".equalsIgnoreCase(fattrtype))){
                     blobtable = "MungoBlobs";
                     blobcol = "urldata";
                } else if ("url".equalsIgnoreCase(fattrtype)) {
                    // The table name is built from the asset type, e.g. c "Product" gives
                    // "Product_Mungo".
                    blobtable = c+"_Mungo";
                    blobcol  = "urlvalue";
                } else {
                      //should not get blob replacement
                    blobwhere = null;
                }
                //blobwhere is required to locate the blob row
                if(blobwhere == null){
                    // Reached for a non-blob, non-url attribute type, or when no blob id was
                    // found. Both cases report -10010.
                    String sMessage = "Error: Render:SatelliteBlob: Wrong inputs in arguments, missing Blob FIELD; pagename:" + ics.GetVar("pagename");
                    _log.error(sMessage);
                    ErrorCode.Set(ics, -10010, sMessage);
                    return super.doEndTag(ics,bDebug);
                }
            } else {
                blobkey = "id";
                blobtable = c;
                blobwhere = cid;
                blobcol = field;
            }
        } else {
            blobkey = m_sBlobKey;
            blobwhere = m_sBlobWhere;
            blobcol = m_sBlobCol;
        }
        // Built from the parentid, cid and c attributes as given to the tag, not from the values
        // resolved above.
        parentList = BlobHelper.getParentIds(mParentid,m_sCID,m_sC);
        FTValList newValList = new FTValList();
        // Arbitrary tag attributes are copied first, and the named blob values below are set
        // afterwards. An entry that cannot be read, such as one with a null value, is logged and
        // skipped, and the loop goes on.
        Iterator overridingVariables = attributes().entrySet().iterator();
        Map.Entry eMap = null;
        while (overridingVariables.hasNext()){
            try {
                eMap = (Map.Entry)overridingVariables.next();
                String subkey = (String) eMap.getKey();
                String subvalue = eMap.getValue().toString();
                newValList.setValString(subkey, subvalue);
            } catch(Exception eAtt){
                    _log.error("Failure reading argument tags in render:satelliteblob",eAtt);}
        }
        String rendermode = ics.GetVar("rendermode");  
        // Only live, preview, deps and insite are forwarded. Any other render mode, including the
        // export ones, is left out of the list.
        if ((rendermode != null) && ((rendermode.equals("live"))|| (rendermode.equals("preview")) || (rendermode.equals("deps")) || (rendermode.equals("insite"))) && rendermode.startsWith("export")==false){
            newValList.setValString("rendermode", rendermode);
        }
        // Each named value is added only when non-null, so an absent attribute never appears as a
        // key.
        if (blobtable != null) {
            newValList.setValString("blobtable", blobtable);
        }
        if (blobkey != null) {
            newValList.setValString("blobkey", blobkey);
        }
        if (blobwhere != null) {
            newValList.setValString("blobwhere", blobwhere);
        }
        if (m_sBlobHeader != null) {
            newValList.setValString("blobheader", m_sBlobHeader);
        }
        if (m_sService != null) {
            newValList.setValString("service", m_sService);
        }
        if (blobcol != null) {
            newValList.setValString("blobcol", blobcol);
        }
        if (m_sBlobNoCache != null) {
            newValList.setValString("blobnocache", m_sBlobNoCache);
        }
        if (m_sCSBlobid != null) {
            newValList.setValString("csblobid", m_sCSBlobid);
        }
        String retval;
         // Export render modes go through the export service unless dynamic is exactly "true". A
         // dynamic blob falls through to the satellite path below.
         if (rendermode != null && rendermode.startsWith("export")) {
            BaseExportService exportService;
            boolean isDynamic = false;
            if (m_sDynamic != null && m_sDynamic.equals("true")) {
                    isDynamic = true;
            }
            if (isDynamic == false)
            {
                    try {
                            // SIMPLENAME and PREFERREDFILE are passed only on the export path. The
                            // satellite path never sees them.
                            if (m_sSimpleName != null) {
                                    newValList.setValString("SIMPLENAME", m_sSimpleName);
                            }
                            if (m_sPreferredFile != null) {
                                    newValList.setValString("PREFERREDFILE", m_sPreferredFile);
                            }
                            exportService = ExportServiceFactory.getExportService(ics);
                            retval = exportService.satelliteBlob(ics, newValList);
                            if (retval != null) {
                                ics.StreamEvalBytes(retval);
                            }
                            return super.doEndTag(ics, bDebug);
                    }
                    catch (AssetException e) {
                        // An AssetException is logged, nothing is streamed and no ErrorCode is
                        // set, so the page carries on without the blob.
                        String errMsg = "render: SatelliteBlob: "+e.toString()+" pagename:"+ics.GetVar("pagename");
                        _log.error(errMsg, e);
                        return super.doEndTag(ics, bDebug);
                    }
            }
	}
     // Container type and satellite context are resolved from the tag attributes at this point.
     // Unset attributes are passed to those helpers as null.
     retval = Satellite.blobEndTag(ics, URLService.getBlobRef(ics), false, false, m_sCacheControl, m_sScheme, m_sAuthority, Satellite.getContainerType(m_sContainerType),Satellite.getSatelliteContext(ics,m_sSatelliteContext), parentList,newValList, m_sFragment, m_sAssembler);
        if (retval != null) {
            ics.StreamEvalBytes(retval);
        }
        return super.doEndTag(ics, bDebug);
    }

    /* setScheme
     * sets the scheme name
     *
     * @param scheme String
     */
    public void setScheme(String scheme) {
        m_sScheme = scheme;
    }

    /* setAuthority
     *  sets the authority part of the URI
     *
     * @param authority String
     */
    public void setAuthority(String authority) {
        m_sAuthority = authority;
    }

    /*
 * setFragment
 * sets the fragment part of the URI
 */
    public void setFragment(String fragment) {
        m_sFragment = fragment;
    }

    /**
     * The name of the Assembler to call to process the Blob after fetching the
     * binary.
     */
    public void setAssembler(String assembler)
    {
        m_sAssembler = assembler;
    }

    /**
     * <li>attribute name = "cachecontrol" <b>Optional</b>
     * <p>
     * An optional comma delimited string to use to write out the HTTP directive
     * Cache-Control. Valid values: "public", "private",
     * "no-cache", "no-store", "must-revalidate", "proxy-revalidate", "max-age",
     * and "s-maxage".
     * <p>
     */
    public void setCachecontrol(String sCacheControl)
    {
        m_sCacheControl = sCacheControl;
    }
    /**
     * <li>attribute name = "blobtable" <b>Optional</b>
     * <p>
     * Asset Family Name
     * <p>
     * Default = the asset type.
     */
    public void setBlobtable(String sBlobTable)
    {
        m_sBlobTable = sBlobTable;
    }

    /**
     * <li>attribute name = "blobkey" <b>Optional</b>
     * <p>
     * The column for the blobwhere value.
     * <p>
     * Default = "id"
     */
    public void setBlobkey(String sBlobKey)
    {
        m_sBlobKey = sBlobKey;
    }

    /**
     * <li>attribute name = "blobwhere" <b>Optional</b>
     * <p>
     * The id of the required Asset row.
     * <p>
     * Default = Asset "ID"
     */
    public void setBlobwhere(String sBlobWhere)
    {
        m_sBlobWhere = sBlobWhere;
    }

    /**
     * <li>attribute name = "blobheader" <b>Optional</b>
     * <p>
     * The column name declared in the Asset family that contains the mime type
     * of the required blob.
     */
    public void setBlobheader(String sBlobHeader)
    {
        m_sBlobHeader = sBlobHeader;
    }

    /**
     * The content service name to call on the content server.
     */
    public void setService(String sService)
    {
        m_sService = sService;
    }

    /**
     * <li>attribute name = "blobcol" <b>Optional</b>
     * <p>
     * The name of the table column where the blob is stored.
     * <p>
     * Default = the given field
     */
    public void setBlobcol(String blobCol)
    {
        m_sBlobCol = blobCol;
    }

    /**
     * <li>attribute name = "blobnocache" <b>Optional</b>
     * <p>
     * Flag to prevent the CS from caching this blob.
     */
    public void setBlobnocache(String blobNoCache)
    {
        m_sBlobNoCache = blobNoCache;
    }

    /*
 * setDynamic
 * Set for rendermode=export. If this is a blob on a dynamic page, the export service is skipped.
 */
    public void setDynamic(String sDynamic) {
        m_sDynamic = sDynamic;
    }

    /**
     * <li>attribute name = "csblobid" <b>Optional</b>
     * <p>
     * Used to set the blob id to this value. No default.
     */
    public void setCsblobid(String sCSBlobid) {
        m_sCSBlobid = sCSBlobid;
    }

    /*
 * setContainer
 * container type for the blob link
 */
    public void setContainer(String sContainer)
    {
        m_sContainerType = sContainer;
    }

    /*
 * setSatellite
 * site name used to determine the satellite context of the link
 */
    public void setSatellite(String sSatellite)
    {
        m_sSatelliteContext = sSatellite;
    }

    /*
 * setsimplename
 * optional simplename for the blob when used on a page within export
 */
    public void setSimplename(String simpleName) {
        m_sSimpleName = simpleName;
    }

    /*
 * setpreferredfile
 * optional preferredfile for the blob when used on a page within export
 */
    public void setPreferredfile(String preferredFile) {
        m_sPreferredFile = preferredFile;
    }

    /*
* setC
* the c value instead of passing in an asset object name
*/
    public void setC(String c) {
        m_sC = c;
    }

    /*
* setCid
* the cid value instead of passing in an asset object name
*/
    public void setCid(String cid) {
        m_sCID = cid;
    }
    /*
* setAsset
* assetname - the asset passed to the blob tag
*/
    public void setAsset(String asset) {
        m_sAsset = asset;
    }
    /*
* setField
* field - the blob field passed to the tag
*/
    public void setField(String field) {
        m_sField = field;
    }
    /*
* setParentid
* 'cid' parents for this cid; so that blob tag makes sure blob is in the right groups
*/
    public void setParentid(String parentid){
        // Values rejected by Utilities.goodString are ignored, leaving the field as it was (null
        // after release).
        if(Utilities.goodString(parentid))
            mParentid = parentid;
    }
}

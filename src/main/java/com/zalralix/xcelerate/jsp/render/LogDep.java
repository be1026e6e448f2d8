package com.zalralix.xcelerate.jsp.render;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.interfaces.IApprovalDependency;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.publish.Render;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Records a dependency of the current page on one asset, named either by an asset object in ICS or
 * by c and cid. How the dependency is recorded depends on rendermode.
 */
public class LogDep extends Base
{
    private String m_sAsset = null;
    private String m_sC = null;
    private String m_sCID = null;
    private String m_sDepType = null;

    public void release()
    {
	    super.release();
	    m_sAsset = null;
	    m_sC = null;
	    m_sCID = null;
	    m_sDepType = null;
    }

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        // An unset or empty rendermode is treated as live.
        String rm = ics.GetVar("rendermode");
        if( rm == null || rm.length() == 0 ) {
            rm = "live";
        }

        String assetid,type;
        // A named asset takes precedence, and c and cid are then ignored. A name with no object in
        // ICS stops the tag with an error code.
        if ( m_sAsset != null ) {
            // In this case, passed an asset that's currently part
            // of this page flow, get its info and build a dependency
            // from that.
            IAsset asset = (IAsset)ics.GetObj(m_sAsset);
            if( asset == null ) {
                ics.LogMsg("Error: Render:LogDep: no such instance named \""+m_sAsset+
                    "\""+" pagename:"+ics.GetVar("pagename"));
	            ErrorCode.Set(ics,-10005);
                return super.doEndTag(ics, bDebug);
            }
            assetid = asset.GetObjectId().toString();
            type = asset.getAssetType(ics).getStorageName();
        } else if ( m_sCID == null || m_sC == null || m_sC.length() == 0 ) {
            // In this case, need both cid and c to determine what to do.
            ics.LogMsg("Error: Render:LogDep: Wrong inputs in tag "+
                " pagename:"+ics.GetVar("pagename"));
	        ErrorCode.Set(ics,-10004);
            return super.doEndTag(ics, bDebug);
        } else {
            assetid = m_sCID;
            type = m_sC;
        }

        // insite and preview match by prefix, while live must match exactly.
        if( rm.startsWith("insite") || rm.equals("live") || rm.startsWith("preview") ) {

            // Only need (or have access to) the cid.
            Long cid;
            try {
                // cid must parse as a long. A value such as "12x" sets an error code and records
                // nothing.
                cid  = new Long(assetid);
            } catch( NumberFormatException nfe ) {
	            ics.LogMsg("Error: Render:LogDep: Invalid cid "+assetid+
	            	" pagename:"+ics.GetVar("pagename"));
		        ErrorCode.Set(ics,-10006);
		        return super.doEndTag(ics, bDebug);
            }

            // Track the dependency on the asset
    		Render.TrackDependencies( ics,
                0,
                type, cid, null, null, null);

        } else if( rm.startsWith("export") ||
                   rm.startsWith("deps") ) {

            // Interpret the dep type for export (if any)
            // Possible values:
            // depexists = 0
            // depgreater = 1
            // depexact =2
            // depnone =-1
            int deptype = IApprovalDependency.DEPTYPE_EXACT;
            // With no deptype the export dependency is exact (2). An unknown deptype sets an error
            // code but still logs the dependency as exact.
            if ( m_sDepType != null ) {
                if ( m_sDepType.equalsIgnoreCase("exists") ) {
                    deptype = IApprovalDependency.DEPTYPE_EXISTS;
                } else if ( m_sDepType.equalsIgnoreCase("greater") ) {
                    deptype = IApprovalDependency.DEPTYPE_GREATER;
                } else if ( m_sDepType.equalsIgnoreCase("exact") ) {
                    deptype = IApprovalDependency.DEPTYPE_EXACT;
                } else if ( m_sDepType.equalsIgnoreCase("none") ) {
                    deptype = IApprovalDependency.DEPTYPE_NONE;
                } else {
                    String errmsg = "Render:LogDep unknown deptype, "+m_sDepType+
                        ", specified where cid="+assetid+",c="+type+
                        " pagename:"+ics.GetVar("pagename");
		            ErrorCode.Set(ics,XcelErrorCode.BAD_VALUE, errmsg);
                    ics.LogMsg(errmsg);
                }
            }

            // Only need (or have access to) the cid.
            Long cid;
            try {
                cid  = new Long(assetid);
            } catch( NumberFormatException nfe ) {
	            ics.LogMsg("Error: Render:LogDep: Invalid cid "+assetid+
	            	" pagename:"+ics.GetVar("pagename"));
		        ErrorCode.Set(ics,-10006);
		        return super.doEndTag(ics, bDebug);
            }
            // Export and deps modes pass the rendermode string on unchanged.
            Render.LogExportDependencies( ics,
                rm,
                type, cid, null, deptype);

        } else {
		    // Any other rendermode is only logged: no error code is set and nothing is recorded.
		    ics.LogMsg("Error: Render:LogDep: Unknown rendermode "+rm+
		    	" pagename:"+ics.GetVar("pagename"));
        }

        return super.doEndTag(ics, bDebug);
    }

    /**
     * The name of an asset managed by this page that a dependency should
     * be logged on.  If this attribute is passed, asset name takes precedence
     * and cid and c inputs ignored.
     *
     * @param assetName name of asset
     *
     */
    public void setAsset( String assetName ) {
        m_sAsset = assetName;
    }

    /**
     * The type of the asset on which a dependency is logged.
     *
     * @param assetType type of asset
     */
    public void setC( String assetType ) {
        m_sC = assetType;
    }

    /**
     * The id of the asset on which a dependency is logged.
     *
     * @param assetId id of asset
     */
    public void setCid( String assetId ) {
        m_sCID = assetId;
    }

    /**
     * Set the type of dependency.
     */
    public void setDeptype( String depType ) {
        m_sDepType = depType;
    }
}

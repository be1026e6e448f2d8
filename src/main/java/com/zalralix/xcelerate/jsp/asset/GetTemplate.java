package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Gets an asset's template object.
 * There are two ways to use this tag, one is by specifying a name of an asset object already loaded
 * otherwise a type can be specified.
 * If the name and type are specified, type takes precedence.
 * <pre>
 * <strong>Required Variables:</strong>
 * <ul>
 * <li><strong>out</strong> &nbsp;The name of the variable to receive the asset object.</li>
 * </ul>
 *
 * <strong>Optional Variables:</strong>
 * <ul>
 * <li><strong>name</strong> &nbsp;If the type argument has not been specified then the object will be determined from this argument.</li>
 * <li><strong>type</strong> &nbsp;If an object is unavailable, provide its type here.</li>
 * <li><strong>template</strong> &nbsp;If specified, this gives the specific template name of an object that could have more than 1 template.
 * Not required if object only has 1 specific template; however, either use the name or type,template for this tag in order to guarentee that the correct template is used.
 * </li>
 * <li><strong>outname</strong> &nbsp;The name of the variable to receive the template name.</li>
 * </ul>
 *
 * <strong>Example:</strong>
 * &lt;cs:ftcs&gt;
 * &lt;asset:gettemplate name="Asset1Manager" template="Article" out="tt1" outname="tn1"/&gt;
 * &lt;cs x-workaround="1"&gt;
 * TT1: x-put_var(tt1) ;
 * TN1: x-put_var(tn1);
 * &lt;/cs&gt;
 * &lt;cs:ftcs&gt;
 * <br>
 */
public class GetTemplate extends Base
{
    private String m_sName = null;
    private String m_sType = null;
    private String m_sTemplate = null;
    private String m_sOutName = null;
    private String m_sOut = null;

    public void release()
    {
        m_sName = null;
        m_sType = null;
        m_sTemplate = null;
        m_sOutName = null;
        m_sOut = null;
        super.release();
    }
    /**
     * Resolves a template id through callgetTemplate, then loads it as a Template asset. With
     * type, the template name is mandatory and no object id is sent. With name, the object's id is
     * sent, plus the template name only if it is non-empty.
     */
    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {
        IAsset manager;
        IAsset t = null;
        Long templateId = null;
        AssetType assetType = null;
        FTValList vl;

        // Get the asset type and template name.
        vl = new FTValList();
        // When type is given, name is not consulted at all.
        if ( m_sType != null ) //then we use the type and template name
        {
            assetType = AssetType.Load(ics,m_sType);
            if ( assetType == null )
            {
                ErrorCode.Set(ics,XcelErrorCode.ASSET_NOT_FOUND);
                ics.LogMsg("asset:gettemplate: asset type not found = "+ m_sType+" pagename:"+ics.GetVar("pagename"));
                return super.doEndTag(ics,bDebug);
            }

            // Unlike the name path, an empty template string passes this check and is sent
            // unchanged.
            if (  m_sTemplate == null )
            {
                ErrorCode.Set(ics,-10004);
                ics.LogMsg("asset:gettemplate: no template name specified. pagename:"+ics.GetVar("pagename"));
                return super.doEndTag(ics,bDebug);
            }
            vl.setValString("TEMPLATE",m_sTemplate);
        }
        else if ( m_sName != null ) //then we have to go get the object first to determine its type and get its name
        {
            // Get the instance and get template name
            manager = (IAsset)ics.GetObj(m_sName);
            if ( manager == null )
            {
                ErrorCode.Set(ics,-10005);
                ics.LogMsg("asset:gettemplate: asset not loaded = "+ m_sName+" pagename:"+ics.GetVar("pagename"));
                return super.doEndTag(ics,bDebug);
            }
            vl.setValString("OBJECTID",manager.GetObjectId().toString());
            if (  m_sTemplate != null && !m_sTemplate.equals("") ) vl.setValString("TEMPLATE",m_sTemplate);

            // The type comes from the loaded object. -12006 marks a failure here, distinct from
            // -12004 for an unknown type name.
            assetType = manager.getAssetType(ics);
            if ( assetType == null )
            {
                ErrorCode.Set(ics,XcelErrorCode.NOT_ASSET_TYPE);
                ics.LogMsg("ASSET.GETTEMPLATE: asset type not found for asset = "+ m_sName+" pagename:"+ics.GetVar("pagename"));
                return super.doEndTag(ics,bDebug);
            }
        }

        // Get the asset's template id.
        templateId = com.zalralix.xcelerate.asset.Asset.callgetTemplate(ics,assetType,vl);
        //dont use vl after this
	
        if ( ErrorCode.Get(ics) == 0 )
        {
            // The load runs only when the error code is zero after the id lookup. Any nonzero code
            // present at that point skips it and ends in -12004 below.
            t = (IAsset)com.zalralix.xcelerate.asset.Asset.Load(ics,templateId,null,false,"Template");
        }
        // t is null either because the load was skipped or because it returned nothing. Both cases
        // report -12004 and log the template id.
        if ( t == null )
        {
            ErrorCode.Set(ics,XcelErrorCode.ASSET_NOT_FOUND);
            ics.LogMsg("asset.gettemplate: error, template not loaded with id = "+ templateId + ", type="+ "Template" + " pagename:"+ics.GetVar("pagename"));
            return super.doEndTag(ics,bDebug);
        }
        // out may be null; then no object is stored, but outname can still receive the name. If
        // SetObj fails, the tag reports -10005 and outname is not set.
        if (  m_sOut != null && !ics.SetObj(m_sOut,t) )
        {
            ErrorCode.Set(ics,-10005);
            ics.LogMsg("asset:gettemplate: unable to set object "+m_sOut+" pagename:"+ics.GetVar("pagename"));
            return super.doEndTag(ics,bDebug);
        }
        // outname receives the loaded template's name field.
        if (  m_sOutName != null ) ics.SetVar(m_sOutName,t.Get("name"));
        return super.doEndTag(ics,bDebug);
    }

    /**
     * If the type argument has not been specified then the object will be determined from this argument.
     */
    public void setName(String sName) {m_sName=sName;}
    
    /**
     * If an object is unavailable, provide its type here.
     */
    public void setType(String sType) {m_sType=sType;}
    
    /**
     * If specified, this gives the specific template name of an object that could have more than 1 template.
     * Not required if object only has 1 specific template; however, either use the name or type,template for this tag in order to guarantee that the correct template is used.
     */
    public void setTemplate(String sTemplate) {m_sTemplate=sTemplate;}
    
    /**
     * The name of the variable to receive the template name.
     */
    public void setOutname(String sOutName) {m_sOutName=sOutName;}
    
    /**
     * The name of the variable to receive the asset object.
     */
    public void setOut(String sOut) {m_sOut=sOut;}
}

package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.util.XcelErrorCode;

/**
 * Gets the name of the template's root element.
 * Gets the name of the template's root element.
 * There are two ways to use this tag, one is by specifying a name of an asset object already loaded
 * otherwise a type can be specified.
 * If the name and type are specified, type takes precedence.
 * <pre>
 * <strong>Required Variables:</strong>
 * <ul>
 * <li><strong>output</strong> &nbsp;The name of the variable to receive the template's root element.</li>
 * </ul>
 *
 * <strong>Optional Variables:</strong>
 * <ul>
 * <li><strong>name</strong> &nbsp;If the type argument has not been specified then the object will be determined from this argument.</li>
 * <li><strong>type</strong> &nbsp;If an object is unavailable, provide its type here.</li>
 * <li><strong>template</strong> &nbsp;If specified, this gives the specific template name of an object that could have more than 1 template.
 * Not required if object only has 1 specific template; however, either use the name or type,template for this tag in order to guarentee that the correct template is used.
 * </li>
 * </ul>
 *
 * <strong>Example:</strong>
 * &lt;cs:ftcs&gt;
 * &lt;asset:gettemplaterootelement type="Asset" template="Devel" output="elm" /&gt;
 * &lt;asset:puttemplaterootelement template="Devel" element="x-show(elm)" type="Template" composite="x-put_id()"/&gt;
 * &lt;cs:ftcs&gt;
 * <br><br>
 */
public class GetTemplateRootElement extends Base
{
    private String m_sName = null;
    private String m_sType = null;
    private String m_sTemplate = null;
    private String m_sOutput = null;

    public void release()
    {
        m_sName = null;
        m_sType = null;
        m_sTemplate = null;
        m_sOutput = null;
        super.release();
    }
    /**
     * Looks up a template id, then copies that Template row's rootelement value into output. type
     * wins over name; with neither, the tag reports -10004.
     */
    protected int doEndTag(ICS ics, boolean bDebug)  throws Exception
    {
        IAsset manager;
        String assetid = null;
        Long templateId = null;
        AssetType assetType = null;

        // Get the asset type and template name.
        if ( m_sType != null ) //then we use the type and template name
        {
            assetType = AssetType.Load(ics,m_sType);
            if ( assetType == null )
            {
                ErrorCode.Set(ics,XcelErrorCode.ASSET_NOT_FOUND);
                ics.LogMsg("asset:gettemplaterootelement: asset type not found = "+ m_sType+" pagename:"+ics.GetVar("pagename"));
                return super.doEndTag(ics,bDebug);
            }

            // On the type path, a template name is required and an empty string counts as missing.
            // assetid stays null.
            if ( m_sTemplate == null || m_sTemplate.equals("") )
            {
                String sMessage = "asset:gettemplaterootelement: Template not supplied "+" pagename:"+ics.GetVar("pagename");
                ics.LogMsg(sMessage);
                ErrorCode.Set(ics,-10004,sMessage);
                return super.doEndTag(ics,bDebug);
            }
        }
        else if ( m_sName != null ) //then we have to go get the object first to determine its type and get its name
        {
            manager = (IAsset)ics.GetObj(m_sName);
            if ( manager == null )
            {
                ErrorCode.Set(ics,-10005);
                ics.LogMsg("asset:gettemplaterootelement: asset not loaded = "+ m_sName+" pagename:"+ics.GetVar("pagename"));
                return super.doEndTag(ics,bDebug);
            }
            // On the name path, the template may be null, and the object's id is passed to
            // GetTemplateID instead.
            assetid = manager.GetObjectId().toString();

            assetType = manager.getAssetType(ics);
            if ( assetType == null )
            {
                ErrorCode.Set(ics,XcelErrorCode.NOT_ASSET_TYPE);
                ics.LogMsg("asset:gettemplaterootelement: asset type not found for asset = "+ m_sName+" pagename:"+ics.GetVar("pagename"));
                return super.doEndTag(ics,bDebug);
            }
        }
        else
        {
            String sMessage = "asset:gettemplaterootelement: neither TYPE nor NAME supplied "+" pagename:"+ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics,-10004,sMessage);
            return super.doEndTag(ics,bDebug);
        }

        // Get the ID of the template that is to be used.
        templateId = com.zalralix.xcelerate.asset.Asset.GetTemplateID(ics,assetType,m_sTemplate,assetid);
        // A negative error code here is only logged; execution continues, and any non-null id is
        // still used. A null templateId skips the lookup below and leaves output unset.
        if ( ErrorCode.Get(ics) < 0 )
        {
            ics.LogMsg("ASSET.GETTEMPLATEROOTELEMENT: error, template not loaded, using default template. pagename:"+ics.GetVar("pagename"));
        }

        // Load up and get the root element out of the template.
        if ( templateId != null )
        {
            IList templateList;
            FTValList where;
            where = new FTValList();
            where.setValString("id",templateId.toString());

            // Lists Template assets whose id equals templateId. A null or empty result is reported
            // as -12004.
            templateList = com.zalralix.xcelerate.asset.Asset.List(ics,where,null,"Template");
            if ( templateList == null || !templateList.hasData() )
            {
                ErrorCode.Set(ics,XcelErrorCode.ASSET_NOT_FOUND);
                ics.LogMsg("ASSET.GETTEMPLATEROOTELEMENT: error, template not found with id = "+ templateId + ", type="+ "Template" + " pagename:"+ics.GetVar("pagename"));
                return super.doEndTag(ics,bDebug);
            }
            try
            {
                // Reads rootelement from the list's current row. If that field is missing, the tag
                // reports -11 and returns early.
                ics.SetVar(m_sOutput,templateList.getValue("rootelement"));
            }
            catch ( NoSuchFieldException ex )
            {
                ErrorCode.Set(ics,-11);
                ics.LogMsg("ASSET.GETTEMPLATEROOTELEMENT: error getting rootelement from template pagename:"+ics.GetVar("pagename"));
                return super.doEndTag(ics,bDebug);
            }

            // Clean up.
            ics.RegisterList(templateList.getName(),null);
        }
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
     * The name of the variable to receive the template's root element.
     */
    public void setOutput(String sOutput) {m_sOutput=sOutput;}
}

package com.zalralix.xcelerate.jsp.asset;

import com.zalralix.xcelerate.commands.AssetDimensionTags;

/**
 * Gets an asset's children or parents
 * If successful the results list will have the following fields:
 * id,duuid,type,subtype,attrtype,rootelement,name,description,template,lastmodieddate.category_list
 *
 * <pre>
 * <strong>Required Variables:</strong>
 * <ul>
 * <li><strong>name</strong> &nbsp;The name of the object to get relations for.</li>
 * </ul>
 * <strong>Optional Variables:</strong>
 * <ul>
 * <li><strong>list</strong> &nbsp;The name of the list variable to hold the results.</li>
 * </ul>
 *
 * <strong>Example:</strong>
 * &lt;cs:ftcs&gt;
 * &lt;asset:getrelatives name="Article1Manager" list="relatives1"/&gt;
 * &lt;asset:list list="relatives1" pattern="#view1300"&gt;
 * &lt;cs:ftcs&gt;
 *
 */
public class GetRelatives extends AssetDimensionTags
{
    /**
     * Method code 9 of the shared AssetDimensionTags base. name and list are handed over through
     * jspParams.
     */
    public GetRelatives()
    {
        setMethod(getrelatives);
    }

    public void setName(String value)
    {
        jspParams.setValString("name",value);
    }
    
    public void setList(String value)
    {
        jspParams.setValString("list",value);
    }
    
    /**
     * filter is stored unparsed, like the other attributes.
     */
    public void setFilter(String value)
    {
        jspParams.setValString("filter",value);
    }
}

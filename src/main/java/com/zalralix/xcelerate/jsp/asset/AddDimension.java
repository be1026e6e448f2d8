package com.zalralix.xcelerate.jsp.asset;

import com.zalralix.xcelerate.commands.AssetDimensionTags;

/**
 * UI tag that provides access to the add asset dimension command
 */
public class AddDimension extends AssetDimensionTags
{
   
    /**
     * The default constructor sets the default method.
     */
    public AddDimension()
    {
    	// Fixes the method the base dimension command runs for this tag.
    	setMethod(adddimension);
    }

    /**
     * Set the asset name 
     */    
    public void setName(String name) 
    {
    	// Each setter copies its attribute into jspParams under the attribute's own name.
    	jspParams.setValString("name", name);
    }
    /**
     * Set the dimension entitlement id
     */    
    public void setDimensionid(String dimensionid) 
    {
    	jspParams.setValString("dimensionid", dimensionid);
    }
    /**
     * Set the dimension entitlement id
     */    
    public void setDimensionid(Long dimensionid) 
    {
    	// Stored as a decimal string, the same form as the String overload; a null Long throws a
    	// NullPointerException here.
    	jspParams.setValString("dimensionid", Long.toString(dimensionid.longValue()));
    }
    /**
     * Set the dimension entitlement directory name
     */    
    public void setDimensionname(String dimensionname) 
    {
    	jspParams.setValString("dimensionname", dimensionname);
    }
}

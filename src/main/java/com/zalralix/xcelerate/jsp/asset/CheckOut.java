/*
 * Checks out an asset through the generic framework checkout tag, first loading the asset type to
 * find its Java class and setting that class name.
 */
package com.zalralix.xcelerate.jsp.asset;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.xcelerate.asset.AssetType;

public class CheckOut extends com.zalralix.framework.jsp.object.CheckOut
{
    protected int doEndTag(ICS ics, boolean debug) throws Exception
    {
        /**
          * Set the class name in the base feature to do the checkout.
          */
        AssetType type = null;

        if((type = AssetType.Load(ics, getObjecttype())) != null)
        {
			setClassname(type.getAssetClass().getName());
        }
        else
        {
            // If the type cannot be loaded, only a log line is written; no error code is set and
            // the superclass checkout still runs.
            ics.LogMsg("error: unable to load asset type information for " + getObjecttype() + ", in asset:checkout tag " +
                       " pagename:"+ ics.GetVar("pagename"));
        }

        return super.doEndTag(ics, debug);
    }

    public void setType(String sType)
    {
		setObjecttype(sType);
	}
}

package com.zalralix.xcelerate.jsp.proxy;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;

/**
 * <pre>
 * Tag Param -- store (required)
 * 	the name of the JSONArray to be created in the ICS
 * 
 * Creates a JSONArray as an ICS object of name store
 * </pre>
 */
public class CreateStore extends Base {
	private static final long serialVersionUID = -2883649375980871013L;
	
    private String store;

    @Override
    protected int	doEndTag(ICS ics, boolean debug) throws Exception  {
        // A blank or null store sets -10004 and creates nothing. Otherwise a new empty JSONArray
        // goes under that name, ready for proxy:additem and proxy:tojson.
        if(StringUtils.isNotBlank(store)) {
            JSONArray resultList = new JSONArray();
            ics.SetObj(store, resultList);
        } else {
            String message = "An error occurred in tag proxy:createstore: missing attribute 'store'";
            _log.error(message);
            ErrorCode.Set(ics, -10004, message);
        }

        return super.doEndTag(ics, debug);
    }

    public void setStore(String name) {
        store = name;
    }
}

package com.zalralix.xcelerate.jsp.proxy;

import COM.FutureTense.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * <pre>
 * Tag Param -- store (required)
 * 	the name of the JSONArray to be in the ICS
 * 
 * Tag Param -- total (required)
 * 	the number of rows to report for the JSONArray named by store
 * 
 * Streams a new JSON object of the following structure:
 * {
 * 		"id": "id",
 * 		"numRows": (the number passed as total),
 * 		"items": (the JSONArray named by store)
 * }
 * </pre>
 */

public class ToJson extends Base {
	private static final long serialVersionUID = -6495031199163602909L;
	private String store;
    private String total;

    @Override
    protected int	doEndTag(ICS ics, boolean debug) throws Exception {
        if (StringUtils.isNotBlank(this.store)) {
            if (StringUtils.isNotBlank(total)) {
                try {
                    // Parsed only to check that total is an integer. numRows keeps the original
                    // string, so total="25" is written as "25", not 25.
                    Integer.parseInt(total);

                    JSONArray items = (JSONArray) ics.GetObj(this.store);
                    if (items != null) {
                        // This local shadows the store field, which is why the field is read as
                        // this.store.
                        JSONObject store = new JSONObject();
                        // id always holds the fixed string "id".
                        store.put("id","id");
                        store.put("numRows", total);
                        store.put("items", items);

                        // The whole object is streamed at once as one JSON string.
                        ics.StreamEvalBytes(store.toString());
                    } else {
                        String message = "An error occurred in tag proxy:tojson: no object named '"
                            + this.store
                            + "' found in ICS scope";
                        _log.error(message);
                        ErrorCode.Set(ics, -10005, message);
                    }
                } catch (NumberFormatException e) {
                    // A non-integer total is logged and an error code is set; nothing is
                    // streamed.
                    String message = "An error occurred in tag proxy:tojson: invalid value for attribute 'total'";
                    _log.error("proxy:tojson - unable to parse attribute 'total'");
                    ErrorCode.Set(ics, -10004, message);
                }
            } else {
                String message = "An error occurred in tag proxy:tojson: invalid value for attribute 'total'";
                _log.error(message);
                ErrorCode.Set(ics, -10004, message);
            }
        } else {
            String message = "An error occurred in tag proxy:tojson: missing argument 'store'";
            _log.error(message);
            ErrorCode.Set(ics,-10004, message);
        }

        return super.doEndTag(ics, debug);
    }

    public void setStore(String name) {
        store = name;
    }

    public void setTotal(String total) {
        this.total = total;
    }
}

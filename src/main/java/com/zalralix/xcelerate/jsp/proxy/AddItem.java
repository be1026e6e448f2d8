package com.zalralix.xcelerate.jsp.proxy;

import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.ITranslator;
import com.zalralix.basic.interfaces.TranslatorFactory;
import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.util.ConverterUtils;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * <pre>
 * Tag Param -- store 
 * 	the name of the JSONArray to add the new item to
 * 
 * Tag Param -- id (required)
 * 	the id of the searched item searched for
 * 
 * Tag Param -- type (required)
 * 	the type of the searched item to add to the list
 * 
 * Produces a new JSON object and adds it to an object in the
 *  the ICS named by store
 * 
 * The new JSON object has the following name value pairs:
	id
	name
	tags
	asset
		id
		type
	AssetType_Description
	updateddate
	displayData
		<array item, 1>
			"value": <name>
		<array item, 2>
			"value": <type description>
		<array item, 3>
			"value": <modified date value for content locale>
	key, value pairs for all tag attributes
 * </pre>
 */
public class AddItem extends Base {
    private static final long serialVersionUID = 8856206970956855484L;
    private String store;
    private String id;
    private String type;

    @Override
    protected int	doEndTag(ICS ics, boolean debug) throws Exception  {
        // Get the object from the ICS
        JSONArray items = (JSONArray) ics.GetObj(store);
        // Without an existing store, as made by proxy:createstore, nothing is added and -10005 is
        // set.
        if (items != null) {
        	// getAssetData parses id as a long. A null or non-numeric id throws
        	// NumberFormatException out of the tag.
        	Map<String, String> assetData = getAssetData(ics);

        	JSONObject item = new JSONObject();
        	if (assetData != null) {
	            item.put("id", id);
	            // A missing name or date leaves its key absent from assetData, so get returns null
	            // for it.
	            item.put("name", assetData.get("name"));
	            item.put("tags", assetData.get("fwtags"));
	            item.put("AssetType_Description", assetData.get("typeDescription"));
	
	            JSONObject asset = new JSONObject();
	            asset.put("id", id);
	            asset.put("type", type);
	            item.put("asset", asset);
	
	            item.put("updateddate", assetData.get("updateddate"));
	
	            // Display entries come in a fixed order: name, type description, modified date.
	            // Each is labelled in the session locale.
	            JSONArray displayDataObject = new JSONArray();
	            JSONObject data = new JSONObject();
	            data.put("value", assetData.get("name"));
	            data.put("label",getLocalizedString(ics,"dvin/Common/Name"));
	            data.put("visible", Boolean.TRUE);
	            displayDataObject.put(data);
	            data = new JSONObject();
	            data.put("value", assetData.get("typeDescription"));
	            data.put("label", getLocalizedString(ics,"dvin/Common/Type"));
	            data.put("visible", Boolean.TRUE);
	            displayDataObject.put(data);
	            data = new JSONObject();
	            data.put("value", assetData.get("updateddate"));
	            data.put("label", getLocalizedString(ics,"dvin/Common/Modified"));
	            data.put("visible", Boolean.TRUE);
	            displayDataObject.put(data);
	
	            item.put("displayData", displayDataObject);

	            // Tag attributes are written last. An attribute named like a fixed key, such as id
	            // or name, replaces that value.
	            Map attributes = attributes();
	            Set keys = attributes.keySet();
	            for (Object key : keys) {
	            	 item.put((String)key, attributes.get(key));
	            }
        	}

            items.put(item);
        } else {
            String message = "An error occurred in tag proxy:additem: no object named " + store;
            _log.error(message);
            ErrorCode.Set(ics, -10005, message);
        }

        return super.doEndTag(ics, debug);
    }

    public void setStore(String name) {
        store = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
    *
    * @param key
    *            The key used to fetch the translation
    * @return The localized string
    */
    private String getLocalizedString(ICS ics, String key) {
    	// Looks the key up in the session locale, falling back to xcelerate.defaultlang. An
    	// AssetException becomes an unchecked IllegalStateException that ends the tag.
    	String value = null;

    	try {
    		ITranslator t = TranslatorFactory.make(ics);

    		String locale = ics.GetSSVar("locale");
    		value = t.getTranslation(ics, locale,
    			key, XcelProperties.getProperty(ics,"xcelerate.defaultlang"));

    		return value;
    	} catch (AssetException e) {
    		IllegalStateException ie = new IllegalStateException("Error while fetching the localized string", e);

    		throw ie;
    	}
    }

	/**
	 * Reads name, updateddate and fwtags for the asset built from type and id. A name or date that
	 * is absent leaves its key out of the result.
	 */
	private Map<String, String> getAssetData(ICS ics)
		throws AssetNotExistException, AssetAccessException {

		Map<String, String> result = new HashMap<String, String>();
		Session ses = SessionFactory.getSession(ics);
		AssetDataManager mgr = (AssetDataManager) ses.getManager(AssetDataManager.class.getName());

		List<String> attributeNames = new ArrayList<String>();
		attributeNames.add("name");
		attributeNames.add("updateddate");
		attributeNames.add("fwtags");
		AssetId id = new AssetIdImpl(type, Long.valueOf(this.id));

		AssetData data = mgr.readAttributes(id, attributeNames);

		AttributeData name = data.getAttributeData("name");
		AttributeData date = data.getAttributeData("updateddate");
		AttributeData tags = data.getAttributeData("fwtags");

		if (name != null) {
			result.put("name", name.getData().toString());
		}

		// Tags are joined with commas, so [news, sports] gives "news,sports". No tags gives the
		// empty string, so fwtags is always present.
		result.put("fwtags", tags != null ? StringUtils.join(tags.getDataAsList(), ",") : "");

		if (date != null) {
			// The date is formatted for the current locale before it goes into the JSON.
			result.put("updateddate", ConverterUtils.getLocalizedDate(ics, (Date)date.getData()));
		}

		// typeDescription is always set, and depends on type alone.
		result.put("typeDescription", AssetUtil.getAssetTypeDescription(type));

		return result;
	}
}

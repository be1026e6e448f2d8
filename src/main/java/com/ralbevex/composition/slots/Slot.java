/*
 * Keeps slot properties as string fields of an asset always created with type "Slots", whatever
 * typename is passed, and offers typed views of them through the inherited get, Get and set
 * methods. Arguments and permissions are stored as "k=v1,v2;" strings and cached as maps that the
 * overridden set rebuilds whenever the raw field is written. Asset types are a semicolon-separated
 * list, the primary asset a separate type and id pair, and the asset a single AssetId string.
 */
package com.ralbevex.composition.slots;

import COM.FutureTense.CS.Factory;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.assetframework.common.BulkTransactionalAssetInstance;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class Slot extends BulkTransactionalAssetInstance implements ISlot,
        IAsset {
    /**
     * Parsed view of the args field; null means not yet parsed. The permissions map below works
     * the same way with its own field.
     */
    private Map<String, List<String>> arguments   = null;

    private Map<String, List<String>> permissions = null;
    private static final String SEMICOL =";";
    private static final String EQUALS ="=";



    protected Slot(ICS ics, String typename){
        super(ics,"Slots");
    }

    protected Slot(ICS ics, String typename, Long id) {
        super(ics,"Slots",id);
    }

    /**
     * Return the name of the template to use
     * @see com.ralbevex.composition.slots.ISlot#getTemplateName()
     * @return templatename
     */
    public String getTemplateName() {
        return Get(SlotsManager.templateName);

    }

    /**
     * Populate templatename
     * @see com.ralbevex.composition.slots.ISlot#setTemplateName(java.lang.String)
     * @param templateName
     */
    public void setTemplateName(String templateName) {
        set(SlotsManager.templateName, templateName);

    }

    /**
     * Internal Usage
     * Rebuilds the cached arguments and permissions when their raw values change.
     *
     */
    public void set(String name, String value) {
        // The raw value is stored before the cache is dropped and reparsed, so the maps always
        // reflect the stored string. Because of this, setArguments and setPermissions end up
        // caching a fresh parse of the serialized string, not the map the caller passed.
        super.set(name, value);
        if (SlotsManager.args.equals(name)) {
            arguments = null;
            getArguments();
        } else if (SlotsManager.permissions.equals(name)) {
            permissions = null;
            getPermissions();
        } else if (SlotsManager.assettypes.equals(name)) {
            getAssetTypes();
        }
    }

    /**
     * Get the arguments as a map
     * @see com.ralbevex.composition.slots.ISlot#getArguments()
     * @return Map of arguments
     */
    public Map<String, List<String>> getArguments() {
        // Parses "k=v1,v2;k2=v3" into a map. For "a=1,2;b=;c" this gives a to [1,2], b to [""] and
        // c to [""]. A segment with two '=' such as "x=a=b" also gives [""], and a repeated key
        // keeps its last value. Segments rejected by Utilities.goodString are skipped, and a null
        // field yields an empty map.
        if (null == arguments) {
            String argumentsString = Get(SlotsManager.args);
            arguments = new HashMap<String, List<String>>();
            if (null != argumentsString) {
                String[] args = argumentsString.split(SEMICOL );
                if (null != args && args.length > 0) {
                    for (String arg : args) {
                        if (Utilities.goodString(arg)) {
                            String[] nv = arg.split(EQUALS);
                            if (null != nv && nv.length > 0) {
                                String value = nv.length == 2 ? nv[1] : "";
                                // Arrays.asList lists are fixed-size, so callers cannot add to or
                                // remove from these values.
                                arguments.put(nv[0], Arrays.asList(value
                                        .split(",")));
                            }
                        }
                    }
                }
            }
        }
        return arguments;
    }

    /**
     * Set the arguments as a map (replacing any list of arguments that might be there.
     * @see com.ralbevex.composition.slots.ISlot#setArguments(java.util.Map)
     */
    public void setArguments(Map<String, List<String>> arguments) {
        // A null map is ignored and the stored arguments stay as they were.
        if (null != arguments) {
            this.arguments = arguments;
            set(SlotsManager.args, _toString(arguments));
        }
    }

    /**
     * Get the permissions as a Map
     */
    public Map<String, List<String>> getPermissions() {
        // Same format and parsing rules as getArguments, applied to the permissions field.
        if (null == permissions) {
            String permisionString = Get(SlotsManager.permissions);
            permissions = new HashMap<String, List<String>>();
            if (null != permisionString) {
                String[] args = permisionString.split(SEMICOL );
                if (null != args && args.length > 0) {
                    for (String arg : args) {
                        if (Utilities.goodString(arg)) {
                            String[] nv = arg.split(EQUALS);
                            if (null != nv && nv.length > 0) {
                                String value = nv.length == 2 ? nv[1] : "";
                                permissions.put(nv[0], Arrays.asList(value
                                        .split(",")));
                            }
                        }
                    }
                }
            }
        }
        return permissions;
    }


    /**
     * Complete the set of permissions
     * @param permissions
     */
    public void setPermissions(Map<String, List<String>> permissions) {
        if (null != permissions) {
            this.permissions = permissions;
            set(SlotsManager.permissions, _toString(permissions));
        }
    }

    /**
     * Internal Usage
     */
    private String _toString(Map<String, List<String>> listMap) {
        // Writes each key as "k=v1,v2;" in the map's iteration order, so {a=[1,2]} becomes
        // "a=1,2;" and a null or empty list becomes "a=;", which parses back as [""]. Values are
        // written as they are, so one containing ';', '=' or ',' reads back split differently.
        StringBuilder sb = new StringBuilder();
        Set<String> keys = listMap.keySet();
        for (String k : keys) {
            sb.append(k).append(EQUALS);
            boolean needComma = false;
            List<String> values = listMap.get(k);
            if (null != values) {
                for (String v : values) {
                    if (needComma) {
                        sb.append(",");
                    } else {
                        needComma = true;
                    }
                    sb.append(v);
                }
            }
            sb.append(";");
        }

        return sb.toString();
    }

    /**
     *
     * Using the map of funcations - get a permission based on a key
     */
    public List<String> getPermissions(String functionname) {
        // Returns null for a function name with no entry.
        return getPermissions().get(functionname);
    }

    public String getSite() {
        return get(SlotsManager.site);

    }

    public void setSite(String site) {
        set(SlotsManager.site, site);
    }

    /**
     * Retrieve the slot's asset
     */
    public AssetId getAsset() {
        // The field holds the string form that setAsset writes; a blank field yields null.
        String assetsString = get(SlotsManager.asset);
        if (StringUtils.isNotBlank(assetsString)) {
            AssetId ret =  AssetUtil
                    .toAssetId(assetsString);
            // Types starting with "@@" are returned without the session step below.
            if (ret.getType().startsWith("@@")){
            	return ret;
            }
            // A session is created and closed at once; any exception there makes the method return
            // null instead of the parsed id.
            try {
                Factory.newCS().close();
                if (null == ret){
                	set(SlotsManager.asset, null);
                    return null;
                }
                return ret;
            } catch (Exception e) {
                return null;
            }

        }
        return null;
    }

    /**
     * Set the slot's asset
     */
    public void setAsset(AssetId asset) {
        // A null asset clears the field.
        if (null != asset) {
            set(SlotsManager.asset, asset.toString());
        } else {
            set(SlotsManager.asset, null);
        }

    }

    /**
     * Get the list of asset types
     */
    public List<String> getAssetTypes() {
        // Splits on ';', dropping trailing empty parts, so "A;B;" gives [A, B]. A null field gives
        // an empty list, but the empty string written by setAssetTypes(null) gives a one-element
        // list holding "", and any list returned is fixed-size.
        String types = get(SlotsManager.assettypes);
        return (null != types) ? Arrays.asList(types.split(SEMICOL)) : Collections.<String>emptyList();
    }

    /**
     * Set the list of asset types
     */
    public void setAssetTypes(List<String> assettypes) {
        if (null != assettypes) {
            // [A, B] is stored as "A;B;"; the trailing separator is dropped again when read.
            StringBuilder sb = new StringBuilder();
            for (String s : assettypes) {
                sb.append(s).append(SEMICOL);
            }
            set(SlotsManager.assettypes, sb.toString());
        }else {
        	set(SlotsManager.assettypes, "");
        }
    }

    /**
     * Get the primary asset
     */
    public AssetId getPrimaryAsset() {
        String type = get(SlotsManager.primaryassettype);
        String id = get(SlotsManager.primaryassetid);

        // Both fields must be present; the id is read with Long.parseLong, so a non-numeric id
        // throws NumberFormatException.
        if (null != type && null != id) {
            return new AssetIdImpl(type, Long.parseLong(id));
        } else {
            return null;
        }
    }

    /**
     * Set the primary asset
     */
    public void setPrimaryAsset(AssetId primaryAsset) {
        // A null asset clears both the type and the id field.
        if (null != primaryAsset) {
            set(SlotsManager.primaryassettype, primaryAsset.getType());
            set(SlotsManager.primaryassetid, Long.toString(primaryAsset.getId()));
        } else {
            set(SlotsManager.primaryassettype, null);
            set(SlotsManager.primaryassetid, null);
        }

    }

    /**
     * Get the context
     */
    public String getContext() {
        return get(SlotsManager.context);
    }

    /**
     * Set the context
     */
    public void setContext(String context) {
        set(SlotsManager.context, context);
    }

    /**
     * Get the URL
     */
    public String getPageUrl() {
        return get(SlotsManager.pageurl);
    }

    /**
     * Set the URL
     */
    public void setPageUrl(String pageUrl) {
        set(SlotsManager.pageurl, pageUrl);
    }

}

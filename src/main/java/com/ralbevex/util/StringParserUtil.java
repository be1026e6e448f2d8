package com.ralbevex.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Encodes and decodes name/value pair strings.
 * 
 * 
 */
public class StringParserUtil { // NO_UCD

	/**
	 * Given a map of strings, create a string of format
	 * 
	 * name1=value1;name2=value2;...
	 * 
	 * @param props
	 * @return
	 */
	public static String stringMapToString(Map<String,String> props){
		// There is no escaping, so a key or value containing '=' or ';' does not parse back to the
		// same pair. Pairs follow the map's key order, and every pair, including the last, ends
		// with ';'.
		StringBuffer ret = new StringBuffer();
	    Set<String> keys = props.keySet();
	    for(String key:keys){
	    	ret.append(key);
	    	ret.append("=");
	    	ret.append(props.get(key));
	    	ret.append(";");
	    }
		return ret.toString();
	}
	
	/**
	 * Given a string of format
	 * 
	 * name1=value1;name2=value2;...
	 * 
	 * convert the string into a map of strings.
	 * 
	 * @param value
	 * @return
	 */
	public static Map<String,String> parseStringMap(String value){
		// Null or empty input yields an immutable empty map.
		if(null == value || value.length() == 0)
            return Collections.emptyMap();

        Map<String,String> ret = new HashMap<String, String>();
        // Empty segments are skipped, so "a=1;;b=2;" gives two entries. A later duplicate key
        // replaces the earlier one.
        StringTokenizer st = new StringTokenizer(value, ";");
        while(st.hasMoreTokens()){
        	String t = st.nextToken();
        	StringTokenizer st1 = new StringTokenizer(t, "=");
        	// A segment without '=' throws NoSuchElementException. Text after a second '=' is
        	// dropped, so "a=1=2" maps a to 1.
        	String k = st1.nextToken();
        	ret.put(k, st1.hasMoreTokens() || t.indexOf('=') < 0 ? st1.nextToken() : "");
        }
		return ret;
	}
	
	 /**
     * Combines the asset type and subtype as assettype_length_subtype;
     * returns the asset type alone when there is no subtype.
     *
     * @param assettype
     * @param subtype
     * @return
     */
    public static String getCombinedNameForAssetType(String assettype, String subtype) {
        if (null == subtype || subtype.length() == 0)
            return assettype;
        StringBuilder sb = new StringBuilder();
        // For example, "Page" and "Home" give "Page_4_Home". The length marks where the type part
        // ends, even when the type itself contains '_'.
        sb.append(assettype).append("_").append(assettype.length()).append("_").append(subtype);
        return sb.toString();
    }
    

}

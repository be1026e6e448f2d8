/*
 * Holds the configuration of one index source: its name, unique-ID field, engine name, default
 * search and sortable fields, string properties, and a map of per-field descriptors. The map is
 * built by parsing a semicolon- and comma-separated string given to the constructor or to
 * setFieldDescriptorString. The special value _ALL_ switches on all-fields mode instead, in which
 * indexableField accepts any field name. getFieldDescriptorString returns the string last
 * supplied, or rebuilds one from the map when none is held.
 */
package com.ralbevex.search.source;

import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.data.FieldDescriptorImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class IndexSourceMetaDataImpl implements IndexSourceMetadata {

    /**
     * Only the parser replaces this map, and always as a whole; until a list is parsed it is an
     * immutable empty map, so getFieldNames returns an empty set that cannot be added to.
     */
    private Map<String, FieldDescriptor> fieldDescriptors = Collections
            .emptyMap();

    /**
     * Nothing in this class adds to this list, so in all-fields mode indexableField accepts every
     * name.
     */
    private List<String> excludedFields = Collections.emptyList();

    private List<String> includedFields = Collections.emptyList();

    private boolean includeAll = false;

    private List<String> sortableFields;

    private String uniqueIDField;

    private String name;

    private String defaultSearchField;

    /**
     * Caller properties are copied in, so later changes to the caller's map are not seen here.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    private String searchEngineName;

    private static final String _ALL_ = "_ALL_";

    private String fieldDescritporString = null;

    public IndexSourceMetaDataImpl(String sourceName, String uniqueIDField,
            String searchEngineName, String defaultSearchField,
            List<String> sortableFields, String fieldDescriptorString,
            Map<String, String> properties) {
        // Parsing runs before any field is stored; a malformed entry throws from here and no
        // object is built.
        _paserFieldDescriptors(fieldDescriptorString);
        this.fieldDescritporString = fieldDescriptorString;
        this.sortableFields = sortableFields;
        this.uniqueIDField = uniqueIDField;

        this.name = sourceName;

        this.defaultSearchField = defaultSearchField;

        if (null != properties) {
            this.properties.putAll(properties);
        }

        this.searchEngineName = searchEngineName;
    }

    public String getName() {
        return name;
    }

    public FieldDescriptor getFieldDescriptor(String name) {
        return fieldDescriptors.get(name);
    }

    public String getFieldDescriptorString() {
        if (includeAll) {
            return _ALL_;
        }
        // The constructor always stores its argument here, so the rebuild below runs only when
        // null was given or setFieldDescriptorString(null) kept the previous map.
        if (null != fieldDescritporString) {
            return fieldDescritporString;
        }

        // Rebuilds entries in the name,type,tokenized,stored,boost; shape the parser reads, in
        // HashMap key order; an empty map gives an empty string.
        StringBuffer ret = new StringBuffer();
        Set<String> keys = getFieldNames();
        for (String key : keys) {
            FieldDescriptor fd = getFieldDescriptor(key);
            if (null == fd) {
                continue;
            }

            ret.append(key);
            ret.append(",");
            ret.append(fd.getType());
            ret.append(",");
            ret.append(fd.isTokenized());
            ret.append(",");
            ret.append(fd.isStoredInIndex());
            ret.append(",");
            ret.append(fd.getBoost());
            ret.append(";");
        }

        return ret.toString();
    }

    public void setFieldDescriptorString(String fieldDescritporString) {
        // Cleared first so a list string leaves all-fields mode while _ALL_ turns it back on;
        // null, empty or _ALL_ keep the previous descriptor map.
        includeAll = false;
        _paserFieldDescriptors(fieldDescritporString);
        this.fieldDescritporString = fieldDescritporString;
    }

    public Set<String> getFieldNames() {
        return this.fieldDescriptors.keySet();
    }

    public boolean indexableField(String fieldname) {
        if (includeAll) {
            if (excludedFields.contains(fieldname)) {
                return false;
            }
            return true;
        }

        if (getFieldNames().contains(fieldname)) {
            return true;
        }
        return false;
    }

    public boolean indexAllFields() {
        return this.includeAll;
    }

    public List<String> getSortableFields() {
        return this.sortableFields;
    }

    public String getUniqueIDField() {
        return this.uniqueIDField;
    }

    public String getDefaultSearchField() {
        return this.defaultSearchField;
    }

    public String getProperty(String key) {
        return this.properties.get(key);
    }

    public Set<String> getPropertyNames() {
        return this.properties.keySet();
    }

    public String getSearchEngineName() {
        return this.searchEngineName;
    }

    public void setProperty(String key, String value) {
        this.properties.put(key, value);
    }

    // format: name,type,tokenized,stored,boost;... or _ALL_
    private void _paserFieldDescriptors(String value) {
        // Null or empty input changes nothing, neither the map nor the mode.
        if (null == value || value.length() == 0) {
            return;
        }

        // _ALL_ sets the mode but keeps whatever descriptor map was already there.
        if (_ALL_.equals(value)) {
            includeAll = true;
        } else {
            Map<String, FieldDescriptor> ret = new HashMap<String, FieldDescriptor>();
            StringTokenizer st = new StringTokenizer(value, ";");
            while (st.hasMoreTokens()) {
                String t = st.nextToken();
                // StringTokenizer drops empty parts, so an entry with fewer than five non-empty
                // comma-separated parts makes nextToken throw NoSuchElementException; parts after
                // the fifth are ignored.
                StringTokenizer st1 = new StringTokenizer(t, ",");

                String name = st1.nextToken();
                String temp = st1.nextToken();
                FieldType ft = (null == temp || temp.length() == 0) ? FieldType.TEXT
                        : FieldType.valueOf(temp);

                temp = st1.nextToken();
                // Boolean.parseBoolean gives true only for "true" in any letter case; other text
                // gives false.
                Boolean tkd = ((null == temp || temp.length() == 0) ? false
                        : Boolean.parseBoolean(temp));

                temp = st1.nextToken();
                Boolean std = ((null == temp || temp.length() == 0) ? false
                        : Boolean.parseBoolean(temp));

                temp = st1.nextToken();
                // A non-numeric boost throws NumberFormatException. Example:
                // title,TEXT,true,false,2 gives tokenized true, stored false, boost 2.
                Integer boost = (null == temp || temp.length() == 0) ? 1
                        : Integer.parseInt(temp);

                FieldDescriptor fd = new FieldDescriptorImpl(ft, tkd, std,
                        boost);
                // A repeated name keeps the descriptor of its last entry.
                ret.put(name, fd);
            }
            // Assigned only after every entry parsed, so a throw partway leaves the previous map
            // in place.
            fieldDescriptors = ret;

        }
    }
}

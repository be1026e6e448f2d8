/*
 * Holds string constants: field names grouped under Global and a list of attribute names in
 * EXCLUDED_ATTRS_FOR_DEFAULT_FIELD. The class is final, and nothing in it needs an instance.
 */
package com.ralbevex.search.source;

import java.util.Arrays;
import java.util.List;

public final class SearchIndexFields {

    public static class Global {
        public static final String NAME = "name";

        public static final String ID = "id";

        public static final String TAGS = "tags";

        public static final String ASSET_TYPE = "AssetType";

        public static final String LOCALE = "locale";

        public static final String SITEID = "siteid";

        public static final String DESCRIPTION = "description";

        public static final String UPDATED_DATE = "updateddate";

        public static final String SUBTYPE = "subtype";

        public static final String SUBTYPEID = "subtypeid";

        public static final String STARTDATE = "startdate";

        public static final String ENDDATE = "enddate";

        public static final String CREATED_BY = "createdby";

        public static final String ASSET_TYPE_DESCRIPTION = "AssetType_Description";

        public static final String ASSET_PARENTS = "ImmediateParents";

    }

    /**
     * Arrays.asList gives a fixed-size list: set works, but add or remove throws
     * UnsupportedOperationException.
     */
    public static List<String> EXCLUDED_ATTRS_FOR_DEFAULT_FIELD = Arrays
            .asList("Relationships", "ruleset", "urlexternaldocxml",
                    "createddate", "flextemplateid", "Dimension-parent",
                    "Dimension", "path", "filename", "Publist",
                    "externaldoctype", "renderid", "urlexternaldoc");

}

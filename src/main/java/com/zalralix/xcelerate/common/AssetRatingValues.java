/*
 * Holds the list of segment ratings of one asset and moves it between forms: ICS variables (gather
 * reads them, scatter writes them with the same naming), Java object streams, and an attribute
 * definition describing the ratings as a multi-valued array of structs. AssetRatingManager fills
 * instances from the database and writes them back entry by entry. The list order defines the
 * index used in variable names, so scatter followed by gather with the same prefix rebuilds the
 * same entries in the same order.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.xcelerate.asset.AttributeDefImpl;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AssetRatingValues implements Serializable {

    private static final long serialVersionUID = 192476178495593768L;
    /**
     * Serves as both the variable name stem, as in "SegRating:Total", and the name of the
     * attribute built by getRatingAttributeDef.
     */
    public static final String RATING_ATTRNAME = "SegRating";
    private static final String COLON = ":";

    /**
     * Non-static inner class: each rating is tied to an enclosing AssetRatingValues instance and
     * must be created through one.
     */
    public class AssetRating implements Serializable {
        private static final long serialVersionUID = -1077484088117460274L;
        private String segId;
        private String inRating;
        private String outRating;

        public AssetRating(String sSegID, String inRating, String outRating) {
            setSegId(sSegID);
            setInRating(inRating);
            setOutRating(outRating);
        }

        public void setSegId(String segId) {
            this.segId = segId;
        }

        public String getSegId() {
            return segId;
        }

        public void setInRating(String inRating) {
            this.inRating = inRating;
        }

        public String getInRating() {
            return inRating;
        }

        public void setOutRating(String outRating) {
            this.outRating = outRating;
        }

        public String getOutRating() {
            return outRating;
        }
    }

    /**
     * The position of a rating in this list becomes its index i in the "SegRating:i_..." variable
     * names.
     */
    private List<AssetRating> ratings = new ArrayList<AssetRating>();


    /**
     * Rebuilds the list from ICS variables. With prefix "P", the count comes from
     * "P:SegRating:Total" and entry 0 from "P:SegRating:0_segID", "_inRating" and "_outRating"; a
     * null prefix drops the "P:" part.
     */
    public void gather(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {
        final String sPrefix = (prefix != null) ? prefix + COLON : "";
        // Existing entries are discarded first, so the result reflects only the variables.
        clear();
        final String sCount = ics.GetVar(sPrefix + RATING_ATTRNAME + COLON + "Total");
        // A missing Total variable means zero ratings, while a non-numeric one makes parseInt
        // throw NumberFormatException.
        final int count = (sCount == null) ? 0 : Integer.parseInt(sCount);

        for (int i = 0; i < count; i++) {
                final String sSegID = ics.GetVar(sPrefix + RATING_ATTRNAME + COLON + i + "_segID");
                final String inRating = ics.GetVar(sPrefix + RATING_ATTRNAME + COLON + i + "_inRating");
                final String outRating = ics.GetVar(sPrefix + RATING_ATTRNAME + COLON + i + "_outRating");
                // Missing per-entry variables yield null fields rather than skipping the entry.
                ratings.add(new AssetRating(sSegID, inRating, outRating));
        }
    }

    /**
     * Writes the count and each entry under the same names gather reads, numbering entries 0 to
     * size-1 in list order.
     */
    public void scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {

        final String sPrefix = (prefix != null) ? prefix + COLON : "";
        ics.SetVar(sPrefix + RATING_ATTRNAME + COLON + "Total", Integer.toString(ratings.size()));

        Iterator it = ratings.iterator();
        int i = 0;
        while (it.hasNext()) {
            AssetRating ar = (AssetRating) it.next();
            ics.SetVar(sPrefix + RATING_ATTRNAME + COLON + i + "_segID", ar.getSegId());
            ics.SetVar(sPrefix + RATING_ATTRNAME + COLON + i + "_inRating", ar.getInRating());
            ics.SetVar(sPrefix + RATING_ATTRNAME + COLON + i + "_outRating", ar.getOutRating());
            i++;
        }
    }

    /**
     * Returns the live list, so changes made by the caller change this object.
     */
    public List<AssetRating> getRatings() {
        return ratings;
    }

    public void clear() {
        ratings.clear();
    }

    public void add(AssetRating ar) {
        ratings.add(ar);
    }

    /**
     * Builds the attribute definition: an editable ARRAY named SegRating with MULTI values and a
     * minimum of zero elements, whose element type is a STRUCT holding string fields SegId,
     * inRating and outRating.
     */
    public static AttributeDef getRatingAttributeDef(ICS ics) {

        // SegId is the one field created with the flag set to true; both rating fields pass false.
        final AttributeDef keyDef = new AttributeDefImpl("SegId", "", AttributeTypeEnum.STRING, true);
        final AttributeDefProperties keyAttProps = new AttributeDefProperties();
        keyDef.setProperties(keyAttProps);

        final AttributeDef inDef = new AttributeDefImpl("inRating", "", AttributeTypeEnum.STRING, false);
        final AttributeDefProperties inProps = new AttributeDefProperties();
        inDef.setProperties(inProps);

        final AttributeDef outDef = new AttributeDefImpl("outRating", "", AttributeTypeEnum.STRING, false);
        final AttributeDefProperties outProps = new AttributeDefProperties();
        outDef.setProperties(outProps);

        final Map attMap = new HashMap();
        attMap.put("SegId", keyDef);
        attMap.put("inRating", inDef);
        attMap.put("outRating", outDef);

        final AttributeDef structDef = new AttributeDefImpl("Structure Mapping", AttributeTypeEnum.STRUCT);
        final AttributeDefProperties structProps = new AttributeDefProperties();
        structProps.setDataMap(attMap);
        structDef.setProperties(structProps);

        final AttributeDefProperties mappingAttProps = new AttributeDefProperties();
        mappingAttProps.setEditable(Boolean.TRUE);
        mappingAttProps.setMinElementCount(0);
        mappingAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        // The array's data map holds a single entry, the struct definition under its name
        // "Structure Mapping".
        mappingAttProps.setDataMap(Collections.singletonMap(structDef.getName(), structDef));

        final AttributeDef attdef = new AttributeDefImpl(RATING_ATTRNAME, "", AttributeTypeEnum.ARRAY, false);
        attdef.setIsMetadataAttribute(true);

        attdef.setProperties(mappingAttProps);
        return attdef;
    }
    public static void inspect(ICS ics, String subtype, FTValList fields, Long pubid) {
        // Puts a fixed descriptor under the attribute name: an editable optional array of structs
        // whose segId is a required reference to Segments assets and whose two ratings are
        // optional unconstrained floats.
        fields.setValString(AssetRatingValues.RATING_ATTRNAME, "editable optional array 0 struct [segId=required assetreference types[Segments], inRating=optional float unconstrained, outRating=optional float unconstrained]");
    }

    /**
     * Writes the rating count and then each AssetRating as an object; readObject expects exactly
     * this order.
     */
    public void writeObject(ObjectOutputStream os) throws IOException {
        os.writeInt(ratings.size());
        for (AssetRating ar : ratings) {
            os.writeObject(ar);
        }
    }

    /**
     * Reads the count first, then that many ratings, appending them to the current list instead of
     * replacing it.
     */
    public void readObject(ObjectInputStream is) throws Exception {
        int count = is.readInt();
        while (count-- > 0) {
            AssetRating ar = (AssetRating) is.readObject();
            // An entry that equals one already in the list, by AssetRating's equals, is not added
            // a second time.
            if (!ratings.contains(ar)) {
                ratings.add(ar);
            }
        }
    }
}

package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.interfaces.IComposableAssetInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Contains information about a compound set of elements that represent the
 * composition of contributed assets in a composed page.
 */
public class CompositionValues implements java.io.Serializable {

    private static final long serialVersionUID = -62319270498261699L;

    protected static final int VERSION = 1;

    public static final String COMPNAME = "Composition";

    public static final String SLOTFIELD = "slot";

    public static final String MEMBERSFIELD = "members";

    public static final String CONTEXTFIELD = "context";

    public static final String SITEFIELD = "site";

    public static final String ASSETTYPEFIELD = "assettype";

    public static final String ASSETIDFIELD = "assetid";

    public static final String TNAMEFIELD = "tname";

    public static final String THEMEFIELD = "theme";

    public static final String TARGSFIELD = "targs";

    private static final String EMPTY = "";

    private static final String COLON = ":";

    private Hashtable compEntries;

    /**
     * Default constructor.
     */
    public CompositionValues() {
        compEntries = new Hashtable();
    }

    /**
     * readObject constructor.
     * @param input the stream to read from.
     */
    public CompositionValues(ObjectInputStream input) throws IOException, ClassNotFoundException {
        // Reads the same stream format as readObject, starting from an empty table.
        compEntries = new Hashtable();
        // Any version other than VERSION fails at once, before anything is read into the table.
        int version = input.readInt();
        if (version != VERSION) {
            throw new IOException("Bad version " + getClass().getName());
        }

        // The stream layout is: the slot count, then for each slot its name, its member count and
        // the key/value pairs. writeObject must keep this order.
        int count = input.readInt();
        while (count-- > 0) {
            String slotname = (String)input.readObject();
            Hashtable ht = new Hashtable();
            int keycount = input.readInt();
            while (keycount-- > 0) {
                CompositionKey k = new CompositionKey(input);
                CompositionVals v = new CompositionVals(input);
                ht.put(k, v);
            }
            compEntries.put(slotname, ht);
        }
    }

    /**
     * Reads the contents of this object from the specified stream.
     * @param input the stream to read from.
     */
    public void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
        // Unlike the stream constructor, this does not clear existing entries. Slots read from the
        // stream replace same-named slots and leave the others in place.
        int version = input.readInt();
        if (version != VERSION) {
            throw new IOException("Bad version " + getClass().getName());
        }

        int count = input.readInt();
        while (count-- > 0) {
            String slotname = (String)input.readObject();
            Hashtable ht = new Hashtable();
            int keycount = input.readInt();
            while (keycount-- > 0) {
                CompositionKey k = new CompositionKey(input);
                CompositionVals v = new CompositionVals(input);
                ht.put(k, v);
            }
            compEntries.put(slotname, ht);
        }
    }

    /**
     * Writes the dependencies objects to the specified stream.
     * @param output the target stream.
     */
    public void writeObject(ObjectOutputStream output) throws IOException {
        // The field order must match the readers: version, slot count, then for each slot its
        // name, its member count and each key followed by its value.
        output.writeInt(VERSION);
        output.writeInt(compEntries.size());
        Enumeration enumeration = compEntries.keys();
        while (enumeration.hasMoreElements()) {
            String slotname = (String)enumeration.nextElement();
            output.writeObject(slotname);
            Hashtable ht = (Hashtable)compEntries.get(slotname);
            output.writeInt(ht.size());
            Enumeration enumeration2 = ht.keys();
            while (enumeration2.hasMoreElements()) {
                CompositionKey k = (CompositionKey)enumeration2.nextElement();
                k.writeObject(output);
                CompositionVals v = (CompositionVals)ht.get(k);
                v.writeObject(output);
            }
        }
    }

    /**
     * Stores this object's parameters in the specified value list.
     * @param ics the ICS handle of the current transaction.
     * @param prefix the prefix to add to all the variable names for scattering
     * @param excludeFlag if set, then all fields specified in "attributes"
     *  will be excluded.
     * @param attributes a value list containing the complex attribute definition
     *  for CompositionValues. Used to look up "allowed" fields.
     */
    public void scatter(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {
        // When the attribute is disabled, no variable is set, not even Total.
        if (!ComplexAsset.isAttrEnabled(attributes, excludeFlag, COMPNAME)) {
            return;
        }
        String newPrefix;
        /* Composition:Total */
        newPrefix = prefix + COMPNAME + COLON;
        // Variables are named from the prefix, for example prefix "A:" gives
        // "A:Composition:Total", "A:Composition:0:slot" and "A:Composition:0:members:0:site".
        // gather reads exactly these names.
        ics.SetVar(newPrefix + "Total", Integer.toString(compEntries.size()));
        String newerPrefix;
        Enumeration enumeration = compEntries.keys();
        int i = 0;
        // Indexes follow Hashtable enumeration order, not insertion order. The same entry may
        // therefore get a different index after the table changes.
        while (enumeration.hasMoreElements()) {
            String slotname = (String)enumeration.nextElement();
            Hashtable ht = (Hashtable)compEntries.get(slotname);
            /* Composition:0:slot */
            newerPrefix = newPrefix + i + COLON;
            ics.SetVar(newerPrefix + SLOTFIELD, slotname);

            /* Composition:0:members */
            String valuePrefix = newerPrefix + MEMBERSFIELD + COLON;
            /* Composition:0:members:Total */
            ics.SetVar(valuePrefix + "Total", Integer.toString(ht.size()));
            int j = 0;
            Enumeration enumeration2 = ht.keys();
            while (enumeration2.hasMoreElements()) {
                CompositionKey k = (CompositionKey)enumeration2.nextElement();
                /* Composition:0:members:0 */
                String level1Prefix = valuePrefix + j + COLON;
                /* Composition:0:members:0:context */
                setVar(ics, level1Prefix + CONTEXTFIELD, k.getContext());
                /* Composition:0:members:0:site */
                setVar(ics, level1Prefix + SITEFIELD, k.getSite());
                CompositionVals v = (CompositionVals)ht.get(k);
                /* Composition:0:members:0:assettype */
                setVar(ics, level1Prefix + ASSETTYPEFIELD, v.getAssetType());
                /* Composition:0:members:0:assetid */
                setVar(ics, level1Prefix + ASSETIDFIELD, v.getAssetID());
                /* Composition:0:members:0:tname */
                setVar(ics, level1Prefix + TNAMEFIELD, v.getTName());
                /* Composition:0:members:0:theme */
                setVar(ics, level1Prefix + THEMEFIELD, v.getTheme());
                /* Composition:0:members:0:targs:{0} */
                v.getTArgs().scatter(ics, level1Prefix + TARGSFIELD, true);
                j++;
            }
            i++;
        }
    }

    /**
     * Simple method to set the named variable in the provided ICS object.
     * If the value is null, or of zero lenght it is set to an empty string.
     * @param ics the current ICS object
     * @param fieldname the name of the variable
     * @param value the value to be set.
     */
    private void setVar(ICS ics, String fieldname, String value) {

        // Null and empty values are both written as an empty string, so every member variable is
        // always set. getVar maps the empty string back to null, so a round trip turns "" into
        // null.
        if (value != null && value.length() == 0) {
            value = null;
        }
        if (value != null) {
            ics.SetVar(fieldname, value);
        } else {
            ics.SetVar(fieldname, EMPTY);
        }
    }

    /**
     * Gathers up member values from the specified value list.
     * @param ics the ICS handle of the current transaction.
     * @param prefix the prefix to add to all the variable names in gathering
     * @param excludeFlag if set, then all fields specified in "attributes"
     *  will be excluded.
     * @param attributes a value list containing the complex attribute definition
     *  for CompositionValues. Used to look up "allowed" fields.
     */
    public void gather(ICS ics, String prefix, boolean excludeFlag, FTValList attributes) {
        // Returning here happens before clearComposition, so a disabled attribute leaves the
        // current entries untouched.
        if (!ComplexAsset.isAttrEnabled(attributes, excludeFlag, COMPNAME)) {
            return;
        }
        try {
            // Cleared before any variable is read. A missing or unparsable top-level Total
            // therefore leaves the composition empty rather than unchanged.
            clearComposition();
            String newPrefix = prefix + COMPNAME + COLON;
            // Integer.parseInt throws NumberFormatException on null or non-numeric text. That
            // exception ends the whole gather, keeping the slots and members read so far.
            int count = Integer.parseInt(ics.GetVar(newPrefix + "Total"));
            for (int i = 0; i < count; i++) {
                String newerPrefix = newPrefix + i + COLON;
                String slotname = ics.GetVar(newerPrefix + SLOTFIELD);
                // A slot with no name is skipped but still counted in Total, so indexes keep their
                // positions.
                if (slotname != null && slotname.length() > 0) {
                    String valuePrefix = newerPrefix + MEMBERSFIELD + COLON;
                    int mcount = Integer.parseInt(ics.GetVar(valuePrefix + "Total"));
                    for (int j = 0; j < mcount; j++) {
                        String level1Prefix = valuePrefix + j + COLON;
                        String sitename = this.getVar(ics, level1Prefix + SITEFIELD);
                        String contextname = this.getVar(ics, level1Prefix + CONTEXTFIELD);
                        String assettype = this.getVar(ics, level1Prefix + ASSETTYPEFIELD);
                        String assetid = this.getVar(ics, level1Prefix + ASSETIDFIELD);
                        String tname = this.getVar(ics, level1Prefix + TNAMEFIELD);
                        String theme = this.getVar(ics, level1Prefix + THEMEFIELD);
                        IArgumentList targs = new ArgumentList();
                        targs.gather(ics, level1Prefix + TARGSFIELD, true);
                        // A repeated site and context pair within one slot replaces the earlier
                        // member. The member with the highest index wins.
                        setCompositionEntry(slotname, sitename, contextname, assettype, assetid, tname,
                                            theme, targs);
                    }
                }
            }
        } catch (NumberFormatException nfe) {}
    }

    /**
     * Retreives the value of the named variable in the given ICS object. An empty
     * string is treated as a null.
     * @param ics the current ICS object
     * @param fieldname the name of the variable
     * @return the value of the supplied variable name if it exists or null.
     */
    private String getVar(ICS ics, String fieldname) {

        String rval = ics.GetVar(fieldname);
        if (rval == null) {
            return rval;
        }
        // Reverses setVar: an empty variable reads as null, the same as an absent one.
        if (rval.length() == 0) {
            return null;
        }
        return rval;
    }

    /**
     * Loads the metadata inspection structures using the baseline inspection present
     * in CS.
     * @param ics handle to the current transaction.
     * @param subtype the subtype of the current asset.
     * @param fields the metadata value list to append new metadata settings to.
     * @param pubid the publication ID we're generating inspection data for.
     */
    public static void inspect(ICS ics, String subtype, FTValList fields, String pubid) throws AssetException {
        // The same descriptor is produced for every subtype and publication. Its field names must
        // match the names used by scatter and gather.
        fields.setValString(COMPNAME, 
                    "editable optional array 0 struct [" + 
                    SLOTFIELD + "=required string unlimited," + 
                    MEMBERSFIELD + "=required array 0 struct [" + 
                    CONTEXTFIELD + "=optional string unlimited," + 
                    SITEFIELD + "=optional string unlimited," + 
                    ASSETTYPEFIELD + "=optional string unlimited," + 
                    ASSETIDFIELD + "=optional assetreference anytype," +
                    TNAMEFIELD + "=optional string unlimited," +
                    THEMEFIELD + "=optional string unlimited," + 
                    TARGSFIELD + "=optional struct [" + 
                    "name" + 
                        "=required string unlimited," + 
                    "value" + 
                        "=optional string unlimited" + 
                /* TARGSFIELD */ "]" +
            /* MEMBERSFIELD */ "]" + 
        /* SLOTFIELD */ "]");
    }

    /**
     * Returns the attribute definition of the Composition attribute.
     * @return AttributeDef
     */
    public static AttributeDef getCompositionAttributeDef(ICS ics) {

        // Only name, members and slot are marked required. The other fields are optional.
        AttributeDef nameDef = new AttributeDefImpl("name", "", AttributeTypeEnum.STRING, true);
        AttributeDef valueDef = new AttributeDefImpl("value", "", AttributeTypeEnum.STRING, false);

        Map attMap = new HashMap();
        attMap.put("name", nameDef);
        attMap.put("value", valueDef);
        AttributeDef structDef = new AttributeDefImpl("targs", "", AttributeTypeEnum.STRUCT,false);

        AttributeDefProperties structProps = new AttributeDefProperties();
        structProps.setDataMap(attMap);
        structDef.setProperties(structProps);

        AttributeDef contextDef = new AttributeDefImpl("context", "", AttributeTypeEnum.STRING, false);
        AttributeDef siteDef = new AttributeDefImpl("site", "", AttributeTypeEnum.STRING, false);
        // see assetreference/anytype in import
        Map assetRefMap = new HashMap();
        assetRefMap.put(AttributeDefProperties.ANYTYPE, "");
        AttributeDefProperties assetidProps = new AttributeDefProperties();
        assetidProps.setAssetRef(assetRefMap);
        AttributeDef assetidDef = new AttributeDefImpl("assetid", "", AttributeTypeEnum.ASSET, false);
        assetidDef.setProperties(assetidProps);
     
        AttributeDef tnameDef = new AttributeDefImpl("tname", "", AttributeTypeEnum.STRING, false);
        AttributeDef themeDef = new AttributeDefImpl("theme", "", AttributeTypeEnum.STRING, false);

        Map membersMap = new HashMap();
        membersMap.put("targs", structDef);
        membersMap.put("context", contextDef);
        membersMap.put("site", siteDef);
        membersMap.put("assettype", new AttributeDefImpl("assettype", "", AttributeTypeEnum.STRING, false));
        membersMap.put("assetid", assetidDef);
        membersMap.put("tname", tnameDef);
        membersMap.put("theme", themeDef);
        // The struct is stored under its own name as the only entry in the members array's data
        // map.
        AttributeDef membersstructDef = new AttributeDefImpl("Structure members", AttributeTypeEnum.STRUCT);

        AttributeDefProperties membersProps = new AttributeDefProperties();
        membersProps.setDataMap(membersMap);
        membersstructDef.setProperties(membersProps);

        AttributeDefProperties membersarrayProps = new AttributeDefProperties();
        membersarrayProps.setMinElementCount(0);
        membersarrayProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        membersarrayProps.setDataMap(Collections.singletonMap(membersstructDef.getName(), membersstructDef));

        AttributeDef membersArrdef = new AttributeDefImpl("members", "", AttributeTypeEnum.ARRAY, true);
        membersArrdef.setProperties(membersarrayProps);
        
        AttributeDef slotDef = new AttributeDefImpl("slot", "", AttributeTypeEnum.STRING, true);

        Map compositionattributeMap = new HashMap();
        compositionattributeMap.put("slot", slotDef);
        compositionattributeMap.put("members", membersArrdef);
        
        // It is likewise the only entry in the Composition array's data map, keyed by this name.
        AttributeDef compositionstructDef = new AttributeDefImpl("Structure Composition", AttributeTypeEnum.STRUCT);

        AttributeDefProperties compositionProps = new AttributeDefProperties();
        compositionProps.setDataMap(compositionattributeMap);
        compositionstructDef.setProperties(compositionProps);

        AttributeDefProperties compositionAttProps = new AttributeDefProperties();
        compositionAttProps.setEditable(Boolean.TRUE);
        compositionAttProps.setMinElementCount(0);
        compositionAttProps.setValueCount(AttributeDefProperties.ValueCount.MULTI);
        compositionAttProps.setDataMap(Collections.singletonMap(compositionstructDef.getName(), compositionstructDef));

        // The top-level attribute is an optional, editable, multi-valued metadata array of slot
        // structs.
        AttributeDef attdef = new AttributeDefImpl(COMPNAME, "", AttributeTypeEnum.ARRAY, false);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(compositionAttProps);        
        return attdef;
    }

    /**
     * Creates a new IArgumentList object and returns it to the caller.
     */
    public IArgumentList createArgList() {
        // Gives callers an argument list to pass to setCompositionEntry.
        return new ArgumentList();
    }

    /**
     * Set a new value into the composition
     * @param slotname  the slot holding the asset
     * @param site the site where it is being placed
     * @param context the context where it is being placed
     * @param assettype the asset type of the asset being placed
     * @param assetid the asset id of the asset being placed
     * @param tname the template used for the rendering
     * @param theme the theme used for the rendering
     * @param targs the arguments for the template
     */
    public void setCompositionEntry(String slotname, String site, String context, String assettype, String assetid, String tname, String theme, IArgumentList targs) {
        // The per-slot table is created on first use. Hashtable rejects null keys, so slotname
        // must not be null.
        Hashtable ht = (Hashtable)compEntries.get(slotname);
        if (ht == null) {
            ht = new Hashtable();
            compEntries.put(slotname, ht);
        }
        CompositionKey k = new CompositionKey(site, context);
        CompositionVals v = new CompositionVals(assettype, assetid, tname, theme, targs);
        // A member with the same site and context as an existing one replaces it.
        ht.put(k, v);
    }

    /**
     * Get the set of slots
     * @return String[] the array of slot names.
     */
    public String[] getSlotNames() {
        // Returns a copy sized to the current slot count and in enumeration order. Changes made to
        // the composition later do not affect it.
        String[] rval = new String[compEntries.size()];
        int i = 0;
        Enumeration enumeration = compEntries.keys();
        while (enumeration.hasMoreElements()) {
            rval[i++] = (String)enumeration.nextElement();
        }
        return rval;
    }

    /**
     * Get the sites and contexts that have composition values in the named slot.
     * @param slotname the slotname of interest.
     * @return a IList containing a flat list of described columns.
     */
    public IList getSitesContexts(String slotname) {
        Hashtable ht = (Hashtable)compEntries.get(slotname);
        if (ht == null) {
            // Never returns null. An unknown slot gives an empty list with the same site and
            // context columns.
            return new DoubleStringList(0, "site", "context");
        }
        DoubleStringList dsl = new DoubleStringList(ht.size(), "site", "context");
        int i = 0;
        Enumeration enumeration = ht.keys();
        while (enumeration.hasMoreElements()) {
            CompositionKey k = (CompositionKey)enumeration.nextElement();
            dsl.setRow(i++, k.getSite(), k.getContext());
        }
        return dsl;
    }

    /**
     * Get the asset type of the composition value
     */
    public String getAssetType(String slotname, String site, String context) {
        // Returns null both when no entry matches and when the entry's asset type is null.
        CompositionVals cv = getCompositionValue(slotname, site, context);
        if (cv == null) {
            return null;
        }
        return cv.getAssetType();
    }

    /**
     * Get the CompositionValue structure for this set of keys
     */
    private CompositionVals getCompositionValue(String slotname, String site, String context) {
        // Keys compare by value, so a freshly built key finds an entry stored earlier with equal
        // site and context.
        Hashtable ht = (Hashtable)compEntries.get(slotname);
        if (ht == null) {
            return null;
        }
        CompositionKey k = new CompositionKey(site, context);
        return (CompositionVals)ht.get(k);
    }

    /**
     * Get the asset id of the composition value
     */
    public String getAssetID(String slotname, String site, String context) {
        CompositionVals cv = getCompositionValue(slotname, site, context);
        if (cv == null) {
            return null;
        }
        return cv.getAssetID();
    }


    /**
     * Get the tname of the composition value
     */
    public String getTName(String slotname, String site, String context) {
        CompositionVals cv = getCompositionValue(slotname, site, context);
        if (cv == null) {
            return null;
        }
        return cv.getTName();
    }

    /**
     * Get the theme of the composition value
     */
    public String getTheme(String slotname, String site, String context) {
        CompositionVals cv = getCompositionValue(slotname, site, context);
        if (cv == null) {
            return null;
        }
        return cv.getTheme();
    }
    /**
     * Get the named argumentlist of the composition value
     */
    public IArgumentList getTArgs(String slotname, String site, String context) {
        CompositionVals cv = getCompositionValue(slotname, site, context);
        if (cv == null) {
            return null;
        }
        return cv.getTArgs();
    }
    /**
     * Clear all of the composition values
     */
    public void clearComposition() {
        compEntries.clear();
    }

    /**
     * Delete composition values
     */
    public void deleteComposition(String slotname, String site, String context) {
        Hashtable ht = (Hashtable)compEntries.get(slotname);
        if (ht == null) {
            return;
        }
        CompositionKey k = new CompositionKey(site, context);
        // The slot's table stays in place even when it becomes empty. getSlotNames still lists the
        // slot, and scatter writes a member Total of 0 for it.
        ht.remove(k);
    }

    /**
     * Delete a full context with slot, site
     */
    public void deleteComposition(String slotname, String site, String scontext, String context) {
        // Deletes the key for the current context, then drops its leading ";"-separated segment
        // and repeats. It stops once the current value equals context or becomes empty. For
        // example, scontext "a:1;b:2;c:3" with context "c:3" removes the keys "a:1;b:2;c:3",
        // "b:2;c:3" and "c:3". If context is never reached, the last removal uses an empty
        // context. scontext must not be null.
        while (true) {
            deleteComposition(slotname, site, scontext);
            if (scontext.equals(context)) {
                break;
            }
            if (scontext.length() == 0) {
                break;
            }
            int x = scontext.indexOf(";");
            if (x == -1) {
                scontext = "";
            } else {
                scontext = scontext.substring(x + 1);
            }
        }
    }

    /**
     * Determines the dependencies for this asset.
     * @param csHandle  ICS or SessionAttachedCS object
     * @param assetDeps AssetList
     */
    public void getAssetDependencies(ICS csHandle, AssetList assetDeps) throws AssetException {
        Enumeration enumeration = compEntries.elements();
        while (enumeration.hasMoreElements()) {
            Hashtable ht = (Hashtable)enumeration.nextElement();
            Enumeration enumeration2 = ht.elements();
            while (enumeration2.hasMoreElements()) {
                CompositionVals k = (CompositionVals)enumeration2.nextElement();
                String assetID = k.getAssetID();
                String assetType = k.getAssetType();
                // Members in every site and context are added, but only those with both an asset
                // id and an asset type.
                if (assetID != null && assetType != null) {
                    ComplexAsset.addToDepList(csHandle, assetDeps, assetType, assetID,
                                              "E");
                }    
            }    
        }
    }
    
    /**
     * Used during replication, translates the current asset contents used in composition
     * for the new environment.
     * @param ics ICS or SessionAttachedCS instance
     * @param srcasset  source ComplexAsset instance
     * @param replicate  IReplicate instance
     */
    public void copyFixAssetData(ICS ics, ComplexAsset srcasset, IReplicate replicate)
    throws AssetException {
        try {
            IComposableAssetInstance src = (IComposableAssetInstance)srcasset;
            String sourcesite = replicate.getSrcPubName();
            String thissite = replicate.getNewPubName();
            String[] slots = src.getSlotNames();
            for (int i = 0; i < slots.length; i++) {
                // Slots and contexts are read from the source asset, and the results are written
                // into this object.
                IList contexts = src.getSitesContexts(slots[i]);
                if (contexts != null && contexts.hasData()) {
                    do {
                        // Only rows whose site is the source publication are translated. Rows for
                        // other sites are neither copied nor changed.
                        if (contexts.getValue(SITEFIELD).equals(sourcesite)) {
                            // this first one is copied
                            String context = contexts.getValue(CONTEXTFIELD);     
                            String newcontext = "";
                            if (context != null && context.length() > 0) {
                                // context is assettype:assetid[:tname]
                                
                                StringTokenizer refTokens = new StringTokenizer(context, ";");
                                // context may hold several references joined by ";". Each one is
                                // rewritten separately. StringTokenizer skips empty tokens, so
                                // ";;" yields no empty reference, and "::" within a reference
                                // yields no empty part.
                                while (refTokens.hasMoreTokens()) {
                                    String assetref = refTokens.nextToken();
                                    int index;
                                    if ((index = assetref.indexOf(COLON)) != -1) {
                                        String srcassettype = null;
                                        StringTokenizer parts = new StringTokenizer(assetref, ":");
                                        if (parts.hasMoreTokens()) {
                                            srcassettype = parts.nextToken();
                                            if (srcassettype != null && srcassettype.length() > 0) {
                                                String newassettype =
                                                   replicate.getNewAssetType(srcassettype);
                                                if (newassettype != null) {
                                                    // When the replication has no mapping for the type,
                                                    // the source type is kept. The same fallback applies
                                                    // to the id below.
                                                    newcontext += newassettype;
                                                } else {
                                                    newcontext += srcassettype;
                                                }
                                            }
                                            // A colon is appended after the type part, and another
                                            // after the id part, whether or not a template
                                            // follows. For example, "T:5" becomes
                                            // "<newtype>:<newid>:" with a trailing colon, while
                                            // "T:5:L" becomes "<newtype>:<newid>:<newtemplate>".
                                            newcontext += COLON;
                                        }

                                        if (parts.hasMoreTokens()) {
                                            String srcassetid = parts.nextToken();
                                            // convert the id
                                            if (srcassetid != null && srcassetid.length() > 0
                                                && srcassettype != null
                                                && srcassettype.length() > 0) {
                                                // The id is translated with the source asset type,
                                                // not the mapped one, and only when both the id and
                                                // the type are non-empty.
                                                String newid = replicate.getNewAssetId(srcassetid,
                                                                                    srcassettype);
                                                if (newid != null) {
                                                    newcontext += newid;
                                                } else {
                                                    newcontext += srcassetid;
                                                }
                                            }
                                            newcontext += COLON;
                                        }
                                
                                        if (parts.hasMoreTokens()) {
                                            String templatename = parts.nextToken();
                                            if (templatename != null 
                                                && templatename.length() > 0) {
                                                newcontext += 
                                                    replicate.getNewAssetNameUsingName(templatename,
                                                                                  "Template");
                                            } 
                                        }
                                    } else {
                                        // A reference with no colon is copied unchanged.
                                        newcontext += assetref;
                                    }
                                    // The ";" is added only between references, so the result has
                                    // no trailing separator.
                                    if (refTokens.hasMoreTokens()) {
                                        newcontext += ";";
                                    }
                                }
                            }
                            // The lookups use the original context, because the entry is still
                            // stored under its source key. newcontext is used only for the new
                            // entry.
                            String assettype = src.getAssetType(slots[i], sourcesite, 
                                                                context);    
                            if (assettype != null && assettype.length() > 0) {
                                assettype = replicate.getNewAssetType(assettype);
                            }
                            String assetid = src.getAssetID(slots[i], sourcesite, 
                                                                context);    
                            // The value id is mapped with the single-argument lookup, unlike the
                            // id inside the context.
                            if (assetid != null && assetid.length() > 0) {
                                assetid = replicate.getNewAssetId(assetid);    
                            }
                            String tname = src.getTName(slots[i], sourcesite, 
                                                                context);    
                            if (tname != null && tname.length() > 0) {
                                tname = replicate.getNewTName(tname, null);
                            }
                            // The rewritten entry is stored under the new publication name and the
                            // translated context. An existing entry with the same slot, site and
                            // context is replaced. The argument list is passed on as the same
                            // object, so the source and the copy share it.
                            setCompositionEntry(slots[i], thissite, newcontext,
                                assettype, assetid, tname, 
                                src.getTheme(slots[i], sourcesite, context),
                                src.getTArgs(slots[i], sourcesite, context));
                        }
                    } while (contexts.moveToRow(1, 0));
                }
            }    
        } catch (NoSuchFieldException ex) {
            // A missing column ends the whole pass. Entries already copied stay in place, and the
            // rest are skipped.
            ics.LogMsg("CompositionValues.copyFixAssetData exception" + ex);
        }    
    }

    /**
     * Used during replication, translates the current asset contents used in composition
     * for the new environment.
     * @param ics ICS or SessionAttachedCS instance
     * @param replicate  IReplicate instance
     * @return boolean indicating if a new composition was created.
     */
    public boolean shareFixAssetData(ICS ics, IReplicate replicate) throws AssetException {
        boolean retval = false;
        
        try {
            String sourcesite = replicate.getSrcPubName();
            String thissite = replicate.getNewPubName();
            String[] slots = getSlotNames();
            for (int i = 0; i < slots.length; i++) {
                // getSlotNames and getSitesContexts return snapshots. Adding entries to this same
                // object inside the loop therefore does not change what is iterated.
                IList contexts = getSitesContexts(slots[i]);
                if (contexts != null && contexts.hasData()) {
                    do {
                        if (contexts.getValue(SITEFIELD).equals(sourcesite)) {
                            // this first one is copied
                            String context = contexts.getValue(CONTEXTFIELD);     
                            String newcontext = "";
                            if (context != null && context.length() > 0) {
                                // context is assettype:assetid[:tname]
                                
                                StringTokenizer refTokens = new StringTokenizer(context, ";");
                                while (refTokens.hasMoreTokens()) {
                                    String assetref = refTokens.nextToken();
                                    int index;
                                    if ((index = assetref.indexOf(COLON)) != -1) {
                                        String srcassettype = null;
                                        StringTokenizer parts = new StringTokenizer(assetref, ":");
                                        if (parts.hasMoreTokens()) {
                                            srcassettype = parts.nextToken();
                                            if (srcassettype != null && srcassettype.length() > 0) {
                                                String newassettype =
                                                   replicate.getNewAssetType(srcassettype);
                                                if (newassettype != null) {
                                                    newcontext += newassettype;
                                                } else {
                                                    newcontext += srcassettype;
                                                }
                                            }
                                            newcontext += COLON;
                                        }

                                        if (parts.hasMoreTokens()) {
                                            String srcassetid = parts.nextToken();
                                            // convert the id
                                            if (srcassetid != null && srcassetid.length() > 0
                                                && srcassettype != null
                                                && srcassettype.length() > 0) {
                                                String newid = replicate.getNewAssetId(srcassetid,
                                                                                    srcassettype);
                                                if (newid != null) {
                                                    newcontext += newid;
                                                } else {
                                                    newcontext += srcassetid;
                                                }
                                            }
                                            newcontext += COLON;
                                        }
                                
                                        if (parts.hasMoreTokens()) {
                                            String templatename = parts.nextToken();
                                            if (templatename != null 
                                                && templatename.length() > 0) {
                                                newcontext += 
                                                    replicate.getNewAssetNameUsingName(templatename,
                                                                                  "Template");
                                            } 
                                        }
                                    } else {
                                        newcontext += assetref;
                                    }
                                    if (refTokens.hasMoreTokens()) {
                                        newcontext += ";";
                                    }
                                }
                            }
                            String assettype = getAssetType(slots[i], sourcesite, 
                                                                context);    
                            if (assettype != null && assettype.length() > 0) {
                                assettype = replicate.getNewAssetType(assettype);
                            }
                            String assetid = getAssetID(slots[i], sourcesite, 
                                                                context);    
                            if (assetid != null && assetid.length() > 0) {
                                assetid = replicate.getNewAssetId(assetid);    
                            }
                            String tname = getTName(slots[i], sourcesite, 
                                                                context);    
                            if (tname != null && tname.length() > 0) {
                                tname = replicate.getNewTName(tname, null);
                            }
                            // Writes into this object, beside the source-site entry, which is
                            // kept. If the new site and context equal the old ones, the entry is
                            // overwritten in place.
                            setCompositionEntry(slots[i], thissite, newcontext,
                                assettype, assetid, tname, 
                                getTheme(slots[i], sourcesite, context),
                                getTArgs(slots[i], sourcesite, context));
                            // Set once any source-site entry has been copied, even if every
                            // mapping left the values unchanged.
                            retval = true;
                        }
                    } while (contexts.moveToRow(1, 0));
                }
            }    
        } catch (NoSuchFieldException ex) {
            // A missing column ends the pass early, and the result reflects only the entries
            // copied before that point.
            ics.LogMsg("CompositionValues.shareFixAssetData exception" + ex);
        }
        return retval;
    }

    /**
     * Removes all information about publication sites not in the provided list.
     * Called on sharing so that links from the asset do not contain invalid site codes.
     * @param pubnames the list of new publication names where the asset has been shared.
     */
    public void adjustForPubnames(String[] pubnames) {
        // Hashtable rejects null, so pubnames must not contain null.
        Hashtable pubs = new Hashtable();
        for (int i = 0; i < pubnames.length; i++) {
            pubs.put(pubnames[i], pubnames[i]);
        }
        Enumeration enumeration = compEntries.keys();
        int i = 0;
        while (enumeration.hasMoreElements()) {
            String slotname = (String)enumeration.nextElement();
            Hashtable ht = (Hashtable)compEntries.get(slotname);
            Enumeration enumeration2 = ht.keys();
            while (enumeration2.hasMoreElements()) {
                CompositionKey k = (CompositionKey)enumeration2.nextElement();
                String site = k.getSite();
                // Removes every member whose site is not in pubnames. Slot tables left empty stay
                // in the composition.
                if (!pubs.containsKey(site)) {
                    deleteComposition(slotname, site, k.getContext());
                }
            }    
        }
    }
    /**
     *  Key representing a publication site and a context.
     */
    public class CompositionKey implements java.io.Serializable {

        /**
         * The version number of this serializable object.
         */
        protected static final int VERSION = 1;

        private String site;

        private String context;

        /**
         * Null site or context is allowed here and takes part in equals and hashCode.
         */
        public CompositionKey(String site, String context) {
            this.site = site;
            this.context = context;
        }

        /**
         * readObject constructor.
         * @param input the stream to read from.
         */
        public CompositionKey(ObjectInputStream input)
            throws IOException, ClassNotFoundException {

            int version = input.readInt();
            if (version != VERSION) {
                throw new IOException("Bad version " + getClass().getName());
            }

            // The site and context are read in the same order writeObject writes them.
            site = (String)input.readObject();
            context = (String)input.readObject();
        }

        /**
         * Reads the contents of this object from the specified stream.
         * @param input the stream to read from.
         */
        public void readObject(ObjectInputStream input)
            throws IOException, ClassNotFoundException {

            int version = input.readInt();
            if (version != VERSION) {
                throw new IOException("Bad version " + getClass().getName());
            }
            site = (String)input.readObject();
            context = (String)input.readObject();
        }

        /**
         * Writes the dependencies objects to the specified stream.
         * @param output the target stream.
         */
        public void writeObject(ObjectOutputStream output)
            throws IOException {    
            output.writeInt(VERSION);
            output.writeObject(site);
            output.writeObject(context);
        }

        public int hashCode() {
            // Null-safe sum of both hashes, consistent with equals. Swapped values such as
            // ("x","y") and ("y","x") share a hash, but equals keeps them apart.
            return (site == null ? 0 : site.hashCode()) +
                   (context == null ? 0 : context.hashCode());
        }

        public boolean equals(Object o) {
            if (!(o instanceof CompositionKey)) {
                return false;
            }
            CompositionKey k = (CompositionKey)o;
            // A null field matches only another null field. A key built with a null site therefore
            // never finds an entry stored under a non-null site.
            if (site != null && k.site != null) {
                if (!k.site.equals(site)) {
                    return false;
                }
            } else {
                if (site != k.site) {
                    return false;
                }
            }
            if (context != null && k.context != null) {
                if (!k.context.equals(context)) {
                    return false;
                }
            } else {
                if (context != k.context) {
                    return false;
                }
            }
            return true;
        }

        public String getSite() {
            return site;
        }

        public String getContext() {
            return context;
        }
    }

    public class CompositionVals implements java.io.Serializable {

        /**
         * The version number of this serializable object.
         */
        protected static final int VERSION = 1;

        private String assettype;

        private String assetid;

        private String tname;

        private String theme;
        
        private IArgumentList targs;

        /**
         * The argument list is kept as the given object, not copied.
         */
        public CompositionVals(String assettype, String assetid, String tname, String theme, IArgumentList targs) {
            this.assettype = assettype;
            this.assetid = assetid;
            this.tname = tname;
            this.targs = targs;
            this.theme = theme;
        }

        /**
         * readObject constructor.
         * @param input the stream to read from.
         */
        public CompositionVals(ObjectInputStream input)
            throws IOException, ClassNotFoundException {

            int version = input.readInt();
            if (version != VERSION) {
                throw new IOException("Bad version " + getClass().getName());
            }

            assettype = (String)input.readObject();
            assetid = (String)input.readObject();
            tname = (String)input.readObject();
            theme = (String)input.readObject();
            // targs is always read back as a new ArgumentList, so a written entry never comes back
            // with a null argument list.
            targs = new ArgumentList(input);
        }

        /**
         * Reads the contents of this object from the specified stream.
         * @param input the stream to read from.
         */
        public void readObject(ObjectInputStream input)
            throws IOException, ClassNotFoundException {

            int version = input.readInt();
            if (version != VERSION) {
                throw new IOException("Bad version " + getClass().getName());
            }
            assettype = (String)input.readObject();
            assetid = (String)input.readObject();
            tname = (String)input.readObject();
            theme = (String)input.readObject();
            targs = new ArgumentList(input);
        }

        /**
         * Writes the dependencies objects to the specified stream.
         * @param output the target stream.
         */
        public void writeObject(ObjectOutputStream output)
            throws IOException {    
            output.writeInt(VERSION);
            output.writeObject(assettype);
            output.writeObject(assetid);
            output.writeObject(tname);
            output.writeObject(theme);
            // targs must be non-null whenever this entry is written.
            targs.writeObject(output);
        }

        public String getAssetType() {
            return assettype;
        }

        public String getAssetID() {
            return assetid;
        }

        public String getTName() {
            return tname;
        }

        public String getTheme() {
            return theme;
        }
        
        /**
         * Returns the stored object itself, so changes made through it affect this entry.
         */
        public IArgumentList getTArgs() {
            return targs;
        }
    }
}

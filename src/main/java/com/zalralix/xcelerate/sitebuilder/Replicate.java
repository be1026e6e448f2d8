/*
 * Holds the state of one replication run. This state covers the source and new publication ids,
 * names and prefixes, a map from source asset types to new asset types, name-length limits per
 * type, and every asset being replicated, grouped by source type and keyed by source id.
 * setAssets(IList) creates entries with only source id, type and mode. New ids and names are read
 * from those ReplicatedAsset objects, so they must be filled in through getAsset or setAssets with
 * an array before the lookups can return them. Unmapped types fall back to the source type, while
 * unmapped ids and names yield null. The check methods throw AssetException when a shared asset
 * would point at something that receives a new id, type or name.
 */
package com.zalralix.xcelerate.sitebuilder;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.IReplicatedAsset;
import com.zalralix.xcelerate.interfaces.ISiteEntryAssetManager;
import com.zalralix.xcelerate.interfaces.ITemplateAssetManager;
import com.zalralix.xcelerate.util.XcelErrorCode;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * Provide access to replicated objects internal to a replication process.
 */
public class Replicate implements IReplicate {
    private String id = null;
    private String srcpubid = null;
    private String newpubid = null;
    private String srcpubname = null;
    private String newpubname = null;
    private String srcprefix = null;
    private String newprefix = null;
    private String createdby = null;
    private String createddate = null;
    /**
     * Filled only by setAssetTypes; if two rows name the same source type, the later row's new
     * type replaces the earlier one.
     */
    private Hashtable assettypes = new Hashtable(); // mapping of all source asset types used in primary's to new asset types
    /**
     * Inner tables are created on demand by getAssetsHashtable, so even a read-only lookup for an
     * unknown type leaves an empty table here.
     */
    private Hashtable assetsByType = new Hashtable();       // mapping of all copied asset keyed by asset type and asset id, value is Hashtable using asset Id as key
    /**
     * Values are boxed Integers; a type with no entry reads back as 0 from getAssetTypeNameLength.
     */
    private HashMap assetTypeNameLengths = new HashMap();                       // mapping of asset types to asset name lengths allowed
    /**
     * These two column names are used both to read rows in setAssetTypes and to build the list
     * returned by getAssetTypes.
     */
    private final String SRCASSETTYPE = "srcassettype";
    private final String NEWASSETTYPE = "newassettype";

    public Replicate() {
    }

    @Override
    public void setID(String ID) {
        this.id = ID;
    }

    @Override
    public String getID() {
        return this.id;
    }

    @Override
    public void setSrcPubId(String pubid) {
        this.srcpubid = pubid;
    }

    @Override
    public String getSrcPubId() {
        return this.srcpubid;
    }

    @Override
    public void setNewPubId(String pubid) {
        this.newpubid = pubid;
    }

    @Override
    public String getNewPubId() {
        return this.newpubid;
    }

    @Override
    public void setSrcPubName(String pubname) {
        this.srcpubname = pubname;
    }

    @Override
    public String getSrcPubName() {
        return this.srcpubname;
    }

    @Override
    public void setNewPubName(String pubname) {
        this.newpubname = pubname;
    }

    @Override
    public String getNewPubName() {
        return this.newpubname;
    }

    @Override
    public void setSrcPrefix(String prefix) {
        this.srcprefix = prefix;
    }

    @Override
    public String getSrcPrefix() {
        return this.srcprefix;
    }

    @Override
    public void setNewPrefix(String prefix) {
        this.newprefix = prefix;
    }

    @Override
    public String getNewPrefix() {
        return this.newprefix;
    }

    @Override
    public void setCreatedBy(String user) {
        this.createdby = user;
    }

    @Override
    public String getCreatedBy() {
        return this.createdby;
    }

    @Override
    public void setCreatedDate(String date) {
        this.createddate = date;
    }

    @Override
    public String getCreatedDate() {
        return this.createddate;
    }

    @Override
    public void setAssetTypes(IList types) throws AssetException {
        try {
            // Reading starts at the list's current row and advances with moveToRow(1, 0) until
            // that call returns false; a null or empty list leaves the map unchanged.
            if (types != null && types.hasData()) {
                do {
                    this.assettypes.put(types.getValue(SRCASSETTYPE), types.getValue(NEWASSETTYPE));
                } while (types.moveToRow(1, 0));
            }
        } catch (NoSuchFieldException ex) {
            // Rows read before the missing column was hit stay in the map.
            throw new AssetException("Replicate.setAssetTypes exception " + ex);
        }
    }

    @Override
    public IList getAssetTypes() {
        // Builds a new two-column list with one row per mapping; row order follows Hashtable
        // enumeration, not the order the rows were added.
        DoubleStringList list =
                new DoubleStringList(this.assettypes.size(), SRCASSETTYPE, NEWASSETTYPE);
        Enumeration srcassettypes = this.assettypes.keys();
        int i = 0;
        while (srcassettypes.hasMoreElements()) {
            String key = (String) srcassettypes.nextElement();
            list.setRow(i++, key, (String) this.assettypes.get(key));
        }
        return list;
    }

    @Override
    public void setAssetTypeNameLength(String assetType, int maxLength) {
        // A second call for the same type overwrites the earlier limit.
        this.assetTypeNameLengths.put(assetType, new Integer(maxLength));
    }

    @Override
    public int getAssetTypeNameLength(String assetType) {
        Integer x = (Integer) this.assetTypeNameLengths.get(assetType);
        if (x == null) return 0;
        return x;
    }

    @Override
    public String getNewAssetType(String srcAssetType) {
        // With the map {A to B}, getNewAssetType("A") returns "B", and getNewAssetType("C")
        // returns "C" because unmapped types map to themselves.
        String newassettype = (String) this.assettypes.get(srcAssetType);
        if (newassettype == null) {
            newassettype = srcAssetType;
        }
        return newassettype;
    }

    @Override
    public void setAssets(IList assetlist, String mode) throws AssetException {
        try {
            // Ids are unique only within a type, so the same id under two types gives two separate
            // entries.
            if (assetlist.hasData()) {
                do {
                    String id = assetlist.getValue("assetid");
                    String assettype = assetlist.getValue("assettype");
                    Hashtable ht = getAssetsHashtable(assettype);
                    // An id already recorded under this type is skipped, so the first mode seen
                    // wins and any new id or name already set on that entry is kept.
                    if (!ht.containsKey(id)) {
                        IReplicatedAsset ra = new ReplicatedAsset();
                        ra.setSrcId(id);
                        ra.setSrcAssetType(assettype);
                        // ReplicatedAsset.setMode stores "C" for any mode other than "C" or "S".
                        ra.setMode(mode);
                        ht.put(id, ra);
                    }
                } while (assetlist.moveToRow(1, 0));
            }
        } catch (NoSuchFieldException ex) {
            throw new AssetException("Replicate.setAssets exception " + ex);
        }
    }

    @Override
    public String[] getAssetsSrcAssetTypes() {
        // Includes types whose tables are empty because a lookup created them, not only types that
        // hold assets.
        String[] assettypes = new String[this.assetsByType.size()];
        Enumeration hts = this.assetsByType.keys();
        int i = 0;
        while (hts.hasMoreElements()) {
            assettypes[i] = (String) hts.nextElement();
            i++;
        }
        return assettypes;
    }

    private Hashtable getAssetsHashtable(String srcassettype) {
        // Every method that takes a source type goes through here, so getAsset, getNewAssetId and
        // getNewAssetNameUsingName each register an empty table for an unknown type.
        if (!this.assetsByType.containsKey(srcassettype)) {
            Hashtable ht = new Hashtable();
            this.assetsByType.put(srcassettype, ht);
        }
        return (Hashtable) this.assetsByType.get(srcassettype);
    }

    @Override
    public void setAssets(IReplicatedAsset[] copiedassets) {
        // Unlike the IList overload, this replaces any entry with the same type and source id,
        // keeping the caller's objects; a null array changes nothing.
        if (copiedassets != null) {
            for (int i = 0; i < copiedassets.length; i++) {
                Hashtable ht = getAssetsHashtable(copiedassets[i].getSrcAssetType());
                ht.put(copiedassets[i].getSrcId(), copiedassets[i]);
            }
        }
    }

    @Override
    public IReplicatedAsset[] getAssets() {
        IReplicatedAsset[] copied;
        // The first pass counts entries across all types so the array is exactly sized; the second
        // pass fills it in enumeration order.
        int numAssets = 0;
        Enumeration hts = this.assetsByType.keys();
        while (hts.hasMoreElements()) {
            String assettype = (String) hts.nextElement();
            numAssets += ((Hashtable) this.assetsByType.get(assettype)).size();
        }
        copied = new IReplicatedAsset[numAssets];

        hts = this.assetsByType.keys();
        int i = 0;
        while (hts.hasMoreElements()) {
            Hashtable ht = (Hashtable) this.assetsByType.get((String) hts.nextElement());
            Enumeration srcassets = ht.keys();
            while (srcassets.hasMoreElements()) {
                String key = (String) srcassets.nextElement();
                copied[i] = (IReplicatedAsset) ht.get(key);
                i++;
            }
        }
        return copied;
    }

    @Override
    public IReplicatedAsset[] getAssets(String assettype) {
        // Returns null for a type never seen, but an empty array for a type that was only looked
        // up, because the lookup left an empty table.
        IReplicatedAsset[] copied = null;
        Hashtable ht = (Hashtable) this.assetsByType.get(assettype);
        if (ht != null) {
            int numAssets = ht.size();
            copied = new IReplicatedAsset[numAssets];
            int i = 0;
            Enumeration srcassets = ht.keys();
            while (srcassets.hasMoreElements()) {
                String key = (String) srcassets.nextElement();
                copied[i] = (IReplicatedAsset) ht.get(key);
                i++;
            }
        }
        return copied;
    }

    @Override
    public IReplicatedAsset getAsset(String srcassetid, String srcassettype) {
        // Returns the stored object itself, so setting its new id or name changes what the other
        // lookups return.
        Hashtable ht = getAssetsHashtable(srcassettype);
        return (IReplicatedAsset) ht.get(srcassetid);
    }

    @Override
    public String getNewAssetId(String srcassetid, String srcassettype) {
        Hashtable ht = getAssetsHashtable(srcassettype);
        IReplicatedAsset copy = (IReplicatedAsset) ht.get(srcassetid);
        // Null when the asset is not recorded under this type, and also when it is recorded but
        // its new id was never set.
        if (copy != null) {
            return copy.getNewId();
        }
        return null;
    }

    @Override
    public String getNewAssetName(String srcassetid, String srcassettype) {
        Hashtable ht = getAssetsHashtable(srcassettype);
        IReplicatedAsset copy = (IReplicatedAsset) ht.get(srcassetid);
        if (copy != null) {
            return copy.getNewName();
        }
        return null;
    }

    @Override
    public String getSrcAssetType(String srcassetid) {
        // using the source id return the copied source asset type
        // the source id is unique across all asset types if all are from the same site,
        // which this replicate object assumes is the case
        IReplicatedAsset ra = null;
        // Scans types in enumeration order and stops at the first table holding the id; if the
        // same id appears under two types, which type is returned depends on that order.
        Enumeration hts = this.assetsByType.keys();
        while (hts.hasMoreElements()) {
            String assettype = (String) hts.nextElement();
            Hashtable ht = (Hashtable) this.assetsByType.get(assettype);
            if (ht.containsKey(srcassetid)) {
                ra = (IReplicatedAsset) ht.get(srcassetid);
                break;
            }
        }
        if (ra != null) {
            return ra.getSrcAssetType();
        }
        return null;
    }

    @Override
    public String getNewAssetId(String srcassetid) {
        // using the source id return the copied asset id
        // the source id is unique across all asset types if all are from the same site,
        // which this replicate object assumes is the case
        IReplicatedAsset ra = null;
        // Same scan as getSrcAssetType, but it yields the new id of the first matching entry, or
        // null when no entry matches or its new id is unset.
        Enumeration hts = this.assetsByType.keys();
        while (hts.hasMoreElements()) {
            String assettype = (String) hts.nextElement();
            Hashtable ht = (Hashtable) this.assetsByType.get(assettype);
            if (ht.containsKey(srcassetid)) {
                ra = (IReplicatedAsset) ht.get(srcassetid);
                break;
            }
        }
        if (ra != null) {
            return ra.getNewId();
        }
        return null;
    }

    @Override
    public String getNewTName(String srctname, String srcassettype) throws AssetException {
        String templatname;
        String newTName = null;
        // An empty name returns null without any lookup.
        if (srctname.length() > 0) {
            // A leading slash is stripped before the lookup and restored on the result: for
            // "/Layout" with a Template entry renamed to "Layout2", the result is "/Layout2". An
            // unmatched name gives null, not "/".
            if (srctname.startsWith("/")) {
                templatname = getNewAssetNameUsingName(srctname.substring(1), "Template");
                if (templatname != null) {
                    newTName = "/" + templatname;
                }
            } else {
                newTName = getNewAssetNameUsingName(srctname, "Template");
            }
        }
        return newTName;
    }

    @Override
    public String getNewAssetNameUsingName(String srcassetname, String srcassettype) {
        String newName = null;
        Hashtable ht = getAssetsHashtable(srcassettype);

        // Linear scan by source name among this type's entries; the first match in enumeration
        // order wins, and null means no entry has that source name.
        Enumeration assets = ht.elements();
        while (assets.hasMoreElements()) {
            IReplicatedAsset ar = (IReplicatedAsset) assets.nextElement();
            if (ar.getSrcName().equals(srcassetname)) {
                newName = ar.getNewName();
                break;
            }
        }
        return newName;
    }

    @Override
    public String getSrcAssetTypeForNewAssetType(String newassettype) {
        String srcassettype = null;
        // Reverse lookup over the type map. If several source types map to the same new type, the
        // first one enumerated is returned; null when none maps to it.
        Enumeration srcassettypes = this.assettypes.keys();
        int i = 0;
        while (srcassettypes.hasMoreElements()) {
            String key = (String) srcassettypes.nextElement();
            if (((String) this.assettypes.get(key)).equals(newassettype)) {
                srcassettype = key;
                break;
            }
        }
        return srcassettype;
    }

    @Override
    public String getNewAssetNameForNewAssetType(String srcassetname, String newassettype) {
        // Types that only fall back to themselves are not in the map, so a name under such a type
        // yields null here even though getNewAssetType would accept it.
        String srcassettype = getSrcAssetTypeForNewAssetType(newassettype);
        if (srcassettype == null) return null;
        return getNewAssetNameUsingName(srcassetname, srcassettype);
    }

    @Override
    public String getNewSiteCatalogPageName(ICS ics, String srctemplatename, String srcassettype) throws AssetException {

        String newtemplatename = getNewTName(srctemplatename, srcassettype);
        String newassettype = null;
        // A null or empty source type leaves the new type null, and that null is passed on to
        // getPageName.
        if (srcassettype != null && srcassettype.length() > 0) {
            newassettype = getNewAssetType(srcassettype);
            if (newassettype == null) {
                newassettype = srcassettype;
            }
        }
        String newpub = getNewPubName();

        // The page name is built by the Template asset manager from the new publication name, the
        // mapped type and the mapped template name, which is null if the template was not found.
        IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
        ITemplateAssetManager tam = (ITemplateAssetManager) atm.locateAssetManager("Template");
        return tam.getPageName(newpub, newassettype, newtemplatename);
    }

    @Override
    public String getNewSiteCatalogPageNameAssumingTemplate(
            ICS ics,
            String srcSiteCatalogPageName)
            throws AssetException {

        IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
        ITemplateAssetManager tam = (ITemplateAssetManager) atm.locateAssetManager("Template");

        // The source page name is parsed by the Template manager; null is returned when no
        // publication or template name can be extracted, while a missing asset type is allowed.
        String publication = tam.getPubFromPageName(srcSiteCatalogPageName);
        if (publication == null) return null;

        String assetType = tam.getAssetTypeFromPageName(srcSiteCatalogPageName);
        String templateName = tam.getTemplateNameFromPageName(srcSiteCatalogPageName);
        if (templateName == null) return null;

        String newpub = getNewPubName();

        String newAssetType, newTemplateName;
        // With no asset type, the template name is looked up with a leading slash so the result
        // keeps the slash form; with a type, it is looked up as is and the type is mapped, falling
        // back to itself.
        if (assetType == null || assetType.length() <= 0) {
            newAssetType = null;
            newTemplateName = this.getNewTName("/" + templateName, "Template");
        } else {
            newAssetType = getNewAssetType(assetType);
            if (newAssetType == null) {
                newAssetType = assetType;
            }
            newTemplateName = getNewTName(templateName, "Template");
        }

        return tam.getPageName(newpub, newAssetType, newTemplateName);
    }

    @Override
    public String getNewSiteCatalogPageNameAssumingSiteEntry(ICS ics, String srcSiteCatalogPageName) throws AssetException {

        IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
        ISiteEntryAssetManager seam = (ISiteEntryAssetManager) atm.locateAssetManager("SiteEntry");

        // The SiteEntry manager extracts the entry name; a null name is reported on standard
        // output and the method returns null.
        String siteEntryName = seam.getSiteEntryNameFromPageName(srcSiteCatalogPageName);

        if (siteEntryName == null) {
            System.out.println("getNewSiteCatalogPageNameAssumingSiteEntry: Reference to '" + srcSiteCatalogPageName + "' is invalid");
            return null;
        }

        // Map the SiteEntry name to its new value
        String newSiteEntryName = getNewAssetNameUsingName(siteEntryName, "SiteEntry");
        // An unmapped SiteEntry keeps its source name, unlike templates above, where an unmapped
        // name yields null.
        if (newSiteEntryName == null) newSiteEntryName = siteEntryName;

        return seam.getPageName(newSiteEntryName);
    }

    /**
     * See if a reference to asset refassetid, refassettype
     * refers to a new asset
     *
     * @param ics
     * @param refassetid
     * @param refassettype
     * @throws AssetException if the reference refers to a new asset
     */
    @Override
    public void checkLegalReferenceInSharedAsset(
            ICS ics,
            String refassetid,
            String refassettype)
            throws AssetException {

        String newid;

        // Only an asset recorded under this type whose new id is set and differs from its source
        // id fails. For example, source id 100 with new id 205 throws, while unknown assets or a
        // new id of 100 pass.
        newid = getNewAssetId(refassetid, refassettype);
        if (newid != null && !newid.equals(refassetid)) {
            String msg = XcelErrorCode.translate(ics, null, "dvin/CSSiteBuilder/SharedAssetRefersToCopiedAsset");
            throw new AssetException(msg, false);
        }
    }

    /**
     * See if a reference to asset type refassettype
     * refers to a new asset type
     *
     * @param ics
     * @param refassettype
     * @throws AssetException if the reference refers to a new asset type
     */
    @Override
    public void checkLegalAssetTypeInSharedAsset(
            ICS ics,
            String refassettype)
            throws AssetException {
        String newtype;

        // Because unmapped types map to themselves, only a type mapped to a different name throws.
        newtype = getNewAssetType(refassettype);
        if (newtype != null && !newtype.equals(refassettype)) {
            String msg = XcelErrorCode.translate(ics, null, "dvin/CSSiteBuilder/SharedAssetRefersToCopiedAsset");
            throw new AssetException(msg, false);
        }
    }

    @Override
    public void checkNewAssetNameInSharedAsset(
            ICS ics,
            String srcassetname,
            String srcassettype)
            throws AssetException {

        String newname;

        // Fails only when an entry with this source name has a new name different from it; unknown
        // names and unchanged names pass.
        newname = getNewAssetNameUsingName(srcassetname, srcassettype);
        if (newname != null && !newname.equals(srcassetname)) {
            String msg = XcelErrorCode.translate(ics, null, "dvin/CSSiteBuilder/SharedAssetRefersToCopiedAsset");
            throw new AssetException(msg, false);
        }
    }


    @Override
    public void checkNewAssetNameInSharedAsset(
            ICS ics,
            Long newsharedpubid,
            String srcassetname,
            String srcassettype)
            throws AssetException {

        // Without a publication id this falls back to the three-argument check; with one, a
        // renamed asset is rejected only when that id is the source publication.
        if (newsharedpubid == null)
            checkNewAssetNameInSharedAsset(ics, srcassetname, srcassettype);
        else {
            String newname;

            newname = getNewAssetNameUsingName(srcassetname, srcassettype);
            if (newname != null && !newname.equals(srcassetname)) {
                // srcpubid is held as a String, so compare the id's text form
                if (newsharedpubid.toString().equals(srcpubid)) {
                    String msg = XcelErrorCode.translate(ics, null, "dvin/CSSiteBuilder/SharedAssetRefersToCopiedAsset");
                    throw new AssetException(msg, false);
                }
                // the shared asset and its new name is in the new pub, all references are allowed
            }
        }
    }

}

/*
 * Models a template asset as a ComplexAsset holding element catalog entries, site catalog rows,
 * the subtypes it applies to, and bundles for arguments, compositions, called templates,
 * thumbnails and per-site keys. gather reads prefixed ICS variables into these parts and scatter
 * writes them back in the same layout, while serializeMe and deSerializeMe stream them in one
 * fixed order that both must share. setRootelement and setSiteEntries derive the site catalog rows
 * from the element names and the publication names cached in pubnames, which are loaded lazily
 * from getSiteNames. copyFrom, copyFixAssetData and shareFixAssetData rename elements and rows and
 * remap references when the asset is replicated. Most interface methods pass straight through to
 * argStruct, compValues or mapValues.
 */
package com.zalralix.xcelerate.asset;

import COM.FutureTense.ContentServer.CacheInfo;
import COM.FutureTense.ContentServer.PageData;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.FlexTypeManagerFactory;
import com.zalralix.gator.interfaces.IFlexAssetTypeManager;
import com.zalralix.xcelerate.common.ArgStruct;
import com.zalralix.xcelerate.common.CalledValues;
import com.zalralix.xcelerate.common.CompositionValues;
import com.zalralix.xcelerate.common.ElementCatalogEntry;
import com.zalralix.xcelerate.common.ElementCatalogList;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.common.MapValues;
import com.zalralix.xcelerate.common.SiteCatalogEntry;
import com.zalralix.xcelerate.common.SiteCatalogList;
import com.zalralix.xcelerate.common.SubtypeList;
import com.zalralix.xcelerate.common.ThumbnailValues;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISiteCatalogList;
import com.zalralix.xcelerate.interfaces.ISubtypeList;
import com.zalralix.xcelerate.interfaces.ISubtypeTable;
import com.zalralix.xcelerate.interfaces.ITemplateAssetInstance;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TemplateInstance extends ComplexAsset implements ITemplateAssetInstance {
    private static final long serialVersionUID = 3_591_457_407_807_850_349L;

    /**
     * Applicable subtypes; null is a legal state: deSerializeMe sets it when the stream holds zero
     * subtypes, appliesToSubtype then checks against an empty list, and saveSubtypes, gather and
     * scatter skip it.
     */
    private ISubtypeList m_iSubtype = null;

    private ArgStruct argStruct = new ArgStruct();

    private CompositionValues compValues = new CompositionValues();

    /**
     * Site catalog rows, one per page name; setSiteEntries rebuilds them from pubnames times the
     * valid element names, reusing rows whose page name already exists.
     */
    private ISiteCatalogList siteCatalogRows = new SiteCatalogList();

    private ElementCatalogList elements = new ElementCatalogList();

    private CalledValues calledValues = new CalledValues();

    private ThumbnailValues thumbnailValues = new ThumbnailValues();

    private MapValues mapValues = new MapValues();

    /**
     * Publication names, null until setPubNames or adjustPubNames runs; gather and setSiteEntries
     * load it on first need, and getPageNames(ICS) reloads it on every call.
     */
    private String[] pubnames = null;

    /**
     * Set to true only inside setRootelement, when the root element already exists in the element
     * catalog with a non-empty URL spec; nothing in this class sets it back to false.
     */
    private boolean useExistingElement = false;

    /**
     * ACL read by gather and copied into every PageData that gather builds for a site entry.
     */
    private String acl = "";

    /**
     * Page criteria from the last gather; cleared and refilled there, then handed to
     * setPageCriteria of each PageData built in the same gather.
     */
    private HashSet pagecriteria = new HashSet();

    /**
     * These keys serve both as asset field names and as segments of ICS variable names; with
     * prefix "T" gather reads "T:element:Total", then "T:element:0:siteentry:1:pagename" and so
     * on.
     */
    private final static String ROOTELEMENT = "rootelement";

    private final static String SUBTYPES = "applicablesubtypes";

    private final static String ACL = "acl";

    private final static String PAGECRITERIA = "pagecriteria";

    private final static String ELEMENT = "element";

    private final static String SITEENTRY = "siteentry";

    private final static String PAGENAME = "pagename";

    private final static String DEFAULTARGS = "defaultarguments";

    private final static String NAME = "name";

    private final static String VALUE = "value";

    private final static String CSCACHEINFO = "cscacheinfo";

    private final static String SSCACHEINFO = "sscacheinfo";

    private final static String CSSTATUS = "csstatus";

    private final static String TTYPE = "ttype";

    /**
     * Written just before mapValues; deSerializeMe accepts only this value or a stream with no
     * version int at all.
     */
    @SuppressWarnings("unused")
    private final static int VERSION = 1;

    @SuppressWarnings("unused")
    private final static int MAX_RESDETAILS = 85;

    /**
     * Constructor for TemplateInstance.
     * 
     * @param ics ICS
     * @param type String
     */
    public TemplateInstance(final ICS ics, final String type) {
        // Delegates with a null id.
        this(ics, type, null);
    }

    /**
     * Constructor for TemplateInstance.
     * 
     * @param ics ICS
     * @param type String
     * @param id Long
     */
    public TemplateInstance(final ICS ics, final String type, final Long id) {
        super(ics, type, id);
        // Starts as an empty list rather than null, so subtypes can be gathered into it and
        // saveSubtypes has something to store.
        m_iSubtype = new SubtypeList();
    }

    @Override
    public void serializeMe(final ObjectOutputStream x) throws IOException {
        // The write order here must match the read order in deSerializeMe step for step, or every
        // later field would be read as the wrong type.
        super.serializeMe(x);
        // Two false flags tell deSerializeMe that no inline site or element data follows, so it
        // takes the path that rebuilds each component from the stream.
        x.writeObject(new Boolean(false)); // siteobject
        x.writeObject(new Boolean(false)); // elemobject

        // Subtypes go out as a count followed by that many strings; a null list and an empty list
        // both write 0, and both come back as null.
        if (m_iSubtype != null) {
            String [] stringlist = m_iSubtype.getAllSubtypes();
            x.writeObject(new Integer(stringlist.length));
            int i = 0;
            while (i < stringlist.length) {
                x.writeObject(stringlist[i++]);
            }
        } else {
            x.writeObject(new Integer(0));
        }

        // Each component writes itself in the same order in which deSerializeMe reconstructs it
        // from the stream.
        siteCatalogRows.writeObject(x);
        elements.writeObject(x);
        argStruct.writeObject(x);
        compValues.writeObject(x);
        calledValues.writeObject(x);
        thumbnailValues.writeObject(x);

        // The version int comes before mapValues so the reader can tell whether map data follows.
        x.writeInt(VERSION);
        mapValues.writeObject(x);
    }

    @Override
    public void deSerializeMe(final ObjectInputStream x) throws Exception {
        String pagename;
        String elementname;

        super.deSerializeMe(x);

        // Turns true when either inline flag is set; such streams carry no component objects after
        // the subtypes.
        boolean bOldStyle = false;

        Boolean bSiteObject = (Boolean) x.readObject();

        boolean bSite = bSiteObject.booleanValue();

        // The inline site entry is read in this fixed order: pagename, root element, two resource
        // arguments, cache info, ACL and status; when pagename is null nothing more of it is read.
        if (bSite) {
            bOldStyle = true;
            pagename = (String) x.readObject();
            if (pagename != null) {
                ISiteCatalogEntry scEntry = new SiteCatalogEntry();
                scEntry.setPagename(pagename);

                scEntry.setRootelement((String) x.readObject());
                // Java evaluates arguments left to right, so the first of the two readObject calls
                // fills the first parameter.
                scEntry.setResArgs((String) x.readObject(), (String) x.readObject());
                scEntry.setCacheInfo((String) x.readObject());
                scEntry.setAcl((String) x.readObject());

                scEntry.setCsstatus((String) x.readObject());
                siteCatalogRows.add(scEntry);
            }
        }

        // The inline element entry follows the same pattern: name, then description, two resource
        // details, file data, file and folder.
        Boolean bElemObject = (Boolean) x.readObject();

        boolean bElem = bElemObject.booleanValue();
        if (bElem) {
            bOldStyle = true;
            elementname = (String) x.readObject();
            if (elementname != null) {
                IElementCatalogEntry element = new ElementCatalogEntry();

                element.setElementname(elementname);

                element.setDescription((String) x.readObject());
                element.setResDetails1((String) x.readObject());
                element.setResDetails2((String) x.readObject());
                element.setUrlFileData((String) x.readObject());

                String urlfile = (String) x.readObject();

                String urlfolder = (String) x.readObject();

                // The folder is placed before the file with no separator added, so folder "a/" and
                // file "b.jsp" give "a/b.jsp".
                element.setUrlSpec(urlfolder + urlfile);

                elements.add(element);
            }
        }

        // A count of 0 leaves the list null rather than empty, matching what serializeMe writes
        // for a null list.
        int numSubtypes = ((Integer) x.readObject()).intValue();
        if (numSubtypes == 0) {
            m_iSubtype = null;
        } else {
            m_iSubtype = new SubtypeList();
            for (int i = 0; i < numSubtypes; i++) {
                String st = (String) x.readObject();
                m_iSubtype.addType(st);
            }
        }

        // Only streams with both inline flags false go on to the component objects; for other
        // streams these fields keep the values they already had.
        if (!bOldStyle) {
            siteCatalogRows = new SiteCatalogList(x);
            elements = new ElementCatalogList(x);

            argStruct = new ArgStruct(x);
            compValues = new CompositionValues(x);
            calledValues = new CalledValues(x);
            thumbnailValues = new ThumbnailValues(x);

            // An IOException at this point is treated as a stream that has no version int, i.e.
            // version 0.
            int version = 0;
            try {
                version = x.readInt();
            } catch (final IOException iox) {
                // no version written; assume 0
            }
            if (version != 0) {
                // Only version 1 is accepted; any other non-zero value aborts the read.
                if (version < 1 || version > 1) {
                    throw new IOException("Bad version: " + this.getClass().getName());
                }

                mapValues = new MapValues(x);
            } else {
                // Version 0 carries no map data, so keys left over from earlier use are cleared.
                mapValues.clearKeys();
            }
        }
    }

    /**
     * This takes a name-value pair and assigns to object based on name.
     * 
     * @param name String
     * @param value String
     */
    @Override
    public void set(final String name, final String value) {
        // The value is stored first; after a ttype change every current PageData gets its
        // pageletOnly flag recomputed. An unknown ttype makes computePageletOnly throw after the
        // value is already stored.
        super.set(name, value);
        if (TTYPE.equals(name)) {
            // ttype is only significant for PageData's
            final boolean pageletOnly = this.getPageletOnly();
            final PageData[] pda = this.getPageData();
            for (int i = 0; i < pda.length; i++) {
                pda[i].setPageletOnly(pageletOnly);
            }
        }
    }

    /**
     * This gathers the variables from CS such as <CODE>foo.name</CODE>
     * 
     * @param ics ICS
     * @param sPrefix String
     * @param excludeFlag boolean
     * @param attributes FTValList
     */
    @Override
    public void gather(final ICS ics, final String sPrefix, final boolean excludeFlag, final FTValList attributes) {
        super.gather(ics, sPrefix, excludeFlag, attributes);

        // With prefix "T" every variable name below starts with "T:"; a null prefix gives names
        // with no prefix at all.
        String sPrefix2;
        if (sPrefix != null) {
            sPrefix2 = sPrefix + ":";
        } else {
            sPrefix2 = "";
        }

        // An empty root element is replaced by the default name built from subtype and name; a
        // given one is mapped to its element catalog name.
        String elementName = Get(ROOTELEMENT);
        if (elementName == null || elementName.length() == 0) {
            // If the rootelement field is unpopulated fill it in with
            // a default value.
            final String subtype = Get("subtype");
            final String name = Get("name");
            elementName = TemplateManager.getDefaultRootElementName(subtype, name);
        } else {
            elementName = TemplateManager.getElementCatalogName(elementName);
        }

        // Each section below runs only when isAttrEnabled allows that attribute for this
        // attributes list and excludeFlag.
        if (isAttrEnabled(attributes, excludeFlag, ACL)) {
            acl = ics.GetVar(sPrefix2 + ACL);
        }

        if (isAttrEnabled(attributes, excludeFlag, PAGECRITERIA)) {
            pagecriteria.clear();
            // Criteria arrive as a Total count followed by indexed variables; with no Total
            // variable the set stays empty, and a non-numeric Total throws NumberFormatException.
            final String total = ics.GetVar(sPrefix2 + PAGECRITERIA + ":Total");
            if (total != null) {
                final Integer num = new Integer(total);
                for (int i = 0; i < num.intValue(); i++) {
                    pagecriteria.add(ics.GetVar(sPrefix2 + PAGECRITERIA + ":" + i));
                }
            }
        }

        // This must run before the element section: it may add the existing catalog element, and
        // its result decides whether that section runs.
        final boolean useExisting = this.setRootelement(ics, elementName);

        // When no existing element is used, the element section always runs and the Total variable
        // is not read here; with an existing element it runs only when the form sends a Total
        // other than "0".
        if (!useExisting || !ics.GetVar(sPrefix2 + ELEMENT + ":Total").equals("0")) {
            // If we're using existing element, only want to gather
            // element and site entries if reference is not empty
            if (isAttrEnabled(attributes, excludeFlag, ELEMENT)) {
                // Both lists are emptied so that the form's elements and site entries replace them
                // completely instead of adding to them.
                elements.clear();
                siteCatalogRows.clear();

                final String total = ics.GetVar(sPrefix2 + ELEMENT + ":Total");
                if (total != null) {
                    final Integer num = new Integer(total);
                    for (int i = 0; i < num.intValue(); i++) {
                        final String newPrefix = sPrefix2 + ELEMENT + ":" + i + ":";
                        final String elementname = ics.GetVar(newPrefix + "elementname");
                        final ElementCatalogEntry ec = new ElementCatalogEntry(ics, elementname);
                        ec.gather(ics, newPrefix, excludeFlag, attributes);
                        // Only elements that have a URL spec get this asset's id as tid.
                        if (ec.getUrlSpec() != null && ec.getUrlSpec().length() > 0) {
                            ec.setTid(this.getAssetID());
                        }
                        elements.add(ec);
                        // Cache info and status are read once per element and applied to each of
                        // that element's site entries.
                        final String cscacheinfo = ics.GetVar(newPrefix + CSCACHEINFO);
                        final String sscacheinfo = ics.GetVar(newPrefix + SSCACHEINFO);
                        final String csstatus = ics.GetVar(newPrefix + CSSTATUS);
                        // Publication names are loaded on first need so that setSiteEntries,
                        // called below, has them.
                        if (this.pubnames == null) {
                            setPubNames(ics);
                        }
                        final String[] pubs = this.pubnames.clone();

                        // Site entries sit one level deeper; element 0, entry 1 with prefix "T:"
                        // reads "T:element:0:siteentry:1:pagename".
                        final String totalpages = ics.GetVar(newPrefix + SITEENTRY + ":Total");
                        if (totalpages != null) {
                            final Integer numpages = new Integer(totalpages);
                            for (int k = 0; k < numpages.intValue(); k++) {
                                final String newerprefix = newPrefix + SITEENTRY + ":" + k + ":";
                                final String pname = ics.GetVar(newerprefix + PAGENAME);
                                final SiteCatalogEntry sc = new SiteCatalogEntry(ics, pname);
                                final PageData pd = new PageData(pname);
                                pd.setRootElement(ec.getElementname());
                                final HashMap defaultargs = new HashMap();
                                final String totalargs = ics.GetVar(newerprefix + DEFAULTARGS + ":Total");
                                if (totalargs != null) {
                                    final Integer numargs = new Integer(totalargs);
                                    // Default argument pairs in which name or value is missing are
                                    // skipped rather than stored.
                                    for (int j = 0; j < numargs.intValue(); j++) {
                                        final String name = ics.GetVar(newerprefix + DEFAULTARGS + ":" + j + ":" + NAME);
                                        final String value = ics.GetVar(newerprefix + DEFAULTARGS + ":" + j + ":" + VALUE);
                                        if (name != null && value != null) {
                                            defaultargs.put(name, value);
                                        }
                                    }
                                }
                                // Each PageData combines this entry's default arguments with the
                                // element-wide cache and status values and the asset-wide
                                // criteria, ACL and pageletOnly flag.
                                pd.setDefaultArguments(defaultargs);
                                pd.setPageCriteria(this.pagecriteria);
                                pd.setCSCacheInfo(CacheInfo.getCacheInfo(cscacheinfo));
                                pd.setSSCacheInfo(CacheInfo.getCacheInfo(sscacheinfo));
                                pd.setAcl(acl);
                                pd.setStatus(csstatus);
                                pd.setPageletOnly(this.getPageletOnly());
                                sc.setPageData(pd);
                                siteCatalogRows.add(sc);
                            }
                        }
                    }
                }
                // Reconciles the rows just gathered with pubnames and the element names; a
                // gathered row survives only if its page name equals one of the names computed
                // there, and the other rows are dropped.
                this.setSiteEntries(ics);
            }
        }

        // With excludeFlag, subtypes are gathered unless SUBTYPES appears in attributes; without
        // it, only if SUBTYPES appears; with null attributes they are always gathered.
        boolean bGatherSubtypes = true;
        if (excludeFlag) { // exclude
            if (attributes != null) {
                if (attributes.getValString(SUBTYPES) != null) {
                    bGatherSubtypes = false;
                }
            }
        } else {
            if (attributes != null) {
                if (attributes.getValString(SUBTYPES) == null) {
                    bGatherSubtypes = false;
                }
            }
        }
        if (m_iSubtype != null && bGatherSubtypes) {
            m_iSubtype.gather(ics, sPrefix2 + SUBTYPES);
        }

        // The remaining components read their own variables under the same prefix and filter.
        argStruct.gather(ics, sPrefix2, excludeFlag, attributes);
        compValues.gather(ics, sPrefix2, excludeFlag, attributes);
        calledValues.gather(ics, sPrefix2, excludeFlag, attributes);
        thumbnailValues.gather(ics, sPrefix2, excludeFlag, attributes);
        mapValues.gather(ics, sPrefix2, excludeFlag, attributes);
    }

    private boolean getPageletOnly() {
        return computePageletOnly(Get(TTYPE));
    }

    /**
     * Only "b", in either case, yields true; "", null, "x", "r" and "l" yield false, and any other
     * value throws. "".equalsIgnoreCase(null) is false, so null gets past the first test and
     * reaches its own check.
     */
    public static boolean computePageletOnly(final String ttype) {
        if ("".equalsIgnoreCase(ttype)) {
            return false;
        }
        if ("b".equalsIgnoreCase(ttype)) {
            return true;
        }
        if ("x".equalsIgnoreCase(ttype)) { // XML
            return false;
        }
        if ("r".equalsIgnoreCase(ttype)) { // RSS
            return false;
        }
        if ("l".equalsIgnoreCase(ttype)) { // Legacy
            return false;
        }
        if (ttype == null) {
            return false;
        }
        throw new IllegalArgumentException("Illegal value for " + TTYPE + ": " + ttype);
    }

    /**
     * This scatters the Asset back into CS by setting variables, such as <CODE>foo.name</CODE>
     * 
     * @param ics ICS
     * @param sPrefix String
     * @param excludeFlag boolean
     * @param attributes FTValList
     */
    @Override
    public void scatter(final ICS ics, final String sPrefix, final boolean excludeFlag, final FTValList attributes) {
        // Writes the same variable layout that gather reads, so a scatter followed by a gather
        // should reproduce the element and site data.
        super.scatter(ics, sPrefix, excludeFlag, attributes);

        String sPrefix2;
        if (sPrefix != null) {
            sPrefix2 = sPrefix + ":";
        } else {
            sPrefix2 = "";
        }

        // acl and page criteria are taken from a single site catalog entry
        final ISiteCatalogEntry oneSc = siteCatalogRows.getOne();

        if (isAttrEnabled(attributes, excludeFlag, ACL)) {
            if (oneSc != null) {
                ics.SetVar(sPrefix2 + ACL, oneSc.get(ACL));
            } else {
                ics.SetVar(sPrefix2 + ACL, "");
            }
        }

        if (isAttrEnabled(attributes, excludeFlag, PAGECRITERIA)) {
            if (oneSc != null) {
                final PageData pd = oneSc.getPageData();
                final List pagecriteria = pd.getPageCriteria();
                final ListIterator liter = pagecriteria.listIterator();

                final String sTotal = sPrefix2 + PAGECRITERIA + ":Total";
                // As in gather, the Total count is written first, then one indexed variable per
                // criterion in list order.
                ics.SetVar(sTotal, pagecriteria.size());

                String value;
                int i = 0;

                while (liter.hasNext()) {
                    value = (String) liter.next();
                    ics.SetVar(sPrefix2 + PAGECRITERIA + ":" + i, value);
                    i++;
                }
            } else {
                // With no site entry the Total is written as "0", so gather finds an empty list.
                ics.SetVar(sPrefix2 + PAGECRITERIA + ":Total", "0");
            }
        }

        if (isAttrEnabled(attributes, excludeFlag, ELEMENT)) {
            // The names are sorted before writing, so index i in the variables follows
            // alphabetical element order rather than storage order.
            final String[] elementnames = this.getElementNames();

            final String sTotal = sPrefix2 + ELEMENT + ":Total";
            ics.SetVar(sTotal, elementnames == null ? 0 : elementnames.length);
            if (elementnames != null) {
                Arrays.sort(elementnames);
                for (int i = 0; i < elementnames.length; i++) {
                    final IElementCatalogEntry ec = this.elements.get(elementnames[i]);
                    final String newprefix = sPrefix2 + ELEMENT + ":" + i + ":";
                    ec.scatter(ics, newprefix, excludeFlag, attributes);
                    final ISiteCatalogEntry[] scentries = this.siteCatalogRows.getByElement(elementnames[i]);

                    if (scentries != null && scentries.length > 0) {
                        // gather keeps one cache and status value per element, so these are taken
                        // from the first site entry of that element only.
                        final PageData pd = scentries[0].getPageData();
                        ics.SetVar(newprefix + CSCACHEINFO, pd.getCSCacheInfo().toString());
                        ics.SetVar(newprefix + SSCACHEINFO, pd.getSSCacheInfo().toString());
                        ics.SetVar(newprefix + CSSTATUS, pd.getStatus());
                        ics.SetVar(newprefix + SITEENTRY + ":Total", scentries.length);
                        for (int j = 0; j < scentries.length; j++) {
                            final String newerprefix = newprefix + SITEENTRY + ":" + j + ":";
                            ics.SetVar(newerprefix + PAGENAME, scentries[j].getPagename());
                            final PageData pdn = scentries[j].getPageData();
                            final Map defaultArgs = pdn.getDefaultArguments();
                            final Set entries = defaultArgs.entrySet();
                            final Iterator iter = entries.iterator();
                            // Argument indexes follow the map's iteration order, and gather reads
                            // them back by the same indexes.
                            ics.SetVar(newerprefix + DEFAULTARGS + ":Total", defaultArgs.size());
                            int k = 0;
                            while (iter.hasNext()) {
                                final Map.Entry entry = (Map.Entry) iter.next();
                                ics.SetVar(newerprefix + DEFAULTARGS + ":" + k + ":" + NAME, (String) entry.getKey());
                                ics.SetVar(newerprefix + DEFAULTARGS + ":" + k + ":" + VALUE, (String) entry.getValue());
                                k++;
                            }
                        }
                    } else {
                        // An element with no site entries still gets empty cache values and a
                        // Total of "0", so gather builds no site entries for it.
                        ics.SetVar(newprefix + CSCACHEINFO, "");
                        ics.SetVar(newprefix + SSCACHEINFO, "");
                        ics.SetVar(newprefix + CSSTATUS, "");
                        ics.SetVar(newprefix + SITEENTRY + ":Total", "0");
                    }
                }
            }
        }

        // Uses the same include and exclude rule for subtypes as gather.
        boolean bScatterSubtypes = true;
        if (excludeFlag) { // exclude
            if (attributes != null) {
                if (attributes.getValString(SUBTYPES) != null) {
                    bScatterSubtypes = false;
                }
            }
        } else {
            if (attributes != null) {
                if (attributes.getValString(SUBTYPES) == null) {
                    bScatterSubtypes = false;
                }
            }
        }
        if (m_iSubtype != null && bScatterSubtypes) {
            m_iSubtype.scatter(ics, sPrefix2 + SUBTYPES);
        }

        // Each component writes its own variables under the same prefix and filter.
        argStruct.scatter(ics, sPrefix2, excludeFlag, attributes);
        compValues.scatter(ics, sPrefix2, excludeFlag, attributes);
        calledValues.scatter(ics, sPrefix2, excludeFlag, attributes);
        thumbnailValues.scatter(ics, sPrefix2, excludeFlag, attributes);
        mapValues.scatter(ics, sPrefix2, excludeFlag, attributes);

    }

    public ArgStruct getArgs() {
        return argStruct;
    }

    public void setArgs(final ArgStruct args) {
        argStruct = args;
    }

    public CompositionValues getCompValues() {
        return compValues;
    }

    public void setCompValues(final CompositionValues values) {
        compValues = values;
    }

    public MapValues getMapValues() {
        return mapValues;
    }

    public void setMapValues(final MapValues values) {
        mapValues = values;
    }

    public ThumbnailValues getThumbnailValues() {
        return thumbnailValues;
    }

    public void setThumbnailValues(final ThumbnailValues values) {
        thumbnailValues = values;
    }

    /**
     * Stores the root element, then looks it up in the element catalog, but only when at most one
     * element is held and that one does not already have this name (ignoring case). A catalog hit
     * with a non-empty URL spec is added as an element, the flag is set, and every site row takes
     * this root element. An AssetException from the lookup means no such catalog element exists
     * and is ignored. The flag may still be true from an earlier call.
     */
    public boolean setRootelement(final ICS ics, final String rootelement) {
        try {
            this.Set(ROOTELEMENT, rootelement);
            if (this.elements.count() <= 1) {
                final IElementCatalogEntry[] entries = this.elements.getAll();
                if (entries == null || entries.length == 0 || !entries[0].getElementname().equalsIgnoreCase(rootelement)) {
                    final ElementCatalogTable elementCatalogTable = new ElementCatalogTable(ics);
                    final IElementCatalogEntry elem = elementCatalogTable.getEntry(rootelement);
                    if (elem.getUrlSpec().length() > 0) {
                        this.setElementEntry(elem);
                        this.useExistingElement = true;
                        final ISiteCatalogEntry[] scentries = this.siteCatalogRows.getAll();
                        for (int i = 0; scentries.length > i; i++) {
                            scentries[i].setRootelement(rootelement);
                        }
                    }
                }
            }
        } catch (final AssetException ex) {
            // not an existing element
        }
        return this.useExistingElement;
    }

    public boolean usesExistingElement() {
        return this.useExistingElement;
    }

    @Override
    public IElementCatalogEntry[] getElementEntries() {
        return this.elements.getAll();
    }

    @Override
    public String[] getElementNames() {
        return this.elements.getAllElementnames();
    }

    public void setElementEntry(final IElementCatalogEntry elem) {
        this.elements.add(elem);
    }

    /**
     * A null array adds nothing.
     */
    public void setElementEntries(final IElementCatalogEntry[] elem) {
        if (elem != null) {
            for (int i = 0; i < elem.length; i++) {
                this.elements.add(elem[i]);
            }
        }
    }

    public ISubtypeList getSubtypes() {
        return m_iSubtype;
    }

    public void setSubtypes(final ISubtypeList subtypelist) {
        m_iSubtype = subtypelist;
    }

    /**
     * An empty list is first given the "*" entry, so the row stored under this asset's id always
     * has at least one subtype; a null list stores nothing.
     */
    public void saveSubtypes(final ISubtypeTable subtypetable) throws AssetException {
        if (m_iSubtype != null) {
            if (m_iSubtype.getNumSubtypes() == 0) {
                m_iSubtype.addType("*");
            }
            subtypetable.setSubtype(Get("id"), m_iSubtype);
        }
    }

    /**
     * Returns boolean value indicating whether this asset applies to the given subtype
     * 
     * @return boolean
     * @param subtype String
     */
    @Override
    public boolean appliesToSubtype(final String subtype) {
        // A null list is replaced by a fresh empty SubtypeList, so the answer then comes from
        // isInList on an empty list.
        final ISubtypeList subtypes = m_iSubtype != null ? m_iSubtype : new SubtypeList();
        return subtypes.isInList(subtype);
    }

    /**
     * Return the page names of this asset for every site it belongs to, one row per site and element,
     * together with the element name of each page.
     * 
     * @return IList with the columns "pagename" and "rootelement"
     * @param csHandle
     *            ICS -- the ICS way of interacting with CS
     */
    public IList getPageNames(final ICS csHandle) {
        // Pubnames are reloaded each call; rows are publications times elements, e.g. 2 sites and
        // 3 elements give 6 rows. Each pagename comes from getPageName(site, theme), and the root
        // element column holds the element name. The floor of 1 only affects the list's size,
        // because the loop runs over the actual element entries.
        setPubNames(csHandle);
        final int numRows = this.pubnames.length;
        final int numElements = this.elements.count() > 0 ? this.elements.count() : 1;
        final DoubleStringList list = new DoubleStringList(numRows * numElements,
                "pagename", "rootelement");
        final IElementCatalogEntry[] ecentries = this.elements.getAll();
        int rownum = 0;
        for (int i = 0; i < numRows; i++) {
            for (int j = 0; ecentries.length > j; j++) {
                String theme = ecentries[j].getTheme();
                String pagename = getPageName(pubnames[i],theme);
                list.setRow(rownum++,pagename, ecentries[j].getElementname());
            }
        }
        return list;
    }

    /**
     * Return the page names of the published instances of this asset, if the asset has been published to the given site and has the given variant.
     * 
     * Each pagename is prepended with the site name followed by "/" and the page type.
     * 
     * For example:
     * 
     * <pre>
     *  [0]    WeatherProductsNC/WeatherAlertAlert
     *   [1]    WeatherProductsNC/WeatherAlertDetail
     *   [2]    WeatherProductsNC/WeatherAlertExcerpt
     *   [3]    WeatherProductsNC/WeatherAlertMyNWS
     *   [4]    WeatherProductsNC/WeatherAlertSummary
     * </pre>
     * 
     * @param pubname
     *            the publication the PageNames are to be returned for
     * 
     * @param variant
     *            the variant the PageNames are to be returned for
     * 
     * @return IList where IList.getValueAt(row, 0) gets the PageName, IList.getValueAt(row, 1) gets the root element.
     */
    @Override
    public IList getPageNames(final String pubname, final String variant) {
        // Two passes: the first counts matches so the list gets its exact size, the second fills
        // it. A row matches when its pagename starts with the site name with spaces turned into
        // underscores and, if a variant is given, ends with ":" plus the variant; for site "My
        // Site" and variant "print", "My_Site/X:print" matches.
        final boolean matchVariant = (variant != null && variant.length() > 0);

        DoubleStringList list = null;
        final ISiteCatalogEntry[] scentries = this.siteCatalogRows.getAll();
        int numEntries = 0;
        final String pubNameTmp = TemplateManager.replaceSpaceWithUnderscore(pubname).toString();

        for (int i = 0; scentries.length > i; i++) {
            final String pgname = scentries[i].getPagename();
            if (pgname.startsWith(pubNameTmp)) {
                if (matchVariant) {
                    if (pgname.endsWith(":" + variant)) {
                        numEntries++;
                    }
                } else {
                    numEntries++;
                }
            }
        }

        list = new DoubleStringList(numEntries, "pagename", "rootelement");
        int rownum = 0;
        for (int i = 0; scentries.length > i; i++) {
            final String pgname = scentries[i].getPagename();
            if (pgname.startsWith(pubNameTmp)) {
                if (matchVariant) {
                    if (pgname.endsWith(":" + variant)) {
                        list.setRow(rownum++,pgname, scentries[i].getRootelement());
                    }
                } else {
                    list.setRow(rownum++,pgname, scentries[i].getRootelement());
                }
            }
        }

        return list;
    }

    public void setSiteEntry(final ISiteCatalogEntry sc) {
        this.siteCatalogRows.add(sc);
    }

    /**
     * Replaces any cached names with a fresh load and drops the null entries.
     */
    public void setPubNames(final ICS ics) {
        this.pubnames = getSiteNames(ics);
        this.pubnames = this._removeNull(this.pubnames);
    } // setPubNames()

    // getSiteNames() may return null elements; drop them
    private String[] _removeNull(final String[] pubnames) {
        // The input array is returned unchanged when it holds no nulls; otherwise a shorter copy
        // is built in the same order.
        final List<String> ret = new ArrayList<String>();
        for (final String pubname : pubnames) {
            if (null != pubname) {
                ret.add(pubname);
            }
        }
        final int size = ret.size();
        if (size < pubnames.length) {
            final String[] retA = new String[size];
            for (int i = 0; i < size; i++) {
                retA[i] = ret.get(i);
            }
            return retA;
        }
        return pubnames;
    } // _removeNull()

    /**
     * Loads names on first use without dropping nulls. Adding appends even if the name is already
     * there. Removing builds an array one slot shorter, so it expects the name to occur exactly
     * once.
     */
    public void adjustPubNames(final ICS ics, final String pubname, final boolean add) {
        if (pubnames == null) {
            this.pubnames = getSiteNames(ics);
        }

        if (add) {
            final String[] p2 = new String[pubnames.length + 1];

            int i;
            for (i = 0; i < pubnames.length; i++) {
                p2[i] = pubnames[i];
            }
            p2[i] = pubname;
            pubnames = p2;
        } else { // Remove it
            final String[] p2 = new String[pubnames.length - 1];

            int j = 0;
            for (int i = 0; i < pubnames.length; i++) {
                if (!pubnames[i].equals(pubname)) {
                    p2[j] = pubnames[i];
                    j++;
                }
            }
            pubnames = p2;
        }
    } // adjustPubNames()

    /**
     * Set the SiteEntries for all combinations of existing PubNames and the existing Element
     */
    public void setSiteEntries(final ICS ics) {
        // Loads publication names on first need; an empty result only logs a warning, and no rows
        // are then rebuilt.
        if (this.pubnames == null) {
            this.setPubNames(ics);
        }

        final String rootElementName = this.Get(ROOTELEMENT);
        if (this.pubnames == null || this.pubnames.length == 0) {
            final Log log = LogFactory.getLog("com.ralbevex.logging.cs.xcelerate.template");
            log.warn("TemplateInstance.setSiteEntries found no publications");
        }
        if (pubnames != null) {
            // Existing rows are indexed by pagename before the list is cleared, so rows whose name
            // is computed again below are reused with their data; if two rows share a pagename,
            // the later one wins.
            final ISiteCatalogEntry[] entries = this.siteCatalogRows.getAll();
            final HashMap siteEntryMap = new HashMap();
            int i = 0;
            while (i < entries.length) {
                final ISiteCatalogEntry sc = entries[i++];
                siteEntryMap.put(sc.getPagename(), sc);
            }
            this.siteCatalogRows.clear();

            // The default page criteria property is applied to every newly built row, never to
            // reused ones.
            final String pagecriteria = XcelProperties.getProperty(ics, "xcelerate.defaultpagecriteria");

            final String[] elementNames = this.elements.getAllValidElementnames();
            final String assettype = this.Get("subtype");
            final String tname = this.Get("name");

            for (i = 0; i < this.pubnames.length; i++) {
                final String pubName = this.pubnames[i];
                final String translatedPubName = TemplateManager.replaceSpaceWithUnderscore(pubName).toString();
                final String pubPrefix = TemplateManager.lookupSitePrefix(ics, pubName);
                final String baseSiteCatalogName = TemplateManager.getSiteCatalogName(pubName, assettype, tname);
                final String oldStyleSiteCatalogName = getOldStyleSiteCatalogName(pubName, rootElementName, assettype);
                // One row per publication and valid element name; e.g. 2 sites and 2 elements give
                // 4 variant rows, plus one old-style row per site when the subtype is non-empty.
                for (int j = 0; j < elementNames.length; j++) {
                    final String elementName = elementNames[j];
                    final String fullSiteCatalogName = TemplateManager.getVariantSiteCatalogName(baseSiteCatalogName,
                            rootElementName,
                            elementName);
                    final ISiteCatalogEntry oldsc = (ISiteCatalogEntry) siteEntryMap.get(fullSiteCatalogName);
                    if (oldsc == null) {
                        // cache some data from another entry if possible
                        ISiteCatalogEntry existingsc = null;
                        // A new row takes the PageData of the first row that existed before this
                        // call; only when there was none is a fresh entry built from ICS, with
                        // pageletOnly computed from ttype.
                        if (entries.length > 0) {
                            existingsc = entries[0];
                        }
                        final ISiteCatalogEntry sc;
                        if (existingsc != null) {
                            sc = new SiteCatalogEntry();
                            sc.setPagename(fullSiteCatalogName);
                            sc.setPageData(existingsc.getPageData());
                            sc.setRootelement(elementName);
                            sc.setDefaultPageCriteria(pagecriteria, assettype, translatedPubName, pubPrefix);
                        } else {
                            sc = new SiteCatalogEntry(ics, fullSiteCatalogName, elementName, assettype);
                            final PageData pd = sc.getPageData();
                            pd.setPageletOnly(this.getPageletOnly());
                            sc.setDefaultPageCriteria(pagecriteria, assettype, translatedPubName, pubPrefix);
                        }
                        this.siteCatalogRows.add(sc);
                    } else {
                        this.siteCatalogRows.add(oldsc);
                    }
                }
                // The old-style name gets its own row, built the same way but keyed to the root
                // element itself rather than to a variant element.
                if (oldStyleSiteCatalogName != null) {
                    final ISiteCatalogEntry oldsc = (ISiteCatalogEntry) siteEntryMap.get(oldStyleSiteCatalogName);
                    if (oldsc == null) {
                        // cache some data from another entry if possible
                        ISiteCatalogEntry existingsc = null;
                        if (entries.length > 0) {
                            existingsc = entries[0];
                        }
                        final ISiteCatalogEntry sc;
                        if (existingsc != null) {
                            sc = new SiteCatalogEntry();
                            sc.setPagename(oldStyleSiteCatalogName);
                            sc.setPageData(existingsc.getPageData());
                            sc.setRootelement(rootElementName);
                            sc.setDefaultPageCriteria(pagecriteria, assettype, translatedPubName, pubPrefix);
                        } else {
                            sc = new SiteCatalogEntry(ics, oldStyleSiteCatalogName, rootElementName, assettype);
                            final PageData pd = sc.getPageData();
                            pd.setPageletOnly(this.getPageletOnly());
                            sc.setDefaultPageCriteria(pagecriteria, assettype, translatedPubName, pubPrefix);
                        }
                        this.siteCatalogRows.add(sc);
                    } else {
                        this.siteCatalogRows.add(oldsc);
                    }
                }
            }
        }
        // Composition values are brought in line with the current publication names after the rows
        // are rebuilt.
        adjustForPubnames();
    } // setSiteEntries()

    void adjustForPubnames() {
        compValues.adjustForPubnames(this.pubnames);
    }

    /**
     * Returns null when the subtype is empty; otherwise the root element prefixed with "site/"
     * unless it already starts that way. Site "SiteA" with "Tpl/Detail" gives "SiteA/Tpl/Detail",
     * while "SiteA/Tpl" stays as it is.
     */
    protected String getOldStyleSiteCatalogName(final String siteName, final String rootElementName, final String subtype) {
        String oldStyle = null;
        if (subtype != null && subtype.length() != 0) {
            final String prefix = siteName + "/";
            if (rootElementName.startsWith(prefix)) {
                return rootElementName;
            }
            return siteName + "/" + rootElementName;
        }
        return oldStyle;
    }

    @Override
    public ISiteCatalogEntry[] getSiteEntries() {
        return this.siteCatalogRows.getAll();
    }

    @Override
    public ISiteCatalogEntry getSiteEntry(final String pagename) {
        return this.siteCatalogRows.get(pagename);
    }

    public void setPageData(final PageData[] pagedata) {
        this.siteCatalogRows.add(pagedata);
    }
    
    /**
     * One PageData per site row, in the order getAll returns them.
     */
    public PageData[] getPageData() {
        final ISiteCatalogEntry[] siteentries = this.siteCatalogRows.getAll();
        final PageData[] pagedata = new PageData[siteentries.length];
        for (int i = 0; i < siteentries.length; i++) {
            pagedata[i] = siteentries[i].getPageData();
        }
        return pagedata;
    }

    /**
     * Builds the base site catalog name for the site from this asset's subtype and name.
     */
    public String getPageName(final String pubName) {
        final String subType = this.Get("subtype");
        final String tname = this.Get("name");
        return TemplateManager.getSiteCatalogName(pubName, subType, tname);
    }

    /**
     * Return the page name of this asset for the given site and variant.
     * 
     * The pagename is the site catalog name for the site, followed by ":" and the variant if a variant is given.
     * 
     * @param pubName -
     *            the site name
     * @param variant
     *            the variant the PageName is to be returned for
     * @return the PageName for that pubname and variant
     */
    public String getPageName(final String pubName, final String variant) {
        // With variant "print" the base name gets ":print" appended; a null or empty variant
        // leaves it unchanged.
        String pagename = this.getPageName(pubName);
        if (variant != null && variant.length() > 0) {
            pagename = pagename + ":" + variant;
        }
        return pagename;
    }

    /**
     * @return -
     *         a String[] of argument/attribute names which are valid for this Asset Type
     */
    @Override
    public String[] getLegalArguments() {
        return argStruct.getLegalArguments();
    }

    /**
     * @param argument
     *            Argument name
     * @return -
     *         a String[] of the argument's values which are valid for this Asset Type or null if any values are valid
     */
    @Override
    public String[] getLegalValues(final String argument) {
        return argStruct.getLegalValues(argument);
    }

    /**
     * @param argument
     *            Argument name
     * @return -
     *         the description of the argument. Note: returns null if the argument is not defined for this asset's asset type
     */
    @Override
    public String getArgumentDescription(final String argument) {
        return argStruct.getArgumentDescription(argument);
    }

    /**
     * @param argument
     *            the argument name
     * @param value
     *            - the suggested value
     * @return -
     *         if for that argument, the value is legal
     */
    public boolean isLegalValue(final String argument, final String value) {
        return argStruct.isLegalValue(argument, value);
    }

    /**
     * clear - remove all attributes from this definition
     */
    @Override
    public void clear() {
        // Only the argument definitions are cleared; elements, site rows, compositions and keys
        // are left as they are.
        argStruct.clear();
    }

    /**
     * @deleteArgument - removes the specified argument
     */
    @Override
    public void deleteArgument(final String argument) {
        argStruct.deleteArgument(argument);
    }

    /**
     * setArgument - set a specified argument for this asset.
     * 
     * @param argument
     *            the argument name
     * @param description
     *            the argument user can see and understand (for example in a GUI)
     * @param values -
     *            -- the values this argument can take on, null
     * @param descriptions
     *            valuedescriptions - null if values are null; otherwise same number as values
     */
    @Override
    public void setArgument(final String argument, final String description, final String[] values, final String[] descriptions) {
        argStruct.setArgument(argument, description, values, descriptions);
    }

    /**
     * @param argument
     *            the argument name
     * @param value
     *            the value of this argument you are trying to get the description for.
     * @return description for <code>value</code> or null if not defined
     *         <p>
     *         If <code>getLegalValues()</code> returns null for <code>argument</code> (meaning that any value is allowed), this method returns null
     *         <p>
     */
    @Override
    public String getValueDescription(final String argument, final String value) {
        return argStruct.getValueDescription(argument, value);
    }

    // METHODS FOR CompositionTemplate
    /**
     * This creates a new empty <CODE>IArgumentList</CODE>, which is useful when specifying arguments of an element.
     * 
     * @return IArgumentList
     */
    @Override
    public IArgumentList createArgList() {
        return compValues.createArgList();
    }

    /**
     * This sets a value for a composition.
     * 
     * @param slotname the name of the slot
     * @param site String
     * @param context String
     * @param assettype String
     * @param assetid String
     * @param tname String
     * @param theme String
     * @param targs IArgumentList
     */
    @Override
    public void setCompositionEntry(final String slotname, final String site, final String context, final String assettype, final String assetid, final String tname,
            final String theme, final IArgumentList targs) {

        compValues.setCompositionEntry(slotname, site, context, assettype, assetid, tname, theme, targs);
    }

    /**
     * This gets slot names.
     * 
     * @return String[]
     */
    @Override
    public String[] getSlotNames() {
        return compValues.getSlotNames();
    }

    /**
     * This returns a list of sites:contexts that a slot's composition applies to.
     * 
     * @param slotname String
     * @return the sites:contexts that slot has compositions for
     */
    @Override
    public IList getSitesContexts(final String slotname) {
        return compValues.getSitesContexts(slotname);
    }

    /**
     * This gets the assettype for a composition.
     * 
     * @param slotname String
     * @param site String
     * @param context String
     * @return String
     */
    @Override
    public String getAssetType(final String slotname, final String site, final String context) {
        return compValues.getAssetType(slotname, site, context);
    }

    /**
     * This gets the assetid for a composition.
     * 
     * @param slotname String
     * @param site String
     * @param context String
     * @return String
     */
    @Override
    public String getAssetID(final String slotname, final String site, final String context) {
        return compValues.getAssetID(slotname, site, context);
    }

    /**
     * This gets the tname for a composition.
     * 
     * @param slotname String
     * @param site String
     * @param context String
     * @return String
     */
    @Override
    public String getTName(final String slotname, final String site, final String context) {
        return compValues.getTName(slotname, site, context);
    }

    /**
     * This gets the theme for a composition.
     * 
     * @param slotname String
     * @param site String
     * @param context String
     * @return String
     */
    @Override
    public String getTheme(final String slotname, final String site, final String context) {
        return compValues.getTheme(slotname, site, context);
    }

    /**
     * This gets the IArgumentList for a composition.
     * 
     * @param slotname String
     * @param site String
     * @param context String
     * @return IArgumentList
     */
    @Override
    public IArgumentList getTArgs(final String slotname, final String site, final String context) {
        return compValues.getTArgs(slotname, site, context);
    }

    /**
     * This removes all entries from composition.
     */
    @Override
    public void clearComposition() {
        compValues.clearComposition();
    }

    /**
     * This remove entries from composition.
     * 
     * @param slotname the name of the slot
     * @param site the site
     * @param context the context
     */
    @Override
    public void deleteComposition(final String slotname, final String site, final String context) {
        compValues.deleteComposition(slotname, site, context);
    }

    @Override
    public void deleteComposition(final String slotname, final String site, final String currentContext, final String specifiedContext) {
        compValues.deleteComposition(slotname, site, currentContext, specifiedContext);
    }

    public CalledValues getCalledValues() {
        return calledValues;
    }

    public void setCalledValues(final CalledValues values) {
        calledValues = values;
    }

    @Override
    public void setKey(final Long siteid, final String key, final String type, final String value) {
        mapValues.setKey(siteid, key, type, value);
    }

    @Override
    public String getKeyType(final Long siteid, final String key) {
        return mapValues.getType(siteid, key);
    }

    @Override
    public String getKeyValue(final Long siteid, final String key) {
        return mapValues.getValue(siteid, key);
    }

    @Override
    public void clearKeys() {
        mapValues.clearKeys();
    }

    @Override
    public IList getAllKeys() {
        return mapValues.getAll();
    }

    /**
     * Return Theme information for this asset
     * <P>
     * Output is an IList with one row per matching element and the columns
     * "templateid", "theme", "elementdescription" and "hasthumbnail" ("true" or "false").
     * Returns null if no element matches.
     * 
     * @param theme the code for theme you want information for If theme is null, all theme information will be returned
     * @return Theme information for this asset
     */
    @Override
    public IList GetThemeInfo(final String theme) throws AssetException {
        // Two passes: the first counts matching elements so the list gets its exact size, the
        // second fills it. A null theme matches every element with a non-empty theme; a given
        // theme must match exactly. No match leaves the list null.
        String[] elementnames = this.elements.getAllElementnames();
        
        int numThemes = 0;
        if (elementnames != null) {
            for (int i = 0; i < elementnames.length; i++) {
                if (elementnames[i] != null && elementnames[i].length() > 0) {
                    final IElementCatalogEntry elem = this.elements.get(elementnames[i]);
                    if (theme != null) {
                        if (elem.getTheme().equals(theme)) {
                            numThemes++;
                        }
                    } else if (elem.getTheme().length() > 0) {
                        numThemes++;
                    }
                }
            }
        }

        FourColumnStringList list = null;
        if (numThemes > 0) {
            list = new FourColumnStringList(numThemes,
                    "templateid", "theme", "elementdescription", "hasthumbnail");

            final String assetid = this.getAssetID();

            int rownum = 0;
            final String[] thumbthemes = thumbnailValues.getThemes();
            for (int i = 0; i < elementnames.length; i++) {
                if (elementnames[i] != null && elementnames[i].length() > 0) {
                    final IElementCatalogEntry elem = this.elements.get(elementnames[i]);
                    final String elemtheme = elem.getTheme();
                    if ((theme != null && elemtheme.equals(theme)) ||
                            (theme == null && elemtheme.length() > 0)) {
                        boolean bHasThumbnail = false;
                        // hasthumbnail is "true" when thumbnailValues lists a theme equal to the
                        // element's theme; e.g. elements "a" and "b" with a thumbnail only for "a"
                        // give rows "true" and "false".
                        for (int j = 0; j < thumbthemes.length; j++) {
                            if (thumbthemes[j].equals(elemtheme)) {
                                bHasThumbnail = true;
                                break;
                            }
                        }
                        list.setRow(rownum++,
                                assetid, elem.getTheme(), elem.getDescription(),
                                bHasThumbnail ? "true" : "false");
                    }
                }
            }
        }

        return list;
    }

    // Asset Replication
    @Override
    public void copyFrom(final ICS ics,
            final String assettype,
            final String newname,
            final String newpubid,
            final ComplexAsset src,
            final IReplicate rep) throws AssetException {

        String thenewname = newname;

        // For a restricted name such as "site/Tpl/Detail", the part between the first and second
        // slash ("Tpl") can be replaced with a name generated for the new template type, e.g.
        // "Tpl2" gives "site/Tpl2/Detail". With no second slash the part runs to the end of the
        // string.
        if (newname.indexOf("/") != -1) { // use restricted names
            final int index = newname.indexOf("/");
            int endindex = newname.indexOf("/", index + 1);
            if (endindex == -1) {
                endindex = newname.length();
            }
            final String defname = newname.substring(index + 1, endindex); // name of the template
            String subtype = src.Get("subtype");
            if (subtype != null && subtype.length() > 0) {
                final String newsubtype = rep.getNewAssetType(subtype);
                if (newsubtype != null) {
                    subtype = newsubtype;
                }
                final IFlexAssetTypeManager fatm = FlexTypeManagerFactory.getFlexAssetTypeManager(ics);
                try {
                    final String definitionassettype = fatm.getTemplateType(subtype);
                    // get appropriate name(s) to be used
                    if (definitionassettype != null) { // try to get a good name
                        final String newdefname = rep.getNewAssetNameForNewAssetType(defname, definitionassettype);
                        // replace fullname with the generated name
                        if (newdefname != null && newdefname.length() > 0) {
                            thenewname = newname.substring(0, index + 1) + newdefname;
                            if (endindex < newname.length()) {
                                thenewname = thenewname + newname.substring(endindex, newname.length());
                            }
                        }
                    }
                } catch (final AssetException e) {
                    // keep the given name
                }
            }
        } // end use restricted names

        super.copyFrom(ics, assettype, thenewname, newpubid, src, rep);

        // The subtype is remapped to its replicated type when the replication supplies one.
        if (this.Get("subtype").length() > 0) {
            final String newsubtype = rep.getNewAssetType(this.Get("subtype"));
            if (newsubtype != null) {
                this.Set("subtype", newsubtype);
            }
        }

        // The root element is reset to the default for the new subtype and name, and every copied
        // element below is named from it.
        String rootelement = TemplateManager.getDefaultRootElementName(this.Get("subtype"), this.Get("name"));
        this.Set(ROOTELEMENT, rootelement);

        final Hashtable elementnamemap = new Hashtable();

        final IElementCatalogEntry[] elems = ((TemplateInstance) src).getElementEntries();
        for (int i = 0; i < elems.length; i++) {
            final IElementCatalogEntry ec = new ElementCatalogEntry();
            String basefilename = null;
            // Themed elements get variant catalog and file names; unthemed ones reuse the root
            // element name. The URL spec keeps the source extension, so a source "x/old.jsp" with
            // base "Tpl" becomes "Tpl.jsp".
            if (elems[i].getTheme().length() > 0) {
                ec.setElementname(TemplateManager.getVariantElementCatalogName(rootelement, elems[i].getTheme()));
                basefilename = TemplateManager.getVariantElementFileName(rootelement, elems[i].getTheme());
            } else {
                ec.setElementname(rootelement);
                basefilename = rootelement;
            }
            ec.setDescription(elems[i].getDescription());
            ec.setResDetails1(elems[i].getResDetails1());
            ec.setResDetails2(elems[i].getResDetails2());
            final String srcurlSpec = elems[i].getUrlSpec();
            if (srcurlSpec != null && srcurlSpec.length() > 0) {
                ec.setUrlFileData(elems[i].getUrlFileData());
                final int index = srcurlSpec.lastIndexOf(".");
                String extension = "";
                if (index != -1) {
                    extension = srcurlSpec.substring(index);
                }
                ec.setUrlSpec(basefilename + extension);
            }
            this.setElementEntry(ec);
            // Maps each new element name to its source element name, so the rows built below can
            // find their matching source rows.
            elementnamemap.put(ec.getElementname(), elems[i].getElementname());
        }

        // Rows are rebuilt for the new elements before any data is copied into them.
        this.setSiteEntries(ics);

        final ISiteCatalogEntry[] srcsc = ((TemplateInstance) src).getSiteEntries();
        final ISiteCatalogEntry[] sc = this.getSiteEntries();
        // Each new row copies its data from the first source row whose root element is the source
        // name of its own element.
        for (int i = 0; i < sc.length; i++) {
            rootelement = sc[i].getRootelement();
            final String srcelementname = (String) elementnamemap.get(rootelement);
            for (int j = 0; j < srcsc.length; j++) {
                if (srcelementname.equals(srcsc[j].getRootelement())) {
                    sc[i].copyFrom(srcsc[j]);
                    this.setSiteEntry(sc[i]);
                    break;
                }
            }
        }

        // The setters only assign the passed objects, so afterwards this template and the source
        // share the same ArgStruct and ThumbnailValues objects.
        this.setArgs(((TemplateInstance) src).getArgs());
        this.setThumbnailValues(((TemplateInstance) src).getThumbnailValues());
    }

    @Override
    public void copyFixAssetData(final ICS ics, final ComplexAsset src, final IReplicate replicate) throws AssetException {
        super.copyFixAssetData(ics, src, replicate);
        // Each called template with a replicated counterpart is swapped for the new name; names
        // without one stay as they are.
        final String[] calledTemplates = calledValues.getCalled();
        if (calledTemplates != null) {
            for (int i = 0; i < calledTemplates.length; i++) {
                final String newtname = replicate.getNewTName(calledTemplates[i], null);
                if (newtname != null) {
                    calledValues.deleteCalled(calledTemplates[i]);
                    calledValues.addCalled(newtname);
                }
            }
        }
        compValues.copyFixAssetData(ics, src, replicate);
        // Map keys are fixed using the source template's mapValues, not this one's.
        this.mapValues.copyFixAssetData(ics, ((TemplateInstance) src).mapValues, replicate);
        final String assetid = this.getAssetID();

        final ISiteCatalogEntry[] sc = this.getSiteEntries();
        for (int i = 0; i < sc.length; i++) {
            // Every site row's "site" and "sitepfx" default arguments are pointed at the target
            // publication.
            sc[i].updateDefaultArgument("site", replicate.getNewPubName());
            sc[i].updateDefaultArgument("sitepfx", replicate.getNewPrefix());
        }

        final IElementCatalogEntry[] ec = this.getElementEntries();
        for (int i = 0; i < ec.length; i++) {
            // Each element refers back to this asset's id as tid, once an id exists.
            if (assetid != null) {
                ec[i].setReferringId("tid", assetid);
            }
        }

    }

    @Override
    public boolean shareFixAssetData(final ICS ics, final IReplicate replicate) throws AssetException {
        // The result reflects only super and compValues; whatever mapValues changes does not
        // affect it.
        boolean changed = super.shareFixAssetData(ics, replicate);
        this.mapValues.shareFixAssetData(ics, replicate);
        if (this.compValues.shareFixAssetData(ics, replicate)) {
            changed = true;
        }
        return changed;
    }
}

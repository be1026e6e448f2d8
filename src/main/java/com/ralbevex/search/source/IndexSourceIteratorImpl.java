/*
 * Turns a queue of asset ids into search index rows, one row for each call to next, so a caller
 * can walk them like any iterator. For each id it reads the asset, maps either every indexable
 * attribute or a configured set of attributes to fields described by the AssetIndexSourceMetadata,
 * adds sortable copies, a fixed set of system fields and one large default field that joins most
 * attribute text. Attribute values become strings or, for blob and URL attributes with full-text
 * indexing on, appendable input streams built from files on disk or from text produced by a
 * document transformer. The ICS context, metadata, transformer and full-text flag are set once in
 * the constructor and shared by every row.
 */
package com.ralbevex.search.source;

import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.BasicAssetDataReadStrategy;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.io.AppendableInputStream;
import com.ralbevex.cs.core.io.DeleteAfterReadFileInputStream;
import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.cs.core.search.data.IndexRow;
import com.ralbevex.mda.Dimension;
import com.ralbevex.queue.AssetIdQueueEntry;
import com.ralbevex.search.data.FieldDescriptorImpl;
import com.ralbevex.search.data.IndexDataImpl;
import com.ralbevex.search.data.IndexRowImpl;
import com.ralbevex.transformer.common.DocumentTransformer;
import com.ralbevex.transformer.common.TransformerFactory;
import com.ralbevex.transformer.common.TransformerFormat;
import com.zalralix.xcelerate.asset.Asset;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Read-only iterator: each next call consumes one queue entry and builds its row, and remove
 * always throws.
 */
public class IndexSourceIteratorImpl
        implements
            Iterator<IndexRow> {

    /**
     * Suffix appended to a field name for its sortable copy
     */
    public static final String SORTFIELD = "_sortfield_";
    /**
     * Obtained once in the constructor for "txt" output and reused for every non-text blob file;
     * when it is null, non-text files add only their names.
     */
    private DocumentTransformer _transformer = null;
    private Iterator<AssetIdQueueEntry> _entryIterator;
    private ICS _ics;
    private AssetIndexSourceMetadata _metaData;

    private static Log log = LogFactory.getLog("com.ralbevex.search.asset");

    /**
     * Uppercase extensions compared against the uppercased tail of a blob path in _isPicture;
     * files ending in any of these are not passed to the transformer.
     */
    private static List<String> _mediaFileExtensions = Arrays.asList(".BIFF",
            ".CGM", ".DPOF", ".EXIF", ".GIF", ".IMG", ".JPEG", ".JPG", ".MNG",
            ".PCX", ".PIC", ".PICT", ".PNG", ".RAW", ".TGA", ".WMF", ".CSS");
    /**
     * Set only in the constructor; while false, blob and URL attributes index as empty strings and
     * no files are opened.
     */
    private boolean _fullTextIndex = false;
    private static final String sPrefix = "$(CS.Property.";
    private static final int nPrefix = "$(CS.Property.".length();

    /**
     *
     * @param ics            ICS
     * @param data           The data for indexed rows
     * @param metaData       The mapping between attribute names and field names.
     */
    public IndexSourceIteratorImpl(final ICS ics, final Iterable<AssetIdQueueEntry> data,
            final AssetIndexSourceMetadata metaData) {
        // The iterator is taken once, so hasNext and next advance the same cursor over the
        // supplied entries.
        _entryIterator = data.iterator();
        _ics = ics;
        _metaData = metaData;
        _transformer = TransformerFactory.getTransformer(null, "txt");
        // Only the exact value "true", in any letter case, turns on full-text indexing; a missing
        // property or any other value leaves it off.
        final String s = metaData.getProperty("FullTextIndex");
        if (null != s && s.equalsIgnoreCase("true")) {
            _fullTextIndex = true;
        }
    }

    @Override
    public boolean hasNext() {
        // Delegates directly, so a caller must check this before each next, because next calls the
        // underlying iterator's next without its own check.
        return _entryIterator.hasNext();
    }

    @Override
    public IndexRow next() {
        // Each queue entry is used directly as the asset id.
        final AssetId id = _entryIterator.next();
        if (log.isDebugEnabled()) {
            log.debug("Processing asset: " + id.toString());
        }
        // A new data manager is made for every row, bound to the shared ICS.
        final AssetDataManager adm = new AssetDataManagerImpl(_ics);
        IndexRowImpl ret = null;
        try {
            Iterable<AssetData> assets = null;
            boolean templateOrElement = false;
            List<String> indexingFields = null;
            AssetDataImpl asset = null;
            // Templates, CSElements and SiteEntries read only the basic standard attributes, and
            // that same list later limits which fields they may index; every other type gets a
            // full read of the single id.
            if (!"Template".equals(id.getType()) && !"CSElement".equals(id.getType())
                    && !"SiteEntry".equals(id.getType())) {
                assets = adm.read(Collections.singletonList(id));
            } else { // reading templates or element
                indexingFields = BasicAssetDataReadStrategy.basicStandAttributes;
                asset = (AssetDataImpl) adm.readAttributes(id, indexingFields);
                templateOrElement = true;
            }
            // Only the first result of the full read is used; an empty result leaves asset null
            // and the method returns null.
            if (null != assets && assets.iterator().hasNext()) {
                asset = (AssetDataImpl) assets.iterator().next();
            }
            if (null == asset) {
                return null;
            }

            final AssetTypeDef def = asset.getAssetTypeDef();
            ret = new IndexRowImpl();
            // A null sortable list is replaced by an empty one, so the contains checks below need
            // no null guard.
            final List<String> sortableFields = null == _metaData.getSortableFields()
                    ? Collections.<String> emptyList() : _metaData.getSortableFields();
            // Two field sources: with indexAllFields, every descriptor of the asset's type that
            // passes indexableField for its name and subtype; otherwise the fixed field names from
            // the metadata.
            if (_metaData.indexAllFields()) {
                final Map<String, FieldDescriptor> allFields = _metaData
                        .getFieldDescriptors(def);
                final Set<String> keys = allFields.keySet();
                for (final String key : keys) {
                    if (!_metaData.indexableField(def.getName(),
                            def.getSubtype(), key)) {
                        continue;
                    } else if (templateOrElement && !indexingFields.contains(key)) {
                        continue;
                    }
                    final FieldDescriptor fd = allFields.get(key);
                    final AttributeData attributeData = asset.getAttributeData(key);
                    final Object indexdata = _getAttributeIndexData(def.getName(),
                            def.getProperties().getIsFlexAsset(), attributeData);
                    if (null != indexdata) {
                        // A stream value gets a descriptor copied from the field's own but typed
                        // INPUT_STREAM; a string value keeps the field's descriptor unchanged.
                        if (indexdata instanceof InputStream) {
                            ret.addIndexData(new IndexDataImpl(
                                    key,
                                    (InputStream) indexdata,
                                    new FieldDescriptorImpl(fd, FieldType.INPUT_STREAM)));
                        } else {
                            ret.addIndexData(new IndexDataImpl(key,
                                    (String) indexdata, fd));
                        }
                        // Sortable fields get a second entry named field plus SORTFIELD, for
                        // example "name_sortfield_", with the same type and boost but the false
                        // and true flags passed here.
                        if (sortableFields.contains(key)) {
                            final FieldDescriptor fieldDescriptor = new FieldDescriptorImpl(
                                    fd.getType(), false, true, fd.getBoost());
                            if (indexdata instanceof InputStream) {
                                // For stream values the attribute is read again, so the sort copy
                                // gets its own stream object rather than the one already added to
                                // the main field.
                                ret.addIndexData(new IndexDataImpl(key
                                        + IndexSourceIteratorImpl.SORTFIELD,
                                        (InputStream) _getAttributeIndexData(def.getName(),
                                                def.getProperties().getIsFlexAsset(), attributeData),
                                        new FieldDescriptorImpl(fieldDescriptor,
                                                FieldType.INPUT_STREAM)));
                            } else {
                                ret.addIndexData(new IndexDataImpl(key
                                        + IndexSourceIteratorImpl.SORTFIELD,
                                        (String) indexdata, fieldDescriptor));
                            }
                        }
                    }
                }
            } else {
                final Set<String> names = _metaData.getFieldNames();
                for (final String name : names) {
                    // Same template and element restriction as in the all-fields branch; here the
                    // metadata names are used without an indexableField check.
                    if (templateOrElement && !indexingFields.contains(name)) {
                        continue;
                    }
                    final FieldDescriptor fd = _metaData.getFieldDescriptor(name);
                    final AttributeData attributeData = asset.getAttributeData(name);
                    final Object indexdata = _getAttributeIndexData(def.getName(),
                            def.getProperties().getIsFlexAsset(), attributeData);
                    if (null != indexdata) {
                        if (indexdata instanceof InputStream) {
                            ret.addIndexData(new IndexDataImpl(
                                    name,
                                    (InputStream) indexdata,
                                    new FieldDescriptorImpl(fd, FieldType.INPUT_STREAM)));
                        } else {
                            ret.addIndexData(new IndexDataImpl(name,
                                    (String) indexdata, fd));
                        }
                        if (sortableFields.contains(name)) {
                            final FieldDescriptor fieldDescriptor = new FieldDescriptorImpl(
                                    fd.getType(), false, true, fd.getBoost());
                            if (indexdata instanceof InputStream) {
                                ret.addIndexData(new IndexDataImpl(name
                                        + IndexSourceIteratorImpl.SORTFIELD,
                                        (InputStream) _getAttributeIndexData(def.getName(),
                                                def.getProperties().getIsFlexAsset(), attributeData),
                                        new FieldDescriptorImpl(fieldDescriptor,
                                                FieldType.INPUT_STREAM)));
                            } else {
                                ret.addIndexData(new IndexDataImpl(name
                                        + IndexSourceIteratorImpl.SORTFIELD,
                                        (String) indexdata, fieldDescriptor));
                            }
                        }
                    }
                }
            }

            // The system fields added after this point are built for every asset, whichever branch
            // chose the attribute fields above.
            final FieldDescriptor fdDate = new FieldDescriptorImpl(FieldType.DATETIME,
                    false, true, 100);
            // A date attribute comes back as JDBC-formatted text; an asset with no updateddate
            // attribute yields "".
            final Object updatedate = _getAttributeIndexData(def.getName(),
                    def.getProperties().getIsFlexAsset(), asset.getAttributeData("updateddate"));
            ret.addIndexData(new IndexDataImpl("updateddate",
                    updatedate.toString(), fdDate));

            final FieldDescriptor stDate = new FieldDescriptorImpl(FieldType.DATETIME,
                    false, true, 100);
            final Object startDate = _getAttributeIndexData(def.getName(), def
                    .getProperties().getIsFlexAsset(), asset
                    .getAttributeData("startdate"));
            ret.addIndexData(new IndexDataImpl("startdate",
                    startDate.toString(), stDate));

            final FieldDescriptor fdText = new FieldDescriptorImpl(FieldType.TEXT, false,
                    true, 100);
            // The raw asset type from the id, as opposed to its description added further down.
            ret.addIndexData(new IndexDataImpl("AssetType",
                    id.getType(), fdText));

            final FieldDescriptor fdAuth = new FieldDescriptorImpl(FieldType.TEXT,
                    false, true, 100);
            // String.valueOf turns whatever the helper returns into text for the creator field.
            final String auth = String.valueOf(_getAttributeIndexData(def.getName(),
                    def.getProperties().getIsFlexAsset(),
                    asset.getAttributeData("createdby")));
            ret.addIndexData(new IndexDataImpl("createdby", auth, fdAuth));

            final FieldDescriptor fdId = new FieldDescriptorImpl(FieldType.NUMERIC, false,
                    true, 100);
            // The numeric id is stored as its decimal string, for example 1234567 becomes
            // "1234567".
            ret.addIndexData(new IndexDataImpl("id", Long
                    .toString(id.getId()), fdId));

            // tags
            final AttributeData tagAttr = asset.getAttributeData("fwtags");
            if (null != tagAttr) {
                // Tags are joined with commas, for example ["news","sport"] becomes "news,sport";
                // a missing attribute or an empty list adds no tags field at all.
                final List tagList = tagAttr.getDataAsList();
                if (tagList != null && !tagList.isEmpty()) {
                    final FieldDescriptor fdTag = new FieldDescriptorImpl(FieldType.TEXT,
                            true, true, 100);
                    ret.addIndexData(new IndexDataImpl("tags",
                            StringUtils.join(tagList, ","), fdTag));
                }
            }

            // An empty string when the asset has no Dimension attribute or no locale dimension;
            // the same value also begins the default field.
            final String locale = _getLocale(asset.getAttributeData("Dimension"));
            ret.addIndexData(new IndexDataImpl("locale", locale,
                    fdText));

            final FieldDescriptor fdTokenText = new FieldDescriptorImpl(FieldType.TEXT,
                    true, true, 100);
            // Space-separated site ids, each with a leading space, using the same token-flagged
            // descriptor style as tags and parents.
            ret.addIndexData(new IndexDataImpl("siteid", _getSiteIds(
                    _ics, asset), fdTokenText));

            final String subType = AssetUtil.getSubtype(_ics, id);
            final FieldDescriptor fdDisplayAssetType = new FieldDescriptorImpl(
                    FieldType.TEXT, false, true, 100);
            ret.addIndexData(new IndexDataImpl("AssetType_Description",
                    def.getDescription(), fdDisplayAssetType));

            final FieldDescriptor fdAssetSubType = new FieldDescriptorImpl(FieldType.TEXT,
                    false, true, 100);
            // Falls back to the asset type when the subtype is null or empty, so the field is
            // never blank; subtypeid below does the same.
            ret.addIndexData(new IndexDataImpl("subtype", null != subType
                    && subType.length() != 0 ? subType : id.getType(),
                    fdAssetSubType));

            final String subTypeid = AssetUtil.getSubtypeId(_ics, id);
            final FieldDescriptor fdAssetSubTypeId = new FieldDescriptorImpl(
                    FieldType.TEXT, false, true, 100);
            ret.addIndexData(new IndexDataImpl("subtypeid", null != subTypeid
                    && subTypeid.length() != 0 ? subTypeid : id.getType(),
                    fdAssetSubTypeId));

            final FieldDescriptor fdParentIds = new FieldDescriptorImpl(FieldType.TEXT,
                    true, true, 100);

            // For a non-flex type this is the type name itself; for a flex asset it is parent ids
            // followed by spaces.
            final String parents = _getParents(asset);
            ret.addIndexData(new IndexDataImpl("ImmediateParents", parents,
                    fdParentIds));

            final List<AttributeData> datas = asset.getAttributeData();
            final AppendableInputStream defaultField = new AppendableInputStream();
            // The default field starts with locale, type and subtype separated by spaces; a null
            // subtype adds an empty word, not "null".
            defaultField.append(locale + " " + id.getType() + " " + StringUtils.defaultString(subType) + " ");
            // Every attribute not in the excluded set is appended, strings and streams alike, each
            // followed by a space, so values stay separate words in the combined text.
            for (final AttributeData attributeData : datas) {
                if (!SearchIndexFields.EXCLUDED_ATTRS_FOR_DEFAULT_FIELD
                        .contains(attributeData.getAttributeName())) {
                    log.debug("Attribute being indexed "
                            + attributeData.getAttributeName());
                    final Object indexdata = _getAttributeIndexData(def.getName(), def
                            .getProperties().getIsFlexAsset(), attributeData);
                    if (null != indexdata) {
                        if (indexdata instanceof InputStream) {
                            defaultField.append((InputStream) indexdata);
                        } else {
                            defaultField.append((String) indexdata);
                        }
                        defaultField.append(" ");
                    }
                }
            }
            final FieldDescriptor fdLargeText = new FieldDescriptorImpl(
                    FieldType.INPUT_STREAM, true, true, 100);
            // The combined stream is stored under the metadata's default search field name as one
            // large INPUT_STREAM field.
            ret.addIndexData(new IndexDataImpl(_metaData.getDefaultSearchField(),
                    defaultField, fdLargeText));
        } catch (final AssetAccessException e) {
            log.error("Exception fetching indexable data for " + id.getType() + ":"
                    + id.getId(), e);
        } catch (final Exception e) {
            log.error("Exception fetching indexable data for " + id.getType() + ":"
                    + id.getId(), e);
        }
        return ret;
    }

    /**
     * For a flex asset with parents 101 and 202 this returns "101 202 ", with a trailing space;
     * with no parents it returns "".
     */
    private String _getParents(final AssetDataImpl asset) throws AssetAccessException {
        if (!AssetUtil.isFlexAsset(_ics, asset.getAssetId().getType())) {
            return asset.getAssetId().getType();
        }
        final StringBuilder sb = new StringBuilder();
        final List<AssetId> parents = asset.getImmediateParents();
        if (null != parents && parents.size() > 0) {
            for (final AssetId p : parents) {
                sb.append(p.getId()).append(" ");
            }
        }
        return sb.toString();
    }

    /**
     * Returns a String, or an InputStream for blob and URL data when full-text indexing is on; a
     * null attribute gives "", so missing attributes index as empty text.
     */
    private Object _getAttributeIndexData(final String assettype,
            final boolean isFlex, final AttributeData data) {
        if (null == data) {
            return "";
        }
        Object ret;
        if (data.getType().equals(AttributeTypeEnum.BLOB)
                || data.getType().equals(AttributeTypeEnum.URL)) {
            log.debug("_fullTextIndex asset: " + _fullTextIndex);
            // full text index is enabled
            if (_fullTextIndex) {
                // The helper returns null for an empty value list, which callers treat as no data.
                ret = _getBlobInputStream(assettype, isFlex, data.getType(),
                        data.getDataAsList());
            } else {
                ret = "";
            }
        } else if (AttributeTypeEnum.DATE.equals(data.getType())) {
            DateFormat.getDateTimeInstance();
            final StringBuilder str = new StringBuilder();
            boolean first = true;
            // Null dates are skipped and the rest are joined with "_D_", for example two dates
            // give "d1_D_d2", each formatted by Util.formatJdbcDate. A value that fails to convert
            // is logged and left out.
            for (final Object dt : data.getDataAsList()) {
                try {
                    if (null != dt) {
                        if (first) {
                            str.append(Util.formatJdbcDate((Date) dt));
                        } else {
                            str.append("_D_").append(
                                    Util.formatJdbcDate((Date) dt));
                        }
                        first = false;
                    }
                } catch (final Exception ex) {
                    log.error("Error converting date to string " + dt, ex);
                }
            }
            ret = str.toString();
        } else {
            String stringRet = "";
            boolean first = true;
            // Non-null values are joined with single spaces, for example ["a", null, "b"] gives "a
            // b"; an empty list gives "".
            for (final Object d : data.getDataAsList()) {
                try {
                    if (null != d) {
                        stringRet += (first ? d.toString() : " " + d.toString());
                        first = false;
                    }
                } catch (final java.lang.ClassCastException e) {
                    if (log.isDebugEnabled()) {
                        log.debug("Attribute data for " + data.getAttributeName()
                                + " does not have a tostring method");
                    }
                }
            }
            ret = stringRet;
        }
        return ret;
    }

    /**
     * Builds one stream of the blob file names and their text content for
     * full-text indexing; pictures and files over the size limit are skipped.
     */
    private InputStream _getBlobInputStream(final String assettype,
            final boolean isFlex, final AttributeTypeEnum type,
            final List<? extends Object> datalist) {
        // Stays null when the list is null or empty; otherwise it is created on the first element,
        // so even skipped files leave a non-null stream.
        AppendableInputStream ret = null;
        log.debug("datalist is NULL returns " + (null == datalist));
        if (null != datalist && datalist.size() > 0) {
            log.debug("Processing datalist");
            String dir = "";
            try {
                // If the base directory cannot be resolved, dir stays empty and each file name is
                // used as a path on its own.
                dir = AssetUtil.getDocBase(_ics, assettype, isFlex, type);
            } catch (final AssetAccessException e) {
                log.error("Exception retrieve base directory for asset type "
                        + assettype + ", attribtue typed of " + type);
            }
            log.debug("dir returned is " + dir);
            for (final Object d : datalist) {
                final BlobObject temp = (BlobObject) d;
                if (null == ret) {
                    ret = new AppendableInputStream();
                }
                if (null != temp.getFilename()) {
                    final String filename = dir + temp.getFilename();
                    log.debug("filename is " + filename);
                    // The bare file name goes into the text before any content, so a file can be
                    // found by its name even when its content is skipped.
                    ret.append(temp.getFilename());
                    ret.append(" ");
                    // Limit in megabytes, read again for each blob; an unparsable indexFileMaxSize
                    // keeps the default of 150.
                    double maxSize = 150;
                    if (System.getProperty("indexFileMaxSize") != null) {
                        try {
                            maxSize = Double.parseDouble(System
                                    .getProperty("indexFileMaxSize"));
                        } catch (final NumberFormatException numex) {
                            if (log.isWarnEnabled()) {
                                log.warn("Error reading the indexFileMaxSize property using the default value of "
                                        + maxSize + "mb");
                            }
                        }
                    }

                    final File inputFile = new File(filename);
                    final double inputFileLen = inputFile.length();
                    // Bytes converted to megabytes, for example 209715200 bytes gives 200.0, which
                    // is over the 150 default, so that file's content is skipped.
                    final double inputFileSize = Math.abs(inputFileLen / (1024 * 1024));

                    if (inputFileSize > maxSize) {
                        log.warn("Size of file "
                                + FilenameUtils.getBaseName(temp.getFilename())
                                + " is bigger then maximum specified " + maxSize
                                + "mb." + "This file will be ignored for indexing.");
                        continue;
                    }

                    // A case-sensitive check, so "notes.TXT" takes the transformer path below. A
                    // .txt file is read from disk when it exists there, and from the blob's own
                    // stream otherwise.
                    if (filename.endsWith(".txt")) {
                        try {
                            if (Utilities.fileExists(filename)) {
                                ret.append(new FileInputStream(filename));
                            } else {
                                ret.append(temp.getBinaryStream());
                            }
                        } catch (final FileNotFoundException e) {
                            log.info("File " + filename + " was not found");
                        }
                    } else {
                        log.debug("_isPicture( filename ) returns " + _isPicture(filename));
                        log.debug("Utilities.fileExists(filename) returns " + Utilities.fileExists(filename));
                        // Content is read only for files that exist and are not pictures;
                        // otherwise only the name added above remains.
                        if (!_isPicture(filename) && Utilities.fileExists(filename)) {
                            log.debug("Trying to read " + filename + ". using document transformer");
                            if (null != _transformer && Utilities.fileExists(filename)) {
                                // Asks the transformer for a plain-text copy of the file; the
                                // returned value is opened as a file path.
                                final TransformerFormat outputformat = new TransformerFormat(
                                        "Test", "plain/text", "txt");
                                String outfile = null;
                                try {
                                    outfile = _transformer.getOutputDocument(filename,
                                            outputformat);
                                } catch (final Throwable e) {
                                    log.error("Error met when trying to convert file "
                                            + filename + " to text file", e);
                                }
                                if (null != outfile) {
                                    try {
                                        ret.append(new DeleteAfterReadFileInputStream(
                                                new File(outfile)));
                                    } catch (final FileNotFoundException e) {
                                        log.debug(filename
                                                + " was not read successfully. So this is ignored for indexing ");
                                        // When conversion yields no readable output, the full path
                                        // is added as text in place of the content.
                                        ret.append(filename);
                                    }
                                } else {
                                    if (log.isDebugEnabled()) {
                                        log.debug(filename
                                                + " was not read successfully. So this is ignored for indexing ");
                                    }
                                    ret.append(filename);
                                }
                            }
                        }
                    }
                } else { // no file name, use stream
                    // A blob with no file name contributes its binary stream directly, when it has
                    // one.
                    if (null != temp.getBinaryStream()) {
                        ret.append(temp.getBinaryStream());
                    }
                }
            }
        }
        return ret;
    }

    private String _getSiteIds(final ICS ics, final AssetData data) {
        String ret = "";
        // The site list for the asset's type and id; rows are 1-based, hence moveTo(i + 1), and
        // ids are each prefixed with a space, for example " 1 2". A row without an id column is
        // skipped.
        final IList rList = Asset.Sites(ics, data.getAssetId().getType(), ""
                + data.getAssetId().getId(), "returnList", null);
        if (null != rList && rList.hasData()) {
            for (int i = 0; i < rList.numRows(); i++) {
                rList.moveTo(i + 1);
                try {
                    ret = ret + " " + rList.getValue("id");
                } catch (final NoSuchFieldException e) {
                }
            }
        }
        return ret;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove from Index Source Row is not supported");
    }

    /**
     * Returns the locale from the dimension attribute
     */
    private String _getLocale(final AttributeData data) {
        String ret = "";
        if (data == null) {
            return ret;
        }
        try {
            final Collection<Dimension> dims = (Collection<Dimension>) data.getData();
            if (null != dims) {
                for (final Dimension dim : dims) {
                    if (dim.getGroup().equalsIgnoreCase("Locale")) {
                        ret = dim.getName();
                        break;
                    }
                }
            }
        } catch (final Exception e) {
            log.error("Error getting locale for ", e);
        }
        return ret;
    }

    /**
     * Compares the text from the last dot of the whole path, uppercased, with the media list. A
     * path with no dot counts as a picture, and "/docs/v1.2/readme" gives ".2/README", which is
     * not a picture.
     */
    private boolean _isPicture(final String filename) {
        boolean ret = false;
        final String upperFile = filename.toUpperCase();
        final int index = upperFile.lastIndexOf(".");
        if (-1 == index) {
            return true;
        } else {
            final String extension = upperFile.substring(index);
            if (_mediaFileExtensions.contains(extension.toUpperCase())) {
                ret = true;
            }
        }
        return ret;
    }

}

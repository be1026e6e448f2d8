/*
 * Persists index-source metadata as rows of a catalog table named IndexSourceMetaDataConfig, at
 * most one row per name, with each field descriptor kept as a text file under a storage directory.
 * Reads run a prepared select under the inherited read lock. They turn a row into an
 * IndexSourceMetaDataImpl by splitting the sortable-field column, parsing the properties column
 * and reading the descriptor file. Saves take the write lock, delete any existing row and its
 * descriptor file, and add a fresh row through the catalog manager. createTbl builds the
 * seven-column table when SystemInfo does not list it.
 */
package com.ralbevex.search.source;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.search.query.SortOrder;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.ralbevex.cs.core.search.source.IndexSourceException;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.util.NameBasedDBConfig;
import com.ralbevex.util.StringParserUtil;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of {@link IndexSourceConfig}. Uses cataloger to persist
 * and manage entities.
 */
public class IndexSourceConfigImpl extends NameBasedDBConfig implements
        IndexSourceConfig {
    /**
     * Column names and their SQL size and constraint suffixes; createTbl puts the cc.varchar type
     * in front of each suffix.
     */
    private static final String _UNIQUEID_FLD = "uniqueid";
    private static final String _UNIQUEID_FLD_INFO = "(255) NOT NULL";
    private static final String _DEFAULT_SEARCH_FLD = "defaultsearchfield";
    private static final String _DEFAULT_SEARCH_FLD_INFO = "(255) NOT NULL";
    private static final String _SEARCH_ENGINE_FLD = "searchenginename";
    private static final String _SEARCH_ENGINE_FLD_INFO = "(255) NOT NULL";
    private static final String _SORTABLE_FIELDS_FLD = "sortablefields";
    private static final String _SORTABLE_FIELDS_FLD_INFO = "(2048) NOT NULL";
    private static final String _FIELD_DESCRIPTOR_FLD = "urlfielddescriptor";
    private static final String _FIELD_DESCRIPTOR_FLD_INFO = "(255) NOT NULL";
    private static final String _PROPERTIES_FLD = "properties";
    private static final String _PROPERTIES_FLD_INFO = "(2048)";
    
    private static Log log = LogFactory.getLog("com.ralbevex.search.asset");
    /**
     * Directory for descriptor files; the constructor replaces "/" with the xcelerate.defaultbase
     * path joined to the table name.
     */
    private String storageDir = "/";
    /**
     * extension of the file where the field descriptors are store.
     */
    private static final String _DESCRIPTOR_FILE_EXT = ".txt";


    /**
     * Creates an instance of IndexSourceConfigImpl.
     * 
     * @param ics ICS instance.
     */
    public IndexSourceConfigImpl(final ICS ics) {
        // storageTable, selectSQL, lookupSQL and tableExistSQL are inherited; the constructor
        // fills the three SQL strings for this table.
        super(ics, "IndexSourceMetaDataConfig");
        storageDir =
                Utilities.fileName(ics.GetProperty(
                        "xcelerate.defaultbase", "futuretense_xcel.ini", true),
                        "IndexSourceMetaDataConfig");
        // set string formatted for creating sql string.
        selectSQL = new StringBuilder()
        	.append("select * from ").append(storageTable)
        	.append(" where ").append("name").append("=?")
        	.toString();
        lookupSQL = "select " + "name" +" from " + storageTable;
        // Checks SystemInfo for a row naming this table.
        tableExistSQL = "SELECT * from SystemInfo where tblname='"
                + storageTable + "'";
    }

	/**
     * Returns metedata for an element in the list of names.
     * 
     * @param name name of the metadata instance.
     */
    private IndexSourceMetadata _getConfig(final String name)
            throws IndexSourceException {
        // Stays null when no row has this name, which is how callers learn that a name is unknown.
        IndexSourceMetadata ret = null;
        try {
            PreparedStmt stmt =
                    new PreparedStmt(selectSQL, Collections.singletonList(storageTable));
            stmt.setElement(0, storageTable, "name");
            StatementParam param = stmt.newParam();
            param.setString(0, name);
            try {
                log.trace("Trying to obstain read lock for table " + storageTable);
                enterReadLock();
                IList result = ics.SQL(stmt, param, true);
                if (null != result && result.hasData()) {
                    try {
                        // Only the first row is read; the UNIQUE name column allows at most one.
                        result.moveTo(1);
                        String uniqueIDField =
                                result.getValue(_UNIQUEID_FLD);
                        String searchEngineName =
                                result.getValue(_SEARCH_ENGINE_FLD);
                        String defaultSearchField =
                                result.getValue(_DEFAULT_SEARCH_FLD);
                        List<String> sortableFields =
                                _parseSortOrder(result
                                        .getValue(_SORTABLE_FIELDS_FLD));
                        Map<String, String> properties = StringParserUtil
                                .parseStringMap(result
                                        .getValue(_PROPERTIES_FLD));
                        String descriptor = null;
                        String existingDesc =
                                result.getValue(_FIELD_DESCRIPTOR_FLD);
                        // The column value is joined to storageDir, so it is read as a path
                        // relative to that directory; the descriptor text is the file's contents.
                        descriptor =
                                Utilities
                                        .readFile(storageDir
                                                + "/" + existingDesc);
                        ret =
                                new IndexSourceMetaDataImpl(name, uniqueIDField,
                                        searchEngineName, defaultSearchField,
                                        sortableFields, descriptor, properties);
                    } catch (NoSuchFieldException e) {
                        // A missing column becomes an IndexSourceException, which the outer catch
                        // wraps once more.
                        throw new IndexSourceException(e);
                    }
                }
            } finally {
                leaveReadLock();
            }
            return ret;
        } catch (Exception e) {
            throw new IndexSourceException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.cs.core.search.source.IndexSourceConfig#getConfigurations(java.util.List)
     */
    public List<IndexSourceMetadata> getConfigurations(final List<String> names)
            throws IndexSourceException {
        // One result per name, in input order; an unknown name adds a null entry rather than being
        // skipped.
        List<IndexSourceMetadata> ret = new ArrayList<IndexSourceMetadata>();
        for (String name : names) {
            ret.add(_getConfig(name));
        }
        return ret;

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.cs.core.search.source.IndexSourceConfig#saveConfigs(java.util.List)
     */
    public void saveConfigs(final List<? extends IndexSourceMetadata> data)
            throws IndexSourceException {
        try {
            // One write lock covers the whole batch; an exception stops the loop, and items
            // handled before it have already been sent to the catalog manager.
            enterWriteLock();
            try {
                for (IndexSourceMetadata d : data) {
                    FTValList lst = new FTValList();
                    String fileName = d.getName();
                    // The descriptor file name is the lower-cased name plus .txt, while the folder
                    // comes from getBLOBDir on the unchanged name; for example, "Article" gives
                    // "article.txt".
                    if (fileName != null)
                    	fileName = fileName.toLowerCase();
                    // A save replaces: an existing row's descriptor file and row are removed
                    // before the new row is added.
                    if (null != _getConfig(d.getName())) {
                        Utilities
                                .deleteFile(storageDir
                                        + "/"
                                        + Utilities.getBLOBDir(d.getName())
                                        + "/"
                                        + fileName + _DESCRIPTOR_FILE_EXT);
                        removeByName(d.getName());
                    }
                    // addrow makes the catalog manager insert one row built from the other entries
                    // of lst.
                    lst.setValString("ftcmd", "addrow");
                    lst.setValString("tablename", storageTable);
                    lst.setValString("name", d.getName());
                    lst.setValString(_UNIQUEID_FLD, d
                            .getUniqueIDField());
                    lst.setValString(_DEFAULT_SEARCH_FLD, d
                            .getDefaultSearchField());
                    lst.setValString(_SEARCH_ENGINE_FLD, d
                            .getSearchEngineName());
                    lst.setValString(_SORTABLE_FIELDS_FLD,
                            _getSortOrderString(d.getSortableFields()));
                    lst.setValString(_FIELD_DESCRIPTOR_FLD, d
                                    .getFieldDescriptorString());
                    // The _file and _folder entries give the catalog manager the file name and
                    // folder for the descriptor column, matching the path deleted above.
                    lst.setValString(_FIELD_DESCRIPTOR_FLD
                            + "_file", fileName + _DESCRIPTOR_FILE_EXT);
                    lst.setValString(_FIELD_DESCRIPTOR_FLD
                            + "_folder", Utilities.getBLOBDir(d.getName()));
                    lst.setValString(_PROPERTIES_FLD, _getPropertiesString(d));
                    callCatalogManager(lst);
                }
            } finally {
                leaveWriteLock();
            }
        } catch (Exception e) {
            throw new IndexSourceException(e);
        }
    }

    /**
     * Seriallize properties object for DB storage.
     * 
     * @param data metadata holding the properties.
     * @return string representation of the object.
     */
    private String _getPropertiesString(final IndexSourceMetadata data) {
    	// Writes key=value; for each property in the order of getPropertyNames, so a=1 and b=2
    	// give "a=1;b=2;" and no properties give "".
    	StringBuffer ret = new StringBuffer();
    	Set<String> keys = data.getPropertyNames();
    	for (String key:keys)
    	{
    		String value = data.getProperty(key);
    		ret.append(key);
    		ret.append("=");
    		ret.append(value);
    		ret.append(";");
    	}
        return ret.toString();
    }
    

    /**
     * Seriallize sort order object for DB storage.
     * 
     * @param sods sort order object.
     * @return string representation of the object.
     */
    private String _getSortOrderString(final List<String> sods) {
        // Each field is followed by ";", so ["title","date"] gives "title;date;" and an empty list
        // gives "".
        StringBuffer ret = new StringBuffer();
        for (String sod : sods) {
            ret.append(sod);
            ret.append(";");
        }
        return ret.toString();
    }

    /**
     * Parses input string into a List. Input string is expected to be
     * a string representation of the List.
     * 
     * @param sortorder input string.
     * @return a List object.
     */
    private List<String> _parseSortOrder(final String sortorder) {
        // Null or empty input yields an immutable empty list.
        if (null == sortorder || sortorder.length() == 0)
            return Collections.emptyList();

        List<String> ret = new ArrayList<String>();
        // StringTokenizer skips empty tokens, so the trailing ";" from _getSortOrderString adds no
        // element: "title;date;" gives [title, date].
        StringTokenizer st = new StringTokenizer(sortorder, ";");
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            ret.add(t);
        }
        return ret;
    }

    /**
     * Creates table for managing <code>IndexSourceMetadata</code> instances.
     */
    protected void createTbl() throws Exception {
        boolean tableExists = isTableExist();
        if (!tableExists) {
            // Columns are passed as numbered colnameN/colvalueN pairs, each value being the
            // varchar type followed by a size and constraints.
            String varcharValue =
                    XcelProperties.getRequiredProperty(ics, "cc.varchar");
            FTValList lst = new FTValList();
            lst.setValString("ftcmd", "createtable");
            lst.setValString("tablename", storageTable);
            lst.setValString("systable", "obj");
            // uploadDir points the table at storageDir, the same directory that descriptor files
            // are read from.
            lst.setValString("uploadDir", storageDir);
            // Only name is UNIQUE, which keeps one row per index source.
            lst.setValString("colname0", "name");
            lst
                    .setValString("colvalue0", varcharValue
                            + "(255) UNIQUE NOT NULL");
            lst.setValString("colname1", _UNIQUEID_FLD);
            lst.setValString("colvalue1", varcharValue
                    + _UNIQUEID_FLD_INFO);
            lst.setValString("colname2", _DEFAULT_SEARCH_FLD);
            lst.setValString("colvalue2", varcharValue
                    + _DEFAULT_SEARCH_FLD_INFO);
            lst.setValString("colname3", _SEARCH_ENGINE_FLD);
            lst.setValString("colvalue3", varcharValue
                    + _SEARCH_ENGINE_FLD_INFO);
            lst.setValString("colname4", _SORTABLE_FIELDS_FLD);
            lst.setValString("colvalue4", varcharValue
                    + _SORTABLE_FIELDS_FLD_INFO);
            lst.setValString("colname5", _FIELD_DESCRIPTOR_FLD);
            lst.setValString("colvalue5", varcharValue
                    + _FIELD_DESCRIPTOR_FLD_INFO);
            lst.setValString("colname6", _PROPERTIES_FLD);
            lst.setValString("colvalue6", varcharValue
                    + _PROPERTIES_FLD_INFO);
            callCatalogManager(lst);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ralbevex.cs.core.search.source.IndexSourceConfig#getIndexSources()
     */
    public List<String> getIndexSources() {
        return lookupNames();
    }

	@Override
	public IndexSourceMetadata getConfiguration(String getData) {
		// Unlike getConfigurations, errors here are logged and null is returned instead of an
		// exception being thrown.
		IndexSourceMetadata ret = null;
		try {
			ret = _getConfig(getData);
		} catch (IndexSourceException e) {
			log.error("Exception caught while trying to locate Configuration for IndexSource + " + getData + ".\nError details is " + e);
		}
		return ret;
	}

    /**
     * Holds a field name, the _ase flag and an optional locale; the two-argument constructor
     * leaves the locale null.
     */
    class SortOrderImpl implements SortOrder
	{
    	private String _fieldName;
    	private boolean _ase;
    	private Locale _locale;
    	
    	public SortOrderImpl(String fieldname, boolean ase)
    	{
    		this._fieldName = fieldname;
    		this._ase = ase;
    	}
    	public SortOrderImpl(String fieldname, boolean ase, Locale locale)
    	{
    		this._fieldName = fieldname;
    		this._ase = ase;
    		this._locale = locale;
    	}
		public String getFieldName()
		{
			return _fieldName;
		}
		public boolean getAse()
		{
			return _ase;
		}
		public Locale getLocale()
		{
			return _locale;
		}
	}
}

/*
 * Stores search engine settings, one row per engine name, in a database table and builds
 * configured engines from them. The constructor prepares the SQL used by the inherited code,
 * createTbl makes the table through the catalog manager when the table check finds none, and reads
 * go through _getConfig and _getClass under the inherited read lock. saveMetaData writes a row
 * under the write lock, choosing insert or update by whether a row already exists. getEngine reads
 * the class name and settings back and creates the engine and its query converter by reflection.
 */
package com.ralbevex.search.engine;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.search.engine.SearchEngine;
import com.ralbevex.cs.core.search.engine.SearchEngineConfig;
import com.ralbevex.cs.core.search.engine.SearchEngineException;
import com.ralbevex.cs.core.search.engine.SearchEngineMetadata;
import com.ralbevex.cs.core.search.query.QueryConverter;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.util.NameBasedDBConfig;
import com.ralbevex.util.StringParserUtil;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchEngineConfigImpl extends NameBasedDBConfig implements SearchEngineConfig {
    
    static private final String _STORAGE_TBLE = "SearchEngineMetaDataConfig";

    static private final String _WORK_FOLDER_FLD = "workingfolder";
    
    /**
     * These column suffixes are appended to the database's varchar type name when the table is
     * created.
     */
    static private final String _WORK_FOLDER_FLD_INFO = "(255) UNIQUE NOT NULL";
    
    static private final String _QUERY_CONVERTER_CLASS_FLD = "queryconverterclass";

    static private final String _QUERY_CONVERTER_CLASS_FLD_INFO = "(255) NOT NULL";

    static private final String _PROPERTIES_FLD = "properties";
    
    static private final String _PROPERTIES_FLD_INFO = "(2048) ";

    static private final String _ENGINE_CLASS_FLD = "class";
    
    static private final String _ENGINE_CLASS_FLD_INFO = "(255) NOT NULL";
    
    private static Log log = LogFactory.getLog("com.ralbevex.search.asset");

    
    public SearchEngineConfigImpl (ICS ics) {
        super (ics, _STORAGE_TBLE);
        // For a storage table T this becomes "select * from T where name=?", with the engine name
        // bound as the single parameter in _getConfig and _getClass.
        selectSQL = new StringBuilder("select * from ").append(
            storageTable).append(" where ").append("name").append("=?").toString();
        lookupSQL = new StringBuilder("select ").append("name").append(" from ").append(storageTable).toString();
        // Checks for the table by its entry in SystemInfo, e.g. "SELECT * from SystemInfo where
        // tblname='T'".
        tableExistSQL = new StringBuilder ("SELECT * from ").append("SystemInfo").append(" where tblname='").append(
            storageTable).append("'").toString();
    }
 
    protected void createTbl () throws Exception {
        // Leaves an existing table untouched.
        boolean tableExists = isTableExist ();
        if (!tableExists) {
            // The required property supplies the database's varchar type name, and each column
            // definition is that name plus a size and constraint suffix; if the property were
            // VARCHAR, the name column would be "VARCHAR(255) UNIQUE NOT NULL".
            String varcharValue = XcelProperties.getRequiredProperty(ics, "cc.varchar");

            FTValList lst = new FTValList();   
            lst.setValString("ftcmd", "createtable"); 
            lst.setValString("tablename", storageTable); 
            lst.setValString("systable", "obj"); 
            lst.setValString("uploadDir", "/");  
            // Columns go in numbered colnameN/colvalueN pairs from 0 to 4; name is unique, which
            // lets the readers treat the first matching row as the only one.
            lst.setValString("colname0","name");
            lst.setValString("colvalue0",varcharValue+"(255) UNIQUE NOT NULL");
            lst.setValString("colname1",_WORK_FOLDER_FLD);
            lst.setValString("colvalue1",varcharValue+_WORK_FOLDER_FLD_INFO);
            lst.setValString("colname2",_QUERY_CONVERTER_CLASS_FLD);
            lst.setValString("colvalue2",varcharValue+_QUERY_CONVERTER_CLASS_FLD_INFO);
            lst.setValString("colname3",_PROPERTIES_FLD);
            lst.setValString("colvalue3",varcharValue+_PROPERTIES_FLD_INFO);
            lst.setValString("colname4",_ENGINE_CLASS_FLD);
            lst.setValString("colvalue4",varcharValue+_ENGINE_CLASS_FLD_INFO);

            callCatalogManager (lst);
            
            log.trace("created table "+storageTable);
        }
    }

    private SearchEngineMetadata _getConfig (String engineName) throws Exception {
        SearchEngineMetadata ret = null;
        // The statement is tied to the storage table, its parameter 0 is bound to the name column,
        // and the value is filled with engineName.
        PreparedStmt stmt = new PreparedStmt (selectSQL, Collections.singletonList(storageTable));
        stmt.setElement(0, storageTable, "name");
        StatementParam param = stmt.newParam();
        param.setString(0, engineName);
        try {
            // The lock is taken inside the try, so the finally block releases it even when the
            // query or a column lookup throws.
            enterReadLock ();
            IList result = ics.SQL(stmt, param, true);
            if (null != result && result.hasData()) {
                try {
                    // Moves to row 1, the single row a unique name can match; when no row matches,
                    // ret stays null.
                    result.moveTo(1);
                    String workingfolder = result.getValue(_WORK_FOLDER_FLD);
                    // A null or empty working folder falls back to the JVM's java.io.tmpdir
                    // directory.
                    if (null == workingfolder || workingfolder.length() == 0)
                        workingfolder = System.getProperty("java.io.tmpdir");                    
                    String queryclass = result.getValue(_QUERY_CONVERTER_CLASS_FLD);
                    // The properties column holds the text saveMetaData wrote through
                    // _getPropertiesString, turned back into a map here.
                    Map<String, String> properties = StringParserUtil.parseStringMap(result.getValue(_PROPERTIES_FLD));
                    ret = new SearchEngineMetadataImpl (engineName, workingfolder, queryclass, 
                        properties);
                } catch (NoSuchFieldException e) {
                    throw new SearchEngineException (e);
                }
            }
        } finally {
            leaveReadLock ();
        }
        return ret;
    }

    /**
     * Same lookup as _getConfig but returns only the engine class column, or null when no row has
     * this name.
     */
    private String _getClass (String engineName) throws Exception {
        String ret = null;
        PreparedStmt stmt = new PreparedStmt (selectSQL, Collections.singletonList(storageTable));
        stmt.setElement(0, storageTable, "name");
        StatementParam param = stmt.newParam();
        param.setString(0, engineName);
        try {
            enterReadLock ();
            IList result = ics.SQL(stmt, param, true);
            if (null != result && result.hasData()) {
                try {
                    result.moveTo(1);
                    ret = result.getValue(_ENGINE_CLASS_FLD);
                } catch (NoSuchFieldException e) {
                    throw new SearchEngineException (e);
                }
            }
        } finally {
            leaveReadLock ();
        }
        return ret;
    }

    /**
     * Writes each property as key=value followed by a semicolon, in the key set's iteration order;
     * properties a=1 and b=2 give "a=1;b=2;" or "b=2;a=1;", and no properties give an empty
     * string.
     */
    private String _getPropertiesString (SearchEngineMetadata data) {
        StringBuffer ret = new StringBuffer ();
        Set<String> keys = data.getPropertyNames ();
        for (String key :  keys) {
            String value = data.getProperty (key);
            ret.append(key);
            ret.append("=");
            ret.append(value);
            ret.append(";");
        }
        return ret.toString();
    }
    
    /**
     * Errors are logged, not thrown, so a caller cannot tell from the call whether the row was
     * saved.
     */
    public void saveMetaData (String name, SearchEngineMetadata data, String className) {
        try {
            enterWriteLock ();
            FTValList lst = new FTValList();   
            // Choosing addrow or updaterow from the existing row lets the same call serve both the
            // first save and later changes.
            if (null == _getConfig (name)) {
                lst.setValString("ftcmd", "addrow"); 
            } else {
                lst.setValString("ftcmd", "updaterow"); 
            }
            lst.setValString("tablename", storageTable); 
            lst.setValString("name", name);
            lst.setValString(_WORK_FOLDER_FLD, data.getWorkingFolder());
            lst.setValString(_QUERY_CONVERTER_CLASS_FLD, data.getQueryConverterClass());
            lst.setValString(_PROPERTIES_FLD, _getPropertiesString (data));
            lst.setValString(_ENGINE_CLASS_FLD, className);
            callCatalogManager (lst);
            
        } catch (Exception e) {
            log.error("Exception caught trying to save meta data for Search Engine "+name+"\n"+e);
        } finally {
            // Releasing the write lock has its own try, so a failure there is logged rather than
            // thrown from the finally block.
            try {
                leaveWriteLock ();
            } catch (Exception e) {
                log.error("Exception caught trying to release write lock when saving meta data for Search Engine "+name+"\n"+e);
            }
        }

	}

    public List<String> getEngineNames () {
        return lookupNames();
    }

    /**
     * Returns null both when no engine has this name and when the read fails; the failure is only
     * logged.
     */
    public SearchEngineMetadata getMetadata (String engineName) {
        SearchEngineMetadata ret = null;
        try {
            ret = _getConfig (engineName);
        } catch (Exception e) {
            log.error ("Exception caught trying to get meta data for Search Engine "+
                    engineName +"\n"+e);
        }
        return ret;
    }
    
    public SearchEngine getEngine (String name) {
        // get the engine class and meta data from the storage table and instantiate:
        SearchEngine ret = null;
        try {
            // A null class name means there is no row for this engine, and null is returned
            // without creating anything.
            String classname = _getClass (name);
            if (null != classname) {
                // The class needs a public no-argument constructor and must implement
                // SearchEngine; a missing class, failed construction or failed cast is logged and
                // yields null.
                Class temp = Class.forName (classname);
                ret = (SearchEngine) temp.newInstance ();
                SearchEngineMetadata config = _getConfig (name);
                ret.setMetadata (config);
                String qcName = config.getQueryConverterClass ();
                
                IndexSourceConfig indexConfig = new AssetIndexSourceConfigImpl (ics);
                // instantiate queryconverter class:
                if (null != qcName && qcName.length () > 0) {
                    temp = Class.forName (qcName);
                    QueryConverter converter = (QueryConverter) temp.newInstance ();
                    converter.setIndexSourceConfig (indexConfig);
                    converter.setSearchEngineMetadata (config);
                    ret.setQueryConverter (converter);
                }
                ret.setIndexSourceConfig (indexConfig);
            }
        } catch (Exception e) {
            log.error("Exception caught trying to get Search Engine "+name+"\n"+e);
        }
        return ret;
    }

}

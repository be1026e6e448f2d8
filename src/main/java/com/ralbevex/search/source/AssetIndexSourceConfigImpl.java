/*
 * Persists per asset type and subtype index status for each named index source in its own table,
 * alongside a wrapped IndexSourceConfigImpl that holds the source-level configuration. Install,
 * deinstall and removal act on both stores, and saving writes the wrapped config before the status
 * rows. A read loads all status rows for a name under a read lock, then combines them with the
 * wrapped metadata into a Global or per-asset-type metadata object. Writes replace each status row
 * by deleting any row with the same name, asset type and subtype before adding the new one.
 */
package com.ralbevex.search.source;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.search.source.IndexSourceConfig;
import com.ralbevex.cs.core.search.source.IndexSourceException;
import com.ralbevex.cs.core.search.source.IndexSourceMetadata;
import com.ralbevex.search.util.NameBasedDBConfig;
import com.ralbevex.util.StringParserUtil;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 
 * AssetIndexSourceConfigImpl wraps an IndexSourceConfigImpl and hence has
 * a similar interface. A table is created at installation time to maintain the state of 
 * the index status for each assettype:subtype within a particular {@link IndexSource}.
 * 
 * {@link AssetIndexSourceMetadata}
 */
public final class AssetIndexSourceConfigImpl extends NameBasedDBConfig 
											  implements IndexSourceConfig{

	public static final String AssetIndexSourceConfig = "AssetIndexSourceConfig";
	
	private IndexSourceConfigImpl _indexSourceConfig;
	
	public AssetIndexSourceConfigImpl(ICS ics) {
		super(ics,AssetIndexSourceConfig);
		_indexSourceConfig= new IndexSourceConfigImpl(ics);
		
		// Looks up all status rows of one index source by a bound name parameter, so names need no
		// escaping here.
		selectSQL = new StringBuilder().append("select * from ")
			.append(this.storageTable).append(" where ")
			.append("name").append("=?").toString();

		lookupSQL = new StringBuilder().append("select ")
				.append("name").append(" from ")
				.append(this.storageTable).toString();
		
		// Checks the system table registry for this storage table; createTbl relies on it to avoid
		// creating the table twice.
		tableExistSQL="SELECT * from SystemInfo where tblname='"+this.storageTable+"'";
		
	}

	public void install() throws Exception{
		// Own table first, then the wrapped config's tables.
		super.install();
		_indexSourceConfig.install();
	}
	
	/**
	 * @see com.ralbevex.search.util.Config#deinstall()
	 */
	public void deinstall() throws Exception{
		super.deinstall();
		_indexSourceConfig.deinstall();

	}

	private static final String _ASSETTYPE_FLD="assettype";
	private static final String _ASSETTYPE_FLD_INFO="(255) NOT NULL";
	
	private static final String _SUBTYPE_FLD="subtype";
	private static final String _SUBTYPE_FLD_INFO="(255)";

	private static final String _STATUS_FLD="status";
	private static final String _STATUS_FLD_INFO="(64) NOT NULL";
	
	private static final String _PROPERTIES_FLD="properties";
	private static final String _PROPERTIES_FLD_INFO="(2048)";
	
	protected void createTbl() throws Exception {
		//create the table
		boolean tableExists = isTableExist();
		if (!tableExists) {
			// The varchar type name comes from the cc.varchar property, and each column appends
			// its size and nullability to it.
			String varcharValue=XcelProperties.getRequiredProperty(ics,"cc.varchar");
			
			FTValList lst=new FTValList();
			lst.setValString("ftcmd","createtable");
			lst.setValString("tablename",storageTable); 	
			lst.setValString("systable","obj");
			lst.setValString("uploadDir","/");
			
			lst.setValString("colname0","name");
			lst.setValString("colvalue0",varcharValue+"(255) NOT NULL"); 
	
			lst.setValString("colname1",_ASSETTYPE_FLD);
			lst.setValString("colvalue1",varcharValue+_ASSETTYPE_FLD_INFO); 
			
			lst.setValString("colname2",_SUBTYPE_FLD);
			// Subtype is the only nullable key column; a missing subtype is stored as null, which
			// _remove matches with "is null".
			lst.setValString("colvalue2",varcharValue+_SUBTYPE_FLD_INFO); 
			
			lst.setValString("colname3", _STATUS_FLD);
			lst.setValString("colvalue3",varcharValue+_STATUS_FLD_INFO); 
			
			lst.setValString("colname4",_PROPERTIES_FLD);
			lst.setValString("colvalue4",varcharValue+_PROPERTIES_FLD_INFO); 
	
			callCatalogManager(lst);
		}	
		
	}
	
	public List<String> getIndexSources(){
		return _indexSourceConfig.getIndexSources();
	}
	
	public void remove(String name,String assettype,String subtype){
		_remove(name,assettype,subtype);
	}
	
	public IndexSourceMetadata getConfiguration(String indexSourceName){
		return _getConfig(indexSourceName);
	}

	public AssetIndexSourceMetadata getConfiguration(String indexSourceName,String assettype,String subtype){
		return _getConfig(indexSourceName);
	}

	
	/**
	 * Changes to the wrapped config are not undone if writing the status rows fails.
	 */
	public void saveConfigs(List<AssetIndexSourceMetadata> data) throws IndexSourceException{

		//save the basic one first, then the per assettype:subtype status rows
		_indexSourceConfig.saveConfigs(data);
		try{
			// One write lock covers every delete and add, so readers under the read lock see
			// either the old or the new set of rows.
			enterWriteLock();
			try {

				for(AssetIndexSourceMetadata d:data){
					List<AssetIndexSourceMetadata.AssetTypeIndexStatusObject> statuses = d.getSpecifiedStatusObjs();
					for (AssetIndexSourceMetadata.AssetTypeIndexStatusObject obj:statuses){
						FTValList lst = new FTValList();

						//remove before adding. If there is no old row
						//then the following does nothing.
						_remove(d.getName(),obj.getAssetType(),obj.getSubtype());
						lst.setValString("ftcmd","addrow");
						lst.setValString("tablename",storageTable);
						lst.setValString("name",d.getName());	

						lst.setValString(_ASSETTYPE_FLD,obj.getAssetType());
						lst.setValString(_SUBTYPE_FLD,obj.getSubtype());
						lst.setValString(_STATUS_FLD,obj.getStatus().toString());
						// Properties are flattened to a single string column limited to 2048
						// characters; _getConfig parses them back with
						// StringParserUtil.parseStringMap.
						lst.setValString(_PROPERTIES_FLD,StringParserUtil.stringMapToString(obj.getProperties()));

						callCatalogManager(lst);

					}
				}
			} finally {
				leaveWriteLock();
			}
		} catch (Exception e){
			// Any failure, including a failed delete from _remove, reaches the caller as an
			// IndexSourceException.
			throw new IndexSourceException(e);
		}
	}
	
	private AssetIndexSourceMetadata _getConfig(String indexSourceName) {
		AssetIndexSourceMetadata ret=null;
		
		List<AssetIndexSourceMetadata.AssetTypeIndexStatusObject> statusList = new ArrayList<AssetIndexSourceMetadata.AssetTypeIndexStatusObject>();
		
		try {

			PreparedStmt stmt = new PreparedStmt(selectSQL, Collections
				.singletonList(storageTable));
			stmt.setElement(0, storageTable, "name");
			StatementParam param = stmt.newParam();
			param.setString(0, indexSourceName);
			try {
				enterReadLock();
				IList result = ics.SQL(stmt, param, true);
				
				if (null == result || ! result.hasData()){
					//do nothing					
				}
				else {
					try {
						for (int i = 0; i < result.numRows(); i++) {
							// Result rows are 1-based, so loop index 0 reads row 1.
							result.moveTo(i + 1);
							String assettype = result.getValue(_ASSETTYPE_FLD);
							String subtype = result.getValue(_SUBTYPE_FLD);
							String status = result.getValue(_STATUS_FLD);
							Map<String,String> properties = StringParserUtil.parseStringMap(result.getValue(_PROPERTIES_FLD));
							
							statusList.add(new AssetTypeIndexStatusObjectImpl(assettype, subtype, 
									AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.getValueOf(status), properties));
						}
					} catch (NoSuchFieldException e) {
						throw new IndexSourceException(e);
					}
				}
			} finally {
				leaveReadLock();
			}
		} catch (Exception e) {
		}
		
		IndexSourceMetadata metadata = _indexSourceConfig.getConfiguration(indexSourceName);
		
		// A source named Global in any letter case gets Global metadata even when the wrapped
		// config has none; other names yield null when the wrapped config returns null.
		if ("Global".equalsIgnoreCase(indexSourceName)){
			ret = new GlobalAssetIndexSourceMetadataImpl(metadata,statusList);
		} else if (metadata != null) {
			AssetIndexSourceMetadata.AssetTypeIndexStatusObject status=null;
			ret=new AssetTypeAssetIndexSourceMetadataImpl(metadata,statusList);
		}
			
		return ret;
		
	}
	
	/**
	 * Doubles single quotes so the value can be used inside a SQL string literal.
	 */
	private static String _escape(String value){
		// For example O'Brien becomes O''Brien, which keeps the value inside its quoted literal in
		// _remove.
		return value.replace("'", "''");
	}
	
	private void _remove(String name,String assettype,String subtype){
		
		//remove by the name provided first
		StringBuilder sqlstmt = new StringBuilder();
		sqlstmt.append(removeSQL);
		
		if (name != null) {
			// The escaped name is appended right after removeSQL and closed with a quote, so
			// removeSQL must end with an opened literal for the name column. A null name deletes
			// nothing.
			sqlstmt.append(_escape(name)).append("'");
			
			if (null != assettype && assettype.length() > 0){
				sqlstmt.append(" AND ").append(_ASSETTYPE_FLD).append("='").append(_escape(assettype)).append("'");
				
				// For name News and asset type Article with empty subtype this adds " AND
				// assettype='Article' AND subtype is null", matching only rows saved without a
				// subtype; an empty asset type deletes all rows of the name.
				if (null != subtype && subtype.length() > 0)
					sqlstmt.append(" AND ").append(this._SUBTYPE_FLD).append("='").append(_escape(subtype)).append("'");	
				else
					sqlstmt.append(" AND ").append(this._SUBTYPE_FLD).append(" is null");
				
			}
			
			StringBuffer errstr = new StringBuffer();

			ics.SQL(this.storageTable, sqlstmt.toString(), "delete", -1, true,
					errstr);
			int errno = ics.GetErrno();
			ics.RegisterList("delete", null);
			// The catalog cache for the table is flushed after the delete so that later reads see
			// the change.
			this.ics.FlushCatalog(this.storageTable);
			// An error is raised only when both an error number and error text are reported.
			if (errno != 0 && errstr.length() > 0) {
				throw new IllegalStateException("Delete from " + this.storageTable + " failed (" + errno + "): " + errstr);
			}
		}
		
	}
	
	public void removeByName(String name) throws Exception{
		// The wrapped config is cleared before this table's rows of the same name.
		_indexSourceConfig.removeByName(name);
		super.removeByName(name);
	}
	
	

}

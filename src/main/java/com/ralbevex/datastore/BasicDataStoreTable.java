/*
 * Stores each value as one row of a catalog table, keeping its bytes in a blob column beside a
 * generated id, the string key, its type, its encoding and its size. Writes, deletes, table
 * creation and table removal go through catalog manager commands built as FTValList parameter
 * lists, while lookups use prepared SQL on the key column. Subclasses supply getNewStorable to
 * make the empty values that get fills, and may override the column set, the insert and remove
 * parameters, the query and postInstall.
 */
package com.ralbevex.datastore;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.Storable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BasicDataStoreTable<T extends Storable> extends
		AbstractDataStoreTable<T> {
	protected static final String _BLOBDATA_FIELD = "bdata";

	protected static final String _ID_FIELD = "id";

	protected static final String _KEY_FIELD = "reskey";

	protected static final String _TYPE_FIELD = "type";

	protected static final String _ENCODING_FIELD = "encoding";

	protected static final String _SIZE_FIELD = "bdatasize";

	public BasicDataStoreTable(ICS ics, String tableName) {
		super(ics, tableName);
	}

	/**
	 * Does nothing if SystemInfo already lists the table, so repeated calls leave an existing
	 * table and its columns untouched. Otherwise it creates the table, then runs postInstall; an
	 * AssetException from either step is rethrown as DataStoreException.
	 */
	public void install(String aclList) throws DataStoreException {

		if (!isTableExist(getTableName())) {
			// Create a list of key/value pairs
			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "createtable");
			lst.setValString("aclList", aclList);
			lst.setValString("tablename", getTableName());
			lst.setValString("systable", "obj");
			lst.setValString("uploadDir", "/");
			try {
				injectInstallColumns(lst);
				callCatalogManager(lst);
				postInstall();
			} catch (AssetException e) {
				throw new DataStoreException(e);
			}
		}
	}

	private boolean isTableExist(String tableName) {
		String existsQry = "SELECT * from SystemInfo where tblname=?";
		boolean ret = false;

		PreparedStmt stmt = new PreparedStmt(existsQry, Collections
				.singletonList("SystemInfo"));
		stmt.setElement(0, java.sql.Types.VARCHAR);
		StatementParam param = stmt.newParam();
		param.setString(0, tableName);
		// Any row with a matching tblname counts as existing; a null or empty result counts as
		// absent.
		IList result = this.getICS().SQL(stmt, param, false);
		if (null != result && result.hasData()) {
			ret = true;

		}

		return ret;
	}

	protected void postInstall() throws AssetException {
	}

	/**
	 * Column types come from the cc.blob, cc.bigint and cc.varchar properties, which hold the
	 * database's type names; the numbered colnameN/colvalueN pairs define six columns, with id as
	 * primary key and reskey required.
	 */
	protected void injectInstallColumns(FTValList lst) throws AssetException {
		String blobValue = XcelProperties.getRequiredProperty(this.getICS(),
				"cc.blob");
		String longValue = XcelProperties.getRequiredProperty(this.getICS(),
				"cc.bigint");
		String varcharValue = XcelProperties.getRequiredProperty(this.getICS(),
				"cc.varchar");

		lst.setValString("colname0", BasicDataStoreTable._ID_FIELD);
		lst.setValString("colvalue0", longValue + "(32) PRIMARY KEY NOT NULL");
		lst.setValString("colname1", BasicDataStoreTable._KEY_FIELD);
		lst.setValString("colvalue1", varcharValue + "(255) NOT NULL");
		lst.setValString("colname2", BasicDataStoreTable._BLOBDATA_FIELD);
		lst.setValString("colvalue2", blobValue);// blob
		lst.setValString("colname3", BasicDataStoreTable._ENCODING_FIELD);
		lst.setValString("colvalue3", varcharValue + "(255) NULL");
		lst.setValString("colname4", BasicDataStoreTable._TYPE_FIELD);
		lst.setValString("colvalue4", varcharValue + "(32) NULL");
		lst.setValString("colname5", BasicDataStoreTable._SIZE_FIELD);
		lst.setValString("colvalue5", longValue + "(32)");
	}

	public void deinstall() throws DataStoreException {
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		try {
			callCatalogManager(list);
		} catch (AssetException e) {
			throw new DataStoreException(e);
		}
	}

	public void insert(String key, List<T> storables)
			throws DataStoreException {
		FTValList lst = new FTValList();
		lst.setValString("ftcmd", "addrows");
		lst.setValString("tablename", getTableName());
		// All rows go into one addrows command, each row's fields suffixed with its index, e.g.
		// the first value fills id0, reskey0, type0, encoding0, bdata0 and bdatasize0.
		int i = 0;
		try {
			for (T storable : storables) {
				injectWhatToInsert(lst, storable, i, key);
				i++;
			}
			callCatalogManager(lst);
		} catch (Exception e) {
			throw new DataStoreException(e);
		}
	}

	protected void injectWhatToInsert(FTValList lst, T storable, int i,
			String key) throws Exception {
		// read all bytes of the storable's input stream
		InputStream is = storable.getInputStream();
		byte[] buff = new byte[1024];
		ByteArrayOutputStream allBytes = new ByteArrayOutputStream(storable
				.size());
		int count;
		try {
			// Copies until read returns -1 at end of stream; the finally block closes the stream
			// even if reading fails.
			while ((count = is.read(buff)) > 0) {
				allBytes.write(buff, 0, count);
			}
		} finally {
			// done reading stream, close it
			is.close();
		}

		lst.setValString(BasicDataStoreTable._ID_FIELD + i, this.getICS()
				.genID(true));
		lst.setValString(BasicDataStoreTable._KEY_FIELD.toLowerCase() + i, key);
		lst.setValString(BasicDataStoreTable._TYPE_FIELD.toLowerCase() + i,
				storable.getType());
		lst
				.setValString(BasicDataStoreTable._ENCODING_FIELD + i, storable
						.getFormat());
		lst.setValBLOB(BasicDataStoreTable._BLOBDATA_FIELD + i, allBytes
				.toByteArray());
		// The size column records storable.size(), not the count of bytes actually read.
		lst.setValString(BasicDataStoreTable._SIZE_FIELD + i, String
				.valueOf(storable.size()));// store the size of the storable
	}

	public void remove(String key) throws DataStoreException {
		FTValList lst = new FTValList();
		lst.setValString("ftcmd", "deleterow");
		lst.setValString("tablename", getTableName());
		lst.setValString("Dont fail if row not found", "true");
		injectWhatToRemove(lst, key);
		try {
			callCatalogManager(lst);
		} catch (AssetException e) {
			throw new DataStoreException(e);
		}
	}

	protected void injectWhatToRemove(FTValList lst, String key) {
		// Matches on reskey rather than the id primary key, because one key can own several rows
		// written by insert.
		lst.setValString("tablekey", BasicDataStoreTable._KEY_FIELD);
		lst.setValString("tablekeyvalue", key);
	}

	public List<T> get(String key) throws DataStoreException {
		IList result = injectQueryResult(key);

		List<T> retval = null;
		// No matching rows gives null, not an empty list, so callers must check for null.
		if (null != result && result.hasData()) {
			try {
				retval = new ArrayList<T>();
				int numRows = result.numRows();
				for (int row = 0; row < numRows; row++) {
					result.moveTo(row + 1); // make it 1 based
					T storable = getNewStorable();
					fillStorableFromCurrentRow(result, storable);
					retval.add(storable);
				}
			} catch (Exception e) {
				throw new DataStoreException(e);
			} finally {
				// The result list is discarded whether filling succeeds or throws.
				discardList(result);
			}
		}
		return retval;
	}

	protected IList injectQueryResult(String key) {
		List<String> tbls = new ArrayList<String>();
		tbls.add(getTableName());
		PreparedStmt stmt = new PreparedStmt("select * from "
				+ getTableName() + " where "
				+ BasicDataStoreTable._KEY_FIELD + "=?", tbls);
		stmt.setElement(0, java.sql.Types.VARCHAR);
		StatementParam data = stmt.newParam();
		data.setString(0, key);

		// The key is bound as a VARCHAR parameter, not spliced into the SQL text; only the table
		// name is concatenated.
		return this.getICS().SQL(stmt, data, false);
	}

	protected void fillStorableFromCurrentRow(IList result, T storable)
			throws Exception {

		String encoding = result.getValue(BasicDataStoreTable._ENCODING_FIELD);
		String type = result.getValue(BasicDataStoreTable._TYPE_FIELD);
		storable.setFormat(encoding);
		storable.setType(type);
		// Fills the storable in place: format from encoding, then type, then the blob bytes
		// written to its output stream, which is closed afterwards; bdatasize is not read back.
		byte[] streamMe = (byte[]) result
				.getObject(BasicDataStoreTable._BLOBDATA_FIELD);
		OutputStream os = storable.getOutputStream();
		os.write(streamMe);
		os.close();

	}

	public List<DSKeyInfo> keys() throws DataStoreException {
		// Always throws, so key listing through this table is unavailable.
		throw new DataStoreException("Feature not implemented");
	}

	protected abstract T getNewStorable();
}

package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.common.GeneralListCopy;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.xcelerate.interfaces.ITempObjects;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Date;

/**
 *  Table of temporary uploaded objects, keyed by id. Each row holds
 *  the uploaded file (urldata) and its creation date.
 */

public class TempObjects extends BaseTable implements ITempObjects {
	private static final String tableName = "TempObjects";
	private static final String idField = "id";
	private static final String dataField = "urldata";
	private static final String dateField = "createddate";

	private IBlobService blobService = null;

	/**
	 * The blob service is created once, in the constructor, and used by getTempObjectId.
	 */
	public TempObjects(ICS ics) throws AssetException {
		super(ics, tableName);
		blobService = BlobServiceFactory.make(ics);
	}

	public void install() throws AssetException {
		FTValList list = new FTValList();

		// get properties from properties file
		String editorAcl = XcelProperties.getRequiredProperty(getICS(), "xcelerate.editrole");
		String aclList = "Browser,Visitor,"+editorAcl+",SiteGod";
		String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String primaryValue = XcelProperties.getRequiredProperty(getICS(), "cc.primary");
		String nullDescriptor = " " + nullValue;
		String notNullDescriptor = " NOT NULL";
		String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		String dateValue = XcelProperties.getProperty(getICS(), "cc.datetime");

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());

		String uploadDir = XcelProperties.getRequiredPath(getICS(), "xcelerate.tempobjectsdir");
		list.setValString("uploadDir", uploadDir);

		// Both columns are NOT NULL. Every add must set urldata and createddate, as setTempObjects
		// and setTempObject do.
		list.setValString("colname0",  dataField);
		list.setValString("colvalue0", varcharValue+"(255)" + notNullDescriptor);

		list.setValString("colname1",  dateField);
		list.setValString("colvalue1", dateValue + notNullDescriptor);

		callCatalogManager(list);

	}


	/**
	*  deinstall
	*  Delete TempObjects table in database and catalog.
	*/
	public void deinstall() throws AssetException {
		AssetException ae = null;

		//Delete main table from both the catalog and database
		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);

		if (ae != null) {
			throw ae;
		}
	}


	/**
	*  isValid
	*  @param objectID String containing a primary key value for table TempObjects
	*  @return true if objectID maps to an exisiting id in the TempObjects table
	*  @exception AssetException
	*/
	public boolean isValid(String objectID)
		throws AssetException {

		// A non-numeric id throws AssetException before any query runs. A null id becomes
		// "id=NULL", which matches no row in SQL, so the result is false.
		IList x = querySQL(
		   "SELECT * FROM " + getTableName() +
		   " WHERE " + idField + "=" + idLiteral(objectID));

		return x.hasData();
	}


	/**
	*  getTempObjects
	*  @param objectIDs IList containing id values from table TempObjects
	*  			that are to be read in
	*  @param columnName String containing the column of interest in TempObjects
	*  @return IListBasic
	*/
	public IListBasic getTempObjects(IList objectIDs, String columnName) throws NoSuchFieldException, AssetException {

		// Empty input returns an empty list under columnName without running a query.
		if (!objectIDs.hasData()) {
			return new SingleStringList(0, columnName);
		}

		StringBuffer sb = new StringBuffer();
		for (int i = 0; objectIDs.moveToRow(3, i+1); ++i) {
			String objectID = objectIDs.getValue(idField);
			if (i > 0) {
				sb.append(",");
			}
			sb.append(idLiteral(objectID));
		}

		// urldata is aliased to columnName so the caller reads it under its own name. Ids that are
		// not found are simply absent, and row order follows the database rather than the input.
		return (IListBasic)new
			GeneralListCopy(querySQL(
				"SELECT " + idField + ", " + dataField + " AS " + columnName +
				" FROM " + getTableName() +
				" WHERE " + idField + " IN (" + sb.toString() + ")"),
				true);
	}


	/**
	*  getTempObject
	*  @param objectID String containing index to TempObjects table
	*  @param binVarName String name of ICS variable to bind data
	*  @return the urldata value of the object, or null if the object
	*          does not exist
	*  @exception AssetException
	*/
	public String getTempObject(String objectID, String binVarName) throws AssetException {

		IListBasic x = new GeneralListCopy(querySQL(
			"SELECT * FROM "+getTableName()+
			" WHERE "+idField+"="+idLiteral(objectID)), true);

		if (x.hasData()) {
			try {
				// Only the first matching row is used.
				x.moveToRow(3, 1);
				String rval = x.getValue(dataField);

				// The file bytes go into the ICS variable binVarName. The returned value is the
				// stored file name.
				FTVAL bytes = x.getFileContents(dataField);
				getICS().SetVar(binVarName, bytes);
				return rval;
			}
			catch (NoSuchFieldException e) {
				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e.getMessage());
			}
		}

		// obj not found
		return null;
	}


	/**
	*  setTempObjects
	*  @param files IListBasic containing the names of the files to be added as temp objects
	*  @param columnName String containing the column or file field in files to read in
	*  @return IListBasic -> SingleStringList containing the ids of the added temp objects
	*/
	public IListBasic setTempObjects(IListBasic files, String columnName)
		throws NoSuchFieldException, AssetException {

		// return a single string list of ids
		SingleStringList ssl = new SingleStringList(files.numRows(), idField);

		for (int i = 0; files.moveToRow(3, i+1); i++) {
			String fileName = files.getValue(columnName);

			// Each row is stamped with the current time in JDBC date format.
			String date = Util.formatJdbcDate(new Date());
			FTVAL bindata = files.getFileContents(columnName);

			FTValList list = new FTValList();
			list.setValString("tablename", getTableName());
			list.setValString(dataField+"_file", fileName);
			list.setVal(dataField, bindata);
			list.setValString(dateField, date);

			// add a new row
			list.setValString("ftcmd", "addrow");

			callCatalogManager(list);
			// The new id is read right after each addrow, before the next one runs.
			String objectID = getICS().GetVar("newid");
			ssl.setRow(i, objectID);
		}

		return ssl;
	}



	/**
	 *  Method: public String setTempObject(String objectID, String binVarName, String fileName) throws AssetException
	 *		-- stores the cgi value named binVarName under fileName
	 *		-- if objectID is null, adds a new entry and returns its id
	 *		-- otherwise updates entry objectID and returns objectID
	 *		-- returns null if there is no data
	 */
	public String setTempObject(String objectID, String binVarName, String fileName) throws AssetException {

		FTVAL bindata = getICS().GetCgi(binVarName);

		// no data? return null
		if (bindata == null) {
			return null;
		}

		// otherwise, we have something valid
		FTValList list = new FTValList();

		String date = Util.formatJdbcDate(new Date());
		list.setValString("tablename", getTableName());
		list.setValString(dataField+"_file", fileName);
		list.setVal(dataField, bindata);
		list.setValString(dateField, date);

		// A null objectID adds a new row. Otherwise the existing row is overwritten, including a
		// fresh createddate.
		if (objectID == null) {
			// add a new row
			list.setValString("ftcmd", "addrow");
			callCatalogManager(list);
			objectID = getICS().GetVar("newid");
		}
		else {
			list.setValString("ftcmd", "updaterow");
			list.setValString(idField, objectID);
			callCatalogManager(list);
		}

		return objectID;
	}

    // Reads the blob with the given id from the blob service, copies it
    // into a new temp object and returns the id of the new temp object.
	public String getTempObjectId(String mungoBlobId) throws AssetException, NoSuchFieldException {

		// create a variable to hold persistent storage for the object
		String blobdataVar = "blobdata";
		// The bytes are bound to the ICS variable "blobdata", and setTempObject reads them back by
		// that name.
		byte[] blobdata = blobService.readBinaryDataInBytes(mungoBlobId);

		FTValList list = new FTValList();
		list.setValBLOB(blobdataVar, blobdata);

		// set the ICS variable to the FTVal
		getICS().SetVar(blobdataVar, list.getVal(blobdataVar));

		IListBasic basicList = blobService.readBinaryData(mungoBlobId);
		String filename = null;
		// filename stays null when the blob service returns no rows.
		if (null != basicList && basicList.hasData())
			filename = basicList.getValue(dataField);

		return setTempObject(null, blobdataVar, filename);
	} // getTempObjectId(String mungoBlobId)


	/**
	 *  Method: public void deleteTempObject(String objectID) throws AssetException
	 *		-- deletes the object with the given id and its uploaded file
	 */
	public void deleteTempObject(String objectID)
		throws AssetException {

		IList x = querySQL(
			"SELECT " + idField +
			" FROM " + getTableName() +
			" WHERE " + idField + "=" + idLiteral(objectID));

		deleteStuff(x);
	}

	/**
	 * Turns an id into a numeric SQL literal, so only digits reach the SQL. " 42 " gives "42" and
	 * null gives "NULL". A non-number, or a value outside the long range, throws AssetException.
	 */
	private static String idLiteral(String objectID) throws AssetException {
		if (objectID == null) {
			return "NULL";
		}
		try {
			return String.valueOf(Long.parseLong(objectID.trim()));
		}
		catch (NumberFormatException e) {
			throw new AssetException("Illegal id");
		}
	}

	/**
	 *  Method: public void flushAll() throws AssetException
	 *		-- deletes all objects
	 */
	public void flushAll()
		throws AssetException {

		// Selects every id so that deleteStuff removes all rows.
		IList x = querySQL(
				"SELECT " + idField + " FROM " + getTableName());
		deleteStuff(x);
	}

	/**
	 * Sends all the ids as id0, id1, ... in one deleterows call, which also deletes the uploaded
	 * files. With no rows, no call is made.
	 */
	private void deleteStuff(IList x)
		throws AssetException {

		try {
			int i = 0;
			FTValList list = new FTValList();
			list.setValString("tablename", getTableName());
			list.setValString("ftcmd", "deleterows");
			list.setValString("Delete uploaded file(s)", "yes");
			for (; x.moveToRow(3, i+1); i++) {
				list.setValString(idField+i, x.getValue(idField));
			}
			if (i > 0) {
				callCatalogManager(list);
			}
		}
		catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

}

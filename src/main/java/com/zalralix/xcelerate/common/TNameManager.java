/*
 * Keeps one thumbnail file and one description for each cs_tname value in a table managed through
 * the catalog manager, and returns them as lists. install creates the table and then a unique
 * index on cs_tname. write adds a row or updates the existing one for a name. read and
 * readMultiple query the table, and readMultiple maps the results back onto the caller's names in
 * the caller's order. replicate reads rows through readMultiple, renames each through IReplicate
 * and sends the new rows in a single addrows call.
 */
package com.zalralix.xcelerate.common;

import COM.FutureTense.Interfaces.FTVAL;
import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.interfaces.ITNameManager;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Hashtable;

public class TNameManager extends BaseTable implements ITNameManager
{
	private static final String	idField	= "id";
	private static final String	tnameField	= "cs_tname";
	private static final String	thumbField	= "urlthumb";
	private static final String	descriptionField	= "cs_description";

	protected static final String	EMPTY	= "";

	public TNameManager(ICS ics) {
		super(ics, "TNames");
	}

	public void install() throws AssetException {
		FTValList	list = new FTValList();

		// get properties from properties file
		String	editorAcl	= XcelProperties.getRequiredProperty(getICS(), "xcelerate.editrole");
		// The ACL list is the configured editor role followed by SiteGod, joined by a comma.
		String	aclList	= editorAcl+",SiteGod";
		String	nullValue	= XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String	nullDescriptor	= " " + nullValue;
		String	notNullDescriptor	= " NOT NULL";
		String	varcharValue	= XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		String	primaryValue	= XcelProperties.getRequiredProperty(getICS(), "cc.primary");

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");

		// determine where the user wants to put the files
		String   uploadDir   = XcelProperties.getRequiredPath(this.getICS(), "xcelerate.thumbnaildir");

		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", uploadDir);

		// Each colnameN is paired with the colvalueN of the same index; each value is the
		// configured varchar type, a size, then a space and the configured null keyword.
		list.setValString("colname0",  thumbField);
		list.setValString("colvalue0", varcharValue+"(255)" + nullDescriptor);

		list.setValString("colname1",  tnameField);
		list.setValString("colvalue1", varcharValue+"(32)" + nullDescriptor);

		list.setValString("colname2",  descriptionField);
		list.setValString("colvalue2", varcharValue+"(255)"+ nullDescriptor);

		callCatalogManager(list);

        // This runs as raw SQL after the table exists and makes cs_tname unique, so write and read
        // can expect at most one row per name; the index name is "I" followed by a generated id.
        executeSQL(
		   "CREATE UNIQUE INDEX I" + getICS().genID(true) +
		   " ON " + getTableName() + " (" + tnameField + ")"
		);
	}

	public void deinstall() throws AssetException {
		int	errcode = 0;
		AssetException	ae = null;

		// delete the table
		FTValList	list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);

		if (ae != null)	{
			getICS().SetErrno(errcode);
			throw ae;
		}
	}

	/**
	 * The description column is aliased to "description", so callers read the columns urlthumb and
	 * description.
	 */
	public IList read(String tname) throws AssetException {
		return querySQL(
		   "SELECT " + thumbField + " AS " + thumbField + "," +
		                 descriptionField + " AS description" +
		   " FROM " + getTableName() +
		   " WHERE " + tnameField + "=" + quoteSQLString(tname));
	}

	public IList readMultiple(IList tnames) throws AssetException {
		// With no input the method returns an empty ThumbList without querying, so it never builds
		// an empty IN () clause.
		if (!tnames.hasData()) {
			return new ThumbList(0);
		}

		try {
			StringBuffer    sb = new StringBuffer();

			int i;

			// moveToRow takes 1-based rows and returns false past the end, which stops the loop;
			// for names a and b this builds IN (quoted a, quoted b).
			for (i = 0; tnames.moveToRow(3, i+1); ++i) {
				if (i > 0) {
					sb.append(",");
				}
				sb.append(quoteSQLString(tnames.getValue("tname")));
			}

			IListBasic       x = querySQL(
					 "SELECT *" +
					 " FROM " + getTableName() +
					 " WHERE " + tnameField + " IN (" + sb.toString() + ")");

			// build an index of thumbnail info based on tname
			Hashtable       ht = new Hashtable();
			// The index maps each name found to its data, so the second pass can keep the input
			// order even when the query returns rows in another order.
			if (x.hasData()) {
				for (i = 0; x.moveToRow(3, i+1); ++i) {
					String  tname = x.getValue(tnameField);

					String  description = x.getValue(descriptionField);
					// Empty strings become null here, so only a non-empty file name causes the
					// file contents to be read.
					if (description != null && description.length() == 0) {
						description = null;
					}

					String  filename = x.getValue(thumbField);
					if (filename != null && filename.length() == 0) {
						filename = null;
					}

					FTVAL   filedata;
					if (filename != null) {
						filedata = x.getFileContents(thumbField);
					}
					else {
						filedata = (FTVAL) null;
					}

					ht.put(tname, new ThumbData(description, filename, filedata));
				}
			}

			// now build the return set
			// want the same number of rows as tnames
			ThumbList     rval = new ThumbList(tnames.numRows());

			// There is one output row for each input row, duplicates included; for input [a, x]
			// where only a is stored, row 0 holds a's data and row 1 holds x, "", "", null.
			for (i = 0; tnames.moveToRow(3, i+1); ++i) {
				String          tname = tnames.getValue("tname");
				ThumbData       td = (ThumbData) ht.get(tname);
				if (td == null) {
					rval.setRow(i, tname, "", "", (FTVAL)null);
				}
				else {
					String      description = td.getDescription();
					String      filename = td.getFileName();

					// Null values from ThumbData are turned back into empty strings for the
					// returned list.
					if (description == null) {
						description = "";
					}
					if (filename == null) {
						filename = "";
					}
					rval.setRow(i, tname, description, filename, td.getFileData());
				}
			}

			return rval;
		}
		catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	public void write(String tname, String filename, String cgiName, String description) throws AssetException {
		try {
			FTValList	list = new FTValList();
			list.setValString("tablename", getTableName());
			list.setValString(tnameField, tname);

			// A null description or filename leaves that column out of the request entirely.
			if (description != null) {
				list.setValString(descriptionField, description);
			}

			if (filename != null) {
				// The file name goes into urlthumb_file with an empty folder, and the bytes come
				// from the CGI variable named by cgiName.
				list.setValString(thumbField+"_file", filename);
				list.setValString(thumbField+"_folder", EMPTY);

				FTVAL urlValue = getICS().GetCgi(cgiName);
				list.setVal(thumbField, urlValue);
			}

			// determine what kind of update this is.
			IList x = querySQL(
				"SELECT " + idField +
				" FROM " + getTableName() +
				" WHERE " + tnameField + "=" + quoteSQLString(tname));

			// An existing row for the name is updated by its id with updaterow2; otherwise a new
			// row is added.
			if (x.hasData()) {
				// updating
				String id = x.getValue(idField);
				list.setValString(idField, id);
				list.setValString("ftcmd", "updaterow2");
				list.setValString("updaterowNullColumns", descriptionField + "," + thumbField);
			}
			else {
				// adding
				list.setValString("ftcmd", "addrow");
			}

			callCatalogManager(list);
		}
		catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	public void delete(String tname) throws AssetException {
		// deleteSQL receives the id query and the id column name; the lookup uses the same
		// quoted-name match as read.
		deleteSQL(
			"SELECT " + idField +
			" FROM " + getTableName() +
			" WHERE " + tnameField + "=" + quoteSQLString(tname),
			 idField
		);
	}

	public void replicate(IList tnames, IReplicate rep) throws AssetException {
		try {
			FTValList	list = new FTValList();
			list.setValString("tablename", getTableName());
			list.setValString("ftcmd", "addrows");

			// A null or empty name list makes the method return without any catalog call.
			if (tnames == null || !tnames.hasData()) {
				return;
			}

			// get the underlying data
			IList       entries = readMultiple(tnames);
			if (entries == null || !entries.hasData()) {
				return;
			}

			// build up the listset to be replicated
			String      filename;
			String      description;
			String      newtname;

			// iterate across all tnames
			int i = 0, j = 0;
			// Each entry row is a ThumbList row, so its columns are tname, description and
			// urlthumb.
			for (i = 0; entries.moveToRow(3, i+1); ++i) {
				// translate the old tname to a new one, using IReplicate
				newtname = rep.getNewAssetNameUsingName(
					entries.getValue("tname"),
					"Template");

				// skip entries that already exist
				IList   exists = read(newtname);
				// A row is skipped when its translated name already exists, so replication never
				// overwrites a stored row.
				if (exists != null && exists.hasData()) {
					continue;
				}

				filename = entries.getValue(thumbField);
				description = entries.getValue("description");

				// A row with neither a file nor a description is skipped; this covers names
				// readMultiple did not find, since their values are "".
				if ((filename == null || filename.length() <= 0) &&
					(description == null || description.length() <= 0)) {
					continue;
				}

				//add tname entry first
				list.setValString(descriptionField + j, description);
				// The suffix j counts only added rows, so the numbered fields stay contiguous from
				// 0; if entry 0 is skipped and entry 1 is added, entry 1 uses suffix 0.
				list.setValString(tnameField + j, newtname);

				//Now add thumbnail info
				if (filename != null && filename.length() > 0) {
					// The stored file spec is split by Utilities into a file part and a folder
					// part.
					list.setValString(thumbField + j + "_file", Utilities.fileFromSpec(filename));
					list.setValString(thumbField + j + "_folder", Utilities.pathFromSpec(filename));
					// getFileData returns the blob of the current row's FTVAL.
					list.setValBLOB(thumbField + j, entries.getFileData(thumbField), entries.getFileData(thumbField).length);
				}
				j++;
			}

			// The catalog manager is called only if at least one row was added to the list.
			if (j > 0) {
				callCatalogManager(list);
			}
		}
		catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	/*
	 *  Holds the thumbnail description, file name and file data of one tname.
	 *
	 */
	public class ThumbData {
		private String filename;
		private String description;
		private FTVAL filedata;

		/**
		 * Null values mean the column was empty or absent, as set by readMultiple.
		 */
		public ThumbData(String description, String filename, FTVAL filedata) {
			this.description = description;
			this.filename = filename;
			this.filedata = filedata;
		}

		public String getDescription() {
			return description;
		}

		public String getFileName() {
			return filename;
		}

		public FTVAL getFileData() {
			return filedata;
		}
	}

	/*
	 * A list of tname and description rows with an extra thumbnail
	 * file column, with accessor methods.
	 *
	 */
	public class ThumbList extends DoubleStringList implements IListBasic {
		/**
		 * These arrays run parallel to the parent's rows and are sized to the same rowcount.
		 */
		protected String[] filename;
		protected FTVAL[] filedata;

		/**
		 * This name matches thumbField in the outer class, so lookups by that column reach the
		 * extra arrays.
		 */
		protected static final String   THUMB_COLUMN = "urlthumb";

		public ThumbList(int rowcount) {
			super(rowcount, "tname", "description");
			filename = new String[rowcount];
			filedata = new FTVAL[rowcount];
		}

		/**
		 * The index is 0-based here, while moveToRow counts from 1.
		 */
		public void setRow(int index, String tname, String description, String filename, FTVAL filedata) {
			super.setRow(index, tname, description);
			this.filename[index] = filename;
			this.filedata[index] = filedata;
		}

		/**
		 * Each of the count rows is copied with its four values into a new ThumbList, which is
		 * then renamed.
		 */
		public IList clone(String newName) {
			ThumbList il = new ThumbList(count);
			for (int i = 0; i < count; i++) {
				il.setRow(i, column1Array[i], column2Array[i], filename[i], filedata[i]);
			}
			il.rename(newName);
			return (IList)il;
		}

		/**
		 * The thumbnail arrays are released before the parent flushes its own rows.
		 */
		public void flush() {
			filename = null;
			filedata = null;
			super.flush();
			return;
		}

		public String getColumnName(int i) {
			// urlthumb is reported at the index equal to the parent's column count; with tname and
			// description at 0 and 1, it is column 2.
			if (i == super.numColumns()) {
				return THUMB_COLUMN;
			}
			return super.getColumnName(i);
		}

		public Object getObject(String columnName) throws NoSuchFieldException {
			// For urlthumb this returns the byte array of the current row, not the file name.
			if (columnName.equals(THUMB_COLUMN)) {
				return getFileData(columnName);
			}
			return super.getObject(columnName);
		}

		public String getValue(String columnName) throws NoSuchFieldException {
			if (columnName.equals(THUMB_COLUMN)) {
				// currentRow is the parent's position, set by the last moveToRow.
				return filename[currentRow];
			}
			return super.getValue(columnName);
		}

		public byte[] getFileData(String columnName) throws NoSuchFieldException {
			return getFileContents(columnName).getBlob();
		}

		public FTVAL getFileContents(String columnName) throws NoSuchFieldException {
			// A leading "@" is stripped, so "@urlthumb" also works; any other column throws
			// NoSuchFieldException.
			if (columnName.startsWith("@")) {
				columnName = columnName.substring(1);
			}
			if (columnName.compareTo(THUMB_COLUMN) == 0) {
				return filedata[currentRow];
			}
			throw new NoSuchFieldException("Illegal column");
		}

		public String getFileString(String columnName) throws NoSuchFieldException {
			// The bytes are decoded with the platform default charset.
			return new String(getFileData(columnName));
		}

		 /**
		  * The count is one more than the parent's, because of urlthumb.
		  */
		 public int numColumns() { return 1 + super.numColumns(); }

	}

}

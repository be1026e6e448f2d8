package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPubTarget;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.interfaces.PublishKeyFactory;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.File;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Each row links a publish target and a key's hash signature to one publish key. A key no longer
 * than maxvarchar is stored in localkey; a longer one goes into an upload file under urlkey. Every
 * reader checks localkey first and falls back to the file.
 */
public class PubKeyTable extends BaseTable {
	private int maxvarchar;

	/**
	 * This table contains information used to tie the generated url keys back to
	 * the approved asset(s).
	 * 
	 * This object represents the JDBC connection to Catalog Manager - it allows
	 * various levels of access to the table and standardizes access to the table
	 * columns.
	 */
	public PubKeyTable(ICS ics) {
		super(ics, PBKTABLENAME);

		// If the property is missing or not a number, 256 is used. The same value sizes the
		// localkey column in install and sets the limit in write, so it has to match the installed
		// table.
		try {
			String maxvarcharsize = XcelProperties.getRequiredProperty(getICS(),
					"cc.maxvarcharsize");
			this.maxvarchar = Integer.parseInt(maxvarcharsize);
		} catch (Exception e) {
			this.maxvarchar = 256;
		}

	}
	
	public static String getIDColumn() {
	    return idField;
	}
	
	public static String getTargetIDColumn() {
	    return targetIDField;
	}

	/**
	 * This method is called to install the table, in the database. This table is
	 * based on the Standard Catalog Manager style. The columns in the database
	 * are taken from the column names defined in this class.
	 * 
	 * @param acllist
	 *            the name of the default ACL list for this catalog - if no ACLs
	 *            are used, pass in an empty string
	 */
	public void install(String acllist) throws AssetException {
		FTValList list = new FTValList();
		String nullDescriptor, notNullDescriptor;
		int columnIndex = 0;
		String nullValueName = XcelProperties.getRequiredProperty(getICS(),
				"cc.null");
		String varcharValueName = XcelProperties.getRequiredProperty(getICS(),
				"cc.varchar");
		String charValueName = XcelProperties.getRequiredProperty(getICS(),
				"cc.char");
		XcelProperties.getRequiredProperty(getICS(), "cc.primary");

		nullDescriptor = " " + nullValueName;
		notNullDescriptor = " NOT NULL";
		// the basic command to create a table
		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", acllist);
		list.setValString("systable", "obj");
		// the name of the table
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", XcelProperties.getRequiredPath(getICS(),
				"xcelerate.pubkeydir"));
		// the column descriptor
		String id_decl = "BIGINT";
		String hash_decl = "BIGINT";
		String url_decl = varcharValueName + "(128)";
		String bool_decl = charValueName + "(1)";

		// Column names and declarations are paired by index (colname0/colvalue0 ...
		// colname6/colvalue6). The post-increment on each colvalue line moves to the next pair, so
		// keep each name line before its value line.
		list.setValString("colname" + (columnIndex), targetIDField);
		list.setValString("colvalue" + columnIndex++, id_decl + notNullDescriptor);

		list.setValString("colname" + (columnIndex), hashField);
		list.setValString("colvalue" + columnIndex++, hash_decl + notNullDescriptor);

		list.setValString("colname" + (columnIndex), keyField);
		list.setValString("colvalue" + columnIndex++, url_decl + nullDescriptor);

		list.setValString("colname" + (columnIndex), newField);
		list.setValString("colvalue" + columnIndex++, bool_decl + notNullDescriptor);

		list.setValString("colname" + (columnIndex), assetIDField);
		list.setValString("colvalue" + columnIndex++, id_decl + notNullDescriptor);
		
		list.setValString("colname" + (columnIndex), permField);
		list.setValString("colvalue" + columnIndex++, bool_decl + nullDescriptor);
		
		list.setValString("colname" + (columnIndex), localField);
		list.setValString("colvalue" + columnIndex++, varcharValueName+"("+this.maxvarchar+")"+nullDescriptor);

		callCatalogManager(list);

		// create a useful index - one based on the targetid and the hash
		executeSQL("CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName()
				+ " (" + targetIDField + "," + hashField + ")");

		return;
	}

	/**
	 * This deinstalls the target table so that an install can be done. You can
	 * just call install directly if the table does not exist and you don't deal
	 * with tstate. The "getMessage" of the exception should be something like
	 * "Failed to create table 'foo'. Reason: table already exists." if you have
	 * to deinstall because of a change to the table structure, you must make sure
	 * to remove all tstate target tables also.
	 */
	public void deinstall() throws AssetException {
		FTValList list = new FTValList();

		// drop the table given - nothing else has to be done
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());
		callCatalogManager(list);
	}

	/**
	 * See if an entry is in the table
	 * 
	 * @param targetID
	 *            the db id of the target
	 * @param key
	 *            the key (including the asset id)
	 * @return the db id of the entry
	 */
	public Long lookup(Long targetID, IPublishKey key) throws AssetException {
		IList x = findIt(targetID, key);

		if (x == null)
			return null;
		else {
			try {
				return new Long(x.getValue(idField));
			} catch (NoSuchFieldException e) {
				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e.getMessage());
			}
		}
	}
	
	/**
	 * The hash only narrows the search, because different keys can share a signature. Each
	 * candidate is rebuilt and compared with isEqual. On a match, the list is returned positioned
	 * on that row, so callers read idField from the current row. Returns null when nothing
	 * matches.
	 */
	private IList findIt(Long targetID, IPublishKey key) throws AssetException {
		String hashval = Integer.toString(key.getHashSignature());

		IList candidates = querySQL("SELECT * FROM " + getTableName()
				+ " WHERE " + targetIDField + "=" + targetID + " AND "
				+ hashField + "=" + hashval);
		try {
			// Rows are numbered from 1. The loop ends when moveToRow returns false, so an empty
			// result returns null.
			for (int i = 0; candidates.moveToRow(3, i+1); i++) {
				String keyname = candidates.getValue(localField);
				// An empty localkey means write stored the key in the upload file.
				if (keyname==null || keyname.length()==0) {
					keyname = candidates.getFileString(keyField);
				}
				IPublishKey candidate = PublishKeyFactory.make(getICS(), keyname);
				if (candidate.isEqual(key)) {
					return candidates;
				}
			}

			// the key was not found
			return null;
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Stored in newkey as one character: N, D or I.
	 */
	public static final int STATE_NEW = 0;
	public static final int STATE_DEPS = 1;
	public static final int STATE_NODEPS = 2;

	public static String newFieldToString(int x) {
		switch (x) {
		case STATE_NEW:
			return "N";
		case STATE_DEPS:
			return "D";
		case STATE_NODEPS:
			return "I";
		default:
			// Any other value maps to null.
			return null;
		}
	}

	/**
	 * An unknown string gives -1, which equals no state. A null argument throws
	 * NullPointerException.
	 */
	public static int stringToNewField(String x) {
		if (x.equals("N"))
			return STATE_NEW;
		if (x.equals("D"))
			return STATE_DEPS;
		if (x.equals("I"))
			return STATE_NODEPS;
		return -1;
	}

	public static String booleanToString(boolean x) {
		return x ? "Y" : "N";
	}
	
	/**
	 * Anything other than "Y" is false. A null argument throws NullPointerException.
	 */
	public static boolean stringToBoolean(String x) {
		if (x.equals("Y")) return true;
		else return false;
	}

	/**
	 * Invalidate an old entry
	 * 
	 * @param targetID
	 *            the target id
	 * @param key
	 *            the publish key
	 * @return the database id of the row invalidated
	 */
	public Long invalidate(Long targetID, IPublishKey key) throws AssetException {
		// Returns null, with no update, when the key has no row.
		IList x = findIt(targetID, key);

		if (x == null)
			/* nothing to invalidate */
			return null;

		try {
			FTValList list = new FTValList();

			list.setValString("ftcmd", "updaterow");
			list.setValString("id", x.getValue(idField));
			list.setValString("tablename", getTableName());

			/* change the row in the table */
			list.setValString(newField, newFieldToString(STATE_NEW));
			callCatalogManager(list);

			return new Long(x.getValue(idField));
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Write a new entry, or update an old one. If no entry exists for the key,
	 * a row is added. Otherwise the existing row is updated with the new state
	 * when required.
	 * 
	 * @param targetID
	 *            the target id
	 * @param key
	 *            the publish key
	 * @param newFlag
	 *            the state (new, dependency, ignored)
	 * @return the database id of the row created or modified
	 */
	public Long write(Long targetID, IPublishKey key, int newFlag)
			throws AssetException {
	        return write(targetID, key, newFlag, false);
	}

	/**
	 * Returns the id of the row that was added or found.
	 */
	public Long write(Long targetID, IPublishKey key, int newFlag, boolean perm)
			throws AssetException {
		IList x = findIt(targetID, key);

		if (x == null) {
			/* add a new row */

			FTValList list = new FTValList();

			list.setValString("ftcmd", "addrow");
			list.setValString("tablename", getTableName());

			list.setValString("targetid", targetID.toString());
			list.setValString("hashval", Integer.toString(key.getHashSignature()));
			list.setValString("newkey", newFieldToString(newFlag));
			
			// short keys go into the local column, longer ones into the upload file
			String keyvalue = PublishKeyFactory.getName(key);
			// For example, with maxvarchar 256 a 256-character key goes into localkey and a
			// 257-character key goes to an upload file.
			if (keyvalue.length()<=this.maxvarchar) {
				list.setValString(localField, keyvalue);
			}
			else {
				// getBytes uses the platform default charset.
				byte[] bytes = keyvalue.getBytes();
				list.setValString(keyField+"_file", getICS().genID(true));
				list.setValBLOB(keyField, bytes, bytes.length);
			}
			list.setValString("assetid", key.getAssetID().toString());
			list.setValString(permField, booleanToString(perm));

			callCatalogManager(list);

			// The added row's id is read from the newid variable after addrow.
			return new Long(getICS().GetVar("newid"));
		} else {
			try {
				// The ispermanent status is also used to decide whether a
				//	change is required; a permanent row is never reset.
				boolean oldperm = stringToBoolean(x.getValue(permField));
				// && binds tighter than ||. An update happens when the state differs and the new
				// state is not STATE_NEW (0), or when a non-permanent row is being made permanent.
				// For example, stored "D" with newFlag 0 and perm false leaves the row unchanged.
				if (stringToNewField(x.getValue(newField)) != newFlag && newFlag!=STATE_NEW ||
					oldperm != perm && perm) {
					FTValList list = new FTValList();

					// modify the row
					list.setValString("ftcmd", "updaterow");
					list.setValString("id", x.getValue(idField));
					list.setValString("tablename", getTableName());
					list.setValString("newkey", newFieldToString(newFlag));
					// Once ispermanent is "Y" it is never written again. If the update is
					// triggered only by perm, newkey is still set to newFlag.
					if (oldperm == false)
					    list.setValString(permField, booleanToString(perm));
					
					callCatalogManager(list);
				}

				// The existing row's id is returned whether or not it was updated.
				return new Long(x.getValue(idField));
			} catch (NoSuchFieldException e) {
				getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
				throw new AssetException(e.getMessage());
			}
		}
	}
	
	public int countApprovedAssets(    Long    targetID,
									String	joinTables,
									String	joinCriteria,
									String	joinColumn,
									String	assetIDColumn,
									String	existsTables,
									String	existsCriteria,
									String	joinTables2,
									String	joinCriteria2,
									String	assetIDColumn2,
									String  keys) throws AssetException
	{
		// keys is passed through to querySQL with the generated query.
		IList x = querySQL(_getApprovedAssetsQueryString(targetID,
				joinTables, joinCriteria, joinColumn, assetIDColumn,
				existsTables, existsCriteria, joinTables2,
				joinCriteria2, assetIDColumn2), keys);
		// A result with no data counts as zero.
		if (!x.hasData()) return 0;
		return x.numRows();
	}

	/**
	 * Static, so it is shared by all instances. It is used only to log the override query once per
	 * change to the file's modification time.
	 */
	private static long lastQryFileMod = 0;
	
	private String _getApprovedAssetsQueryString(    Long    targetID,
											String	joinTables,
											String	joinCriteria,
											String	joinColumn,
											String	assetIDColumn,
											String	existsTables,
											String	existsCriteria,
											String	joinTables2,
										String	joinCriteria2,
										String	assetIDColumn2) throws AssetException{
		final String tn = getTableName();
		String sqlQuery = "";

		// This is used for specifying an override of the default query
		String qryfile = XcelProperties.getProperty(getICS(),"xcelerate.defaultbase")
			+ File.separator + "pubquery.txt";
		// When pubquery.txt exists, its contents replace the generated query and every join
		// argument is ignored. Only __TARGETID__ is substituted.
		if (Utilities.fileExists(qryfile)) {
			sqlQuery = Utilities.readFile(qryfile);
			long lm = new File(qryfile).lastModified();
			if (lm != lastQryFileMod) {
				lastQryFileMod = lm;
				getICS().LogMsg("Using override publish query modified on "+
								new Date(lastQryFileMod)+"  \n"+sqlQuery);
			}
			// Need to replace __TARGETID__ with the targetID value.
			sqlQuery = sqlQuery.replaceAll("__TARGETID__",String.valueOf(targetID));
		}
		else {
			// Delivery types other than "static" use a fixed query against ApprovedAssets and
			// ignore the join arguments. The target's type must parse as a long.
			PubTargetManager ptm = new PubTargetManager(this.getICS());
			IPubTarget target=ptm.loadID(String.valueOf(targetID));
			String typeID = target.getType();
			DeliveryType dt =DeliveryType.Load(this.getICS(),Long.valueOf(Long.parseLong(typeID)),
											null, false);
			String typeName = dt.Get("dtype");
			if (! "static".equals(typeName) ) {
				sqlQuery = "select pkt.localkey, pkt.urlkey from PubKeyTable pkt"+
				" JOIN ApprovedAssets aa ON pkt.assetid=aa.assetid "+
				"WHERE aa.targetid="+String.valueOf(targetID)+
				" AND pkt.targetid="+String.valueOf(targetID)+
				" AND aa.tstate='A' AND "+
				"(aa.lastassetdate IS NULL OR aa.assetdate > aa.lastassetdate) AND aa.locked='F'";
			}
			else {
				// This queryType can be set to "join" to use the join-based
				//	query instead of the subquery form.
				String queryType = XcelProperties.getProperty(getICS(),"xcelerate.publishquerystyle");
				// This form qualifies columns with joinTables and the alias t1, so joinTables must
				// be a single table and existsTables must define t1. joinCriteria, assetIDColumn
				// and existsCriteria are not used here.
				if (null != queryType && queryType.equals("join")) {
					// The first part of the union finds the approved assets whose
					//	version or date differs from the published record; the
					//	second part adds keys not marked as dependencies.
					sqlQuery = "SELECT DISTINCT "+tn+"."+keyField+" AS "+keyField+", "+tn+"."+
						localField+" AS "+localField+" FROM "+tn+","+joinTables+", "+existsTables+" WHERE "+
						tn+"."+idField+"="+joinColumn+" AND "+
						joinTables+"."+assetIDField+"=t1."+assetIDField + " AND "+
						tn+"."+assetIDField+"=t1."+assetIDField + " AND " +
						"t1."+targetIDField+"="+targetID+" AND "+
						tn+"."+targetIDField+"="+targetID+" AND "+
						"t1.locked='F' AND (" +
						joinTables+"."+PublishedTable.getAssetVersionColumn()+"!=t1."+
						PublishedTable.getAssetVersionColumn() + " OR "+
						joinTables+"."+PublishedTable.getAssetDateColumn()+"<t1." +
						PublishedTable.getAssetDateColumn()+")" +
						" AND t1.tstate='A' "+
						"UNION SELECT " +
						"/*+ FIRST_ROWS */ "+tn+"."+keyField+" AS "+keyField+","+
						tn+"."+localField+" AS "+localField+" FROM "+tn+","+
						joinTables2+" WHERE "+newField+"!="+
						quoteSQLString(newFieldToString(STATE_DEPS)) +
						" AND "+joinCriteria2+
						" AND "+tn+"."+assetIDField+"="+assetIDColumn2+" AND "+
						tn+"."+targetIDField+"="+targetID;
				} else {
					// This query will generate a UNION of two sets of entries. The first
					//	uses an EXISTS subquery against the asset record instead of
					//	a table-level join.
					sqlQuery = "SELECT DISTINCT "+tn+"."+
								keyField+" AS "+keyField+","+tn+"."+
								localField+" AS "+localField+" FROM "+tn+","+
								joinTables+" WHERE "+tn+"."+idField+"="+
								joinColumn+" AND "+tn+"."+targetIDField+"="+
								targetID+" AND "+ joinCriteria+
								" AND EXISTS("+
								"SELECT 'x' FROM "+
								existsTables+" WHERE "+
								tn+"."+assetIDField+"="+
								assetIDColumn+" AND "+existsCriteria+
								")" +
								" UNION "+
								"SELECT "+tn+"."+keyField+" AS "+keyField+","+
								tn+"."+localField+" AS "+localField+
								" FROM "+tn+","+joinTables2+
								" WHERE "+newField+"!="+
								quoteSQLString(newFieldToString(STATE_DEPS)) +
								" AND "+joinCriteria2+
								" AND "+tn+"."+assetIDField+"="+
								assetIDColumn2+" AND "+
								tn+"."+targetIDField+"="+
								targetID;
				}
			}
		}
		return sqlQuery;
	}

	/**
	 * Find all enabled assets for the target
	 * 
	 * @param targetID
	 *            the target id
	 * @return an array of keys which were found in the table - these keys must be
	 *         checked
	 */
	public IPublishKey[] findApprovedAssets(Long targetID,
									String	joinTables,
									String	joinCriteria,
									String	joinColumn,
									String	assetIDColumn,
									String	existsTables,
									String	existsCriteria,
									String	joinTables2,
									String	joinCriteria2,
									String	assetIDColumn2,
									String  keys) throws AssetException {
		IList x = querySQL(_getApprovedAssetsQueryString(targetID,
				joinTables, joinCriteria, joinColumn, assetIDColumn,
				existsTables, existsCriteria, joinTables2,
				joinCriteria2, assetIDColumn2), keys);

		// One array slot per returned row, filled in row order.
		IPublishKey[] rval = new IPublishKey[x.numRows()];

		try {
			for (int i = 0; x.moveToRow(3, i+1); i++) {
				String keyvalue = x.getValue(localField);
				if (keyvalue==null || keyvalue.length()==0) {
					keyvalue = x.getFileString(keyField);
				}
				rval[i] = PublishKeyFactory.make(getICS(), keyvalue);
			}
			return rval;
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * Remove all entries for a target
	 * 
	 * @param targetid
	 */
	public void deleteTargetRows(Long targetid) throws AssetException {
		String tn = getTableName();
		executeSQL("delete from " + tn + " where " + targetIDField + "="
				+ targetid, getTableName());
	}	

	/**
	 * mark all rows for this target to "new"
	 * 
	 * @param targetID
	 * @return an Ilist of the ids for the target - for further processing
	 */
	public IList invalidateAll(Long targetID) throws AssetException {
		/* get the rows we have */
		IList x = querySQL("SELECT " + idField + " FROM " + getTableName()
				+ " WHERE " + targetIDField + "=" + targetID);

		FTValList list = new FTValList();
		list.setValString("ftcmd", "updaterows");
		list.setValString("tablename", getTableName());

		/* change the rows in the table */
		try {
			int i = 0;
			while (x.moveToRow(3, i+1)) {
				String id = x.getValue(idField);
				list.setValString(idField + i, id);
				list.setValString(newField + i, newFieldToString(STATE_NEW));
				i++;
			}
			// A target with no rows makes no call.
			if (i > 0)
				callCatalogManager(list);
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}

		return x;
	}

	/**
	 * Get a list of permanent assets for a column/id
	 * 
	 * @param targetID
	 * @param assetID
	 * @return An array of the publish keys in the db, in a non-ordered form
	 */
	public IPublishKey[] getPermanent(Long targetID, Long assetID)
			throws AssetException {
		return getApprovedAsset(targetID, assetID,true);
	}

	/**
	 * Get a list of assets, as known to the pub table. This call cannot be used
	 * to figure out which assets have been indexed (or dependency-marked) - it is
	 * only used for getting the keys of what should be on the site right now.
	 * 
	 * @param targetID
	 *            - required
	 * @param assetID
	 *            - optional - restricted to a single id
	 * @return An array of the publish keys in the db, in a non-ordered form
	 */
	public IPublishKey[] getApprovedAsset(Long targetID, Long assetID,
	                Boolean isParmanent) throws AssetException {

		String assetCriteria = "";
		String permCriteria = "";

		// A null assetID returns keys for every asset of the target.
		if (assetID == null) {
			assetCriteria = "";
		} else {
			assetCriteria = " AND " + assetIDField + "=" + assetID;
		}
		// isParmanent is unboxed, so null throws NullPointerException.
		if (isParmanent) {
			permCriteria = " AND " + permField + "=" +
				quoteSQLString(booleanToString(true));
		}

		/* get the rows we have */
		IList x = querySQL("SELECT * FROM " + getTableName() +
				" WHERE " + targetIDField + "=" + targetID +
				permCriteria +
				assetCriteria);

		IPublishKey[] rval = new IPublishKey[x.numRows()];

		try {
			for (int i = 0; x.moveToRow(3, i+1); i++) {
				String keyvalue = x.getValue(localField);
				if (keyvalue==null || keyvalue.length()==0) {
					keyvalue = x.getFileString(keyField);
				}
				rval[i] = PublishKeyFactory.make(getICS(), keyvalue);
			}
			return rval;
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * remove an asset key from the table
	 * 
	 * @param targetid
	 * @param key
	 * @return the dbid if the given asset
	 */
	public Long remove(Long targetid, IPublishKey key) throws AssetException {
		// find the row in the table
		IList x = findIt(targetid, key);

		if (x == null || !x.hasData())
			return null;

		try {
			String id = x.getValue(idField);
			FTValList list = new FTValList();
			list.setValString("ftcmd", "deleterows");
			list.setValString("tablename", getTableName());
			list.setValString("Delete uploaded file(s)", "yes");
			list.setValString(idField + 0, id);
			callCatalogManager(list);
			return new Long(id);
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	/*
	 * utility for delete rows - at this point, a list x, containing some fooCol ==
	 * X has been generated from the table, every row having X for this fooCol
	 */
	private void deleteRows(IList x) throws AssetException {
		FTValList list = new FTValList();

		list.setValString("ftcmd", "deleterows");
		list.setValString("tablename", getTableName());
		// Asks for the uploaded key files to be removed along with the rows.
		list.setValString("Delete uploaded file(s)", "yes");

		try {
			int i = 0;
			while (x.moveToRow(3, i+1)) {
				String id = x.getValue(idField);
				list.setValString(idField + i, id);
				i++;
			}
			if (i > 0)
				callCatalogManager(list);
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
	}

	/* ***************************************** */

	// maximum number of asset ids deleted in one statement
	private static final int MAX_DELETE = 200;

	/**
	 * delete all published and pubkey assets
	 * 
	 * @param dtype
	 * @param assetids
	 * @return the id of the rows deleted, exclusive (ids can't appear twice)
	 */
	public Long[] deleteAssets(String dtype, Long[] assetids)
			throws AssetException {
		// table used as a set; the asset ids are deleted in chunks
		Hashtable ht = new Hashtable();

		int i = 0, currCount = 0;
		StringBuffer sb = new StringBuffer();

		while (i < assetids.length) {
			// A full chunk is flushed only when another id follows. The last chunk, full or
			// partial, is flushed after the loop.
			if (currCount == MAX_DELETE) {
				deleteRows(ht, sb.toString());
				currCount = 0;
				sb = new StringBuffer();
			}

			if (currCount > 0) {
				sb.append(",");
			}

			sb.append(assetids[i++]);
			currCount++;
		}

		if (currCount > 0) {
			deleteRows(ht, sb.toString());
		}

		// now, create an array with those unique keys in the hashtable
		Long[] rval = new Long[ht.size()];
		i = 0;

		for (Enumeration enoom = ht.elements(); enoom.hasMoreElements();) {
			rval[i++] = (Long) enoom.nextElement();
		}

		return rval;
	}

	/**
	 * whereClause is a comma-separated list of asset ids placed inside IN(...). The rows are
	 * deleted first, then their ids are read again from row 1 of the same list.
	 */
	protected void deleteRows(Hashtable ht, String whereClause)
			throws AssetException {
		// select the keys which are affected
		IList x = querySQL("SELECT " + idField + " FROM " + getTableName()
				+ " WHERE " + assetIDField + " IN (" + whereClause + ")");

		deleteRows(x);

		// add each key to the conglomerate set
		try {
			int i = 0;
			while (x.moveToRow(3, i+1)) {
				Long value = new Long(x.getValue(idField));
				ht.put(value, value);
				i++;
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage(), false);
		}
	}

	/* ************************************************** */

	public static final String PBKTABLENAME = "PubKeyTable";
	private static final String idField = "id"; // how this row is identified in
												// the db
	private static final String targetIDField = "targetid";
	private static final String hashField = "hashval"; // the hash

	/**
	 * This is the key used as the name of the asset in the target directory
	 */
	private static final String keyField = "urlkey";
	/**
	 * This field holds the state of the key (new, dependency, ignored)
	 */
	private static final String newField = "newkey";
	/**
	 * This field stores the asset id of the key
	 */
	private static final String assetIDField = "assetid";

	/**
	 * this field indicates that the sub-asset is permanent
	 */
	private static final String permField = "ispermanent";
	
	/**
	 * This is the key used for a locally-visible value
	 */
	private static final String localField = "localkey";

}

/*
 * Records, per target id and alias, the file names and modification times last sent to that
 * target, and works out what must be sent next. getFilesToDistribute expands requested alias and
 * file entries against the local directory each alias maps to. It then compares disk timestamps
 * with the stored rows and returns the files to remove and to send. noteDistributedFiles takes a
 * list with the same four columns and writes it back: stored rows are deleted or given new dates,
 * and unseen files are added. Files are matched through Entry, an alias and path pair used as a
 * hash key, while install and deinstall create and drop the table through the catalog manager.
 */
package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.FourColumnStringList;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.AliasManagerFactory;
import com.zalralix.xcelerate.interfaces.IAliasManager;
import com.zalralix.xcelerate.interfaces.IDistributionList;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * DistributionList handles the DistributionList table.  This object
 * keeps track of the files last distributed to each target end point.
 */
public class DistributionList extends BaseTable implements IDistributionList {

	private static final String tableName = "DistributionList";

	private static final String idField = "id";
	private static final String targetIDField = "cs_targetid";
	private static final String aliasField = "cs_aliasname";
	private static final String filenameField = "cs_filename";
	private static final String filedateField = "cs_filedate";

	/**
	 * Resolves an alias to the local directory its files are read from.
	 */
	private IAliasManager aliasManager;


	public DistributionList(ICS ics) throws AssetException {
		super(ics, tableName);
		aliasManager = AliasManagerFactory.make(ics);
	}

	@Override
	public void install() throws AssetException	{
		// Creates the four data columns through the catalog manager. Target id and file date are
		// BIGINT, alias is a 64-character varchar and file name a varchar sized by
		// cc.maxvarcharsize; all four are NOT NULL.
		FTValList list = new FTValList();
		String editorAcl = XcelProperties.getRequiredProperty(getICS(), "xcelerate.editrole");
		String aclList = editorAcl + ",SiteGod";
		String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String nullDescriptor = " " + nullValue;
		String notNullDescriptor = " NOT NULL";
		String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		XcelProperties.getRequiredProperty(getICS(), "cc.primary");
		String maxvarchar = XcelProperties.getProperty(getICS(), "cc.maxvarcharsize");

		list.setValString("ftcmd", "createtable");
		list.setValString("aclList", aclList);
		list.setValString("systable", "obj");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", "/");

		list.setValString("colname0", targetIDField);
		list.setValString("colvalue0", "BIGINT" + notNullDescriptor);

		list.setValString("colname1", aliasField);
		list.setValString("colvalue1", varcharValue + "(64)" + notNullDescriptor);

		list.setValString("colname2", filenameField);
		list.setValString("colvalue2", varcharValue + "(" + maxvarchar + ")" + notNullDescriptor);

		list.setValString("colname3", filedateField);
		list.setValString("colvalue3", "BIGINT" + notNullDescriptor);

		callCatalogManager(list);

		executeSQL(
			"CREATE INDEX I" + getICS().genID(true) + " ON " + getTableName() + " (" +
				targetIDField + "," + aliasField + ")");
		}

	@Override
	public void deinstall() throws AssetException {
		AssetException ae = null;
		int errcode = 0;

		FTValList list = new FTValList();
		list.setValString("ftcmd", "deletetable");
		list.setValString("tablename", getTableName());

		// Drops the table through the catalog manager.
		callCatalogManager(list);

		if ( ae != null )
			{
			getICS().SetErrno(errcode);
			throw ae;
			}
		}

	/**
	 * Applies a list of alias, filename, remove and filedate rows for one target. Deletes, adds
	 * and date updates are collected into three numbered catalog manager batches, each sent only
	 * if non-empty, in the order delete, add, update.
	 */
	@Override
	public void noteDistributedFiles(String targetID, IList files) throws AssetException, NoSuchFieldException {
		FTValList dellist = new FTValList(); 
		dellist.setValString("tablename", getTableName());
		dellist.setValString("ftcmd", "deleterows");
		int del=0;

		FTValList addlist = new FTValList(); 
		addlist.setValString("tablename", getTableName());
		addlist.setValString("ftcmd", "addrows");
		int add=0;

		FTValList updlist = new FTValList(); 
		updlist.setValString("tablename", getTableName());
		updlist.setValString("ftcmd", "updaterows");
		int upd=0;

		Hashtable aliasHash = new Hashtable();

		// Walks the rows by index, starting at 1, until moveToRow fails.
		for ( int i=0; files.moveToRow(3, i+1) ; i++ ) {
			String alias = files.getValue("alias");
			String filename = files.getValue("filename");
			String remove = files.getValue("remove");
			String filedate = files.getValue("filedate");
			boolean removeFlag = remove.equals("true"); 

			//Now, operations for each file
			Hashtable ht = (Hashtable)aliasHash.get( alias );
			// The stored rows for an alias are read once, on its first row, into a filename-to-id
			// map reused by later rows of the same alias.
			if ( ht == null ) {
				ht = new Hashtable();
				aliasHash.put( alias, ht );

				IList x = querySQL(
					"SELECT " + idField + "," + filenameField +
					" FROM " + getTableName() +
					" WHERE " + targetIDField + "=" + toTargetIDLiteral(targetID) + " AND " +
					aliasField + "=" + quoteSQLString(alias) );

				for ( int j=0; x.moveToRow(3, j+1) ; j++ ) {
					String fn = x.getValue(filenameField);
					String id = x.getValue(idField);
					ht.put(fn,id);
					}
				}

			// A stored match flagged for removal is deleted, any other stored match gets the new
			// date, and a file with no stored id is added. Batch keys carry a running count, e.g.
			// id0 and id1 for two deletes.
			String matchID = (String)ht.get( filename );
			if ( matchID != null && removeFlag ) { //File is marked for removal.
				
				dellist.setValString("id" + (del++), matchID );
				}
			else if ( matchID != null ) { //File already exists in the db.
				
				updlist.setValString("id" + upd, matchID );
				updlist.setValString(filedateField + upd, filedate );
				upd++;
				}
			else {
				
				addlist.setValString(targetIDField+add,targetID);
				addlist.setValString(aliasField+add,alias);
				addlist.setValString(filenameField+add,filename);
				addlist.setValString(filedateField+add,filedate);
				add++;
				}
			}

		if ( del > 0 ) {
			callCatalogManager(dellist);
			}
		if ( add > 0 )  {
			callCatalogManager(addlist);
			}
		if ( upd > 0 ) {
			callCatalogManager(updlist);
			}
		}

	/**
	 * Returns one row per file to change on the target. First come every stored file no longer
	 * found locally, with an empty date and remove "true", then every local file that is new or
	 * whose timestamp differs from the stored one, with its timestamp and remove "false". Example:
	 * stored x=100 and z, local x=200 and y=50, gives z to remove, x with 200 and y with 50.
	 */
	@Override
	public IList getFilesToDistribute(String targetID, IList fileList) throws AssetException, NoSuchFieldException {
		IList currentList = querySQL(
			"SELECT * FROM " + getTableName() + " WHERE " + targetIDField + "=" + toTargetIDLiteral(targetID) );

		//-- Get the current state of the local source files.
		Hashtable sourceAliasHash = new Hashtable();
		Hashtable sourceFileHash = new Hashtable();
		Hashtable remoteFileHash = new Hashtable();

		int i=0;

		while ( fileList.moveToRow(3, i+1) ) {
			String alias = fileList.getValue("alias");
			String filename = fileList.getValue("filename");

			String localPath = (String)sourceAliasHash.get( alias );
			// The alias directory is looked up once per alias; an alias with no local directory
			// has all its entries skipped.
			if ( localPath == null ) {
				localPath = aliasManager.findLocalDirectory(alias);
				if ( localPath == null ) { //Error condition
					i++;
					continue;
					}
				sourceAliasHash.put( alias, localPath );
				}

			// Splits the entry into a sub path ending with a separator and a name, e.g.
			// "img/a.png" into "img/" and "a.png"; a bare name gets just the separator as sub
			// path.
			File filePiece = new File(filename);
			String subPath = filePiece.getParent();
			if ( subPath != null )
				subPath = subPath + File.separator;
			else
				subPath = File.separator;
			fillFileNames( sourceFileHash, alias, localPath, subPath, filePiece.getName() );

			i++;
			}

		//-- Get the recorded dates of the files last distributed to the target.
		try {
			for ( i=0; currentList.moveToRow(3, i+1) ; i++ ) {
				String alias = currentList.getValue(aliasField);
				String filename = currentList.getValue(filenameField);
				String stamp = currentList.getValue(filedateField);

				// Stored dates are parsed to Long so they compare equal to the lastModified values
				// held for local files.
				Long datestamp = new Long(stamp);

				remoteFileHash.put(new Entry(alias,filename),datestamp);
				}
			}
		catch ( NoSuchFieldException e ) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
			}

		//-- We've gathered the data, time to actually compare it.
		int deleteCount=0;
		Enumeration enoom = remoteFileHash.keys();
		while ( enoom.hasMoreElements() ) {
			Entry x = (Entry)enoom.nextElement();
			if ( sourceFileHash.get(x) == null )
				deleteCount++;
			}

		int changedUpdateCount=0;
		enoom = sourceFileHash.keys();
		while ( enoom.hasMoreElements() ) {
			Entry x = (Entry)enoom.nextElement();
			Long sourceTimestamp = (Long)sourceFileHash.get( x );
			Long remoteTimestamp = (Long)remoteFileHash.get( x );
			if ( remoteTimestamp == null )
				changedUpdateCount++;
			else if ( !remoteTimestamp.equals(sourceTimestamp) )
				changedUpdateCount++;
			}

		//Entries that have been deleted from source must be removed from target.
		FourColumnStringList tsl = new FourColumnStringList(deleteCount + changedUpdateCount, "alias", "filename", "filedate", "remove" );
		int k=0;

		enoom = remoteFileHash.keys();
		while ( enoom.hasMoreElements() ) {
			Entry x = (Entry)enoom.nextElement();
			if ( sourceFileHash.get(x) == null )
				tsl.setRow( k++, x.getAlias(), x.getFilename(), "", "true" );
			}

		//Entries that have been updated at source but not at target need to be transferred.
		enoom = sourceFileHash.keys();
		while ( enoom.hasMoreElements() ) {
			Entry x = (Entry)enoom.nextElement();
			Long sourceTimestamp = (Long)sourceFileHash.get( x );
			Long remoteTimestamp = (Long)remoteFileHash.get( x );

			if (remoteTimestamp == null || !remoteTimestamp.equals(sourceTimestamp))
				tsl.setRow( k++, x.getAlias(), x.getFilename(), sourceTimestamp.toString(), "false" );
			}

		return tsl;
		}

	/**
	 * Lists fullPath when the name is "*", else fullPath/filename, taking the name alone when that
	 * is not a directory, and recurses into subdirectories with "*" as the name.
	 * Files are keyed by alias and subPath plus name. A file whose lastModified is 0 is skipped.
	 */
	private void fillFileNames( Hashtable sourceFileHash, String alias, String localPath, String subPath, String filename) {
		try {
			String fullPath = localPath + subPath;
			File file = "*".equals(filename) ? new File( fullPath ) : new File( fullPath, filename );
			// File.list returns null when the path is not a directory, so the entry is then
			// treated as a single file.
			String[] expandedFiles = file.list();
			if ( expandedFiles == null )
				expandedFiles = new String[] { filename };

			for ( int j=0; j<expandedFiles.length; ){
				String actualFile = expandedFiles[j++];

				File f = new File(fullPath, actualFile);
				if ( f.isDirectory() ) {
					fillFileNames( sourceFileHash, alias, localPath, subPath+actualFile+File.separator, "*");
					}
				else {
					long datestamp = f.lastModified();
					// lastModified is 0 for a file that does not exist, so listed names missing on
					// disk drop out.
					if ( datestamp != 0 ) {
						Entry x = new Entry( alias, subPath + actualFile );
						sourceFileHash.put( x, new Long(datestamp) );
						}
					}
				}
			}
		catch ( SecurityException e ) {
			//Can happen, but not a huge deal.
			}
		}

	/**
	 * Removes every stored row for the target, so the next comparison treats all local files as
	 * new.
	 */
	@Override
	public void clearDistribution(String targetID) throws AssetException {
		executeSQL(
			"DELETE FROM " + getTableName() +
			" WHERE " + targetIDField + "=" + toTargetIDLiteral(targetID));
		}

	/**
	 * Runs the same delete as clearDistribution.
	 */
	@Override
	public void deleteTarget(String targetID) throws AssetException {
		executeSQL(
			"DELETE FROM " + getTableName() +
			" WHERE " + targetIDField + "=" + toTargetIDLiteral(targetID) );
		}

	/**
	 * Parses the id as a long so that only a number is written into the SQL text. "007" becomes
	 * "7", and a non-numeric id raises AssetException.
	 */
	private String toTargetIDLiteral(String targetID) throws AssetException {
		try {
			return Long.toString(Long.parseLong(targetID));
			}
		catch ( NumberFormatException e ) {
			throw new AssetException(e.getMessage());
			}
		}

	/**
	 * Key for both hash tables: two entries are equal when alias and file name both match, and the
	 * hash is the sum of the two strings' hashes.
	 */
	public class Entry {
		private String alias;
		private String filename;
	
		public Entry(String alias, String filename) {
			this.alias = alias;
			this.filename = filename;
			}
	
		@Override
		public int hashCode() {
			return alias.hashCode() + filename.hashCode();
			}
	
		@Override
		public boolean equals(Object o) {
			if ( o == null ) return false;
			if ( !(o instanceof Entry) ) return false;
	
			Entry x = (Entry)o;
			return x.alias.equals(alias) && x.filename.equals(filename);
			}
	
		public String getAlias() { return alias; }
		public String getFilename() { return filename; }
		}
	}

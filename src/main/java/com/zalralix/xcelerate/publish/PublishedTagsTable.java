package com.zalralix.xcelerate.publish;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;
import COM.FutureTense.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.phoenix.tagging.TagManagerImpl;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPublishKey;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Keeps a list of what Tags have been published, and their last modified dates.
 * The table contains the targetid, resourcetype, resourceid and the latest
 * updated date of the resource's tags at the time they were published.
 *
 */
public class PublishedTagsTable extends BaseTable {


	/**
	 * Table name passed to the base class and used in every catalog command and in the id lookup
	 * query.
	 */
	public final static String PBTABLENAME = "PublishedTags";
	private final static String idField = "id";
	private final static String targetIDField = "targetid";
	private final static String resourceTypeField = "resourcetype";
	private final static String resourceIDField = "resourceid";
	private final static String tagsDateField = "lastpubmaxdate";

	/**
	 * Just registers the table with the ics, no
	 * CatalogManager/Database work is done.
	 *
	 * @param ics FutureTense Content Server context
	 */

	public PublishedTagsTable(ICS ics) {
		super(ics, PBTABLENAME);
	}


	/**
	 * Performs a CatalogManager on the present table
	 * which sets up the ObjectType in the database.
	 *
	 * @param acllist comma separated list of Acls that have Read access to table
	 * @throws AssetException if any error
	 */
	public void install(String acllist) throws AssetException {


		FTValList arglist = new FTValList();
		String cc_null = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String cc_varchar = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		// The returned value is not used here.
		XcelProperties.getRequiredProperty(getICS(), "cc.primary");



		String notnull = " " + cc_null;
		String setnotnull = " NOT NULL";

		arglist.setValString("ftcmd", "createtable");
		arglist.setValString("aclList", acllist);
		arglist.setValString("systable", "obj");
		arglist.setValString("tablename", getTableName());
		arglist.setValString("uploadDir", "/");


		String longtype = "BIGINT";
		// Resource type values are limited to 32 characters by this column.
		String stringtype = cc_varchar + "(32)";

		arglist.setValString("colname0", targetIDField);
		arglist.setValString("colvalue0", longtype + setnotnull);
		arglist.setValString("colname1", resourceTypeField);
		arglist.setValString("colvalue1", stringtype + setnotnull);
		arglist.setValString("colname2", resourceIDField);
		arglist.setValString("colvalue2", longtype + setnotnull);
		arglist.setValString("colname3", tagsDateField);
		// The date column is NOT NULL, so addTagPublishedRecord writes a row only for resources
		// that have a tag date.
		arglist.setValString("colvalue3", XcelProperties.getRequiredProperty(getICS(), "cc.datetime") + setnotnull);
		callCatalogManager(arglist);

	}

	/**
	 * Performs a CatalogManager on the present table
	 * which causes the table to be dropped by
	 * CatalogManager.
	 *
	 * @throws AssetException if any error
	 */
	public void deinstall() throws AssetException {
		FTValList arglist = new FTValList();
		arglist.setValString("ftcmd", "deletetable");
		arglist.setValString("tablename", getTableName());
		callCatalogManager(arglist);
	}

	/**
	 * Adds tags records to the PublishedTags list once the publish process is complete
	 *
	 * @param targetID        Target that these tags have been exported to
	 * @param resources       the resources that tags have been exported for
	 * @throws AssetException if there is any error
	 */

	public void addTagPublishedRecord(Long targetID, List<ResourceId> resources) throws AssetException {
		FTValList arglist = new FTValList();


		arglist.setValString("ftcmd", "addrows");

		arglist.setValString("tablename", getTableName());


		int rows = 0;
		for (ResourceId resID : resources) {
			AssetId assetID = (AssetId) resID.getResourceId();

			List<Tag> tags = new TagManagerImpl(getICS()).getTags(null, assetID, false);
			String lastModified = _maxLastModified(tags);

			if (Utilities.goodString(lastModified)) {
				arglist.setValString(targetIDField + rows, targetID.toString());
				arglist.setValString(resourceTypeField + rows, assetID.getType());
				arglist.setValString(resourceIDField + rows, String.valueOf(assetID.getId()));
				arglist.setValString(tagsDateField + rows, lastModified);
				rows++;

			}
			// Checked after each resource, so a batch is sent once it holds 1001 rows. removeAll
			// also clears ftcmd and tablename, so both must be set again before the next batch.
			if (rows > 1000) {
				callCatalogManager(arglist);
				rows = 0;
				arglist.removeAll();
				arglist.setValString("ftcmd", "addrows");
				arglist.setValString("tablename", getTableName());
			}
		}
		// Sends the last partial batch. An empty list, or one where no resource has tags, makes no
		// catalog call.
		if (rows > 0) {
			callCatalogManager(arglist);
		}

	}

	/**
	 * Remove tag publish records from the PublishedTags list
	 *
	 * @param targetID        Target that these tags have been exported to
	 * @param resources       the resources that no longer exist at the target
	 * @throws AssetException if there is any error
	 */


	public void removeAssetPublishRecord(Long targetID, List<ResourceId> resources) throws AssetException {
		FTValList arglist = new FTValList();
		arglist.setValString("ftcmd", "deleterows");
		arglist.setValString("tablename", getTableName());
		arglist.setValString("Dont fail if row not found", "yes");
		IList td;

		int rows = 0;

		try {
			for (ResourceId resID : resources) {
				AssetId assetID = (AssetId) resID.getResourceId();

				PreparedStmt ps = new PreparedStmt("SELECT id FROM " + getTableName() +
						" WHERE (" +
						targetIDField + "=? AND " +
						resourceTypeField + "=? AND " +
						resourceIDField + "=?)",
						Collections.singletonList(getTableName()));
				// 12 is java.sql.Types.VARCHAR, so all three values are bound as strings,
				// including the numeric ids.
				ps.setElement(0, Types.VARCHAR);
				ps.setElement(1, Types.VARCHAR);
				ps.setElement(2, Types.VARCHAR);
				StatementParam stmtParam = ps.newParam();

				stmtParam.setString(0, targetID.toString());
				stmtParam.setString(1, assetID.getType());
				stmtParam.setString(2, String.valueOf(assetID.getId()));
				td = querySQL(ps, stmtParam, true);

				if (td.hasData()) {
					// List rows are 1-based. The loop ends when moveToRow returns false.
					for (int x = 0; td.moveToRow(3, x + 1); x++) {

						arglist.setValString("id" + rows, td.getValue("id"));

						rows++;
					}

					// Checked only after all rows of one resource are added, so a batch can go
					// past 1001 ids when a resource matches several rows.
					if (rows > 1000) {
						callCatalogManager(arglist);
						rows = 0;
						arglist.removeAll();
						arglist.setValString("ftcmd", "deleterows");
						arglist.setValString("tablename", getTableName());
						arglist.setValString("Dont fail if row not found", "yes");
					}
				}
			}
		} catch (NoSuchFieldException e) {
			// NoSuchFieldException from reading the id column is reported as errno -12001.
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		if (rows > 0) {
			callCatalogManager(arglist);
		}
	}


	/**
	 * Returns the tags that need to be exported to the passed target.
	 * Currently always returns an empty array.
	 *
	 * @param targetID        Target tags are published to
	 * @return an array of IPublishKeys for tags that need to be
	 * exported to the passed target
	 * @throws AssetException if there is any error
	 */


	public IPublishKey[] findPublishableTags(Long targetID) throws AssetException {
		// Nothing is ever added, so the result is always an empty array.
		List<IPublishKey> ret = new ArrayList<IPublishKey>();

		return ret.toArray(new IPublishKey[ret.size()]);

	}


	/**
	 * Returns the newest tag updated date as a JDBC date string, or null when the list is empty.
	 */
	private String _maxLastModified(List<Tag> tags) {

		Date lastModifiedDate = null;

		for (Tag t : tags) {
			if ((null == lastModifiedDate) || (lastModifiedDate.compareTo(Util.parseJdbcDate(t.getUpddateddate())) < 0)) {
				lastModifiedDate = Util.parseJdbcDate(t.getUpddateddate());
			}
		}
		return null != lastModifiedDate ? Util.formatJdbcDate(lastModifiedDate) : null;
	}
}

/*
 * Stores notification templates in the WorkflowSubject table and turns its rows into Email
 * objects. install and deinstall create and drop the table through the catalog manager, and
 * install adds a unique index on name. getAll, loadID and loadName run SELECTs and map each row
 * through read. save inserts or updates depending on whether the template already has an id, and
 * delete removes a row by id. Table access goes through the BaseTable helpers, using the ICS given
 * to the constructor.
 */
package com.zalralix.xcelerate.email;

import COM.FutureTense.Interfaces.FTValList;
import COM.FutureTense.Interfaces.ICS;
import COM.FutureTense.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IEmail;
import com.zalralix.xcelerate.interfaces.IEmailManager;
import com.zalralix.xcelerate.util.BaseTable;
import com.zalralix.xcelerate.util.XcelErrorCode;
import com.zalralix.xcelerate.util.XcelProperties;

public class EmailManager extends BaseTable implements IEmailManager {
	private static final String EMAILTABLENAME = "WorkflowSubject";

	protected static final String idField = "id";
	protected static final String nameField = "name";
	protected static final String descriptionField = "description";
	protected static final String subjectField = "subject";
	protected static final String bodyField = "body";

	public EmailManager(ICS ics) {
		super(ics, "WorkflowSubject");
	}

	/**
	 * Column types come from required properties, so a missing cc.null, cc.varchar, cc.primary or
	 * cc.bigtext property stops the install before the table is created. Description is the only
	 * column declared nullable.
	 */
	public void install(String aclList) throws AssetException {
		FTValList ftvallist = new FTValList();
		String nullValue = XcelProperties.getRequiredProperty(getICS(), "cc.null");
		String varcharValue = XcelProperties.getRequiredProperty(getICS(), "cc.varchar");
		XcelProperties.getRequiredProperty(getICS(), "cc.primary");
		String nullDescriptor = " " + nullValue;
		String notNullDescriptor = " NOT NULL";
		ftvallist.setValString("ftcmd", "createtable");
		ftvallist.setValString("aclList", aclList);
		ftvallist.setValString("systable", "obj");
		ftvallist.setValString("tablename", getTableName());
		ftvallist.setValString("uploadDir", "/");
		ftvallist.setValString("colname0", "name");
		ftvallist.setValString("colvalue0", varcharValue + "(64)" + notNullDescriptor);

		ftvallist.setValString("colname1", "description");
		ftvallist.setValString("colvalue1", varcharValue + "(255)" + nullDescriptor);

		ftvallist.setValString("colname2", "subject");
		ftvallist.setValString("colvalue2", varcharValue + "(64)" + notNullDescriptor);

		ftvallist.setValString("colname3", "body");
		ftvallist.setValString("colvalue3", XcelProperties.getRequiredProperty(getICS(), "cc.bigtext")
				+ notNullDescriptor);

		callCatalogManager(ftvallist);
		// Runs after the table exists. The index name gets a freshly generated id, and the unique
		// index means loadName can find at most one row.
		executeSQL(new StringBuilder().append("CREATE UNIQUE INDEX I").append(getICS().genID(true)).append(" ON ")
				.append(getTableName()).append(" (").append(nameField).append(")").toString());
	}

	public void deinstall() throws AssetException {
		FTValList ftvallist = new FTValList();
		ftvallist.setValString("ftcmd", "deletetable");
		ftvallist.setValString("tablename", getTableName());
		callCatalogManager(ftvallist);
	}

	public IEmail create() {
		return new Email();
	}

	/**
	 * An empty table gives an empty array. Rows are addressed from 1, so element i comes from row
	 * i+1.
	 */
	public IEmail[] getAll() throws AssetException {
		IList x = querySQL(new StringBuilder().append("SELECT * FROM ").append(getTableName()).toString());
		IEmail rval[] = new IEmail[x.numRows()];
		int i = 0;
		while (x.moveToRow(3, i + 1)) {
			rval[i] = read(x);
			i++;
		}
		return rval;
	}

	/**
	 * emailID is parsed as a long before it goes into the SQL text, so a non-numeric or null id
	 * raises AssetException instead of reaching the query. No match returns null.
	 */
	public IEmail loadID(String emailID) throws AssetException {
		IList x = querySQL(new StringBuilder().append("SELECT * FROM ").append(getTableName()).append(" WHERE ")
				.append(idField).append("=").append(toNumericLiteral(emailID)).toString());
		if (!x.hasData())
			return null;
		x.moveToRow(3, 1);
		return read(x);
	}

	/**
	 * The name goes through quoteSQLString, and null is returned when no row matches.
	 */
	public IEmail loadName(String emailName) throws AssetException {
		IList x = querySQL(new StringBuilder().append("SELECT * FROM ").append(getTableName()).append(" WHERE ")
				.append(nameField).append("=").append(quoteSQLString(emailName)).toString());
		if (!x.hasData())
			return null;
		x.moveToRow(3, 1);
		return read(x);
	}

	/**
	 * An Email without an id is inserted and receives the id that the catalog manager leaves in
	 * the newid variable; because of the cast, only Email instances can be saved this way. An
	 * object that already has an id updates its row.
	 */
	public void save(IEmail mail) throws AssetException {
		FTValList ftvallist = new FTValList();
		ftvallist.setValString("tablename", getTableName());
		ftvallist.setValString("name", mail.getName());
		String desc = mail.getDescription();
		if (desc != null)
			ftvallist.setValString("description", desc);
		ftvallist.setValString("subject", mail.getSubjectTemplate());
		ftvallist.setValString("body", mail.getBodyTemplate());
		String myID = mail.getID();
		if (myID == null) {
			ftvallist.setValString("ftcmd", "addrow");
			callCatalogManager(ftvallist);
			myID = getICS().GetVar("newid");
			((Email) mail).setID(myID);
		} else {
			ftvallist.setValString("ftcmd", "updaterow2");
			ftvallist.setValString("updaterowNullColumns", "description");
			ftvallist.setValString("id", myID);
			callCatalogManager(ftvallist);
		}
	}

	public void delete(String emailID) throws AssetException {
		FTValList ftvallist = new FTValList();
		ftvallist.setValString("ftcmd", "deleterow");
		ftvallist.setValString("tablename", getTableName());
		ftvallist.setValString("id", emailID);
		callCatalogManager(ftvallist);
	}

	/**
	 * Normalizes by parsing, so '007' becomes '7'. Text, null, or a number outside the long range
	 * raises AssetException carrying the parse message.
	 */
	private static String toNumericLiteral(String value) throws AssetException {
		try {
			return String.valueOf(Long.parseLong(value));
		} catch (NumberFormatException e) {
			throw new AssetException(e.getMessage());
		}
	}

	/**
	 * An empty description is stored as null, matching what gather produces. A missing column sets
	 * errno MISSING_FIELD before the AssetException is thrown.
	 */
	private Email read(IList x) throws AssetException {
		Email rval = new Email();
		try {
			rval.setID(x.getValue(idField));
			rval.setName(x.getValue(nameField));
			String temp = x.getValue(descriptionField);
			if (temp != null && temp.length() > 0) {
				rval.setDescription(temp);
			}
			rval.setSubjectTemplate(x.getValue(subjectField));
			rval.setBodyTemplate(x.getValue(bodyField));
		} catch (NoSuchFieldException e) {
			getICS().SetErrno(XcelErrorCode.MISSING_FIELD);
			throw new AssetException(e.getMessage());
		}
		return rval;
	}
}
